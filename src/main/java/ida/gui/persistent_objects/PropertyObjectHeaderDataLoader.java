/*
 * Builds the set of saved IDs of one bean class that are not yet rows of the table model. In the
 * background it then loads their property headers with one bulk query and publishes each bean, so
 * that process appends it as a row and advances every listener's progress. The constructor fixes
 * the work list and its size, doInBackground consumes it, and done reports the count and the
 * elapsed time. IDs missing from the bulk result are fetched one by one, and the user is warned
 * when the bulk query or the whole load falls short.
 */
package ida.gui.persistent_objects;

import ida.base.gui.basement.UMH;
import ida.data.BeanCreationPermitter;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.gui.base_components.property_table.PropertyObjectTableLoader;
import ida.gui.base_components.property_table.PropertyObjectTableModel;
import ida.io.persistence.PersistenceMakros;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * lädt die Header (Property-Teile) aller gespeicherten Objekte der Bean-Klasse,
 * die noch nicht in der Tabelle enthalten sind
 *
 * @param <PO> type which is used for filling the table
 */
public class PropertyObjectHeaderDataLoader<PO extends IDABean> extends PropertyObjectTableLoader<PO> {

    private static final Logger log = Logger.getLogger(PropertyObjectHeaderDataLoader.class);

    public static final Trans LOAD_BEANS = new Trans("LOAD_BEANS", "Lade Objekte");

    /**
     * Sorted and free of duplicates, so beans are published in ascending ID order; filled only in
     * the constructor.
     */
    private final Set<String> toLoad;

    /**
     * Counts the rows actually added by process; done compares it with gesamt only in its log
     * line.
     */
    int loaded = 0;

    /**
     * Number of IDs to load, fixed at construction and used as the progress maximum.
     */
    private final int gesamt;

    private final Class<PO> beanClass;

    /**
     * Set at the start of doInBackground; done subtracts it to log the duration.
     */
    private long begin;

    public PropertyObjectHeaderDataLoader(PropertyObjectTableModel<PO> itm, Class<PO> beanClass) {
        super(itm);
        Set<String> initIDs = PersistenceMakros.getInstance().getAllSavedIDs(beanClass);
        toLoad = new TreeSet<String>();
        this.beanClass = beanClass;
        if (initIDs != null) {
            toLoad.addAll(initIDs);
        }
        // Drops IDs already present as rows: 10 saved IDs, 3 of them already in the table, leave 7
        // to load. Rows without an ID remove nothing.
        for (int i = 0; i < poTableModel.getRowCount(); i++) {
            PO loaded = poTableModel.getRow(i);
            if (loaded.getID() != null) {
                toLoad.remove(loaded.getID());
            }
        }
        this.gesamt = toLoad.size();
    }

    /**
     * Placeholders are filled in this order: preloaded count, expected count, class simple name,
     * missing count.
     */
    private static final Trans PRELOAD_INCOMPLETE = new Trans("PRELOAD_INCOMPLETE", "Nur %d der %d Objekte vom Typ '%s' konnten erfolgreich vorgeladen werden.\nDie fehlenden %d werden einzeln aus der Datenbank nachgefragt.");

    private static final Trans LOAD_INCOMPLETE = new Trans("LOAD_INCOMPLETE", "Nur %d von %d Objekte vom Typ '%s' konnten erfolgreich geladen werden.");

    @Override
    protected PropertyObjectTableModel<PO> doInBackground() {
        initProgress(LOAD_BEANS.getTranslation(), getAllCount());
        begin = System.currentTimeMillis();
        if (!toLoad.isEmpty()) {
            log.debug("Load " + beanClass.getSimpleName() + " headers from '" + PersistenceMakros.getInstance().getDataSourceName() + "' Sum:" + toLoad.size());
        } else {
            log.debug("No saved beans found");
        }
        PersistenceMakros pm = PersistenceMakros.getInstance();
        log.trace("query all properties of bean class " + beanClass.getName() + ", expected amount:" + toLoad.size());
        // The bulk load runs between acquiring and releasing the creation permit for this class.
        BeanCreationPermitter.acquireCreationPermit(beanClass);
        Map<String, PO> map = pm.loadAllHeaders(beanClass);
        BeanCreationPermitter.releaseCreationPermit(beanClass);
        // A null bulk result ends the worker with null before any row is published.
        if (map == null) {
            return null;
        }
        String msg = map.size() + " of " + toLoad.size() + " objects (headers/property parts) of class '" + beanClass.getName() + "' preloaded";
        if (map.size() == toLoad.size()) {
            log.info(msg);
        } else {
            log.warn(msg);
        }
        // With 5 of 7 headers preloaded, missing is 2 and the user is warned; zero or less gives
        // no warning.
        int missing = toLoad.size() - map.size();
        if (missing > 0) {
            UMH.warn(PRELOAD_INCOMPLETE.getTranslation(map.size(), toLoad.size(), beanClass.getSimpleName(), missing));
        }
        int published = 0;
        for (String id : toLoad) {
            // Checked before each ID, so a cancelled worker stops without publishing the rest.
            if (isCancelled()) {
                return null;
            }
            PO po = map.get(id);
            if (po == null) {
                log.warn("bean of class '" + beanClass.getName() + "' was not preloaded by general query, id=" + id);
                // Fallback for an ID absent from the bulk result: only its properties part is
                // loaded on its own, and a null result is skipped and counted as not loaded.
                po = PersistenceMakros.getInstance().loadBean(beanClass, id, BeanPart.PROPERTIES);
            }
            if (po != null) {
                published++;
                publish(po);
            }
        }
        // published counts beans handed to the table from both the bulk map and the single loads;
        // any shortfall is reported once.
        if (published < toLoad.size()) {
            UMH.warn(LOAD_INCOMPLETE.getTranslation(published, toLoad.size(), beanClass.getSimpleName()));
        }
        return poTableModel;
    }

    @Override
    protected void process(List<PO> chunks) {
        // Receives the published beans in batches; each bean adds one row and one progress step
        // per listener.
        for (PO i : chunks) {
            poTableModel.addRow(i);
            for (DataLoaderListener listener : listeners) {
                listener.incrementProgressValue(null);
            }
            loaded++;
        }
    }

    @Override
    protected void done() {
        log.debug(loaded + " of " + gesamt + " beans headers loaded from persistence layer in " + (System.currentTimeMillis() - begin) + "ms");
        for (DataLoaderListener listener : listeners) {
            listener.finishProgress();
        }
    }

    public int getAllCount() {
        return gesamt;
    }
}
