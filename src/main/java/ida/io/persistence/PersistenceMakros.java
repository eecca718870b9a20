/*
 * Acts as a single shared front end to a Persistence backend: it keeps a per-class cache of loaded
 * beans keyed by ID, hands out new IDs, saves and loads whole beans or parts of them, and forwards
 * change events to registered PersistenceListeners. createInstance must run before getInstance
 * returns an object, and initAllowed must be true first unless Env.TEST_RUN is set. A save checks
 * edit rights, assigns an ID, writes through the backend, adds a change stamp, updates the cache
 * and fires an event. Between prepareMassChange and stopMassChange, events are queued and SQL
 * commits are held back, then everything is sent in one go. Loads use the cache first and fetch
 * only missing parts; external instruments are filled from their .dat or .szi file instead.
 */
package ida.io.persistence;

import ida.base.Env;
import ida.base.config.IdaPathOrUrl;
import ida.base.gui.basement.UMH;
import ida.config.user.UserData;
import ida.core.Application;
import ida.data.AbstractIDABean;
import ida.data.BeanCreationPermitter;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.IDABeans;
import ida.data.instrument.Instrument;
import ida.data.links.PersonLink;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.io.persistence.sql.DBConnector;
import ida.io.persistence.sql.SQLPersistence;
import ida.io.persistence.sql.tables.IDSeparator;
import ida.io.persistence.szi.InstrumentBinSerializer;
import ida.io.sda.SDADataSupport;
import ida.properties.PropertyKey;

import java.beans.PropertyVetoException;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Wrapper Class for Persistence.
 * 
 * Provides some notification functions and caches loaded objects.
 * 
 * Use always PersistenceMakros.getInstance() to obtain the PersistenceMakros
 */
public final class PersistenceMakros implements PersistenceListener {

	/**
	 * diagnostic object
	 */
	private final static Logger log = Logger.getLogger(PersistenceMakros.class);

	/**
	 * Each Trans holds a key and a German default text whose %s is filled with a display name,
	 * bean or ID. getTranslationLog feeds the log and getTranslation feeds the user message.
	 */
	private static final Trans ERROR_WHEN_SAVING_OBJECT = new Trans("ERROR_WHEN_SAVING_OBJECT",
			"Fehler beim Speichern des Objekts %s");
	private static final Trans CANNOT_SET_ID = new Trans("CANNOT_SET_ID", "ID %s kann nicht gesetzt werden.");
	public final static Trans EDIT_NOT_ALLOWED = new Trans("EDIT_NOT_ALLOWED",
			"Eine Änderung an %s ist aus urheberrechtlichen Gründen nicht gestattet");
	public final static Trans NO_MEASUREMENT_OBJECTS = new Trans("NO_MEASUREMENT_OBJECTS",
			"Für Objekte vom Typ '%s' sind keine Wölbungskurven definiert");

	/**
	 * Maps an instrument's external file to that instrument's ID. It stays null until
	 * getInstrumentRelatedToExternalFile first builds it, and the update and delete helpers do
	 * nothing while it is null.
	 */
	private transient Map<File, String> externalFileRelationCache = null;

	/**
	 * mapcaches for each beanclass the set of loaded beans
	 */
	private final Map<Class<? extends IDABean>, Map<String, IDABean>> cache;

	/**
	 * Must be set true before createInstance, otherwise the constructor throws outside test runs.
	 */
	public static boolean initAllowed = false;

	/**
	 * implementation of Persistence, for example SQLPersistence
	 */
	private Persistence persistenceImpl;
	/**
	 * Holds the result of persistenceImpl.init(). It stays false when init is skipped, returns
	 * false or throws.
	 */
	private boolean initialized = false;

	/**
	 * When false, the constructor never calls init on the backend, so initialized stays false.
	 */
	public static boolean INITIALIZE_PERSISTENCE = true;

	/**
	 * initialisation of instance of PersistenceMakros
	 * persistenceImpl = pi;
	 * 
	 * @param pi
	 * Persistence instance which can be initiated from a database or a
	 *            file system
	 */
	public static void createInstance(Persistence pi) {
		// Replaces any earlier instance; its cache, listeners and queued events are not carried
		// over.
		instance = new PersistenceMakros(pi);
	}

