/*
 * Turns each cell value into display text through transformVal, colours the cell by selection
 * state and row parity, and sets a tooltip prefixed with the column name.
 * getTableCellRendererComponent hands everything to update, which subclasses can also call with
 * their own tooltip description. The colours are derived on first use from the table passed in and
 * then kept in fields, so the same renderer reuses them afterwards.
 */
package ida.gui.tools;

import ida.base.data.properties.IDAProperty;
import ida.base.gui.ColorHelper;
import ida.data.FormattedNamePart;
import ida.data.IDABean;
import ida.data.links.BeanLink;
import ida.gui.base_components.property_table.PropertyObjectTable;
import ida.properties.PropertyKey;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

public class PropertyObjectsTableCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer {

	private static final Logger		log							= Logger.getLogger(PropertyObjectsTableCellRenderer.class);

	private static final long		serialVersionUID			= 1L;

	private Color					mainSelectionColor, secondarySelectionColor;
	private Color					unselectedColor1, unselectedColor2;

	public static final String		HTML_TAG		= "<html>";

	/**
	 * When set, its name elements go to transformVal, so linked beans show a formatted name
	 * instead of their default display name; the protected constructor leaves it null.
	 */
	private final PropertyKey<?> pk;


	protected PropertyObjectsTableCellRenderer() {
		super();
		this.pk = null;
	}

	public PropertyObjectsTableCellRenderer(PropertyKey<?> pk) {
		super();
		this.pk = pk;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		update(table, value, null, isSelected, hasFocus, row, column);

		return this;
	}

	/**
	 * Static, so the flag is shared by every instance: while any renderer is inside update, a
	 * nested call from any instance only logs and returns, leaving its own text and colours
	 * unchanged.
	 */
	private static boolean inUpdate = false;

	public void update( JTable table, Object value, String desc, boolean isSelected, boolean hasFocus, int row, int column) {


		if(inUpdate) {
			log.warn("already in update: abort process to avoid recursion");
			return;
		}

		try {
			inUpdate = true;
			// Configure the component with the specified value
			// The Renderer is reused if possible
			setTableColors(table, row, isSelected);

			setFont(table.getFont());

			// For a File with no given description, the tooltip shows the absolute path while the
			// cell text shows only the file name.
			if(value instanceof File) {
				final File file = (File) value;
				if(desc==null) {
					desc = file.getAbsolutePath();
				}
			}
			value = transformVal(value, pk!=null ? pk.getNameElements() : null );


			setValue(value);

			if (!getText().isEmpty()) {
				String t = desc == null ? getText() : desc;
				String textWithColName = table.getColumnName(column) + ": ";
				// An HTML tag must stay first for Swing to render HTML, so the column name goes
				// after it: column "Size" and text "<html><b>3</b>" give "<html>Size: <b>3</b>".
				if (t.startsWith(HTML_TAG)) {
					textWithColName = HTML_TAG + textWithColName + t.substring(HTML_TAG.length());
				} else {
					textWithColName = textWithColName + t;
				}
				setToolTipText(textWithColName);
			} else {
				setToolTipText(null);
			}
		} finally {
			inUpdate = false;
		}
	}

	private void setTableColors(JTable table, int row, boolean isSelected) {
		// The row equal to the PropertyObjectTable's object index view counts as the main
		// selection even when not selected, and takes precedence over isSelected.
		boolean mainSelection = false;
		if (table instanceof PropertyObjectTable) {
			Integer i = ((PropertyObjectTable) table).getObjectIndexView();
			if (i != null && i.intValue() == row) {
				mainSelection = true;
			}
		}
		if (mainSelection) {
			Color mainSelectionColor = getMainSelectionColor(table);
			super.setForeground(getSelectionForeground(table));
			super.setBackground(mainSelectionColor);
		} else if (isSelected) {
			super.setBackground(getSecondarySelectionColor(table));
			super.setForeground(getSelectionForeground(table));
		} else {
			super.setForeground(table.getForeground());
			// Unselected rows alternate: even rows get the shifted background, odd rows the
			// table's own background.
			if (row % 2 == 0) {
				super.setBackground(getUnselectedColor1(table));
			} else {
				super.setBackground(getUnselectedColor2(table));
			}
		}
	}

	private Color getMainSelectionColor(JTable table) {
		if (mainSelectionColor == null) {
			initColors(table);
		}
		return mainSelectionColor;
	}

	private Color getSelectionForeground(JTable table) {
		if (selectionForegroundColor == null) {
			initColors(table);
		}
		return selectionForegroundColor;
	}

	private Color getSecondarySelectionColor(JTable table) {
		if (secondarySelectionColor == null) {
			initColors(table);
		}
		return secondarySelectionColor;
	}

	private Color getUnselectedColor1(JTable table) {
		if (unselectedColor1 == null) {
			initColors(table);
		}
		return unselectedColor1;
	}

	private Color getUnselectedColor2(JTable table) {
		if (unselectedColor2 == null) {
			initColors(table);
		}
		return unselectedColor2;
	}

	private void initColors(JTable table) {
		Color bg = table.getBackground();
		Color sbg = table.getSelectionBackground();

		super.setBackground(sbg);
		secondarySelectionColor = sbg;

		// The main selection colour is the selection background shifted by +20, or by -20 when
		// both colours are grey and the selection is not brighter than the background.
		int changeFactor = 20;
		if (ColorHelper.isGrey(bg) && ColorHelper.isGrey(secondarySelectionColor)) {
			if (!ColorHelper.isBrighterThen(secondarySelectionColor, bg)) {
				// darken the main selection if the selection is not brighter than the background
				changeFactor = -20;
			}
		}
		mainSelectionColor = ColorHelper.changeRGB(secondarySelectionColor, changeFactor);

		// A white background is darkened more (-30) than others (-15) so the alternate rows stay
		// visible.
		changeFactor = bg.equals(Color.white) ? -30 : -15;
		unselectedColor1 = ColorHelper.changeRGB(bg, changeFactor);
		unselectedColor2 = bg;
		selectionForegroundColor = table.getSelectionForeground();

		// Light grey text on a light grey main selection would be unreadable, so black is used
		// instead.
		if (ColorHelper.isLightGrey(mainSelectionColor) && ColorHelper.isLightGrey(selectionForegroundColor)) {
			selectionForegroundColor = Color.black;
		}

	}

	private Color						selectionForegroundColor;

	/**
	 * Null gives null; a File gives its name, an empty IDAProperty gives "", and an array gives
	 * its length, so a three-element array shows "3".
	 */
	public static String transformVal(Object value, Object[] nameElements) {
		if (value == null) {
			return null;
		}

		if (value instanceof BeanLink) {
			final BeanLink<?> bl = (BeanLink<?>) value;
			String t = bl.getText();

			// If name elements are given, the linked bean's formatted name replaces the link's own
			// text; with no linked bean, the link text is kept.
			if(t==null || t.isEmpty() || nameElements!=null) {
				final IDABean b = bl.getLinkedBean();
				if (b != null) {
					if(nameElements==null) {
						t = b.getDisplayName();
					} else {
						t = FormattedNamePart.getDisplayName(nameElements, b);
					}

				}
			}
			return t;
		}
		if (value instanceof File) {
			File file = (File) value;
			return file.getName();
		}

		if (value instanceof IDAProperty) {
			IDAProperty<?> c = (IDAProperty) value;
			if(c.isEmpty()) {
				return "";
			}
			return c.getDisplayString(false);
		}

		if (value.getClass().isArray()) {
			Object[] o = (Object[]) value;
			return String.valueOf(o.length);
		}

		return String.valueOf(value);
	}

}
