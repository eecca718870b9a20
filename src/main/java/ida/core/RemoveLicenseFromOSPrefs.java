/*
 * Command-line tool that prints the stored encrypted licence value and deletes the whole
 * preferences node, so the next IDALicense.getInstance finds no licence and stores a new test
 * licence.
 */
package ida.core;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class RemoveLicenseFromOSPrefs
{
	public static void main( String[] args ) throws BackingStoreException
	{
		// alte Registry-Eintragungen zur Lizenz entfernen:
		Preferences node = IDALicense.getIDAPreferences();
		if( node==null ) return;
		
		String oldLicenseKey = node.get( IDALicense.LICENSE_KEY, null );
		System.out.println( "old license key:" + oldLicenseKey );

		// Deletes every key under the node, not only the licence; a BackingStoreException
		// propagates out of main.
		node.removeNode();
		System.out.println( "ida node removed" );
	}
}