	/**
	 * Constructor of PersistenceMakros
	 * 
	 * @param pi
	 */
	private PersistenceMakros(Persistence pi) {
		persistenceImpl = pi;
		cache = new HashMap<>();

		// In test runs the constructor returns here with an empty cache and no backend init, but
		// the instance is still installed.
		if (!initAllowed) {
			if (Env.TEST_RUN)
				return;
			throw new RuntimeException(
					"initialization of persistence is not allowed in this early state of application load");
		}

		// A failing init is only logged, so an instance with an uninitialised backend is still
		// installed; isInitialized reports this.
		try {
			if (persistenceImpl != null && INITIALIZE_PERSISTENCE) {
				initialized = persistenceImpl.init();
			}
		}
		catch (Exception e) {
			log.warn("Persistenzschicht konnte nicht erzeugt werden", e);
		}
	}

	/**
	 * Starts a batch: saveBean queues its events instead of firing them, and an SQL backend stops
	 * committing. Pair each call with stopMassChange.
	 */
	public void prepareMassChange() {
		setKeepEvents(true);
		if (persistenceImpl instanceof SQLPersistence) {
			SQLPersistence sqlp = (SQLPersistence) persistenceImpl;
			sqlp.getDBConnector().setBlockCommits(true);
		}
	}

	/**
	 * Keeping is switched off before the queued events are fired, then commits are unblocked and
	 * one commit writes the whole batch.
	 */
	public void stopMassChange() {
		setKeepEvents(false);
		fireKeepedEvents();
		Persistence p = getPersistence();
		if (p instanceof SQLPersistence) {
			SQLPersistence sqlp = (SQLPersistence) p;
			sqlp.getDBConnector().setBlockCommits(false);
			sqlp.getDBConnector().commit();
		}
	}

	/**
	 * Keys by the bean's runtime class, so a subclass bean lands in its own map. An entry with the
	 * same ID is replaced, and since TreeMap rejects null keys the bean must already have an ID.
	 */
	public void cacheBean(IDABean bean) {
		getCacheMap(bean.getClass()).put(bean.getID(), bean);
	}

	/**
	 * Unchecked cast; the lookup uses the exact class given, not its subclasses.
	 */
	private <B extends IDABean> B getCachedBean(Class<B> clazz, String id) {
		return (B) getCacheMap(clazz).get(id);
	}

	/**
	 * Synchronized so that two threads asking for a new class share one map. TreeMap keeps IDs
	 * sorted, so getAllBeans yields beans in ID order.
	 */
	private synchronized Map<String, IDABean> getCacheMap(Class<? extends IDABean> clazz) {
		return cache.computeIfAbsent(clazz, k -> new TreeMap<>());
	}

	/**
	 * The only PersistenceMakros allowed
	 */
	private static PersistenceMakros instance;

	/**
	 * @return the only allowed instance of PersistenceMakros
	 */
	public static PersistenceMakros getInstance() {
		// Null until createInstance has run.
		return instance;
	}

	/**
	 * map to provide unique ids
	 */
	private final transient Map<String, List<Integer>> newIDSMap = new HashMap<>();

	/**
	 * gets a new id for the beanclass and the prefix
	 * the method considers also the ids that are currently not used for an existing bean!
	 * 
	 * @param beanClass
	 * @param prefix
	 * @return highest id number for the beanclass and the prefix plus one, adjusted with prefix
	 */
	public String getNewID(Class<? extends IDABean> beanClass, String prefix) {
		// The session key joins the class's DB character with the prefix, so numbers handed out
		// are tracked per class and prefix. Saved IDs are filtered by the bare prefix only.
		String cpref = AbstractIDABean.getDBChar(beanClass) + prefix;
		Set<String> allIDs = persistenceImpl.getAllSavedIDs(beanClass);
		int max = 0;
		if (allIDs != null && !allIDs.isEmpty()) {
			for (String id : allIDs) {
				if (!id.startsWith(prefix))
					continue;
				Integer idNr = IDSeparator.getIDNR(id);
				if (idNr <= max)
					continue;
				max = idNr;
			}
		}
		// Numbers handed out in this session but not yet saved also count, so two unsaved new
		// beans never get the same number. Example: stored numbers 3 and 7 for the prefix and 8
		// already handed out give max 8, so the result is the prefix plus 9.
		List<Integer> newIDS = newIDSMap.get(cpref);
		if (newIDS == null) {
			newIDS = new ArrayList<>(1);
			newIDSMap.put(cpref, newIDS);
		}
		else {
			for (Integer id : newIDS) {
				if (id > max)
					max = id;
			}
		}
		int newID = max + 1;
		newIDS.add(newID);
		return prefix + newID;
	}

