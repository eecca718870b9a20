/*
 * Root element name for person XML, written by PersonXMLWriter.
 */
package ida.io.xml.beans.person;

public interface PersonXMLKeys {

    public static final String ELEM_IDA_PERSON = "IDAPerson";

}
