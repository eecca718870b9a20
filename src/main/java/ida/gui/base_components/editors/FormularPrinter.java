/*
 * Turns a mix of editor panels, value lists and images into printed pages through the Java print
 * API. printAll shows a wait dialog on the Swing event thread. preparePrintJob then flattens every
 * input into one queue of wrapped text lines, "</page>" markers and images, and counts them. The
 * printer job then calls print for each page index: a new index is laid out from the queue and
 * cached, and a later call for a cached index draws it, through printDoc and drawLine for text or
 * directly for an image. Layout and drawing share the lazily built Borders, so both place the same
 * number of lines on a page.
 */
package ida.gui.base_components.editors;

import ida.base.IDAStringOperations;
import ida.base.gui.base_components.WaitDialog;
import ida.base.gui.basement.UMH;
import ida.config.print.PCKeys;
import ida.config.print.PrintConfig;
import ida.gui.tools.refl.TypeConverter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Utility Klasse, um einen EditorPanel-Inhalt zu drucken. Erzeugt automatisch einen Seitenrand. Es wird auf Zeilenenden
 * unterhalb der unteren Grenze nicht reagiert.
 */
public class FormularPrinter implements Printable {
	private static final Logger log = Logger.getLogger(FormularPrinter.class);
	private static final Trans PERMUTUAL_END_OF_PAGE = new Trans("PERMUTUAL_END_OF_PAGE",
	    "Seitenende von Seite %d wurde erreicht, obwohl noch %d Zeilen fehlen");

	private static final Trans ERROR_WHEN_PRINTING = new Trans("ERROR_WHEN_PRINTING", "Fehler beim Drucken!");
	private static final Trans PRINT_WAIT_TEXT = new Trans("PRINT_WAIT_TEXT", "Druckjob wird vorbereitet");
	private static final Trans WAIT_FOR_PRINTER =
	    new Trans("WAIT_FOR_PRINTER", "Senden von Druckjob und warten auf Drucker...");

	/**
	 * The caller's inputs in their given order; preparePrintJob only turns EditorPanel, List and
	 * Image entries into output and skips any other type.
	 */
	private final Object[] toPrint;
	private final String name;
	/**
	 * When true a "</page>" marker ends the current page; when false it is printed as an empty
	 * line.
	 */
	private final boolean newPages;
	private final boolean seitenzahlen;
	private Font printTitleFont;
	private Font printTextFont;
	private Font printBTextFont;
	/**
	 * Wrap width used when preparePrintJob breaks editor and list lines; a change takes effect at
	 * the next preparation.
	 */
	private int maxCharsPerLine;
	/**
	 * Queue filled by preparePrintJob and consumed from the front by print as pages are laid out;
	 * it holds String lines, "</page>" markers and Image objects.
	 */
	private List<Object> objectsLeftToPrint;
	/**
	 * Number of queued text lines, used with linesAtPage to work out the page total; a trailing
	 * "</page>" is not counted in page-break mode.
	 */
	private int lineCount = 0;
	private int imageCount = 0;
	/**
	 * -1 means not computed yet, -2 means the total is unknown so only the current page number is
	 * printed, and 1 means a single page, so no number is printed.
	 */
	private int allSitesCount = -1;
	/**
	 * Full-page line capacity, set once from the first text page laid out; it stays -1 until then.
	 */
	private int linesAtPage = -1;
	/**
	 * Maps a page index to its content, a List of lines or an Image, so each page is laid out only
	 * once even when print is asked for it again. It is created in preparePrintJob, which must run
	 * before print.
	 */
	private Map<Integer, Object> sitesToPrint;
	/**
	 * Built at the first layout and kept for the life of this printer, so later font changes or
	 * page formats do not alter margins or line heights.
	 */
	private Borders minBorder;

