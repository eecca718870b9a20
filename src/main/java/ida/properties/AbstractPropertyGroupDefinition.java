/*
 * Collects a group's keys when it is constructed, by reading the public static PropertyKey fields
 * of the class returned by getKeyDefinitionClass and checking each one. Names are looked up
 * against the property name and then against the alternative names. The standard properties, the
 * name map and the sorted list are all derived from the same key set. Sub keys live in a separate
 * map and do not appear in these results.
 */
package ida.properties;

import ida.config.PropertyKeyVerification;
import ida.gui.tools.refl.TypeConverter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * Base of the group definitions. The keys are the public static {@link PropertyKey} fields of
 * {@link #getKeyDefinitionClass()} plus the keys added later; sub keys are kept apart.
 */
public abstract class AbstractPropertyGroupDefinition implements PropertyGroupDefinition {
	private static final Logger log = Logger.getLogger(AbstractPropertyGroupDefinition.class);

	/**
	 * LinkedHashSet keeps the keys in the order they were added and drops keys added twice.
	 */
	protected Set<PropertyKey<?>> propertyKeys = new LinkedHashSet<PropertyKey<?>>();
	private final Map<String, PropertyKey<?>> propertySubKeyMap = new HashMap<String, PropertyKey<?>>();

	protected AbstractPropertyGroupDefinition() {
		// This abstract method is called from the superclass constructor before subclass field
		// initializers run, so its result can depend only on constants.
		Class<?> keyClass = getKeyDefinitionClass();
		if (keyClass == null)
			return;
		// getFields returns public fields, including inherited ones, so keys declared in a
		// superclass of the key class are included.
		for (Field f : keyClass.getFields()) {
			if (Modifier.isStatic(f.getModifiers()) && PropertyKey.class.isAssignableFrom(f.getType())) {
				try {
					// Passing null to get works because only static fields reach this point.
					PropertyKey<?> key = (PropertyKey<?>) f.get(null);
					PropertyKeyVerification.verifyKey(key);
					propertyKeys.add(key);
				} catch (IllegalAccessException e) {
					log.error("cannot read property key " + f.getName() + " of " + keyClass.getName(), e);
				}
			}
		}
	}

	/**
	 * The class whose static {@link PropertyKey} fields are the keys of this group, or null.
	 */
	protected abstract Class<?> getKeyDefinitionClass();

	@Override
	public Set<PropertyKey<?>> getPropertyKeys() {
		return propertyKeys;
	}

	/**
	 * Matches the property name or one of the alternative names.
	 */
	@Override
	public PropertyKey<?> getPropertyKey(String keyName) {
		// Exact names are checked first over all keys, so one key's exact name wins over another
		// key's alternative name.
		for (PropertyKey<?> key : propertyKeys) {
			if (keyName.equals(key.getPropertyName()))
				return key;
		}
		for (PropertyKey<?> key : propertyKeys) {
			String[] alternatives = key.getAlternativeNames();
			if (alternatives != null && Arrays.asList(alternatives).contains(keyName))
				return key;
		}
		return null;
	}

	@Override
	public void addPropertyKey(PropertyKey<?> key) {
		propertyKeys.add(key);
	}

	public PropertyKey<?> getPropertySubKey(String id) {
		return propertySubKeyMap.get(id);
	}

	public void addPropertySubKey(PropertyKey<?> key) {
		// Sub keys are stored by property name, so a second key with the same name replaces the
		// first.
		propertySubKeyMap.put(key.getPropertyName(), key);
	}

	public Map<String, PropertyKey<?>> getPropertySubKeyMap() {
		return propertySubKeyMap;
	}

	@Override
	public ImageIcon getIcon() {
		return null;
	}

	@Override
	public Set<PropertyKey<?>> getSaveKeys() {
		// By default every key is saved. A subclass can override this to save fewer.
		return getPropertyKeys();
	}

	/**
	 * Key name to raw (untranslated) default value; keys without default are left out.
	 */
	@Override
	public Properties getStandardProperties() {
		Properties p = new Properties();
		for (PropertyKey<?> key : propertyKeys) {
			String value = TypeConverter.convertToString(key.getDefaultValue());
			// Keys whose default converts to null are left out.
			if (value != null)
				p.setProperty(key.getPropertyName(), value);
		}
		return p;
	}

	@Override
	public Map<String, PropertyKey<?>> getPropertyKeyMap() {
		// A new map is built on each call, so changes to it do not reach the definition.
		Map<String, PropertyKey<?>> map = new HashMap<String, PropertyKey<?>>();
		for (PropertyKey<?> key : propertyKeys) {
			map.put(key.getPropertyName(), key);
		}
		return map;
	}

	/**
	 * A new list of the keys sorted by position; keys without position follow, sorted by name.
	 */
	public List<PropertyKey<?>> getSortedPropertyKeys() {
		List<PropertyKey<?>> keys = new ArrayList<PropertyKey<?>>(propertyKeys);
		// For example, positions 2, null and 1 give the order 1, 2, null. Keys with the same
		// position are then ordered by name, and null names go last.
		keys.sort(Comparator.comparing((PropertyKey<?> k) -> k.getPosition(), Comparator.nullsLast(Comparator.<Integer> naturalOrder()))
				.thenComparing(PropertyKey::getPropertyName, Comparator.nullsLast(Comparator.<String> naturalOrder())));
		return keys;
	}
}
