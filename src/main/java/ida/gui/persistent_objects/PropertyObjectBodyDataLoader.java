package ida.gui.persistent_objects;

import ida.data.BeanPart;
import ida.data.IDABean;
import ida.gui.base_components.property_table.PropertyObjectTableLoader;
import ida.gui.base_components.property_table.PropertyObjectTableModel;
import ida.io.persistence.PersistenceEvent;
import ida.io.persistence.PersistenceMakros;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Loads the given bean parts into each bean, publishes each loaded bean for progress, then fires
 * one BeansUpdated event for all of them.
 */
public class PropertyObjectBodyDataLoader<PO extends IDABean> extends
		PropertyObjectTableLoader<PO> {

	/**
	 * the Logger
	 */
	private static final Logger log = Logger
			.getLogger(PropertyObjectBodyDataLoader.class);

	private final PO[] toLoad;
	/**
	 * how many of them are already in memory
	 */
	int loaded = 0;
	/**
	 * the number of property objects to be showed in the table
	 */
	private final int gesamt;

	/**
	 * Text für laden der Bean - Daten
	 */
	private static final Trans LOAD_INSTRUMENT_DATA = new Trans(
			"LOAD_BEAN_PARTS", "Ladevorgang für Datenteile gestartet");

	private final BeanPart[] parts;

	private long begin;

	public PropertyObjectBodyDataLoader(PropertyObjectTableModel<PO> tableModel,
			List<PO> toLoad, BeanPart... parts) {
		super(tableModel);
		// The array takes the runtime class of the first element, so a later element of an
		// incompatible class makes toArray throw ArrayStoreException. An empty list leaves toLoad
		// null and gesamt 0.
		if (!toLoad.isEmpty()) {
			// hack to get a typed array of PO
			@SuppressWarnings("unchecked")
			PO[] arr = (PO[]) Array.newInstance(toLoad.get(0).getClass(),
					toLoad.size());
			this.toLoad = toLoad.toArray(arr);
		} else {
			this.toLoad = null;
		}
		this.gesamt = toLoad.size();
		this.parts = parts;
		// At least one part is required; the check runs only after the fields are set.
		if (parts.length == 0) {
			throw new IllegalArgumentException(
					"Preloader with unknown BeanPart created");
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected PropertyObjectTableModel<PO> doInBackground() {
		initProgress(LOAD_INSTRUMENT_DATA.getTranslation(), getAllCount());
		begin = System.currentTimeMillis();
		PersistenceMakros pm = PersistenceMakros.getInstance();
		// Cancellation is checked before each bean. A cancelled run returns null and fires no
		// BeansUpdated event.
		for (PO p : toLoad) {
			if (isCancelled()) {
				return null;
			}
			pm.loadToBean(p, false, parts);
			if (p != null) {
				// a new part of the property table can be drawn
				publish(p);
			}
		}
		// notify that the parts of all beans in toLoad were updated
		pm.persistenceChanged(new PersistenceEvent(this,
				PersistenceEvent.PEventType.BeansUpdated, parts, toLoad));
		return this.poTableModel;
	}

	@Override
	protected void process(List<PO> chunks) {
		// count the loaded properties in total and increment the progress bar
		for (int i = 0; i < chunks.size(); i++) {
			for (DataLoaderListener listener : listeners) {
				listener.incrementProgressValue(null);
			}
			// Counts published beans, one progress step each, for the summary log in done().
			loaded++;

		}
	}

	@Override
	protected void done() {
		// begin is set when doInBackground starts.
		long took = (System.currentTimeMillis() - begin);
		log.info(loaded + " of " + gesamt + " instrument data parts ("
				+ Arrays.toString(parts) + ") loaded from persistence layer in "
				+ took + "ms");
		for (DataLoaderListener listener : listeners) {
			listener.finishProgress();
		}
	}

	public int getAllCount() {
		return gesamt;
	}

}
