package ida.base;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Restarts the program in a new JVM with the same java, JVM options, classpath, main class and
 * arguments.
 */
public class JavaRestart {

	private static final Logger log = Logger.getLogger(JavaRestart.class);

	/**
	 * Starts the new JVM and ends the current one.
	 * 
	 * @throws IOException if the new JVM cannot be started
	 */
	public static void restartApplication() throws IOException {
		List<String> cmd = new ArrayList<>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		// "sun.java.command" holds the main class (or jar) followed by the program arguments
		String command = System.getProperty("sun.java.command");
		if (command == null || command.isBlank()) {
			throw new IOException("main class of the running program unknown");
		}
		List<String> mainAndArgs = Arrays.asList(command.trim().split(" "));
		if (mainAndArgs.get(0).endsWith(".jar")) {
			cmd.add("-jar");
		}
		cmd.addAll(mainAndArgs);
		log.info("restart: " + cmd);
		new ProcessBuilder(cmd).inheritIO().start();
		System.exit(0);
	}

}
