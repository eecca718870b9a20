/*
 * Creates one ProtocolSelectionPersistenceImpl lazily on the first call and returns that same
 * instance on every later call.
 */
package ida.io.xml.protocol_selection;

public class ProtocolSelectionPersistenceFactory {
	private ProtocolSelectionPersistenceFactory(){}
	
	private static ProtocolSelectionPersistence persistence;
	
	public static ProtocolSelectionPersistence getProtocolSelectionPersistence() {
		if (persistence == null)
			persistence = new ProtocolSelectionPersistenceImpl();
		return persistence;
	}
}
