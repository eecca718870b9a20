/*
 * Writes a Person to XML entirely through the generic bean writer, supplying only the root element
 * name and a display label. The no-argument constructor passes true as loadMissingPartsFromDB.
 */
package ida.io.xml.beans.person;

import ida.data.person.Person;
import ida.io.xml.beans.IDABeanXMLWriter;

import java.io.File;

import tf.base.Trans;

public class PersonXMLWriter extends IDABeanXMLWriter<Person> {

    private static final Trans PERSON = new Trans("PERSON", "Person");

    public PersonXMLWriter() {
        super(true);
    }

    public PersonXMLWriter(boolean loadMissingPartsFromDB) {
        super(loadMissingPartsFromDB);
    }

    @Override
    protected String getObjectName() {
        // The translated "Person" label, followed by the display name.
        return PERSON.getTranslation() + " " + object.getDisplayName();
    }

    @Override
    protected String getRootElementName() {
        return PersonXMLKeys.ELEM_IDA_PERSON;
    }

    public boolean writePerson(Person p, File f) {
        return writeObject(p, f);
    }
}
