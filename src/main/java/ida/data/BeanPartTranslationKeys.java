/*
 * Holds the translatable labels that the BeanPart constants use as their names; each Trans pairs a
 * key with a default German text.
 */
package ida.data;

import tf.base.Trans;

/**
 * support class for translations
 */
public class BeanPartTranslationKeys {
   final static Trans ALL_NAME = new Trans("ALL_NAME", "Alles");
    final static Trans PROPERTIES_NAME = new Trans("PROPERTIES_NAME","Allgemeine Informationen");
    /**
     * Only this label is public; the others are visible only inside the package.
     */
    final public static Trans PHOTOS_NAME = new Trans ("PHOTOS_NAME", "Fotos");
    final static Trans MEASUREMENT_VALUES_NAME = new Trans ("MEASUREMENT_VALUES_NAME", "Vermessungsprotokoll");
    final static Trans MEASUREMENT_OBJECTS_NAME = new Trans("MEASUREMENT_OBJECTS_NAME", "Messobjekte");

    

}
