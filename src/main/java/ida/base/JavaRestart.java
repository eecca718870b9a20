package ida.base;

import ida.ApplicationArguments;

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
		String classPath = System.getProperty("java.class.path");
		cmd.add("-cp");
		cmd.add(classPath);
		// "sun.java.command" joins the main class (or jar) and the program arguments with spaces, so
		// only the main class is taken from it; a jar started with -jar is the class path itself.
		// The arguments are handed on as the program got them.
		String command = System.getProperty("sun.java.command");
		if (command == null || command.isBlank()) {
			throw new IOException("main class of the running program unknown");
		}
		String main = classPath.endsWith(".jar") && command.startsWith(classPath) ? classPath : command.trim().split(" ")[0];
		if (main.endsWith(".jar")) {
			cmd.add("-jar");
		}
		cmd.add(main);
		cmd.addAll(Arrays.asList(ApplicationArguments.arguments));
		log.info("restart: " + cmd);
		new ProcessBuilder(cmd).inheritIO().start();
		System.exit(0);
	}

}
