package ida.gui.tools.importexport;

import tf.base.Trans;

/**
 *
 * Enum für den Import-Typ eines Objektes
 */
public enum ImportType {

	/**
	 * Neues Objekt
	 */
	NEW(1, ImportTypeTConst.NEW_TR),

	/**
	 * Eine zu diesem Objekt verwandte oder identische Objektart ist in der Datenbank bereits vorhanden.
	 */
	RELATED_OR_IDENTICAL(2, ImportTypeTConst.RELATED_TR),

	/**
	 * Objekt ist bereits in der Datenbank vorhanden
	 */
	PERSISTENT(3, ImportTypeTConst.PERSISTENT_TR);

	private final Integer order;
	private final Trans nameTr;

	private ImportType(int order, Trans nameTr) {
		this.order = order;
		this.nameTr = nameTr;
	}

	/**
	 * Rank from 1 to 3, set explicitly and independent of ordinal().
	 */
	public Integer getOrder() {
		return order;
	}

	public Object getName() {
		return nameTr.getTranslation();
	}
}
