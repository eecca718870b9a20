/*
 * Menu accelerator texts are parsed into KeyStrokes: each modifier name joined by plus signs
 * becomes a mask, and the last character becomes the key. An unknown modifier name is dropped. A
 * text with no key character sets no accelerator at all.
 */
package ida.gui.basement;

import static java.awt.event.InputEvent.ALT_DOWN_MASK;
import static java.awt.event.InputEvent.CTRL_DOWN_MASK;
import static java.awt.event.InputEvent.SHIFT_DOWN_MASK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ida.TestStart;

import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;

import tf.base.Trans;

/**
 * The menu accelerators are parsed from their (translated) texts into key strokes that a key
 * press fires.
 */
class AcceleratorKeyTest {

	@Test
	void modifierNamesAndOneKeyCharacter() {
		TestStart.start();
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_F, CTRL_DOWN_MASK), accelerator(MainFrameMenuShortCuts.ACCELERATOR_PRELOAD_PHOTOS));
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_N, ALT_DOWN_MASK), accelerator(MainFrameMenuShortCuts.ACCELERATOR_NEW_INSTRUMENT));
		// Two modifier names give the OR of their masks, here Ctrl together with Shift on G.
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_G, CTRL_DOWN_MASK | SHIFT_DOWN_MASK), accelerator(new Trans("T_ACC1", "strg+Umschalt+G")));
		// an unknown modifier is skipped, a text without a key character sets none
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_H, 0), accelerator(new Trans("T_ACC2", "Hyper+H")));
		assertNull(accelerator(new Trans("T_ACC3", "Alt+")));
	}

	/**
	 * A fresh menu item per call starts with no accelerator, so null means the text set none.
	 */
	private static KeyStroke accelerator(Trans text) {
		JMenuItem item = new JMenuItem();
		MainFrameMenu.setAccelerator(item, text);
		return item.getAccelerator();
	}
}
