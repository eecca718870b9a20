/*
 * Wraps one protocol definition file and parses it into a ProtocolDefinition through
 * ProtocolDefinitionXMLReader on the first call to getDefinition, getIDList or toString, caching
 * the result for later calls; instances sort by file name.
 */
package ida.protocols;

import ida.protocols.definition.ProtocolDefinition;

import java.io.File;
import java.util.List;

public class ProtocolDefinitionFile implements Comparable<ProtocolDefinitionFile> {
	private ProtocolDefinition def = null;
	private final File pdFile;
	
	public ProtocolDefinition getDefinition(){
		if (def == null) {
			//lazy initialize new root
			def = new ProtocolDefinitionXMLReader().readObject(pdFile);
		}
		return def;
	}
	
	public List<String> getIDList(){
		return getDefinition().getIDList();
	}
	
	public ProtocolDefinitionFile(File f) {
		pdFile = f;
	}
	
	@Override
	public int compareTo(ProtocolDefinitionFile o) {
		// Compares bare file names, not paths, so equally named files in different folders compare
		// as equal.
		return pdFile.getName().compareTo(o.pdFile.getName());
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + " '" + pdFile.getName() + "' : " + getDefinition().toString();
	}
	
	public File getFile() {
		return pdFile;
	}

}
