/*
 * Shows a list of inconsistencies in a sortable, multi-select table whose fourth column holds each
 * row's correction-choice flag as a checkbox. Sorting can reorder rows, so every action that reads
 * a selected row converts view indexes to model indexes first. Actions that walk all rows use
 * model indexes directly. The action buttons and double-clicks call the public methods here, which
 * change the model and repaint so colors and checkboxes update.
 */
package ida.gui.processes.consistency;

import ida.core.Application;
import ida.data.IDABean;
import ida.gui.base_components.BooleanCellEditor;
import ida.gui.base_components.BooleanTableCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import tf.base.Trans;

public class InconsistencyTable extends JTable {

    private static final long serialVersionUID = 1L;
    private static final Trans CORRECTED = new Trans("CORRECTED", "korrigiert");

    public InconsistencyTable(List<Inconsistency> inconsistencies) {
        super(new InconsistencyTableModel(inconsistencies));

        InconsistencyTableModel model = (InconsistencyTableModel) getModel();
        InconsistencyTableCellRenderer tr = new InconsistencyTableCellRenderer(model);
        // One renderer serves the first four columns so corrected rows are colored across the
        // whole row; only column 3 gets the boolean editor.
        for (int i = 0; i < 4; i++) {
            TableColumn tc = getColumnModel().getColumn(i);
            tc.setCellRenderer(tr);
        }
        TableColumn tc4 = getColumnModel().getColumn(3);
        tc4.setCellEditor(new BooleanCellEditor());

        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        TableRowSorter<TableModel> rowSorter = new TableRowSorter<TableModel>(getModel());
        setRowSorter(rowSorter);

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click opens the currently selected row.
                if (e.getClickCount() >= 2) {
                    InconsistencyTable.this.openSelected();
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Nothing to do here.
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Nothing to do here.
            }
        });
    }

    public class InconsistencyTableCellRenderer extends DefaultTableCellRenderer {

        private final InconsistencyTableModel model;

        public InconsistencyTableCellRenderer(InconsistencyTableModel model) {
            this.model = model;
        }

        private final BooleanTableCellRenderer bRend = new BooleanTableCellRenderer();
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The view row is converted to the model index because the row sorter may have
            // reordered rows.
            Inconsistency inconsistency = model.getRow(convertRowIndexToModel(row));
            int pos = SwingConstants.LEFT;
            // In the choice column an uncorrected row shows a checkbox, while a corrected one
            // shows a centered text label instead.
            if (value instanceof Boolean && column == 3) {
                if (!inconsistency.isCorrected()) {
                    return bRend.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                } else {
                    value = CORRECTED.getTranslation();
                    pos = SwingConstants.CENTER;
                }
            }

            // Alignment is set on every call because this renderer instance is reused for all
            // cells, so a centered cell would otherwise leave later cells centered.
            this.setHorizontalAlignment(pos);
            this.setHorizontalTextPosition(pos);
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            Color bg, fg;
            if (isSelected) {
                bg = table.getSelectionBackground();
                fg = table.getSelectionForeground();
            } else if (inconsistency == null || inconsistency.isCorrected()) {
                bg = Color.green;
                fg = Color.black;
            } else {
                bg = table.getBackground();
                fg = table.getForeground();
            }
            setBackground(bg);
            setForeground(fg);
            return c;
        }
    }

    public void correct() {
        InconsistencyTableModel model = (InconsistencyTableModel) getModel();
        // Correction itself happens in the model; repainting turns newly corrected rows green.
        model.correct();
        repaint();
    }

    public void openSelected() {
        // Only the first selected row is opened, even when several are selected.
        int sel = getSelectedRow();
        if (sel == -1) {
            return;
        }
        sel = convertRowIndexToModel(sel);
        final InconsistencyTableModel model = (InconsistencyTableModel) getModel();
        Inconsistency i = model.getRow(sel);
        if (i == null) {
            return;
        }
        openInconsistency(i);
    }

    private void openInconsistency(Inconsistency inconsistency) {
        IDABean b = inconsistency.getBean();
        // Missing photo files open the bean's photo album; every other kind opens the bean at the
        // affected key.
        if (inconsistency instanceof MissingPhotoFileInconsistency) {
            Application.getApp().getMainFrame().openBeanPhotoAlbum(b);
        } else {
            Application.getApp().getMainFrame().openBean(b, inconsistency.getKey(), null);
        }
    }

    public void markNone() {
        InconsistencyTableModel model = (InconsistencyTableModel) getModel();
        // Walks model rows directly, so no view-to-model conversion is needed.
        for (int r = 0; r < model.getRowCount(); r++) {
            model.setValueAt(Boolean.FALSE, r, 3);
        }
        repaint();
    }

    public void markSelected() {
        int[] selected = getSelectedRows();
        if (selected == null || selected.length == 0) {
            return;
        }
        InconsistencyTableModel model = (InconsistencyTableModel) getModel();
        for (int selView : selected) {
            // Each selected view row is converted so the flag lands on the row the user sees after
            // sorting.
            int selModel = convertRowIndexToModel(selView);
            model.setValueAt(Boolean.TRUE, selModel, 3);
        }
        repaint();
    }

    public void selectAllForCorrection() {
        InconsistencyTableModel model = (InconsistencyTableModel) getModel();
        for (int r = 0; r < model.getRowCount(); r++) {
            model.setValueAt(Boolean.TRUE, r, 3);
        }
        repaint();
    }
}
