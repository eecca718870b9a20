/*
 * Keeps one editor in step with one bean property. propertyChange ignores events for other
 * property names, converts the event's new value and the editor's value to the key's type, and
 * stops when they match, comparing arrays element by element. If the editor has no unsaved changes
 * it takes the new value and revalidates; otherwise the editor keeps its value and a warning is
 * logged. The bean is optional and is set through setBean; it only supplies the name shown in that
 * warning.
 */
package ida.gui.base_components.editors;

import ida.data.IDABean;
import ida.gui.tools.refl.TypeConverter;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.ValidationState;
import ida.io.persistence.BacklinkSupport;
import ida.properties.PropertyKey;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class IDAPropertyChangeListener implements PropertyChangeListener {
	private static final Logger log = Logger.getLogger(IDAPropertyChangeListener.class);
	private static final Trans CANNOT_CHANGE_EDITOR_VALUE =	new Trans("CANNOT_CHANGE_EDITOR_VALUE",
			"Der Eigenschaft %s des Objekts '%s' wurde extern ein neuer Wert zugewiesen:\n<i>%s</i>\n" +
					"Dieser neue Wert kann dem geöffneten Editor nicht zugewiesen werden, weil dieser noch ungespeicherte Änderungen enthält.\n" +
					"Wert im Editor:\n<i>%s</i>\n" +
					"Bitte speichern Sie den Editor nur, wenn sie die externe Änderung überschreiben wollen!");
	private static final Trans UNKNOWN_OBJECT = new Trans("UNKNOWN_OBJECT", "unbekannt");
	/**
	 * null until setBean is called; used only for the object name in the warning.
	 */
	private IDABean bean;
	private final PropertyKey<?> key;
	private final ValidatableElement editor;

	public IDAPropertyChangeListener(PropertyKey<?> key, ValidatableElement editor) {
		this.key = key;
		this.editor = editor;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (!evt.getPropertyName().equals(key.getPropertyName())) {
			return;
		}

		// Both values are converted with the same key, so they are compared in the key's type.
		Object newValue = TypeConverter.convert(evt.getNewValue(), key);
		Object currentVal = TypeConverter.convert(editor.getVal(), key);
		// Both null, or equal values, mean the editor already shows this value, so nothing
		// happens; one null and one non-null value count as a change.
		if (newValue == null && currentVal == null) {
			//already null
			return;
		} else if (newValue != null && currentVal != null) {
			if (newValue.getClass().isArray() && currentVal.getClass().isArray()) {
				Object[] na = (Object[])newValue;
				Object[] ca = (Object[])currentVal;
				if (Arrays.equals(na, ca)) {
					return;
				}
			} else {
				if (newValue.equals(currentVal)) {
					return;
				}
			}
		}

		ValidationState st = editor.getValidationState();
		// Only an editor without unsaved changes is overwritten; otherwise the user's edits stay,
		// the conflict is only logged, and saving the editor would overwrite the external value.
		if (st == ValidationState.NothingChanged) {
			editor.setVal(newValue);
			editor.startValidating();
		} else {
			String newValueDesc = BacklinkSupport.getDescriptionOf(newValue);
			String editorValueDesc = BacklinkSupport.getDescriptionOf(currentVal);
			String beanName = (bean != null) ? bean.getDisplayName() : UNKNOWN_OBJECT.getTranslation();
			log.warn(CANNOT_CHANGE_EDITOR_VALUE.getTranslationLog(key.getName().getTranslationLog(),
					beanName, newValueDesc, editorValueDesc));
		}
	}

	public void setBean(IDABean bean) {
		this.bean = bean;
	}

	/**
	 * Gibt das mit diesem Listener verbundene Objekt (bean) zurück (null wenn keines).
	 *
	 * @return das IDABean für das dieser PropertyListener erzeugt wurde
	 */
	public IDABean getBean() {
		return bean;
	}

	public String getPropertyName() {
		return key.getPropertyName();
	}
}
