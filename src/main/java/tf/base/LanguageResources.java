/*
 * Looks up translations for the language of the default locale. Each language's file is loaded
 * once and cached in a map keyed by language code. Until the config directory is known, lookups
 * fall back to the default text without caching anything. The languages on offer are German plus
 * one language for each .properties file in the language folder.
 */
package tf.base;

import ida.base.config.PathResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Language files and languages on offer. The language is Locale.getDefault(); a file
 * {@code <config>/languageResources/<language>.properties} (key=text, UTF-8) overrides the German
 * default texts of Trans. Also a choice class for the LANGUAGE setting (getChoices/getChoicesMap).
 */
public class LanguageResources {

	private static final Logger log = Logger.getLogger(LanguageResources.class);

	private static final String DIR_NAME = "languageResources";
	private static final String FILE_EXT = ".properties";
	/** keys of texts that are never translated (paths, URLs) */
	private static final String NOT_TRANSLATABLE = "NOT_TRANSLATABLE";

	/** loaded language files by language code; an empty Properties when there is none */
	private static final Map<String, Properties> texts = new HashMap<>();

	static String getText(String key, String defaultText) {
		// A null key, or a key starting with the prefix, always gets the default text and never
		// reads a file.
		if (key == null || key.startsWith(NOT_TRANSLATABLE)) {
			return defaultText;
		}
		// The default locale is read on every call, so changing it takes effect on the next
		// lookup.
		Properties p = getTexts(Locale.getDefault().getLanguage());
		return p == null ? defaultText : p.getProperty(key, defaultText);
	}

	/**
	 * The method is synchronized because the shared cache is a plain HashMap.
	 */
	private static synchronized Properties getTexts(String language) {
		Properties p = texts.get(language);
		if (p != null) {
			return p;
		}
		File dir = getDir();
		if (dir == null) {
			// not configured yet: try again later
			return null;
		}
		// An empty Properties is cached even when the file is missing or fails to load, so that
		// language is not read again.
		p = new Properties();
		File file = new File(dir, language + FILE_EXT);
		if (file.isFile()) {
			try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				p.load(r);
			} catch (IOException e) {
				log.error("cannot read language file " + file, e);
			}
		}
		texts.put(language, p);
		return p;
	}

	private static File getDir() {
		File configDir = PathResolver.getConfigDir();
		return configDir == null ? null : new File(configDir, DIR_NAME);
	}

	public static Locale getLocaleFromShortcut(String shortcut) {
		if (shortcut == null || shortcut.isBlank()) {
			return null;
		}
		// Only the trimmed code becomes the locale's language, with no country part.
		return new Locale(shortcut.trim());
	}

	public static String getShortcutFromLocale(Locale locale) {
		return locale == null ? null : locale.getLanguage();
	}

	/**
	 * @return German (the language of the default texts) and each language with a file in the
	 *         language folder.
	 */
	public static List<Locale> getChoices() {
		List<Locale> choices = new ArrayList<>();
		choices.add(Locale.GERMAN);
		// listFiles returns null when the folder does not exist, and that is handled below.
		File[] files = getDir() == null ? null : getDir().listFiles((d, name) -> name.endsWith(FILE_EXT));
		if (files != null) {
			for (File f : files) {
				// The extension is removed, so "fr.properties" becomes the code "fr".
				Locale loc = getLocaleFromShortcut(f.getName().substring(0, f.getName().length() - FILE_EXT.length()));
				// new Locale("de") equals Locale.GERMAN, so a de.properties file does not add
				// German a second time.
				if (!choices.contains(loc)) {
					choices.add(loc);
				}
			}
		}
		return choices;
	}

	/**
	 * @return A map from the display name of each language on offer to its short code.
	 */
	public static Map<String, String> getChoicesMap() {
		Map<String, String> map = new TreeMap<>();
		for (Locale loc : getChoices()) {
			// Each language is named in its own language, and the TreeMap sorts by that name. Two
			// languages with the same display name keep only the last one.
			map.put(loc.getDisplayLanguage(loc), getShortcutFromLocale(loc));
		}
		return map;
	}

}
