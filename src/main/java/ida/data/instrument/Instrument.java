/*
 * Models an instrument whose measured values and graphs are kept in two TreeMaps. Each map stays
 * null until a getter with loading enabled asks PersistenceMakros to load that bean part, or until
 * initMeasurement or a setter fills it. From the list of external files one instrument file is
 * picked and cached: the first existing file with a known extension. Its name gives the SDA ID, a
 * sequence number and, when none is set yet, the build year. Display name, synchronisation checks,
 * ordering and equality fall back on that file, and counts come from the loaded maps or else from
 * stored counts.
 */
package ida.data.instrument;

import ida.base.gui.basement.UMH;
import ida.base.gui.tools.valedit.ValidationType;
import ida.data.AbstractIDABean;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.PropertyObjectDefinition;
import ida.data.properties.SynchroStamp;
import ida.gui.base_components.BeanIcons;
import ida.gui.tools.refl.AutoEditMode;
import ida.gui.tools.refl.DisplayOptions;
import ida.gui.tools.refl.Restricted;
import ida.io.persistence.PersistenceMakros;
import ida.io.persistence.sql.tables.IDSeparator;
import ida.properties.PropertyGroup;
import ida.properties.PropertyKey;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.swing.Icon;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * A single instrument with its measured values, graphs and external files.
 * Measured values and graphs are loaded on demand when they are still null.
 */
public class Instrument extends AbstractIDABean {
	private static final Logger log = Logger.getLogger(Instrument.class);
	/** Current version as saved in data files */
	public static final int CURRENT_VERSION = 5;
	public static final Trans INSTRUMENT = new Trans("INSTRUMENT","Instrument");
	public static final Trans INSTRUMENTS = new Trans("INSTRUMENTS","Instrumente");
	private static final long serialVersionUID = 3215851674212617320L;

	/**
	 * The %s placeholder is filled with getID() when the sequence number of an eight-character SDA
	 * ID cannot be parsed.
	 */
	protected static final Trans CANNOT_CALCULATE_SDA_NUMBER = new Trans("CANNOT_CALCULATE_SDA_NUMBER","Laufende Nummer konnte aus der ID '%s' nicht ermittelt werden.");
	protected static final Trans FROM_SDA_FILE = new Trans("FROM_SDA_FILE", "aus SDA-Datei");
	protected static final Trans UNKNOWN_INSTRUMENT = new Trans("UNKNOWN_INSTRUMENT","unbekanntes Instrument");

	//Translations------------------------------------------------------------
	public static final Trans PHOTOS_COUNT = new Trans("PhotoCount_DESCRIPTION", "Fotos");
	public static final Trans MEASURED_VALUES_COUNT_TRANS = new Trans("MeasuredValuesCount_DESCRIPTION", "Messwerte");
	public static final Trans GRAPHS_COUNT_TRANS = new Trans("GraphsCount_DESCRIPTION", "Wölbungen");
	public static final Trans SYNCHRO_STAND = new Trans("SynchroStamp_DESCRIPTION", "Synchronisationsstempel");
	public static final Trans EXTERNAL_FILE_NAME = new Trans("EXTERNAL_FILE_NAME", "Externe Datei");
	public static final Trans EXTERNAL_FILE_NAME_DESCRIPTION = new Trans("EXTERNAL_FILE_NAME_DESCRIPTION", "Name externer Datei");
	public static final Trans LAST_CHANGE_NAME = new Trans("LAST_CHANGE_NAME", "Letzte Änderung");
	public static final Trans LAST_CHANGE_DESCRIPTION = new Trans("LAST_CHANGE_DESCRIPTION", "Letzte Änderung");
	public static final Trans Version_DESCRIPTION = new Trans("Version_DESCRIPTION", "Version");
	public static final Trans ID_NAME = new Trans("ID_NAME", "ID");
	public static final Trans ID_DESCRIPTION = new Trans("ID_DESCRIPTION", "Eindeutige Identifikationsnummer");
	//End Translations---------------------------------------------------------

	/** pattern of a SDA file name, example: 71701234.DAT */
	public static final Pattern SDA_FILE_PATTERN = Pattern.compile("[0-9]{8}\\.DAT");
	/**
	 * Eight digits with no extension, the form a file name takes after setSDANameElements cuts it
	 * at the first dot.
	 */
	public static final Pattern ID_PATTERN = Pattern.compile("[0-9]{8}");

