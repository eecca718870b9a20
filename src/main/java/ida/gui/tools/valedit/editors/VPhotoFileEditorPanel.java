/*
 * Provides the resource editor used to pick photo files. Its file chooser offers a TIFF filter and
 * a filter for all common image formats. The value is the text of the path field; getVal resolves
 * path variables in it and returns a File without checking whether that file exists.
 */
package ida.gui.tools.valedit.editors;

import ida.base.Env;
import ida.base.config.PathVariableResolver;

import java.io.File;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import tf.base.Trans;

public class VPhotoFileEditorPanel extends VResourceEditorPanel {

	private static final long serialVersionUID = 1L;
	public static final Trans ALL_IMAGE_FORMATS = new Trans("ALL_IMAGE_FORMATS", "Alle Bildformate");
	public static final Trans OPEN_PHOTO = new Trans("OPEN_PHOTO", "Foto \u00f6ffnen");

	public VPhotoFileEditorPanel() {

		super(null, null, null, true, false);

		FileNameExtensionFilter all = new FileNameExtensionFilter(ALL_IMAGE_FORMATS.getTranslation(), new String[]{ 
				"jpg", "jpeg", "tiff", "tif", "bmp", "gif", "svg", "png", "tga"
		});
		fileFilters = new FileFilter[] { new FileNameExtensionFilter("Tagged Image File Format (*.tif/*.tiff)", new String[]{ "tif", "tiff" }), all };
		this.fileChooserButtonText = OPEN_PHOTO.getTranslation();
	}

	@Override
	public void setVal(Object o) {
		setText(o != null ? o.toString() : null);
	}

	@Override
	public Object getVal() {
		String t = getTextField().getText();
		if (t == null || t.isEmpty())
			return null;
		else {
			// For example, "/C:/pics/a.jpg" becomes "C:/pics/a.jpg" on Windows.
			if (Env.isWindows() && t.charAt(0) == '/')// strip leading slash of a unix style path on Windows
				t = t.substring(1);
			// An empty field returns null before variable resolution is attempted.
			return new File(PathVariableResolver.getInstance().resolveVariables(t, false));
		}
	}
}
