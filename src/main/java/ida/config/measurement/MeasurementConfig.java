/*
 * Holds the single measurement settings group, built from MeasurementConfigDefinition and bound to
 * the measurement config file that ConfigFolderInfo supplies. The static get reads one value
 * through the shared instance and creates that instance on first use.
 */
package ida.config.measurement;

import ida.base.Env;
import ida.base.config.measurement.MeasurementConfigTranslationKeys;
import ida.core.ConfigFolderInfo;
import ida.properties.AbstractPropertyGroup;
import ida.properties.PropertyKey;

import java.io.File;

import tf.base.Trans;

public class MeasurementConfig extends AbstractPropertyGroup {

	private static final long serialVersionUID = 1L;

	private MeasurementConfig() {
		super(MeasurementConfigDefinition.getInstance());
	}

	private static MeasurementConfig instance=null;
	/**
	 * Set while the instance is being built: a nested getInstance call during the constructor
	 * returns null, while one during initFileSynchronProperties gets the already assigned
	 * instance.
	 */
	private static boolean gettingInstance=false;

	public static MeasurementConfig getInstance() {
		if (instance==null && !gettingInstance) {
			gettingInstance=true;
			instance=new MeasurementConfig();
			// In test runs the file synchronisation setup is skipped.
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
		return ConfigFolderInfo.getInfo().getMeasurementConfigFile();
	}

	@Override
	public Trans getGroupName() {
		return MeasurementConfigTranslationKeys.ARCHING_MEASUREMENT_GROUP;
	}

}
