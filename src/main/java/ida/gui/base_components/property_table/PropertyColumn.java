/*
 * Describes one table column over an IDABean property. It holds a display name, a value class and
 * an optional PropertyKey, plus rendering hints: renderer, preferred width, orientation and group
 * name. Key-based columns take their class and translated name from the key and read values
 * through bean.getPropertyValue. Name-only columns have no key, so subclasses such as
 * MVInstrumentColumn supply values by overriding getValue. The enabled flag decides column
 * visibility together with the key's initial-column default. Equality depends only on runtime
 * class, value class and name.
 */
package ida.gui.base_components.property_table;

import ida.data.IDABean;
import ida.properties.PropertyKey;

import javax.swing.table.TableCellRenderer;

import tf.base.Trans;

/**
 * Used for creating columns with compile time checks
 */
public class PropertyColumn<C, B extends IDABean>
{
    private final String name;
    private Integer prefWidth;
    
    
    /**
     * Translated message for the exception that setValue throws.
     */
    private final static Trans WRONG_TYPE = new Trans("WRONG_TYPE",
                                                            "Falscher Typ");
    private TableCellRenderer cellRenderer;
    private Integer orientation;
    private final PropertyKey<C> key;
    private final String groupName;
    private final Class<C> colClass;
    /**
     * A null value means no explicit choice has been made, and isEnabled then falls back to the
     * key's default.
     */
    private Boolean enabled = null;
    
    
    public Integer getPrefWidth()
    {
        return prefWidth;
    }
    
    public void setOrientation(Integer orientation)
    {
        this.orientation = orientation;
    }
    
    public void setPrefWidth(Integer prefWidth)
    {
        this.prefWidth = prefWidth;
    }
    
    /**
     * Creates new column. 
     * 
     * @param name
     * @param colClass
     */
    public PropertyColumn(String name, Class<C> colClass)
    {
        // With no key, setValue dereferences key. getValue also passes the null key to the bean,
        // so name-only columns depend on a subclass override of getValue.
        this.key = null;
        this.colClass = colClass;
        this.name = name;
        this.groupName = null;
    }
    
    
    public PropertyColumn(PropertyKey<C> key, TableCellRenderer cellRenderer,
                             Integer prefWidth,
                             Integer orientation,
                             String groupName)
    {
        this.key = key;
        this.colClass = key.getPropertyClass();
        // The name is the key's translated text, and equals and the table's column lookups use it
        // as the column identity.
        this.name = key.getName().getTranslation();
        this.prefWidth = prefWidth;
        this.orientation = orientation;
        this.groupName = groupName;
    }
    
    public boolean isEnabled()
    {
        // An explicit setEnabled value wins. Otherwise key-less columns are enabled, and keyed
        // columns follow isInitialTableCol.
        if (enabled != null)
        {
            return enabled;
        }
        
        return key == null || key.isInitialTableCol();
    }
    
    public PropertyColumn(PropertyKey<C> key, Trans groupName)
    {
        // The group is translated once at construction, and a null group leaves the column
        // ungrouped in the header menu.
        this(key,
             null,
             null,
             null,
             groupName != null ? groupName.getTranslation() : null);
    }
    
    
    public String getName()
    {
        return name;
    }
    
    public String getGroupName()
    {
        return groupName;
    }
    
    public Class<? extends C> getColClass()
    {
        return colClass;
    }
    
    public C getValue(B bean)
    {
        return bean.getPropertyValue(key, true);
    }
    
    public void setValue(Object bean, Object value)
    {
        // The type check rejects mismatches such as a String for an Integer key. A null value also
        // fails isInstance and throws.
        if (!key.getPropertyClass().isInstance(value))
        {
            throw new IllegalArgumentException(WRONG_TYPE.getTranslation());
        }
    }
    
    public PropertyKey<C> getKey()
    {
        return key;
    }
    
    public TableCellRenderer getCellRenderer()
    {
        return cellRenderer;
    }
    
    public void setCellRenderer(TableCellRenderer cellRenderer)
    {
        this.cellRenderer = cellRenderer;
    }
    
    public Integer getOrientation()
    {
        return orientation;
    }
    
    /**
     * Hashes the same two fields that equals compares: the column class and the name.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        Class<C> propertyClass = colClass;
        // Uses the usual 31-multiplier scheme over the same two fields that equals uses, so equal
        // columns get equal hashes.
        result = prime * result
                + ((propertyClass == null)
                                             ? 0
                                             : propertyClass.hashCode());
        result = prime * result + ((name == null)
                                                  ? 0
                                                  : name.hashCode());
        return result;
    }
    
    /**
     * Equal when the runtime class, the column class and the name match. Renderer, width,
     * orientation, group and enabled state are ignored.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // The exact runtime class must match, so an MVInstrumentColumn never equals a plain
        // PropertyColumn with the same name and class.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        PropertyColumn<?, ?> other = (PropertyColumn<?, ?>) obj;
        Class<C> propertyClass = colClass;
        Class<?> otherClass = other.colClass;
        if (propertyClass == null)
        {
            if (otherClass != null)
            {
                return false;
            }
        }
        else if (!propertyClass.equals(otherClass))
        {
            return false;
        }
        if (name == null)
        {
            return other.name == null;
        }
        else
        {
            return name.equals(other.name);
        }
    }
    
    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "(" + getName() + ")";
    }
    
    public void setEnabled(Boolean enabled)
    {
        this.enabled = enabled;
    }
    
}
