/*
 * Fills in editor defaults for property keys. Integer keys still on ValidationType.ALL are
 * narrowed to digits with four columns. Enum keys without a restriction class get their own enum
 * class, and a SELF editor becomes ENUM. Keys already configured, and keys of other types, stay as
 * they are; verifyKeyGroup applies this to every key of each group.
 */
package ida.config;

import ida.base.gui.base_components.editors.EditorType;
import ida.base.gui.tools.valedit.ValidationType;
import ida.properties.PropertyGroupDefinition;
import ida.properties.PropertyKey;

public class PropertyKeyVerification {
	
	public static void verifyKey(PropertyKey<?> key) {
		Class<?> cl = key.getPropertyClass();
		if(Integer.class == cl || int.class == cl){
			if(key.getValidationType() != ValidationType.ALL) {return;}
			key.setValidationType(ValidationType.DIGITS);
			key.setColumns(4);
		}else if(Enum.class.isAssignableFrom(cl)){
			if(key.getEnumRestrictionClass() != null) {return;}
			
			@SuppressWarnings({ "unchecked", "rawtypes" })
			PropertyKey<Enum> k2 = (PropertyKey<Enum>) key;
			
			@SuppressWarnings("unchecked")
			Class<Enum> c = (Class<Enum>)cl;
			
			k2.setEnumRestrictionClass(c);
			if(key.getEditorType() == EditorType.SELF) {
				key.setEditorType(EditorType.ENUM);
			}
		}
	}
	
	public static void verifyKeyGroup(PropertyGroupDefinition ...groups) {
		for(PropertyGroupDefinition group: groups) {
			for(PropertyKey<?> key: group.getPropertyKeys()) {
				verifyKey(key);
			}
		}
	}
}