	/**
	 * Asks the person for at most one related person among the cached persons; returns it or null.
	 */
	public IDABean getRelatedPerson(Person p) {
		Person[] rel = p.getRelatedPersons(getAllPersons(), 1);
		return (rel != null && rel.length > 0) ? rel[0] : null;
	}

	/**
	 * The file-to-ID map is built once from cached instruments only. The found instrument is then
	 * loaded with its properties and rechecked against the file, returning null if it no longer
	 * matches.
	 */
	public Instrument getInstrumentRelatedToExternalFile(File externalFile) {
		if (externalFile == null)
			return null;

		if (externalFileRelationCache == null) {
			externalFileRelationCache = new HashMap<>();
			for (Instrument i : getAllInstruments()) {
				File externalFileI = i.getExternalInstrumentFile();
				if (externalFileI != null)
					externalFileRelationCache.put(externalFileI, i.getID());
			}
		}
		String id = externalFileRelationCache.get(externalFile);
		if (id == null)
			return null;

		Instrument i = loadBean(Instrument.class, id, BeanPart.PROPERTIES);
		if (i == null || i.getExternalFile() == null || !i.getExternalInstrumentFile().equals(externalFile))
			return null;
		return i;
	}

	/**
	 * A bean without an ID counts as not persistent without asking the backend; after
	 * closePersistence this throws.
	 */
	public Boolean isIDPersistent(IDABean bean) {
		String id = bean.getID();
		if (id == null) {
			return false;
		}
		if (persistenceImpl == null) {
			throw new RuntimeException("Persistence is not initialized");
		}
		return persistenceImpl.isPersistent(bean.getClass(), id);
	}

	/**
	 * Save Bean and statistics beans in Set <code>partsSet</code>
	 * 
	 * @param bean
	 * IDA-specific bean object, i.e. Person or Instrument
	 * @param partsSet
	 * what parts of bean will to save
	 * @param doBacklink
	 */
	public boolean saveBean(IDABean bean, Set<BeanPart> partsSet, boolean doBacklink) {
		// Copies the set into an array in set iteration order and delegates.
		BeanPart[] partsArr = new BeanPart[partsSet.size()];
		int i = 0;
		for (BeanPart part : partsSet) {
			partsArr[i] = part;
			++i;
		}
		return saveBean(bean, doBacklink, partsArr);
	}

	/**
	 * Writes only the IDENTICAL property of an internal person that has an ID, and only when that
	 * key is typed PersonLink[]. No change stamp, cache update or event follows. Returns true only
	 * for a change without error.
	 */
	public boolean saveBeanIdentities(Person person, boolean doBacklink) {
		if (Env.TEST_RUN)
			return false;
		if (!person.isInternal())
			return false;
		String iid = person.getID();
		if (iid == null)
			return false;

		PropertyKey<PersonLink[]> pk = (PropertyKey<PersonLink[]>) person
			.getPropertyKey(ExpectedPersonKeys.IDENTICAL.toString());
		if (pk == null || !pk.getPropertyClass().equals(PersonLink[].class))
			return false;

		SaveOperation operation;
		try {
			operation = persistenceImpl.saveFields(person, doBacklink, pk);
		}
		catch (Exception e) {
			log.error(ERROR_WHEN_SAVING_OBJECT.getTranslationLog(person.getDisplayName()), e);
			UMH.error(ERROR_WHEN_SAVING_OBJECT.getTranslation(person.getDisplayName()), e);
			return false;
		}
		return operation != null && operation.isChange() && !operation.isError();
	}

	/**
	 * Save Bean and statistics beans
	 * 
	 * @param bean
	 * IDA-specific bean object, i.e. Person or Instrument
	 * @param partsArr
	 * what parts of bean will to save
	 * @param doBacklink
	 */
	public boolean saveBean(IDABean bean, boolean doBacklink, BeanPart... partsArr) {
		// Uses the defaults: change stamp on and edit rights checked.
		return saveBean(bean, doBacklink, true, true, partsArr);
	}

	public boolean saveBean(IDABean bean, boolean doBacklink, boolean doChangeStamp, BeanPart... partsArr) {
		return saveBean(bean, doBacklink, doChangeStamp, true, partsArr);
	}

