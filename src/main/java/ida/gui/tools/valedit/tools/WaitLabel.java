/*
 * Builds a centered label that shows a loading animation with a "please wait" text beneath it,
 * naming the object being loaded when one is given.
 */
package ida.gui.tools.valedit.tools;

import ida.base.IDAIcons;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import tf.base.Trans;

public class WaitLabel extends JLabel {
	private final Trans LOADING = new Trans("LOADING","Wird geladen. Bitte warten...");
	private final Trans LOADING_X = new Trans("LOADING_X","%s wird geladen. Bitte warten...");

	private static final long serialVersionUID = 1L;
	private final String loadObject;

	public WaitLabel(String loadObject) {
		this.loadObject = loadObject;
		init();
	}

	protected void init() {
		this.setIcon(IDAIcons.getIcon("ajax-loader.gif"));
		this.setHorizontalAlignment(SwingConstants.CENTER);
		this.setHorizontalTextPosition(SwingConstants.CENTER);
		this.setVerticalAlignment(SwingConstants.CENTER);
		this.setVerticalTextPosition(SwingConstants.BOTTOM);

		// A null, empty or blank name falls back to the generic LOADING text; otherwise the name
		// is passed to LOADING_X, whose default text has one %s placeholder.
		if(loadObject!=null && !loadObject.trim().isEmpty())
			this.setText(LOADING_X.getTranslation(loadObject));
		else {
			this.setText(LOADING.getTranslation());
		}
	}
}
