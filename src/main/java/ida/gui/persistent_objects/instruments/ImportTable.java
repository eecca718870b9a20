/*
 * Shows a list of import objects in a sortable seven-column table. Only the operation column can
 * be edited, through a combo box limited to the operations that row allows. A right-click popup is
 * rebuilt each time it opens: it offers every operation allowed by at least one selected row,
 * removal of the selected rows, and detail views for the first selected row. A double-click opens
 * a detail view chosen by the selected column. View row indices are converted to model indices
 * before ImportTableModel is used, because the row sorter can reorder rows.
 */
package ida.gui.persistent_objects.instruments;

import ida.base.IDAIcons;
import ida.base.gui.basement.WindowTools;
import ida.core.IDADateFormats;
import ida.data.IDABean;
import ida.data.IDABeans;
import ida.data.properties.IDADate;
import ida.data.synchronizer.Difference;
import ida.data.synchronizer.IDABeanSynchronizer;
import ida.gui.tools.importexport.Import;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import tf.base.Trans;

/**
 * Die Tabelle, die die Import-Objekte ({@link Import}) darstellt.
 *
 */
public class ImportTable extends JTable {

	/** Serialisierungs-Version. */
	private static final long serialVersionUID = 1L;

	/** {@link Trans}: Importoperation: %s */
	private static final Trans IMPORT_OPERATION = new Trans("IMPORT_OPERATION","Importoperation: %s");

	/** {@link Trans}: Selektierte Objekte entfernen */
	public static final Trans REMOVE_SELECTED = new Trans("REMOVE_SELECTED","Selektierte Objekte entfernen");

	/** {@link Trans}: Detailansicht: %s */
	public static final Trans DETAIL_VIEW = new Trans("DETAIL_VIEW", "Detailansicht: %s");

	/** {@link Trans}: Import '%s' */
	public static final Trans IMPORT = new Trans("IMPORT", "Import '%s'");

	/** Eyecon mit einem Auge als Indikator. */
	private final Icon eyecon = IDAIcons.getIconLED("eye");

	/** Popup-Menü der Tabelle mit den anwendbaren Aktionen. */
	private JPopupMenu tablePopup;

	/**
	 * Erzeugt eine neue Import-Tabelle für die angegebenen Import-Objekte.
	 *
	 * @param imports Die Liste der Modelldaten.
	 */
	public ImportTable(List<Import<?>> imports) {
		// The model has to be an ImportTableModel, because getModel() casts to it and the column
		// indices 0 to 6 below follow its column order.
		super(new ImportTableModel(imports));
		ImportTableCellRenderer plainRenderer = new ImportTableCellRenderer(false);
		// Two shared renderers are used, and the eyecon variant goes on columns 0, 3 and 5, which
		// are the columns detailView() maps to detail views.
		ImportTableCellRenderer eyeconRenderer = new ImportTableCellRenderer(true);
		this.getColumnModel().getColumn(0).setCellRenderer(eyeconRenderer);
		this.getColumnModel().getColumn(1).setCellRenderer(plainRenderer);
		this.getColumnModel().getColumn(2).setCellRenderer(plainRenderer);
		this.getColumnModel().getColumn(3).setCellRenderer(eyeconRenderer);
		this.getColumnModel().getColumn(4).setCellRenderer(plainRenderer);
		this.getColumnModel().getColumn(5).setCellRenderer(eyeconRenderer);
		this.getColumnModel().getColumn(6).setCellRenderer(plainRenderer);
		getColumnModel().getColumn(0).setPreferredWidth(250);
		getColumnModel().getColumn(1).setPreferredWidth(100);
		getColumnModel().getColumn(2).setPreferredWidth(80);
		getColumnModel().getColumn(3).setPreferredWidth(250);
		getColumnModel().getColumn(4).setPreferredWidth(100);
		getColumnModel().getColumn(5).setPreferredWidth(70);
		TableColumn operationColumn = getColumnModel().getColumn(6);
		operationColumn.setPreferredWidth(150);
		// Column 6 gets a combo-box editor whose choices are set per row, and
		// ImportTableModel.isCellEditable allows editing only in this column.
		operationColumn.setCellEditor(new ImportOperationCellEditor());

		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// The sorter can reorder view rows, so every row access below first converts the view
		// index with convertRowIndexToModel.
		TableRowSorter<TableModel>rowSorter = new TableRowSorter<>(getModel());
		setRowSorter(rowSorter);
		// getTablePopup() creates the popup lazily and registers the mouse listener along with it.
		add(getTablePopup());
	}

