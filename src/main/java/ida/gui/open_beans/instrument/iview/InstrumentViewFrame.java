/*
 * Builds the window that shows an instrument view as an SVG image: a zoom bar on top, the canvas
 * inside a titled, scrollable grey panel, and a row of action buttons below. Every frame action is
 * created twice by addAction, as a button and as an entry in one shared popup menu, and both
 * report to the InstrumentViewController made in the constructor. The component tree is built
 * lazily through the get methods, so the constructor's order decides what exists when. The
 * controller comes first, then the canvas size, the layout and the actions, and last the minimum
 * size and packing.
 */
package ida.gui.open_beans.instrument.iview;

import ida.base.IDAIcons;
import ida.data.instrument.Instrument;
import ida.iview.InstrumentViewData;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import org.apache.batik.swing.JSVGCanvas;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

import tf.base.Trans;

@SuppressWarnings("serial")
public class InstrumentViewFrame extends JFrame {
	private final static Logger log = Logger.getLogger(InstrumentViewFrame.class);
	// ACTIONS
	protected final static Trans PRINT = new Trans("PRINT", "Drucken");
	protected final static Trans REFRESH = new Trans("REFRESH", "Aktualisieren");
	protected final static Trans SAVE = new Trans("SAVE", "Speichern");
	protected final static Trans SQUIGGLE = new Trans("SQUIGGLE", "Squiggle-Editor");
	protected final static Trans SHOW_MV_NAME = new Trans("SHOW_MV_NAME", "Nur IDs");
	protected final static Trans SHOW_MV_ID = new Trans("SHOW_MV_ID", "Nur Bezeichner");
	protected final static Trans CLOSE = new Trans("CLOSE", "Schließen");

	protected static final Trans SETTINGS = new Trans("SETTINGS", "Einstellungen");
	protected final static Trans GRAPHIC = new Trans("GRAPHIC", "Grafik");
	private final static Trans IMAGE = new Trans("IMAGE", "Bild");

	private final static Trans SETTINGS_DESCRIPTION = new Trans("SETTINGS_DESCRIPTION",
			"Öffnet die Datei mit den Einstellungen für diese Ansicht");
	private final static Trans GRAPHIC_DESCRIPTION = new Trans("GRAPHIC_DESCRIPTION",
			"öffnet die Grafikdatei '%s'");
	private final static Trans REFRESH_DESCRIPTION = new Trans("REFRESH_DESCRIPTION",
			"Generiert die Ansicht neu aus den Einstellungen und Werten");
	private final static Trans SAVE_DESCRIPTION = new Trans("SAVE_DESCRIPTION",
			"Öffnet Dialog \"Speichern unter\" zum Speichern der Ansicht in wählbarem Format");
	private final static Trans PRINT_DESCRIPTION = new Trans("PRINT_DESCRIPTION",
			"In maximaler Größe auf eine Seite drucken");

	private final static Trans CENTERED = new Trans("CENTERED", "zentriert");

	private final static Trans UNNAMED_VIEW = new Trans("UNNAMED_VIEW", "Unbenannte Ansicht");
	private final static Trans MEASURES_FOR = new Trans("MEASURES_FOR", "Maße für");

	protected final static Trans SHOW_MV_NAME_DESCRIPTION = new Trans("SHOW_MV_NAME_DESCRIPTION",
			"Nur Messwertnamen statt Werte anzeigen");
	protected final static Trans SHOW_MV_ID_DESCRIPTION = new Trans("SHOW_MV_ID_DESCRIPTION",
			"Nur Messwert-IDs statt Werte anzeigen");
	private static final long serialVersionUID = 1L;
	private static final boolean zentrieren = true;
	protected final Instrument instrument;
	Document viewSVG;
	JPanel bildPanel;
	private JPopupMenu bildPanelPopup;
	JPanel imagePanelBorder = null;
	private JScrollPane imagePanelScrollPane;

	private JPanel southButtonsPanel = null;
	private ZoomPanel zoomPanel = null;
	JSVGCanvas svgCanvas = null;
	private String name = null;
	private JPanel panel;

	public final InstrumentViewController controller;
	/**
	 * Initial width and height of the SVG canvas in pixels, read once by the constructor; changing
	 * them afterwards does not resize the existing canvas.
	 */
	public int stdWidth = 400;
	public int stdHeight = 600;