	/**
	 * Save Bean and statistics beans
	 * 
	 * @param bean
	 * IDA-specific bean object, i.e. Person or Instrument
	 * @param partsArr
	 * what parts of bean will to save
	 * @param doBacklink
	 */
	public boolean saveBean(IDABean bean, boolean doBacklink, boolean doChangeStamp, boolean checkEditRights,
			BeanPart... partsArr) {
		// In test runs nothing is written and false is returned.
		if (Env.TEST_RUN)
			return false;
		// Edit rights block only internal beans. The user warning is skipped while events are
		// kept, so a batch does not show one message per bean.
		if (checkEditRights && !UserData.isAllowedEdit(bean) && bean.isInternal()) {
			log.warn(EDIT_NOT_ALLOWED.getTranslationLog(bean.getDisplayName()));
			if (!getInstance().isKeepEvents())
				UMH.warn(EDIT_NOT_ALLOWED.getTranslation(bean.getDisplayName()));
			return false;
		}
		Set<BeanPart> parts = new HashSet<>();
		// Decided before an ID is assigned, so a bean without an ID always counts as new.
		boolean update = isIDPersistent(bean);

		// load all data if not already in db
		if (!update) {
			// A new bean is written with every part, whatever the caller asked for.
			parts.add(BeanPart.ALL);
		}
		else {
			// An external bean saves the requested parts as given. For an internal bean, requested
			// parts not yet loaded are first fetched with loadToBean, which also fires a
			// BeansUpdated event, and are then saved with the others.
			if (!bean.isInternal()) {
				parts.addAll(Arrays.asList(partsArr));
			}
			else {
				Set<BeanPart> toLoad = new HashSet<>();
				for (BeanPart part : partsArr) {
					if (!bean.isPartLoaded(part))
						toLoad.add(part);
					else
						parts.add(part);
				}
				if (!toLoad.isEmpty())
					loadToBean(bean, toLoad.toArray(new BeanPart[0]));
				parts.addAll(toLoad);
			}
		}

		String iid = bean.getID();
		// A missing ID is made from the user's prefix via getNewID; without a prefix nothing is
		// saved.
		if (iid == null) {
			String prefix = UserData.getUserPrefix();
			if (prefix == null)
				return false;
			iid = getInstance().getNewID(bean.getClass(), prefix);
			try {
				bean.setID(iid);
			}
			catch (PropertyVetoException e) {
				log.warn(ERROR_WHEN_SAVING_OBJECT.getTranslationLog(bean) + ":"
						+ CANNOT_SET_ID.getTranslationLog(iid), e);
				UMH.warn(ERROR_WHEN_SAVING_OBJECT.getTranslation(bean) + ":" + CANNOT_SET_ID.getTranslation(iid), e);
				return false;
			}
		}

		log.info("Save bean '" + bean.getDisplayName() + "' parts:" + Arrays.toString(parts.toArray(new BeanPart[0])));

		SaveOperation operation;
		try {
			// A backend exception is logged, shown to the user as an error, and turned into false.
			operation = persistenceImpl.saveBean(bean, parts, doBacklink);
		}
		catch (Exception e) {
			log.error(ERROR_WHEN_SAVING_OBJECT.getTranslationLog(bean.getDisplayName()), e);
			UMH.error(ERROR_WHEN_SAVING_OBJECT.getTranslation(bean.getDisplayName()), e);
			return false;
		}
		// Nothing is cached, stamped or fired when the backend reports no change.
		if (operation == null || !operation.isChange())
			return false;

		// An update always gets a change stamp; a new bean gets one only if it has no last-change
		// value yet. The stamp write is attached to the operation as a sub-save.
		if (doChangeStamp && operation.isChange()) {
			if (operation.isUpdate() || bean.getLastChange() == null)
				operation.addSubSave(persistenceImpl.setChanged(bean));
		}
		// After a successful save the bean is cached and marked internal.
		cacheBean(bean);
		bean.setInternal(true);
		PersistenceEvent e;
		if (operation.isChange()) {
			// SQL backends finish the operation on their connector.
			if (persistenceImpl instanceof SQLPersistence)
				operation.finish(((SQLPersistence) persistenceImpl).getDBConnector());
			updateExternalFileRelationCache(bean);
			// The event carries the caller's partsArr, not the computed parts set. When events are
			// kept it is queued; otherwise it is fired, and then one property change with null old
			// and new values is sent per saved part name.
			e = new PersistenceEvent(this, update ? PersistenceEvent.PEventType.BeansUpdated
					: PersistenceEvent.PEventType.BeansAdded, partsArr, bean);
			if (keepEvents)
				events.add(e);
			else {
				firePersistenceChanged(e);
				for (BeanPart part : parts) {
					bean.getPropertyChangeSupport().firePropertyChange(part.toString(), null, null);
				}
			}
		}
		return true;
	}