	/**
	 * Erzeugt einen neuen FormularPrinter
	 *
	 * @param name der Titel des Druckvorgangs/des Dokuments
	 * @param seitenzahlen Ob Seitenzahlen gedruckt werden sollen
	 * @param newsite ob schon gedruckte Editors auf einer neuen Seite angefangen werden sollen
	 * @param toPrint die zu druckenden Objekte (EditorPanels, Listen, Bilder)
	 */
	public FormularPrinter(String name, boolean seitenzahlen, boolean newsite, Object... toPrint) {
		log.debug("Started Formular printer with " + toPrint.length + " print objects (lines/images)");
		this.toPrint = toPrint;
		this.name = name;
		this.seitenzahlen = seitenzahlen;
		newPages = newsite;
		PrintConfig pc = PrintConfig.getInstance();
		printTitleFont = pc.getPropertyValue(PCKeys.PRINT_TITLE_FONT);
		printTextFont = pc.getPropertyValue(PCKeys.PRINT_TEXT_FONT);
		printBTextFont = pc.getPropertyValue(PCKeys.PRINT_VALUES_FONT);
		maxCharsPerLine = PrintConfig.get(PCKeys.MAXIMUM_CHARS_PER_LINE);
	}
	
	/**
	 * Wraps to the configured maximum line width; see the two-argument overload.
	 */
	public static List<String> breakLines(List<String> origs) {
		int maxCharsPerLine = PrintConfig.get(PCKeys.MAXIMUM_CHARS_PER_LINE);
		return breakLines(origs, maxCharsPerLine);
	}
	
	/**
	 * Keeps the line order and leaves short lines as they are; each line longer than
	 * maxCharsPerLine is replaced in place by the pieces IDAStringOperations.breakLine returns.
	 */
	public static List<String> breakLines(List<String> orig, int maxCharsPerLine) {
		List<String> broken = new ArrayList<>(orig.size());
		for (String origLine : orig) {
			if (origLine.length() > maxCharsPerLine) {
				broken.addAll(IDAStringOperations.breakLine(origLine, maxCharsPerLine));
			} else {
				broken.add(origLine);
			}
		}
		return broken;
	}

	public Font getPrintTitleFont() {
		return printTitleFont;
	}

	public void setPrintTitleFont(Font printTitleFont) {
		this.printTitleFont = printTitleFont;
	}

	public Font getPrintTextFont() {
		return printTextFont;
	}

	public void setPrintTextFont(Font printTextFont) {
		this.printTextFont = printTextFont;
	}

	public Font getPrintBTextFont() {
		return printBTextFont;
	}

	public void setPrintBTextFont(Font printBTextFont) {
		this.printBTextFont = printBTextFont;
	}

	public int getMaxCharsPerLine() {
		return maxCharsPerLine;
	}

