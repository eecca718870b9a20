/*
 * Discovers a bean class's editable properties by reflection and serves reads and writes of them.
 * getInstance keeps one reflector per class in a static map. Construction scans the public
 * one-argument setters and pairs each with a get- or is-getter of the very same type. Each pair
 * becomes a PropertyKey shaped by DisplayOptions on the getter and Restricted on the setter, filed
 * into a group named by a translated group name. Translations come from public static Trans fields
 * of the bean class and of the classes its getBeanFieldTranslationClasses returns, cached per
 * class. setProperty converts values with TypeConverter before calling the setter, and
 * getPropertyValue calls the getter.
 */
package ida.gui.tools.refl;

import ida.base.data.links.ExternalLink;
import ida.base.gui.basement.UMH;
import ida.data.IDAPropertyBean;
import ida.properties.BeanPropertyGroup;
import ida.properties.DefaultPropertyGroupDefinition;
import ida.properties.PropertyGroupDefinition;
import ida.properties.PropertyKey;

import java.beans.PropertyVetoException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Analysiert per Reflection die Getter/Setter-Paare einer Bean-Klasse, beschreibt sie als
 * Property-Gruppen und erlaubt es, Werte dieser Properties aus einer Bean auszulesen oder zu setzen.
 */
public class BeanReflector<T> {

    private static final Logger log = Logger.getLogger(BeanReflector.class);
    /**
     * Maps each analysed class to its reflector; entries are never removed.
     */
    private static final Map<Class<?>, BeanReflector<?>> cache = new HashMap<>();

    private static final Trans CANNOT_SAVE_NULL = new Trans("CANNOT_SAVE_NULL", "Der Wert 'null' kann nicht gespeichert werden. Die Angabe eines Wertes bei %s ist nicht optional.");
    private static final Trans WRONG_TYPE_ERROR = new Trans("WRONG_TYPE_ERROR", "Der Wert '%s' in %s hat den falschen Typ '%s' f\u00fcr %s vom Typ '%s'");
    /**
     * Groups appear in the order their first property is met. That order follows Class.getMethods,
     * which returns methods in no particular order.
     */
    private List<DefaultPropertyGroupDefinition> propertyGroupDefinitions;
    private final Class<T> beanClass;

    public Class<T> getBeanClass() {
        return beanClass;
    }

    // ===========================================/
    // Static methods
    // ===========================================/
    @SuppressWarnings("unchecked")
    public static <T> BeanReflector<T> getInstance(Class<T> beanClass) {
        // On a miss the constructor runs the full analysis. init also registers the reflector, so
        // the put below stores the same mapping again.
        BeanReflector<T> cachedReflector = (BeanReflector<T>) cache.get(beanClass);
        if (cachedReflector == null) {
            BeanReflector<T> neu = new BeanReflector<>(beanClass);
            cache.put(beanClass, neu);
            return neu;
        } else {
            return cachedReflector;
        }
    }

    // ===========================================/
    // Constructors
    // ===========================================/
    private BeanReflector(Class<T> beanClass) {
        this.beanClass = beanClass;
        init();
    }

    // ===========================================/
    // Containers and their handling
    // ===========================================/
    private void init() {
        log.trace("BeanReflector starts analysis of class " + beanClass.getName());
        // getMethods covers public methods only, including inherited ones, so private or protected
        // accessors never become properties.
        Method[] allMethods = beanClass.getMethods();
        propertyGroupDefinitions = new LinkedList<>();

        for (Method possibleSetMethod : allMethods) {
            analyseProperty(possibleSetMethod);
        }

        cache.put(beanClass, this);

        // The cache never shrinks, so once it holds more than 50 classes, every further new
        // reflector repeats this warning.
        if (cache.size() > 50) {
            String msg = "Cache with reflections of bean editors is higher than 50 classes";
            UMH.warn(msg);
            log.warn(msg);
        }
    }

    private static Trans defaultGrTr = null;

    /**
     * Created lazily once and shared, so every default-group lookup compares against the same
     * Trans object.
     */
    public static Trans getDefaultGroupTrans() {
        if (defaultGrTr == null) {
            defaultGrTr = new Trans("defaultGroup", "default");
        }
        return defaultGrTr;

    }