	public InstrumentViewFrame(InstrumentViewData ad, Instrument i) {
		super();
		this.instrument = i;
		// Created before the layout because initActions reads controller.ad and registers the
		// controller as listener on every button and menu item.
		controller = new InstrumentViewController(this, ad);
		setIconImage(IDAIcons.getIconImage("icons/violin_empty24px.png"));
		// The canvas gets its size before initialize, so the centre cell of the bild panel's
		// TableLayout is laid out at 400 by 600 from the start.
		Dimension svgCanvasSize = new Dimension(stdWidth, stdHeight);
		getSVGCanvas().setPreferredSize(svgCanvasSize);
		getSVGCanvas().setSize(svgCanvasSize);
		initialize(ad.getNameTranslated());
		initActions();
		// Overrides the 500 by 200 minimum set in initialize: the width is the wider of the button
		// row and the zoom bar, plus 20. For example, 700 and 300 give 720 by 200. It reads the
		// fields directly, which works only because initialize and initActions have already
		// created both panels.
		setMinimumSize(
				new Dimension(Math.max(southButtonsPanel.getPreferredSize().width, zoomPanel.getPreferredSize().width) + 20, 200));
		// The frame is packed before setWindowProperties is called, so the controller sees the
		// packed size.
		pack();
		controller.setWindowProperties();
		svgCanvas.setBackground(Color.white);
	}

	/**
	 * Returns only the button, which the caller must add to a panel, while the menu item is
	 * already placed in the shared popup. Neither gets an action command, so by Swing's default
	 * both report their label text, the translated name, to the controller.
	 */
	public JButton addAction(String name, String desc, Icon i, Integer mnemonic) {
		JPopupMenu pop = getBildPanelPopup();
		JMenuItem actionMenuItem = new JMenuItem(name);
		actionMenuItem.addActionListener(controller);
		actionMenuItem.setIcon(i);
		pop.add(actionMenuItem);
		JButton button = new JButton();
		button.setText(name);
		if (mnemonic != null) {
			button.setMnemonic(mnemonic);
		}
		button.setToolTipText(desc);
		button.setIcon(i);
		button.addActionListener(controller);
		return button;
	}

	private JPanel getBildPanel() {
		if (bildPanel == null) {
			// A 3 by 3 grid with FILL rows and columns around a PREFERRED centre keeps the canvas
			// at its preferred size and centred, with the grey background filling the margins.
			double[][] size = { { TableLayout.FILL, TableLayout.PREFERRED, TableLayout.FILL },
					{ TableLayout.FILL, TableLayout.PREFERRED, TableLayout.FILL } };
			bildPanel = new JPanel(new TableLayout(size));
			bildPanel.setOpaque(true); // nötig für Hintergrund
			bildPanel.setBackground(new Color(150, 150, 150));
			bildPanel.add(getSVGCanvas(), "1,1,c,c");
		}
		return bildPanel;
	}

	private JPopupMenu getBildPanelPopup() {
		if (bildPanelPopup == null)
			bildPanelPopup = new JPopupMenu();
		return bildPanelPopup;
	}

