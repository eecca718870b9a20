package ida.gui.tools;

import ida.base.IDAIcons;
import ida.base.IDAStringOperations;
import ida.base.gui.basement.WindowTools;
import ida.core.ConfigFolderInfo;
import ida.gui.open_beans.photo_album.PhotoFinder;
import ida.io.image.ImageReader;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * A splash window, which shows a splash image or a progressbar during loading the elements. The window can be
 * disposed as any other window or initialized the load bar or the complete window by calling its functions.
 */
public class LoadFrame extends JFrame {

	private static final long	serialVersionUID	= 1L;

	private static final Logger	log					= Logger.getLogger(LoadFrame.class);

	private static final Trans	SOFTWARE			= new Trans("SOFTWARE", "Programm");
	private static final Trans	LOADING_X			= new Trans("LOADING_X", "%s wird geladen...");
	private static final Trans	NO_LOAD_IMAGE		= new Trans("NO_LOAD_IMAGE", "Kein Ladebild gefunden unter\n%s");

	private JPanel				jContentPane		= null;

	// Main Content Elements
	private String				softwareTitle;

	private final LoadBar		loadBar;

	private static Set<String>	fontFamilies		= null;

	private Consumer<Graphics>	textDrawer;

	private JLabel				imageLabel;

	/**
	 * Creates and shows the splash window with an initial loading status of 0.
	 */
	public LoadFrame(Image icon) {
		this(0, icon);
	}

	/**
	 * Creates and shows the splash window.
	 * 
	 * @param initval
	 *            the initial loading status
	 */
	public LoadFrame(int initval, Image icon) {

		setUndecorated(true);
		setIconImage(icon);

		loadBar = new LoadBar(true);
		// initval seeds the element counter used by incrementProgressValue, not the value shown on
		// the bar.
		loadBar.val = initval;

		setTitle("IDA");
		setResizable(false);
		toFront();

		// Closing this window ends the whole application.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Splash mode shows only the image. The load bar's components are never added, so progress
		// calls change state without being visible.
		initAll(true);
		// The window is shown only after packing and centering, so it appears at its final size
		// and place.
		setVisible(true);
	}

	public void initTitle(String softwareTitle) {
		// If no software title has been given, a generic program name is used
		if (softwareTitle == null) {
			this.softwareTitle = SOFTWARE.getTranslation();
		} else {
			this.softwareTitle = softwareTitle;
		}
		setTitle(LOADING_X.getTranslation(this.softwareTitle));
	}

