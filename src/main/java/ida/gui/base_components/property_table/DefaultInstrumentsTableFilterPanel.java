/*
 * Filters the instrument table, loading missing measurement values in the background when a detail
 * filter needs them. When a detail filter is requested and not all data is loaded, it collects the
 * rows lacking that part and starts one loader. While that load runs, the loadingFilterData flag
 * makes applyFilter a no-op and makes getDetailFilter return null. When the loader finishes, the
 * table is marked fully loaded, the filter button is re-enabled and filtering runs again.
 */
package ida.gui.base_components.property_table;

import ida.data.BeanPart;
import ida.data.instrument.Instrument;
import ida.gui.persistent_objects.DataLoaderListener;
import ida.gui.persistent_objects.PropertyObjectBodyDataLoader;

import java.util.ArrayList;
import java.util.List;

public class DefaultInstrumentsTableFilterPanel extends AbstractInstrumentsTableFilterPanel {

    private static final long serialVersionUID = 1L;

    private final DefaultInstrumentsTablePanel table;

    public DefaultInstrumentsTableFilterPanel(DefaultInstrumentsTablePanel tablePanel) {
        super(tablePanel);
        this.table = tablePanel;
    }

    /**
     * Re-runs filtering and then refreshes action enablement, since the visible rows may have
     * changed.
     */
    public void filterAll() {
        filterChange();
        table.updateActionEnabilities();
    }

    /*
     * (non-Javadoc)
     * 
     * @see ida.gui.base_components.property_table.AbstractInstrumentsTableFilterPanel#
     * applyFilter()
     */
    @Override
    public void applyFilter() {
        if (loadingFilterData) {
            return;
        }
        super.applyFilter();
    }

    /*
     * (non-Javadoc)
     * 
     * @see ida.gui.base_components.property_table.AbstractInstrumentsTableFilterPanel#
     * getDetailFilter()
     */
    @Override
    protected MVFilter getDetailFilter() {
        if (loadingFilterData) {
            return null;
        }
        MVFilter filter = super.getDetailFilter();
        if (filter != null) {
            if (!table.isAllDataLoaded()) {
                List<Instrument> onlyHeader = getInstrumentsWithout(BeanPart.MEASUREMENT_VALUES);
                int notLoaded = onlyHeader.size();
                // All rows already carry measurement values, so no load is needed.
                if (notLoaded == 0) {
                    return filter;
                }
                // The filter is returned without waiting for the load, which runs on its own
                // thread.
                loadDataForFilter(onlyHeader);
                return filter;
            }
        }
        return filter;
    }

    /**
     * True from the start of a filter-driven load until its finishProgress callback, which keeps a
     * second load from starting.
     */
    private boolean loadingFilterData = false;

    private void loadDataForFilter(List<Instrument> onlyHeader) {
        if (loadingFilterData) {
            return;
        }
        loadingFilterData = true;
        PropertyObjectBodyDataLoader<Instrument> loader = table.prepareDataLoad(onlyHeader,
                new BeanPart[]{BeanPart.MEASUREMENT_VALUES});
        loader.addListener(new DataLoaderListener() {
            @Override
            public void incrementProgressValue(String next) {
                // do nothing
            }

            @Override
            public void finishProgress() {
                // Set directly on the panel so the next getDetailFilter skips the missing-part
                // scan.
                table.allDataLoaded = true;
                table.getFilterPanel().setFilterStartEnabled(true);
                filterAll();
                loadingFilterData = false;
            }

            @Override
            public void initProgress(String name, int all) {
                // do nothing
            }
        });
        table.startDataLoad(loader);
    }

    /**
     * Scans every model row, not only the visible ones, and returns those whose given part is not
     * loaded yet.
     */
    private List<Instrument> getInstrumentsWithout(BeanPart part) {
        PropertyObjectTableModel<Instrument> model = table.getTable().getModel();
        List<Instrument> without = new ArrayList<Instrument>(model.getRowCount());
        for (int i = 0; i < model.getRowCount() ; i++) {
            Instrument inst = model.getRow(i);
            if (!inst.isPartLoaded(part)) {
                without.add(inst);
            }
        }
        return without;
    }
}
