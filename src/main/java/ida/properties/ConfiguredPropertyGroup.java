package ida.properties;

import ida.gui.tools.refl.IDValueConverter;

import java.beans.PropertyVetoException;
import java.io.File;
import java.util.List;

import tf.base.Trans;

/**
 * Keys marked predefined are read from and written to a list of other property groups; all other
 * keys are handled by the superclass.
 */
public class ConfiguredPropertyGroup extends AbstractPropertyGroup {
    private static final long serialVersionUID = 1L;
    private final Trans name;
    /**
     * Transient, so it is null after deserialization until setPredefined is called; until then
     * predefined reads return null and writes return false.
     */
    private transient List<PropertyGroup> predefinedProperties;

    /**
     * Create a {@link PropertyGroup} with a {@link DefaultPropertyGroupDefinition}
     *
     * @param definition
     * @param name
     * @param predefinedProperties
     */
    public ConfiguredPropertyGroup(DefaultPropertyGroupDefinition definition,
                                   Trans name, List<PropertyGroup> predefinedProperties) {
        super(definition);
        this.name = name;
        this.predefinedProperties = predefinedProperties;
    }

    /**
     * Returns the property value for a {@link PropertyKey} passed or
     * <code>null</code> if no value or key available.
     *
     * @param <T>
     *            Type of the property
     * @param key
     *            PropertyKey to value
     * @return the requested value or <code>null</code>
     */
    @Override
    public <T> T getPropertyValue(final PropertyKey<T> key) {
        if (key.isPredefined())
            return getPredefinedPropertyValue(key.getPropertyName());
        else
            return super.getPropertyValue(key);
    }

    /**
     * Returns the value of the first predefined property group that defines a key with
     * the given name, or <code>null</code> if there is none.
     *
     * @param propertyName
     * @return the requested value or <code>null</code>
     */
    @SuppressWarnings("unchecked")
    public <T> T getPredefinedPropertyValue(String propertyName) {
        if (predefinedProperties == null) return null;

        // List order matters: the first group whose definition knows the name wins, and later
        // groups with the same name are never reached.
        for (PropertyGroup pg : predefinedProperties) {

            PropertyKey<?> key = pg.getDefinition().getPropertyKey(propertyName);
            if (key != null) {
                // Unchecked cast; a caller whose T differs from the stored type gets a
                // ClassCastException where it uses the value, not here.
                return (T) pg.getPropertyValue(key);
            }
        }
        return null;
    }

    /**
     * Sets the value in the first predefined property group that defines a key with
     * the given name.
     *
     * @param <T>
     * @param propertyName
     * @param newValue
     * @return <code>true</code> if the value was set
     * @throws PropertyVetoException
     *             when the new is not allowed by veto controller
     */
    @SuppressWarnings("unchecked")
    public <T> boolean setPredefinedPropertyValue(String propertyName, T newValue)
            throws PropertyVetoException {

        if (predefinedProperties == null) return false;

        for (PropertyGroup pg : predefinedProperties) {
            PropertyKey<T> key = (PropertyKey<T>) pg.getDefinition().getPropertyKey(propertyName);
            if (key != null) {
                return pg.setPropertyValue(key, newValue);
            }
        }
        return false;
    }

    /**
     * Stores the value for the given key. Predefined keys are delegated to the
     * predefined property groups.
     *
     * @param key
     * @param value
     * @throws PropertyVetoException
     *             when the new is not allowed by veto controller
     */
    @Override
    public <T> boolean setPropertyValue(final PropertyKey<T> key, T value)
            throws PropertyVetoException {
        // cast matching enums to ID
        value = IDValueConverter.tryConvertToEnumID(value, key);

        // The veto is fired before anything is stored, so a PropertyVetoException leaves every
        // group unchanged. The old value is read first so both events carry it.
        if (key.isPredefined()) {
            T oldValue = getPredefinedPropertyValue(key.getPropertyName());
            // This fires even when no predefined group defines the name, in which case the write
            // below returns false.
            getVetoSupport().fireVetoableChange(key.getPropertyName(), oldValue, value);
            boolean change = setPredefinedPropertyValue(key.getPropertyName(), value);
            // Listeners hear of the change only if a predefined group reported that the value was
            // set.
            if (change) {
                getChangesSupport().firePropertyChange(key.getPropertyName(), oldValue, value);
            }
            return change;
        }

        return super.setPropertyValue(key, value);
    }

    @Override
    public Trans getGroupName() {
        return name;
    }

    // has no backing file
    @Override
    public File getGroupFile() {
        return null;
    }

    public void setPredefined(List<PropertyGroup> predefined) {
        predefinedProperties = predefined;
    }

    public List<PropertyGroup> getPredefinedProperties() {
        return predefinedProperties;
    }
}
