/*
 * Reads a small protocol definition written to a temporary folder and checks how attributes are
 * read: absent ones as null, a padded number as Integer, enum values as a count, and an entry
 * without id dropped. It also checks that a missing file reads as null instead of failing.
 */
package ida.base.io.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ida.TestStart;
import ida.protocols.ProtocolDefinitionXMLReader;
import ida.protocols.ProtocolElementGroup;
import ida.protocols.ProtocolEntry;
import ida.protocols.ProtocolEntryType;
import ida.protocols.definition.ProtocolDefinition;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Attribute reading of the XML readers, through the protocol definition reader.
 */
class AbstractXMLReaderTest {

	@Test
	void absentAttributesReadAsNullAndNumbersAsInteger(@TempDir File dir) throws Exception {
		TestStart.start();
		File f = new File(dir, "test.pd.xml");
		// The third entry has no id attribute.
		Files.writeString(f.toPath(), "<protocol name=\"Test\"><group name=\"G\" relevantForObject=\"DAL\">"
				+ "<entry id=\"T_A\" name=\"A\"/><entry id=\"T_B\" type=\"floats\" enum=\"x,y,z\" column=\" 4\"/>"
				+ "<entry name=\"ohne ID\"/></group></protocol>");
		ProtocolDefinition pd = new ProtocolDefinitionXMLReader().readObject(f);
		ProtocolElementGroup group = (ProtocolElementGroup) pd.getChildren().get(0);
		assertEquals("DAL", group.relevantForObject());
		List<ProtocolEntry> entries = pd.getAllChildEntrys();
		// Only the two entries with an id are read.
		assertEquals(2, entries.size());
		// T_A has no type attribute and still reads as FLOAT.
		assertEquals(ProtocolEntryType.FLOAT, entries.get(0).getType());
		assertNull(entries.get(0).getColumn());
		// Three enum values give an amount of 3, and the column " 4", with its leading space,
		// reads as 4.
		assertEquals(3, entries.get(1).getAmount());
		assertEquals(4, entries.get(1).getColumn());
		// A file that does not exist gives null instead of an exception.
		assertNull(new ProtocolDefinitionXMLReader().readObject(new File(dir, "missing.pd.xml")));
	}
}
