/*
 * Declares the translatable texts of the print settings group as Trans constants, each built from
 * a key and a German text. There is a group title, a shortcut (Strg+3), a mnemonic (R), and then a
 * NAME and a DESCRIPTION for each setting, with keys equal to their field names. The settings
 * cover four minimum page margins, a frame around the printable area, four fonts (title, body
 * text, values, addresses) and the line lengths at which normal and address lines wrap.
 */
package ida.base.config.print;

import tf.base.Trans;

/**
 * Texts of the print settings group (PrintConfig, PCKeys).
 */
public class PrintConfigTranslationKeys {

	public static final Trans PRINT_GROUP = new Trans("PRINT_GROUP", "Drucken");
	/** shortcut of the settings menu item */
	public static final Trans ACCELERATOR = new Trans("PRINT_CONFIG_ACCELERATOR", "Strg+3");
	/** mnemonic of the settings menu item */
	public static final Trans MNEMONIC = new Trans("PRINT_CONFIG_MNEMONIC", "R");

	/**
	 * The descriptions give the margins in points of 1/72 inch. For example, 36 is half an inch,
	 * about 12.7 mm, and 72 is one inch.
	 */
	public static final Trans PRINT_BORDER_MINIMUM_LEFT_NAME = new Trans("PRINT_BORDER_MINIMUM_LEFT_NAME", "Mindestrand links");
	public static final Trans PRINT_BORDER_MINIMUM_LEFT_DESCRIPTION = new Trans("PRINT_BORDER_MINIMUM_LEFT_DESCRIPTION",
			"Minimaler linker Druckrand in Punkten (1/72 Zoll)");
	public static final Trans PRINT_BORDER_MINIMUM_RIGHT_NAME = new Trans("PRINT_BORDER_MINIMUM_RIGHT_NAME", "Mindestrand rechts");
	public static final Trans PRINT_BORDER_MINIMUM_RIGHT_DESCRIPTION = new Trans("PRINT_BORDER_MINIMUM_RIGHT_DESCRIPTION",
			"Minimaler rechter Druckrand in Punkten (1/72 Zoll)");
	public static final Trans PRINT_BORDER_MINIMUM_TOP_NAME = new Trans("PRINT_BORDER_MINIMUM_TOP_NAME", "Mindestrand oben");
	public static final Trans PRINT_BORDER_MINIMUM_TOP_DESCRIPTION = new Trans("PRINT_BORDER_MINIMUM_TOP_DESCRIPTION",
			"Minimaler oberer Druckrand in Punkten (1/72 Zoll)");
	public static final Trans PRINT_BORDER_MINIMUM_BOTTOM_NAME = new Trans("PRINT_BORDER_MINIMUM_BOTTOM_NAME", "Mindestrand unten");
	public static final Trans PRINT_BORDER_MINIMUM_BOTTOM_DESCRIPTION = new Trans("PRINT_BORDER_MINIMUM_BOTTOM_DESCRIPTION",
			"Minimaler unterer Druckrand in Punkten (1/72 Zoll)");

	/**
	 * The text says this draws a frame around the printable area.
	 */
	public static final Trans SHOW_PRINT_AREA_BORDER_NAME = new Trans("SHOW_PRINT_AREA_BORDER_NAME", "Druckbereich umrahmen");
	public static final Trans SHOW_PRINT_AREA_BORDER_DESCRIPTION = new Trans("SHOW_PRINT_AREA_BORDER_DESCRIPTION",
			"Einen Rahmen um den bedruckbaren Bereich zeichnen");

	/**
	 * One font each for titles, body text, values and addresses, in that order.
	 */
	public static final Trans FONT_TITLE_NAME = new Trans("FONT_TITLE_NAME", "Schrift Titel");
	public static final Trans FONT_TITLE_DESCRIPTION = new Trans("FONT_TITLE_DESCRIPTION", "Schriftart für Titel");
	public static final Trans FONT_TEXT_NAME = new Trans("FONT_TEXT_NAME", "Schrift Text");
	public static final Trans FONT_TEXT_DESCRIPTION = new Trans("FONT_TEXT_DESCRIPTION", "Schriftart für Fließtext");
	public static final Trans FONT_VALUES_NAME = new Trans("FONT_VALUES_NAME", "Schrift Werte");
	public static final Trans FONT_VALUES_DESCRIPTION = new Trans("FONT_VALUES_DESCRIPTION", "Schriftart für Werte");
	public static final Trans FONT_ADDRESS_NAME = new Trans("FONT_ADDRESS_NAME", "Schrift Adresse");
	public static final Trans FONT_ADDRESS_DESCRIPTION = new Trans("FONT_ADDRESS_DESCRIPTION", "Schriftart für Adressen");

	/**
	 * The descriptions say lines longer than these counts are wrapped, with a separate limit for
	 * address lines.
	 */
	public static final Trans MAX_CHARS_PER_LINE_NAME = new Trans("MAX_CHARS_PER_LINE_NAME", "Max. Zeichen pro Zeile");
	public static final Trans MAX_CHARS_PER_LINE_DESCRIPTION = new Trans("MAX_CHARS_PER_LINE_DESCRIPTION",
			"Längere Zeilen werden umbrochen");
	public static final Trans MAX_CHARS_PER_LINE_ADDRESS_NAME = new Trans("MAX_CHARS_PER_LINE_ADDRESS_NAME",
			"Max. Zeichen pro Adresszeile");
	public static final Trans MAX_CHARS_PER_LINE_ADDRESS_DESCRIPTION = new Trans("MAX_CHARS_PER_LINE_ADDRESS_DESCRIPTION",
			"Längere Adresszeilen werden umbrochen");
}
