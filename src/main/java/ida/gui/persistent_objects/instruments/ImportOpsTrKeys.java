/*
 * Holds the translation entries for the ImportOperation labels, each a key with German text. They
 * are protected so that the enum in the same package can reach them.
 */
package ida.gui.persistent_objects.instruments;

import tf.base.Trans;

public class ImportOpsTrKeys {

	protected static final Trans NO_IMPORT_TR = new Trans("NO_IMPORT",
			"Nicht importieren");

	protected static final Trans MANUAL_OVERTAKE_TR = new Trans(
			"MANUAL_OVERTAKE", "Einzelabgleich");

	protected static final Trans NEW_OBJECT_TR = new Trans("NEW_OBJECT",
			"Neues Objekt");

	protected static final Trans NEW_AND_IDENTICAL_TR = new Trans(
			"NEW_AND_IDENTICAL", "Neues Objekt (mit Identitätslink)");

	protected static final Trans OVERWRITE_EXISTING_TR = new Trans(
			"OVERWRITE_EXISTING", "Überschreiben");

	/**
	 * Its key carries a _TR suffix unlike the others, so translations must use exactly that key.
	 */
	protected static final Trans OVERWRITE_IFNEWER_TR = new Trans(
			"OVERWRITE_IFNEWER_TR", "Überschr. falls neuer (Letzte Änd.)");

	protected static final Trans OVERTAKE_DATA_TR = new Trans(
			"OVERTAKE_DATA", "Teilübernahme (automatisch)");

}