	public void setMaxCharsPerLine(int maxCharsPerLine) {
		this.maxCharsPerLine = maxCharsPerLine;
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// A cached index is drawn: text pages go through printDoc and images are drawn at the
		// imageable origin; any exception from drawing is rethrown as a PrinterException that
		// carries only the message.
		if (sitesToPrint.containsKey(pageIndex)) {
			final Object o = sitesToPrint.get(pageIndex);
			if (o instanceof List) {
				try {
					return printDoc((List<String>) o, (Graphics2D) graphics, pageFormat, pageIndex) ? PAGE_EXISTS : NO_SUCH_PAGE;
				} catch (Exception ex) {
					throw new PrinterException(ex.getMessage());
				}
			} else if (o instanceof Image) {
				graphics.drawImage((Image) o, (int) pageFormat.getImageableX(), (int) pageFormat.getImageableY(), null);
				return PAGE_EXISTS;
			} else {
				return NO_SUCH_PAGE;
			}
		} else if (!objectsLeftToPrint.isEmpty()) {
			// An image at the head of the queue gets a page of its own.
			if (!(objectsLeftToPrint.get(0) instanceof String)) {
				final Object o = objectsLeftToPrint.remove(0);
				if (o instanceof Image) {
					sitesToPrint.put(pageIndex, o);
					return PAGE_EXISTS;
				}
			}
			if (minBorder == null) {
				minBorder = new Borders(pageFormat, graphics);
			}
			Objects.requireNonNull(minBorder);
			int ypos = 10 + minBorder.titelzeile;
			ypos += minBorder.topBorder;
			final LinkedList<String> site = new LinkedList<>();
			while (!objectsLeftToPrint.isEmpty() && ypos < minBorder.bottomBorderFromTop) {
				// An image ends the current text page and stays in the queue for the next index.
				if (!(objectsLeftToPrint.get(0) instanceof String)) {
					if (!site.isEmpty()) {
						sitesToPrint.put(pageIndex, site);
					}
					return PAGE_EXISTS;
				}
				final String pstr = (String) objectsLeftToPrint.remove(0);
				// In page-break mode a marker closes a non-empty page and is kept so drawLine
				// stops there; on an empty page it is dropped, so no blank page results. Otherwise
				// it is kept as a blank line unless it is the last queued item.
				if (pstr.equals("</page>")) {
					if (newPages) {
						if (!site.isEmpty()) {
							site.add(pstr);
							break;
						}
						continue;
					} else if (objectsLeftToPrint.isEmpty()) {
						break;
					}
				}
				site.add(pstr);
				ypos += minBorder.zeile;
			}
			// Only the first text page sets the capacity. If that page ended early, the remaining
			// free rows are added by stepping ypos to the limit, so the value is the full-page
			// count; a trailing marker is not counted.
			if (linesAtPage == -1) {
				if (ypos < minBorder.bottomBorderFromTop) {
					if (newPages) {
						final String lastLine = site.get(site.size() - 1);
						if (lastLine.equals("</page>")) {
							linesAtPage = site.size() - 1;
						} else {
							linesAtPage = site.size();
						}
					} else {
						linesAtPage = site.size();
					}
					while (ypos < minBorder.bottomBorderFromTop) {
						linesAtPage++;
						ypos += minBorder.zeile;
					}
				} else if (newPages) {
					final String lastLine = site.get(site.size() - 1);
					if (lastLine.equals("</page>")) {
						linesAtPage = site.size() - 1;
					} else {
						linesAtPage = site.size();
					}
				} else {
					linesAtPage = site.size();
				}
			}
			// An empty layout, for example when only a marker was left, reports that no further
			// page exists.
			if (!site.isEmpty()) {
				sitesToPrint.put(pageIndex, site);
				return PAGE_EXISTS;
			} else {
				return NO_SUCH_PAGE;
			}
		} else {
			return NO_SUCH_PAGE;
		}
	}

	/**
	 * Draws the title line, then the page's lines, stopping at a marker in page-break mode or at
	 * the bottom limit.
	 */
	private boolean printDoc(List<String> site, Graphics2D g2, PageFormat pageFormat, int pageIndex) {
		if (site == null) {
			return false;
		}
		// The page total is computed once, when the first text page is drawn.
		calculateSiteAmount(site);
		if (PrintConfig.get(PCKeys.SHOW_PRINT_BORDER)) {
			printBorders(g2, pageFormat);
		}
		// From here on, x = 0 is the left margin.
		g2.translate(minBorder.leftBorder, 0);
		Objects.requireNonNull(minBorder);
		int ypos = 10 + minBorder.topBorder;
		g2.setFont(printTitleFont);
		String ds = name;
		// Example: name "Report", page index 1 and total 3 give "Report Seite 2/3"; a total of -2
		// gives "Report Seite 2", and a single page gives just "Report".
		if (seitenzahlen && allSitesCount != 1) {
			ds += " Seite " + (pageIndex + 1);
			if (allSitesCount != -2) {
				ds += "/" + allSitesCount;
			}
		}
		g2.drawString(ds, 0, ypos);
		ypos += minBorder.titelzeile;

		g2.setFont(printTextFont);
		final FontMetrics fm = g2.getFontMetrics();
		// Works on a copy, so removing lines leaves the cached page intact for any later redraw.
		site = new LinkedList<>(site);
		while (!site.isEmpty()) {
			if (ypos >= minBorder.bottomBorderFromTop) {
				// remaining lines do not fit on this page
				log.warn(PERMUTUAL_END_OF_PAGE.getTranslationLog(pageIndex + 1, site.size()));
				UMH.warn(PERMUTUAL_END_OF_PAGE.getTranslation(pageIndex + 1, site.size()));
				break;
			}
			if (!drawLine(site.remove(0), g2, ypos, fm)) {
				break; //page ended
			}

			ypos += minBorder.zeile;
		}

		return true;
	}