    /**
     * Turns one candidate setter into a property. For example, setFoo(int) with getFoo() returning
     * int yields property "Foo". setFoo(Integer) with int getFoo() is skipped, because the types
     * must be identical and boxing is not considered.
     */
    private void analyseProperty(Method possibleSetMethod) {
        if (!possibleSetMethod.getName().startsWith("set")) {
            return;
        }

        if (possibleSetMethod.getParameterTypes().length != 1) {
            return;
        }

        String name = possibleSetMethod.getName();
        // A method named just "set" leaves an empty suffix and is skipped below.
        String afterSet = name.substring(3);

        if (afterSet == null || afterSet.isEmpty()) {
            return;
        }

        Method getMethod;

        try {
            // The get-prefixed getter wins; for suffix "Active", isActive is tried only when
            // getActive does not exist.
            getMethod = beanClass.getMethod("get" + afterSet);
        } catch (NoSuchMethodException e) {
            // try different boolean name
            try {
                getMethod = beanClass.getMethod("is" + afterSet);
            } catch (NoSuchMethodException e2) {
                // no Get Method
                return;
            }
        }
        if (getMethod == null) {
            return;
        }

        if (getMethod.getReturnType() != possibleSetMethod.getParameterTypes()[0]) {
            // no Get Method with same return type as setMethod parameter type
            return;
        }

        // The property class is the getter's return type, and the suffix becomes the initial name.
        PropertyKey<?> pk = new PropertyKey<>(getMethod.getReturnType(), afterSet);

        Trans groupT = null;

        // Group-Name

        DisplayOptions dops = getMethod.getAnnotation(DisplayOptions.class);
        // DisplayOptions is read from the getter, while Restricted below is read from the setter.
        if (dops != null) {
            // NEVER drops the property entirely, so it belongs to no group and cannot be found by
            // name.
            if (dops.editMode() == AutoEditMode.NEVER) {
                return;
            }

            // "default" leaves groupT null, so the shared default group is used later. "TRANS_X"
            // looks up key X. A raw name, or a TRANS_ key that is not found, becomes a Trans keyed
            // NOT_TRANSLATABLE_PROPERTY_GROUP, with the string as its text.
            String gString = dops.group();
            if (!gString.equals("default")) {
                if (gString.startsWith("TRANS_")) {
                    gString = gString.substring(6);
                    groupT = BeanReflector.getTranslation(beanClass, gString);
                }
                if (groupT == null) {
                    groupT = new Trans("NOT_TRANSLATABLE_PROPERTY_GROUP", gString);
                }
            }

            // Name
            pk.setName(searchTrans(dops.name(), pk));
            // Description
            pk.setDescription(searchTrans(dops.description(), pk));

            // Init KEY
            if (!dops.key().equals(DisplayOptions.NULLSTR)) {
                // Name and description were resolved above, before this override. A NULLSTR name
                // or description therefore builds its key from the property name the key had
                // before this line.
                pk.setPropertyName(dops.key());
            }

            // EditMode
            pk.setEditMode(dops.editMode());

            // Link
            if (dops.link() != null && !dops.link().equals(DisplayOptions.NULLSTR) && !dops.link().equals(DisplayOptions.FALSESTR)) {
                // The link string is kept verbatim as untranslated text of an ExternalLink.
                Trans tr = new Trans("NOT_TRANSLATABLE_LINK", dops.link());
                pk.setLink(new ExternalLink(null, tr));
            }

            // Position
            pk.setPosition(dops.position());

            // Sync
            pk.setSynchronizationAllowed(dops.synchronize());

        } else {
            // gar keine DisplayOptions
            pk.setPropertyName(afterSet);
            // Without annotations, name and description are the same Trans, keyed and labelled
            // with the raw suffix, e.g. "Foo".
            Trans nameT = new Trans(afterSet, afterSet);
            pk.setName(nameT);
            pk.setDescription(nameT);
        }

        // Group-Name
        if (groupT == null) {
            groupT = BeanReflector.getDefaultGroupTrans();
        }
        // The accessor pair is stored on the key; setProperty and getPropertyValue later invoke
        // exactly these methods.
        pk.setSetMethod(possibleSetMethod);
        pk.setGetMethod(getMethod);
        Restricted r = possibleSetMethod.getAnnotation(Restricted.class);
        if (r != null) {

            // Possiblevalues
            String[] possibleValues = r.possibleValues();
            // A first entry of NULLSTR means no values are given. Each entry needs the TRANS_
            // prefix: {"TRANS_A","B"} yields [translation of A, null]. The array is still applied
            // because one entry resolved, and an unknown key also leaves null.
            if (possibleValues != null && !possibleValues[0].equals(Restricted.NULLSTR)) {
                boolean change = false;
                Trans[] possibleValuesObj = new Trans[possibleValues.length];

                for (int i = 0; i < possibleValues.length; i++) {
                    String possibleValue = possibleValues[i];
                    if (!possibleValue.startsWith("TRANS_")) {
                        log.error("illegal translatable identifier '" + possibleValue + "' found in ");
                    } else {
                        String resName = possibleValue.substring(6);
                        possibleValuesObj[i] = getTranslation(beanClass, resName);
                        change = true;
                    }
                }

                if (change) {
                    pk.setPossibleValues(possibleValuesObj);
                }
            }

            // EnumRestrictionClass
            if (r.enumRestrictionClass() != null && !r.enumRestrictionClass().equals(Restricted.NULLSTR)) {
                Class<?> eRC = null;

                try {
                    // The enum class is loaded by its fully qualified name; if it cannot be found,
                    // the error is logged and no restriction is set.
                    eRC = Class.forName(r.enumRestrictionClass());
                } catch (ClassNotFoundException e) {
                    log.error("unknown enum restriction class for property key " + pk.getPropertyName(), e);
                }

                if (eRC != null) {
                    pk.setEnumRestrictionClass(eRC);
                }
            }

            // ErrorMessage
            if (!r.errorMessage().equals(Restricted.NULLSTR)) {
                pk.setErrorMessage(r.errorMessage());
            }

            // EmptyMessage
            if (!r.emptyMessage().equals(Restricted.NULLSTR)) {
                pk.setEmptyMessage(r.emptyMessage());
            }

            // FormatMask
            if (!r.formatMask().equals(Restricted.NULLSTR)) {
                pk.setFormatMask(r.formatMask());
            }

            // Optional
            pk.setOptional(r.optional());

            // Columns
            pk.setColumns(r.columns());
            // Rows
            pk.setRows(r.rows());

            // Editor Type
            pk.setEditorType(r.editorComp());

            // ValidationType
            pk.setValidationType(r.validationType());

            // ValidCharacters
            if (!r.validCharacters().equals(Restricted.NULLSTR)) {
                pk.setValidCharacters(r.validCharacters());
            }
        }

        // PropertyGroup
        DefaultPropertyGroupDefinition pg = getPropertyGroupDefinition(groupT);
        if (pg == null) {
            pg = new DefaultPropertyGroupDefinition(groupT);
            propertyGroupDefinitions.add(pg);
        }
        pg.getPropertyKeys().add(pk);
    }

