/*
 * Declares the three PNG export properties, max size, crop and transparency, and loads their
 * defaults, order and texts in a static block at class load. The definition class reads the keys
 * through PNGConfigDefinition, and SVGRasterSaveManager reads the values.
 */
package ida.gui.open_beans.instrument.iview.rastersave;

import ida.properties.PropertyKey;

public class PNGKeys {
    /* GLOBAL */

    public static final PropertyKey<Integer> size = new PropertyKey<>(
            Integer.class,
            "MAX_SIZE");

    public static final PropertyKey<Boolean> crop = new PropertyKey<>(
            Boolean.class,
            "CROP");

    public static final PropertyKey<Boolean> transparency = new PropertyKey<>(
            Boolean.class,
            "TRANSPARENCY");

    static {
        // Runs once, before any group can use the keys.
        initDefaultValues();
        initPositions();
        initNames();
        initDescriptions();
        initOthers();
    }

    /* INITIALIZATION */

    private static void initDefaultValues() {


        /* GLOBAL */

        size.setDefaultValue(1500);

        crop.setDefaultValue(true);

        transparency.setDefaultValue(true);
    }

    private static void initPositions() {
        // Positions 1 to 3 set the order of the properties.
        size.setPosition(1);

        crop.setPosition(2);

        transparency.setPosition(3);
    }

    private static void initNames() {
        size.setName(PNGSaveTranslationKeys.SIZE);

        crop.setName(PNGSaveTranslationKeys.CROP);

        transparency.setName(PNGSaveTranslationKeys.TRANSPARENCY);
    }

    private static void initDescriptions() {
        size.setDescription(PNGSaveTranslationKeys.SIZE);

        crop.setDescription(PNGSaveTranslationKeys.CROP);

        transparency.setDescription(PNGSaveTranslationKeys.TRANSPARENCY);
    }

    /**
     * PNG has no quality key, so no editor type is set here.
     */
    private static void initOthers() {
    }
}
