/*
 * Lazily creates the one group definition for the database settings and names DBCKeys as the class
 * holding its keys.
 */
package ida.config.database;

import ida.properties.AbstractPropertyGroupDefinition;

public class DatabaseConfigDefinition extends AbstractPropertyGroupDefinition{
	
	private static DatabaseConfigDefinition instance;

	public static DatabaseConfigDefinition getInstance(){
		if(instance == null){
			instance = new DatabaseConfigDefinition();
		}
		return instance;
	}

	@Override
	protected Class<?> getKeyDefinitionClass() {
		return DBCKeys.class;
	}
}
