/*
 * A JTable over a PropertyObjectTableModel. It adds a header popup menu for toggling columns, with
 * columns grouped into submenus by group name. It applies each column definition's width, renderer
 * and orientation to the matching TableColumn, and converts sort keys between POTableSettings and
 * the RowSorter by property key. It also remembers one bean's model and view row index. Toggling a
 * column runs from the checkbox to ColumnListener, which sets the column's enabled flag, then has
 * the model rebuild its columns with isEnabled as the test, then re-applies the column definitions
 * through initTableColumns.
 */
package ida.gui.base_components.property_table;

import ida.data.IDABean;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

public class PropertyObjectTable<PO extends IDABean> extends JTable {
	private final static Logger log = Logger.getLogger(PropertyObjectTable.class);
	private static final long serialVersionUID = 1L;
	private final Class<? extends IDABean> beanClass;
	/**
	 * Both indices are set only by setPropertyObject. The view index reflects the sorting and
	 * filtering in effect at that call.
	 */
	private Integer objectIndexModel;
	private Integer objectIndexView;

	public PropertyObjectTable(Class<? extends IDABean> beanClass, PropertyObjectTableModel<PO> model) {
		super(model);
		this.beanClass = beanClass;
	}

	public void addHeaderMenu(List<PropertyColumn<?, PO>> cols) {
		// Sorts the caller's list in place by display name, so menu items appear alphabetically.
		cols.sort(Comparator.comparing(PropertyColumn::getName));
		JPopupMenu pm = new JPopupMenu();
		JTableHeader header = getTableHeader();
		TableColumnModel headerColModel = header.getColumnModel();

		// A TreeMap keeps the group submenus in alphabetical order. Ungrouped columns are added to
		// the popup first, and the submenus follow.
		Map<String, List<PropertyColumn<?, PO>>> menuList = new TreeMap<>();
		List<PropertyColumn<?, PO>> ungrouped = new ArrayList<>();
		for (PropertyColumn<?, PO> col : cols) {
			if (col.getGroupName() != null) {
				List<PropertyColumn<?, PO>> list = menuList.computeIfAbsent(col.getGroupName(), k -> new ArrayList<>());
				list.add(col);
			} else {
				ungrouped.add(col);
			}
		}

		for (PropertyColumn<?, PO> pc : ungrouped) {
			pm.add(createColCheckBox(pc, headerColModel));
		}
		for (String group : menuList.keySet()) {
			JMenu menu = new JMenu(group);
			for (PropertyColumn<?, PO> pc : menuList.get(group)) {
				menu.add(createColCheckBox(pc, headerColModel));
			}
			pm.add(menu);
		}

		header.addMouseListener(new PopupListener(pm));
		getTableHeader().add(pm);
	}

	protected void initTableColumns(List<PropertyColumn<?, PO>> columns) {
		for (PropertyColumn<?, PO> columnDefinition : columns) {
			try {
				// getColumn throws IllegalArgumentException when no column with that name is
				// currently in the table, which the catch below turns into a skip.
				TableColumn tableColumn = this.getColumn(columnDefinition.getName());
				if (columnDefinition.getPrefWidth() != null) {
					int pw = columnDefinition.getPrefWidth();
					tableColumn.setPreferredWidth(pw);
				}

				if (columnDefinition.getCellRenderer() != null) {
					tableColumn.setCellRenderer(columnDefinition.getCellRenderer());
				}

				if (columnDefinition.getOrientation() != null) {
					TableCellRenderer tcr = tableColumn.getCellRenderer();
					if (tcr == null) {
						tcr = this.getDefaultRenderer(columnDefinition.getClass());
					}

					// Alignment is only applied when the renderer is a JLabel, as
					// DefaultTableCellRenderer is. The renderer instance itself is changed, so a
					// renderer shared between columns is changed for all of them.
					if (tcr instanceof JLabel) {
						JLabel tcrlabel = (JLabel) tcr;

						tcrlabel.setHorizontalAlignment(columnDefinition.getOrientation());
						tcrlabel.setHorizontalTextPosition(columnDefinition.getOrientation());
					}
				}
			} catch (IllegalArgumentException e) {
				// column is not shown in the table
			}
		}
	}

	private JCheckBoxMenuItem createColCheckBox(PropertyColumn<?, PO> pc, TableColumnModel tcm) {
		// getColumn throws when the column is absent, so every column passed to addHeaderMenu must
		// be in the table when the menu is built.
		TableColumn tc = this.getColumn(pc.getName());
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(tc.getHeaderValue().toString());
		// The initial check state mirrors isEnabled's default and ignores any explicit enabled
		// override.
		item.setSelected(pc.getKey() == null || pc.getKey().isInitialTableCol());
		item.addActionListener(new ColumnListener(this, pc, (PropertyObjectTableModel<?>) getModel()));

		return item;
	}

