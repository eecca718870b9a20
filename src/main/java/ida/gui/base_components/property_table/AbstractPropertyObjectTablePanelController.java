/*
 * Controls a property-object table panel by reacting to its visibility, its actions and its row
 * selection. The constructor registers the controller as a component listener on the panel. The
 * first time the panel is shown, it runs startUp once and marks itself initialized; every showing
 * then moves focus to the table. Each selection change refreshes the count label and action
 * enablement, maps the lead selected row from view to model order, and hands that row object to
 * the panel as its current property object. Subclasses supply the action handling and the
 * deletion.
 */
package ida.gui.base_components.property_table;

import ida.data.AbstractIDABean;
import ida.data.IDABean;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Abstract base class for a controller of an AbstractPropertyObjectTablePanel.
 *
 * @param <PO> type of the property objects of underlying tableModel.
 */
public abstract class AbstractPropertyObjectTablePanelController<PO extends IDABean> extends ComponentAdapter implements ActionListener, ListSelectionListener {

    /**
     * Panel this controller listens to and updates; it is fixed for the controller's lifetime.
     */
    protected final AbstractPropertyObjectTablePanel<PO> tablePanel;

    /**
     * Ctor.
     *
     * @param tablePanel     table to control
     */
    public AbstractPropertyObjectTablePanelController(AbstractPropertyObjectTablePanel<PO> tablePanel) {
        this.tablePanel = tablePanel;
        tablePanel.addComponentListener(this);
    }

    protected PropertyObjectTable<PO> getTable() {
        return tablePanel.getTable();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent
     * )
     */
    @Override
    public void componentHidden(ComponentEvent e) {
        // do nothing
    }

    @Override
    public void componentShown(ComponentEvent e) {
        // The initialized flag makes startUp run only on the first showing, not on every later
        // one.
        if (!tablePanel.isInitialized()) {
            tablePanel.startUp();
            tablePanel.setInitialized(true);
        }
        tablePanel.getTable().requestFocus();
    }

    @Override
    abstract public void actionPerformed(ActionEvent e);

    /**
     * Delete all selected objects.
     */
    abstract protected void deleteAllSelected();

    /**
     * Maps each view row index to its model row index, which differs once the table is sorted or
     * filtered; the result has the same length and order as the input.
     */
    public int[] getModelRowIndices(int[] viewTableRowIndices) {
        int[] modelIndices = new int[viewTableRowIndices.length];

        for (int i = 0; i < viewTableRowIndices.length; i++) {
            modelIndices[i] = tablePanel.getTable().convertRowIndexToModel(viewTableRowIndices[i]);
        }

        return modelIndices;
    }

    /**
     * Updates the Number of Selected Rows in the Bottom
     * Updates Enabilities of Actions
     * Sets Property Selection of Panel
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        tablePanel.updateSelectedQuantityLabel();
        tablePanel.updateActionEnabilities();
        JTable jTable = tablePanel.getTable();
        int index = jTable.getSelectionModel().getLeadSelectionIndex();
        Object newObject = null;
        // The lead index is -1 when nothing is selected, and the row-count check keeps a stale
        // lead index from reaching getRow; in both cases newObject stays null.
        if (index != -1 && jTable.getRowCount() > index) {
            newObject = ((PropertyObjectTableModel<PO>) jTable.getModel()).getRow(jTable.convertRowIndexToModel(index));
        }
        if (newObject != tablePanel.getPropertyObject()) {
            // A null object fails this test, so clearing the selection leaves the previous
            // property object set.
            if (newObject instanceof AbstractIDABean) {
                ((AbstractPropertyObjectTablePanel) tablePanel).setPropertyObject((IDABean) newObject);
                if (tablePanel instanceof DefaultPropertyObjectTablePanel) {
                    DefaultPropertyObjectTablePanel<PO> defTablePanel = (DefaultPropertyObjectTablePanel<PO>) tablePanel;
                    defTablePanel.updateActionEnabilities();
                }
            }
        }
    }

}
