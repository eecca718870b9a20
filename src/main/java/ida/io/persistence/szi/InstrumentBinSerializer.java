/*
 * Stores Instrument beans as Java-serialized .szi files in one directory and keeps a properties
 * "header" file beside each one, so the properties can be read without deserializing the whole
 * object. init scans the directory once, resolves duplicate IDs through a dialog, renames files
 * carrying an -sda suffix and fills the ID-to-file map. Every later load, save and delete consults
 * that map. Loads that ask only for PROPERTIES read the header file and fall back to full
 * deserialization whenever the header is missing or unusable. Full loads pass through
 * IDABeanMigrator and write the bean back when it changed, and saves either rewrite the whole .szi
 * file or regenerate only the header.
 */
package ida.io.persistence.szi;

import ida.base.FileOperations;
import ida.base.config.PathResolver;
import ida.base.gui.basement.UMH;
import ida.core.Application;
import ida.core.IDADateFormats;
import ida.data.AbstractIDABean;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.data.properties.IDADate;
import ida.io.persistence.Persistence;
import ida.io.persistence.PersistenceMakros;
import ida.io.persistence.SaveOperation;
import ida.io.persistence.migration.IDABeanMigrator;
import ida.io.persistence.sql.tables.IDSeparator;
import ida.properties.PropertyKey;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Used as a singleton through getInstance; the private constructor does nothing, so init must run
 * before any method that reads sziFiles.
 */
public class InstrumentBinSerializer implements Persistence {

    /**
     * The message templates below are German user texts filled in with String.format, mostly with
     * an absolute file path; each failure is sent both to the log and to UMH.
     */
    private static final String COULD_NOT_DESERIALIZE_FILE = "Instrument konnte nicht aus Datei '%s' geladen werden";
    private static final String DESERIALISAZION_RESULT_HAS_WRONG_ID = "Deserialisierung der Datei %s sollte Instrument mit ID %s liefern, aber lieferte Instrument der ID %s";
    private static final String DESERIALIZING_CLASS_NOT_FOUND_ERROR = "Fehler beim Laden eines Instruments aus Datei '%s': Klasse nicht gefunden";
    private static final String DESERIALIZING_IO_ERROR = "Fehler beim Deserialisieren der Datei %s";
    private static final String DESERIALIZING_UNKOWN_ERROR = "Kann Instrument aus unbekanntem Grund nicht aus Datei lesen (alte Version!?): '%s'";
    private static final String ERROR_WHEN_CLOSING_OUTPUT_STREAM = "Fehler beim Schließen des Schreibzugriffs nach '%s'";
    private static final String ERROR_WHEN_FILLING_HEADER = "Fehler beim Setzen der Instrumentinformatonen aus Headerdatei '%s'.\n Lade ganzes Instrument und lege Headerdatei neu an";
    private static final String ERROR_WHEN_LOADING_HEADER = "Fehler beim Laden der Headerinformationen von Instrument %s aus Datei '%s'.\n Lade ganzes Instrument und lege Headerdatei neu an";
    private static final String ERROR_WHEN_SAVING_INSTRUMENT = "Fehler beim Speichern des Instruments %s";

    public static final String EXTENSION = "szi";

    private static InstrumentBinSerializer instance;
    
    /**
     * Placeholders in order: the ID, then the name and formatted last-modified time of the first
     * file, then the same two values for the second file.
     */
    private static final String INSTRUMENT_PRESENT_TWO_TIMES =
            "Instrument doppelt vorhanden, ID:%s\n" +
            "Datei 1:%s, letzter Änderungszeitpunkt:%s\n" +
            "Datei 2:%s, letzter Änderungszeitpunkt:%s\n" +
    		"Welche Datei soll geladen werden (die andere wird in Unterverzeichnis archiviert)?";
    
    private static final String INSTRUMENT_PRESENT_TWO_TIMES_TITLE = "Instrument doppelt";
    
    /**
     * Assigned by the static block below; it is public and not final, so other code can repoint
     * the directory before init scans it.
     */
    public static File INSTRUMENT_SERIAL_OBJECTS_PATH;
    