	/**
	 * Settings keys whose property is not in the model are dropped. If none remain, the default
	 * key (ID descending) is tried. For example, only an unknown key "X" yields a sort by ID
	 * descending.
	 */
	public void setSortKeys(List<POTableSettings.SortKey> sortKeys) {
		List<RowSorter.SortKey> rowSortKeys = null;
		if (sortKeys != null) {
			rowSortKeys = sortKeys.stream()
					.map(this::toRowSorterSortKey)
					.filter(Objects::nonNull)
					.collect(Collectors.toList());
		}

		if (rowSortKeys == null || rowSortKeys.isEmpty()) {
			RowSorter.SortKey defaultSortKey = toRowSorterSortKey(getDefaultSortKey());
			if (defaultSortKey != null) {
				rowSortKeys = List.of(defaultSortKey);
			}
		}

		// The sorter is used only when keys exist, and then a row sorter must already be installed
		// on the table.
		RowSorter<?> sorter = this.getRowSorter();
		if (rowSortKeys != null && !rowSortKeys.isEmpty()) {
			sorter.setSortKeys(rowSortKeys);
		}
	}

	/**
	 * @return default sort (ID descending)
	 */
	private POTableSettings.SortKey getDefaultSortKey() {
		return new POTableSettings.SortKey("ID", false);
	}

	public RowSorter.SortKey toRowSorterSortKey(POTableSettings.SortKey sortKey) {
		// The model returns -1 for an unknown property key, and null is then returned so the
		// stream above can filter it out.
		int colIdx = ((PropertyObjectTableModel<?>) this.getModel()).getColumnIdx(sortKey.getPropertyKey());
		if (colIdx == -1) {
			return null;
		}
		SortOrder sortOrder = sortKey.isAscending() ? SortOrder.ASCENDING : SortOrder.DESCENDING;

		return new RowSorter.SortKey(colIdx, sortOrder);
	}

	public POTableSettings.SortKey toPropertyObjectSortKey(RowSorter.SortKey sortKey) {
		String propertyKey = ((PropertyObjectTableModel<?>) this.getModel()).getColumnName(sortKey.getColumn());
		// Only ASCENDING maps to true, so both DESCENDING and UNSORTED are stored as descending.
		return new POTableSettings.SortKey(propertyKey, sortKey.getSortOrder() == SortOrder.ASCENDING);
	}

	private static class ColumnListener implements ActionListener {
		private final PropertyObjectTable table;
		private final PropertyColumn<?, ?> propertyCol;
		private final PropertyObjectTableModel<?> model;

		public void actionPerformed(ActionEvent e) {
			JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
			boolean selected = item.isSelected();

			log.info("action performed on column checkbox: " + e.getActionCommand()
					+ "; selected:" + selected);
			// The flag is set before the model rebuilds its columns, because the rebuild selects
			// columns with isEnabled.
			propertyCol.setEnabled(selected);
			model.updateColumns(PropertyColumn::isEnabled);
			// necessary to apply changes to column model
			table.initTableColumns(model.getColumns());
		}

		public ColumnListener(PropertyObjectTable table, PropertyColumn<?, ?> propertyCol, PropertyObjectTableModel<?> model) {
			this.table = table;
			this.propertyCol = propertyCol;
			this.model = model;
		}
	}

	static class PopupListener extends MouseAdapter {
		private final JPopupMenu popup;

		public PopupListener(JPopupMenu popup) {
			this.popup = popup;
		}

		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			// Both press and release are checked because, in Swing, the popup trigger fires on a
			// different one of these events depending on the platform.
			if (e.isPopupTrigger()) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * @return class of the beans shown in this table
	 */
	public Class<? extends IDABean> getBeanClass() {
		return beanClass;
	}

	@Override
	@SuppressWarnings("unchecked")
	public PropertyObjectTableModel<PO> getModel() {
		return (PropertyObjectTableModel<PO>) super.getModel();
	}

	@SuppressWarnings("unchecked")
	public PO getPropertyObject(int mIndex) {
		// Only the upper bound is checked, so a negative index is passed straight to the model.
		if (getModel().getRowCount() > mIndex) {
			return getModel().getRow(mIndex);
		} else {
			return null;
		}
	}

	/**
	 * @return the remembered property object
	 */
	public PO getPropertyObject() {
		if (objectIndexModel != null) {
			return getPropertyObject(objectIndexModel);
		}
		return null;
	}

	/**
	 * This also clears property object.
	 */
	@Override
	public void clearSelection() {
		super.clearSelection();
		setPropertyObject(null);
	}

	public Integer getObjectIndexView() {
		return objectIndexView;
	}

	/**
	 * Remembers the model and view row indices of the given property object. If
	 * null is given, they are cleared.
	 */
	public void setPropertyObject(PO o) {

		if (o != null) {
			objectIndexModel = getModel().getRowIndex(o);
		} else {
			objectIndexModel = null;
		}

		if (objectIndexModel != null) {
			// The sorter maps the model index to the current view position, giving -1 when the row
			// is filtered out of view.
			objectIndexView = convertRowIndexToView(objectIndexModel);
		} else {
			objectIndexView = null;
		}
	}
}
