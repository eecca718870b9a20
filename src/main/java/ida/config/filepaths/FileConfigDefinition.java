/*
 * Supplies the shared key definition for the file-path group, naming FCKeys as the class that
 * holds its key constants.
 */
package ida.config.filepaths;

import ida.properties.AbstractPropertyGroupDefinition;

/**
 * Definition der Schlüssel für Dateiangaben.
 * 
 */
public class FileConfigDefinition extends AbstractPropertyGroupDefinition {

	private static FileConfigDefinition instance;

	/**
	 * Lazily creates one shared definition; it is not synchronized.
	 */
	public static FileConfigDefinition getInstance() {
		if (instance == null) {
			instance = new FileConfigDefinition();
		}
		return instance;
	}

	@Override
	protected Class<?> getKeyDefinitionClass() {
		return FCKeys.class;
	}
}
