/*
 * Holds a key and a German default text. Each call to getTranslation looks the text up through
 * LanguageResources, so the result follows the current language. The formatting overload runs the
 * text through String.format and translates any translatable arguments first. Equality depends
 * only on the key and the default text.
 */
package tf.base;

import java.io.Serializable;
import java.util.Objects;

/**
 * A translatable text: a key and its German default text. The text in the current language is
 * looked up on each call (see LanguageResources); without a translation the default text is used.
 */
public class Trans implements TranslatableElement, Serializable {

	private static final long serialVersionUID = 1L;

	private final String key;
	private final String defaultText;

	public Trans(String key, String defaultText) {
		this.key = key;
		this.defaultText = defaultText;
	}

	public String getKey() {
		return key;
	}

	public String getDefaultTranslation() {
		return defaultText;
	}

	/**
	 * @return The text in the current language, returned as it is (no formatting).
	 */
	@Override
	public String getTranslation() {
		return LanguageResources.getText(key, defaultText);
	}

	/**
	 * @return The text in the current language formatted with the arguments (java.util.Formatter
	 *         syntax); surplus arguments are ignored, Trans arguments give their translation.
	 */
	public String getTranslation(Object... args) {
		return format(getTranslation(), args);
	}

	/**
	 * @return The text for the log; the log uses the same language as the UI.
	 */
	public String getTranslationLog() {
		return getTranslation();
	}

	public String getTranslationLog(Object... args) {
		return getTranslation(args);
	}

	/**
	 * With no arguments the text is returned unchanged, so '%' signs are only read as format codes
	 * when arguments are given.
	 */
	static String format(String text, Object... args) {
		if (args == null || args.length == 0) {
			return text;
		}
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = args[i] instanceof TranslatableElement ? ((TranslatableElement) args[i]).getTranslation() : args[i];
		}
		// For example, "%s mm" with 5 gives "5 mm".
		return String.format(text, values);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Trans)) {
			return false;
		}
		Trans other = (Trans) obj;
		// Two objects with the same key and default text are equal, whatever their current
		// translation.
		return Objects.equals(key, other.key) && Objects.equals(defaultText, other.defaultText);
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, defaultText);
	}

	@Override
	public String toString() {
		// This translates on every call, so the printed text follows the current language.
		return getTranslation();
	}

}
