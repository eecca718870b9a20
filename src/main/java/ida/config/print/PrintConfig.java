/*
 * Holds the single print settings group, built from PrintConfigDefinition and bound to the print
 * config file that ConfigFolderInfo supplies. The static get reads a value through the shared
 * instance and creates that instance on the first call.
 */
package ida.config.print;

import ida.base.Env;
import ida.base.config.print.PrintConfigTranslationKeys;
import ida.core.ConfigFolderInfo;
import ida.properties.AbstractPropertyGroup;
import ida.properties.PropertyKey;

import java.io.File;

import tf.base.Trans;

public class PrintConfig extends  AbstractPropertyGroup {

	private static final long serialVersionUID = 1L;

	private PrintConfig() {
		super(PrintConfigDefinition.getInstance());
	}

	private static PrintConfig instance=null;
	/**
	 * Guards against re-entry while building: a nested call during the constructor returns null,
	 * while one during file synchronisation setup sees the already assigned instance.
	 */
	private static boolean gettingInstance=false;

	public static PrintConfig getInstance() {
		if (instance==null && !gettingInstance) {
			gettingInstance=true;
			instance=new PrintConfig();
			// Test runs skip the file synchronisation setup.
			if ( ! Env.TEST_RUN) instance.initFileSynchronProperties();
			gettingInstance=false;
		}
		return instance;
	}
	
	public static <T> T get(PropertyKey<T> key) {
		return getInstance().getPropertyValue(key);
	}

	@Override
	public File getGroupFile() {
		return ConfigFolderInfo.getInfo().getPrintConfigFile();
	}

	@Override
	public Trans getGroupName() {
		return PrintConfigTranslationKeys.PRINT_GROUP;
	}
}
