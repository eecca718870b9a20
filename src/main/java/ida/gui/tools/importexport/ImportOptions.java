/*
 * Collects the user's import choices in one mutable object: a property-key filter map kept as
 * handed in, the bean classes whose photos are imported, and two flags for instrument data. The
 * isOther methods combine the photo set and the flags to tell whether anything beyond properties
 * is wanted, overall or for one class.
 */
package ida.gui.tools.importexport;

import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.properties.PropertyKey;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * What the user chose to import in the filter tree: the property keys per bean class (null: no
 * filter, everything is imported), and the content that is not a property (photos per class,
 * measured values and graphs of instruments).
 */
public class ImportOptions {

	private Map<Class<? extends IDABean>, Set<PropertyKey<?>>> filter;
	private final Set<Class<? extends IDABean>> photoClasses = new HashSet<>();
	private boolean measuredValues;
	private boolean measuredObjects;

	public void setFilter(Map<Class<? extends IDABean>, Set<PropertyKey<?>>> filter) {
		this.filter = filter;
	}

	public Map<Class<? extends IDABean>, Set<PropertyKey<?>>> getPropertyKeyFilter() {
		return filter;
	}

	public void setPhotos(Class<? extends IDABean> beanClass, boolean photos) {
		// Adding a class twice or removing an absent class leaves the set unchanged.
		if (photos) {
			photoClasses.add(beanClass);
		} else {
			photoClasses.remove(beanClass);
		}
	}

	public boolean isPhotos(Class<? extends IDABean> beanClass) {
		// Matches the exact class; a subclass of a listed class is not covered.
		return photoClasses.contains(beanClass);
	}

	public void setMeasuredValues(boolean measuredValues) {
		this.measuredValues = measuredValues;
	}

	public boolean isMeasuredValues() {
		return measuredValues;
	}

	public void setMeasuredObjects(boolean measuredObjects) {
		this.measuredObjects = measuredObjects;
	}

	public boolean isMeasuredObjects() {
		return measuredObjects;
	}

	/**
	 * @return whether anything besides properties was chosen
	 */
	public boolean isOther() {
		return !photoClasses.isEmpty() || measuredValues || measuredObjects;
	}

	/**
	 * @return whether anything besides properties was chosen for beans of that class
	 */
	public boolean isOther(Class<? extends IDABean> beanClass) {
		// The two flags count only for Instrument and its subclasses; any other class is covered
		// through its photos alone.
		return isPhotos(beanClass) || (Instrument.class.isAssignableFrom(beanClass) && (measuredValues || measuredObjects));
	}
}
