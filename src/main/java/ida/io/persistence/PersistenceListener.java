/*
 * Callback interface through which PersistenceEvent notifications are delivered.
 */
package ida.io.persistence;

import java.util.EventListener;

public interface PersistenceListener extends EventListener {
	
	public void persistenceChanged(PersistenceEvent ev);
	
}