	/**
	 * This method initializes imagePanelBorder
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getImagePanelBorder() {
		if (imagePanelBorder == null) {

			TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			// initialize stores name before getPanel builds this border, so the title is the view
			// name, or the generic image label if there is none. Because the border is built once,
			// a later name change is not shown.
			if (name == null) {
				titledBorder.setTitle(IMAGE.getTranslation());
			} else {
				titledBorder.setTitle(name);
			}
			imagePanelBorder = new JPanel();
			imagePanelBorder.setLayout(new BorderLayout());
			imagePanelBorder.setBorder(titledBorder);
			imagePanelBorder.add(getBildPanelScrollPane(), BorderLayout.CENTER);
		}
		return imagePanelBorder;
	}

	/**
	 * This method initializes imagePanelScrollPane
	 *
	 * @return javax.swing.JScrollPane
	 */
	protected JScrollPane getBildPanelScrollPane() {
		if (imagePanelScrollPane == null) {
			imagePanelScrollPane = new JScrollPane(getBildPanel());
			// The counter starts at 5 and stops once it passes 10, so applyZoom runs only for the
			// first six adjustments of the vertical scroll bar, and later scrolling leaves the
			// zoom untouched.
			imagePanelScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
				int done = 5;

				@Override
				public void adjustmentValueChanged(AdjustmentEvent e) {
					if (done > 10)
						return;
					getZoomPanel().applyZoom();
					done++;
					log.trace("adjusted");
				}
			});
			// Both scroll bars move 5 pixels per unit step.
			imagePanelScrollPane.getVerticalScrollBar().setUnitIncrement(5);
			imagePanelScrollPane.getHorizontalScrollBar().setUnitIncrement(5);
			// The popup trigger is checked on both press and release because platforms differ in
			// which mouse event carries it. The listener sits on the scroll pane, not on the
			// canvas.
			imagePanelScrollPane.addMouseListener(new MouseAdapter() {

				private void checkPopup(MouseEvent e) {
					if (e.isPopupTrigger()) {
						getBildPanelPopup().show(e.getComponent(), e.getX(), e.getY());
					}
				}

				@Override
				public void mousePressed(MouseEvent e) {
					checkPopup(e);
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					checkPopup(e);
				}
			});
		}
		return imagePanelScrollPane;
	}

	public ZoomPanel getZoomPanel() {
		if (zoomPanel == null) {
			// The zoom panel adds its own entries to the same popup. Since getPanel creates it
			// before the scroll pane and before initActions runs, the zoom entries come first in
			// the menu.
			zoomPanel = new ZoomPanel(getBildPanelPopup());
		}
		return zoomPanel;
	}

	private JPanel getSouthButtonsPanel() {
		if (southButtonsPanel == null) {
			southButtonsPanel = new JPanel();
		}
		return southButtonsPanel;
	}

	JSVGCanvas getSVGCanvas() {
		if (svgCanvas == null) {
			svgCanvas = new JSVGCanvas();
			// Turns on the canvas's own image zoom interactor in addition to the ZoomPanel
			// controls.
			svgCanvas.setEnableImageZoomInteractor(true);
		}
		return svgCanvas;
	}

	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			// Stacks the zoom bar, the image panel and the button row vertically, with 5-pixel
			// rigid gaps between them.
			panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
			panel.add(getZoomPanel());
			panel.add(Box.createRigidArea(new Dimension(5, 5)));
			panel.add(getImagePanelBorder());
			panel.add(Box.createRigidArea(new Dimension(0, 5)));
			panel.add(getSouthButtonsPanel());
		}
		return panel;
	}

	protected void initActions() {
		// Five buttons in fixed order, each with a mnemonic: E for settings, G for graphic, A for
		// refresh, S for save and C for print.
		getSouthButtonsPanel().add(addAction(SETTINGS.getTranslation(), SETTINGS_DESCRIPTION.getTranslation(),
				IDAIcons.getIconJLF("Preferences16"), KeyEvent.VK_E));
		getSouthButtonsPanel().add(addAction(GRAPHIC.getTranslation(),
				GRAPHIC_DESCRIPTION.getTranslation(controller.ad.getConfiguredImage()), IDAIcons.getIconLED("images"),
				KeyEvent.VK_G));
		getSouthButtonsPanel().add(
				addAction(REFRESH.getTranslation(), REFRESH_DESCRIPTION.getTranslation(), IDAIcons.getIconJLF("Refresh16"), KeyEvent.VK_A));
		getSouthButtonsPanel().add(
				addAction(SAVE.getTranslation(), SAVE_DESCRIPTION.getTranslation(), IDAIcons.getIconJLF("SaveAs16"), KeyEvent.VK_S));
		getSouthButtonsPanel().add(addAction(PRINT.getTranslation(), PRINT_DESCRIPTION.getTranslation() + " ("
				+ CENTERED.getTranslation() + ")", IDAIcons.getIconLED("printer"), KeyEvent.VK_C));
		{// Customizing combo
			// The combo lists every CustomizingMode and forwards selection changes straight to the
			// controller's customizingModeChanged.
			JComboBox<CustomizingMode> cModeBox = new JComboBox<>(CustomizingMode.values());
			cModeBox.addActionListener(controller::customizingModeChanged);
			getSouthButtonsPanel().add(cModeBox);
		}

		// Pins the row's minimum to its preferred size, so the vertical BoxLayout cannot shrink it
		// below the width of all its buttons.
		southButtonsPanel.setMinimumSize(southButtonsPanel.getPreferredSize());
	}

	/**
	 * This method initializes this frame
	 */
	private void initialize(String name) {
		// The name must be stored before setContentPane(getPanel()) below, because building the
		// image border reads it for the title.
		this.name = name;
		log.debug("initialize instrument view for " + name);
		if (name == null)
			setTitle(UNNAMED_VIEW.getTranslation());
		else
			setTitle(instrument.getDisplayName() + " - " + MEASURES_FOR.getTranslation() + " " + name);
		// This single call builds the whole lazily created component tree.
		setContentPane(getPanel());
		setMinimumSize(new Dimension(500, 200));
		// Closing disposes only this frame.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}

	public AbstractButton getApplyButton() {
		// The zoom bar owns the apply button; this only hands it out.
		return getZoomPanel().getApplyButton();
	}

}
