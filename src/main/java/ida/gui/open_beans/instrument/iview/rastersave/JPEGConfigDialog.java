/*
 * Opens the JPEG settings editor on the shared JPEGConfig and reports whether the user confirmed.
 */
package ida.gui.open_beans.instrument.iview.rastersave;

import ida.gui.base_components.editors.DefaultPropertyGroupEditorDialog;
import ida.gui.basement.MainFrameControl;

public class JPEGConfigDialog extends DefaultPropertyGroupEditorDialog {
	private static final long serialVersionUID = 1L;

	public JPEGConfigDialog(JPEGConfig group) {
		super(false, true, group.getDefinition().getIcon(),
				MainFrameControl.SETTINGS_X.getTranslation(group.getGroupName()), group);
	}

	/**
	 * The copy is made after setVisible returns, so it holds the values the shared instance has
	 * then. The method returns null unless the dialog ended with OK, which the caller reads as
	 * cancel.
	 */
	public static JPEGConfig showJPEGConfigDialog() {
		JPEGConfig.dialog = new JPEGConfigDialog(JPEGConfig.getInstance());
		JPEGConfig.dialog.setVisible(true);

		// Uses a new group rather than getInstance, so the caller gets an object apart from the
		// shared one.
		JPEGConfig configCopy = new JPEGConfig();
		configCopy.setProperties(JPEGConfig.getInstance().getProperties());

		return JPEGConfig.dialog.endedOk() ? configCopy : null;
	}

}
