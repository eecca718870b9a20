/*
 * Implements the Persistence contract on a relational database reached through a DBConnector. The
 * constructor reads queryFileLinks.properties from the standard database config directory and
 * loads one SQL query file per table. It builds a query helper for each table; the measurement and
 * photo helpers share the properties-table helper. init must succeed before checkInit lets most
 * operations through. Saves write the BEANS row first and then the requested parts, while loads
 * fill in only the parts a bean has not loaded yet. Two caches are kept: saved bean IDs per class,
 * and the whole properties table, which saves and deletes drop.
 */
package ida.io.persistence.sql;

import ida.base.config.PathVariableResolver;
import ida.base.gui.basement.UMH;
import ida.base.io.PropertyIO;
import ida.config.database.DBCKeys;
import ida.config.database.DatabaseConfig;
import ida.core.ConfigFolderInfo;
import ida.data.AbstractIDABean;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;
import ida.data.person.Person;
import ida.data.photo.PhotoAlbum;
import ida.data.properties.IDADate;
import ida.io.persistence.Persistence;
import ida.io.persistence.PersistenceMakros;
import ida.io.persistence.SaveOperation;
import ida.io.persistence.sql.tables.IDSeparator;
import ida.io.persistence.sql.tables.SQL0ApplicationInfoTable;
import ida.io.persistence.sql.tables.SQL1BeansTable;
import ida.io.persistence.sql.tables.SQL2PropertiesTable;
import ida.io.persistence.sql.tables.SQL3MeasurementValuesTable;
import ida.io.persistence.sql.tables.SQL4MeasurementObjectsTable;
import ida.io.persistence.sql.tables.SQL5PhotoCategoriesTable;
import ida.io.persistence.sql.tables.SQL6PhotosTable;
import ida.properties.PropertyKey;

import java.beans.PropertyVetoException;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * {@link Persistence} context implementation interfacing a database.
 *
 */
public class SQLPersistence implements Persistence {

	private static final Logger log = Logger.getLogger(SQLPersistence.class);

	/** Standard-Befehl zum Löschen eines Beans aus einer Tabelle (Tabellenname, ID-Spalte). */
	private String deleteBeanFromTable = "delete from %s where %s = ?;";

	// Messages
	private static final Trans ERROR_LOADING_HEADER = new Trans(
			"ERROR_LOADING_HEADER",
			"Fehler beim Laden der Header-Daten zu %s"
			);

	/** Name der Properties-Datei mit den Pfaden zu den Dateien mit den SQL-Befehlen. */
	private static final String QUERY_FILE_LINKS_PROPERTIES_FILE = "queryFileLinks.properties";

	/**
	 * When true, getAllSavedIDs answers from allIDCache before it queries the BEANS table.
	 */
	public static final boolean cache = true;

	/** True: Tabellen, die nicht vorhanden sind, werden angelegt */
	public static boolean CREATE_MISSING_TABLES_ON_INIT = true;

	/**
	 * Set to true only at the end of a successful init, once the tables are checked; checkInit
	 * reads it.
	 */
	private boolean initialized = false;

	/** Speichert alle gemäß diesem Kontext persistent gespeicherten Bean-IDs (ohne Typenkennung). */
	private final Map<Class<? extends IDABean>, Set<String>> allIDCache = new HashMap<>();

	/**
	 * Shared instance, created lazily by getInstance and reset to null by clearInstance so the
	 * next getInstance builds a new one.
	 */
	private static SQLPersistence instance;

	/**
	 * Maps each database ID (type character plus bean ID) to its stored properties. Null means the
	 * table must be read again; saveFields, saveBean and deleteBean set it to null.
	 */
	private Map<String, Properties> cachedPropertiesTable;

	/** True, wenn ein Bean gespeichert oder gelöscht wurde. Bei false kann der DB-Context ohne Speichern geschlossen werden */
	private boolean changes = false;

