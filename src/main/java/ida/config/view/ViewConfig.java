/*
 * Gives access to the view settings through one shared instance built on ViewConfigDefinition,
 * whose keys come from VCKeys; get reads a value by key. The group is stored in the view config
 * file of the config folder. Outside test runs, the instance is tied to that file as soon as it is
 * created.
 */
package ida.config.view;

import ida.base.Env;
import ida.base.config.view.ViewConfigTranslationKeys;
import ida.core.ConfigFolderInfo;
import ida.properties.AbstractPropertyGroup;
import ida.properties.PropertyKey;

import java.io.File;

import tf.base.Trans;

/**
 * Settings group for the view, with its keys taken from VCKeys via ViewConfigDefinition.
 */
public class ViewConfig extends AbstractPropertyGroup {

	private static final long serialVersionUID = 1L;

	private ViewConfig() {
		super(ViewConfigDefinition.getInstance());
	}

	private static ViewConfig instance=null;
	private static boolean gettingInstance=false;

	/**
	 * Lazy singleton. While construction is running, a nested call returns the current value,
	 * which is null until the constructor returns, instead of building a second instance.
	 */
	public static ViewConfig getInstance() {
		// The instance is assigned before file synchronisation starts, so a nested call from
		// initFileSynchronProperties already gets it instead of null.
		if (instance==null && !gettingInstance) {
			gettingInstance=true;
			instance=new ViewConfig();
			// Test runs skip file synchronisation.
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
		return ConfigFolderInfo.getInfo().getViewConfigFile();
	}

	@Override
	public Trans getGroupName() {
		return ViewConfigTranslationKeys.VIEW_GROUP;
	}

}
