/*
 * Reads and writes values through the BeanReflector of the current bean's class instead of the
 * inherited value map. Because of that, the veto and change listeners are never fired, and the map
 * stays empty.
 */
package ida.properties;

import ida.gui.tools.refl.BeanReflector;

import java.beans.PropertyVetoException;
import java.io.File;

import tf.base.Trans;

/**
 * Property group whose values are read from and written to a bean through the reflected
 * getters and setters of the keys. The bean must be set before each use, because one group may be
 * shared by all beans of a class.
 */
public class BeanPropertyGroup<T> extends AbstractPropertyGroup {
	private static final long serialVersionUID = 1L;
	/**
	 * Being transient, the bean is null after deserialization until setBean is called.
	 */
	private transient T bean;
	private final Trans name;

	public BeanPropertyGroup(DefaultPropertyGroupDefinition definition, T bean, Trans name) {
		super(definition);
		this.bean = bean;
		this.name = name;
	}

	public void setBean(T bean) {
		this.bean = bean;
	}

	@Override
	public <V> V getPropertyValue(PropertyKey<V> key) {
		return getReflector().getPropertyValue(bean, key);
	}

	@Override
	public <V> boolean setPropertyValue(PropertyKey<V> key, V value) throws PropertyVetoException {
		return getReflector().setProperty(bean, key, value);
	}

	@SuppressWarnings("unchecked")
	private BeanReflector<T> getReflector() {
		// A null bean throws a NullPointerException here, so setBean must come before any read or
		// write.
		return (BeanReflector<T>) BeanReflector.getInstance(bean.getClass());
	}

	@Override
	public Trans getGroupName() {
		// When no name is given, the definition's name is used, which requires the definition to
		// be a DefaultPropertyGroupDefinition.
		return name != null ? name : ((DefaultPropertyGroupDefinition) getDefinition()).getName();
	}

	// has no backing file
	@Override
	public File getGroupFile() {
		// Because the file is null, saveToFile returns false for this group.
		return null;
	}
}