	/** Query-Zugang für die APPLICATION_INFO-Tabelle. */
	private final SQL0ApplicationInfoTable appInfoQueries;
	/** Query-Zugang für die BEANS-Tabelle. */
	private final SQL1BeansTable beansQueries;
	/** Query-Zugang für die PROPERTIES-Tabelle. */
	private final SQL2PropertiesTable propertiesQueries;
	/** Query-Zugang für die MEASUREMENT_VALUES-Tabelle. */
	private final SQL3MeasurementValuesTable mvQueries;
	/** Query-Zugang für die MEASUREMENT_OBJECTS-Tabelle. */
	private final SQL4MeasurementObjectsTable moQueries;
	/** Query-Zugang für die Foto-Tabellen. */
	private final SQLPhotos sqlPhotos;
	/** Query-Zugang für die interne Tabelle mit Infos über die gegenwärtig belegten Tabellen in der DB. */
	private final SQLTableInfos tableInfos;

	/** ResSource dieser Persistence (Verbindung zur Datenbank). */
	private final DBConnector connector;

	/** If {@code true}, only read access to the table is allowed (nothing will be saved). */
	private final boolean readOnly;

	/**
	 * Konstruktor.
	 * @param connector DB-connector containing the connection details
	 * @param readOnly open the datasource in read only mode
	 */
	public SQLPersistence(final DBConnector connector, final boolean readOnly) {
		// The connector and readOnly flag are stored before any query helper is built, because the
		// helpers below receive the connector or its DBOperations.
		this.connector = connector;
		this.readOnly = readOnly;

		// load query file link config
		final File pf = getQueryFileLinksPropertiesFile();
		// If the link file is missing, props stays null and getPropertiesRelTo returns null for
		// every table key, so each helper gets a null query configuration.
		Properties props = null;
		if (pf.exists()) {
			props = new PropertyIO().readPropertyFile(pf);
		} else {
			log.warn("cannot find db query file links properties in '" + pf.getAbsolutePath()
					+ "': Use default SQL query syntax everywhere in IDA");
		}

		// load SQL query config
		final File dir = pf.getParentFile();
		// The GENERAL query file holds the bean deletion template and the queries used by
		// SQLTableInfos. A configured template must keep two %s slots (table, ID column) and one ?
		// parameter, as the private deleteBean fills them in that order.
		final Properties generalSQLQueries = getPropertiesRelTo(props, dir, "GENERAL");
		final String deleteBeanFromTable = generalSQLQueries == null ? null
				: generalSQLQueries.getProperty("deleteBeanFromTable");
		if (deleteBeanFromTable != null) {
			this.deleteBeanFromTable = deleteBeanFromTable;
		} else {
			log.warn("no configuration for bean deletion. Using default query syntax");
		}
		// All table helpers share the DBOperations object of this single connector.
		final DBOperations operations = connector.getDBOperations();
		tableInfos = new SQLTableInfos(generalSQLQueries, operations);

		appInfoQueries = new SQL0ApplicationInfoTable(tableInfos, getPropertiesRelTo(props, dir, "APPLICATION_INFO"),
				connector);

		beansQueries = new SQL1BeansTable(getPropertiesRelTo(props, dir, "BEANS"), operations);

		propertiesQueries = new SQL2PropertiesTable(getPropertiesRelTo(props, dir, "PROPERTIES"), connector);

		// The measurement-value, measurement-object and photo helpers all receive
		// propertiesQueries, so they work with the same properties-table helper as this class.
		mvQueries = new SQL3MeasurementValuesTable(propertiesQueries,
				getPropertiesRelTo(props, dir, "MEASUREMENT_VALUES"), operations);

		moQueries = new SQL4MeasurementObjectsTable(propertiesQueries,
				getPropertiesRelTo(props, dir, "MEASUREMENT_OBJECTS"), operations);

		final SQL5PhotoCategoriesTable photoCatsQueries = new SQL5PhotoCategoriesTable(
				getPropertiesRelTo(props, dir, "PHOTO_CATEGORIES"), operations);
		final SQL6PhotosTable photosQueries = new SQL6PhotosTable(propertiesQueries, photoCatsQueries,
				getPropertiesRelTo(props, dir, "PHOTOS"), operations);
		// The photo facade gets the readOnly flag; the other helpers do not.
		sqlPhotos = new SQLPhotos(photoCatsQueries, photosQueries, readOnly);
	}

	/**
	 * Caches loaded query files by their resolved File, so table keys that link to the same file
	 * share one Properties object.
	 */
	private final Map<File, Properties> queryCache = new HashMap<>();