	/**
	 * Both key strings must equal the matching ExpectedInstrumentKeys values, which the static
	 * block below checks.
	 */
	public static final String GRAPH_COUNT = "GRAPH_COUNT";
	public static final String MEASURED_VALUES_COUNT = "MEASURED_VALUES_COUNT";

	@Override
	protected PropertyObjectDefinition getPropertyObjectDefinition() {
		return InstrumentDefinition.getInstance();
	}

	/** Empty only if the super bean is empty and there are neither measured values nor graphs.
	 * @see ida.data.AbstractIDABean#isEmpty() */
	@Override
	public boolean isEmpty() {
		if (!super.isEmpty())
			return false;
		// A null map has not been loaded, and it counts as empty here without any loading.
		if (_measuredValues != null && !_measuredValues.isEmpty())
			return false;
		if (_graphs != null && !_graphs.isEmpty())
			return false;
		return true;
	}

	/**
	 * Null means not loaded; the getters take null as the sign to load, so replacing a loaded map
	 * with null makes the next getter load again.
	 */
	private TreeMap<String, MeasuredValue> _measuredValues = null;
	private TreeMap<String, Graph> _graphs = null;

	/**
	 * The raw file list, which may hold files that no longer exist; only getExternalInstrumentFile
	 * filters it.
	 */
	private File[] externalFiles;
	private SynchroStamp synchroStamp;
	/**
	 * Counts known without loading the maps; they are set by persistence through the count
	 * setters, or by setGraphs and setMeasuredValues from the map size.
	 */
	private transient Integer mvCount;
	private transient Integer graphCount;
	
	private transient Integer sdaLaufnummer = null;
	/**
	 * An empty string means the ID was looked up and no number was found, so the lookup is not
	 * repeated; null means not yet looked up.
	 */
	private transient String sdaID = null;

	/**
	 * Cached result of checkSynchron, renewed when lastSynchroCheck is older than five seconds.
	 */
	private transient Boolean synchron;
	private transient long lastSynchroCheck;
	/**
	 * Cached file length; updateFileLength stores -1 for a missing file, while checkSynchron
	 * stores File.length(), which gives 0 for one.
	 */
	private transient Long filelength;
	
	static {
		//check mapping to GRAPH_COUNT and MEASURED_VALUES_COUNT
		if (!ExpectedInstrumentKeys.MEASURED_VALUES_COUNT.toString().equals(MEASURED_VALUES_COUNT))
			throw new IllegalStateException("two different expected keys defined:"+ExpectedInstrumentKeys.MEASURED_VALUES_COUNT.toString()+","+MEASURED_VALUES_COUNT);
		// An exception here is thrown during class initialization, so a key mismatch shows up on
		// first use of Instrument rather than as counts stored under the wrong key.
		if (!ExpectedInstrumentKeys.GRAPH_COUNT.toString().equals(GRAPH_COUNT))
			throw new IllegalStateException("two different expected keys defined:"+ExpectedInstrumentKeys.GRAPH_COUNT.toString()+","+GRAPH_COUNT);
	}

	private static final BeanPart[] allParts = new BeanPart[]{BeanPart.PROPERTIES, BeanPart.PHOTOS, BeanPart.MEASUREMENT_VALUES, BeanPart.MEASUREMENT_OBJECTS};

	/**
	 * @see BeanPart
	 * @return An array of bean parts that could be saved/loaded selectively.
	 */
	@Override
	protected BeanPart[] getAllParts() {
		return allParts;
	}

	@Override
	protected int getCurrentVersion() {
		return CURRENT_VERSION;
	}

	/**
	 * Returns the measured values, loading them if they have not been loaded yet.
	 * @see #getMeasuredValues(boolean)
	 */
	public TreeMap<String, MeasuredValue> getMeasuredValues() {
		return getMeasuredValues(true);
	}

