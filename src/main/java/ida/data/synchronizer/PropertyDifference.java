/*
 * Describes one property difference, or one element of an array property, between the source
 * (external) and target (internal) bean, and writes the source value into the internal bean on
 * request. The external state shows the source value, the IDA state the target value, both as
 * display strings. For list elements only the affected element is changed; for other properties
 * the whole value is replaced.
 */
package ida.data.synchronizer;

import ida.data.BeanPart;
import ida.data.IDABean;
import ida.gui.tools.refl.TypeConverter;
import ida.properties.PropertyKey;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class PropertyDifference extends Difference {
	private static final Logger log = Logger.getLogger(PropertyDifference.class);
	private static final Trans LIST_ELEMENT = new Trans("LIST_ELEMENT", "Listenelement");
	private final Object sourceObject;
	private final Object targetObject;
	private final PropertyKey<?> pInfo;
	private final boolean listElement;

	public PropertyDifference(String importName, PropertyKey<?> pInfo, Object sourceObject, Object targetObject, boolean listElement) {
		this.importName = importName;
		this.pInfo = pInfo;
		this.sourceObject = sourceObject;
		this.targetObject = targetObject;
		this.listElement = listElement;

		// List-element differences get a suffix on the translated property name, so one property
		// can appear several times.
		String name = pInfo.getName().getTranslation();
		if (listElement) {
			name += " - " + LIST_ELEMENT.getTranslation();
		}
		setName(name);
		// Equal display strings for both sides are only logged as a warning; the difference is
		// still built.
		String sStr = TypeConverter.convertToDisplayString(sourceObject);
		String tStr = TypeConverter.convertToDisplayString(targetObject);
		if (sStr.equals(tStr)) {
			log.warn("same string representation of different objects confuses user: '" + sStr + "'");
		}
		setIDAState(tStr);
		setExternalState(sStr);
	}

	public PropertyKey<?> getPropertyKey() {
		return this.pInfo;
	}

	@Override
	public <T extends IDABean> void overtakeToInternal(T external, T internal) {
		// The current internal value is rebuilt as a new array; a null or non-array value counts
		// as empty, so an add then yields a one-element array.
		if (this.listElement) {
			Object tObj = internal.getPropertyValue(this.pInfo, true);
			Object[] tArr = null;
			if (tObj != null && tObj instanceof Object[]) {
				tArr = (Object[]) tObj;
			}
			List<Object> list = new ArrayList<Object>(tArr != null ? tArr.length : 1);
			// Only one of add, remove or change can hold, and each internal element equal to the
			// target object is affected: for internal [a, b] and target b, a change to c gives [a,
			// c], a removal gives [a], and an add of c to [a, b] gives [a, b, c].
			boolean add = this.sourceObject != null && this.targetObject == null;
			boolean remove = this.sourceObject == null && this.targetObject != null;
			boolean change = this.sourceObject != null && this.targetObject != null;
			if (tArr != null) {
				for (Object o : tArr) {
					if (remove && this.targetObject.equals(o)) {
						continue;
					}
					if (change && this.targetObject.equals(o)) {
						list.add(this.sourceObject);
					} else {
						list.add(o);
					}
				}
			}
			if (add) {
				list.add(this.sourceObject);
			}
			// The list is copied into a plain Object[] because that array type is what gets stored
			// back.
			tArr = new Object[list.size()];
			for (int i = 0; i < tArr.length; i++) {
				tArr[i] = list.get(i);
			}
			internal.setPropertyValue(this.pInfo, tArr);
		} else {
			// For a whole-value difference the source value replaces the internal one, including a
			// null source.
			internal.setPropertyValue(this.pInfo, this.sourceObject);
		}
	}

	@Override
	public boolean getRecommendedOvertake() {
		// Copying is suggested only when the value exists in the source and is missing in the
		// target.
		return this.sourceObject != null && this.targetObject == null;
	}

	private static final Trans GENERAL_INFORMATION = new Trans("GENERAL_INFORMATION", "Allgemeine Informationen");

	@Override
	public String getCategoryName() {
		return GENERAL_INFORMATION.getTranslation();
	}

	@Override
	public BeanPart getBeanPart() {
		return BeanPart.PROPERTIES;
	}

	public Object getSourceObject() {
		return this.sourceObject;
	}

	public Object getTargetObject() {
		return this.targetObject;
	}
}
