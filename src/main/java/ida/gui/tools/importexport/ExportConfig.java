/*
 * Binds the export settings to a property group: the nested definition singleton supplies the keys
 * of ExportKeys, and a file-backed group loads its values from the export config file of
 * ConfigFolderInfo. getInstance creates that file-backed group once and hands the same object to
 * every caller.
 */
package ida.gui.tools.importexport;

import ida.base.Env;
import ida.core.ConfigFolderInfo;
import ida.properties.AbstractPropertyGroup;
import ida.properties.AbstractPropertyGroupDefinition;

import java.io.File;

import tf.base.Trans;

/**
 * Export settings, stored in ConfigFolderInfo's export config file. The shared instance comes
 * from getInstance; BeanExport hands a detached copy to the export.
 */
public class ExportConfig extends AbstractPropertyGroup {

	private static final long serialVersionUID = 1L;

	private static final Trans EXPORT_SETTINGS = new Trans("EXPORT_SETTINGS", "Export");

	public static ExportConfigDialog dialog;

	private static ExportConfig instance;

	/**
	 * @param fileSynchron whether the values are read from the group file (skipped in test runs)
	 */
	public ExportConfig(boolean fileSynchron) {
		super(ExportConfigDefinition.getInstance());
		// Test runs keep the key defaults even for a file-backed group.
		if (fileSynchron && !Env.TEST_RUN) {
			initFileSynchronProperties();
		}
	}

	public static ExportConfig getInstance() {
		if (instance == null) {
			instance = new ExportConfig(true);
		}
		return instance;
	}

	@Override
	public File getGroupFile() {
		return ConfigFolderInfo.getInfo().getExportConfigFile();
	}

	@Override
	public Trans getGroupName() {
		return EXPORT_SETTINGS;
	}

	public static class ExportConfigDefinition extends AbstractPropertyGroupDefinition {

		private static ExportConfigDefinition instance;

		public static ExportConfigDefinition getInstance() {
			// The definition is likewise created on first use and shared by all groups.
			if (instance == null) {
				instance = new ExportConfigDefinition();
			}
			return instance;
		}

		@Override
		protected Class<?> getKeyDefinitionClass() {
			return ExportKeys.class;
		}
	}
}
