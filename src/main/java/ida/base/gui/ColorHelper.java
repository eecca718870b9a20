/*
 * Derives shades and highlights from the look and feel's panel and selection colours, with fixed
 * fallbacks when the look and feel provides none. Every helper computes new Color objects, so
 * nothing is shared or cached. One weighted brightness scale from 0 to 255 drives the grey test,
 * the brightness comparison and the choice between light and dark text or link colours.
 * setFontAndColor applies a font and colour to an editor pane, as a CSS body rule for HTML
 * content.
 */
package ida.base.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.text.html.HTMLDocument;

/**
 * Colours derived from the look and feel, and helpers to compare and shift colours.
 */
public final class ColorHelper {

	private ColorHelper() {
	}

	/**
	 * @return the panel background of the look and feel
	 */
	public static Color getBackground() {
		Color c = UIManager.getColor("Panel.background");
		// new Color(int) drops the alpha bits, so the result is a plain opaque Color.
		return c != null ? new Color(c.getRGB()) : new Color(238, 238, 238);
	}

	public static Color getBackgroundLightShadow() {
		// The three shadows darken by 10, 25 and 45. With the fallback background of 238 this
		// gives 228, 213 and 193 per channel.
		return changeRGB(getBackground(), -10);
	}

	public static Color getBackgroundShadow() {
		return changeRGB(getBackground(), -25);
	}

	public static Color getBackgroundDarkShadow() {
		return changeRGB(getBackground(), -45);
	}

	/**
	 * @return a light highlight: the background mixed half with the selection colour
	 */
	public static Color getSelectionBackground1() {
		Color bg = getBackground();
		Color sel = UIManager.getColor("Table.selectionBackground");
		if (sel == null) {
			sel = new Color(184, 207, 229);
		}
		// Averages each channel. The fallback background 238 and the fallback selection colour
		// (184,207,229) give (211,222,233).
		return new Color((bg.getRed() + sel.getRed()) / 2, (bg.getGreen() + sel.getGreen()) / 2,
				(bg.getBlue() + sel.getBlue()) / 2);
	}

	/**
	 * Adds delta to red, green and blue, each kept within 0-255; a negative delta darkens.
	 */
	public static Color changeRGB(Color c, int delta) {
		// Each channel is clamped separately. For example, (250,250,250) with +10 gives
		// (255,255,255), and (5,100,5) with -10 gives (0,90,0).
		return new Color(clamp(c.getRed() + delta), clamp(c.getGreen() + delta), clamp(c.getBlue() + delta));
	}

	private static int clamp(int v) {
		return Math.max(0, Math.min(255, v));
	}

	public static Color littleDarkerThan(Color c) {
		return changeRGB(c, -30);
	}

	/**
	 * @return true if red, green and blue differ by at most 10
	 */
	public static boolean isGrey(Color c) {
		int max = Math.max(c.getRed(), Math.max(c.getGreen(), c.getBlue()));
		int min = Math.min(c.getRed(), Math.min(c.getGreen(), c.getBlue()));
		// (200,205,210) spans exactly 10 and counts as grey; (200,205,211) does not.
		return max - min <= 10;
	}

	public static boolean isLightGrey(Color c) {
		return isGrey(c) && brightness(c) >= 192;
	}

	public static boolean isBrighterThen(Color a, Color b) {
		return brightness(a) > brightness(b);
	}

	/**
	 * Perceived brightness 0-255.
	 */
	private static int brightness(Color c) {
		// The weights add up to 1000, so white gives 255 and (238,238,238) gives 238. Pure blue
		// gives only 29.
		return (c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114) / 1000;
	}

	/**
	 * @return black on light backgrounds, white on dark ones
	 */
	public static Color getForeground(Color background) {
		// At 128 and above the background counts as light. Pure blue (brightness 29) therefore
		// gets white text, and the 238 grey gets black.
		return brightness(background) < 128 ? Color.WHITE : Color.BLACK;
	}

	/**
	 * @return blue on light backgrounds, light blue on dark ones
	 */
	public static Color getLinkColor(Color background) {
		return brightness(background) < 128 ? new Color(153, 204, 255) : new Color(0, 0, 238);
	}

	/**
	 * @return the link colour on the standard background as "#rrggbb"
	 */
	public static String getHTMLLinkColor() {
		return toHTML(getLinkColor(getBackground()));
	}

	private static String toHTML(Color c) {
		return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
	}

	/**
	 * Applies font and colour to the body of the pane's HTML content; either may be null.
	 */
	public static void setFontAndColor(JEditorPane pane, Font f, Color c) {
		// A pane without an HTML document takes the font and colour directly on the component.
		if (!(pane.getDocument() instanceof HTMLDocument)) {
			if (f != null) {
				pane.setFont(f);
			}
			if (c != null) {
				pane.setForeground(c);
			}
			return;
		}
		// Example: a bold 12-point Dialog font and red give "body { font-family: Dialog;
		// font-size: 12pt; font-weight: bold; font-style: normal; color: #ff0000; }", which is
		// added to the document's style sheet.
		StringBuilder rule = new StringBuilder("body {");
		if (f != null) {
			rule.append(" font-family: ").append(f.getFamily()).append("; font-size: ").append(f.getSize()).append("pt;");
			rule.append(f.isBold() ? " font-weight: bold;" : " font-weight: normal;");
			rule.append(f.isItalic() ? " font-style: italic;" : " font-style: normal;");
		}
		if (c != null) {
			rule.append(" color: ").append(toHTML(c)).append(';');
		}
		((HTMLDocument) pane.getDocument()).getStyleSheet().addRule(rule.append(" }").toString());
	}
}
