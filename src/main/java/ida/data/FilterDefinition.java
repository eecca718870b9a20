/*
 * Plain bean describing one filter field; every value is set through a setter and read back
 * unchanged.
 */
package ida.data;

import ida.properties.PropertyKey;

import java.util.HashSet;
import java.util.Set;

import tf.base.Trans;

/**
 * One filter of a {@link FilterDefinitionGroup}: label, tooltip, filter class, field width and
 * the keys the filter searches.
 */
public class FilterDefinition {
    private Trans name;
    private Trans description;
    private Class<?> filterClass;
    /**
     * Field width; 0 until setCols is called.
     */
    private int cols;
    /**
     * Starts as an empty set, so getRelevance gives null only after setRelevance(null); the set
     * itself is returned, so adding to it changes this definition.
     */
    private Set<PropertyKey<?>> relevance = new HashSet<PropertyKey<?>>();

    public Trans getName() {
        return name;
    }

    public void setName(Trans name) {
        this.name = name;
    }

    public Trans getDescription() {
        return description;
    }

    public void setDescription(Trans description) {
        this.description = description;
    }

    public Class<?> getFilterClass() {
        return filterClass;
    }

    public void setFilterClass(Class<?> filterClass) {
        this.filterClass = filterClass;
    }

    public int getCols() {
        return cols;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public Set<PropertyKey<?>> getRelevance() {
        return relevance;
    }

    public void setRelevance(Set<PropertyKey<?>> relevance) {
        this.relevance = relevance;
    }
}
