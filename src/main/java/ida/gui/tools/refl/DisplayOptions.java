/*
 * Annotation kept at runtime so reflection can read it. Unset string attributes default to
 * NULLSTR, position to Integer.MAX_VALUE, synchronize to true, group to "default" and editMode to
 * EDIT.
 */
package ida.gui.tools.refl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DisplayOptions {

    static final String NULLSTR = "Keine Angabe";
    static final String FALSESTR = "NO";

    String name() default NULLSTR;

    String key() default NULLSTR;

    String description() default NULLSTR;

    int position() default Integer.MAX_VALUE;

    boolean synchronize() default true;

    String group() default "default";

    String link() default NULLSTR;

    AutoEditMode editMode() default AutoEditMode.EDIT;
}
