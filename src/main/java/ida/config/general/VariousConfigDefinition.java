/*
 * Supplies the shared key definition for the general settings group, naming VRCKeys as the class
 * that holds its key constants.
 */
package ida.config.general;

import ida.properties.AbstractPropertyGroupDefinition;

/**
 * Eigenschaften für verschiedene Konfigurationsoptionen.
 * 
 */
public class VariousConfigDefinition extends AbstractPropertyGroupDefinition {

	private static VariousConfigDefinition instance;

	/**
	 * Lazily creates one shared definition; concurrent first calls are not guarded.
	 */
	public static VariousConfigDefinition getInstance() {
		if (instance == null) {
			instance = new VariousConfigDefinition();
		}
		return instance;
	}

	/**
	 * Returning VRCKeys links this definition to its static key fields.
	 */
	@Override
	protected Class<?> getKeyDefinitionClass() {
		return VRCKeys.class;
	}
}