	/**
	 * Returns false only for a marker in page-break mode, which ends the page; a null line leaves
	 * a blank row. Only the first <b> and the first </b> after it are read: "Status: <b>open</b>
	 * now" draws "Status: " plain, "open" bold and " now" plain, each placed after the width of
	 * the part before, measured with the plain-font metrics fm. Without a closing tag everything
	 * after <b> is bold, and any later tags are drawn as text.
	 */
	private boolean drawLine(String pstr, Graphics2D g2, int ypos, FontMetrics fm) {
		if (pstr == null) {
			return true;
		}
		if (pstr.equals("</page>")) {
			if (newPages) {
				return false;
			} else {
				pstr = "";
			}
		}
		final int fatIndex = pstr.indexOf("<b>");
		if (fatIndex == -1) {
			g2.drawString(pstr, 0, ypos);
			return true;
		}
		int xpos = 0;
		final String beforeFat = pstr.substring(0, fatIndex);
		if (!beforeFat.isEmpty()) {
			g2.drawString(beforeFat, xpos, ypos);
			xpos += fm.charsWidth(beforeFat.toCharArray(), 0, beforeFat.length());
		}
		final String afterFatBegins = pstr.substring(fatIndex + 3);
		if (afterFatBegins.length() > 0) {
			final int endFatIndex = afterFatBegins.indexOf("</b>");
			if (endFatIndex != -1) {
				final String fatString = afterFatBegins.substring(0, endFatIndex);
				final String afterFat = afterFatBegins.substring(endFatIndex + 4);
				if (!fatString.isEmpty()) {
					g2.setFont(printBTextFont);
					g2.drawString(fatString, xpos, ypos);
					xpos += fm.charsWidth(fatString.toCharArray(), 0, fatString.length());
					g2.setFont(printTextFont);
				}
				if (!afterFat.isEmpty()) {
					g2.drawString(afterFat, xpos, ypos);
				}
			} else {
				g2.setFont(printBTextFont);
				g2.drawString(afterFatBegins, xpos, ypos);
				g2.setFont(printTextFont);
			}
		}
		return true;
	}

	/**
	 * Hilfsfunktion, welche die benötigten und verfügbaren Seiten errechnet.
	 */
	private void calculateSiteAmount(List<String> site) {
		// Runs once per print preparation, because preparePrintJob resets the value to -1.
		if (allSitesCount != -1) {
			return;
		}
		if (linesAtPage == -1) {
			allSitesCount = -2;
		}
		// If this page holds every queued line, the total is this page plus one page per image.
		// Otherwise the total is unknown (-2) in page-break mode, or else lineCount divided by
		// linesAtPage rounded up: 130 lines at 57 per page give 2 remainder 16, so 3 pages.
		if (site.size() >= lineCount) {
			allSitesCount = imageCount + 1;
		} else {
			if (newPages) {
				allSitesCount = -2;
			} else {
				final int m = lineCount % linesAtPage;
				allSitesCount = lineCount / linesAtPage;
				if (m != 0) {
					allSitesCount++;
				}
			}
		}
	}

	/**
	 * Hilfsfunktion zum Anzeigen des Druckseitenrandes.
	 */
	private void printBorders(Graphics2D g2, PageFormat pageFormat) {
		// Saves the current colour and restores it after drawing, so later text is not drawn in
		// gray.
		final Color cb = g2.getColor();
		g2.setColor(Color.lightGray);
		final int width = (int) pageFormat.getWidth() - minBorder.leftBorder - minBorder.rightBorder;
		final Rectangle r = new Rectangle(minBorder.leftBorder, minBorder.topBorder, width,
		    minBorder.bottomBorderFromTop - minBorder.topBorder);
		g2.drawRect(r.x, r.y, r.width, r.height);
		g2.setColor(cb);
	}

