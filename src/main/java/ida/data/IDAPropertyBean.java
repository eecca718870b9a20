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
    public Map<PropertyKey<?>,String> getSortedPropertiesMap(boolean onlyEdited);

    /**
     * FormattedNamePart always calls this with true.
     */
    public <T> T getPropertyValue(PropertyKey<T> key, boolean propIfNescessary);

    /**
     * set new properties
     */
    public void setProperties(Properties props);

    /**
     * get all edited properties
     * @return Properties
     */
    public Properties getProperties(boolean onlyEdited);

    public PropertyKey<?> getPropertyKey(String keyTranslationStr);

    /**
     * BeanFactory uses this to write the SOURCE key of new beans.
     */
    public <C> void setPropertyValue(PropertyKey<?> keyAmount, C newAmount);

    /**
     * for expert use
     * for normal use: IDABeans.getClassName(bean);
     */
    public String getClassName();
}
