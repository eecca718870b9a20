/*
 * Declares the translatable texts of the general settings group as Trans constants, each built
 * from a key and a German text. There is a group title, a shortcut (Strg+1), a mnemonic (A), and
 * then a NAME and a DESCRIPTION for each setting, with keys equal to their field names. The
 * settings cover the interface language, the default folder for external instrument files, the
 * photo search root, the miniature cache folder, replacements in photo paths, XSD validation of
 * XML input, the Tab key in text areas, and the ID prefix for new instruments and persons.
 */
package ida.base.config.general;

import tf.base.Trans;

/**
 * Texts of the general settings group (VariousConfig, VRCKeys).
 */
public class VariousConfigTranslationKeys {

	public static final Trans VARIOUS_GROUP = new Trans("VARIOUS_GROUP", "Allgemein");
	/** shortcut of the settings menu item */
	public static final Trans ACCELERATOR = new Trans("VARIOUS_CONFIG_ACCELERATOR", "Strg+1");
	/** mnemonic of the settings menu item */
	public static final Trans MNEMONIC = new Trans("VARIOUS_CONFIG_MNEMONIC", "A");

	public static final Trans LANGUAGE_NAME = new Trans("LANGUAGE_NAME", "Sprache");
	/**
	 * The text tells users that a language change takes effect only after a restart.
	 */
	public static final Trans LANGUAGE_DESCRIPTION = new Trans("LANGUAGE_DESCRIPTION",
			"Sprache der Oberfläche (wirksam nach einem Neustart)");

	public static final Trans EXTERNAL_INSTRUMENTS_DIRECTORY_NAME = new Trans("EXTERNAL_INSTRUMENTS_DIRECTORY_NAME",
			"Verzeichnis externer Instrumente");
	public static final Trans EXTERNAL_INSTRUMENTS_DIRECTORY_DESCRIPTION = new Trans(
			"EXTERNAL_INSTRUMENTS_DIRECTORY_DESCRIPTION", "Standardverzeichnis der Dateien externer Instrumente (SDA)");

	public static final Trans PHOTO_SEARCH_ROOT_DIR_NAME = new Trans("PHOTO_SEARCH_ROOT_DIR_NAME", "Fotoverzeichnis");
	public static final Trans PHOTO_SEARCH_ROOT_DIR_DESCRIPTION = new Trans("PHOTO_SEARCH_ROOT_DIR_DESCRIPTION",
			"Wurzelverzeichnis für die Suche nach Fotos");

	public static final Trans MINI_PHOTOS_DIR_NAME = new Trans("MINI_PHOTOS_DIR_NAME", "Verzeichnis der Miniaturen");
	public static final Trans MINI_PHOTOS_DIR_DESCRIPTION = new Trans("MINI_PHOTOS_DIR_DESCRIPTION",
			"Zwischenspeicher für verkleinerte Fotos");

	/**
	 * The description asks users to enter each replacement as a search=replace pair.
	 */
	public static final Trans PHOTO_PATH_REPLACEMENTS_NAME = new Trans("PHOTO_PATH_REPLACEMENTS_NAME",
			"Ersetzungen in Fotopfaden");
	public static final Trans PHOTO_PATH_REPLACEMENTS_DESCRIPTION = new Trans("PHOTO_PATH_REPLACEMENTS_DESCRIPTION",
			"Pfadteile, die beim Suchen von Fotos ersetzt werden (suchen=ersetzen)");

	public static final Trans XSD_VALIDATION_NAME = new Trans("XSD_VALIDATION_NAME", "XSD-Validierung");
	public static final Trans XSD_VALIDATION_DESCRIPTION = new Trans("XSD_VALIDATION_DESCRIPTION",
			"XML-Dateien beim Einlesen gegen ihr Schema prüfen");

	public static final Trans TAB_IN_TEXT_AREAS_NAME = new Trans("TAB_IN_TEXT_AREAS_NAME", "Tabulator in Textbereichen");
	public static final Trans TAB_IN_TEXT_AREAS_DESCRIPTION = new Trans("TAB_IN_TEXT_AREAS_DESCRIPTION",
			"Die Tab-Taste fügt in Textbereichen ein Tabulatorzeichen ein, statt zum nächsten Feld zu springen");

	/**
	 * The text says new instruments and persons are created with this ID prefix.
	 */
	public static final Trans NO_PREFIX_NAME = new Trans("NO_PREFIX_NAME", "Präfix für neue Objekte");
	public static final Trans NO_PREFIX_DESCRIPTION = new Trans("NO_PREFIX_DESCRIPTION",
			"ID-Präfix, mit dem neue Instrumente und Personen angelegt werden");
}
