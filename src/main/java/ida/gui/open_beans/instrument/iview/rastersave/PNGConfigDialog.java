/*
 * Shows the PNG settings editor on the shared PNGConfig and turns the user's choice into a result.
 */
package ida.gui.open_beans.instrument.iview.rastersave;

import ida.gui.base_components.editors.DefaultPropertyGroupEditorDialog;
import ida.gui.basement.MainFrameControl;

public class PNGConfigDialog extends DefaultPropertyGroupEditorDialog {

	private static final long serialVersionUID = 1L;

	public PNGConfigDialog(PNGConfig group) {
		super(false, true, group.getDefinition().getIcon(),
				MainFrameControl.SETTINGS_X.getTranslation(group.getGroupName()), group);
	}
	/**
	 * The copy is taken once setVisible has returned. A null result means the dialog did not end
	 * with OK, and the save code then writes nothing.
	 */
	public static PNGConfig showPNGConfigDialog() {
		PNGConfig.dialog = new PNGConfigDialog(PNGConfig.getInstance());
		PNGConfig.dialog.setVisible(true);

		// Built as a new PNGConfig, so the result is a different object from the shared instance.
		PNGConfig configCopy = new PNGConfig();
		configCopy.setProperties(PNGConfig.getInstance().getProperties());

		return PNGConfig.dialog.endedOk() ? configCopy : null;
	}

}
