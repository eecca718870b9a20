/*
 * Reads person XML through the generic bean reader, which gets a new empty Person from
 * createEmptyObject.
 */
package ida.io.xml.beans.person;

import ida.data.person.Person;
import ida.io.xml.beans.IDABeanXMLReader;

public class PersonXMLReader extends IDABeanXMLReader<Person> {

    @Override
    public Person createEmptyObject() {
        return new Person();
    }

}
