/*
 * List cell renderer that passes the default renderer a display string instead of the raw value
 * and adds a tooltip taken from the key's description.
 */
package ida.gui.base_components.property_table;

import ida.properties.PropertyKey;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows property keys by their translated name instead of the technical property name; a null
 * entry ("no key") stays empty.
 */
public class PropertyKeyListCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// Any value other than a PropertyKey, null included, renders as an empty cell without a
		// tooltip.
		String text = "";
		String tip = null;
		if (value instanceof PropertyKey) {
			PropertyKey<?> key = (PropertyKey<?>) value;
			text = key.getNameStr();
			tip = key.getDescription() != null ? key.getDescription().getTranslation() : null;
		}
		super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
		// The tooltip is set on every call because one component is reused for all cells;
		// otherwise the previous key's tip would stay.
		setToolTipText(tip);
		return this;
	}
}
