/*
 * Lists the operations an import can carry, each with a translated label and an order number from
 * 1 to 7 in declaration order; toString yields the translated label instead of the constant name.
 */
package ida.gui.persistent_objects.instruments;

import tf.base.Trans;

public enum ImportOperation {
	NO_IMPORT(ImportOpsTrKeys.NO_IMPORT_TR, 1), NEW_OBJECT(ImportOpsTrKeys.NEW_OBJECT_TR, 2), NEW_AND_IDENTICAL(
			ImportOpsTrKeys.NEW_AND_IDENTICAL_TR, 3), MANUAL_OVERTAKE(ImportOpsTrKeys.MANUAL_OVERTAKE_TR, 4), OVERWRITE_EXISTING(
			ImportOpsTrKeys.OVERWRITE_EXISTING_TR, 5), OVERWRITE_IFNEWER(ImportOpsTrKeys.OVERWRITE_IFNEWER_TR,
			6), OVERTAKE_DATA(ImportOpsTrKeys.OVERTAKE_DATA_TR, 7);

	private final Trans name;
	public final Integer order;

	ImportOperation(Trans nameTr, int order) {
		this.name = nameTr;
		this.order = order;
	}

	@Override
	public String toString() {
		return this.name.getTranslation();
	}
}