	private Image getRandomImage(File path) {
		List<File> list = PhotoFinder.searchPhotosInDir(path);
		if (list.isEmpty()) {
			return null;
		}

		// Math.random() is below 1, so the index stays within 0..size-1.
		int i = (int) (Math.random() * list.size());
		File f = list.get(i);
		if (f != null) {
			try {
				// Read or memory failures only print a trace and give null, which makes loadIcon
				// fall back to the spinner.
				return ImageReader.getImage(f, new Dimension(800, 800), false);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Draws text to the graphics image of the loading screen.
	 * 
	 * @param g
	 *            the graphics to draw to
	 * @param setup
	 *            true to append " SETUP" to the main text
	 */
	public void drawLoadFrameText(Graphics g, boolean setup) {
		// The text rows 235, 260 and 306 are fixed pixel positions on the splash image.
		g.setColor(new Color(225, 225, 225));

		if (g instanceof Graphics2D) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}

		// The first installed family in the given order wins; otherwise the logical Dialog font is
		// used.
		Font bigFont = createFont(18, "Source Sans Pro", "Gill Sans Nova", "Gill Sans");
		g.setFont(bigFont);
		boolean isGerman = Locale.getDefault().getLanguage().equals("de");
		String text1 = isGerman ? "INSTRUMENT DATEN ASSISTENT" : "INSTRUMENT DATA ASSISTANT";
		if (setup) {
			text1 += " SETUP";
		}
		g.drawString(text1, centralizeHorizontally(g, text1), 235);
		g.setColor(new Color(170, 162, 132));
		g.setFont(new Font("Dialog", Font.PLAIN, 12));
		String text2 = isGerman ? "Digitalisierung und Visualisierung für Musikinstrumente" : "digitalisation and visualisation of music instruments";
		g.drawString(text2, centralizeHorizontally(g, text2) - 5, 260);
		String textVersion = "Version: 1.5.4";
		g.drawString(textVersion, 30, 306);
	}

	private Font createFont(int size, String... families) {
		// The system font list is read once and cached statically for all frames.
		if (fontFamilies == null) {
			GraphicsEnvironment lge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			fontFamilies = Arrays.stream(lge.getAvailableFontFamilyNames()).collect(Collectors.toCollection(TreeSet::new));
		}
		String family = null;
		for (String possibleFamily : families) {
			if (fontFamilies.contains(possibleFamily)) {
				family = possibleFamily;
				break;
			}
		}
		if (family != null) {
			return new Font(family, Font.PLAIN, size);
		} else {
			log.warn("none of the searched font families (" + Arrays.toString(families) + ") is available not among the " + fontFamilies.size()
					+ " available font families of the system:" + String.join(",", fontFamilies));
			return new Font("Dialog", Font.PLAIN, size);
		}
	}

	private int centralizeHorizontally(Graphics g, String text) {
		double strWidth = g.getFontMetrics().getStringBounds(text, g).getWidth();
		// g must carry a clip, since getClipBounds returns null without one.
		double clipWidth = g.getClipBounds().getWidth();
		// The cast binds before the division: a clip of 500 and a text of 301.6 give (int) 198.4 =
		// 198, then 99.
		return (int) (clipWidth - strWidth) / 2;
	}

	/**
	 * This method initializes this GUI.
	 */
	public void initAll(boolean splash) {
		// The frame is packed before centering so the centered size is the final one.
		this.setContentPane(getJContentPane(splash));
		this.pack();
		// centers this Window
		WindowTools.centerWindow(this);
	}

	private JPanel getJContentPane(boolean splash) {
		// A new panel is built on every call, replacing the previous content.
		jContentPane = new JPanel();
		if (splash) {
			// The optional text drawer paints over the icon after the label's own painting.
			imageLabel = new JLabel() {
				@Override
				public void paint(Graphics g) {
					super.paint(g);
					if (textDrawer != null) {
						textDrawer.accept(g);
					}
				};
			};
			Icon splashIcon = IDAIcons.getIcon("splash.png");
			imageLabel.setIcon(splashIcon);
			imageLabel.setPreferredSize(new Dimension(splashIcon.getIconWidth(), splashIcon.getIconHeight()));

			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(imageLabel, BorderLayout.CENTER);
		} else {

			// Rows 1, 3, 5 and 7 hold title, image, bar and label; the other rows are pixel
			// spacing. Column 1 holds the content between 5-pixel margins.
			double[] rows = { 3, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10 };
			double[] cols = { 5, TableLayout.PREFERRED, 5 };

			TableLayout tl = new TableLayout(new double[][] { cols, rows });

			jContentPane.setLayout(tl);
			jContentPane.setOpaque(true);
			jContentPane.setBackground(Color.WHITE);
			jContentPane.setBorder(BorderFactory.createLineBorder(Color.black, 3));

			JLabel programNameLabel = new BlackWhiteLabel();
			if (softwareTitle != null) {
				programNameLabel.setText(upperCaseColor(softwareTitle, "FFFFFF"));
			}
			programNameLabel.setForeground(new Color(220, 220, 220));
			programNameLabel.setHorizontalAlignment(JLabel.CENTER);
			programNameLabel.setHorizontalTextPosition(JLabel.CENTER);

			programNameLabel.setFont(getProgramNameFont());
			// The title spans all three columns of row 1.
			jContentPane.add(programNameLabel, "0,1,2,1");
			initImage();
			jContentPane.add(loadBar.getJProgressBar(), "1,5");
			jContentPane.add(loadBar.getLoadLabel(), "1,7");
		}
		return jContentPane;
	}

	private void initImage() {
		if (imageLabel != null) {
			jContentPane.remove(imageLabel);
		}
		ImageIcon icon = loadIcon();

		imageLabel = new JLabel();
		if (icon != null) {
			imageLabel.setText(null);
			imageLabel.setIcon(icon);
			// Repacked so the frame fits the loaded image's size.
			this.pack();
		} else {
			imageLabel = new JLabel();
			imageLabel.setHorizontalAlignment(JLabel.CENTER);
			imageLabel.setHorizontalTextPosition(JLabel.CENTER);
			imageLabel.setVerticalTextPosition(JLabel.BOTTOM);

			ConfigFolderInfo cfi = ConfigFolderInfo.getInfo();
			if (cfi != null) {
				String path = cfi.getLoadImagesPath().getAbsolutePath();
				// Without an image, the label names the folder that was searched.
				imageLabel.setText(IDAStringOperations.toHTML(NO_LOAD_IMAGE.getTranslation(path)));
				imageLabel.setPreferredSize(new Dimension(500, 300));
			}
		}
		if (imageLabel != null) {
			jContentPane.add(imageLabel, "1,3");
		}
	}

	private ImageIcon loadIcon() {
		ConfigFolderInfo cfi = ConfigFolderInfo.getInfo();
		if (cfi != null) {
			File path = cfi.getLoadImagesPath();
			if (path != null && path.exists()) {
				Image image = getRandomImage(path);
				if (image != null) {
					return new ImageIcon(image);
				}
			}
		}
		// This is the fallback when there is no config, no folder or no readable image.
		return IDAIcons.getIcon("large_spinner.gif");
	}

	/**
	 * Gets the font of the ida program name in the small version of the loading screen.
	 * 
	 * @return the best available program name font
	 */
	private Font getProgramNameFont() {
		Font oFont = new Font("Antique Olive Compact", Font.ITALIC, 12);
		Font bFont = new Font("Verdana", Font.BOLD, 12);
		Set<String> available = Set.of(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		// The italic font is used only if installed; otherwise bold Verdana is used.
		if (available.contains(oFont.getFontName())) {
			return oFont;
		}
		return bFont;
	}

	// Change color of upper case only
	private String upperCaseColor(String s, String color) {
		// Each run of consecutive upper-case letters is wrapped in one font tag, e.g. "IDA Pro"
		// gives "<html><font color='#FFFFFF'>IDA</font> <font color='#FFFFFF'>P</font>ro</html>".
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		boolean isUpper = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isUpperCase(c)) {
				if (!isUpper) {
					sb.append("<font color='#").append(color).append("'>");
					isUpper = true;
				}
			} else {
				if (isUpper) {
					sb.append("</font>");
					isUpper = false;
				}
			}
			sb.append(c);
		}
		sb.append("</html>");
		return sb.toString();
	}

	/**
	 * Sets the procent loading value.
	 * 
	 * @param val
	 *            the value of the loading process
	 */
	public void setPercentValue(int val) {
		// A value of 100 or more hides the window instead of being passed to the bar.
		if (val < 100) {
			loadBar.setPercentValue(val);
		} else {
			// Dissolve now
			setVisible(false);
		}
	}

	/**
	 * Sets the procent loading value and a new element to display.
	 * 
	 * @param val
	 *            the value of the loading process
	 * @param nextLoadElement
	 *            the new load element which is now loading
	 */
	public void setPercentValue(int val, String nextLoadElement) {
		if (val < 100) {
			loadBar.setPercentValue(val, nextLoadElement);
		} else {
			// Dissolve now
			setVisible(false);
		}
	}

	/**
	 * Gets the procent loading value.
	 * 
	 * @return val the value of the loading process
	 */
	public int getPercentValue() {
		return loadBar.getPercentValue();
	}

	public void setTextDrawer(Consumer<Graphics> textDrawer) {
		this.textDrawer = textDrawer;
	}

	// Paints a gradient from black to white behind the label text
	private static class BlackWhiteLabel extends JLabel {

		private static final long serialVersionUID = 1L;

		@Override
		public void paint(Graphics g) {
			Graphics2D gr = (Graphics2D) g;
			int w = getWidth();
			int h = getHeight();

			GradientPaint gradientBlack2White = new GradientPaint(0, 0, Color.BLACK, w, 0, Color.WHITE);
			gr.setPaint(gradientBlack2White);
			// The gradient is filled first so the label text is painted on top of it.
			gr.fillRect(0, 0, w, h);
			super.paint(g);
		}
	}
}
