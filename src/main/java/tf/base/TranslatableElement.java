/*
 * Declares one method through which an element gives out its text in translated form.
 */
package tf.base;

/**
 * A text that is translated into the current UI language on each call.
 */
public interface TranslatableElement {

	String getTranslation();

}
