/*
 * Lists the names of the given keys, tells the user in a yes/no dialog that the changes take
 * effect only after a restart, and restarts the application if the user answers yes.
 */
package ida.properties;

import ida.base.ReleaseInfos;
import ida.base.gui.basement.WindowTools;
import ida.core.Application;

import java.awt.Component;

import javax.swing.JOptionPane;

import tf.base.Trans;

public class PropertyKeyHelper {

	private static final Trans RESTART_FOR_PROPERTY_CHANGE_QUESTION = new Trans(
			"RESTART_FOR_PROPERTY_CHANGE_QUESTION",
			"Die Änderungen an '%s' werden erst nach einem Neustart wirksam.\n"
					+ "Wollen Sie %s jetzt neu starten? ");

	private static final Trans RESTART_FOR_PROPERTY_QUESTION_TITLE = new Trans(
			"RESTART_FOR_PROPERTY_QUESTION_TITLE", "Neustart?");

	public static void checkRestartAfterChange(PropertyKey<?>... keys) {
		// notify user, that changes are effective after restart
		StringBuilder sb = new StringBuilder();

		// Names are joined with ", ": keys named A and B give "A, B"; an empty argument list gives
		// an empty string.
		for (int i = 0; i < keys.length; i++) {
			PropertyKey<?> key = keys[i];
			sb.append(key.getName());
			if (i < keys.length - 1) {
				sb.append(", ");
			}
		}

		Component c = WindowTools.mainFrame == null ? null : WindowTools.mainFrame;
		// The first %s receives the joined names and the second the short software name.
		String question = RESTART_FOR_PROPERTY_CHANGE_QUESTION.getTranslation(new Object[] { sb
				.toString(), ReleaseInfos.SOFTWARE_SHORT.getTranslation() });
		String title = RESTART_FOR_PROPERTY_QUESTION_TITLE.getTranslation();

		int option = JOptionPane.showConfirmDialog(c, question, title,
				JOptionPane.YES_NO_OPTION);
		if (option == JOptionPane.YES_OPTION) {
			// restart
			Application.getApp().restart();
		}
	}
}
