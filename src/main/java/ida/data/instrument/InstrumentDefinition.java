/*
 * Builds the single instrument property definition lazily on the first getInstance call: the
 * configured XML file is read, then its key links are resolved. If the file is missing, an
 * IllegalStateException is thrown and the instance stays unset, so the next call tries again.
 */
package ida.data.instrument;

import ida.core.ConfigFolderInfo;
import ida.data.PropertyObjectDefinition;
import ida.data.PropertyObjectDefinitionResolver;
import ida.io.xml.podef.PropertyObjectDefinitionXMLReader;

import java.io.File;

public class InstrumentDefinition extends PropertyObjectDefinition {

	private static InstrumentDefinition instance;
	
	public static InstrumentDefinition getInstance() {
		if (instance == null) {
			File definitionFile = ConfigFolderInfo.getInfo().getInstrumentDefinition();
			if (!definitionFile.exists()) 
				throw new IllegalStateException("Missing basic config file at "+definitionFile.getAbsolutePath());
			instance = new InstrumentDefinition();
			PropertyObjectDefinitionXMLReader.read(instance, definitionFile);
			new PropertyObjectDefinitionResolver(instance).resolveKeyLinks();
		}
		return instance;
	}
	
	private InstrumentDefinition() {
		super();
	}
}
