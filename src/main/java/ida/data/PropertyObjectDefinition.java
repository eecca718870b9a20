/*
 * Holds the loaded definition of a property object class and looks up its property keys by id.
 * Setters fill in the class, property groups, filter groups and name elements. The two public maps
 * carry the raw condition and backlink expressions for each key. PropertyObjectDefinitionResolver
 * reads these maps and the groups afterwards, and it skips a map that is null or empty.
 */
package ida.data;

import ida.properties.AbstractPropertyGroupDefinition;
import ida.properties.DefaultPropertyGroupDefinition;
import ida.properties.PropertyGroupDefinition;
import ida.properties.PropertyKey;

import java.util.List;
import java.util.Map;

/**
 * Definition of a property object class: its property groups, filter groups and name elements, together with the configured condition and backlink
 * expressions of its keys.
 *
 */
public class PropertyObjectDefinition {

	private Class<?> propertyObjectClass;

	private List<DefaultPropertyGroupDefinition> propertyGroups;

	private List<FilterDefinitionGroup> filterGroups;

	private Object[] nameElements;

	// raw expressions per key, resolved later by PropertyObjectDefinitionResolver
	public Map<PropertyKey<?>, String> conditionMap;

	public Map<PropertyKey<?>, String> backlinkMap;

	public List<DefaultPropertyGroupDefinition> getPropertyGroups()
	{
		return propertyGroups;
	}

	public void setPropertyGroups(List<DefaultPropertyGroupDefinition> propertyGroups)
	{
		this.propertyGroups = propertyGroups;
	}

	public List<FilterDefinitionGroup> getFilterGroups()
	{
		return filterGroups;
	}

	public void setFilterGroups(List<FilterDefinitionGroup> filterGroups)
	{
		this.filterGroups = filterGroups;
	}

	public Class<?> getPropertyObjectClass()
	{
		return propertyObjectClass;
	}

	public void setPropertyObjectClass(Class<?> propertyObjectClass)
	{
		this.propertyObjectClass = propertyObjectClass;
	}

	public Object[] getNameElements()
	{
		return nameElements;
	}

	public void setNameElements(Object[] nameElements)
	{
		this.nameElements = nameElements;
	}

	/**
	 * Searches only the groups that are AbstractPropertyGroupDefinition, because the sub-key
	 * lookup is declared there, and skips all other groups. The first group in list order that
	 * yields a key wins, and a null group list or no match gives null.
	 */
	public PropertyKey<?> getPropertySubKey(String id) {
		if (propertyGroups==null)
			return null;
		for (PropertyGroupDefinition group : propertyGroups) {
			if (group instanceof AbstractPropertyGroupDefinition) {
				AbstractPropertyGroupDefinition adef = (AbstractPropertyGroupDefinition) group;
				PropertyKey<?> key = adef.getPropertySubKey(id);
				if (key!=null) 
					return key;
			}
		}		
		return null;
	}
	
	/**
	 * Asks every group in list order and returns the first match, so a key with the same id in a
	 * later group is never reached. A null group list or no match gives null.
	 */
	public PropertyKey<?> getPropertyKey(String id) {
		if (propertyGroups==null)
			return null;
		for (PropertyGroupDefinition group : propertyGroups) {
			PropertyKey<?> key = group.getPropertyKey(id);
			if (key!=null)
				return key;
		}
		return null;
	}
	
}