	/**
	 * Holt das Kontextmenü der Tabelle.
	 * @return Popup für die Tabelle.
	 */
	private JPopupMenu getTablePopup() {
		// The listener is attached only when the popup is first created, so later calls return the
		// same popup without adding more listeners.
		if(tablePopup == null){
			tablePopup = new JPopupMenu();
			addMouseListener(new MouseAdapter(){
				@Override
				public void mousePressed(MouseEvent e) {
					// The popup trigger is checked on both press and release, because
					// isPopupTrigger can be true on either event depending on the platform.
					checkPopup(e);
				}

				@Override
				public void mouseClicked(MouseEvent e) {
					if(e.getClickCount() >= 2){
						detailView();
					}
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					checkPopup(e);
				}

				public void checkPopup(MouseEvent e) {
					if(e.isPopupTrigger()){
						// A right-click adds the row under the cursor to the selection without
						// clearing it, so the popup also acts on that row.
						if(e.getButton() == MouseEvent.BUTTON3){
							// Die Zeile unter dem Mauszeiger zur Auswahl hinzufügen
							int row = rowAtPoint(new Point(e.getX(), e.getY()));
							getSelectionModel().addSelectionInterval(row, row);
						}

						// Menu items are rebuilt just before the popup is shown, so they match the
						// current selection.
						initPopupActions();
						tablePopup.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			});

		}
		return tablePopup;
	}

	/**
	 * Passt die Menüpunkte des Kontextmenüs an das gewählte Objekt an.
	 *
	 * Wird im Popup-Trigger-Event aufgerufen.
	 */
	protected void initPopupActions() {
		tablePopup.removeAll();

		// Die erlaubten Importoperationen für die aktuell ausgewählten Objekte
		Set<ImportOperation>operations = new HashSet<>();

		int[]sel = getSelectedRows();

		// This is the union of the operations allowed by the selected rows. An operation appears
		// if any selected row allows it, and OperationToGroupListener later skips rows that don't
		// allow it; because a HashSet is used, the order of the menu items is not fixed.
		for (int rowIdx : sel) {
			int modelIdx = convertRowIndexToModel(rowIdx);
			Import<?>imp = getModel().getRow(modelIdx);
			ImportOperation[]allowed = imp.getAllowedOperations();
			operations.addAll(Arrays.asList(allowed));
		}

		for (ImportOperation io : operations) {
			JMenuItem mi = new JMenuItem(IMPORT_OPERATION.getTranslation(io.toString()));
			mi.addActionListener(new OperationToGroupListener(sel, io));
			tablePopup.add(mi);
		}

		JMenuItem mi = new JMenuItem(REMOVE_SELECTED.getTranslation());

		mi.addActionListener(e -> removeSelected());
		tablePopup.add(mi);

		// getSelectedRow gives the lowest selected view row, or -1 when nothing is selected.
		// Detail items refer only to that row, so with no selection the menu holds just the
		// removal item.
		int row = getSelectedRow();
		if (row == -1) {
			return;
		}
		int modelRow = convertRowIndexToModel(row);
		Import<?>imp = getModel().getRow(modelRow);

		Set<Trans> dvActions = new HashSet<>();

		// The differences item is offered only if the list is non-null and non-empty, while the
		// bean item is always offered.
		List<Difference>diffs = (imp != null)? imp.getDifferences() : null;
		if (diffs != null && !diffs.isEmpty()) {
			dvActions.add(ImportTableModel.DIFFERENCES);
		}
		dvActions.add(ImportTableModel.BEAN_COL);
		if (imp != null && imp.getRelatedOrSaved() != null) {
			dvActions.add(ImportTableModel.RELATED_OR_SAVED);
		}

		for (Trans tr : dvActions) {
			JMenuItem detailItem = new JMenuItem(DETAIL_VIEW.getTranslation(tr.getTranslation()));
			detailItem.addActionListener(e -> detailView(tr));
			tablePopup.add(detailItem);
		}
	}

	/**
	 * Öffnet die Detailansicht für eine selektierte Zeile abhängig von der
	 * selektierten Spalte.
	 */
	protected void detailView() {
		// Column 0 maps to the bean and column 3 to the related or saved bean; every other column,
		// including 5, opens the differences.
		int col = getSelectedColumn();
		if (col == 0) {
			detailView(ImportTableModel.BEAN_COL);
			return;
		}
		if (col == 3) {
			detailView(ImportTableModel.RELATED_OR_SAVED);
			return;
		}
		if (col == 5) {
			detailView(ImportTableModel.DIFFERENCES);
			return;
		}
		detailView(ImportTableModel.DIFFERENCES);
	}

	/**
	 * Öffnet die Detailansicht für eine selektierte Zeile.
	 *
	 * @param tr Trans der Zeilenspalte.
	 */
	protected void detailView(Trans tr) {
		int row = getSelectedRow();
		if(row == -1){
			return;
		}

		int modelIdx = convertRowIndexToModel(row);
		// The index is checked for -1 again, so a row that can't be mapped to the model opens
		// nothing.
		if (modelIdx == -1) {
			return;
		}
		Import<? extends IDABean>imp = getModel().getRow(modelIdx);

		if (imp == null) {
			return;
		}

		// The height is 600 by default, and for differences it grows with their count; for
		// example, 10 differences give 10*15+90 = 240.
		int height = 600;
		JComponent panel = null;

		if (tr == ImportTableModel.DIFFERENCES) {
			if (imp.getDifferences() != null) {
				panel = getDifferencesPanel(imp.getDifferences());
				height = imp.getDifferences().size()*15+90;
			}
		} else if (tr == ImportTableModel.BEAN_COL) {
			panel = IDABeans.createViewPanel(imp.getBean());
		} else if (tr == ImportTableModel.RELATED_OR_SAVED) {
			if(imp.getRelatedOrSaved() != null){
				panel = IDABeans.createViewPanel(imp.getRelatedOrSaved());
			}
		}

		// When the requested data is absent, such as a missing related object, no panel is built
		// and no window opens.
		if (panel == null) {
			return;
		}

		Window owner = WindowTools.getWindowOf(this);

		// The title nests the import name and the chosen view, giving for example "Detailansicht:
		// Import 'X' - Unterschiede".
		WindowTools.showWindow(owner, DETAIL_VIEW.getTranslation(IMPORT.getTranslation(imp.getName()) + " - " + tr.getTranslation()), panel, height);
	}


	private JComponent getDifferencesPanel(List<Difference>diffs) {
		return IDABeanSynchronizer.createTable(diffs, false);
	}



	/**
	 * Entfernt alle selektierten Objekte (Zeilen) aus der Tabelle (Liste).
	 */
	protected void removeSelected() {
		int[]sel = getSelectedRows();

		// Modell-Index
		Set<Integer>toRem = new TreeSet<>();

		for (int rowIdx : sel) {
			int modelIdx = convertRowIndexToModel(rowIdx);
			if (modelIdx != -1) {
				toRem.add(modelIdx);
			}
		}

		if (toRem.isEmpty()) {
			return;
		}

		int i = 0;
		int[]remArr = new int[toRem.size()];
		for (Integer r : toRem) {
			if (r != null) {
				remArr[i] = r;
				i++;
			}
		}
		// Es muss das ImportTableModel sein
		getModel().removeRows(remArr);
	}

	/**
	 * The listener sets one operation on the view rows that were captured when the popup was
	 * built.
	 */
	private class OperationToGroupListener implements ActionListener {

		private final int[]viewIdxRows;
		private final ImportOperation operation;

		/** Erzeugt einen neuen Listener für die Setzung der Operation in den
		 * angegebenen Zeilen
		 *
		 * @param viewIdxRows Die Zeilenindizes der Tabellenansicht
		 * @param operation Die zu setzende Importoperation
		 */
		public OperationToGroupListener(int[] viewIdxRows, final ImportOperation operation) {
			super();
			this.viewIdxRows = viewIdxRows;
			this.operation = operation;
		}


		/**
		 * {@inheritDoc}
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			for (int rowIdx : viewIdxRows) {
				int modelIdx = convertRowIndexToModel(rowIdx);
				Import<?> imp = getModel().getRow(modelIdx);

				// nur weitermachen, wenn die Operation in der Zeile möglich ist
				ImportOperation[]allowed = imp.getAllowedOperations();
				// The operation is written through the model's column 6 only for rows that list it
				// as allowed, and other rows keep their current operation.
				for (ImportOperation op : allowed) {
					if (op == operation) {
						getModel().setValueAt(operation, modelIdx, 6);
						break;
					}
				}
				repaint();
			}
		}


	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ImportTableModel getModel(){
		// Every model access in this class relies on this cast, so setting a model of another type
		// makes it throw ClassCastException.
		return (ImportTableModel)super.getModel();
	}

	private class ImportOperationCellEditor extends DefaultCellEditor {

		private static final long serialVersionUID = 1L;

		public ImportOperationCellEditor(){
			// The combo box is handed to DefaultCellEditor once, and its item model is replaced
			// each time an edit starts.
			super(new JComboBox<ImportOperation>());
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);

			@SuppressWarnings("unchecked")
			JComboBox<ImportOperation> cb = (JComboBox<ImportOperation>) component;

			// JTable passes a view row, so it is converted before the Import is looked up.
			Import<?>imp = ImportTable.this.getModel().getRow(table.convertRowIndexToModel(row));

			// The constructor of DefaultComboBoxModel selects the first allowed operation. The
			// current value replaces that selection only if it is an ImportOperation.
			cb.setModel(new DefaultComboBoxModel<ImportOperation>(imp.getAllowedOperations()));
			if (value instanceof ImportOperation) {
				cb.setSelectedItem(value);
			}
			return cb;
		}
	}

	public class ImportTableCellRenderer extends DefaultTableCellRenderer {

		private final boolean showEyecon;

		/** Serialisierungs-Version. */
		private static final long serialVersionUID = 1L;

		/**
		 * showEyecon decides whether non-date String values get the eye icon.
		 */
		public ImportTableCellRenderer(boolean showEyecon) {
			this.showEyecon = showEyecon;
		}

		/**
		 * This light blue is the background of unselected cells in the operation column.
		 */
		private final Color blue = new Color(150,150,255);

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			int pos = DefaultTableCellRenderer.LEFT;

			// An operation is rendered as its toString text, so it counts as a String for the icon
			// check below.
			if (value instanceof ImportOperation) {
				value = value.toString();
			}

			// Dates are formatted with IDADateFormats, and the icon check is skipped for them.
			if(value instanceof IDADate){
				value = IDADateFormats.formatDate(((IDADate)value).getDate());
			} else if (showEyecon && value instanceof String) {
				// The model uses "-" for missing data, so those cells show no icon.
				if (value.toString().equals("-")) {
					this.setIcon(null);
				} else {
					this.setIcon(eyecon);
				}
			}

			// The tooltip repeats the cell text, and String.valueOf turns a null value into
			// "null".
			setToolTipText(String.valueOf(value));
			setHorizontalAlignment(pos);
			setHorizontalTextPosition(SwingConstants.RIGHT);



			// The super call sets the text and the default colors, and the backgrounds set
			// afterwards override them.
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			if(isSelected){
				super.setBackground(table.getSelectionBackground());
				super.setForeground(table.getSelectionForeground());
			} else {
				// Column is the view column index that JTable passes in.
				if (column == 6) {
					super.setBackground(blue);
				} else {
					super.setBackground(table.getBackground());
				}
			}
			return c;
		}
	}
}
