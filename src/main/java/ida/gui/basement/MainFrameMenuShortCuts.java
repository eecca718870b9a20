/*
 * Holds the Trans values MainFrameMenu reads for keyboard shortcuts. Accelerators use the form
 * "Modifier+Key", which setAccelerator splits at '+'; mnemonics are single characters read by
 * getKeyCode. The five configuration groups reuse the ACCELERATOR and MNEMONIC constants of each
 * configuration's translation-key class. Because these are Trans values, a translation can rebind
 * a shortcut. An unknown modifier word triggers a warning, and a mnemonic longer than one
 * character is ignored.
 */
package ida.gui.basement;

import tf.base.Trans;

/**
 * Shortcuts fuer das UI-Mainframe
 */
public class MainFrameMenuShortCuts {

	
	/**
	 * "Alt+N" splits into the modifier token "Alt" and the key 'N'.
	 */
	public static final Trans ACCELERATOR_NEW_INSTRUMENT = new Trans("ACCELERATOR_NEW_INSTRUMENT", "Alt+N");
	
	public static final Trans ACCELERATOR_NEW_PERSON = new Trans("ACCELERATOR_NEW_PERSON", "Alt+P");
	
	public static final Trans ACCELERATOR_IMPORT_BEANS  = new Trans("ACCELERATOR_IMPORT_INSTRUMENTS", "Alt+I");
	
	public static final Trans ACCELERATOR_OPEN_EXTERNAL_FILES  = new Trans("ACCELERATOR_OPEN_EXTERNAL_FILES", "Alt+O");

	/**
	 * Taken from the configuration's own translation-key class rather than defined here.
	 */
	public static final Trans VARIOUS_CONFIG_ACCELERATOR = ida.base.config.general.VariousConfigTranslationKeys.ACCELERATOR;
	
	public static final Trans DATABASE_CONFIG_ACCELERATOR = ida.base.config.database.DatabaseConfigTranslationKeys.ACCELERATOR;

	public static final Trans PRINT_CONFIG_ACCELERATOR = ida.base.config.print.PrintConfigTranslationKeys.ACCELERATOR;
	
	public static final Trans MEASUREMENT_CONFIG_ACCELERATOR = ida.base.config.measurement.MeasurementConfigTranslationKeys.ACCELERATOR;
	
	public static final Trans VIEW_CONFIG_ACCELERATOR = ida.base.config.view.ViewConfigTranslationKeys.ACCELERATOR;

	/**
	 * "Strg" must be resolvable by AcceleratorKey.getByName, or it is skipped with a warning and
	 * only the bare key remains.
	 */
	public static final Trans ACCELERATOR_PRELOAD_PHOTOS = new Trans("ACCELERATOR_PRELOAD_PHOTOS", "Strg+F");
	
	public static final Trans ACCELERATOR_DATA_CHECK = new Trans("ACCELERATOR_DATA_CHECK", "Strg+K");
	
	public static final Trans ACCELERATOR_SEARCH = new Trans("ACCELERATOR_SEARCH", "Strg+S");
	
	public static final Trans ACCELERATOR_HELP_DOCUMENTATION_HTML = new Trans("ACCELERATOR_HELP_DOCUMENTATION_HTML", "Strg+H");
	
	public static final Trans ACCELERATOR_LOGFILE = new Trans("ACCELERATOR_LOGFILE", "Strg+L");
	
	public static final Trans ACCELERATOR_INFO = new Trans("ACCELERATOR_INFO", "Strg+I");
	
	
	
	/**
	 * Each mnemonic must be a single character; for anything else getKeyCode returns 0 and
	 * setMnemonic leaves the item unchanged.
	 */
	public static final Trans MNEMONIC_FILE_MENU = new Trans("MNEMONIC_FILE_MENU", "D");
	
	public static final Trans MNEMONIC_SETTINGS = new Trans("MNEMONIC_SETTINGS", "E");
	
	public static final Trans MNEMONIC_VIEW_MENU = new Trans("MNEMONIC_VIEW_MENU", "A");
	
	public static final Trans MNEMONIC_EXTRAS_MENU = new Trans("MNEMONIC_EXTRAS_MENU", "E");
	
	public static final Trans MNEMONIC_HELP_MENU = new Trans("MNEMONIC_HELP_MENU", "H");
	
	public static final Trans MNEMONIC_NEW_INSTRUMENT = new Trans("MNEMONIC_NEW_INSTRUMENT", "N");
	
	public static final Trans MNEMONIC_NEW_PERSON = new Trans("MNEMONIC_NEW_PERSON", "P");
	
	public static final Trans MNEMONIC_IMPORT_BEANS  = new Trans("MNEMONIC_IMPORT_INSTRUMENTS", "I");
	
	public static final Trans MNEMONIC_OPEN_EXTERNAL_FILES = new Trans("MNEMONIC_OPEN_EXTERNAL_FILES", "E");
	
	public static final Trans MNEMONIC_EXIT = new Trans("MNEMONIC_EXIT", "B");

	public static final Trans VARIOUS_CONFIG_MNEMONIC = ida.base.config.general.VariousConfigTranslationKeys.MNEMONIC;
	
	public static final Trans DATABASE_CONFIG_MNEMONIC = ida.base.config.database.DatabaseConfigTranslationKeys.MNEMONIC;
	
	public static final Trans PRINT_CONFIG_MNEMONIC = ida.base.config.print.PrintConfigTranslationKeys.MNEMONIC;
	
	public static final Trans MEASUREMENT_CONFIG_MNEMONIC = ida.base.config.measurement.MeasurementConfigTranslationKeys.MNEMONIC;
	
	public static final Trans VIEW_CONFIG_MNEMONIC = ida.base.config.view.ViewConfigTranslationKeys.MNEMONIC;
 
	public static final Trans MNEMONIC_PRELOAD_PHOTOS = new Trans("MNEMONIC_PRELOAD_PHOTOS", "F");
	
	public static final Trans MNEMONIC_DATA_CHECK = new Trans("MNEMONIC_DATA_CHECK", "K");
	
	public static final Trans MNEMONIC_SEARCH = new Trans("MNEMONIC_SEARCH", "S");
	
	public static final Trans MNEMONIC_HELP_DOCUMENTATION_HTML = new Trans("MNEMONIC_HELP_DOCUMENTATION_HTML", "D");
	
	public static final Trans MNEMONIC_LOGFILE = new Trans("MNEMONIC_LOGFILE", "L");
	
	public static final Trans MNEMONIC_INFO = new Trans("MNEMONIC_INFO", "P");
	

}
