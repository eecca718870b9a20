package ida.gui.tools.importexport;

import ida.config.filepaths.FCKeys;
import ida.config.filepaths.FileConfig;
import ida.data.IDABean;
import ida.gui.base_components.editors.DefaultPropertyGroupEditorDialog;
import ida.gui.basement.MainFrameControl;

import java.beans.PropertyVetoException;
import java.io.File;

import org.apache.log4j.Logger;

/**
 * Modal editor of the shared ExportConfig, as JPEGConfigDialog; it is shown by the caller. The
 * target is preset for the beans to export: in the last export directory (or the configured bean
 * export path) the bean's XML file for one bean, the directory itself for several.
 */
public class ExportConfigDialog extends DefaultPropertyGroupEditorDialog {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(ExportConfigDialog.class);

	public ExportConfigDialog(IDABean[] beans) {
		super(false, true, null, MainFrameControl.SETTINGS_X.getTranslation(ExportConfig.getInstance().getGroupName()),
				presetTarget(ExportConfig.getInstance(), beans));
	}

	private static ExportConfig presetTarget(ExportConfig config, IDABean[] beans) {
		File dir = config.getPropertyValue(ExportKeys.exportFile);
		if (dir != null && !dir.isDirectory()) {
			dir = dir.getParentFile();
		}
		if (dir == null || !dir.isDirectory()) {
			dir = FileConfig.get(FCKeys.BEAN_EXPORT_PATH);
		}
		File target = beans.length == 1 ? new File(dir, BeanExport.getBeanXMLFileName(beans[0])) : dir;
		try {
			config.setPropertyValue(ExportKeys.exportFile, target);
		} catch (PropertyVetoException e) {
			log.warn("cannot preset export target " + target, e);
		}
		return config;
	}
}
