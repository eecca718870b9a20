/*
 * Serializable container for a table view's filter state, with accessors generated by Lombok.
 * GIFilter objects are not stored directly. Each is reduced to a DetailFilterProperties snapshot
 * made of strings (first key, operator name, compare value), and panel entries are kept as
 * name/value string pairs. The Object[] overload of setGiDetailFilters accepts live filters,
 * snapshots or a mix of both and normalises them into a snapshot array.
 */
package ida.gui.base_components.property_table;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Persistable configuration container holding all filter-related settings of a {@link PropertyObjectTable} view.
 */
@Setter
@Getter
public class POFilterSettings implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private boolean caseSensitive;
    private boolean expanded;
    private DetailFilterProperties[] giDetailFilters;
    /**
     * isEmpty does not look at this field or at name, so settings holding only these still count
     * as empty.
     */
    private DetailFilterProperties mvDetailFilter;
    private List<FilterPanelProperties> defaultFilters;

    /**
     * Typed setter that the Object[] overload delegates to.
     */
    public void setGiDetailFilters(DetailFilterProperties[] giDetailFilters)
    {
        this.giDetailFilters = giDetailFilters;
    }

    public boolean isEmpty() {
        // A non-null but zero-length giDetailFilters array or defaultFilters list makes the
        // settings non-empty.
        return !caseSensitive && !expanded && giDetailFilters == null && defaultFilters == null;
    }

    /**
     * Serializable snapshot of a single {@link GIFilter} configuration
     * (property keys, comparison operator, and compare value as string).
     */
    @Setter
    @Getter
    public static class DetailFilterProperties implements Serializable
    {
        private String[] keys;
        private String compType;
        private String c2;

        public DetailFilterProperties()
        {
        }

        public DetailFilterProperties(GIFilter<?> filter)
        {
            // Only the first key is kept, so keys [a, b] are stored as ["a"]. Null or empty keys
            // leave the field null.
            if (filter.getKeys() != null && filter.getKeys().length > 0)
            {
                this.keys = new String[]{filter.getKeys()[0].toString()};
            }
            if (filter.getComparisonType() != null)
            {
                // The operator is stored by its enum constant name, not by an object reference.
                this.compType = filter.getComparisonType().name();
            }
            if (filter.getC2() != null)
            {
                this.c2 = filter.getC2().toString();
            }
        }
        
        public boolean isEmpty() {
            // compType is not checked, so a snapshot holding only an operator still counts as
            // empty.
            return keys == null
                && c2 == null;
        }
    }

    /**
     * Serializable snapshot of a search/filter panel entry used for {@code defaultFilters} persistence.
     */
    @Setter
    @Getter
    public static class FilterPanelProperties implements Serializable
    {
        private String nameKey;
        private String filterValue;
    }

    /**
     * Setter that accepts an array of {@code GIFilter} or {@code DetailFilterProperties} elements.
     */
    public void setGiDetailFilters(Object[] filters)
    {
        // Null and zero-length input both clear the field to null rather than storing an empty
        // array.
        if (filters == null || filters.length == 0)
        {
            // The cast selects the typed overload, so this call does not recurse into this method.
            setGiDetailFilters((DetailFilterProperties[]) null);
            return;
        }

        DetailFilterProperties[] props = new DetailFilterProperties[filters.length];
        for (int i = 0; i < filters.length; i++)
        {
            Object obj = filters[i];
            // Elements that are neither type, including null, leave a null slot. The result always
            // has the same length as the input.
            if (obj instanceof DetailFilterProperties)
            {
                props[i] = (DetailFilterProperties) obj;
            }
            else if (obj instanceof GIFilter)
            {
                props[i] = new DetailFilterProperties((GIFilter<?>) obj);
            }
        }
        // props is statically typed DetailFilterProperties[], so the typed overload receives the
        // converted array.
        setGiDetailFilters(props);
    }
}
