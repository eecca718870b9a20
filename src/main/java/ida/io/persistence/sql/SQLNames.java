package ida.io.persistence.sql;

/**
 * eine Sammlung von Daten über die Namen der Tabellen und Felder des
 * Datenbankschemas
 */
public interface SQLNames {

	/**
	 * Daten über die die Applikationsversion innerhalb des Datenbanktabellenschemas **
	 */

	/** Name der Tabelle, die generelle versions-abhängige Informationen enhält */
	public static final String APPLICATION_INFO_TABLE = "APPLICATION_INFO";

	/** Wert der Eigenschaft 'Name' in Metatabelle */
	public static final String PROPERTY_APPLICATION_NAME = "APPLICATION_NAME";

	/** (Wert der) Eigenschaft 'Version' in Metatabelle */
	public static final String PROPERTY_APPLICATION_VERSION = "APPLICATION_VERSION";

	/**
	 * Daten über die Beans-Schema-Eigenschaften **
	 */

	/** Name der Tabelle, in der die ida.data.*-Beans gelagert werden */
	public static final String BEANS_TABLE = "BEANS";

	/** Name der Tabelle, in der die Eigenschaften der Beans gelagert werden */
	public static final String PROPERTIES_TABLE = "PROPERTIES";

	/** Name des Feldes, in dem der Objektname gelagert wird */
	public static final String FIELD_BEAN_ID = "BEAN_ID";

	/** Name des Feldes, in dem der Eigenschaftsname gelagert wird */
	public static final String FIELD_PNAME = "PNAME";

	/** Name des Feldes, in dem der String-Wert einer Eigenschaft gelagert wird */
	public static final String FIELD_PVALUE = "PVALUE";

	/** Name des Feldes, in dem der Blob-Wert einer Eigenschaft gelagert wird */
	public static final String FIELD_PBLOB = "PBLOB";

	/**
	 * Daten über die Beans-Eigenschaften **
	 */

	/** Name der Tabelle, in der die Messobjekte gelagert werden */
	public static final String MEASUREMENT_OBJECTS_TABLE = "MEASUREMENT_OBJECTS";

	/** Name des untersuchten Objekts der Grundlage */
	public static final String FIELD_MODATA = "MODATA";

	/** Name der Tabelle, in der die Messungen im Objekt gelagert werden */
	public static final String MEASUREMENT_VALUES_TABLE = "MEASUREMENT_VALUES";

	/** Hauptwert */
	public static final String FIELD_MVVALUE = "MVVALUE";

	/** Bemerkungen */
	public static final String FIELD_MVREMARKS = "MVREMARKS";

	/** Name der Tabelle, in der die Fotokategorien gelagert werden */
	public static final String PHOTO_CATEGORIES_TABLE = "PHOTO_CATEGORIES";

	/** ID innerhalb der Kategorien-Tabelle */
	public static final String FIELD_ID = "ID";

	/** Position innerhalb der Kategorien-Tabelle */
	public static final String FIELD_POSITION = "POS";

	/** Name innerhalb der Kategorien-Tabelle  */
	public static final String FIELD_NAME = "NAME";

	/** Beschreibung innerhalb der Kategorien-Tabelle */
	public static final String FIELD_DESCRIPTION = "DESCRIPTION";

	/**  Name der Tabelle, in der die Fotos gelagert werden */
	public static final String PHOTOS_TABLE = "PHOTOS";

	/** ID der Kategorie innerhalb der Foto-Tabelle (Verweis auf die Kategorien-Tabelle)  */
	public static final String FIELD_CATEGORY_ID = "CATEGORY_ID";

	/** Nummer im Fotoverzeichnis innerhalb der Foto-Tabelle */
	public static final String FIELD_NUMBER = "NR";

	/** Dateipfad zum Foto innerhalb der Foto-Tabelle */
	public static final String FIELD_FILEPATH = "FILEPATH";
}