    private static final String INSTRUMENT_WITH_ID_NOT_FOUND = "Das Instrument mit der ID %s wurde nicht unter den gespeicherten Instrumenten gefunden.";

    private static final String INVALID_CLASS_ERROR = "Das in der Datei '%s' gespeicherte Instrument kann nicht geladen werden. Die vom Programm verwendete Instrument-Klasse hat womöglich eine andere Version als die gespeicherte.";
    
    private static final Logger log = Logger.getLogger(InstrumentBinSerializer.class);

	static {
        // Without a configured DB directory the path is relative to the working directory;
        // otherwise it is <dbDir>/serial_objects.
        if(PathResolver.getDbDir() == null) {
            INSTRUMENT_SERIAL_OBJECTS_PATH = new File("serial_objects" + File.separatorChar);
        } else {
            INSTRUMENT_SERIAL_OBJECTS_PATH = new File(PathResolver.getDbDir().getAbsolutePath()
                    + File.separatorChar + "serial_objects" + File.separatorChar);
        }
    }

    /**
     * Builds the target path <dir>/<ID>.szi, so ID 123 gives serial_objects/123.szi; any bean that
     * is not an Instrument gets null, which serialize turns into a false result.
     */
    public static File createFileObject(IDABean bean) {
        File path = null;
        if (bean instanceof Instrument) {
	    path = INSTRUMENT_SERIAL_OBJECTS_PATH;
        }
        if (path == null) {
            return null;
        } else {
            String name = path.getAbsolutePath() + File.separatorChar + bean.getID();
            return new File(name + ".szi");
        }
    }
    
    /**
     * Reads exactly one object. A null or non-IDABean result, and every InvalidClassException, IO
     * or class-loading failure, is reported and yields null, so callers need only a null check.
     */
    public static IDABean deserialize(File f) {
    	
        log.debug("Start deserialization of file " + f.getAbsolutePath());
        
        IDABean bean = null;
        try {
            FileInputStream file = new FileInputStream(f);
            ObjectInputStream o = new ObjectInputStream(file);
            Object obj = o.readObject();
            if (obj == null) {
                log.error(String.format(COULD_NOT_DESERIALIZE_FILE, f.getAbsolutePath()));
                UMH.error(String.format(COULD_NOT_DESERIALIZE_FILE, f.getAbsolutePath()));
            }
            // A fully deserialized bean carries every part, so it is flagged ALL and loadToBean
            // will not load it again.
            if (obj instanceof IDABean) {
            	bean = (IDABean) obj;
                bean.addLoadedPart(BeanPart.ALL);
            }
            o.close();
        } catch (InvalidClassException e) {
            log.error(String.format(INVALID_CLASS_ERROR, f.getAbsolutePath()), e);
            UMH.error(String.format(INVALID_CLASS_ERROR, f.getAbsolutePath()), e);
            return null;
        } catch (IOException e) {
            log.error(String.format(DESERIALIZING_IO_ERROR, f.getAbsolutePath()), e);
            UMH.error(String.format(DESERIALIZING_IO_ERROR, f.getAbsolutePath()), e);
            return null;
        } catch (ClassNotFoundException e) {
            log.error(String.format(DESERIALIZING_CLASS_NOT_FOUND_ERROR, f.getAbsolutePath()), e);
            UMH.error(String.format(DESERIALIZING_CLASS_NOT_FOUND_ERROR, f.getAbsolutePath()), e);
            return null;
        }
        if (bean == null) {
            log.error(String.format(DESERIALIZING_UNKOWN_ERROR, f.getAbsolutePath()));
            UMH.error(String.format(DESERIALIZING_UNKOWN_ERROR, f.getAbsolutePath()));
            return null;
        }
        return bean;
    }

	/**
	 * The internal flag is set before migration. Only internal beans are written back after
	 * IDABeanMigrator reports a change, so the file on disk then holds the migrated state.
	 */
	public static IDABean deserializeAndMigrate(File f, boolean internal) {
        IDABean bean = deserialize(f);
        if(bean == null) {
        	return null;
        }
        bean.setInternal(internal);
        if(bean instanceof Instrument) {
        	Instrument i = (Instrument) bean;
        	if(IDABeanMigrator.migrate(i)) {
        		if(internal) {
        			Set<BeanPart> parts = new HashSet<BeanPart>();
        			parts.add(BeanPart.ALL);
        			// Goes through saveBean with ALL and no backlink, which takes the
        			// complete-save path and refreshes lastChange.
        			getInstance().saveBean(i, parts, false);
        		}
        	}
        }
        return bean;
	}
    
