/*
 * Keeps property values in a map keyed by property name and falls back to each key's default.
 * Every write is checked by the veto listeners and then announced to the change listeners.
 * setProperties converts the text values of a Properties object into key values. toProperties
 * turns the current values back into text, which saveToFile writes to the group file. The group
 * file is read by initFileSynchronProperties. The definition and the listener supports are
 * transient, so after deserialization setDefintion must be called, while the supports are
 * recreated on first use.
 */
package ida.properties;

import ida.base.io.PropertyIO;
import ida.gui.tools.refl.TypeConverter;

import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Holds the values of a property group by key name. A key without a stored value reads as its
 * default value. Groups with a file load it in {@link #initFileSynchronProperties()} and write it
 * in {@link #saveToFile()}.
 */
public abstract class AbstractPropertyGroup implements PropertyGroup {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(AbstractPropertyGroup.class);

	/**
	 * Being transient, this is null after deserialization until setDefintion is called.
	 */
	private transient PropertyGroupDefinition definition;
	private final Map<String, Object> values = new HashMap<String, Object>();
	private Object parentObject;
	private transient VetoableChangeSupport vetoSupport;
	private transient PropertyChangeSupport changesSupport;

	public AbstractPropertyGroup(PropertyGroupDefinition definition) {
		this.definition = definition;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getPropertyValue(PropertyKey<T> key) {
		String name = key.getPropertyName();
		// containsKey is used so that a stored null stays null instead of falling back to the
		// default.
		return values.containsKey(name) ? (T) values.get(name) : key.getDefaultValue();
	}

	/**
	 * A value not of the key's class (e.g. a String read from a file) is converted first. The
	 * veto listeners are asked before the value is stored.
	 */
	@Override
	public <T> boolean setPropertyValue(PropertyKey<T> key, T value) throws PropertyVetoException {
		// Values that are already of the key's class are stored as they are, and only the others
		// go through TypeConverter.
		if (value != null && !key.getPropertyClass().isInstance(value)) {
			value = TypeConverter.convert(value, key, parentObject);
		}
		// The old value may be the key's default, because nothing may have been stored yet.
		T oldValue = getPropertyValue(key);
		// A veto throws here, before the put, so the value is not stored and no change event is
		// fired.
		getVetoSupport().fireVetoableChange(key.getPropertyName(), oldValue, value);
		values.put(key.getPropertyName(), value);
		getChangesSupport().firePropertyChange(key.getPropertyName(), oldValue, value);
		// This is always true when reached; a refusal is reported only through the exception.
		return true;
	}

	/**
	 * Loads the group file; a missing file is created with the standard values.
	 */
	public void initFileSynchronProperties() {
		File file = getGroupFile();
		if (file.exists()) {
			Properties p = new PropertyIO().readPropertyFile(file);
			if (p != null) {
				setProperties(p);
			}
		} else {
			// A missing file is created from the definition's standard values. These are not
			// loaded into the map, but reads still return the same defaults through the key's
			// default value.
			write(file, createStandardConfigs());
		}
	}

	@Override
	public boolean saveToFile() {
		File file = getGroupFile();
		// Groups without a file, such as BeanPropertyGroup, make this return false.
		if (file == null) {
			return false;
		}
		// Only the definition's save keys are written, not every key.
		return write(file, toProperties(getDefinition().getSaveKeys()));
	}

	private boolean write(File file, Properties p) {
		try {
			new PropertyIO().writePropertyFile(file, p);
			return true;
		} catch (IOException e) {
			log.error("cannot write " + file, e);
			return false;
		}
	}

	/**
	 * Sets each property whose name resolves to a key; the String values are converted to the key
	 * classes.
	 */
	@SuppressWarnings("unchecked")
	public void setProperties(Properties p) {
		for (String name : p.stringPropertyNames()) {
			PropertyKey<Object> key = (PropertyKey<Object>) createPropertyKeyByName(name);
			if (key == null) {
				log.warn("unknown property " + name + " in group " + getClass().getSimpleName());
				continue;
			}
			try {
				// The raw String is passed on, and setPropertyValue converts it to the key's
				// class.
				setPropertyValue(key, p.getProperty(name));
			} catch (PropertyVetoException e) {
				// A vetoed property is logged and skipped, and the remaining properties are still
				// set.
				log.warn("could not set property " + name, e);
			}
		}
	}

	/**
	 * The current values of all keys as Strings.
	 */
	public Properties getProperties() {
		return toProperties(getDefinition().getPropertyKeys());
	}

	private Properties toProperties(Collection<PropertyKey<?>> keys) {
		Properties p = new Properties();
		for (PropertyKey<?> key : keys) {
			String value = TypeConverter.convertToString(getPropertyValue(key));
			// Values that convert to null are left out of the Properties.
			if (value != null) {
				p.setProperty(key.getPropertyName(), value);
			}
		}
		return p;
	}

	/**
	 * Resolves a name read from the group file to its key, or null.
	 */
	public PropertyKey<?> createPropertyKeyByName(String name) {
		return getDefinition().getPropertyKey(name);
	}

	@Override
	public Properties createStandardConfigs() {
		return getDefinition().getStandardProperties();
	}

	@Override
	public PropertyGroupDefinition getDefinition() {
		return definition;
	}

	@Override
	public void setDefintion(PropertyGroupDefinition definition) {
		this.definition = definition;
	}

	/**
	 * The owning object, passed on to the conversion of values.
	 */
	public void setParentObject(Object parentObject) {
		this.parentObject = parentObject;
	}

	@Override
	public VetoableChangeSupport getVetoSupport() {
		// Created on first use, which also rebuilds it after deserialization.
		if (vetoSupport == null) {
			vetoSupport = new VetoableChangeSupport(this);
		}
		return vetoSupport;
	}

	@Override
	public PropertyChangeSupport getChangesSupport() {
		if (changesSupport == null) {
			changesSupport = new PropertyChangeSupport(this);
		}
		return changesSupport;
	}

	@Override
	public boolean isEmpty() {
		// A group with no stored values, or with only empty or null values, counts as empty.
		// Defaults are not checked.
		for (Object value : values.values()) {
			if (!TypeConverter.isEmptyOrNull(value)) {
				return false;
			}
		}
		return true;
	}
}