	/**
	 * Measured values are loaded if they are null and loading is requested.
	 * @param loadIfNecessary
	 */
	@DisplayOptions(editMode = AutoEditMode.NEVER)
	public TreeMap<String, MeasuredValue> getMeasuredValues(boolean loadIfNecessary) {
		// With loadIfNecessary false no loading is done; in both cases the field is returned as it
		// stands, so callers must still handle null.
		if(_measuredValues == null && loadIfNecessary)
			PersistenceMakros.getInstance().loadToBean(this, new BeanPart[]{BeanPart.MEASUREMENT_VALUES});
		return _measuredValues;
	}

	/**
	 * Returns the measurement objects, loading them if they have not been loaded yet.
	 * @see #getGraphs(boolean)
	 */
	public TreeMap<String, Graph> getGraphs() {
		return getGraphs(true);
	}

	/**
	 * Graphs are loaded if they are null and loading is requested.
	 * @param loadIdNecessary
	 */
	@DisplayOptions(editMode = AutoEditMode.NEVER)
	public TreeMap<String, Graph> getGraphs(boolean loadIdNecessary) {
		if(_graphs == null && loadIdNecessary)
			PersistenceMakros.getInstance().loadToBean(this, new BeanPart[]{BeanPart.MEASUREMENT_OBJECTS});
		return _graphs;
	}

	public void setMeasuredValuesCount(Integer mvCount) {
		this.mvCount = mvCount;
	}

	@DisplayOptions(editMode = AutoEditMode.ONLY_XML, key = MEASURED_VALUES_COUNT, synchronize = false)
	public Integer getMeasuredValuesCount() {
		// A loaded map wins over the stored count, and 0 is returned when neither is known. For
		// example, 3 loaded values with a stored mvCount of 5 give 3.
		if (_measuredValues != null)
			return _measuredValues.size();
		if (mvCount != null)
			return mvCount;
		return 0;
	}

	@Override
	public Map<String, Integer> getStoredAmounts() {
		Map<String, Integer> m = super.getStoredAmounts();
		// Only the stored counts are reported here, never the live map sizes. After
		// setMeasuredValues with 4 entries, this reports 4 even if more are added to the map
		// later.
		m.put(MEASURED_VALUES_COUNT, mvCount != null ? mvCount.intValue() : 0);
		m.put(GRAPH_COUNT, graphCount != null ? graphCount.intValue() : 0);
		return m;
	}

	public void setGraphsCount(Integer graphCount) {
		this.graphCount = graphCount;
	}

	@DisplayOptions(editMode = AutoEditMode.ONLY_XML, key = GRAPH_COUNT, synchronize = false)
	public Integer getGraphsCount() {
		if (_graphs != null)
			return _graphs.size();
		if (graphCount != null)
			return graphCount;
		return 0;
	}

	/**
	 * returns the first existing instrument file - either *.sda, *.xml, *.dat or *.szi only
	 */
	private transient File externalInstrumentFile;
	/**
	 * The first qualifying file in array order is cached; a null result is not cached, so the scan
	 * repeats on every call until a file qualifies. The extension test is case-insensitive, so
	 * ABC.SDA matches. Existence is checked only at scan time, and setExternalFile clears the
	 * cache.
	 */
	public File getExternalInstrumentFile() {
		if (externalInstrumentFile == null) {
			if (externalFiles == null || externalFiles.length == 0)
				return null;
			for (File file : externalFiles) {
				if (file.exists()) {
					String name = file.getName().toLowerCase();
					if (name.endsWith(".sda") || name.endsWith(".xml") || name.endsWith(".dat") || name.endsWith(".szi")) {
						externalInstrumentFile = file;
						break;
					}
				}
			}
		}
		return externalInstrumentFile;
	}

	public String getSDAID() {
		File externalFile = getExternalInstrumentFile();
		// The number is taken from the file name by IDSeparator; while there is no instrument
		// file, the value stays null and is looked up again on the next call.
		if (sdaID == null && externalFile != null) {
			Integer id = IDSeparator.getIDNR(externalFile.getName());
			if (id != null)
				sdaID = id.toString();
			else
				sdaID = "";
		}
		return sdaID;
	}

