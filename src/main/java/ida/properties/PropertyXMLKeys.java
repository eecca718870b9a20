/*
 * Defines the element and attribute names used when reading and writing a properties XML document,
 * plus a two-way lookup between short type names and the Java classes they stand for. The
 * constants are grouped by role: attributes valid for both predefined and other properties, those
 * only for non-predefined ones, and optional ones, some of them only for predefined properties.
 * The static initializer fills the shortcut-to-class map first and then derives the
 * class-to-shortcut map by walking it, so the reverse map holds one entry per distinct class.
 */
package ida.properties;

import ida.base.data.links.Weblink;
import ida.data.links.InstrumentLink;
import ida.data.links.PersonLink;
import ida.data.photo.Photo;
import ida.data.properties.Address;
import ida.data.properties.CalendarInterval;
import ida.data.properties.CombinedIDAProperty;
import ida.data.properties.DateLocation;
import ida.data.properties.IDADate;
import ida.data.properties.Year;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PropertyXMLKeys {
    /**
     * Element names: the document root, a group of properties, and a single property.
     */
    public static final String ROOT_ELEMENT = "Properties";
    public static final String ELEMENT_PROPERTY_GROUP = "PropertyGroup";

    public static final String ATTRIBUTE_PREDEFINITION_CLASS = "predefinitionClass";

    public static final String ELEMENT_PROPERTY = "Property";
    public static final String ATTRIBUTE_PREDEFINED = "predefined"; // if true, the element is the key for a predefined
                                                                    // property

    // both case
    public static final String ATTRIBUTE_KEY = "key";
    public static final String ATTRIBUTE_ALTERNATIVE_KEYS = "alternativeKeys";
    public static final String ATTRIBUTE_POSITION = "position";
    public static final String ATTRIBUTE_TABLE_COL = "tableCol";

    // non-predefined
    public static final String ATTRIBUTE_NAME = "name";
    /**
     * Per the map's Javadoc below, the class attribute may hold one of the shortcut keys of
     * SHORTCUT_CLASS_MAP.
     */
    public static final String ATTRIBUTE_CLASS = "class";

    // optional attributes
    public static final String ATTRIBUTE_CONDITION = "condition";
    public static final String ATTRIBUTE_BACKLNK = "backlink";
    public static final String ATTRIBUTE_COMBINED_PARTS = "combinedParts"; // Key value used for composed properties
    public static final String ATTRIBUTE_DESCRIPTION = "description";
    public static final String ATTRIBUTE_LINK = "link";
    public static final String ATTRIBUTE_RESTART = "restartRecommended";
    public static final String ATTRIBUTE_SYNCHRONIZE = "synchronize";
    public static final String ATTRIBUTE_DEFAULT_VALUE = "defaultValue";

    // optional attributes used for predefined properties
    public static final String ATTRIBUTE_ERROR_MESSAGE = "errorMsg";
    public static final String ATTRIBUTE_EMPTY_MESSAGE = "emptyMsg";
    public static final String ATTRIBUTE_EDIT_MODE = "editMode";
    public static final String ATTRIBUTE_EDIT_TYPE = "editType";
    public static final String ATTRIBUTE_ORIENTATION = "orientation";
    public static final String ATTRIBUTE_COLUMN_WIDTH = "colWidth";
    public static final String ATTRIBUTE_MAIN_INFO = "mainInfo";
    public static final String ATTRIBUTE_ENCODED = "saveEncoded";
    public static final String ATTRIBUTE_TITLED_BORDER = "titledBorder";
    public static final String ATTRIBUTE_HORIZONTAL_LAYOUT = "horizontalLayout";
    public static final String ATTRIBUTE_SUBKEY = "subKey";
    public static final String ATTRIBUTE_SORT_ORDER = "sortOrder";
    public static final String ATTRIBUTE_ID_BASED = "sortIDBased";
    public static final String ATTRIBUTE_POSSIBLE_VALUES = "possibleValues";
    public static final String ATTRIBUTE_ENUM_CLASS = "enumRestrictionClass";
    public static final String ATTRIBUTE_VALID_CHARACTERS = "validCharacters";
    public static final String ATTRIBUTE_FORMAT_MASK = "formatMask";
    public static final String ATTRIBUTE_OPTIONAL = "optional";
    public static final String ATTRIBUTE_SORT_AS_NUMBER = "sortAsNumber";
    public static final String ATTRIBUTE_SHOW_FOR_EXTERNALS = "showForExternals";
    public static final String ATTRIBUTE_COLUMNS = "columns";
    public static final String ATTRIBUTE_ROWS = "rows";
    public static final String ATTRIBUTE_VALIDATION_TYPE = "validationType";

    /**
     * Map with classes that can be used as shortcut in 'class' attribute. Mapped to respective Class
     */
    public static final Map<String, Class<?>> SHORTCUT_CLASS_MAP = new HashMap<>();

    /**
     * Inverse Map of {@link #SHORTCUT_CLASS_MAP}.
     */
    public static final Map<Class<?>, String> CLASS_SHORTCUT_MAP = new HashMap<>();

    static {
        // Keys are upper-case words, and number and character types map to the wrapper classes, so
        // "INTEGER" yields Integer.class, never int.class.
        SHORTCUT_CLASS_MAP.put("STRING", String.class);
        SHORTCUT_CLASS_MAP.put("BYTE", Byte.class);
        SHORTCUT_CLASS_MAP.put("SHORT", Short.class);
        SHORTCUT_CLASS_MAP.put("INTEGER", Integer.class);
        SHORTCUT_CLASS_MAP.put("LONG", Long.class);
        SHORTCUT_CLASS_MAP.put("FLOAT", Float.class);
        SHORTCUT_CLASS_MAP.put("DOUBLE", Double.class);
        SHORTCUT_CLASS_MAP.put("BOOLEAN", Boolean.class);
        SHORTCUT_CLASS_MAP.put("CHARACTER", Character.class);
        SHORTCUT_CLASS_MAP.put("COLOR", Color.class);
        SHORTCUT_CLASS_MAP.put("LOCALE", Locale.class);
        SHORTCUT_CLASS_MAP.put("DATE", IDADate.class);
        SHORTCUT_CLASS_MAP.put("FONT", Font.class);
        // This maps to the abstract base java.lang.Enum, not to any concrete enum type.
        SHORTCUT_CLASS_MAP.put("ENUM", Enum.class);
        SHORTCUT_CLASS_MAP.put("COMBINED", CombinedIDAProperty.class);
        // Two shortcuts name the same class, so the reverse map keeps only one of them for
        // CalendarInterval. Which one is kept depends on HashMap key order, not on the order of
        // these put calls.
        SHORTCUT_CLASS_MAP.put("CINTERVAL", CalendarInterval.class);
        SHORTCUT_CLASS_MAP.put("CALENDAR_INTERVAL", CalendarInterval.class);
        SHORTCUT_CLASS_MAP.put("ADDRESS", Address.class);
        SHORTCUT_CLASS_MAP.put("PERSON", PersonLink.class);
        SHORTCUT_CLASS_MAP.put("INSTRUMENT", InstrumentLink.class);
        SHORTCUT_CLASS_MAP.put("DATE_LOCATION", DateLocation.class);
        SHORTCUT_CLASS_MAP.put("YEAR", Year.class);
        SHORTCUT_CLASS_MAP.put("PHOTO", Photo.class);
        SHORTCUT_CLASS_MAP.put("FILE", File.class);
        SHORTCUT_CLASS_MAP.put("WEBLINK", Weblink.class);
        // This must run after every put above, or later shortcuts would have no reverse entry.
        // After it, CLASS_SHORTCUT_MAP.get(Integer.class) returns "INTEGER".
        for (String sc : SHORTCUT_CLASS_MAP.keySet()) {
            CLASS_SHORTCUT_MAP.put(SHORTCUT_CLASS_MAP.get(sc), sc);
        }
    }
}
