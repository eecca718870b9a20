package ida.config.general;

import ida.ApplicationArguments;
import ida.base.Env;
import ida.base.config.general.VariousConfigTranslationKeys;
import ida.config.user.UserData;
import ida.core.ConfigFolderInfo;
import ida.gui.tools.refl.TypeConverter;
import ida.properties.AbstractPropertyGroup;
import ida.properties.PropertyKey;

import java.beans.PropertyVetoException;
import java.io.File;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class VariousConfig extends AbstractPropertyGroup {
	private static final Logger log = Logger.getLogger(VariousConfig.class);
	private static final long serialVersionUID = 1L;
	private static VariousConfig instance = null;
	/**
	 * Guards against re-entry during construction; a nested call returns null or the not yet
	 * synchronised instance.
	 */
	private static boolean gettingInstance = false;

	private VariousConfig() {
		super(VariousConfigDefinition.getInstance());
	}

	public static VariousConfig getInstance() {
		if (instance == null && !gettingInstance) {
			gettingInstance = true;
			instance = new VariousConfig();
			if (!Env.TEST_RUN) {
				instance.initFileSynchronProperties();
			}
			gettingInstance = false;
		}
		return instance;
	}

	/**
	 * Abrufen von Properties aus der Instanz.
	 * 
	 * @return Wert
	 */
	public static <T> T get(PropertyKey<T> key) {
		return VariousConfig.getInstance().getPropertyValue(key);
	}

	/**
	 * Setzt die Konfiguration wieder zurück.
	 */
	public static void clear() {
		// Only drops the cached instance; the next getInstance builds a new one.
		instance = null;
	}

	/**
	 * @see ida.properties.AbstractPropertyGroup#getGroupFile()
	 */
	@Override
	public File getGroupFile() {
		return ConfigFolderInfo.getInfo().getGeneralConfigFile();
	}

	/**
	 * Hier wird die Standard-Locale gesetzt, danach werden die Properties übernommen.
	 */
	@Override
	public void setProperties(Properties p) {
		// The default Locale is set from the raw value before the properties are applied, unless
		// -keep_language is given. An unknown code leaves the current default unchanged.
		String langCode = p.getProperty("LANGUAGE");
		if (langCode != null && !ApplicationArguments.hasOption(ApplicationArguments.OPTION_NO_INITIAL_LANGUAGE_OVERWRITE)) {
			Locale loc = TypeConverter.convert(langCode, Locale.class);
			if (loc != null) {
				Locale.setDefault(loc);
			} else {
				Locale.setDefault(Locale.getDefault());
				log.warn("unknown default locale in various configs:" + langCode);
			}
		}

		super.setProperties(p);
	}
	

	@Override
	public Trans getGroupName() {
		return VariousConfigTranslationKeys.VARIOUS_GROUP;
	}

	/**
	 * ruft den eigentlichen Prefix für neue IDA-Objekte ab.
	 */
	public static String getNewObjectPrefix() {
		// Rules: null or the placeholder gives the user prefix. A value equal to the user prefix,
		// or one of the other edit prefixes, is kept. Anything else is replaced by the user
		// prefix. Only a replacement is stored and saved. If both the stored and the user prefix
		// are null, null is returned without saving.
		String pref = get(VRCKeys.NEW_OBJECT_PREFIX);
		String uPref = UserData.getUserPrefix();
		String newPref = null;
		if (pref == null || pref.equals(VRCKeys.DEFAULT_PREFIX_STR)) {
			newPref = uPref;
		} else if (pref.equals(uPref)) {
			return uPref;
		} else if (!UserData.getOtherEditPrefixes().contains(pref)) {
			newPref = uPref;
		}
		if (newPref == null) {
			return pref;
		}
		// A veto is ignored; the file is still saved and newPref is returned.
		try {
			VariousConfig.getInstance().setPropertyValue(VRCKeys.NEW_OBJECT_PREFIX, newPref);
		} catch (PropertyVetoException e) {
		}
		VariousConfig.getInstance().saveToFile();
		return newPref;
	}

}
