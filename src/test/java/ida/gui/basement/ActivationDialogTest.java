/*
 * The activation dialog is opened on the event thread and fed two codes that do not decode to a
 * valid licence. After each one, the dialog must still show, and the licence in memory and the key
 * stored in the user preferences must be unchanged. Both are read before the dialog opens, to
 * compare against.
 */
package ida.gui.basement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.core.IDALicense;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The activation refuses codes that do not decode to a valid licence and changes nothing.
 */
class ActivationDialogTest {

	@Test
	void refusedCodeLeavesLicenceAndDialog() throws Exception {
		TestStart.start();
		Preferences prefs = Preferences.userRoot().node("de/ida-software");
		String stored = prefs.get(IDALicense.LICENSE_KEY, null);
		String licence = IDALicense.getInstance().toPermString();
		SwingUtilities.invokeLater(ActivationDialog::new);
		ActivationDialog dialog = null;
		// The dialog is created later on the event thread, so the test polls the open windows,
		// waiting at most 100 × 50 ms = 5 s.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof ActivationDialog && w.isShowing()) {
					dialog = (ActivationDialog) w;
				}
			}
		}
		try {
			// The same dialog takes both codes one after another, so the second refusal also shows
			// that the first left the dialog usable.
			for (String code : new String[] { "kein Freischaltcode", "QUJDREVGR0hJSktMTU5PUFFSU1RVVldYWVowMTIzNDU2Nzg5" }) {
				JTextArea area = (JTextArea) find(dialog, c -> c instanceof JTextArea);
				AbstractButton ok = (AbstractButton) find(dialog,
						c -> c instanceof AbstractButton && "Freischalten".equals(((AbstractButton) c).getText()));
				SwingUtilities.invokeAndWait(() -> {
					area.setText(code);
					ok.doClick();
				});
				assertTrue(dialog.isShowing());
				assertEquals(licence, IDALicense.getInstance().toPermString());
				assertEquals(stored, prefs.get(IDALicense.LICENSE_KEY, null));
			}
		} finally {
			ActivationDialog d = dialog;
			SwingUtilities.invokeAndWait(d::dispose);
		}
	}

	/**
	 * Depth-first search through the component tree, returning the first component that passes the
	 * test. It returns null when none does, and a match in an earlier child wins over later
	 * siblings.
	 */
	private static Component find(Container c, Predicate<Component> test) {
		for (Component child : c.getComponents()) {
			if (test.test(child)) {
				return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
