/*
 * Holds the translatable names of the entry value kinds, each built from a key and a default text
 * in German and referenced by the ProtocolEntryType constants.
 */
package ida.protocols;

import tf.base.Trans;

public interface ProtocolEnumTypeNames {
	public static final Trans LINE = new Trans( "LINE", "Einzeiliger Text" );
	public static final Trans ENUM = new Trans( "ENUM", "Auswahl" );
	public static final Trans TEXT = new Trans( "TEXT", "Beliebiger Text" );
	public static final Trans BOOLEAN = new Trans( "BOOLEAN", "ja/nein" );
	public static final Trans FLOAT = new Trans( "FLOAT", "Fließkommazahl" );
	public static final Trans FLOATS = new Trans( "FLOATS", "Fließkommazahlen" );
	public static final Trans LABEL = new Trans( "LABEL", "Beschreibung" );
}
