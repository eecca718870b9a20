/*
 * Swing table over MatchPersonTableModel that shows each candidate pair with an eye icon per
 * person, a tick column and a row sorter. Double-clicking a person cell or using the right-click
 * menu opens that person through the main frame. Before that, the selected view row is converted
 * to its model row. The tick column gets a boolean renderer and editor, and the constructor looks
 * that column up by its model column name.
 */
package ida.gui.processes.findIdentics;

import ida.base.IDAIcons;
import ida.core.Application;
import ida.data.IDABean;
import ida.gui.base_components.BooleanCellEditor;
import ida.gui.base_components.BooleanTableCellRenderer;
import ida.gui.persistent_objects.instruments.ImportTable;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import tf.base.Trans;

public class MatchPersonTable extends JTable {
	
	private static final long serialVersionUID = 1L;

	private JPopupMenu tablePopup;
	
	
	/**
	 * The model keeps the given list itself, so later changes to that list appear after a repaint.
	 */
	public MatchPersonTable(List<Match> matches) {
		super(new MatchPersonTableModel(matches));
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		// Because sorting reorders rows, every row index taken from the selection must go through
		// convertRowIndexToModel before it reaches the model.
		TableRowSorter<TableModel> rowSorter = new TableRowSorter<>(getModel());
		setRowSorter(rowSorter);

		add(getTablePopup());

		TableColumn tc2 = getColumn(getModel().getColumnName(MatchPersonTableModel.getOvertakeColumnNumber()));
		tc2.setCellRenderer(new BooleanTableCellRenderer());
		tc2.setCellEditor(new BooleanCellEditor());
		// One renderer instance with the eye icon is shared by both person columns.
		DefaultTableCellRenderer eyeRend = new DefaultTableCellRenderer();
		eyeRend.setIcon(IDAIcons.getIconLED("eye"));
		TableColumnModel cm = getColumnModel();
		cm.getColumn(0).setCellRenderer(eyeRend);
		cm.getColumn(1).setCellRenderer(eyeRend);
	}

	/**
	 * Builds the popup and registers its mouse listener only on the first call; later calls return
	 * the same menu.
	 */
	private JPopupMenu getTablePopup() {
		if (tablePopup == null) {
			tablePopup = new JPopupMenu();

			addMouseListener(new MouseAdapter() {
				// Popup triggers are checked on both press and release because platforms report
				// them on different events. A right click first selects the row under the pointer,
				// so the menu acts on that row.
				public void checkPopup(MouseEvent e) {
					if (e.isPopupTrigger()) {
						if (e.getButton() == MouseEvent.BUTTON3) {
							int row = rowAtPoint(new Point(e.getX(), e.getY()));
							getSelectionModel().setSelectionInterval(row, row);
						}
						tablePopup.show(e.getComponent(), e.getX(), e.getY());
					}
				}

				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() >= 2) {
						detailView();
					}
				}

				@Override
				public void mousePressed(MouseEvent e) {
					checkPopup(e);
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					checkPopup(e);
				}
			});

			// additional actions for detail view
			Set<Trans> dvActions = new HashSet<>();
			// Each entry yields a menu item that opens the matching person; HashSet iteration
			// order decides the order of the items.
			dvActions.add(MatchPersonTableModel.P1_COL);
			dvActions.add(MatchPersonTableModel.P2_COL);

			for (Trans tr : dvActions) {
				JMenuItem mi = new JMenuItem(ImportTable.DETAIL_VIEW.getTranslation(tr.getTranslation()));
				mi.addActionListener(e -> {
					detailView(tr);
				});
				tablePopup.add(mi);
			}
		}
		return tablePopup;
	}

	/**
	 * Double-click dispatch by the selected view column: 0 opens the first person, 1 opens the
	 * second, and the tick column does nothing.
	 */
	protected void detailView() {
		int col = getSelectedColumn();

		if (col == 0) {// show detail view for P1
			detailView(MatchPersonTableModel.P1_COL);
			return;
		}
		if (col == 1) {// show detail view for P2
			detailView(MatchPersonTableModel.P2_COL);
			return;
		}

		if (col == MatchPersonTableModel.getOvertakeColumnNumber()) {
			return;
		}

	}

	/**
	 * Opens a detail view window for the selected table row.
	 * 
	 * @param tr
	 *            Column specification for person of interest
	 */
	protected void detailView(Trans tr) {
		int row = getSelectedRow();
		if (row == -1)
			return; // no line selected
		int modelIdx = convertRowIndexToModel(row);
		if (modelIdx == -1)
			return;
		MatchPersonTableModel model = (MatchPersonTableModel) getModel();
		Match match = model.getRow(modelIdx);
		if (match == null)
			return;
		IDABean b = null;
		// Compared by reference with the model's constants, which are what both the popup and the
		// double-click pass.
		if (tr == MatchPersonTableModel.P1_COL) {
			b = match.getP1();
		} else if (tr == MatchPersonTableModel.P2_COL) {
			b = match.getP2();
		}
		Application.getApp().getMainFrame().openBean(b, null, null);
	}
}