    /**
     * Resolves an annotation text to a Trans. NULLSTR becomes "<propertyName>_DESCRIPTION", and
     * "TRANS_FOO" is looked up as "FOO". An unknown key is logged and wrapped in a Trans whose key
     * and text are both that key. Null input returns null.
     */
    private Trans searchTrans(String pName, PropertyKey<?> pk) {
        if (pName != null) {
            if (pName.equals(DisplayOptions.NULLSTR)) {
                pName = pk.getPropertyName() + "_DESCRIPTION";
            }

            if (pName.startsWith("TRANS_")) {
                pName = pName.substring(6);
            }
            Trans tr = getTranslation(beanClass, pName);
            if (tr != null) {
                return tr;
            }
            log.warn("unknown property translation:" + beanClass.getName() + "." + pName);
            return new Trans(pName, pName);
        }
        return null;
    }

    /**
     * Per class, the translation keys of its own public static Trans fields merged with those of
     * its referenced translation classes.
     */
    private static final Map<Class<?>, Map<String, Trans>> trMap = new HashMap<>();

    /**
     * Sucht die Trans mit gegebenem Key TrName. Durchsucht dafür aber alle Klassen, die in der
     * Methode getBeanFieldTranslationClasses der übergebenen Class angegeben sind.
     *
     * @param beanClass Klasse, für die die Methode getBeanFieldTranslationClasses aufgerufen wird.
     * @param trName Key der gesuchten Trans
     * @return gefundenes Trans Objekt, ansonsten null
     */
    public static Trans getTranslation(Class<?> beanClass, String trName) {
        // Returns null when the key is unknown in the class and in all of its referenced classes.
        return analyseBeanClassTranslations(beanClass).get(trName);
    }