	public Integer getSDALaufnummer() {
		// An eight-character ID uses only its last four characters, so 71701234 gives 1234; IDs of
		// other lengths are parsed whole. When the eight-character parse fails, a warning is
		// logged and shown, and the value stays null, so the next call tries again.
		if (sdaLaufnummer == null && getSDAID() != null && !getSDAID().isEmpty()) {
			String sdaStr = getSDAID();
			if (sdaStr.length() == 8)
				try {
					sdaLaufnummer = Integer.parseInt(sdaStr.substring(4));
				} catch (NumberFormatException e) {
					log.warn(CANNOT_CALCULATE_SDA_NUMBER.getTranslationLog(getID()), e);
					UMH.warn(CANNOT_CALCULATE_SDA_NUMBER.getTranslation(getID()), e);
				}
			else
				sdaLaufnummer = Integer.parseInt(sdaStr);
		}
		return sdaLaufnummer;
	}

	/**
	 * Gives an instrument empty maps to fill without loading anything; maps that are already
	 * present are kept as they are.
	 */
	public void initMeasurement() {
		if (_measuredValues == null)
			_measuredValues = new TreeMap<String, MeasuredValue>();
		if (_graphs == null)
			_graphs = new TreeMap<String, Graph>();
		//set as loaded - prevents from getMeasuredValues() reloading them from the DB
		addLoadedPart(BeanPart.MEASUREMENT_OBJECTS);
		addLoadedPart(BeanPart.MEASUREMENT_VALUES);
	}

	@DisplayOptions(editMode = AutoEditMode.ONLY_XML, key = "SYNCHRO_STAMP", synchronize = false)
	public SynchroStamp getSynchroStamp() {
		return synchroStamp;
	}

	public void setSynchroStamp(SynchroStamp synchroStamp) {
		this.synchroStamp = synchroStamp;
	}

	@Override
	public String getDisplayName() {
		// A non-internal instrument with an instrument file shows the file name. Otherwise the
		// super name is used, or the translated unknown label when that name is empty.
		if (!isInternal() && getExternalInstrumentFile() != null)
			return getExternalInstrumentFile().getName();
		String name = super.getDisplayName();
		if (!name.isEmpty())
			return name;
		return UNKNOWN_INSTRUMENT.getTranslation();
	}

	public static Icon getNotPersistentIcon() {
		return BeanIcons.INSTRUMENT_EMPTY_ICON16;
	}

	public static Icon getPersistentIcon() {
		return BeanIcons.INSTRUMENT_ICON16;
	}

	@Override
	public String toString() {
		return getDisplayName();
	}

	/** either null or the array of external files of this instrument
	 * @see #getExternalInstrumentFile()
	 */
	@DisplayOptions(name = "TRANS_EXTERNAL_FILE_NAME", description = "TRANS_EXTERNAL_FILE_NAME_DESCRIPTION", position = 1, link = "NO", key = "EXTERNAL_FILE")
	public File[] getExternalFile() {
		return externalFiles;
	}

	/**
	 * The length is computed once and then served from the cache; checkSynchron also overwrites
	 * that cache.
	 */
	public long getExternalFileLength() {
		if (filelength == null && getExternalFile() != null)
			updateFileLength();
		return filelength;
	}

	private void updateFileLength() {
		File externalFile = getExternalInstrumentFile();
		if (externalFile != null && externalFile.exists())
			filelength = externalFile.length();
		else
			filelength = -1L;
	}

	/**
	 * Sets the external files, resets the cached instrument file and derives
	 * name data (like the build year) from the instrument file's name.
	 * @param newExternalFiles
	 */
	@Restricted(validationType = ValidationType.ABSOLUTE_FILENAME)
	public void setExternalFile(File[] newExternalFiles) {
		// The cache is cleared first so that the scan on the next line works on the new array;
		// that call is made for its side effect of filling externalInstrumentFile.
		externalInstrumentFile = null;
		this.externalFiles = newExternalFiles;
		getExternalInstrumentFile();
		if (externalInstrumentFile != null)
			setSDANameElements(externalInstrumentFile.getName());
	}

