package ida.base;

/**
 * Facts about the run: test mode and the operating system.
 */
public class Env {

	/** test mode: no file synchronisation of configs, no dialogs that wait for the user */
	public static boolean TEST_RUN = false;

	public static boolean isWindows() {
		return OSCheck.getOperatingSystemType() == OSCheck.OSType.Windows;
	}

	public static boolean isMac() {
		return OSCheck.getOperatingSystemType() == OSCheck.OSType.MacOS;
	}

}
