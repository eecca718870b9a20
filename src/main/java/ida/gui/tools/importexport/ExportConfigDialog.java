/*
 * Opens the export settings editor for a set of beans. presetTarget rewrites the target key of the
 * shared ExportConfig before the super constructor receives it, so the editor starts with a target
 * that fits the beans, and the change stays in the shared config. For a single bean, a listener on
 * the format editor keeps the file ending in step with the chosen format.
 */
package ida.gui.tools.importexport;

import ida.config.filepaths.FCKeys;
import ida.config.filepaths.FileConfig;
import ida.data.IDABean;
import ida.gui.base_components.editors.DefaultPropertyGroupEditorDialog;
import ida.gui.basement.MainFrameControl;
import ida.gui.tools.valedit.ValidatableElement;

import java.beans.PropertyVetoException;
import java.io.File;

import org.apache.log4j.Logger;

/**
 * Modal editor of the shared ExportConfig, as JPEGConfigDialog; it is shown by the caller. The
 * target is preset for the beans to export: in the last export directory (or the configured bean
 * export path) the bean's file for one bean, whose ending follows the chosen format (.xml, or .idp
 * for the IDP package), the directory itself for several.
 */
public class ExportConfigDialog extends DefaultPropertyGroupEditorDialog {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(ExportConfigDialog.class);

	public ExportConfigDialog(IDABean[] beans) {
		super(false, true, null, MainFrameControl.SETTINGS_X.getTranslation(ExportConfig.getInstance().getGroupName()),
				presetTarget(ExportConfig.getInstance(), beans));
		if (beans.length == 1) {
			ValidatableElement target = getEditorOfKey(ExportKeys.exportFile);
			getEditorOfKey(ExportKeys.format).addValueChangeListener(e -> {
				File file = (File) target.getVal();
				// A directory or an empty target is left as it is.
				if (file != null && !file.isDirectory()) {
					target.setVal(withEnding(file, e.getNewValue()));
				}
			});
		}
	}

	private static File withEnding(File file, Object format) {
		// One trailing .xml or .idp is cut before the new ending is added: 'a.xml' with IDP gives
		// 'a.idp', and 'a.txt' gives 'a.txt.xml'. Any format but IDP, null included, yields .xml.
		String path = file.getPath().replaceAll("\\.(xml|idp)$", "");
		return new File(path + (format == ExportFormat.IDP ? ".idp" : ".xml"));
	}

	private static ExportConfig presetTarget(ExportConfig config, IDABean[] beans) {
		File dir = config.getPropertyValue(ExportKeys.exportFile);
		if (dir != null && !dir.isDirectory()) {
			dir = dir.getParentFile();
		}
		if (dir == null || !dir.isDirectory()) {
			dir = FileConfig.get(FCKeys.BEAN_EXPORT_PATH);
		}
		File target = beans.length == 1
				? withEnding(new File(dir, BeanExport.getBeanXMLFileName(beans[0])), config.getPropertyValue(ExportKeys.format))
				: dir;
		try {
			config.setPropertyValue(ExportKeys.exportFile, target);
		} catch (PropertyVetoException e) {
			// A vetoed preset is only logged, and the editor opens with the value the config
			// already had.
			log.warn("cannot preset export target " + target, e);
		}
		return config;
	}
}
