/*
 * Describes a named property group: its keys, an optional column count and, when built with a
 * class, the group definitions that BeanReflector reads from that class. The constructor called
 * decides which of these fields are filled; the getters simply return them.
 */
package ida.properties;

import ida.gui.tools.refl.BeanReflector;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import tf.base.Trans;

/**
 * Default implementation of an {@link PropertyGroupDefinition}
 */
public class DefaultPropertyGroupDefinition extends AbstractPropertyGroupDefinition {

    private Trans name;
    private Integer columns;
    private Class<?> predefinitionClass;
    private List<DefaultPropertyGroupDefinition> predefinedPropertyGroups;

    /**
     * Starts with an empty key set and no name, so toString shows the name as null.
     */
    public DefaultPropertyGroupDefinition() {
        propertyKeys = new HashSet<PropertyKey<?>>();
    }

    public DefaultPropertyGroupDefinition(Trans name) {
        this.name = name;
    }

    /**
     * When predefinitionClass is null, predefinedPropertyGroups stays null, so callers of
     * getPredefinedPropertyGroups must handle null.
     */
    public DefaultPropertyGroupDefinition(Trans pgName, Class<?> predefinitionClass) {
        this.predefinitionClass = predefinitionClass;
        if (predefinitionClass != null) {
            BeanReflector<?> br = BeanReflector.getInstance(predefinitionClass);
            predefinedPropertyGroups = br.getPropertyGroupDefinitions();
        }
        this.name = pgName;
    }

    public Class<?> getPredefinitionClass() {
        return predefinitionClass;
    }

    public Trans getName() {
        return name;
    }

    public List<DefaultPropertyGroupDefinition> getPredefinedPropertyGroups() {
        return predefinedPropertyGroups;
    }

    @Override
    protected Class<?> getKeyDefinitionClass() {
        return null;
    }

    /**
     * Null means no column count has been set.
     */
    public Integer getColumns() {
        return columns;
    }

    public void setColumns(Integer columns) {
        this.columns = columns;
    }

    @Override
    public String toString() {
        return "DefaultPropertyGroupDefinition '"+(name == null ? null : name.getTranslation())+"' [propertyKeys=" + Arrays.toString(propertyKeys.toArray()) + "]";
    }
}
