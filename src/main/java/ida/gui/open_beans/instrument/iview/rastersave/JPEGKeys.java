/*
 * Declares the four JPEG export properties as typed keys and sets up their metadata once, in the
 * static block, when the class loads. The keys are max size, crop, transparency and quality.
 * JPEGConfigDefinition names this class as its key source, and SVGRasterSaveManager reads the
 * values through these fields.
 */
package ida.gui.open_beans.instrument.iview.rastersave;

import ida.base.gui.base_components.editors.EditorType;
import ida.properties.PropertyKey;

public class JPEGKeys {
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

    public static final PropertyKey<Float> quality = new PropertyKey<>(
            Float.class,
            "QUALITY");

    static {
        // The keys must be fully set up before any group reads them, which is why this runs at
        // class load.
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

        // The default of 1500 ends up as both the max-width and the height hint.
        crop.setDefaultValue(true);

        transparency.setDefaultValue(true);

        // Also the value SVGRasterSaveManager uses when the stored quality is null or outside 0 to
        // 1.
        quality.setDefaultValue(0.9f);
    }

    private static void initPositions() {
        // Positions 1 to 4 fix the order of the properties.
        size.setPosition(1);

        crop.setPosition(2);

        transparency.setPosition(3);

        quality.setPosition(4);
    }

    private static void initNames() {
        // The three settings shared with PNG reuse the PNG translation keys. Only quality has a
        // JPEG key of its own.
        size.setName(PNGSaveTranslationKeys.SIZE);

        crop.setName(PNGSaveTranslationKeys.CROP);

        transparency.setName(PNGSaveTranslationKeys.TRANSPARENCY);

        quality.setName(JPEGSaveTranslationKeys.QUALITY);
    }

    private static void initDescriptions() {
        size.setDescription(PNGSaveTranslationKeys.SIZE);

        crop.setDescription(PNGSaveTranslationKeys.CROP);

        transparency.setDescription(PNGSaveTranslationKeys.TRANSPARENCY);

        quality.setDescription(JPEGSaveTranslationKeys.QUALITY);
    }

    private static void initOthers() {
        // Only quality asks for a spinner editor. The other keys leave the editor type unset.
        quality.setEditorType(EditorType.SPINNER);
    }
}