	/**
	 * Bereitet den Druckauftrag für alle übergebenen Objekte vor und sendet ihn ab.
	 */
	public void printAll() {
		final WaitDialog waitDialog = new WaitDialog(PRINT_WAIT_TEXT.getTranslation());
		waitDialog.setAlwaysOnTop(true);
		// Preparation and printing run on the Swing event thread; from any other thread
		// invokeAndWait blocks the caller until printing ends, and an interruption or a failure
		// inside is only logged.
		if (SwingUtilities.isEventDispatchThread()) {
			printAll(waitDialog);
		} else {
			try {
				SwingUtilities.invokeAndWait(() -> printAll(waitDialog));
			} catch (InterruptedException | InvocationTargetException e) {
				log.warn("error when trying to print", e);
			}
		}
	}

	private void printAll(final WaitDialog waitDialog) {
		// The dialog is disposed on both paths, after pjob.print has returned or after the user
		// cancels.
		waitDialog.setVisible(true);
		final PrinterJob pjob = preparePrintJob();
		// null means the user cancelled the print dialog.
		if (pjob == null) {
			waitDialog.dispose();

			return;
		}
		waitDialog.setWaitText(WAIT_FOR_PRINTER.getTranslation());
		printJob(pjob);
		waitDialog.dispose();
	}

	/**
	 * Resets the counters and the queue so the same printer can run again, then queues every input
	 * in order.
	 */
	private synchronized PrinterJob preparePrintJob() {
		imageCount = 0;
		lineCount = 0;
		allSitesCount = -1;
		linesAtPage = -1;
		objectsLeftToPrint = new LinkedList<>();
		PrinterJob pjob = PrinterJob.getPrinterJob();
		for (Object p : toPrint) {
			if (p instanceof EditorPanel) {
				printEditorPanel((EditorPanel) p);
			} else if (p instanceof List) {
				printList((List<?>) p);
			} else if (p instanceof Image) {
				imageCount++;
				objectsLeftToPrint.add(p);
			}
		}
		// Removes the last marker so the output does not end in an empty page or line; lineCount
		// is lowered only without page breaks, because printEditorPanel does not count a trailing
		// marker in page-break mode.
		final int pos = objectsLeftToPrint.lastIndexOf("</page>");
		if (pos != -1) {
			final int sizeBef = objectsLeftToPrint.size();
			objectsLeftToPrint.remove(pos);
			final int sizeAft = objectsLeftToPrint.size();
			if (!newPages && sizeBef - 1 == sizeAft) {
				lineCount--;
			}
		}
		// Each job gets a new cache, so pages from an earlier run are not reused.
		sitesToPrint = new HashMap<>();
		pjob.setJobName(name);
		if (!pjob.printDialog()) {
			return null;
		}
		pjob.setPrintable(this);
		return pjob;
	}

	/**
	 * Each element, or each element of a list nested one level deep, is turned into its display
	 * text and wrapped; every resulting line is queued and counted.
	 */
	private void printList(List<?> p) {
		for (Object o : p) {
			if (o instanceof List) {
				for (Object o2 : (List<?>) o) {
					final List<String> lines = IDAStringOperations.breakLine(TypeConverter.convertToDisplayString(o2), maxCharsPerLine);
					objectsLeftToPrint.addAll(lines);
					lineCount += lines.size();
				}
			} else {
				final List<String> lines = IDAStringOperations.breakLine(TypeConverter.convertToDisplayString(o), maxCharsPerLine);
				objectsLeftToPrint.addAll(lines);
				lineCount += lines.size();
			}
		}
	}

