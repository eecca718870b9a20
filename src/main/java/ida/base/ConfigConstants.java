package ida.base;

import tf.base.Trans;

/**
 * Messages about the config folder.
 */
public class ConfigConstants {

	public static final Trans PROTOCOL_DEFINITIONS_NOT_FOUND = new Trans("PROTOCOL_DEFINITIONS_NOT_FOUND", "Der Ordner mit den Protokolldefinitionen wurde nicht gefunden: %s");

}