	/**
	 * Events queued while keepEvents is true; emptied only by fireKeepedEvents.
	 */
	private final List<PersistenceEvent> events = new ArrayList<>();
	private boolean keepEvents = false;

	/**
	 * Groups queued events by type and fires one event per type with all their beans and part ALL.
	 * Example: BeansUpdated for A, BeansUpdated for B and BeansAdded for C become Updated [A, B]
	 * and Added [C]. Type order follows HashMap iteration, and a bean saved twice appears twice.
	 */
	public void fireKeepedEvents() {

		Map<PersistenceEvent.PEventType, List<IDABean>> typeEvents = new HashMap<>();
		for (PersistenceEvent e : events) {
			List<IDABean> list = typeEvents.computeIfAbsent(e.getEventType(), k -> new ArrayList<>(10));
			list.addAll(Arrays.asList(e.getBeans()));
		}

		for (PersistenceEvent.PEventType type : typeEvents.keySet()) {
			List<IDABean> list = typeEvents.get(type);
			IDABean[] arr = list.toArray(new IDABean[0]);

			PersistenceEvent consolidatedEvent = new PersistenceEvent(this, type, new BeanPart[] {BeanPart.ALL}, arr);
			firePersistenceChanged(consolidatedEvent);
		}

		events.clear();
	}

	public boolean isKeepEvents() {
		return keepEvents;
	}

	public void setKeepEvents(boolean keepEvents) {
		this.keepEvents = keepEvents;
	}

	/**
	 * Returns the cached bean when every requested part is loaded; with no parts, any cached bean
	 * counts. An ID the backend does not know gives null. Otherwise the missing parts are loaded
	 * into the cached bean, or a new bean is loaded and cached.
	 */
	public synchronized <B extends IDABean> B loadBean(Class<B> beanClass, String id, BeanPart... parts) {
		B b = getCachedBean(beanClass, id);
		if (isLoaded(b, parts))
			return b;
		if (!persistenceImpl.isPersistent(beanClass, id))
			return null;

		if (b == null) {
			log.trace("loading bean of class " + beanClass.getSimpleName() + " and id " + id + ", bean parts:"
					+ Arrays.toString(parts));
		}

		Set<BeanPart> partsSet = new HashSet<>(Arrays.asList(parts));
		if (b != null)
			persistenceImpl.loadToBean(b, partsSet);
		else {
			// wait until bean creation is permitted, then retry
			if (!BeanCreationPermitter.isCreationPermitted(beanClass)) {
				// Acquiring and releasing the permit blocks until creation is allowed, then the
				// whole lookup is retried. This wait happens while holding this object's lock.
				BeanCreationPermitter.acquireCreationPermit(beanClass);
				BeanCreationPermitter.releaseCreationPermit(beanClass);
				return loadBean(beanClass, id, parts);
			}

			b = persistenceImpl.loadBean(beanClass, id, partsSet);
			cacheBean(b);
		}
		// Every bean returned from storage is marked internal.
		b.setInternal(true);
		return b;

	}

	/**
	 * Never touches the backend: it returns the cached bean only when all requested parts are
	 * loaded, otherwise null.
	 */
	public synchronized <B extends IDABean> B loadBeanFromCache(Class<B> beanClass, String id, BeanPart... parts) {
		B b = getCachedBean(beanClass, id);
		return isLoaded(b, parts) ? b : null;
	}