    /**
     * Returns the first run of digits that is followed by a non-digit: "123-sda45.szi" and
     * "123.szi" both give "123", while "abc45" gives null because no character follows the digits.
     * A null string ends in the catch and also gives null.
     */
    private static String getIDofString(String str) {
        try {
            int count = 0;
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (Character.isDigit(c)) {
                    count++;
                } else if (count > 0) {
                    return str.substring(i - count, i);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
    
    /**
     * Created on the first call; deserializeAndMigrate uses it to write migrated beans back.
     */
    public static InstrumentBinSerializer getInstance() {
        if (instance == null) {
            instance = new InstrumentBinSerializer();
        }
        return instance;
    }

    /**
     * Overwrites f with a single serialized object and returns false for a null file or any
     * exception while opening or writing. The stream is closed in finally; a failure there is
     * reported, but a true result already returned stays true.
     */
    public static boolean serialize(IDABean bean, File f) {
        if (f != null) {
            ObjectOutputStream o = null;
            try {
                if (f.exists()) {
                    log.debug("override existing file:"+f.getAbsolutePath());
                }
                FileOutputStream file = new FileOutputStream(f);
                o = new ObjectOutputStream(file);
                o.writeObject(bean);
                return true;
            } catch (Exception e) {
            	log.error(String.format(ERROR_WHEN_SAVING_INSTRUMENT, bean.getDisplayName()), e);
                UMH.error(String.format(ERROR_WHEN_SAVING_INSTRUMENT, bean.getDisplayName()), e);
            } finally {
                if (o != null) {
                    try {
                        o.close();
                    } catch (IOException e) {
                        log.error(String.format(ERROR_WHEN_CLOSING_OUTPUT_STREAM, f.getAbsolutePath()), e);
                        UMH.error(String.format(ERROR_WHEN_CLOSING_OUTPUT_STREAM, f.getAbsolutePath()), e);
                    }
                }
            }
        }
        return false;
    }

    //	  fields
    //*****************************************************************************************************
    private boolean initialized = false;
    
    /**
     * Maps bean classes to their IDs and the corresponding .szi files.
     */
    private Map<Class<? extends IDABean>, Map<String, File>> sziFiles;

    //	  constructors

    private InstrumentBinSerializer() {

    }

    /**
     * Throws on a second call, so the directory is scanned only once per instance. sziFiles is
     * created here, which is why the map-based methods cannot run before init.
     */
    @Override
    public boolean init() {
        if(initialized) {
            throw new IllegalStateException("Persistence is already initialized!");
        } else {
            initialized = true;
        }
        sziFiles = new HashMap<Class<? extends IDABean>, Map<String, File>>();
        if (!INSTRUMENT_SERIAL_OBJECTS_PATH.exists()) {
            INSTRUMENT_SERIAL_OBJECTS_PATH.mkdirs();
        }
        // Only regular files whose names end in "szi" and contain a terminated digit run are
        // indexed; all others are ignored.
        for (File f : INSTRUMENT_SERIAL_OBJECTS_PATH.listFiles()) {
            if (f.exists() && f.isFile() && f.getName().endsWith("szi")) {
                String fn = f.getName();
                String id = getIDofString(fn);
                if (id != null) {
                    File file1 = getInstrumentSZIFiles().get(id);
                    // A second file with the same ID triggers a dialog; the rejected file is moved
                    // away and the chosen one replaces the map entry.
                    if (file1 != null) {
                        f = handleDoubleInstrumentFile(id, file1, f);
                    }
                    getInstrumentSZIFiles().put(id, f);
                    // Names like "123-sda45.szi" are renamed to "123.szi" together with their
                    // header file, but only while that plain name is still free; if the rename
                    // fails, the map keeps the suffixed file.
                    String sdaID = getSDAIDFromSZFile(fn);
                    if (sdaID != null) {
                        File withoutSDA = new File(f.getParent() + File.separator + id + ".szi");
                        if (!withoutSDA.exists()) {
                            if (f.renameTo(withoutSDA)) {
                                getInstrumentSZIFiles().put(id, withoutSDA);
                            }
                            File header = getHeaderFileFromSZIFile(f);
                            if(header.exists()) {
                            	header.renameTo(getHeaderFileFromSZIFile(withoutSDA));
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean close() {
        return true; // nothing to do
    }
    
    //	  public methods
    //*****************************************************************************************************

    @Override
    public <B extends IDABean> boolean deleteBean(Class<B> beanClass, String id) {
        // Only Instrument classes are handled. The map entry is removed first, so the ID leaves
        // getAllSavedIDs even when the file is missing or cannot be moved; the header is moved
        // only after the .szi file was.
        if (!Instrument.class.isAssignableFrom(beanClass)) {
            return false;
        }
        File f = getInstrumentSZIFiles().remove(id);

        if (f != null && f.exists()) {
            boolean s = FileOperations.moveToDeleted(f);
            if (s) {
                FileOperations.moveToDeleted(getHeaderFileFromSZIFile(f));
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the header properties to the instrument; any exception is logged and turns into
     * false, which makes loadInstrumentHeader fall back to a full load.
     */
    public boolean fillInstrumentHeaderFromProps(Instrument i, Properties p, File headerFile) {
        try {
            i.setProperties(p);
            return true;
        } catch (Exception e) {
        	log.warn(String.format(ERROR_WHEN_FILLING_HEADER, headerFile.getAbsolutePath()), e);
        	log.error(String.format(ERROR_WHEN_FILLING_HEADER, headerFile.getAbsolutePath()), e);
        }
        return false;
    }

    /**
     * The map is keyed by exact class, so only Instrument.class ever has an entry, and only once a
     * file was indexed or saved. Other classes, and Instrument before that, get null. The returned
     * set is the live key view of the map.
     */
    @Override
    public Set<String> getAllSavedIDs(Class<? extends IDABean> beanClass) {
        Map<String, File> map = sziFiles.get(beanClass);
        if(map == null) {
            return null;
        } else {
            return map.keySet();
        }
    }

    @Override
    public String getDataSourceName() {
        return INSTRUMENT_SERIAL_OBJECTS_PATH.getAbsolutePath();
    }

	/**
	 * Liefert ein File-Objekt, welches auf das Header-Datei verweist. Der Header
	 * enthält keine Messwerte und lässt sich schnell laden.
	 */
	protected File getHeaderFileFromSZIFile(File sziFile) {
		// Drops the last four characters, the ".szi" extension, and appends "header.txt", so
		// "/d/123.szi" becomes "/d/123header.txt".
		String iPath = sziFile.getAbsolutePath();
		return new File(iPath.substring(0, iPath.length() - 4) + "header.txt");
	}
	
	/**
	 * A TreeMap keeps the IDs sorted; the inner map is created on first use.
	 */
	private Map<String, File> getInstrumentSZIFiles() {
		return sziFiles.computeIfAbsent(Instrument.class, k -> new TreeMap<>());
	}
	
    /**
     * Returns the digit run after "-sda": "123-sda45.szi" gives "45", and names without "-sda"
     * give null.
     */
    private String getSDAIDFromSZFile(String fn) {
        int ind = fn.indexOf("-sda");
        if (ind!=-1) {
            return getIDofString(fn.substring(ind + 4));
        } else {
            return null;
        }
    }
    
    /**
     * The options are the two file names, and the preselected one is the more recently modified
     * file. Picking the first option keeps file1; any other answer, including closing the dialog,
     * keeps file2. The other file and its header go to FileOperations.moveToDeleted.
     */
    private File handleDoubleInstrumentFile(String id, File file1, File file2) {
        long lm1 = file1.lastModified();
        long lm2 = file2.lastModified();
        DateFormat df = IDADateFormats.getUserDateTimeFormat();
        String changed1 = df.format(new Date(lm1));
        String changed2 = df.format(new Date(lm2));
        String[] ops = new String[] { file1.getName(), file2.getName() };
		String message = String.format(INSTRUMENT_PRESENT_TWO_TIMES, id, file1.getName(), changed1, file2.getName(), changed2);
		int option = JOptionPane.showOptionDialog(
				Application.getApp().getMainFrame(),
				message,
				INSTRUMENT_PRESENT_TWO_TIMES_TITLE,
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, ops,
				lm1 > lm2 ? ops[0] : ops[1]);
		log.warn("instrument saved two times (file1:"+ file1.getName()+", file2:"+file2.getName()+"), user choice:"+option+")");
		File keep, rename;
		if (option == JOptionPane.YES_OPTION) {
			keep = file1;
			rename = file2;
		} else {
			keep = file2;
			rename = file1;
		}
		FileOperations.moveToDeleted(rename);
		File header = getHeaderFileFromSZIFile(rename);
		FileOperations.moveToDeleted(header);
		return keep;
    }

    @Override
    public <T extends IDABean> SaveOperation saveBean(T bean, Set<BeanPart> parts, boolean doBacklink) {
        if(parts == null || parts.isEmpty()) {
            return SaveOperation.NO_CHANGE;
        } else {
            if(parts.size() == 1 && parts.contains(BeanPart.PROPERTIES)) {
                // speziell fuer den header der Instrumente
                return saveBeanHeader(bean);
            }
            else {
                return saveBeanComplete(bean);
            }
        }
    }
    
    /**
     * lastChange is set before serializing so the written file carries the new time, and it is
     * restored if writing fails. When the mapped file differs from <ID>.szi, the old file and its
     * header are deleted so the ID maps to one file. The result is UPDATE or NEW depending on
     * whether the ID was already mapped.
     */
    public <T extends IDABean> SaveOperation saveBeanComplete(T bean) {
        File before = getInstrumentSZIFiles().get(bean.getID());
        File target = createFileObject(bean);
        IDADate oldLastChange = bean.getLastChange();
        bean.setLastChange(new IDADate(new Date()));
        if(!serialize(bean, target)) {
            // revert modification of last change
            bean.setLastChange(oldLastChange);
            return SaveOperation.NONE_ERR;
        } else {
            boolean isUpdate = before != null;
            if(isUpdate && !before.equals(target) && before.exists()) {
                File header = getHeaderFileFromSZIFile(before);
                before.delete();
                if(header.exists()) {
                    header.delete();
                }
            }
            getInstrumentSZIFiles().put(bean.getID(), target);
            return isUpdate ? SaveOperation.UPDATE : SaveOperation.NEW;
        }
    }

    /**
     * Uses only the bean's ID: the header is rebuilt from the instrument that PersistenceMakros
     * loads for that ID, not from the passed bean's values.
     */
    public <T extends IDABean> SaveOperation saveBeanHeader(T bean) {
        if(bean instanceof Instrument) {
            return saveHeaderOfInstrument(bean.getID());
        }
        return SaveOperation.NONE_ERR;
    }

	/**
	 * The header path comes from the mapped .szi file of the ID. The result is NEW when no header
	 * existed before writing and UPDATE otherwise; an IO failure yields NONE_ERR.
	 */
	protected SaveOperation saveHeaderOfInstrument(Instrument i) {
		if (i == null) {
			return SaveOperation.NONE_ERR;
		}
		log.debug("Save header of Instrument " + i.getDisplayName());
		File headerFile = getHeaderFileFromSZIFile(getInstrumentSZIFiles().get(i.getID()));
		boolean isUpdate = headerFile.exists();
		Properties props = i.getProperties(false);
		try (FileWriter fileWriter = new FileWriter(headerFile)) {
			props.store(fileWriter, null);
		} catch (IOException e) {
			return SaveOperation.NONE_ERR;
		}
		return isUpdate ? SaveOperation.UPDATE : SaveOperation.NEW;
	}
    
    /**
     * Loads only the PROPERTIES part before writing the header.
     */
    protected SaveOperation saveHeaderOfInstrument(String idaID) {
        Instrument i = PersistenceMakros.getInstance().loadBean(Instrument.class, idaID, BeanPart.PROPERTIES);
        return saveHeaderOfInstrument(i);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public <B extends IDABean> void loadToBean(B bean, Set<BeanPart> parts) {
        if(bean == null || parts == null) {
            return;
        }
        boolean allLoaded = true;
        for (BeanPart part : parts) {
            if(!bean.isPartLoaded(part)) {
                allLoaded = false;
                break;
            }
        }
        if(allLoaded) {
            return;
        }
        // Only properties are copied here, and the bean is marked PROPERTIES, not ALL.
        if(parts.size() == 1 && parts.contains(BeanPart.PROPERTIES)) {
            B header = loadBeanHeader((Class<B>) bean.getClass(), bean.getID());
            if(bean instanceof AbstractIDABean && header instanceof AbstractIDABean) {
                AbstractIDABean abean = AbstractIDABean.class.cast(bean);
                AbstractIDABean ahead = AbstractIDABean.class.cast(header);
                abean.setProperties(ahead.getProperties(false));
                abean.addLoadedPart(BeanPart.PROPERTIES);
            }
        } else {
            B all = loadBeanComplete((Class<B>) bean.getClass(), bean.getID());
            if(bean instanceof AbstractIDABean && all instanceof AbstractIDABean) {
                AbstractIDABean abean = AbstractIDABean.class.cast(bean);
                AbstractIDABean aAll = AbstractIDABean.class.cast(all);
                abean.setProperties(aAll.getProperties(false));
                // For instruments the photo album, measured values and graphs are taken over too,
                // before the bean is marked ALL.
                if(bean instanceof Instrument && all instanceof Instrument) {
                    Instrument ibean = Instrument.class.cast(abean);
                    Instrument iAll = Instrument.class.cast(aAll);
                    ibean.setPhotoAlbum(iAll.getPhotoAlbum());
                    ibean.setMeasuredValues(iAll.getMeasuredValues());
                    ibean.setGraphs(iAll.getGraphs());
                }
                abean.addLoadedPart(BeanPart.ALL);
            }
        }
    }

    /**
     * Follows the same part rule as saveBean: null or empty parts return null, PROPERTIES alone
     * reads the header, and everything else deserializes fully.
     */
    @Override
    public <B extends IDABean> B loadBean(Class<B> beanClass, String id, Set<BeanPart> parts) {
        if(parts == null || parts.isEmpty()) {
            return null;
        } else {
            if(parts.size() == 1 && parts.contains(BeanPart.PROPERTIES)) {
                // speziell fuer den header der Instrumente
                return loadBeanHeader(beanClass, id);
            }
            else {
                return loadBeanComplete(beanClass, id);
            }
        }
    }

    /**
     * Non-Instrument classes yield null; the unchecked cast holds because loadInstrument returns
     * an Instrument.
     */
    public <B extends IDABean> B loadBeanComplete(Class<B> beanClass, String id) {
        if (Instrument.class.isAssignableFrom(beanClass)) {
            return (B) loadInstrument(id);
        }
        return null;
    }

    public <B extends IDABean> B loadBeanHeader(Class<B> beanClass, String id) {
        if (Instrument.class.isAssignableFrom(beanClass)) {
            return (B) loadInstrumentHeader(id);
        }
        return null;
    }

    /**
     * With an ID, the file is looked up again through the map and checked, and the header is
     * regenerated afterwards. Without an ID, the given file is deserialized directly and no header
     * is written.
     */
    private Instrument loadInstrument(File f, String idaID) {
        Instrument i;
        if (idaID != null) {
            // Das Instrument wurde ueber die idaID vermutlich ueber die Referenzen anderer Objekte ausgewaehlt ->
            // vollstaendiges Laden notwendig
            i = loadInstrument(idaID);
            // hier wird evtl. noch die Headerdatei nachgezogen
            saveHeaderOfInstrument(i);
        } else {
            i = (Instrument)deserializeAndMigrate(f, true);
        }
        return i;
    }

    /**
     * Returns null when the ID has no existing file, or when the file holds an instrument with
     * another ID; both cases are warned about.
     */
    private Instrument loadInstrument(String idaID) {
        File f = getInstrumentSZIFiles().get(idaID);
        if (f != null && f.exists()) {
            Instrument i = (Instrument)deserializeAndMigrate(f, true);
            if (i != null && !i.getID().equals(idaID)) {
                log.warn(String.format(DESERIALISAZION_RESULT_HAS_WRONG_ID, f.getAbsolutePath(), idaID, i.getID()));
                UMH.warn(String.format(DESERIALISAZION_RESULT_HAS_WRONG_ID, f.getAbsolutePath(), idaID, i.getID()));
                return null;
            }
            return i;
        } else {
        	log.warn(String.format(INSTRUMENT_WITH_ID_NOT_FOUND, idaID));
            UMH.warn(String.format(INSTRUMENT_WITH_ID_NOT_FOUND, idaID));
        }
        return null;
    }

    /**
     * Builds a new Instrument from the header file alone. A missing header, a read failure or
     * properties that cannot be applied all fall back to the full loadInstrument, which, given an
     * ID, also writes a fresh header.
     */
    private Instrument loadInstrumentHeader(File f, String idaID) {
        File headerFile = getHeaderFileFromSZIFile(f);
        if (!headerFile.exists()) {
            return loadInstrument(f, idaID);
        }
        Instrument i = new Instrument();
        // With an ID, the new instrument is marked internal and given that ID; a vetoed ID returns
        // null.
        if (idaID != null) {
            i.setInternal(true);
            try {
                i.setID(idaID);
            } catch (PropertyVetoException e) {
            	return null;
            }
        }
        Properties props = new Properties();
        FileReader reader = null;
        try {
        	reader = new FileReader(headerFile);
			log.trace("Loading header of  instrument "+i.getDisplayName()+" from property file '"+headerFile.getAbsolutePath()+"'");
            props.load(reader);
        } catch (Exception e) {
        	// Only IO failures are shown to the user; other exceptions fall back to the full load
        	// without a message.
        	if(e instanceof IOException) {
	        	log.warn(String.format(ERROR_WHEN_LOADING_HEADER, i.getDisplayName(), headerFile.getAbsolutePath()));
	            UMH.warn(String.format(ERROR_WHEN_LOADING_HEADER, i.getDisplayName(), headerFile.getAbsolutePath()));
        	}
			return loadInstrument(f, idaID);
		} finally {
        	try {
        		if (reader != null) {
        			reader.close();
        		}
			} catch (IOException e) {
				log.error("cannot close file reader to instrument header file '"+headerFile.getAbsolutePath()+"'", e);
			}
        }
         if (fillInstrumentHeaderFromProps(i, props, headerFile)) {
             i.addLoadedPart(BeanPart.PROPERTIES);
         } else {
             i = loadInstrument(f, idaID);
         }
         return i;
     }

    private Instrument loadInstrumentHeader(String idaID) {
        File f = getInstrumentSZIFiles().get(idaID);
        if (f != null && f.exists()) {
            return loadInstrumentHeader(f, idaID);
        }
        log.warn(String.format(INSTRUMENT_WITH_ID_NOT_FOUND, idaID));
        UMH.warn(String.format(INSTRUMENT_WITH_ID_NOT_FOUND, idaID));
        return null;
    }

    /**
     * Laedt nur den Header des Instruments aus der Datei.
     */
    public static Instrument loadHeader(File f) {
        // The ID handed on is String.valueOf of whatever IDSeparator.getIDNR returns for the file
        // name.
        return getInstance().loadInstrumentHeader(f, String.valueOf(IDSeparator.getIDNR(f.getName())));
    }
    
    @Override
    public SaveOperation setChanged(IDABean bean) {
        return null;
    }
    
    @Override
    public <B extends IDABean> Map<String, B> loadAllHeaders(Class<B> beanClass) {
        return null;
    }

    @Override
    public <B extends IDABean> boolean isPersistent(Class<B> beanClass, String id) {
        return false;
    }

    @Override
    public boolean isChanged() {
        return false;
    }

    @Override
    public <B extends IDABean> SaveOperation saveFields(B bean, boolean doBacklink, PropertyKey<?> ... keys) {
        return null;
    }

    
}
