/*
 * Renders Boolean cell values as configurable icons and/or texts instead of true and false. For a
 * Boolean, the superclass renderer is first run with the translated yes or no string, and then the
 * icon and text are overwritten with the constructor's values for that truth value. Any other
 * value is handed to the superclass unchanged. The renderer returns itself as the cell component.
 */
package ida.gui.tools;

import ida.base.gui.basement.UMH;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

import tf.base.Trans;

/**
 *
 *	Ein TableCellRenderer für Boolean-Values
 */
public class BooleanTableCellRenderer extends PropertyObjectsTableCellRenderer {
	public static final Trans	YES		= UMH.YES;
	public static final Trans	NO		= UMH.NO;
	/**
	 * Translated once per renderer instance when it is constructed, not on each paint.
	 */
	public final String YES_STR = YES.getTranslation();
	public final String NO_STR = NO.getTranslation();
	
	private static final long serialVersionUID = 1L;
	private final Icon	no_icon;
	private final Icon	yes_icon;
	private final String no_str;
	private final String yes_str;

	/**
	 * Erzeugt einen TableRenderer für boolean-Werte, welcher anstatt 'true' oder 'false' die übergebenen Icons bzw. Texte darstellt
	 */
	public BooleanTableCellRenderer(Icon yesicon, Icon noicon, String yesstr, String nostr) {
		super();
		no_icon = noicon;
		yes_icon = yesicon;
		no_str = nostr;
		yes_str = yesstr;
	}

	public BooleanTableCellRenderer(String yes, String no) {
		this(null, null, yes, no);
	}

	/**
	 * With this constructor both texts are null, so the setText calls in the render method clear
	 * the text and only the icon remains.
	 */
	public BooleanTableCellRenderer(Icon yes, Icon no){
		this(yes, no, null, null);
	}


	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,     boolean isSelected, boolean hasFocus, int row, int column) {
		if( value != null && ( value instanceof Boolean || value.getClass() == Boolean.TYPE) ) {
			boolean v = (Boolean) value;
			String newVal = v ? YES_STR : NO_STR; 
			// zuerst alles auf den Defaultwert setzen
			super.getTableCellRendererComponent(table, newVal, isSelected, hasFocus,
					row, column);
			// This must run after the superclass call, otherwise the superclass would overwrite
			// the chosen icon and text.
			if (v) {
				setIcon(yes_icon);
				setText(yes_str);
			} else {
				setIcon(no_icon);
				setText(no_str);
			}
		}
		else {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
					row, column);
		}
		return this;
	}

}