	/**
	 * Example: " 19871234.dat" is trimmed, upper-cased and cut at the first dot to 19871234. It
	 * matches the eight-digit pattern, so 1987 becomes the build year if none is set. Names
	 * shorter than eight characters before or after the cut are ignored.
	 */
	private void setSDANameElements(String name) {
		if (name == null || name.isEmpty())
			return;
		name = name.trim().toUpperCase();
		if (name.length() < 8)
			return;
		int dotIdx = name.indexOf('.');
		if (dotIdx != -1) {
			name = name.substring(0, dotIdx);
			if (name.length() < 8)
				return;
		}
		if (SDA_FILE_PATTERN.matcher(name).matches() || ID_PATTERN.matcher(name).matches()) {
			if (getPropertyValue(ExpectedInstrumentKeys.BUILD_YEAR) == null) {
				try {
					String buildYear = name.substring(0, 4);
					// A 1300 prefix stores null as the build year instead of the digits.
					if (buildYear.equals("1300"))
						buildYear = null;
					setPropertyValue(ExpectedInstrumentKeys.BUILD_YEAR, buildYear);
				} catch (NumberFormatException e) {
				}
			}
		}
	}

	/**
	 * Checks whether the external instrument file matches the synchro stamp.
	 * The result is recalculated at most every five seconds.
	 */
	public boolean checkSynchron() {
		long ms = System.currentTimeMillis() - lastSynchroCheck;
		// Recomputed when there is no cached result or the last check is more than 5000 ms old.
		// The result is true only if the stamp and the instrument file both exist on disk, name
		// the same path, and the stamp reports being in sync; every other case gives false.
		if (synchron == null || ms > 5000) {
			//synchronization parts
			SynchroStamp ss = getSynchroStamp();
			File externalFile = getExternalInstrumentFile();
			if (ss != null && externalFile != null) {
				File ssFile = new File(ss.getFilePath());
				filelength = externalFile.length();
				if (externalFile.exists() && ssFile.exists()) {
					// File.equals compares paths, not contents, so the stamp must point at this
					// exact path.
					if (!externalFile.equals(ssFile))
						synchron = false;
					else
						synchron = ss.isSynchron(true);
				} else
					synchron = false;
			} else
				synchron = false;
			lastSynchroCheck = System.currentTimeMillis();
		}
		return synchron;
	}

	@Override
	protected Integer compareToOther(IDABean o) {
		// A non-null result from the super bean decides the order; null returned from here tells
		// the caller that no order was found.
		Integer comp = super.compareToOther(o);
		if (comp != null)
			return comp;
		// Against a bean that is not an Instrument, this one sorts first.
		if (!(o instanceof Instrument))
			return -1;
		Instrument otherI = (Instrument) o;
		//compare the SDA sequence numbers if both instruments have external files
		File externalFile = getExternalInstrumentFile();
		// Compares SDA sequence numbers when both have one; an instrument without a number sorts
		// first, and two without a number compare by their external files.
		if (externalFile != null && otherI.getExternalFile() != null) {
			Integer nr = getSDALaufnummer();
			Integer otherNr = otherI.getSDALaufnummer();
			if (nr != null && otherNr != null)
				return nr.compareTo(otherNr);
			if (nr != null || otherNr != null)
				return nr == null ? -1 : 1;
			// For the other bean only the file array was checked, so its instrument file may still
			// be null, and then no order is decided.
			File otherFile = otherI.getExternalInstrumentFile();
			if (otherFile != null)
				return externalFile.compareTo(otherFile);
		}
		return null;
	}

	@Override
	public int hashCode() {
		// Only the ID is hashed, so all instruments without an ID share one hash value.
		final int prime = 31;
		int result = 1;
		String id = getID();
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Instrument other = (Instrument) obj;
		String oid = other.getID();
		String id = getID();
		// When both IDs are set, they decide. When only the other bean has an ID, the result is
		// false. In the remaining cases the instrument files decide, and two missing files count
		// as equal.
		if (id == null) {
			if (oid != null)
				return false;
		} else {
			if (oid != null)
				return id.equals(oid);
		}
		File osda = other.getExternalInstrumentFile();
		File externalFile = getExternalInstrumentFile();
		if (externalFile == null)
			return osda == null;
		return externalFile.equals(osda);
	}

	public void setGraphs(TreeMap<String, Graph> graphs) {
		this._graphs = graphs;
		// The count follows the map size at this moment. A null map resets the count to 0 and does
		// not mark the part as loaded, so getGraphs() will try loading again.
		graphCount = graphs != null ? graphs.size() : 0;
		if (graphs != null)
			addLoadedPart(BeanPart.MEASUREMENT_OBJECTS);
	}

