/*
 * Static helper that rebinds a text area's keys: each focus traversal set is replaced by a single
 * keystroke, and Ctrl+TAB is mapped to the tab-inserting action.
 */
package ida.gui.tools;

import java.awt.AWTKeyStroke;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * Swaps the tab handling of a text area: TAB and Shift+TAB move the focus as in a text field, and
 * Ctrl+TAB types a tab character.
 */
public final class JTextAreaFocusInverter {

	private JTextAreaFocusInverter() {
	}

	public static void invertFocusTraversalBehaviour(final JTextArea area) {
		AWTKeyStroke tab = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
		AWTKeyStroke shiftTab = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK);
		// Each set holds only one stroke, so the text area's default Ctrl+TAB traversal keys are
		// dropped.
		area.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.singleton(tab));
		area.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.singleton(shiftTab));
		// Ctrl+TAB is no traversal key any more, so the area's own binding inserts the tab.
		area.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_DOWN_MASK), "insert-tab");
	}
}
