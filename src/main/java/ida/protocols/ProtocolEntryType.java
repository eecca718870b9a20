/*
 * Lists the value kinds an entry can have, each paired with a translatable display name and a flag
 * for whether remarks go with it, plus grouping queries for the text, enum and number kinds.
 */
package ida.protocols;

import tf.base.Trans;

public enum ProtocolEntryType {

	//display name, is with remarks
	LINE( ProtocolEnumTypeNames.LINE, false ),
	ENUM( ProtocolEnumTypeNames.ENUM, true ),
	TEXT( ProtocolEnumTypeNames.TEXT, false ),
	BOOLEAN( ProtocolEnumTypeNames.BOOLEAN, true ),
	FLOAT( ProtocolEnumTypeNames.FLOAT, true ),
	FLOATS( ProtocolEnumTypeNames.FLOATS, true ),
	LABEL( ProtocolEnumTypeNames.LABEL, false );

	private final Trans name;
	private transient String nameTranslated;

	private final boolean withRemarks;

	private ProtocolEntryType(final Trans name, final boolean withRemarks) {
		this.name = name;
		this.withRemarks = withRemarks;
	}

	public boolean isTextType(){
		return this == LINE || this == TEXT;
	}

	public boolean isEnumType() {
		return this == ENUM || this == BOOLEAN;
	}

	public boolean isNumberType() {
		return this == FLOAT || this == FLOATS;
	}

	/**
	 * Caches the translation on first call; the field is transient and stays null until then.
	 */
	public String getName() {
		if( nameTranslated == null ) {
			nameTranslated = name.getTranslation();
		}
		return nameTranslated;
	}

	public boolean isWithRemarks() {
		return withRemarks;
	}

}
