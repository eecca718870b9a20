/*
 * Maps modifier words to InputEvent modifier masks. getByName searches linearly through all
 * constants and their spellings, so the German and the English word for a modifier give the same
 * constant.
 */
package ida.gui.basement;

import java.awt.event.InputEvent;

/**
 * Modifier names that may appear in the translated accelerator texts ("Strg+F", "Alt+N"), with
 * their modifier masks. Names are matched ignoring case.
 */
public enum AcceleratorKey {
	CTRL(InputEvent.CTRL_DOWN_MASK, "Strg", "Ctrl"),
	ALT(InputEvent.ALT_DOWN_MASK, "Alt"),
	SHIFT(InputEvent.SHIFT_DOWN_MASK, "Umschalt", "Shift"),
	ALT_GRAPH(InputEvent.ALT_GRAPH_DOWN_MASK, "AltGr"),
	META(InputEvent.META_DOWN_MASK, "Meta");

	private final int key;
	private final String[] names;

	AcceleratorKey(int key, String... names) {
		this.key = key;
		this.names = names;
	}

	public int getKey() {
		return key;
	}

	/**
	 * @return the modifier with that name, or null for an unknown name
	 */
	public static AcceleratorKey getByName(String name) {
		for (AcceleratorKey ak : values()) {
			for (String n : ak.names) {
				// The argument is trimmed before comparing, so " Alt " matches as well; the name
				// must not be null, since it is trimmed.
				if (n.equalsIgnoreCase(name.trim())) {
					return ak;
				}
			}
		}
		return null;
	}
}
