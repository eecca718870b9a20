/*
 * Declares the translatable texts of the view settings group as Trans constants, each built from a
 * key and a German text. There is a group title, a shortcut (Strg+5), a mnemonic (S), and then a
 * NAME and a DESCRIPTION for each setting, with keys equal to their field names. The settings
 * cover the look and feel, the font of formatted text fields, three field background colours, two
 * photo miniature sizes, the sort order of lists, where instrument protocols open, the internal
 * photo viewer, the view shown at start, anti-aliasing in charts, and how identical persons are
 * opened and ordered.
 */
package ida.base.config.view;

import tf.base.Trans;

/**
 * Texts of the view settings group (ViewConfig, VCKeys).
 */
public class ViewConfigTranslationKeys {

	public static final Trans VIEW_GROUP = new Trans("VIEW_GROUP", "Darstellung");
	/** shortcut of the settings menu item */
	public static final Trans ACCELERATOR = new Trans("VIEW_CONFIG_ACCELERATOR", "Strg+5");
	/** mnemonic of the settings menu item */
	public static final Trans MNEMONIC = new Trans("VIEW_CONFIG_MNEMONIC", "S");

	/**
	 * The text says a look and feel change takes effect only after a restart.
	 */
	public static final Trans LOOK_AND_FEEL_NAME = new Trans("LOOK_AND_FEEL_NAME", "Look and Feel");
	public static final Trans LOOK_AND_FEEL_DESCRIPTION = new Trans("LOOK_AND_FEEL_DESCRIPTION",
			"Erscheinungsbild der Oberfläche (wirksam nach einem Neustart)");
	public static final Trans GENERAL_FONT_NAME = new Trans("GENERAL_FONT_NAME", "Schrift");
	public static final Trans GENERAL_FONT_DESCRIPTION = new Trans("GENERAL_FONT_DESCRIPTION",
			"Schriftart formatierter Textfelder");
	/**
	 * The three colours are field backgrounds: after a valid change, for invalid input, and for
	 * empty fields whose input is recommended.
	 */
	public static final Trans VALID_CHANGE_COLOR_NAME = new Trans("VALID_CHANGE_COLOR_NAME", "Farbe gültiger Änderung");
	public static final Trans VALID_CHANGE_COLOR_DESCRIPTION = new Trans("VALID_CHANGE_COLOR_DESCRIPTION",
			"Hintergrund eines Feldes nach einer gültigen Änderung");
	public static final Trans INVALID_CHANGE_COLOR_NAME = new Trans("INVALID_CHANGE_COLOR_NAME", "Farbe ungültiger Eingabe");
	public static final Trans INVALID_CHANGE_COLOR_DESCRIPTION = new Trans("INVALID_CHANGE_COLOR_DESCRIPTION",
			"Hintergrund eines Feldes mit ungültiger Eingabe");
	public static final Trans EMPTY_FIELD_COLOR_NAME = new Trans("EMPTY_FIELD_COLOR_NAME", "Farbe leerer Felder");
	public static final Trans EMPTY_FIELD_COLOR_DESCRIPTION = new Trans("EMPTY_FIELD_COLOR_DESCRIPTION",
			"Hintergrund leerer Felder, deren Eingabe empfohlen ist");
	/**
	 * Both miniature sizes are side lengths in pixels, one for normal and one for small
	 * miniatures.
	 */
	public static final Trans PHOTO_MINIATURE_SIZE_NAME = new Trans("PHOTO_MINIATURE_SIZE_NAME", "Größe der Miniaturen");
	public static final Trans PHOTO_MINIATURE_SIZE_DESCRIPTION = new Trans("PHOTO_MINIATURE_SIZE_DESCRIPTION",
			"Seitenlänge der Fotominiaturen in Pixeln");
	public static final Trans PHOTO_SMALL_MINIATURE_SIZE_NAME = new Trans("PHOTO_SMALL_MINIATURE_SIZE_NAME",
			"Größe der kleinen Miniaturen");
	public static final Trans PHOTO_SMALL_MINIATURE_SIZE_DESCRIPTION = new Trans("PHOTO_SMALL_MINIATURE_SIZE_DESCRIPTION",
			"Seitenlänge der kleinen Fotominiaturen in Pixeln");
	/**
	 * The description says checked means ascending and unchecked means descending for lists in
	 * input fields.
	 */
	public static final Trans SORTING_EDITORS_NAME = new Trans("SORTING_EDITORS_NAME", "Aufsteigend sortieren");
	public static final Trans SORTING_EDITORS_DESCRIPTION = new Trans("SORTING_EDITORS_DESCRIPTION",
			"Listen in Eingabefeldern aufsteigend statt absteigend sortieren");
	/**
	 * The text contrasts opening an instrument's protocols in separate dialogs with opening them
	 * in collapsible sections.
	 */
	public static final Trans PROTOCOLS_IN_DIALOG_NAME = new Trans("PROTOCOLS_IN_DIALOG_NAME", "Protokolle in Dialogen");
	public static final Trans PROTOCOLS_IN_DIALOG_DESCRIPTION = new Trans("PROTOCOLS_IN_DIALOG_DESCRIPTION",
			"Protokolle eines Instruments in eigenen Dialogen statt in aufklappbaren Bereichen öffnen");
	/**
	 * The text contrasts the built-in photo viewer with an external program.
	 */
	public static final Trans PREFER_INTERNAL_VIEW_NAME = new Trans("PREFER_INTERNAL_VIEW_NAME", "Interne Fotoansicht");
	public static final Trans PREFER_INTERNAL_VIEW_DESCRIPTION = new Trans("PREFER_INTERNAL_VIEW_DESCRIPTION",
			"Fotos im eigenen Bildbetrachter statt in einem externen Programm öffnen");
	/**
	 * The text says checked shows instruments at start instead of persons.
	 */
	public static final Trans INITIAL_VIEW_NAME = new Trans("INITIAL_VIEW_NAME", "Instrumente beim Start");
	public static final Trans INITIAL_VIEW_DESCRIPTION = new Trans("INITIAL_VIEW_DESCRIPTION",
			"Beim Start die Instrumente statt der Personen zeigen");
	public static final Trans GRAPH_ANTI_ALIAS_NAME = new Trans("GRAPH_ANTI_ALIAS_NAME", "Kantenglättung in Diagrammen");
	public static final Trans GRAPH_ANTI_ALIAS_DESCRIPTION = new Trans("GRAPH_ANTI_ALIAS_DESCRIPTION",
			"Kurven in Diagrammen geglättet zeichnen");
	/**
	 * The text says opening a person also opens the persons marked as identical to it.
	 */
	public static final Trans AUTO_OPEN_IDENTICALS_NAME = new Trans("AUTO_OPEN_IDENTICALS_NAME", "Identische Personen öffnen");
	public static final Trans AUTO_OPEN_IDENTICALS_DESCRIPTION = new Trans("AUTO_OPEN_IDENTICALS_DESCRIPTION",
			"Mit einer Person auch die als identisch markierten Personen öffnen");
	/**
	 * The prefixes are entered as one text separated by ','; their order is the order in which
	 * identical persons are arranged.
	 */
	public static final Trans IDENTICALS_PREFIX_SORTING_NAME = new Trans("IDENTICALS_PREFIX_SORTING_NAME",
			"Präfixreihenfolge identischer Personen");
	public static final Trans IDENTICALS_PREFIX_SORTING_DESCRIPTION = new Trans("IDENTICALS_PREFIX_SORTING_DESCRIPTION",
			"ID-Präfixe, getrennt durch ',', in der Reihenfolge, in der identische Personen geordnet werden");
}
