/*
 * Each constant pairs a display name, a trim flag and a predicate; checkValid rejects null and
 * then applies the predicate. The path types resolve variables through PathVariableResolver and
 * build a File with toFile. For a text that is no valid path toFile gives null, and every such
 * type then fails.
 */
package ida.base.gui.tools.valedit;

import ida.base.config.IdaPathOrUrl;
import ida.base.config.PathVariableResolver;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.function.Predicate;

import tf.base.Trans;

/**
 * Kinds of input an editor accepts. checkValid gets the display text of a non-empty value
 * (trimmed for trim types); paths may contain ${...} variables.
 */
public enum ValidationType {
	/** no restriction */
	ALL("beliebiger Text", false, s -> true),
	DIGITS("Ganzzahl", true, s -> s.matches("\\d+")),
	/** decimal number, with point or comma */
	FLOAT("Dezimalzahl", true, ValidationType::isFloat),
	POSITIVE_FLOAT("positive Dezimalzahl", true, ValidationType::isPositiveFloat),
	/** positive numbers separated by ';' or, without ';', by ',' */
	POSITIVE_FLOAT_LIST("Liste positiver Dezimalzahlen", true, ValidationType::isPositiveFloatList),
	/** whole percent 0-100, optionally followed by '%' */
	PERCENT("Prozentwert (0-100)", true, s -> s.matches("\\d{1,3}%?") && Integer.parseInt(s.replace("%", "")) <= 100),
	/** a possible directory path: not an existing file */
	DIRECTORY_NAME("Verzeichnisname", true, s -> {
		File f = toFile(s);
		// Not only existing directories pass: a path that does not exist yet passes too, and only
		// an existing regular file fails.
		return f != null && !f.isFile();
	}),
	DIRECTORY_WITH_EXISTING_PARENT("Verzeichnis in einem vorhandenen Verzeichnis", true, s -> {
		File f = toFile(s);
		// The absolute form gives a relative name a parent: "out" becomes a child of the working
		// directory. A root has no parent and fails.
		return f != null && !f.isFile() && f.getAbsoluteFile().getParentFile() != null
				&& f.getAbsoluteFile().getParentFile().isDirectory();
	}),
	EXISTING_DIRECTORY("vorhandenes Verzeichnis", true, s -> {
		File f = toFile(s);
		return f != null && f.isDirectory();
	}),
	/** an existing file (path or file: URL), another URL or host:port... */
	EXISTING_FILE_OR_URL("vorhandene Datei oder URL", true, s -> {
		File f = new IdaPathOrUrl(s).toFile().orElse(null);
		// When the text maps to a file, only its existence counts. Otherwise the text must parse
		// as a URL or start with a match of hostAndPortWithoutProtocolPattern, since lookingAt
		// does not need the whole text to match.
		return f != null ? f.exists() : isURL(s) || IdaPathOrUrl.hostAndPortWithoutProtocolPattern.matcher(s).lookingAt();
	}),
	ABSOLUTE_FILENAME("absoluter Dateiname", true, s -> {
		File f = toFile(s);
		return f != null && f.isAbsolute() && !f.isDirectory();
	});

	private final Trans name;
	private final boolean trimType;
	private final Predicate<String> test;

	/**
	 * The translation key is "VALIDATION_TYPE_" and the constant's name.
	 */
	ValidationType(String defaultName, boolean trimType, Predicate<String> test) {
		this.name = new Trans("VALIDATION_TYPE_" + name(), defaultName);
		this.trimType = trimType;
		this.test = test;
	}

	public boolean checkValid(String input) {
		return input != null && test.test(input);
	}

	/**
	 * @return true if String input is trimmed before it is compared and checked
	 */
	public boolean isTrimType() {
		return trimType;
	}

	/**
	 * @return the display name of the type
	 */
	public String getName() {
		return name.getTranslation();
	}

	private static boolean isFloat(String s) {
		// Accepts a sign, a point or a comma, and an exponent: "1,5", ".5", "3." and "-2e3" match,
		// while "1.2.3" and "," do not.
		return s.matches("[-+]?(\\d+([.,]\\d*)?|[.,]\\d+)([eE][-+]?\\d+)?");
	}

	private static boolean isPositiveFloat(String s) {
		// The comma becomes a point for parsing, so "0,5" gives 0.5 and passes, while "0" fails.
		return isFloat(s) && Double.parseDouble(s.replace(',', '.')) > 0;
	}

	private static boolean isPositiveFloatList(String s) {
		// ";" takes precedence, so "1,5;2" is read with decimal commas and "1,2" as two numbers.
		// split drops trailing empty parts, so ";;" yields no parts and fails; an empty part
		// inside, as in "1;;2", fails isPositiveFloat.
		String[] parts = s.split(s.contains(";") ? ";" : ",");
		if (parts.length == 0) {
			return false;
		}
		for (String p : parts) {
			if (!isPositiveFloat(p.trim())) {
				return false;
			}
		}
		return true;
	}

	private static boolean isURL(String s) {
		try {
			new URL(s);
			return true;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * @return the path with its variables resolved, null if it is no valid path
	 */
	private static File toFile(String s) {
		String path = PathVariableResolver.resolveVariables(s);
		if (path == null) {
			return null;
		}
		try {
			return Paths.get(path).toFile();
		} catch (InvalidPathException e) {
			return null;
		}
	}
}
