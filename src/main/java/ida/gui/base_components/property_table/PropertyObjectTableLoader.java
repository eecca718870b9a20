/*
 * Abstract SwingWorker base for filling a PropertyObjectTableModel with beans, where subclasses do
 * the loading and publish PO items. Registered DataLoaderListeners receive progress through three
 * helper methods: initProgress with a total count, incrementProgressValue once per item, and
 * finishProgress at the end. Each helper notifies every listener in the order the listeners were
 * added.
 */
package ida.gui.base_components.property_table;

import ida.data.IDABean;
import ida.gui.persistent_objects.DataLoaderListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingWorker;

/**
 * A SwingWorker for loading IDABeans and filling PropertyObjectTableModels.
 */
public abstract class PropertyObjectTableLoader<PO extends IDABean> extends SwingWorker<PropertyObjectTableModel<PO>, PO>
{
    protected final PropertyObjectTableModel<PO> poTableModel;
    /**
     * Listeners are kept in insertion order without a duplicate check, so a listener added twice
     * is notified twice.
     */
    protected final List<DataLoaderListener> listeners = new ArrayList<>(1);

    public PropertyObjectTableLoader(PropertyObjectTableModel<PO> poTableModel)
    {
        this.poTableModel = poTableModel;
    }

    protected void initProgress(String name, int allCount)
    {
        for (DataLoaderListener listener : listeners)
        {
            listener.initProgress(name, allCount);
        }
    }

    protected void incrementProgressValue(String next)
    {
        for (DataLoaderListener listener : listeners)
        {
            listener.incrementProgressValue(next);
        }
    }

    protected void finishProgress()
    {
        for (DataLoaderListener listener : listeners)
        {
            listener.finishProgress();
        }
    }

    public void addListener(DataLoaderListener listener)
    {
        listeners.add(listener);
    }
}
