/*
 * Gives every persistent bean its ID, property groups, photo album, version and loaded-part
 * bookkeeping, and rebuilds its runtime-only state after deserialization. The constructor, and
 * readObject after deserialization, both call initializeGroupsDefinitions, which builds or rebinds
 * the property groups from the subclass's PropertyObjectDefinition and registers the bean as
 * listener on each group. Group change and veto events are re-fired through the bean's own
 * supports, so outside listeners only subscribe to the bean. Property access by key or name
 * searches the groups in order, and the first group defining a key wins. Loaded parts record which
 * BeanParts came from storage and collapse into ALL once every part from getAllParts is present.
 */
package ida.data;

import ida.base.ApplicationLogService;
import ida.base.gui.tools.valedit.ValidationType;
import ida.data.instrument.Instrument;
import ida.data.person.Person;
import ida.data.photo.PhotoAlbum;
import ida.data.properties.IDADate;
import ida.gui.tools.importexport.BeanExport;
import ida.gui.tools.refl.AutoEditMode;
import ida.gui.tools.refl.DisplayOptions;
import ida.gui.tools.refl.IDValueConverter;
import ida.gui.tools.refl.Restricted;
import ida.gui.tools.refl.TypeConverter;
import ida.io.persistence.PersistenceMakros;
import ida.io.persistence.sql.tables.IDSeparator;
import ida.io.xml.beans.person.PersonXMLWriter;
import ida.properties.BeanPropertyGroup;
import ida.properties.ConfiguredPropertyGroup;
import ida.properties.DefaultPropertyGroupDefinition;
import ida.properties.PropertyGroup;
import ida.properties.PropertyKey;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public abstract class AbstractIDABean implements IDABean,
    PropertyChangeListener, VetoableChangeListener {
  private static final long serialVersionUID = 1L;

  public static final String PHOTOS_COUNT = "PHOTOS_COUNT";
  public static final String PROPERTY_KEY_LAST_CHANGE = "LAST_CHANGE";
  private transient boolean internal = false;
  protected transient PropertyChangeSupport changes =
      new PropertyChangeSupport(this);
  protected transient VetoableChangeSupport vetos = new VetoableChangeSupport(
      this);
  /**
   * Filled by initializeGroupsDefinitions, in the same order as the definition's group list; most
   * property methods iterate it directly, so it must be set before they are used.
   */
  protected PropertyGroup[] propertyGroups;
  private PhotoAlbum photoAlbum = null;
  private transient Integer photoCount;

  /**
   * Per-bean cache of predefined groups keyed by predefinition class, so groups sharing a
   * predefinition class reuse one list; it is initialised here because the constructor uses it.
   */
  private transient Map<Class<?>, List<PropertyGroup>> predefinedMap;
  {
    predefinedMap = new HashMap<Class<?>, List<PropertyGroup>>();
  }
  private transient Object[] nameElements;
  private String id;
  private transient Integer idNr;
  private transient String idPrefix;
  private IDADate lastChange;

  /**
   * Runs during field initialisation, before any subclass constructor body, so getCurrentVersion
   * must not rely on subclass instance fields.
   */
  private Integer version = getCurrentVersion();

  /**
   * Either holds ALL alone or a subset of individual parts; addLoadedPart and containsAllParts
   * keep it that way.
   */
  private Set<BeanPart> loadedParts = new HashSet<BeanPart>();

  @Override
  public boolean isEmpty() {
    if (propertyGroups != null) {
      for (PropertyGroup pg : propertyGroups) {
        if (!pg.isEmpty()) {
          return false;
        }
      }
    }
    // Passes false so checking emptiness never triggers a load of the photos from persistence.
    PhotoAlbum ps = getPhotoAlbum(false);
    return ps == null || ps.isEmpty();
  }

  /**
   * Calls the abstract getPropertyObjectDefinition before subclass fields are initialised, so
   * subclasses must return their definition without depending on instance state.
   */
  public AbstractIDABean() {
    initializeGroupsDefinitions(true);
  }

  @Override
  public boolean isPartLoaded(BeanPart part) {
    return isPartLoaded(part, true);
  }

  @Override
  public Set<BeanPart> getLoadedParts() {
    return loadedParts;
  }

  /**
   * ALL in the set answers every query; for an individual part only membership counts; asking for
   * ALL with checkAll true also tests, and may collapse, the individual parts.
   */
  public boolean isPartLoaded(BeanPart part, boolean checkAll) {
    if (loadedParts.contains(BeanPart.ALL)) {
      return true;
    }
    if (loadedParts.contains(part)) {
      return true;
    }
    if (part != BeanPart.ALL) {
      return false;
    }
    return (checkAll) && containsAllParts();
  }

  protected abstract BeanPart[] getAllParts();

  @Override
  public void addLoadedPart(BeanPart part) {
    if (part == BeanPart.ALL) {
      loadedParts.clear();
      loadedParts.add(part);
    } else if (containsAllParts()) {
      return;
    } else {
      loadedParts.add(part);
      // Called for its side effect: if this part completes the set, the parts are replaced by ALL.
      containsAllParts();
    }
  }

  /**
   * Passing false to isPartLoaded keeps that call from re-entering this method; on success the set
   * is rewritten to hold only ALL, which makes later checks a single lookup.
   */
  private boolean containsAllParts() {
    if (loadedParts.contains(BeanPart.ALL)) {
      return true;
    }
    boolean all = true;
    for (BeanPart p : getAllParts()) {
      if (!isPartLoaded(p, false)) {
        all = false;
        break;
      }
    }
    if (all) {
      loadedParts.clear();
      loadedParts.add(BeanPart.ALL);
    }
    return all;
  }

  protected abstract int getCurrentVersion();

  protected abstract PropertyObjectDefinition getPropertyObjectDefinition();

  private transient Character dbChar;

  @Override
  public Character getDBChar() {
    if (dbChar == null) {
      dbChar = getDBChar(getClass());
    }
    return dbChar;
  }

  /**
   * Inverse of getDBChar for the two classes mapped here; any other character yields null.
   */
  public static Class<? extends IDABean> getClassForDBChar(char first) {
    if (first == 'I') {
      return Instrument.class;
    } else if (first == 'P') {
      return Person.class;
    }
    return null;
  }

  /**
   * Uses the first letter of the simple class name, e.g. Person gives 'P', matching
   * getClassForDBChar.
   */
  public static Character getDBChar(Class<? extends IDABean> cl) {
    return cl.getSimpleName().charAt(0);
  }

  /**
   * Transient fields come back null after deserialization, so the map must exist before
   * initializeGroupsDefinitions(false) reuses the deserialized groups, and the change supports are
   * recreated so events can fire again.
   */
  private synchronized void readObject(ObjectInputStream s) throws IOException,
      ClassNotFoundException {

    s.defaultReadObject();
    predefinedMap = new HashMap<Class<?>, List<PropertyGroup>>();
    initializeGroupsDefinitions(false);
    changes = new PropertyChangeSupport(this);
    vetos = new VetoableChangeSupport(this);
    loadedParts = new HashSet<BeanPart>();
    // Existing comment explains the default; no parts are marked as needing a later load.
    loadedParts.add(BeanPart.ALL);// default: bean counts as completely loaded
  }

  @Override
  @DisplayOptions(
      position = 0,
      name = "TRANS_ID_NAME",
      description = "TRANS_ID_DESCRIPTION", editMode = AutoEditMode.SHOW,
      key = "ID", synchronize = false)
  public String getID() {
    return id;
  }

  @Override
  public String getIDPrefix() {
    if (idPrefix == null) {
      updateIDParts();
    }
    return idPrefix;
  }

  /**
   * Both caches are derived together from the current id and cleared together in setID, so they
   * never describe different IDs.
   */
  private void updateIDParts() {
    idPrefix = IDSeparator.getPrefix(id);
    idNr = IDSeparator.getIDNR(id);
  }

  @Override
  public Integer getIDNr() {
    if (idNr == null) {
      updateIDParts();
    }
    return idNr;
  }

  @Override
  @DisplayOptions(editMode = AutoEditMode.SHOW, position = 1,
      name = "TRANS_LAST_CHANGE_NAME",
      description = "TRANS_LAST_CHANGE_DESCRIPTION", key = PROPERTY_KEY_LAST_CHANGE,
      synchronize = false)
  public IDADate getLastChange() {
    return this.lastChange;
  }

  @Override
  public void setLastChange(IDADate newLastChange) {
    this.lastChange = newLastChange;
  }

  /**
   * Snapshot of bean, thread, timestamp and stack trace; toString reports the time relative to the
   * application start.
   */
  static class LoadStamp {
    IDABean bean;
    Thread t;
    long ms;
    StackTraceElement[] st;

    @Override
    public String toString() {
      return "LoadStamp, bean:" + bean.toString() + ",Thread:" + t.toString()
          + "; time:" + (ms - ApplicationLogService.START_TIME);
    }
  }

  @Override
  @Restricted(validationType = ValidationType.DIGITS, columns = 8)
  public void setID(String newId) throws PropertyVetoException {
    // Returns early when the value is unchanged, including null to null, so no veto or change
    // event fires.
    if (newId == null) {
      if (id == null) {
        return;
      }
    } else if (newId.equals(id)) {
      return;
    }
    // The veto is fired before any field changes, so a PropertyVetoException leaves the id and its
    // cached parts untouched.
    vetos.fireVetoableChange("id", id, newId);
    if (isInternal()) {
      LoadStamp ls = new LoadStamp();
      ls.st = new Exception().getStackTrace();
      ls.bean = this;
      ls.ms = System.currentTimeMillis();
      ls.t = Thread.currentThread();
    }

    String oldID = id;
    id = newId;
    // Cleared so getIDPrefix and getIDNr reparse the new id on next access.
    idPrefix = null;
    idNr = null;
    changes.firePropertyChange("id", oldID, newId);
  }

  @Override
  public void setPhotoCount(int anzahlPhotos) {
    this.photoCount = anzahlPhotos;
  }

  @Override
  @DisplayOptions(editMode = AutoEditMode.ONLY_XML, key = PHOTOS_COUNT,
      synchronize = false)
  public int getPhotoCount() {
    // A loaded album wins over the stored count, which only covers beans whose photos were not
    // loaded.
    if (photoAlbum != null) {
      return photoAlbum.getPhotoCount();
    }
    if (photoCount != null) {
      return photoCount;
    }
    return 0;
  }

  @Override
  public void setPhotoAlbum(PhotoAlbum fotoAlbum) {
    this.photoAlbum = fotoAlbum;
    // Only a non-null album marks PHOTOS as loaded; setting null does not remove the mark.
    if (fotoAlbum != null) {
      addLoadedPart(BeanPart.PHOTOS);
    }
  }

  public PhotoAlbum getPhotoAlbum() {
    return getPhotoAlbum(true);
  }

  @Override
  @DisplayOptions(editMode = AutoEditMode.NEVER)
  public PhotoAlbum getPhotoAlbum(boolean loadIfNecessary) {
    // Loads only when the album is missing and loading is requested; if storage provides none the
    // result stays null.
    if (photoAlbum == null && loadIfNecessary) {
      PersistenceMakros.getInstance().loadToBean(this,
          new BeanPart[] { BeanPart.PHOTOS });
    }
    return photoAlbum;
  }

  @Override
  public boolean hasPhotos() {
    // Unlike isEmpty this may trigger a load from persistence.
    PhotoAlbum pa = getPhotoAlbum(true);
    return pa != null && pa.getPhotoCount() > 0;
  }

  @DisplayOptions(editMode = AutoEditMode.ONLY_XML, key = "VERSION",
      synchronize = false)
  public Integer getVersion() {
    // A missing version is treated as version 1.
    if (this.version == null) {
      return 1;
    }
    return this.version;
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Re-fires events from the property groups so listeners registered on the bean see group
    // changes.
    changes.firePropertyChange(evt);
  }

  public void setVersion(Integer version) {
    this.version = version;
  }

  @Override
  public PropertyGroup[] getPropertyGroups() {
    return propertyGroups;
  }

  /**
   * With initGroups true, fresh ConfiguredPropertyGroups are created; with false, the existing
   * array is kept and each group only receives its definition and predefined list again, which
   * requires the definition list to have at least as many entries as the array.
   */
  protected void initializeGroupsDefinitions(boolean initGroups) {
    PropertyObjectDefinition poDef = getPropertyObjectDefinition();
    if (poDef == null) {
      return;
    }
    List<DefaultPropertyGroupDefinition> groupDefinitions =
        poDef.getPropertyGroups();
    if (groupDefinitions == null) {
      groupDefinitions = new ArrayList<DefaultPropertyGroupDefinition>();
    }
    if (initGroups) {
      propertyGroups = new PropertyGroup[groupDefinitions.size()];
    }
    // Each pass also adds this bean as change and veto listener of the group; the groups are
    // always new objects here, either freshly created or freshly deserialized.
    for (int i = 0; i < propertyGroups.length; i++) {
      DefaultPropertyGroupDefinition def = groupDefinitions.get(i);
      Class<?> pdClass = def.getPredefinitionClass();
      List<PropertyGroup> predefined;
      if (pdClass != null) {
        predefined = predefinedMap.get(pdClass);
        if (predefined == null) {
          predefined = createPropertyGroups(def.getPredefinedPropertyGroups());
          predefinedMap.put(pdClass, predefined);
        }
      } else {
        // Without a predefinition class the list is built per group and not cached.
        predefined = createPropertyGroups(def.getPredefinedPropertyGroups());
      }
      if (initGroups) {
        ConfiguredPropertyGroup pg =
            new ConfiguredPropertyGroup(def, def.getName(), predefined);
        pg.setParentObject(this);
        propertyGroups[i] = pg;
      } else {
        PropertyGroup pg = propertyGroups[i];
        pg.setDefintion(def);
        if (pg instanceof ConfiguredPropertyGroup) {
          ConfiguredPropertyGroup cpg = (ConfiguredPropertyGroup) pg;
          cpg.setPredefined(predefined);
        }
      }
      propertyGroups[i].getChangesSupport().addPropertyChangeListener(this);
      propertyGroups[i].getVetoSupport().addVetoableChangeListener(this);
    }
    setNameElements(poDef.getNameElements());
  }

  private List<PropertyGroup> createPropertyGroups(
      List<DefaultPropertyGroupDefinition> predefinedDefs) {
    // A null definition list gives null, so the group gets no predefined entries.
    if (predefinedDefs == null) {
      return null;
    }
    List<PropertyGroup> predefined =
        new ArrayList<PropertyGroup>(propertyGroups.length);
    for (DefaultPropertyGroupDefinition predefinedDef : predefinedDefs) {
      BeanPropertyGroup group =
          new BeanPropertyGroup(predefinedDef, null, null);
      group.setBean(this);
      predefined.add(group);
    }
    return predefined;
  }

  @DisplayOptions(editMode = AutoEditMode.NEVER)
  public Properties getProperties(boolean forUser, boolean onlyRealProperties) {
    Map<PropertyKey<?>, String> map = getSortedPropertiesMap(forUser);
    Properties p = new Properties();
    for (PropertyKey<?> pInfo : map.keySet()) {
      // ONLY_XML keys, such as the photo count or version, are left out when only real properties
      // are wanted.
      if (onlyRealProperties && pInfo.getEditMode() == AutoEditMode.ONLY_XML) {
        continue;
      }
      String val = map.get(pInfo);
      // Null values are skipped because Properties rejects null values.
      if (val != null) {
        p.put(pInfo.getPropertyName(), map.get(pInfo));
      }
    }
    return p;
  }

  @Override
  @DisplayOptions(editMode = AutoEditMode.NEVER)
  public Properties getProperties(boolean forUser) {
    return getProperties(forUser, false);
  }

  @Override
  public Map<PropertyKey<?>, String> getSortedPropertiesMap(boolean forUser) {
    // TreeMap sorts the entries by the natural ordering of PropertyKey; a key defined in two
    // groups keeps the later group's value.
    Map<PropertyKey<?>, String> map = new TreeMap<PropertyKey<?>, String>();
    for (PropertyGroup pg : propertyGroups) {
      for (PropertyKey<?> pk : pg.getDefinition().getPropertyKeys()) {
        // NEVER keys and null or empty values are never exported.
        if (pk.getEditMode() == AutoEditMode.NEVER) {
          continue;
        }
        Object o = pg.getPropertyValue(pk);
        if (o == null || TypeConverter.isEmptyOrNull(o)) {
          continue;
        }
        // User text joins array elements with ", " separators; storage text uses the plain
        // converter.
        String val =
            forUser ? TypeConverter.convertToDisplayString(o, ",")
                : TypeConverter.convertToString(o);
        // For single values the user form translates a stored enum ID into its display text
        // (String keys only), while the storage form maps text back to an enum ID.
        if (!o.getClass().isArray()) {
          if (forUser) {
            if (pk.getPropertyClass() == String.class) {
              val = (String) IDValueConverter.tryConvertFromEnumID(val, pk);
            }
          } else {
            val = IDValueConverter.tryConvertToEnumID(val, pk);
          }
        }
        // The null is still stored, so the key appears with a null value and getProperties later
        // drops it.
        if (val == null) {
          log.warn(getDisplayName() + ": null value after string conversion, pk="
              + pk.getPropertyName() + ", orig val:" + o.toString());
        }
        map.put(pk, val);
      }
    }
    return map;
  }

  @Override
  public <T> T getPropertyValue(PropertyKey<T> key, boolean forUser) {
    for (PropertyGroup pg : propertyGroups) {
      if (pg.getDefinition().getPropertyKeys().contains(key)) {
        T value = pg.getPropertyValue(key);
        // For the user form a String holding an enum ID is translated; if translation yields null
        // the raw value is returned.
        if (forUser && value instanceof String) {
          T trValue = IDValueConverter.tryConvertFromEnumID((String) value, key);
          if (trValue != null) {
            return trValue;
          }
        }
        return value;
      }
    }
    return null;
  }

  protected <T> T getPropertyValue(String keyName, boolean forUser) {
    for (PropertyGroup pg : propertyGroups) {
      // The unchecked cast trusts the caller's type parameter; a mismatch surfaces only where the
      // result is used.
      PropertyKey<T> key = (PropertyKey<T>) pg.getDefinition().getPropertyKey(keyName);
      if (key != null) {
        T value = pg.getPropertyValue(key);
        if (forUser && value instanceof String) {
          T trValue = IDValueConverter.tryConvertFromEnumID((String) value, key);
          if (trValue != null) {
            return trValue;
          }
        }
        return value;
      }
    }
    log.warn("property " + keyName
        + " is unknown in all property key definitions of "
        + getClass().getSimpleName());
    return null;
  }

  @Override
  public void setProperties(Properties p) {
    // Each key goes to the first group that defines it; raw strings are handed to the group, and a
    // veto or unknown key is only logged, so the remaining keys are still applied.
    keys: for (Object o : p.keySet()) {
      String key = String.valueOf(o);
      for (PropertyGroup pg : propertyGroups) {
        PropertyKey pk = pg.getDefinition().getPropertyKey(key);
        if (pk != null) {
          try {
            pg.setPropertyValue(pk, p.getProperty(key));
            continue keys;
          } catch (PropertyVetoException e) {
            log.warn("could not set property " + pk.getPropertyName(),
                e);
            continue keys;
          }
        }
      }
      log.warn("property " + key + " is unknown in all property key definitions of "
          + getClass().getSimpleName());
    }
  }

  protected <C> void setPropertyValue(String keyName, C value) {
    for (PropertyGroup pg : propertyGroups) {
      PropertyKey<C> key = (PropertyKey<C>) pg.getDefinition().getPropertyKey(keyName);
      if (key != null) {
        // Values of the wrong type are converted to the key's class first, e.g. a String for an
        // Integer key; if no group defines the key nothing is set.
        if (value != null
            && !key.getPropertyClass().isAssignableFrom(value.getClass())) {
          value = TypeConverter.convert(value, key);
        }
        try {
          pg.setPropertyValue(key, value);
        } catch (PropertyVetoException e) {
          log.warn("", e);
        }
        break;
      }

    }
  }

  @Override
  public PropertyKey<?> getPropertyKey(String keyName) {
    for (PropertyGroup pg : propertyGroups) {
      PropertyKey<?> key = pg.getDefinition().getPropertyKey(keyName);
      if (key != null) {
        return key;
      }
    }
    return null;
  }

  @DisplayOptions(editMode = AutoEditMode.NEVER)
  public Object[] getNameElements() {
    return nameElements;
  }

  public void setNameElements(Object[] nameElements) {
    this.nameElements = nameElements;
  }

  @Override
  public String getDisplayName() {
    // Without configured name elements the ID, or the text "null", serves as display name.
    if (nameElements == null) {
      return String.valueOf(getID());
    }
    return FormattedNamePart.getDisplayName(nameElements, this);
  }

  private static final Logger log = Logger
      .getLogger(AbstractIDABean.class);

  @Override
  public int compareTo(IDABean o) {
    // compareToOther returns null only when both beans lack an ID, which compares as equal here.
    Integer i = compareToOther(o);
    if (i == null) {
      return 0;
    }
    return i;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    // Exact class match, so a subclass instance never equals its superclass instance; distinct
    // beans both without ID are never equal.
    if (getClass() != obj.getClass()) return false;
    AbstractIDABean other = (AbstractIDABean) obj;
    String oid = other.getID();
    String id = this.getID();
    if (id == null) {
      if (oid != null) {
        return false;
      }
    } else if (oid != null) {
      return id.equals(oid);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Consistent with equals: only the ID contributes.
    String id = this.getID();
    return id == null ? 0 : id.hashCode();
  }

  /**
   * Orders null last, different classes by simple name, then beans with an ID before those
   * without; IDs compare by prefix text, then by number, so numbers 3 and 12 with the same prefix
   * give 3 first.
   */
  protected Integer compareToOther(IDABean o) {
    if (o == null) {
      return -1;
    }
    if (this.getClass() != o.getClass()) {
      return getClass().getSimpleName().compareTo(o.getClass().getSimpleName());
    }
    if (this.id != null) {
      if (o.getID() != null) {
        int prefComp = getIDPrefix().compareTo(o.getIDPrefix());
        if (prefComp == 0) {
          return getIDNr().compareTo(o.getIDNr());
        }
        return prefComp;
      }
      return -1;
    } else if (o.getID() != null) {
      return 1;
    }
    return null;
  }

  @Override
  public boolean isInternal() {
    return this.internal;
  }

  @Override
  public void setInternal(boolean internal) {
    this.internal = internal;
  }

  @Override
  public PropertyChangeSupport getPropertyChangeSupport() {
    return this.changes;
  }

  public void addVetoableChangeListener(VetoableChangeListener l) {
    vetos.addVetoableChangeListener(l);
  }

  public void addVetoableChangeListener(String propertyName,
      VetoableChangeListener l) {
    vetos.addVetoableChangeListener(propertyName, l);
  }

  public void removeVetoableChangeListener(VetoableChangeListener l) {
    vetos.removeVetoableChangeListener(l);
  }

  @Override
  public void vetoableChange(PropertyChangeEvent evt)
      throws PropertyVetoException {
    vetos.fireVetoableChange(evt);
  }

  @Override
  public <C> void setPropertyValue(PropertyKey<?> key, C value) {
    // Delegates by name, so the key's own group is not used directly; the first group defining
    // that name receives the value.
    setPropertyValue(key.getPropertyName(), value);
  }

  /**
   * Writes one XML file per non-null person; a failing mkdirs is only logged and writing still
   * proceeds.
   */
  public static void writeToFiles(File targetFolder, List<Person> persons,
      boolean loadMissingPartsFromDB) {
    if (!targetFolder.exists()) {
      if (!targetFolder.mkdirs()) {
        log.warn("Could not perform mkdirs on "
            + targetFolder.getAbsolutePath());
      }
    }
    log.info("writing " + persons.size() + " persons to "
        + targetFolder.getAbsolutePath());
    PersonXMLWriter pwriter = new PersonXMLWriter(loadMissingPartsFromDB);
    int files = 0;
    for (Person p : persons) {
      if (p == null) {
        continue;
      }
      String dName = p.getDisplayName();
      // Removes a leading " - " and trailing ", " that appear when parts of the display name are
      // empty.
      if (dName.startsWith(" - ")) {
        dName = dName.substring(3);
      }
      if (dName.endsWith(", ")) {
        dName = dName.substring(0, dName.length() - 2);
      }
      String baseName =
          targetFolder.getAbsolutePath() + File.separator
              + BeanExport.toFilename(dName);
      File targetFile = new File(baseName + ".xml");
      // Avoids overwriting: name.xml first, then name_2.xml, name_3.xml and so on, since counter
      // is incremented before its first use.
      int counter = 1;
      while (targetFile.exists()) {
        counter++;
        targetFile = new File(baseName + "_" + counter + ".xml");
      }
      if (pwriter.writePerson(p, targetFile)) {
        files++;
      }
    }
    log.debug("Finished writing " + files + " files to '"
        + targetFolder.getAbsolutePath() + "'");
  }

  @Override
  public Map<String, Integer> getStoredAmounts() {
    Map<String, Integer> m = new HashMap<String, Integer>();
    // Reports only the stored count, not the count of a loaded album.
    m.put(PHOTOS_COUNT, photoCount != null ? photoCount : 0);
    return m;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "_" + getID();
  }

  @Override
  public PhotoAlbum initEmptyPhotoAlbum() {
    // Creates an album with the standard categories for this bean and marks PHOTOS as loaded
    // through setPhotoAlbum.
    PhotoAlbum album = new PhotoAlbum(IDABeans.getStandardPhotoCategories(this));
    setPhotoAlbum(album);
    return album;
  }

  @Override
  public IDABean clone() {
    IDABean c;
    try {
      // Needs a no-argument constructor; any reflection failure is logged and null is returned.
      c = getClass().getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      log.error("cannot clone bean: create new instance failed", e);
      return null;
    }
    // Copies storage-form strings, so enum IDs survive the round trip through setProperties.
    c.setProperties(getProperties(false));
    c.setInternal(isInternal());
    // Uses the loading getter, so cloning may fetch the photos from persistence.
    PhotoAlbum pa = getPhotoAlbum();
    if (pa != null) {
      c.setPhotoAlbum(pa.clone());
    }
    for (BeanPart p : getLoadedParts()) {
      c.addLoadedPart(p);
    }
    return c;
  }

  public void addBeanPartChangeListener(BeanPart part,
      PropertyChangeListener propertyChangeListener) {
    // The part name serves as the property name, so these listeners hear only that part's events.
    changes.addPropertyChangeListener(part.toString(), propertyChangeListener);

  }

  public void removeBeanPartListener(BeanPart part,
      PropertyChangeListener propertyChangeListener) {
    changes.removePropertyChangeListener(part.toString(), propertyChangeListener);
  }

  public void fireBeanPartChanged(BeanPart part) {
    // Both values are null, which PropertyChangeSupport never treats as equal, so the event always
    // reaches listeners.
    changes.firePropertyChange(part.toString(), null, null);
  }
}
