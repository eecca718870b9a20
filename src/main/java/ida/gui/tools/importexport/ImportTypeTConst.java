/*
 * Holds the translatable labels that the ImportType constants use as their display names.
 */
package ida.gui.tools.importexport;

import tf.base.Trans;

public class ImportTypeTConst {
	// TRANSLATIONS
	protected static final Trans NEW_TR = new Trans("NEW", "Neu");
	protected static final Trans RELATED_TR = new Trans("RELATED", "Übereinstimmung");

	protected static final Trans PERSISTENT_TR = new Trans("PERSISTENT", "Update");
}
