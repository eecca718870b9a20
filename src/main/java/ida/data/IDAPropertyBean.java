package ida.data;

import ida.properties.PropertyKey;

import java.util.Map;
import java.util.Properties;

public interface IDAPropertyBean {
    /**
     * gibt eine String darstellung von einem IDABean objekt zurück
     * Instrumentname, Personenname
     */
    public String getDisplayName();

    /**
     * get all properties
     * @return Map<PropertyKey, String>
     */
    public Map<PropertyKey<?>,String> getSortedPropertiesMap(boolean forUser);

    /**
     * FormattedNamePart always calls this with true.
     */
    public <T> T getPropertyValue(PropertyKey<T> key, boolean forUser);

    /**
     * set new properties
     */
    public void setProperties(Properties props);

    /**
     * get all properties
     * @return Properties
     */
    public Properties getProperties(boolean forUser);

    public PropertyKey<?> getPropertyKey(String keyName);

    /**
     * BeanFactory uses this to write the SOURCE key of new beans.
     */
    public <C> void setPropertyValue(PropertyKey<?> key, C value);

    /**
     * for expert use
     * for normal use: IDABeans.getClassName(bean);
     */
    public String getClassName();
}