    /**
     * The map is cached before the referenced classes are visited, so a cycle of references ends
     * on the cached, still partial map instead of recursing forever. putAll lets referenced
     * classes override keys the class defines itself, and later classes override earlier ones.
     */
    private static Map<String, Trans> analyseBeanClassTranslations(Class<?> beanClass) {
        Map<String, Trans> transMap = BeanReflector.trMap.get(beanClass);
        if (transMap == null) {
            transMap = createTransMap(beanClass);
            BeanReflector.trMap.put(beanClass, transMap);

            Method m;
            Class<?>[] classes;
            try {
                m = beanClass.getMethod("getBeanFieldTranslationClasses");
                if (m == null) {
                    return transMap;
                }
                // invoke(null) works only for a static method. A missing or non-static method
                // throws, is caught below, and leaves just the class's own fields.
                classes = (Class<?>[]) m.invoke(null);
                if (classes != null) {
                    for (Class<?> cl : classes) {
                        Map<String, Trans> subTransMap = analyseBeanClassTranslations(cl);
                        if (subTransMap != null) {
                            transMap.putAll(subTransMap);
                        }
                    }
                }
            } catch (Exception e) {
                return transMap;
            }
        }
        return transMap;
    }

    /**
     * Untersucht die Felder der Klasse beanClass auf statische, publics Trans-Felder und erzeugt
     * eine Mapping ihrer Schlüssel zu den referenzierten i18n-Objekten.
     *
     * @param beanClass Klasse
     * @return Map mit Trans-Schlüssel -> i18n-Objekt
     */
    private static Map<String, Trans> createTransMap(Class<?> beanClass) {
        Map<String, Trans> transMap = new HashMap<>();
        // getFields includes inherited public fields. A field holding null fails on getKey, which
        // is caught and logged per field.
        for (Field f : beanClass.getFields()) {
            int mods = f.getModifiers();
            if (Modifier.isStatic(mods) && Modifier.isPublic(mods) && Trans.class.isAssignableFrom(f.getType())) {
                try {
                    Trans t = (Trans) f.get(null);
                    // When two fields share a key, the one visited later wins.
                    transMap.put(t.getKey(), t);
                } catch (Exception e) {
                    log.error("cannot reflect on trans object", e);
                }
            }
        }

        return transMap;
    }

    /**
     * Linear search using Trans.equals; null means no property has used this group yet.
     */
    public DefaultPropertyGroupDefinition getPropertyGroupDefinition(Trans groupName) {
        for (DefaultPropertyGroupDefinition pg : propertyGroupDefinitions) {
            if (pg.getName().equals(groupName)) {
                return pg;
            }
        }
        return null;
    }

    public List<DefaultPropertyGroupDefinition> getPropertyGroupDefinitions() {
        return propertyGroupDefinitions;
    }

    /**
     * Groups are searched in list order, and the first group holding the name wins.
     */
    public PropertyKey<?> getPropertyKey(String propertyName) {
        for (PropertyGroupDefinition pg : propertyGroupDefinitions) {
            PropertyKey<?> pk = pg.getPropertyKey(propertyName);
            if (pk != null) {
                return pk;
            }
        }
        return null;
    }

    // ===========================================/
    // Property set
    // ===========================================/
    /**
     * Setzt eine Eigenschaft einer Bean auf einen bestimmten Wert.
     * Liefert false, wenn die Eigenschaft unbekannt ist oder der Wert nicht gesetzt werden konnte.
     *
     * @param bean Ein Beanobjekt
     * @param propertyName Name der Eigenschaft
     * @param value Neuer Wert
     * @return Wurde gesetzt
     */
    public boolean setProperty(T bean, String propertyName, Object value) {
        // An unknown name is reported both in the log and to the user, and nothing is set.
        PropertyKey<?> pk = getPropertyKey(propertyName);
        if (pk == null) {
            String msg = "PropertyInfo for '" + propertyName + "' not found";
            log.warn(msg);
            UMH.warn(msg);
            return false;
        }

        // The unchecked cast is safe in practice because the typed overload checks the setter's
        // parameter type at run time.
        return setProperty(bean, (PropertyKey<Object>) pk, value);
    }

