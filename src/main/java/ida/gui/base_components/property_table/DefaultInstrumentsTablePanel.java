/*
 * Instrument table panel with one optional extra column showing a chosen measurement value.
 * setMVColumn swaps that column in the static column list and rebuilds the model and table
 * columns. The filter panel is created lazily as the instrument-specific variant.
 */
package ida.gui.base_components.property_table;

import ida.core.Application;
import ida.data.instrument.Instrument;
import ida.data.instrument.InstrumentDefinition;
import ida.protocols.ProtocolEntry;

public class DefaultInstrumentsTablePanel extends DefaultPropertyObjectTablePanel<Instrument> {

    /**
     * Entry shown in the measurement-value column, and the column built for it; both are null when
     * no such column is shown.
     */
    private ProtocolEntry mvColEntry;
    private InstrumentColumn<?> mvColumn = null;

    private static final long serialVersionUID = 1L;

    public DefaultInstrumentsTablePanel() {
        super(InstrumentDefinition.getInstance());
    }

    @Override
    public AbstractInstrumentsTableFilterPanel getFilterPanel() {
        if (filterPanel == null) {
            filterPanel = new DefaultInstrumentsTableFilterPanel(this);
        }
        return (AbstractInstrumentsTableFilterPanel) filterPanel;
    }

    @Override
    public DefaultInstrumentsTablePanel getFilterSettingParent() {
        return Application.getApp().getMainFrame().getPersistentInstrumentsPanel();
    }

    public void setMVColumn(ProtocolEntry newColEntry) {
        ProtocolEntry oldColEntry = mvColEntry;
        // A change from null to null, or to an equal entry, is a no-op, so the columns are not
        // rebuilt needlessly.
        if ((newColEntry == null && oldColEntry == null) ||
                (newColEntry != null && newColEntry.equals(oldColEntry))) {
            return;
        }

        mvColEntry = newColEntry;

        InstrumentColumn<?> oldMVColumn = mvColumn;

        if (newColEntry != null) {
            String name = newColEntry.getID();
            // Enum and text entries get a String column; any other type is shown as Double.
            if (newColEntry.getType().isEnumType() || newColEntry.getType().isTextType()) {
                mvColumn = new MVInstrumentColumn<String>(name, String.class, newColEntry);
            } else {
                mvColumn = new MVInstrumentColumn<Double>(name, Double.class, newColEntry);
            }
        } else {
            mvColumn = null;
        }

        // The old column is disabled and removed before the new one is added, so at most one
        // measurement column is in the static list.
        if (oldMVColumn != null) {
            staticColumns.remove(oldMVColumn);
            oldMVColumn.setEnabled(false);
        }
        if (mvColumn != null) {
            mvColumn.setEnabled(true);
            staticColumns.add(mvColumn);
        }

        PropertyObjectTableModel<Instrument> model = getTable().getModel();
        // Only enabled columns survive the rebuild, which is why the enable flags are set first.
        model.updateColumns(PropertyColumn::isEnabled);
        table.initTableColumns(model.getColumns());
    }

    public ProtocolEntry getMVColumnEntry() {
        return mvColEntry;
    }
}
