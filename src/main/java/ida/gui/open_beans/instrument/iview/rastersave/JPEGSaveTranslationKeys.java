/*
 * Supplies the translatable texts for the JPEG group title and the quality setting. Each one pairs
 * an identifier with German text.
 */
package ida.gui.open_beans.instrument.iview.rastersave;

import tf.base.Trans;

public class JPEGSaveTranslationKeys {
    /* General */

    public static final Trans SAVE_JPG = new Trans(
            "SAVE_JPG",
            "Speichern als JPG"
    );

    /* Keys */

    public static final Trans QUALITY = new Trans(
            "QUALITY",
            "Qualität"
    );
}
