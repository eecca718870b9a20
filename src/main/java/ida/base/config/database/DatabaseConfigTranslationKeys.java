/*
 * Declares the translatable texts of the database settings group as Trans constants, each built
 * from a lookup key and a German text. There is a group title, a menu shortcut and a mnemonic, and
 * then a NAME and a DESCRIPTION for each setting, whose keys match their field names. The settings
 * cover the JDBC connection (subprotocol, database path or URL, user, password, extra properties,
 * driver class), the fields used to match persons, and the database backup on exit with its
 * folder.
 */
package ida.base.config.database;

import tf.base.Trans;

/**
 * Texts of the database settings group (DatabaseConfig, DBCKeys).
 */
public class DatabaseConfigTranslationKeys {

	/**
	 * The ACCELERATOR and MNEMONIC keys carry a DATABASE_CONFIG_ prefix that their field names
	 * lack, so the same field names in the other groups get distinct keys. Strg+2 sits between
	 * Strg+1 of the general group and Strg+3 of printing.
	 */
	public static final Trans DATABASE_GROUP = new Trans("DATABASE_GROUP", "Datenbank");
	/** shortcut of the settings menu item */
	public static final Trans ACCELERATOR = new Trans("DATABASE_CONFIG_ACCELERATOR", "Strg+2");
	/** mnemonic of the settings menu item */
	public static final Trans MNEMONIC = new Trans("DATABASE_CONFIG_MNEMONIC", "D");

	/**
	 * The subprotocol is the part after "jdbc:" in a JDBC URL, as in the description's sqlite
	 * example.
	 */
	public static final Trans SUBPROTOCOL_URL_NAME = new Trans("SUBPROTOCOL_URL_NAME", "Subprotokoll");
	public static final Trans SUBPROTOCOL_URL_DESCRIPTION = new Trans("SUBPROTOCOL_URL_DESCRIPTION",
			"JDBC-Subprotokoll der Datenbankverbindung (z.B. sqlite)");
	/** opened in the browser */
	public static final Trans SUBPROTOCOL_URL_LINK = new Trans("SUBPROTOCOL_URL_LINK",
			"https://docs.oracle.com/javase/tutorial/jdbc/basics/connecting.html");

	public static final Trans DATABASE_URL_NAME = new Trans("DATABASE_URL_NAME", "Datenbank (Pfad/URL)");
	/**
	 * The ${DB_PATH} named in the text is expanded by PathVariableResolver to
	 * PathResolver.getDbDir, which is <exec>/data.
	 */
	public static final Trans DATABASE_URL_DESCRIPTION = new Trans("DATABASE_URL_DESCRIPTION",
			"Pfad der Datenbankdatei oder URL des Datenbankservers; ${DB_PATH} steht für das Datenbankverzeichnis");

	public static final Trans USER_NAME = new Trans("USER_NAME", "Benutzer");
	public static final Trans USER_DESCRIPTION = new Trans("USER_DESCRIPTION", "Benutzername der Datenbankverbindung");

	public static final Trans PASSWORD_NAME = new Trans("PASSWORD_NAME", "Passwort");
	public static final Trans PASSWORD_DESCRIPTION = new Trans("PASSWORD_DESCRIPTION", "Passwort der Datenbankverbindung");

	public static final Trans OTHER_PROPERTIES_NAME = new Trans("OTHER_PROPERTIES_NAME", "Weitere Eigenschaften");
	public static final Trans OTHER_PROPERTIES_DESCRIPTION = new Trans("OTHER_PROPERTIES_DESCRIPTION",
			"Zusätzliche Parameter der Datenbankverbindung");

	public static final Trans DRIVER_CLASS_NAME = new Trans("DRIVER_CLASS_NAME", "Treiberklasse");
	public static final Trans DRIVER_CLASS_DESCRIPTION = new Trans("DRIVER_CLASS_DESCRIPTION",
			"Java-Klasse des JDBC-Datenbanktreibers");

	/**
	 * The description says these are the fields by which equal persons are recognised.
	 */
	public static final Trans PERSON_MATCH_KEYS_NAME = new Trans("PERSON_MATCH_KEYS_NAME", "Schlüssel für Personenabgleich");
	public static final Trans PERSON_MATCH_KEYS_DESCRIPTION = new Trans("PERSON_MATCH_KEYS_DESCRIPTION",
			"Felder, an denen gleiche Personen erkannt werden");

	public static final Trans DATABASE_BACKUP_ON_EXIT_NAME = new Trans("DATABASE_BACKUP_ON_EXIT_NAME",
			"Datenbanksicherung beim Beenden");
	public static final Trans DATABASE_BACKUP_ON_EXIT_DESCRIPTION = new Trans("DATABASE_BACKUP_ON_EXIT_DESCRIPTION",
			"Die geänderte Datenbank beim Beenden des Programms sichern");

	public static final Trans DATABASE_BACKUP_DIRECTORY_NAME = new Trans("DATABASE_BACKUP_DIRECTORY_NAME",
			"Verzeichnis für Datenbanksicherungen");
	public static final Trans DATABASE_BACKUP_DIRECTORY_DESCRIPTION = new Trans("DATABASE_BACKUP_DIRECTORY_DESCRIPTION",
			"Zielverzeichnis der Datenbanksicherungen");
}
