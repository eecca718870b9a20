/*
 * Provides the translatable texts for the PNG group title and the size, crop and transparency
 * settings. Each text pairs an identifier with German text. JPEGKeys also uses the three setting
 * keys, so changing one of them changes the JPEG dialog too.
 */
package ida.gui.open_beans.instrument.iview.rastersave;

import tf.base.Trans;

public class PNGSaveTranslationKeys {
    /* General */

    public static final Trans SAVE_PNG = new Trans(
            "SAVE_PNG",
            "Speichern als PNG"
    );

    /* Keys */

    public static final Trans TRANSPARENCY = new Trans(
            "TRANSPARENCY",
            "Transparenz?"
    );

    public static final Trans CROP = new Trans(
            "CROP",
            "Freistellung?"
    );

    public static final Trans SIZE = new Trans(
            "SIZE",
            "Max. Größe"
    );
}
