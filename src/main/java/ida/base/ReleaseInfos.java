package ida.base;

import java.time.LocalDate;

import tf.base.Trans;

/**
 * Name, version and date of this release.
 */
public class ReleaseInfos {

	public static final Trans SOFTWARE_NAME = new Trans("SOFTWARE_NAME", "IDA");
	public static final Trans SOFTWARE_NAME_EXTENDED = new Trans("SOFTWARE_NAME_EXTENDED", "IDA - Instrument Daten Assistent");
	public static final Trans SOFTWARE_SHORT = new Trans("SOFTWARE_SHORT", "IDA");

	public static final LocalDate RELEASE_DATE = LocalDate.of(2026, 8, 1);

	private static final String VERSION = "1.5.4";

	/**
	 * @return The version shown to the user.
	 */
	public static String getVersion() {
		return VERSION;
	}

	/**
	 * @return The version written to and compared with the database (language independent).
	 */
	public static String getVersionDef() {
		return VERSION;
	}

}
