package ida.base;

import java.util.Locale;

/**
 * The operating system the program runs on, from the system property os.name.
 */
public class OSCheck {

	public enum OSType {
		Windows, MacOS, Linux, Other
	}

	public static OSType getOperatingSystemType() {
		String os = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
		if (os.contains("win")) {
			return OSType.Windows;
		} else if (os.contains("mac") || os.contains("darwin")) {
			return OSType.MacOS;
		} else if (os.contains("nux") || os.contains("nix")) {
			return OSType.Linux;
		}
		return OSType.Other;
	}

}