    /**
     * Methode wie {@link #setProperty(Object, String, Object)}, aber mit erweiterter Typsicherheit, indem auch
     * der Wert vom generischen Typ der Property-Daten gegeben sein muss.
     * Wirft eine IllegalArgumentException, wenn der Parametertyp des Setters nicht zur Klasse der Property passt.
     *
     * @param bean Ein Beanobjekt
     * @param pk Die genaue Property
     * @param value Neuer Wert
     * @return Wurde gesetzt
     */
    public <V> boolean setProperty(T bean, PropertyKey<V> pk, V value) {
        Method setMethod = pk.getSetMethod();
        Class<?> setArgClass = setMethod.getParameterTypes()[0];
        // A mismatch throws instead of returning false, unlike every other failure in this method.
        if (!setArgClass.equals(pk.getPropertyClass())) {
            throw new IllegalArgumentException("class '" + setArgClass.getName() + "' of bean method parameter does not match property key class " + pk.getPropertyClass().getName());
        }

        //genau 1 Setter
        Object typedVal;
        try {
            // The conversion gets the property key and the bean, and signals values it cannot
            // convert with an IllegalArgumentException.
            typedVal = TypeConverter.convert(value, pk, bean);

        } catch (IllegalArgumentException e) {
            String valStr = String.valueOf(value);
            // Spezialfall: der Dummy-Wert "?" ergibt bei int-Properties den Wert 0
            if (valStr.equals("?") && pk.getPropertyClass() == int.class) {
                typedVal = 0;
            } else {
                String targetName;
                // For an IDAPropertyBean the class name is prefixed unless the display name
                // already starts with it. Class "Pump" and display "P1" give "Pump P1".
                if (bean instanceof IDAPropertyBean) {
                    IDAPropertyBean iBean = (IDAPropertyBean) bean;
                    String clName = iBean.getClassName();
                    targetName = iBean.getDisplayName();
                    if (!targetName.startsWith(clName)) {
                        targetName = clName + " " + targetName;
                    }
                } else {
                    targetName = bean.toString();
                }

                String valType = value.getClass().getName();
                String target = pk.getName().getTranslation();
                String targetType = pk.getPropertyClass().getName();

                // The same five arguments fill the log text and the translated user message.
                log.warn(BeanReflector.WRONG_TYPE_ERROR.getTranslationLog(valStr, targetName, valType, target, targetType), e);
                UMH.warn(BeanReflector.WRONG_TYPE_ERROR.getTranslation(valStr, targetName, valType, target, targetType), e);
                return false;
            }
        }

        try {
            // A null result is stored only for optional properties; mandatory ones are refused
            // with a warning.
            if (typedVal == null) { // Spezialfall: null
                if (!pk.isOptional()) {
                    log.warn(BeanReflector.CANNOT_SAVE_NULL.getTranslationLog(pk.getPropertyName()));
                    UMH.warn(BeanReflector.CANNOT_SAVE_NULL.getTranslation(pk.getName().getTranslation()));
                    return false;
                } else {
                    // bei optionalen Werten wird die set-Methode mit null aufgerufen
                    setMethod.invoke(bean, (Object) null);
                    return true;
                }
            } else {
                // invoke may still reject a converted value whose type does not fit the parameter;
                // the final catch logs that case.
                setMethod.invoke(bean, typedVal);
                return true;
            }
        } catch (IllegalAccessException e) {
            String err = "Error when saving: illegal access (" + desc(value, bean) + ")";
            log.error(err, e);
            UMH.error(err, e);
            return false;
        } catch (InvocationTargetException e) {
            // A PropertyVetoException thrown by the setter is unwrapped and shown to the user.
            // Other exceptions from the setter are only logged.
            if (e.getCause() instanceof PropertyVetoException) {
                PropertyVetoException pve = (PropertyVetoException) e.getCause();
                String msg = "Error when saving: Veto of component.\n " + desc(value, bean);
                log.warn(msg, pve);
                UMH.warn(msg, pve);
                return false;
            } else {
                log.warn("Error when saving (" + desc(value, bean) + ")", e);
                return false;
            }
        } catch (Exception e) {
            log.warn("Error when saving (" + desc(value, bean) + ")", e);
            return false;
        }
    }

