/*
 * Holds one stored text and reads it, on each call, as a local file or as a URL. Both conversions
 * first expand ${...} variables through PathVariableResolver, so the result depends on the folders
 * and special variables bound at that moment. toFile tells local paths from network addresses by a
 * protocol prefix or a leading host:port.
 */
package ida.base.config;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * A text that is either a file path (possibly with ${...} variables), a URL or "host:port...".
 */
public class IdaPathOrUrl {

	/** "host:port" without protocol */
	public static final Pattern hostAndPortWithoutProtocolPattern = Pattern.compile("[\\w.-]+:\\d+");
	/** a protocol of two or more letters (so "C:/..." stays a path) */
	private static final Pattern PROTOCOL = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]+:");

	private final String value;

	public IdaPathOrUrl(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * @return The local file the text names (it need not exist): a path or a file: URL; empty
	 *         for other URLs and host:port texts.
	 */
	public Optional<File> toFile() {
		if (value == null || value.isBlank()) {
			return Optional.empty();
		}
		String resolved = PathVariableResolver.resolveVariables(value.trim());
		// A case-insensitive "file:" prefix is read as a file URI. If URI parsing rejects it (for
		// example because of spaces or backslashes), the text after the five prefix characters is
		// taken as a plain path.
		if (resolved.regionMatches(true, 0, "file:", 0, 5)) {
			try {
				return Optional.of(new File(URI.create(resolved)));
			} catch (IllegalArgumentException e) {
				return Optional.of(new File(resolved.substring(5)));
			}
		}
		if (PROTOCOL.matcher(resolved).find() || hostAndPortWithoutProtocolPattern.matcher(resolved).lookingAt()) {
			return Optional.empty();
		}
		return Optional.of(new File(resolved));
	}

	/**
	 * @return The URL, if the text parses as one.
	 */
	public Optional<URL> toURL() {
		if (value == null) {
			return Optional.empty();
		}
		try {
			// Unlike toFile, the text is not trimmed, and a blank text simply fails to parse and
			// gives empty.
			return Optional.of(new URL(PathVariableResolver.resolveVariables(value)));
		} catch (MalformedURLException e) {
			return Optional.empty();
		}
	}

	@Override
	public String toString() {
		return value;
	}

}
