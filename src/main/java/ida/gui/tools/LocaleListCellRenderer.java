/*
 * Shows Locale values in a Swing list by their name in their own language and leaves every other
 * value to the default label rendering.
 */
package ida.gui.tools;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows each Locale by its name in its own language ("Deutsch", "English") instead of "de_DE".
 */
public class LocaleListCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		if (value instanceof Locale) {
			Locale loc = (Locale) value;
			value = loc.getDisplayName(loc);
		}
		// The replaced text then gets the default selection and focus styling.
		return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	}
}