	private void printEditorPanel(EditorPanel p) {
		final List<String> epLines = breakLines(p.createPrintLines(), maxCharsPerLine);
		IDAStringOperations.keepBold(epLines);
		if (!epLines.isEmpty()) {
			// When there is more than one input, a heading taken from the display name, cut before
			// "für", goes before the panel's lines, followed by a blank line; the heading has no
			// closing tag, so drawLine prints all of it bold.
			if (toPrint.length > 1) {
				String epn = p.getValidationDisplayName();
				final int suffixBegin = epn.indexOf("für");
				if (suffixBegin != -1) {
					epn = epn.substring(0, suffixBegin).trim();
				}
				objectsLeftToPrint.add("<b>" + epn);
				objectsLeftToPrint.add("");
				lineCount += 2;
			}
			objectsLeftToPrint.addAll(epLines);
			// In page-break mode a closing marker is not counted, since it is not printed as a
			// line there.
			if (newPages) {
				final String lastLine = epLines.get(epLines.size() - 1);
				if (lastLine.equals("</page>")) {
					lineCount += epLines.size() - 1;
				} else {
					lineCount += epLines.size();
				}
			} else {
				lineCount += epLines.size();
			}
		}
	}

	/**
	 * Blocks until pjob.print returns; print failures, including exceptions wrapped by print, are
	 * logged and shown to the user.
	 */
	private void printJob(PrinterJob pjob) {
		try {
			log.debug("Start print job");
			pjob.print();
			log.debug("Returned from print job");
		} catch (PrinterException e) {
			log.warn(ERROR_WHEN_PRINTING.getTranslationLog(), e);
			UMH.warn(ERROR_WHEN_PRINTING.getTranslation(), e);
		}
	}

	@SuppressWarnings("unused")
	private class Borders {
		final int topBorder;
		final int bottomBorderFromBottom;
		final int bottomBorderFromTop;
		final int leftBorder;
		final int rightBorder;

		final int platzOben;
		final int titelzeile;

		final int zeile;

		/**
		 * Ermittelt die kleinsten Druckbereich-Ränder, welche innerhalb des druckbaren Bereichs der verwendeten Druckseite
		 * liegen und auf die Druckeinstellungen passen.
		 */
		public Borders(PageFormat pageFormat, Graphics graphics) {
			platzOben = 10;
			final PrintConfig pc = PrintConfig.getInstance();
			final int borderLeftMinSoftware = pc.getPropertyValue(PCKeys.MIN_PRINT_BORDER_LEFT);
			final int borderTopMinSoftware = pc.getPropertyValue(PCKeys.MIN_PRINT_BORDER_TOP);
			final int borderBottomMinSoftware = pc.getPropertyValue(PCKeys.MIN_PRINT_BORDER_BOTTOM);
			final int borderRightMinSoftware = pc.getPropertyValue(PCKeys.MIN_PRINT_BORDER_RIGHT);
			//sind diese Werte grösser als die des Systems nehme sie, andernfalls die des Systems
			final int borderLeftMinHardware = (int) pageFormat.getImageableX();
			final int borderTopMinHardware = (int) pageFormat.getImageableY();
			final int borderBottomMinHardware = (int) pageFormat.getImageableY();
			final int borderRightMinHardware = (int) pageFormat.getImageableX();
			//hier ergeben sich die Ränder
			topBorder = Math.max(borderTopMinSoftware, borderTopMinHardware);
			leftBorder = Math.max(borderLeftMinSoftware, borderLeftMinHardware);
			bottomBorderFromBottom = Math.max(borderBottomMinSoftware, borderBottomMinHardware);
			// Bottom limit measured from the top: a page height of 842 with a bottom margin of 36
			// gives 806, and lines are placed only above it.
			bottomBorderFromTop = (int) pageFormat.getHeight() - bottomBorderFromBottom;
			rightBorder = Math.max(borderRightMinSoftware, borderRightMinHardware);
			// Title line height plus 15 of extra space below the title.
			titelzeile = graphics.getFontMetrics(printTitleFont).getHeight() + 15;
			zeile = graphics.getFontMetrics(printTextFont).getHeight();
		}
	}
}
