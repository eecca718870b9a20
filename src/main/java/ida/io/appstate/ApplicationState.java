/*
 * Holds process-wide interface settings in one lazily created instance: instrument and person
 * table settings, a welcome-panel switch, string options and Boolean flags. The first getInstance
 * call reads the instance from the application-state config file through
 * ApplicationStateXMLReader. It falls back to an empty default when the config path is not
 * initialized, the file is missing or reading fails. Static helpers read and write flags and
 * options on that shared instance.
 */
package ida.io.appstate;

import ida.core.ConfigFolderInfo;
import ida.gui.base_components.property_table.POTableSettings;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Singleton that maintains the application's state, such as flags and options.
 * The instance is read from the application state config file if it exists.
 */

public class ApplicationState
{
	private static final Logger log = Logger.getLogger(ApplicationState.class);
	private static ApplicationState instance;
	public static ApplicationState getApplicationState() {
		return getInstance();
	}
	
	/**
	 * The result is cached, so if the config folder is not yet initialized on the first call, the
	 * defaults are kept and the file is not read on later calls.
	 */
	public static ApplicationState getInstance() {
		if (instance == null) {
			File appStateConfigFile = null;
			
			try {
				appStateConfigFile = ConfigFolderInfo.getInfo().getApplicationStateConfigFile();
			} catch (IllegalStateException e) {
				log.warn("config path not initialized:" + e.toString());
			}
			
			if (appStateConfigFile == null || !appStateConfigFile.exists()) {
				instance = new ApplicationState();
			} else {
				try {
					// The reader is given a fresh instance to fill, and whatever readObject
					// returns becomes the singleton.
					instance = new ApplicationStateXMLReader(
							new ApplicationState()).readObject(appStateConfigFile);
				} catch (Exception e) {
					log.error("Could not read application state", e);
					instance = new ApplicationState();
				}
			}
		}
		return instance;
	}

	public static boolean hasFlag(String key) {
		ApplicationState applicationState = getApplicationState();
		if (applicationState != null) {
			// Compares with Boolean.TRUE by identity; a value stored by enable is autoboxed to
			// Boolean.TRUE and matches, while a missing key or a null value gives false.
			return applicationState.getFlagMap().get(key) == Boolean.TRUE;
		}
		return false;
	}

	public static void disable(String key) { setFlag(key, false); }

	public static void enable(String key) { setFlag(key, true); }

	public static void setOption(String key, String value) {
		ApplicationState applicationState = getApplicationState();
		if (applicationState != null) {
			applicationState.getOptionsMap().put(key, value);
		}
	}

	/**
	 * A null value is stored as given and reads as false in hasFlag.
	 */
	public static void setFlag(String key, Boolean value) {
		ApplicationState applicationState = getApplicationState();
		if (applicationState != null) {
			applicationState.getFlagMap().put(key, value);
		}
	}

	/**
	 * Null until the XML reader or a setter assigns it; the same holds for personTableSettings.
	 */
	private POTableSettings instrumentTableSettings;
	private POTableSettings personTableSettings;
	/**
	 * True unless the loaded state or setShowWelcomePanel changes it.
	 */
	private boolean showWelcomePanel = true;
	private final Map<String,String> optionsMap = new HashMap<>();
	private final Map<String, Boolean> flagMap = new HashMap<>();

	public POTableSettings getInstrumentTableSettings() {
		return instrumentTableSettings;
	}

	public POTableSettings getPersonTableSettings() {
		return personTableSettings;
	}

	public boolean isShowWelcomePanel() {
		return showWelcomePanel;
	}

	public Map<String, String> getOptionsMap() {
		return optionsMap;
	}

	public Map<String, Boolean> getFlagMap() {
		return flagMap;
	}

	public void setInstrumentTableSettings(POTableSettings instrumentTableSettings) {
		this.instrumentTableSettings = instrumentTableSettings;
	}

	public void setPersonTableSettings(POTableSettings personTableSettings) {
		this.personTableSettings = personTableSettings;
	}

	public void setShowWelcomePanel(boolean showWelcomePanel) {
		this.showWelcomePanel = showWelcomePanel;
	}

	private ApplicationState() {}
}
