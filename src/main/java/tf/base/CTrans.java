/*
 * Joins the parts in order each time it is called. Translatable parts give their current
 * translation, so the result follows the current language.
 */
package tf.base;

/**
 * A text joined from several parts without separator; Trans parts are translated on each call,
 * other parts give their toString().
 */
public class CTrans implements TranslatableElement {

	private final Object[] parts;

	public CTrans(Object... parts) {
		this.parts = parts;
	}

	@Override
	public String getTranslation() {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			// A null part is appended by StringBuilder as the text "null".
			sb.append(part instanceof TranslatableElement ? ((TranslatableElement) part).getTranslation() : part);
		}
		return sb.toString();
	}

	public String getTranslationLog() {
		return getTranslation();
	}

	@Override
	public String toString() {
		return getTranslation();
	}

}
