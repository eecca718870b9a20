package ida.gui.tools.refl;

import ida.data.IDABeans;
import ida.data.PropertyObjectDefinition;
import ida.gui.base_components.editors.EditorSupport;
import ida.properties.PropertyGroupDefinition;
import ida.properties.PropertyKey;

/**
 * Konvertiert einen Eigenschaftennamen in seinen {@link PropertyKey}-Schlüssel.
 * Ist ein Eigenschaftenschlüssel in {@link #conversionKey} gesetzt, wird der
 * Schlüssel in dessen Definition gesucht. Sonst wird die erste Definition gewählt,
 * die den Eigenschaftennamen enthält, bzw. die erste Definition überhaupt.
 */
public class PropertyKeyConverter implements ClassConverter<PropertyKey<?>>{
	
	/** Schlüssel, dessen Definition für die Konvertierung bevorzugt wird. */
	protected PropertyKey<?> conversionKey;

	@Override
	public PropertyKey<?> convert(Object obj, Class<PropertyKey<?>> targetClass, String originStr) {
		// A null name yields null, as does a name whose definition cannot be found.
		if(obj == null) return null;
		String pname = obj.toString();
		PropertyObjectDefinition def = getDefinition(pname);
		if(def == null) return null;
		return def.getPropertyKey(pname);
	}

	/**
	 * Lookup order: the definition of conversionKey, then the first definition declaring a
	 * property with this exact name, else defs[0]. IDABeans.getDefinitions() must therefore return
	 * a non-empty array.
	 */
	private PropertyObjectDefinition getDefinition(String pname) {
		if(conversionKey != null){
			PropertyObjectDefinition def = EditorSupport.getDefinition(conversionKey);
			if(def != null) return def;
		}
		PropertyObjectDefinition[] defs = IDABeans.getDefinitions();
		for (PropertyObjectDefinition def : defs) {
			for (PropertyGroupDefinition pg : def.getPropertyGroups()) {
				for (PropertyKey<?> pkDef : pg.getPropertyKeys()) {
					if(pkDef.getPropertyName().equals(pname)) return def;
				}
			}
		}
		return defs[0];
	}
}