	/**
	 * Returns null when there is no link file, when pKey has no entry, or when the linked file
	 * does not exist. Otherwise path variables are resolved and the path is taken relative to dir,
	 * or as given when dir is null. For example, BEANS=beans.properties gives
	 * dir/beans.properties, which is read once and then served from queryCache.
	 */
	private Properties getPropertiesRelTo(final Properties p, final File dir, final String pKey) {
		if (p == null) {
			return null;
		}
		String relPath = p.getProperty(pKey);
		if (relPath == null) {
			return null;
		}
		relPath = PathVariableResolver.resolveVariables(relPath);
		final File f;
		if (dir == null) {
			f = new File(relPath);
		} else {
			f = new File(dir, relPath);
		}
		if (!f.exists()) {
			return null;
		}
		Properties pRet = queryCache.get(f);
		if (pRet != null) {
			return pRet;
		}
		pRet = new PropertyIO().readPropertyFile(f);
		queryCache.put(f, pRet);
		return pRet;
	}

	/**
	 * The link file always sits in the standard database config directory, and the constructor
	 * resolves every linked query file relative to that directory.
	 */
	public static File getQueryFileLinksPropertiesFile() {
		File dir = ConfigFolderInfo.getInfo().getStdDbConfigDirectory();
		return new File(dir, QUERY_FILE_LINKS_PROPERTIES_FILE);
	}