    /**
     * Builds one line describing value and bean for the save error messages; a null value omits
     * its class part.
     */
    private String desc(Object value, Object bean) {
        return "Value '" + value + "' " + (value == null ? "" : "of class '" + value.getClass() + "')") + " ; Bean '" + bean.toString() + "' of class '" + bean.getClass() + "'";
    }

    // ===========================================/
    // Property get
    // ===========================================/

    /**
     * Lädt ein Property einer Bean
     *
     * @param <J> Der Typ der Property
     * @param bean Ein Beanobjekt
     * @param pk Welches Property
     * @return Der Wert des Property
     */
    public <J> J getPropertyValue(T bean, PropertyKey<J> pk) {
        // Null is also returned when the getter fails, so a null result cannot tell an empty value
        // from an error.
        if (bean == null) {
            log.warn("Cannot load property '" + pk.getPropertyName() + "' from null-bean (" + beanClass.getName() + ")'");
            return null;
        }

        //genau 1 Getter
        Method getMethod = pk.getGetMethod();
        try {
            // The cast is unchecked; a type mismatch surfaces only where the caller uses the
            // value.
            @SuppressWarnings("unchecked") J va = (J) getMethod.invoke(bean);
            return va;
        } catch (IllegalArgumentException e) {
            log.error("IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            log.error("IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            log.error("InvocationTargetException", e);
        }
        return null;
    }

    /**
     * Unknown names log a warning and return null, without a user message as setProperty gives.
     */
    public Object getPropertyValue(T bean, String propertyName) {
        PropertyKey<?> pi = getPropertyKey(propertyName);
        if (pi == null) {
            log.warn("PropertyInfo for '" + propertyName + "' not found");
            return null;
        }

        return getPropertyValue(bean, pi);
    }

    // ===========================================/
    // Other methods
    // ===========================================/

    /**
     * @return The List of PropertyGroups
     */
    public DefaultPropertyGroupDefinition[] getPropertyGroupDefinitionArray() {
        // Returns a new array, so changing it leaves the group list untouched.
        return getPropertyGroupDefinitions().toArray(new DefaultPropertyGroupDefinition[0]);
    }

    /**
     * Erzeugt aus den einzelnen Gruppendefinitionen direkt die eigentlichen Gruppen
     *
     * @return The List of PropertyGroups
     */
    public BeanPropertyGroup<T>[] getPropertyGroupArray() {
        return BeanReflector.getGroups(getPropertyGroupDefinitionArray());
    }

    @SuppressWarnings("unchecked")
    private static <T> BeanPropertyGroup<T>[] getGroups(DefaultPropertyGroupDefinition[] defs) {
        // Java cannot create a generic array directly, so a raw array is created and cast.
        BeanPropertyGroup<T>[] groups = new BeanPropertyGroup[defs.length];
        for (int i = 0; i < defs.length; i++) {
            groups[i] = BeanReflector.getGroupDefinition(defs[i]);
        }
        return groups;
    }

    /**
     * Shared by every reflector, so one group object exists per definition for the life of the
     * application.
     */
    private static final Map<DefaultPropertyGroupDefinition, BeanPropertyGroup<?>> bpMap = new HashMap<>();

    @SuppressWarnings("unchecked")
    private static <T> BeanPropertyGroup<T> getGroupDefinition(DefaultPropertyGroupDefinition def) {
        BeanPropertyGroup<?> group = BeanReflector.bpMap.get(def);
        if (group != null) {
            return (BeanPropertyGroup<T>) group;
        }

        // The group is built only from the definition; both further arguments are null.
        group = new BeanPropertyGroup<>(def, null, null);
        BeanReflector.bpMap.put(def, group);
        return (BeanPropertyGroup<T>) group;
    }
}
