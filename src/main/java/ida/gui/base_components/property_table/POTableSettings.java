/*
 * Mutable settings bean for one property object table, holding a name, an ordered list of column
 * settings, sort keys and filter settings. Columns and sort keys refer to data by property key
 * string, not by position. PropertyObjectTable converts these sort keys to and from RowSorter keys
 * by looking the property key up in its model. The toString methods spell out all fields so that
 * nested settings can be printed in one line.
 */
package ida.gui.base_components.property_table;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of a property object table: columns, sort keys and filter settings.
 * Columns are identified by property key.
 */
public class POTableSettings
{
    private String name;
    /**
     * Columns stay null until set, while sortKeys starts as an empty list. setSortKeys may still
     * replace the list with null.
     */
    private List<POColumnSettings> columns;
    private List<SortKey> sortKeys = new ArrayList<>();
    private POFilterSettings filterSettings;

    public static class POColumnSettings
    {
        private String propertyKey;
        /**
         * Boxed type, so null means no width is stored for the column.
         */
        private Integer width;

        public String getPropertyKey()
        {
            return propertyKey;
        }

        public Integer getWidth()
        {
            return width;
        }

        public void setPropertyKey(String propertyKey)
        {
            this.propertyKey = propertyKey;
        }

        public void setWidth(Integer width)
        {
            this.width = width;
        }

        @Override
        public String toString()
        {
            return "POTableSettings.POColumnSettings(propertyKey=" + this.getPropertyKey() + ", width=" + this.getWidth() + ")";
        }
    }

    public static class SortKey
    {
        private String propertyKey;
        /**
         * False means descending order.
         */
        private boolean ascending;

        public String getPropertyKey() {
            return propertyKey;
        }

        public boolean isAscending() {
            return ascending;
        }

        public void setPropertyKey(String propertyKey) {
            this.propertyKey = propertyKey;
        }

        public void setAscending(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public String toString() {
            return "POTableSettings.SortKey(propertyKey=" + this.getPropertyKey() + ", ascending=" + this.isAscending() + ")";
        }

        public SortKey(String propertyKey, boolean ascending) {
            this.propertyKey = propertyKey;
            this.ascending = ascending;
        }

        /**
         * The no-argument constructor leaves propertyKey null and ascending false, so the key
         * sorts descending until set.
         */
        public SortKey() {
        }
    }

    public String getName()
    {
        return name;
    }

    public List<POColumnSettings> getColumns()
    {
        return columns;
    }

    public List<SortKey> getSortKeys() {
        return sortKeys;
    }

    public POFilterSettings getFilterSettings()
    {
        return filterSettings;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setColumns(List<POColumnSettings> columns)
    {
        this.columns = columns;
    }

    public void setSortKeys(List<SortKey> sortKeys)
    {
        this.sortKeys = sortKeys;
    }

    public void setFilterSettings(POFilterSettings filterSettings)
    {
        this.filterSettings = filterSettings;
    }

    @Override
    public String toString()
    {
        // The nested lists and filter settings contribute their own toString output, and null
        // prints as "null".
        return "POTableSettings(name=" + this.getName() + ", columns=" + this.getColumns() + ", sortKeys=" + this.getSortKeys()
            + ", filterSettings=" + this.getFilterSettings() + ")";
    }
}
