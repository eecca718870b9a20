/*
 * Collects the possible values of enumeration-like classes and of choice classes by reflection,
 * and caches each result per class in static maps. analyseEnumClass takes public static final
 * fields of the class's own type and falls back to a static field named "instances" holding an
 * Iterable. analyseChoiceClass and getChoicesClassMap call a public static no-argument getChoices
 * or getChoicesMap, and getChoicesClassMapReverse inverts the latter's map. Failures are logged
 * and shown through UMH, and the methods return null or an empty list instead of throwing.
 */
package ida.gui.tools.refl;

import ida.base.gui.basement.UMH;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class EnumReflector {

    private static final Logger log = Logger.getLogger(EnumReflector.class);
    /**
     * Entries are never removed. A null stored in one of these maps reads back as a miss, so a
     * failed choice lookup is repeated, and reported again, on the next call.
     */
    private static final Map<Class<?>, List<Object>> enumClassCache = new HashMap<>();
    private static final Map<Class<?>, List<Object>> choiceClassCache = new HashMap<>();
    private static final Map<Class<?>, Map<String, String>> choiceMapClassCache = new HashMap<>();
    private static final Map<Class<?>, Map<String, String>> choiceMapClassCacheReverse = new HashMap<>();

    /**
     * Every caller receives the same cached mutable LinkedList for a class.
     */
    public static List<Object> analyseEnumClass(Class<?> enumClass) {
        List<Object> enumValues = enumClassCache.get(enumClass);
        if (enumValues != null) {
            return enumValues;
        }
        enumValues = new LinkedList<>();
        Field instancesField = null;
        // getFields returns only public fields, inherited ones included. The field type must equal
        // enumClass exactly, which covers Java enum constants as well as classes that expose their
        // instances as constants.
        for (Field f : enumClass.getFields()) {
            int mods = f.getModifiers();
            if (Modifier.isPublic(mods) && Modifier.isStatic(mods) && Modifier.isFinal(mods) && f.getType() == enumClass) {
                Object ENUM = null;
                try {
                    // A static field is read with a null target; a field holding null is skipped.
                    ENUM = f.get(null);
                } catch (IllegalArgumentException e) {
                    String msg = "Cannot load enum value";
                    UMH.error(msg, e);
                    log.error(msg, e);
                } catch (IllegalAccessException e) {
                    String msg = "no access to enum value" + f.getName();
                    UMH.warn(msg, e);
                    log.warn(msg, e);
                }
                if (ENUM != null) {
                    enumValues.add(ENUM);
                }

            } else if (f.getName().equals("instances")) {
                instancesField = f;
            }
        }
        if (enumValues.isEmpty()) {
            if (instancesField != null) {
                String err = "dynamic reflection-load of enum class '" + enumClass.getName() + "' failed";
                try {
                    Object instancesFieldValue = instancesField.get(null);
                    // A null or non-Iterable value leaves the list empty without any message.
                    if (instancesFieldValue instanceof Iterable) {
                        Iterable<?> itertable = (Iterable<?>) instancesFieldValue;
                        for (Object instance : itertable) {
                            if (instance != null) {
                                enumValues.add(instance);
                            }
                        }
                    }
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    log.error(err, e);
                    UMH.error(err, e);
                }
            }
        }
        // An empty result is cached too, so a class without usable values is not scanned again.
        enumClassCache.put(enumClass, enumValues);
        return enumValues;
    }

    /**
     * The class must offer a public static no-argument getChoices() returning a List. The list it
     * returns is itself cached and handed out, and any failed check reports the problem and
     * returns null.
     */
    public static List<Object> analyseChoiceClass(Class<?> enumClass) {
        List<Object> choices = choiceClassCache.get(enumClass);
        if (choices != null) {
            return choices;
        }
        Method method = null;
        try {
            method = enumClass.getMethod("getChoices");
        } catch (NoSuchMethodException e1) {
            String msg = "method getChoices() not found in choice class '" + enumClass.getName() + "'";
            log.error(msg, e1);
            UMH.error(msg, e1);
        } catch (SecurityException e1) {
            String msg = "method getChoices() not accessible in choice class '" + enumClass.getName() + "'";
            log.error(msg, e1);
            UMH.error(msg, e1);
        }
        if (method == null) {
            choiceClassCache.put(enumClass, choices);
            return choices;
        }
        int mods = method.getModifiers();
        if (!Modifier.isPublic(mods)) {
            String msg = "method getChoices() choice class '" + enumClass.getName() + "' must be public";
            UMH.error(msg);
            log.error(msg);
            choiceClassCache.put(enumClass, choices);
            return choices;
        }
        // Static is required because invoke below passes a null target.
        if (!Modifier.isStatic(mods)) {
            String msg = "method getChoices() in choice class '" + enumClass.getName() + "' must be static";
            UMH.error(msg);
            log.error(msg);
            choiceClassCache.put(enumClass, choices);
            return choices;
        }
        Object choicesObj = null;

        try {
            // A null argument array stands for no arguments in Method.invoke.
            choicesObj = method.invoke(null, (Object[]) null);
        } catch (Exception e) {
            String msg = "method getChoices() in choice class '" + enumClass.getName() + "'  cannot be called";
            log.error(msg, e);
            UMH.error(msg, e);
        }
        if (choicesObj == null) {
            String msg = "method getChoices() in choice class '" + enumClass.getName() + "'  returned null";
            UMH.error(msg);
            log.error(msg);
        } else if (choicesObj instanceof List) {
            // The cast is unchecked, so the element types are not verified.
            choices = (List<Object>) choicesObj;
            choiceClassCache.put(enumClass, choices);
        } else {
            String msg = "method getChoices() in choice class '" + enumClass.getName() + "'  returned no list";
            log.error(msg);
            UMH.error(msg);
        }
        choiceClassCache.put(enumClass, choices);
        return choices;
    }

    /**
     * Builds a value-to-key map from getChoicesClassMap in a TreeMap sorted by value; when two
     * keys share one value, the key iterated last wins. Example: {"a"="Apple", "b"="Banana"} gives
     * {"Apple"="a", "Banana"="b"}. When the base map is null nothing is cached, so the lookup
     * repeats on the next call.
     */
    public static Map<String, String> getChoicesClassMapReverse(Class<?> enumClass) {
        Map<String, String> choicesReverse = choiceMapClassCacheReverse.get(enumClass);
        if (choicesReverse != null) {
            return choicesReverse;
        }
        Map<String, String> choices = getChoicesClassMap(enumClass);
        if (choices == null) {
            return null;
        }
        choicesReverse = new TreeMap<>();
        for (String key : choices.keySet()) {
            choicesReverse.put(choices.get(key), key);
        }
        choiceMapClassCacheReverse.put(enumClass, choicesReverse);
        return choicesReverse;
    }

    /**
     * Applies the same checks as analyseChoiceClass to a public static no-argument
     * getChoicesMap(). Any Map is accepted, and its entries are not checked to be strings.
     */
    public static Map<String, String> getChoicesClassMap(Class<?> enumClass) {

        Map<String, String> choices = choiceMapClassCache.get(enumClass);
        if (choices != null) {
            return choices;
        }
        Method method = null;
        try {
            method = enumClass.getMethod("getChoicesMap");
        } catch (NoSuchMethodException e1) {
            String msg = "method getChoicesMap() not found in choice class '" + enumClass.getName() + "'";
            log.error(msg, e1);
            UMH.error(msg, e1);
        } catch (SecurityException e1) {
            String msg = "method getChoicesMap() not accessible in choice class '" + enumClass.getName() + "'";
            log.error(msg, e1);
            UMH.error(msg, e1);
        }
        if (method == null) {
            choiceMapClassCache.put(enumClass, choices);
            return choices;
        }
        int mods = method.getModifiers();
        if (!Modifier.isPublic(mods)) {
            String msg = "method getChoicesMap() choice class '" + enumClass.getName() + "' must be public";
            UMH.error(msg);
            log.error(msg);
            choiceMapClassCache.put(enumClass, choices);
            return choices;
        }
        if (!Modifier.isStatic(mods)) {
            String msg = "method getChoicesMap() in choice class '" + enumClass.getName() + "' must be static";
            UMH.error(msg);
            log.error(msg);
            choiceMapClassCache.put(enumClass, choices);
            return choices;
        }
        Object choicesObj = null;

        try {
            choicesObj = method.invoke(null, (Object[]) null);
        } catch (Exception e) {
            String msg = "method getChoicesMap() in choice class '" + enumClass.getName() + "'  cannot be called";
            log.error(msg, e);
            UMH.error(msg, e);
        }
        if (choicesObj == null) {
            String msg = "method getChoicesMap() in choice class '" + enumClass.getName() + "'  returned null";
            log.error(msg);
            UMH.error(msg);
        } else if (choicesObj instanceof Map) {
            choices = (Map<String, String>) choicesObj;
        } else {
            String msg = "method getChoices() in choice class '" + enumClass.getName() + "'  returned no list";
            log.error(msg);
            UMH.error(msg);
        }
        choiceMapClassCache.put(enumClass, choices);
        return choices;
    }
}
