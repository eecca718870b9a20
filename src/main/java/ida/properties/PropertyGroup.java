package ida.properties;

import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeSupport;
import java.io.File;
import java.io.Serializable;
import java.util.Properties;

import tf.base.Trans;

/**
 * Interface for accessing the properties of a property group
 */
public interface PropertyGroup extends Serializable {

    public Trans getGroupName();

    /**
     * May return null when the group has no backing file, as ConfiguredPropertyGroup always does.
     */
    public File getGroupFile();

    /**
     * Implementations without a backing file have no file from getGroupFile to write to.
     */
    boolean saveToFile();

    /**
     * Get the value of a property by using a {@link PropertyKey}
     *
     * @param key
     * @return
     */
    public <T> T getPropertyValue(PropertyKey<T> key);

    /**
     * Set the value of a property by using its {@link PropertyKey}
     *
     * @param key
     * @param newValue
     * @return
     * @throws PropertyVetoException
     */
    public <T> boolean setPropertyValue(PropertyKey<T> key, T newValue) throws PropertyVetoException;

    /**
     * Takes all {@link PropertyKey}'s defined in {@link PropertyGroupDefinition} and puts the key
     * as property key and the default value as value into a {@link Properties}. The default value is raw
     * (not translated).
     *
     * @return
     */
    public Properties createStandardConfigs();

    /**
     * Returns the definition object of a property group
     *
     * @return
     */
    public PropertyGroupDefinition getDefinition();

    /**
     * Set the definition object of a property group
     *
     * @param definition
     */
    public void setDefintion(PropertyGroupDefinition definition);

    /**
     * Returns the {@link VetoableChangeSupport} of this property group
     *
     * @return
     */
    public VetoableChangeSupport getVetoSupport();

    /**
     * Returns the {@link PropertyChangeSupport} of this property group
     *
     * @return
     */
    public PropertyChangeSupport getChangesSupport();

    /**
     * Tells if no property exists in this group
     *
     * @return
     */
    public boolean isEmpty();
}
