/*
 * Lazily builds the single person definition from the configured definition file, reading the XML
 * into a new instance and then resolving its key links before returning it. A missing file raises
 * IllegalStateException on each call, and later calls return the cached instance without reading
 * again.
 */
package ida.data.person;

import ida.core.ConfigFolderInfo;
import ida.data.PropertyObjectDefinition;
import ida.data.PropertyObjectDefinitionResolver;
import ida.io.xml.podef.PropertyObjectDefinitionXMLReader;

import java.io.File;

public class PersonDefinition extends PropertyObjectDefinition {

	private static PersonDefinition instance;

	public static PersonDefinition getInstance() {
		if (instance == null) {
			File personDefinition = ConfigFolderInfo.getInfo().getPersonDefinition();
			if (!personDefinition.exists()) {
				throw new IllegalStateException(
						"Missing basic config file at " + personDefinition.getAbsolutePath());
			}

			instance = new PersonDefinition();
			PropertyObjectDefinitionXMLReader.read(instance, personDefinition);
			new PropertyObjectDefinitionResolver(instance).resolveKeyLinks();
		}
		return instance;
	}

	private PersonDefinition() {
		super();
	}
}
