/*
 * Lists TextPositionInfo search hits through a SearchResultTableModel. The table allows
 * single-interval selection and can be sorted by clicking a header. One shared renderer shows the
 * hit's multi-line HTML text as the tooltip of every cell. A double click opens the first selected
 * hit's bean at the property key where the text was found. Since the view can be sorted, the
 * renderer and openSelected both convert view rows to model rows before reading.
 */
package ida.gui.processes.search;

import ida.core.Application;
import ida.data.IDABean;
import ida.properties.PropertyKey;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class SearchResultTable extends JTable {

    /**
     * Generated serial version UID.
     */
    private static final long serialVersionUID = 1L;

    public SearchResultTable(List<TextPositionInfo> l) {
        super(new SearchResultTableModel(l));

        SearchResultTableModel model = (SearchResultTableModel)getModel();
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        // Sorting makes view rows differ from model rows, which the renderer and openSelected
        // account for.
        TableRowSorter<TableModel> rowSorter = new TableRowSorter<>(model);
        setRowSorter(rowSorter);

        // renderer
        TextPositionInfoTableCellRenderer tr = new TextPositionInfoTableCellRenderer(model);
        // set renderer for all columns
        for (int i = 0; i < 3; i++) {

            // The loop bound of 3 must match the model's column count.
            TableColumn tc = getColumnModel().getColumn(i);
            tc.setCellRenderer(tr);
            // limit width of second column
            if (i == 1) {
                // The second column stays between 100 and 200 pixels and starts at 150.
                tc.setMinWidth(100);
                tc.setMaxWidth(200);
                tc.setWidth(150);
                tc.setPreferredWidth(150);
            }
        }

        // react on 2-click
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() >= 2) {
                    openSelected();
                }
            }

            @Override
            public void mousePressed(MouseEvent e) { /* */ }

            @Override
            public void mouseReleased(MouseEvent e) { /* */ }
        });

    }

    /**
     * Keeps the model so it can reach the whole TextPositionInfo of a row rather than only the
     * cell value.
     */
    public static class TextPositionInfoTableCellRenderer extends DefaultTableCellRenderer {
        private final SearchResultTableModel model;

        /**
         * Generated serial version UID.
         */
        private static final long serialVersionUID = 1L;

        public TextPositionInfoTableCellRenderer(SearchResultTableModel model) {
            this.model = model;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) {

            // row is a view index, the model may be sorted differently
            TextPositionInfo i = model.getRow(table.convertRowIndexToModel(row));

            // The superclass returns itself, a JLabel, after setting text and colours from value,
            // so the tooltip is then set on every cell. The one instance is reused for every cell,
            // so each call overwrites the previous tooltip.
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (c instanceof JComponent) {
                ((JComponent)c).setToolTipText(i.getMoreLineText());
            }
            return c;
        }
    }


    public void openSelected() {
        // Returns the lowest selected view row, or -1 when nothing is selected.
        int sel = getSelectedRow();
        if (sel == -1) {
            return;
        }
        // convert view index to model index
        sel = convertRowIndexToModel(sel);
        SearchResultTableModel model = (SearchResultTableModel)getModel();

        TextPositionInfo i = model.getRow(sel);
        if (i == null) {
            return;
        }
        openTextPositionInfo(i);
    }

    private void openTextPositionInfo(TextPositionInfo i) {
        IDABean b = i.getBean();
        PropertyKey<?> key = i.getPropertyKey();
        // Opens the bean at the property key where the hit was found.
        Application.getApp().getMainFrame().openBean(b, key,null);
    }

}