	public void setMeasuredValues(TreeMap<String, MeasuredValue> measuredValues) {
		this._measuredValues = measuredValues;
		// Same as setGraphs: mvCount follows the map size now, and null sets 0 without marking the
		// part as loaded.
		mvCount = measuredValues != null ? measuredValues.size() : 0;
		if (measuredValues != null)
			addLoadedPart(BeanPart.MEASUREMENT_VALUES);
	}

	public Graph getMeasurementObject(String searchedID) {
		// Both sides are trimmed before comparing, so " G1" finds a graph stored under "G1 ". The
		// field is read directly without loading, so graphs must already be loaded.
		searchedID = searchedID.trim();
		for (String id : _graphs.keySet())
			if (id.trim().equals(searchedID))
				return _graphs.get(id);
		return null;
	}

	public InstrumentType getType() {
		String type = (String) getPropertyValue(ExpectedInstrumentKeys.TYPE);
		if (type == null)
			return null;
		// Type strings that are not in the full InstrumentTypes map give null, the same as an
		// unset type.
		return InstrumentTypes.getFullMap().get(type);
	}

	/** @param expectedKey the key to get value for, is expected to be of type T */
	public <T> T getPropertyValue(ExpectedInstrumentKeys expectedKey) {
		// T is inferred at the call site, so a value of another type fails with a
		// ClassCastException where the caller assigns it.
		return getPropertyValue(expectedKey.toString(), false);
	}

	/**
	 *  @param expectedKey the key to get value for, should be of type T
	 * @param value the value of type T */
	public void setPropertyValue(ExpectedInstrumentKeys expectedKey, Object value) {
		setPropertyValue(expectedKey.toString(), value);
	}

	/**
	 * adds the listener to the changes support of the first property group defining the key
	 * @return false if key doesn't exist, true otherwise
	 */
	public boolean addPropertyChangeListener(ExpectedInstrumentKeys key, PropertyChangeListener propertyChangeListener) {
		for (PropertyGroup g : getPropertyGroups()) {
			// The key is looked up in a group by its enum name, but the listener is registered
			// under its toString() form.
			PropertyKey<?> pk = g.getDefinition().getPropertyKey(key.name());
			if (pk!=null) {
				g.getChangesSupport().addPropertyChangeListener(key.toString(), propertyChangeListener);
				return true;
			}
		}
		return false;
	}

	public boolean removePropertyChangeListener(ExpectedInstrumentKeys key, PropertyChangeListener propertyChangeListener) {
		for (PropertyGroup g : getPropertyGroups()) {
			PropertyKey<?> pk = g.getDefinition().getPropertyKey(key.name());
			// Like addPropertyChangeListener, only the first group defining the key is changed,
			// and false means no group defines it.
			if (pk!=null) {
				g.getChangesSupport().removePropertyChangeListener(key.toString(), propertyChangeListener);
				return true;
			}
		}
		return false;
	}

	@Override
	public Instrument clone() {
		Instrument i = (Instrument) super.clone();
		// The getters load the parts if needed, and the clone then receives the same map
		// instances, so a change to a map shows in both beans.
		i.setGraphs(getGraphs());
		i.setMeasuredValues(getMeasuredValues());
		return i;
	}

	public void addExternalFile(File instrumentFile) {
		if (this.externalFiles == null) {
			this.externalFiles = new File[]{instrumentFile};
			return;
		}
		// Adding a File equal to one already in the list does nothing; new files go at the end, so
		// the order the instrument-file scan sees is kept.
		for (File f : externalFiles)
			if (f.equals(instrumentFile))
				return;
		File[] oldFiles = externalFiles;
		externalFiles = new File[externalFiles.length + 1];
		if (externalFiles.length - 1 >= 0)
			System.arraycopy(oldFiles, 0, externalFiles, 0, externalFiles.length - 1);
		externalFiles[externalFiles.length - 1] = instrumentFile;
	}

	@Override
	public String getClassName() {
		return INSTRUMENT.getTranslation();
	}
}