	/**
	 * A null bean is never loaded; with an empty parts list any cached bean counts as loaded.
	 */
	private boolean isLoaded(IDABean b, BeanPart... parts) {
		if (b != null) {
			boolean allLoaded = true;
			for (BeanPart part : parts) {
				if (!b.isPartLoaded(part))
					allLoaded = false;
			}
			if (allLoaded) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Informs listeners by default.
	 */
	public <B extends IDABean> void loadToBean(B bean, BeanPart... parts) {
		loadToBean(bean, true, parts);
	}

	public void fireBeanUpdate(BeanPart part) {
		fireBeanUpdate(new BeanPart[] {part});
	}

	/**
	 * The event names the parts but no beans.
	 */
	public void fireBeanUpdate(BeanPart parts[]) {
		firePersistenceChanged(new PersistenceEvent(this, PersistenceEvent.PEventType.BeansUpdated, parts));
	}

	/**
	 * Does nothing for a null bean, a fully loaded bean or a closed backend, and only asks for
	 * parts not yet loaded. Internal beans load from the backend and may fire BeansUpdated.
	 * External beans are handled only if they are instruments, and then no event is fired.
	 */
	public synchronized <B extends IDABean> void loadToBean(B bean, boolean informListeners, BeanPart... parts) {
		if (bean == null || bean.isPartLoaded(BeanPart.ALL) || persistenceImpl == null)
			return;

		// remove already loaded parts
		List<BeanPart> remaining = new ArrayList<>(parts.length);
		for (BeanPart part : parts) {
			if (!bean.isPartLoaded(part))
				remaining.add(part);
		}
		if (remaining.isEmpty())
			return;
		parts = remaining.toArray(new BeanPart[0]);

		if (bean.isInternal()) {
			Set<BeanPart> partsSet = new HashSet<>(Arrays.asList(parts));
			log.trace("loading bean parts of internal " + bean.getClass().getSimpleName() + " " + bean.getDisplayName()
					+ ", bean parts:" + Arrays.toString(parts));
			persistenceImpl.loadToBean(bean, partsSet);
			if (informListeners)
				firePersistenceChanged(new PersistenceEvent(this, PersistenceEvent.PEventType.BeansUpdated, parts, bean));
			return;
		}
		if (!(bean instanceof Instrument)) {
			return;
		}
		Instrument instrument = (Instrument) bean;
		log.info("loading bean parts of external instrument " + bean.getDisplayName() + ", bean parts:"
				+ Arrays.toString(parts));
		File externalFile = instrument.getExternalInstrumentFile();
		// An external instrument without a file only gets its measurement initialised.
		if (externalFile == null) {
			instrument.initMeasurement();
			return;
		}

		// The extension test is case-insensitive. Files ending in neither dat nor szi load
		// nothing.
		String namel = externalFile.getName().toLowerCase();
		if (namel.endsWith("dat")) {
			// The .dat reader runs only while measurement objects or values are still missing.
			if (!bean.isPartLoaded(BeanPart.MEASUREMENT_OBJECTS) || !bean.isPartLoaded(BeanPart.MEASUREMENT_VALUES)) {
				SDADataSupport.readMeasuredData(instrument);
			}
		}
		else if (namel.endsWith("szi")) {
			// A .szi file is deserialised in full. Graphs, measured values, properties and photo
			// album are copied into the existing bean, so references to it stay valid, and the
			// file is added back.
			IDABean des = InstrumentBinSerializer.deserializeAndMigrate(externalFile, false);
			if (!(des instanceof Instrument)) {
				return;
			}
			Instrument fullInstrument = (Instrument) des;
			instrument.setGraphs(fullInstrument.getGraphs());
			instrument.setMeasuredValues(fullInstrument.getMeasuredValues());
			instrument.setProperties(fullInstrument.getProperties(false));
			instrument.setPhotoAlbum(fullInstrument.getPhotoAlbum());
			instrument.addExternalFile(externalFile);
		}

	}

	/**
	 * Returns null rather than an empty map. Every header bean is cached, replacing cached beans
	 * with the same ID.
	 */
	public <B extends IDABean> Map<String, B> loadAllHeaders(Class<B> beanClass) {
		Map<String, B> beans = persistenceImpl.loadAllHeaders(beanClass);
		if (beans == null || beans.isEmpty())
			return null;
		for (B bean : beans.values()) {
			this.cacheBean(bean);
		}
		return beans;
	}

	/**
	 * No-op until the file map exists or for non-instruments. An instrument without a file loses
	 * its entry; otherwise its file is mapped to its ID, and an earlier different file for the
	 * same ID stays mapped.
	 */
	public void updateExternalFileRelationCache(IDABean bean) {
		if (externalFileRelationCache == null)
			return;
		if (!(bean instanceof Instrument))
			return;
		Instrument i = (Instrument) bean;
		File iFile = i.getExternalInstrumentFile();
		if (iFile == null) {
			for (File f : externalFileRelationCache.keySet()) {
				String id = externalFileRelationCache.get(f);
				if (id != null && id.equals(i.getID())) {
					externalFileRelationCache.remove(f);
					// Stopping right after the removal avoids a ConcurrentModificationException
					// from iterating the key set further.
					break;
				}
			}
			return;
		}

		externalFileRelationCache.put(iFile, i.getID());
	}

	/**
	 * List of all PersistenceListeners
	 */
	private final List<PersistenceListener> listenerList = new LinkedList<>();

	/**
	 * Informs all PersistenceListeners in <code>listenerList</code>
	 * about the Persistence change <code>ev</code>
	 * 
	 * @param ev
	 */
	private void firePersistenceChanged(PersistenceEvent ev) {
		// Listeners run in registration order on the calling thread.
		for (PersistenceListener pl : listenerList) {
			pl.persistenceChanged(ev);
		}
	}

	/**
	 * adds a PersitenceListener
	 * 
	 * @param pl
	 */
	public void addPersistenceListener(PersistenceListener pl) {
		// No duplicate check: a listener added twice is notified twice.
		listenerList.add(pl);
	}

	/**
	 * Is only a shortcut for <code>firePersistenceChanged</code>
	 */
	@Override
	public void persistenceChanged(PersistenceEvent e) {
		firePersistenceChanged(e);
	}

	/**
	 * Afterwards isIDPersistent throws, deleteBean and isChanged return false, and loadToBean
	 * returns without loading.
	 */
	public synchronized void closePersistence() {
		if (persistenceImpl != null) {
			persistenceImpl.close();
			persistenceImpl = null;
		}
	}

	public Set<String> getAllSavedIDs(Class<? extends IDABean> beanClass) {
		return persistenceImpl.getAllSavedIDs(beanClass);
	}

	public String getDataSourceName() {
		return persistenceImpl.getDataSourceName();
	}

	public Persistence getPersistence() {
		return persistenceImpl;
	}

	/**
	 * Only after a successful backend delete: the bean leaves the cache and the file map, and
	 * BeansDeleted is fired with the cached bean, which is null if it was never cached.
	 */
	public boolean deleteBean(Class<? extends IDABean> beanClass, String id) {
		if (persistenceImpl == null)
			return false;
		boolean res = persistenceImpl.deleteBean(beanClass, id);
		if (res) {
			Map<String, IDABean> clCache = getCacheMap(beanClass);
			IDABean bean = clCache.get(id);
			clCache.remove(id);
			deleteFromExternalFileRelationCache(beanClass, id);
			firePersistenceChanged(new PersistenceEvent(this, PersistenceEvent.PEventType.BeansDeleted, null, bean));
		}
		return res;
	}

	private void deleteFromExternalFileRelationCache(Class<? extends IDABean> beanClass, String id) {
		// Only the exact Instrument class is handled, matching the map built from
		// getAllInstruments.
		if (beanClass != Instrument.class || externalFileRelationCache == null)
			return;
		File toRemove = null;
		for (File f : externalFileRelationCache.keySet()) {
			String iid = externalFileRelationCache.get(f);
			if (iid.equals(id)) {
				toRemove = f;
				break;
			}
		}
		if (toRemove != null)
			externalFileRelationCache.remove(toRemove);
	}

	public boolean isChanged() {
		return persistenceImpl != null && persistenceImpl.isChanged();
	}

	/**
	 * A live view of the cached values for this class, in ID order. It holds only beans loaded so
	 * far, not everything stored.
	 */
	public <T extends IDABean> Collection<T> getAllBeans(Class<T> cl) {
		return (Collection<T>) (Collection<?>) getCacheMap(cl).values();
	}

	public List<IDABean> getAllBeans(File dbFile, IDABeans... beanTypes) {
		// Another database file is read through its own connection. Beans found there are marked
		// external and are not put into the cache. Null or no beanTypes means all bean classes.
		DBConnector con = new DBConnector(() -> new IdaPathOrUrl(dbFile.getAbsolutePath()));
		// If the connection cannot be opened, an empty list is returned.
		if (!con.openConnection())
			return Collections.emptyList();

		SQLPersistence p = new SQLPersistence(con, true);
		p.init();
		List<IDABean> beans = new ArrayList<>();
		List<Class<? extends IDABean>> beanClasses;
		if (beanTypes != null && beanTypes.length > 0) {
			beanClasses = Arrays.stream(beanTypes).map(IDABeans::getBeanClass).collect(Collectors.toList());
		}
		else {
			beanClasses = IDABeans.getBeanClasses();
		}
		for (Class<? extends IDABean> beanClass : beanClasses) {
			Set<String> ids = p.getAllSavedIDs(beanClass);
			if (ids != null) {

				// Progress is logged at most every 300 ms; for example, 150 of 600 done logs 25%.
				int all = ids.size();
				log.debug("Start loading " + all + " beans from " + dbFile.getAbsolutePath());
				int done = 0;
				long lastLog = System.currentTimeMillis();

				for (String id : ids) {
					Set<BeanPart> set = new HashSet<>();
					set.add(BeanPart.ALL);
					IDABean bean = p.loadBean(beanClass, id, set);
					if (bean != null) {
						// Marked external so later loads of these beans skip this backend.
						bean.setInternal(false);
						beans.add(bean);
					}
					++done;
					long currentLog = System.currentTimeMillis();
					if (currentLog - lastLog >= 300) {
						int percent = (int) ((float) done / all * 100);
						log.debug("loaded " + percent + "% (" + done + " of " + all + ") "
								+ Application.getResourceInfo());
						lastLog = currentLog;
					}
				}
			}
		}
		// The connection is closed only after every class has been read.
		con.closeConnection();
		return beans;
	}

	public Collection<Person> getAllPersons() {
		return getAllBeans(Person.class);
	}

	public Collection<Instrument> getAllInstruments() {
		return getAllBeans(Instrument.class);
	}

	/**
	 * Edit rights for the new ID are checked before the old ID is deleted: a refused re-key sets the
	 * old ID back and leaves the object stored under it. If the delete fails nothing is saved. The
	 * save writes all parts without backlinks or change stamp.
	 */
	public boolean saveAfterIdChange(IDABean bean, String oldBeanID) {
		if (!UserData.isAllowedEdit(bean) && bean.isInternal()) {
			log.warn(EDIT_NOT_ALLOWED.getTranslationLog(bean.getDisplayName()));
			UMH.warn(EDIT_NOT_ALLOWED.getTranslation(bean.getDisplayName()));
			try {
				bean.setID(oldBeanID);
			}
			catch (PropertyVetoException e) {
				log.error("cannot set back ID " + oldBeanID + " of bean " + bean.getDisplayName(), e);
			}
			return false;
		}
		if (!deleteBean(bean.getClass(), oldBeanID))
			return false;
		// The bean was just deleted under its old ID, so it is saved under the new ID with all
		// parts.
		return saveBean(bean, false, false, BeanPart.ALL);
	}

	/**
	 * Built lazily per class and never refreshed, so IDs saved after the first findBean call for a
	 * class are not found.
	 */
	private Map<Class<? extends IDABean>, Map<Integer, String>> nrPrefixMap;

	/**
	 * Finds a bean by its ID number alone, using the single prefix seen with that number. Numbers
	 * used with several prefixes, or not stored at all, return null.
	 */
	public <B extends IDABean> B findBean(Class<B> cl, int nr) {
		if (nrPrefixMap == null)
			nrPrefixMap = new HashMap<>();
		Map<Integer, String> clPrefixMap = nrPrefixMap.get(cl);
		if (clPrefixMap == null) {
			clPrefixMap = new HashMap<>();
			nrPrefixMap.put(cl, clPrefixMap);
			fillUniqueNrPrefixMap(cl, clPrefixMap);
		}
		String prefix = clPrefixMap.get(nr);
		if (prefix == null)
			return null;
		String id = prefix + nr;
		return loadBean(cl, id, BeanPart.PROPERTIES);
	}

	// maps each id number to its prefix; numbers used with several prefixes are left out
	private <B extends IDABean> void fillUniqueNrPrefixMap(Class<B> cl, Map<Integer, String> clPrefixMap) {
		Set<Integer> rem = new HashSet<>();
		for (String id : getAllSavedIDs(cl)) {
			int nr = IDSeparator.getIDNR(id);
			String pref = IDSeparator.getPrefix(id);
			// IDs without a prefix are ignored; a number seen again under any prefix is collected
			// for removal.
			if (pref == null || pref.isEmpty())
				continue;
			if (clPrefixMap.containsKey(nr))
				rem.add(nr);
			else
				clPrefixMap.put(nr, pref);
		}
		for (Integer i : rem)
			clPrefixMap.remove(i);

	}

	public boolean isInitialized() {
		return initialized;
	}

}