	/**
	 * The default instance is writable, and its connector takes the database URL from
	 * DatabaseConfig through a supplier.
	 */
	public static SQLPersistence getInstance() {
		if (instance == null) {
			instance = new SQLPersistence(new DBConnector(
					() -> DatabaseConfig.get(DBCKeys.URL)
			), false);
		}
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	public SQLTableInfos getTableInfos() {
		return tableInfos;
	}

	@Override
	public boolean init() {
		if (connector.getConnection() == null) {
			return false;
		}

		try {
			Set<String> dbTables = tableInfos.getExistingUserTables();
			// An existing APPLICATION_INFO table marks the database as already set up by this
			// application.
			boolean aitPresent = dbTables != null && dbTables.contains("APPLICATION_INFO");
			boolean tablesChecked = false;

			final TableCreator tc = new TableCreator(connector);
			// A fresh database gets its tables created only when creation is enabled and this
			// context is writable. The table list is then read again, and tablesChecked prevents a
			// second creation pass below.
			if (!aitPresent && CREATE_MISSING_TABLES_ON_INIT && !readOnly) {
				tc.addMissingTablesIfNecessary(dbTables);
				dbTables = tableInfos.getExistingUserTables();
				tablesChecked = true;
				aitPresent = dbTables != null && dbTables.contains("APPLICATION_INFO");
			}
			// checkAppVersion receives the current table list; a false result becomes an
			// SQLException that the catch turns into a false return.
			if (!appInfoQueries.checkAppVersion(dbTables)) {
				throw new SQLException("Cannot open database because of version conflict");
			}
			if (appInfoQueries.isChanged()) {
				changes = true;
			}
			// This pass covers a database that already had APPLICATION_INFO and was not handled by
			// the creation step above.
			if (aitPresent && !tablesChecked && CREATE_MISSING_TABLES_ON_INIT) {
				tc.addMissingTablesIfNecessary(dbTables);
			}
			if (tc.isChanged()) {
				changes = true;
			}

			// The whole properties table is held in RAM from here on. loadAllHeaders builds its
			// headers from this map; saves and deletes drop it, so it is read again after them.
			initialized = true;
			cachedPropertiesTable = propertiesQueries.createPropertiesTable();
			return true;
		} catch (Exception e) {
			log.error("unknown error when trying to initialize SQLPersistence", e);
			return false;
		}
	}

	@Override
	public boolean close() {
		if (checkInit()) {
			return connector.closeConnection();
		}
		return false;
	}

	@Override
	public String getDataSourceName() {
		return connector.getPathOrUrl().toString();
	}

	// check

	private static final Trans NOT_INITIALIZED_WARNING = new Trans(
			"NOT_INITIALIZED_WARNING",
			"Operation wird abgebrochen: Die Datenbankanbindung ist noch nicht initialisiert."
			);

	/**
	 * Returns false only when init has not succeeded and PersistenceMakros.INITIALIZE_PERSISTENCE
	 * is set. With that flag off it always returns true. The new SQLException passed to the log
	 * and to UMH records the caller's stack trace.
	 */
	public boolean checkInit() {
		if (!initialized && PersistenceMakros.INITIALIZE_PERSISTENCE) {
			log.error(NOT_INITIALIZED_WARNING.getTranslationLog(), new SQLException());
			UMH.error(NOT_INITIALIZED_WARNING.getTranslation(), new SQLException());
			return false;
		}
		return true;
	}

	// speichern

	@Override
	public <B extends IDABean> SaveOperation saveFields(final B bean, final boolean doBacklink,
			final PropertyKey<?>... keys) {
		// The read-only test uses the static DBConnector.isReadOnly(), not this instance's
		// readOnly field.
		if (!checkInit()) {
			return SaveOperation.NONE_ERR;
		}
		if (DBConnector.isReadOnly()) {
			log.info(SQLHelper.WRITE_ATTEMPT_IN_READ_ONLY_MODE.getTranslationLog());
			UMH.info(SQLHelper.WRITE_ATTEMPT_IN_READ_ONLY_MODE.getTranslation());
			return SaveOperation.NONE_ERR;
		}

		final SaveOperation so = new SaveOperation(false, false, false);
		// Only properties whose names match the given keys are passed on to be saved.
		final Set<String> fieldsFilter = new HashSet<>();
		for (PropertyKey<?> pk : keys) {
			fieldsFilter.add(pk.getPropertyName());
		}
		so.addSubSave(propertiesQueries.saveToPropertiesTable(bean, doBacklink, fieldsFilter));
		so.finish(connector);
		// The cached properties table is dropped even when nothing changed, so the next
		// loadAllHeaders reads it again.
		cachedPropertiesTable = null;
		if (so.isChange()) {
			changes = true;
		}
		return so;
	}

	@Override
	public <T extends IDABean> SaveOperation saveBean(final T bean, final Set<BeanPart> parts,
			final boolean doBacklink) {

		if (!checkInit()) {
			return SaveOperation.NONE_ERR;
		}

		if (DBConnector.isReadOnly()) {
			log.info(SQLHelper.WRITE_ATTEMPT_IN_READ_ONLY_MODE.getTranslationLog());
			UMH.info(SQLHelper.WRITE_ATTEMPT_IN_READ_ONLY_MODE.getTranslation());
			return SaveOperation.NONE_ERR;
		}

		// The database ID combines the bean's type character and its ID, which is the form the
		// BEANS table and deleteBean use.
		final String dbID = IDSeparator.getDBID(bean);

		final SaveOperation so = new SaveOperation(false, false, false);

		try {
			// An SQLException during the sub-saves is logged and marks the operation as an error
			// instead of being thrown to the caller.
			performSubSaves(so, dbID, bean, parts, doBacklink);
		} catch (final SQLException e) {
			log.error("SQL-Error when saving bean " + bean.getDisplayName(), e);
			so.error();
		}
		cachedPropertiesTable = null;

		// The bean is marked internal and its ID is added to an existing class cache even when a
		// sub-save reported an error.
		bean.setInternal(true);

		// Only an existing per-class cache gets the new ID. If none has been built yet,
		// getAllSavedIDs later builds it from the BEANS table, which then includes this bean.
		Set<String> classCache = allIDCache.get(bean.getClass());
		if (classCache != null) {
			classCache.add(bean.getID());
		}

		if (so.isChange()) {
			changes = true;
		}

		return so;
	}

	/**
	 * Bean speichern. Gezielte Teile auswählen
	 *
	 * @param so the save operation
	 * @param dbID the bean's dbID
	 * @param bean the bean
	 * @param parts the bean parts to be saved (may be {@link BeanPart#ALL}).
	 * @param doBacklink {@code true}: Rückwärtige Beziehungen (INSTRUMENTS-Feld bei Personen/Museen) aktualisieren
	 * @throws SQLException Bei Fehler beim Bearbeiten der Datenbank
	 */
	private <T extends IDABean> void performSubSaves(final SaveOperation so, final String dbID, final T bean,
			final Set<BeanPart> parts, final boolean doBacklink) throws SQLException {
		// The BEANS row is written first; an error there stops everything else. Each part below
		// runs only when requested and no earlier step failed. Measurement objects come last, and
		// their result is only added to so.
		so.addSubSave(beansQueries.saveToBeansTable(dbID));
		if (so.isError()) {
			return;
		}

		// A non-update is a new insert: it is committed at once and then checked with
		// checkExistsInDB, and a missing ID marks the operation as an error.
		if (!so.isUpdate()) { // if changes, we need a commit - otherwise the ID will not be present...
			connector.commit();
			if (!beansQueries.checkExistsInDB(dbID)) { // just in case...
				log.error("new bean ID not present after database insert");
				so.error();
			}
		}

		// BeanPart.ALL selects every part handled below.
		final boolean all = parts.contains(BeanPart.ALL);
		if (all || parts.contains(BeanPart.PROPERTIES)) {
			so.addSubSave(propertiesQueries.saveToPropertiesTable(bean, doBacklink));
			if (so.isError()) {
				return;
			}
		}
		if (all || parts.contains(BeanPart.PHOTOS)) {
			so.addSubSave(sqlPhotos.savePhotoAlbum(bean));
			if (so.isError()) {
				return;
			}
		}
		if (all || parts.contains(BeanPart.MEASUREMENT_VALUES)) {
			so.addSubSave(mvQueries.saveToMeasurementValuesTable(bean));
			if (so.isError()) {
				return;
			}
		}
		if (all || parts.contains(BeanPart.MEASUREMENT_OBJECTS)) {
			so.addSubSave(moQueries.saveToMeasurementObjectsTable(bean));
		}
	}

	// laden

	@Override
	public Set<String> getAllSavedIDs(final Class<? extends IDABean> beanClass) {
		// Returns null when checkInit fails, when the BEANS query yields null (nothing is cached
		// then, so the next call queries again), or when nothing is cached and
		// INITIALIZE_PERSISTENCE is off.
		if (!checkInit()) {
			return null;
		}
		Set<String> cl = null;
		if (cache) {
			cl = allIDCache.get(beanClass);
		}
		if (cl == null && PersistenceMakros.INITIALIZE_PERSISTENCE) {
			final Set<String> all = beansQueries.getAllSavedIDs();
			if (all == null) {
				return null;
			}
			// Only IDs that start with this class's type character are kept, with that character
			// and an optional '-' after it removed. Example with type 'I': {"I-12", "I7", "P-3"}
			// becomes the sorted set {"12", "7"}.
			final Character dbChar = AbstractIDABean.getDBChar(beanClass);
			cl = new TreeSet<>();
			for (final String s : all) {
				if (dbChar.equals(s.charAt(0))) {
					int beanIDStart = 1;
					if (s.charAt(1) == '-') { // Trennzeichen nach der Typenkennung
						beanIDStart = 2;
					}
					cl.add(s.substring(beanIDStart));
				}
			}
			allIDCache.put(beanClass, cl);
		}
		return cl;
	}

	@Override
	public <B extends IDABean> void loadToBean(final B bean, final Set<BeanPart> parts) {

		if (!checkInit()) {
			return;
		}

		final String beanID = IDSeparator.getDBID(bean);

		boolean saveProps = false;

		final boolean all = parts.contains(BeanPart.ALL);

		if (!bean.isPartLoaded(BeanPart.PROPERTIES) && (all || parts.contains(BeanPart.PROPERTIES))) {
			// A null result leaves the bean's current properties as they are.
			final Properties properties = propertiesQueries.getFromPropertiesTable(beanID);
			if (properties != null) {
				bean.setProperties(properties);
			}
		}

		final Map<String, Integer> storedAmounts = bean.getStoredAmounts();
		if (!bean.isPartLoaded(BeanPart.PHOTOS) && (all || parts.contains(BeanPart.PHOTOS))) {
			final PhotoAlbum pa = sqlPhotos.readPhotoAlbum(beanID, bean);
			int size = 0;
			if (pa != null) {
				bean.setPhotoAlbum(pa);
				size = pa.getPhotoCount();
			}
			if (storedAmounts.get("PHOTOS_COUNT").intValue() != size) {
				bean.setPhotoCount(size);
				saveProps = true;
			}
		}
		if (bean instanceof Instrument) {
			if (!bean.isPartLoaded(BeanPart.MEASUREMENT_VALUES)
					&& (all || parts.contains(BeanPart.MEASUREMENT_VALUES))) {
				final Instrument i = (Instrument) bean;
				final TreeMap<String, MeasuredValue> measurementValues = mvQueries.getMeasurementValues(beanID);
				int size = 0;
				if (measurementValues != null) {
					i.setMeasuredValues(measurementValues);
					size = measurementValues.size();
				}
				if (storedAmounts.get("MEASURED_VALUES_COUNT").intValue() != size) {
					i.setMeasuredValuesCount(size);
					saveProps = true;
				}
			}
			if (!bean.isPartLoaded(BeanPart.MEASUREMENT_OBJECTS)
					&& (all || parts.contains(BeanPart.MEASUREMENT_OBJECTS))) {
				final Instrument i = (Instrument) bean;
				final TreeMap<String, Graph> measurementObjects = moQueries.getMeasurementObjects(beanID);
				int size = 0;
				if (measurementObjects != null) {
					i.setGraphs(measurementObjects);
					size = measurementObjects.size();
				}
				if (storedAmounts.get("GRAPH_COUNT").intValue() != size) {
					i.setGraphsCount(size);
					saveProps = true;
				}
			}
		}

		// Every requested part is marked loaded, even when its query returned null or the bean is
		// not an Instrument.
		for (final BeanPart part : parts) {
			bean.addLoadedPart(part);
		}

		// Corrected counts are written back through saveBean with PROPERTIES only, so checkInit
		// and the read-only check apply to this write as well.
		if (saveProps) {
			final Set<BeanPart> set = new HashSet<>();
			set.add(BeanPart.PROPERTIES);
			saveBean(bean, set, false).finish(connector);
		}
	}

	@Override
	public <B extends IDABean> boolean isPersistent(final Class<B> beanClass, final String id) {
		final Set<String> savedIDs = getAllSavedIDs(beanClass);
		if (savedIDs == null) {
			return false;
		}
		return savedIDs.contains(id);
	}

	@Override
	public <B extends IDABean> B loadBean(final Class<B> beanClass, final String id, final Set<BeanPart> parts) {
		if (!isPersistent(beanClass, id)) {
			return null;
		}
		final B bean = createBean(beanClass, id);
		loadToBean(bean, parts);
		return bean;
	}

	/**
	 * Only Instrument and Person subclasses are supported, and any other class throws a
	 * RuntimeException. The bean is marked internal before setID. The method returns null when
	 * checkInit fails or setID is vetoed.
	 */
	public <B extends IDABean> B createBean(final Class<B> beanClass, final String id) {
		if (!checkInit()) {
			return null;
		}
		// erzeugen, aber noch fast keine Daten laden
		B bean;
		if (Instrument.class.isAssignableFrom(beanClass)) {
			bean = (B) new Instrument();
		} else if (Person.class.isAssignableFrom(beanClass)) {
			bean = (B) new Person();
		} else {
			throw new RuntimeException("undefined bean " + beanClass.toString());
		}
		bean.setInternal(true);

		try {
			bean.setID(id);
			return bean;
		} catch (final PropertyVetoException e) {
			log.error("cannot load bean with ID " + id, e);
			return null;
		}
	}

	@Override
	public <B extends IDABean> Map<String, B> loadAllHeaders(final Class<B> beanClass) {
		final char dbChar = AbstractIDABean.getDBChar(beanClass);

		final Set<String> allSaved = getAllSavedIDs(beanClass);

		// A save or delete on another thread may drop the cached table meanwhile.
		Map<String, Properties> propertiesTable = cachedPropertiesTable;
		if (propertiesTable == null) {
			propertiesTable = propertiesQueries.createPropertiesTable();
			cachedPropertiesTable = propertiesTable;
		}

		if ((propertiesTable == null || propertiesTable.isEmpty()) && (allSaved == null
				|| allSaved.isEmpty())) {
			return null;
		}

		final Map<String, B> map = new TreeMap<>();

		if (propertiesTable != null) { // RAM
			for (final String dbID : propertiesTable.keySet()) {
				// Keys of the properties table are database IDs, so the first character selects
				// the bean type.
				if (dbID.charAt(0) != dbChar) {
					continue;
				}
				try {
					final B bean = loadHeader(dbID, propertiesTable.get(dbID));
					map.put(bean.getID(), bean);
				} catch (final Exception e) {
					log.error(ERROR_LOADING_HEADER.getTranslationLog(new Object[]{dbID}), e);
					UMH.error(ERROR_LOADING_HEADER.getTranslation(new Object[]{dbID}), e);
				}
			}
		}

		// Saved IDs without a properties row have no stored properties and get an empty bean. It is
		// marked as having its properties loaded, so no later properties query is made for it.
		if (allSaved != null) { // saved beans without properties get an empty header bean
			for (final String id : allSaved) {
				if (map.containsKey(id)) {
					continue; // already loaded, see above
				}
				final B bean = createBean(beanClass, id);
				bean.addLoadedPart(BeanPart.PROPERTIES);
				map.put(id, bean);
			}
		}
		return map;
	}

	/**
	 * The bean class is taken from the database ID itself. A bean already held by the
	 * PersistenceMakros cache is reused, and its properties are replaced by the given ones.
	 */
	private <B extends IDABean> B loadHeader(final String dbID, final Properties properties) {
		final Class<B> cl = (Class<B>) (Class) SQLHelper.getBeanClass(dbID);
		final String beanID = IDSeparator.getBeanIDFromDBID(dbID);
		B bean = PersistenceMakros.getInstance().loadBeanFromCache(cl, beanID, BeanPart.PROPERTIES);
		if (bean == null) {
			bean = createBean(cl, beanID);
		}
		PersistenceMakros.getInstance().cacheBean(bean);
		bean.setProperties(properties);
		bean.addLoadedPart(BeanPart.PROPERTIES);
		return bean;
	}

	@Override
	public <B extends IDABean> boolean deleteBean(final Class<B> beanClass, final String id) {
		if (!checkInit()) {
			return false;
		}
		if (DBConnector.isReadOnly()) {
			log.info(SQLHelper.WRITE_ATTEMPT_IN_READ_ONLY_MODE.getTranslationLog());
			UMH.info(SQLHelper.WRITE_ATTEMPT_IN_READ_ONLY_MODE.getTranslation());
			return false;
		}
		final String dbID = IDSeparator.getDBID(beanClass, id);
		final String[] tables = TableCreator.getBeanTableNames();
		try {
			// Tabellen in umgekehrter Reihenfolge leeren
			for (int i = tables.length - 1; i >= 0; --i) {
				final String table = tables[i];
				final String colIDName = table.equals("BEANS") ? "ID" : "BEAN_ID";
				if (!deleteBean(dbID, table, colIDName)) {
					return false;
				}
			}

			// After the deletes, the ID is removed from the helper's saved IDs and from the class
			// cache, and the properties table is dropped so it is read again.
			beansQueries.removeSavedID(dbID);
			cachedPropertiesTable = null;
			final Set<String> classCache = allIDCache.get(beanClass);
			if (classCache != null) {
				classCache.remove(id);
			}

			// Ergebnis zusammenführen
			connector.commit();
			changes = true;
			return true;

		} catch (final SQLException e) {
			log.error("error when deleting bean " + dbID, e);
			connector.rollback();
		}
		return false;
	}

	/**
	 * Fills the template with table and column; the default gives, for example, "delete from BEANS
	 * where ID = ?;" with the database ID bound as the single parameter. A null statement yields
	 * false, and an SQLException is logged and rethrown so the caller can roll back.
	 */
	private boolean deleteBean(final String beanID, final String tableName, final String idColName)
			throws SQLException {
		final String statement = String.format(deleteBeanFromTable, tableName, idColName);
		final PreparedStatement ps = connector.getDBOperations().prepareStatement(statement, true);
		if (ps == null) {
			return false;
		}
		try {
			SQLHelper.setString(ps, 1, beanID, statement);
			return DBOperations.execute(ps, statement);
		} catch (final SQLException e) {
			log.warn(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(new Object[]{statement}), e);
			throw e;
		}

	}

	@Override
	public SaveOperation setChanged(final IDABean bean) {
		final IDADate oldD = bean.getLastChange();
		final IDADate newD = new IDADate(new Date());
		bean.setLastChange(newD);
		final SaveOperation so = propertiesQueries.saveProperty(IDSeparator.getDBID(bean), "LAST_CHANGE", newD,
				oldD);
		so.finish(connector);
		return so;
	}

	public boolean isInstrumentID(final String beanID) {
		// The first character of a database ID is the type character, compared here with the one
		// registered for Instrument.
		return beanID.charAt(0) == AbstractIDABean.getDBChar(Instrument.class).charValue();
	}

	@Override
	public boolean isChanged() {
		return changes;
	}

	public DBConnector getDBConnector() {
		return connector;
	}

}
