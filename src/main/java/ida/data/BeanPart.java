/*
 * Names the parts of a bean that can be loaded or opened, each paired with a translatable label;
 * VIEWS has no label, so getName returns null for it.
 */
package ida.data;

import java.io.Serializable;

import tf.base.Trans;

public enum BeanPart implements Serializable {

    ALL(BeanPartTranslationKeys.ALL_NAME),
    PROPERTIES(BeanPartTranslationKeys.PROPERTIES_NAME),
    PHOTOS(BeanPartTranslationKeys.PHOTOS_NAME),
    VIEWS(null),
    MEASUREMENT_VALUES(BeanPartTranslationKeys.MEASUREMENT_VALUES_NAME),
    MEASUREMENT_OBJECTS(BeanPartTranslationKeys.MEASUREMENT_OBJECTS_NAME);

    private final Trans name;

    BeanPart(Trans name){
        this.name = name;
    }

    public Trans getName() {
        return name;
    }

}
