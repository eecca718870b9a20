/*
 * Expands ${NAME} variables in stored path texts and turns files back into variable-relative
 * texts, using one process-wide instance that holds the bound special variables. A name is looked
 * up first among the special variables, then as DB_PATH or IDA_PATH from PathResolver, so a
 * special variable of the same name overrides these two. Folder values are written as absolute
 * paths with '/' separators. Binding and lookup lock the instance, and convertToPhotoString copies
 * the map under the same lock before searching it.
 */
package ida.base.config;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Path variables in stored paths: ${DB_PATH} (database folder), ${IDA_PATH} (execution
 * directory) and special variables bound for a while, e.g. ${BEAN_FILE_PATH} during an export.
 */
public class PathVariableResolver {

	private static final String DB_PATH = "DB_PATH";
	private static final String IDA_PATH = "IDA_PATH";
	/**
	 * Captures the name between ${ and }. A name cannot contain '}', and "${}" does not match, so
	 * it stays as plain text.
	 */
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

	private static final PathVariableResolver instance = new PathVariableResolver();

	/** bound special variables by name (without ${}) */
	private final Map<String, File> specialVariables = new LinkedHashMap<>();

	public static PathVariableResolver getInstance() {
		return instance;
	}

	/**
	 * @return The path with every known ${...} variable replaced; unknown ones stay.
	 */
	public static String resolveVariables(String path) {
		return getInstance().resolveVariables(path, false);
	}

	/**
	 * @param strict if true, a path with a variable that stays unknown gives null
	 * @return The path with the known variables replaced; null for null.
	 */
	public String resolveVariables(String path, boolean strict) {
		if (path == null) {
			return null;
		}
		Matcher m = VARIABLE.matcher(path);
		StringBuilder sb = new StringBuilder();
		// Example: with the data folder /opt/ida/data, "${DB_PATH}/a.jpg" becomes
		// "/opt/ida/data/a.jpg". With an unknown variable, "${X}/a.jpg" stays unchanged when not
		// strict.
		while (m.find()) {
			File dir = getValue(m.group(1));
			if (dir == null && strict) {
				return null;
			}
			// quoteReplacement keeps a '$' or '\' in a folder path from being read as a group
			// reference by appendReplacement.
			m.appendReplacement(sb, Matcher.quoteReplacement(dir == null ? m.group() : toPathString(dir)));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private synchronized File getValue(String name) {
		// containsKey is checked first, so a bound DB_PATH or IDA_PATH replaces the built-in
		// folder. The map holds no null values, because binding null removes the entry.
		if (specialVariables.containsKey(name)) {
			return specialVariables.get(name);
		} else if (DB_PATH.equals(name)) {
			return PathResolver.getDbDir();
		} else if (IDA_PATH.equals(name)) {
			return PathResolver.getExecutionDirectory();
		}
		return null;
	}

	/**
	 * Binds the variable (name with or without ${}) to the folder; null as folder removes it, null
	 * as name removes all special variables.
	 */
	public synchronized void setSpecialPathVariable(File dir, String variable) {
		if (variable == null) {
			specialVariables.clear();
			return;
		}
		// "${BEAN_FILE_PATH}" and "BEAN_FILE_PATH" bind the same key. Only a name wrapped at both
		// ends is stripped.
		String name = variable.startsWith("${") && variable.endsWith("}") ? variable.substring(2, variable.length() - 1) : variable;
		if (dir == null) {
			specialVariables.remove(name);
		} else {
			specialVariables.put(name, dir);
		}
	}

	/**
	 * @return The JDBC URL text with ${DB_PATH} and ${IDA_PATH} replaced.
	 */
	public String replaceDBIDAPath(String url) {
		return resolveVariables(url, false);
	}

	/**
	 * @param photoPath a stored photo path ('/' as separator), may hold variables
	 * @return The photo file, or null for null
	 */
	public static File convertToPhotoFile(String photoPath) {
		String path = resolveVariables(photoPath);
		return path == null ? null : new File(path);
	}

	/**
	 * @return The path to store ('/' as separator); a file below a bound special variable or the
	 *         database folder is written relative to that variable.
	 */
	public static String convertToPhotoString(File photoFile) {
		if (photoFile == null) {
			return null;
		}
		String path = toPathString(photoFile);
		// A LinkedHashMap keeps the binding order, so special variables are tried in that order
		// before DB_PATH, and the first folder that prefixes the path wins.
		Map<String, File> vars = new LinkedHashMap<>();
		synchronized (instance) {
			vars.putAll(instance.specialVariables);
		}
		vars.put(DB_PATH, PathResolver.getDbDir());
		for (Map.Entry<String, File> var : vars.entrySet()) {
			if (var.getValue() != null) {
				// The trailing '/' keeps "/opt/ida/data2/x" from matching the folder
				// "/opt/ida/data". The folder itself is not made relative. Example:
				// "/opt/ida/data/images/p.jpg" becomes "${DB_PATH}/images/p.jpg".
				String dir = toPathString(var.getValue()) + "/";
				if (path.startsWith(dir)) {
					return "${" + var.getKey() + "}/" + path.substring(dir.length());
				}
			}
		}
		return path;
	}

	private static String toPathString(File f) {
		return f.getAbsolutePath().replace('\\', '/');
	}

}
