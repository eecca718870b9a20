/*
 * Fills one editor component with the current value of the property it edits, found by matching
 * the component's name to a property name in the group's definition. The package-level setValue
 * looks up the key and converts the stored value to the editor's target type, which is String for
 * VJLabel editors. It maps enumeration strings through their enum IDs and then passes the result
 * to the private setValue. That method formats dates for labels, checks the type and clones values
 * that still belong to the group. Errors raised while setting the value are logged and shown to
 * the user instead of being thrown on.
 */
package ida.gui.base_components.editors;

import ida.base.config.IdaPathOrUrl;
import ida.base.data.properties.IDAProperty;
import ida.base.gui.basement.UMH;
import ida.core.IDADateFormats;
import ida.data.photo.Photo;
import ida.gui.tools.refl.IDValueConverter;
import ida.gui.tools.refl.TypeConverter;
import ida.gui.tools.valedit.Validatable;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.editors.VJLabel;
import ida.properties.PropertyGroup;
import ida.properties.PropertyKey;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.Date;
import java.util.Locale;

import javax.swing.JLabel;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class PropertyGroupEditorValueController {

	private static final Logger log = Logger.getLogger(PropertyGroupEditorValueController.class);

	public static final Trans CANNOT_SET_PROPERTY = new Trans("CANNOT_SET_PROPERTY", "Fehler bei Zuweisung des Wertes '%s' zu Editor %s");
	private final PropertyGroup group;

	/**
	 * The main component's name has to be a property name of the group definition; if no key
	 * matches, an IllegalStateException is thrown.
	 */
	void setValue(final Validatable validatable) {
		final ValidatableElement ve = (ValidatableElement) validatable;
		final String name = ve.getMainComponent().getName();
		final PropertyKey<?> pk = this.group.getDefinition().getPropertyKey(name);
		if (pk == null)
			throw new IllegalStateException("pk must be not-null at this point");

		Object value = this.group.getPropertyValue(pk);
		// The value starts out as the group's own object, so it must be cloned. Each step that
		// replaces it with a new object clears the flag, because an edit to that copy cannot reach
		// the group's data.
		boolean mustClone = true;

		Class<?> targetClass = pk.getPropertyClass();
		if (ve instanceof VJLabel)
			targetClass = String.class;

		if (value != null) {
			if (targetClass == String.class) {
				value = TypeConverter.convertToDisplayString(value);
				mustClone = false;
			} else {
				final Object newVal = TypeConverter.convert(value, targetClass);
				// This is an identity check. If convert returns the same instance, nothing was
				// converted and the value is still shared, so mustClone stays true.
				if (newVal != value) {
					value = newVal;
					mustClone = false;
				}
			}
		}

		// explicitly convert from enum-id
		if (pk.isEnumeration() && (value instanceof String)) {
			value = IDValueConverter.tryConvertFromEnumID((String) value, pk);
			mustClone = false;
		}

		// Type conflicts raised by the private setValue land here. The same message is logged with
		// the log translation and shown through UMH with the user translation.
		try {
			this.setValue(pk.getPropertyName(), value, targetClass, ve, mustClone);
		} catch (final Exception e) {
			final String vn = TypeConverter.convertToDisplayString(value);
			log.error(PropertyGroupEditorValueController.CANNOT_SET_PROPERTY.getTranslationLog(vn, pk.getName().getTranslationLog()), e);
			UMH.error(PropertyGroupEditorValueController.CANNOT_SET_PROPERTY.getTranslation(vn, pk.getName().getTranslation()), e);
		}

	}

	/**
	 * @param mustClone
	 *            <html><big>Sollte auf false gesetzt werden, wenn der zu setzende Wert gerade erst erzeugt wurde oder anderweitig nicht riskiert wird, dass
	 *            eine (Be)Nutzer-Änderung den Wert versehentlich auf ein Objekt indirekt (!) auf die Daten eines Beans ändert.</big>
	 */
	@SuppressWarnings("unchecked")
	private void setValue(final String name, final Object value, final Class<?> targetClass, final ValidatableElement ve, final boolean mustClone) {

		// A null value reaches the editor without any type check or cloning.
		if (value == null) {
			ve.setVal(null);
		} else if ((ve instanceof JLabel) && (value instanceof Date)) {
			final Date d = (Date) value;
			String val;
			if (this.hasTime(d))
				val = IDADateFormats.getUserDateTimeFormat().format(d);
			else
				val = IDADateFormats.getUserDateFormat().format(d);
			ve.setVal(val);
		} else if (targetClass.isInstance(value)) {
			ve.setVal(mustClone ? this.tryClone(value) : value);
		} else {
			throw new RuntimeException(String.format(
					"Typkonflikt: Ausgangswert für Editierkomponente '%s' des Typs '%s' konnte nicht mit '%s' vom Typ '%s' gesetzt werden.", name, ve.getClass().getName(),
					value, value.getClass().getName()));
		}
	}

	/**
	 * Immutable-like values are returned as they are. IDAProperty and Photo use their clone,
	 * IdaPathOrUrl is rebuilt from its value, and arrays are copied element by element into a new
	 * Object[].
	 */
	private Object tryClone(final Object value) {
		if (value == null)
			return null;

		// don't clone "primitive" types
		if (value.getClass().isPrimitive() || (value instanceof Number) || (value instanceof Character) || (value instanceof String) || (value instanceof Boolean)
				|| (value instanceof File) || (value instanceof java.util.Locale) || (value instanceof PropertyKey) || (value instanceof Font)
				|| value.getClass().isEnum() || (value instanceof Color))
			return value;
		else if (value instanceof IDAProperty)
			return ((IDAProperty) value).clone();
		else if (value instanceof Photo)
			return ((Photo) value).clone();
		else if (value.getClass().isArray()) {
			final Object[] arr = (Object[]) value;
			final Object[] cloneArr = new Object[arr.length];
			for (int i = 0; i < arr.length; i++)
				cloneArr[i] = this.tryClone(arr[i]);
			return cloneArr;
		} else if (value instanceof IdaPathOrUrl)
			return new IdaPathOrUrl(((IdaPathOrUrl) value).getValue());
		else {
			// Any other type goes to the editor uncloned, so edits can reach the group's object;
			// only a warning is logged.
			log.warn("putting not cloned value into editor component");
			return value;
		}
	}

	/**
	 * The date counts as date-only when hours, minutes and seconds are all zero; milliseconds are
	 * ignored. For example, 00:00:30 gives 0+0+30 = 30 > 0, so it has a time, while exactly
	 * midnight gives 0.
	 */
	private boolean hasTime(final Date d) {
		return d.getHours() + d.getMinutes() + d.getSeconds() > 0;
	}

	public PropertyGroupEditorValueController(final PropertyGroup group) {
		super();
		this.group = group;
	}

}
