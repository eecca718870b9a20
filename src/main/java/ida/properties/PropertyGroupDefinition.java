package ida.properties;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.ImageIcon;

/**
 * Defines and configures a {@link PropertyGroup}
 */
public interface PropertyGroupDefinition {

    /**
     * Keys are looked up by name through getPropertyKey and getPropertyKeyMap, so names should be
     * unique within one definition.
     */
    public Set<PropertyKey<?>> getPropertyKeys();

    /**
     * Returns a {@link PropertyKey} specified by its name or <code>null</code> if
     * there's no match
     *
     * @param keyName
     * @return
     */
    public PropertyKey<?> getPropertyKey(String keyName);

    /**
     * Add a new {@link PropertyKey}
     *
     * @param key
     */
    public void addPropertyKey(PropertyKey<?> key);

    /**
     * Returns a icon to show on some GUI components to mark this {@link PropertyGroupDefinition}
     * @return
     */
    public ImageIcon getIcon();

    /**
     * Kept separate from getPropertyKeys, so a key present there need not be saved.
     */
    public Set<PropertyKey<?>> getSaveKeys();

    /**
     * Creates standard properties for a property group and put them unsorted into a
     * {@link Properties}.
     *
     * @return
     */
    public Properties getStandardProperties();

    /**
     * Returns a Map with all existing {@link PropertyKey}'s. The key is the name ({@link PropertyKey#getPropertyName()}).
     *
     * @return
     */
    public Map<String, PropertyKey<?>> getPropertyKeyMap();
}
