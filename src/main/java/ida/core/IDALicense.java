/*
 * Manages a machine-bound licence made of a MAC address, a remaining day count and a user prefix,
 * kept encrypted in the user Preferences tree. getInstance reads the stored licence. If none can
 * be read, it creates and stores a test licence of at most 60 days, and it caches the licence only
 * if checkValid accepts it. checkValid compares the licence address with getComputerMacAddress and
 * its prefix with UserData's prefix. reset installs a decoded activation code and pushes its
 * prefix into UserData and VariousConfig. The stored text is "address;expiry date;prefix":
 * toPermString turns remaining days into a date on the server clock, and the String constructor
 * turns it back into days through getDaysTo.
 */
package ida.core;

import com.jgoodies.common.base.Objects;

import ida.base.IDASimpleDateFormat;
import ida.base.properties.ObjectCrypter;
import ida.config.general.VRCKeys;
import ida.config.general.VariousConfig;
import ida.config.user.UserData;
import ida.config.user.UserDataWriter;
import ida.gui.tools.refl.TypeConverter;
import ida.io.TimeService;

import java.beans.PropertyVetoException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

public class IDALicense
{
	private static final Logger log = Logger.getLogger( IDALicense.class );
	
	/**
	 * Preferences key under which the encrypted licence string is stored; RemoveLicenseFromOSPrefs
	 * reads the same key.
	 */
	public static final String LICENSE_KEY="GZ755GBD";
	/**
	 * The same key is passed to ObjectCrypter for writing, reading and decoding activation codes,
	 * so all three must agree for a stored licence to be read back.
	 */
	private static final String pk="LICENSE_CRYPT_KEY_PLACEHOLDER";

	/**
	 * Address recorded when the MAC cannot be read; a licence carrying it passes the address check
	 * on any machine, and checkValid re-stores it with the real address.
	 */
	public static final String UNKNOWN="unknown";

	//----------------------- Statisches zum Test
	private static int getDaysSinceInstallation()
	{
		// Fixed at 60, so a new test licence always gets min(60, 60) = 60 days.
		return 60;
	}

	//----------------------- Instanz, Init etc				
	private static IDALicense instance;
	
	/**
	 * Stays uncached while no licence passes checkValid, so every call reads and validates again
	 * and returns null until one passes.
	 */
	public static IDALicense getInstance()
	{
        if( instance == null )
		{
        	IDALicense license = readLicenseFromRegistry();
        	if( license == null )
			{
				String horus6Address;
				try
				{
					horus6Address = getComputerMacAddress();
				}
				catch( UnknownMacAddressException e )
				{
					log.error( "Could not get mac address from system. Setting new test license with address "+UNKNOWN );
					horus6Address=UNKNOWN;
				}
				// The "TEST" prefix is accepted by checkValid against any configured prefix; the
				// licence is stored before validation, so it persists even if it is then rejected.
				license = new IDALicense( horus6Address, Math.min( 60, getDaysSinceInstallation() ), "TEST" );
				writeLicenseToRegistry( license );
			}
            
			if( checkValid( license ) )
				instance = license;
        }
		return instance;
	}

	/**
	 * Returns false and changes nothing for an invalid licence; otherwise it caches it, stores it
	 * and propagates its prefix, still returning true if VariousConfig vetoes the change, which is
	 * only logged.
	 */
	public static boolean reset( IDALicense license )
	{
		if( checkValid( license ) )
		{
			IDALicense.instance = license;
			writeLicenseToRegistry( license );
			
	        UserData.setUserPrefix( license.getUserPrefix() );
	        UserDataWriter.save();

	        try
	        {
		        VariousConfig.getInstance().setPropertyValue( VRCKeys.NEW_OBJECT_PREFIX
		        									, license.getUserPrefix() );
	        }
	        catch( PropertyVetoException e )
	        {
	        	log.error( "unable to reset ida license instance to UserData and main license instance" );
	        }
	        
			return true;
		}
		return false;
	}

	//----------------------- Speicherung
	private static IDALicense readLicenseFromRegistry()
	{
		// Returns null when the node cannot be opened, the key is absent, or decryption or parsing
		// fails (for example a string without exactly three fields), since every exception is
		// caught.
		Preferences idaPrefs = getIDAPreferences();
		if( idaPrefs==null )
			return null;
		
		String licenseKey = idaPrefs.get( LICENSE_KEY, null );
		if( licenseKey==null )
			return null;
		
		try
		{
			String dec = ObjectCrypter.getInstance( pk ).decrypt( licenseKey ).toString();
			return new IDALicense( dec );
		}
		catch( Exception e )
		{
			log.error( "cannot decrypt license key", e );
			return null;
		}
	}

	/**
	 * Reads an activation code the way the stored licence is read; null if it is none.
	 * Only reset(license) installs the result.
	 */
	public static IDALicense decode( String code )
	{
		try
		{
			// A null code throws inside the try and is caught, so it also yields null.
			return new IDALicense( ObjectCrypter.getInstance( pk ).decrypt( code.trim() ).toString() );
		}
		catch( Exception e )
		{
			log.warn( "cannot decrypt activation code", e );
			return null;
		}
	}

	/**
	 * Failures are only logged; the licence then exists in memory only and is not found on the
	 * next start.
	 */
	private static void writeLicenseToRegistry( IDALicense license )
	{
		Preferences idaPrefs = getIDAPreferences();
		if( idaPrefs==null )
			return;
		
		String licStr = license.toPermString();
		try
		{
			String enc = ObjectCrypter.getInstance( pk ).encrypt( licStr );
			idaPrefs.put( LICENSE_KEY, enc );
		}
		catch( Exception e )
		{
			log.error( "cannot encrypt license key", e );
		}
		
	}

	
	/**
	 * Package-visible so RemoveLicenseFromOSPrefs can reach the same node; any Throwable yields
	 * null, and callers then skip storage.
	 */
	static Preferences getIDAPreferences()
	{
		try
		{
			return Preferences.userRoot().node( "de/ida-software" );
		}
		catch( Throwable t )
		{
			log.error( "Cannot open reg key", t );
			return null;
		}
	}
	
	//----------------------- Pruefung
	public static boolean matchingMacAddress(String licenseMacAddress )
	{
		String computerMacAddress;
		try
		{
			computerMacAddress = getComputerMacAddress();
		}
		catch( UnknownMacAddressException e )
		{
			log.error( "could not determine computer's mac address" );
			computerMacAddress = UNKNOWN;
		}
		
		if( !Objects.equals( licenseMacAddress, computerMacAddress ) )
		{
			log.warn( "no mac address match. Expected:" + licenseMacAddress+"; actual:"+computerMacAddress );
			return licenseMacAddress.equals( UNKNOWN );
		}
		return true;
	}
	
	/**
	 * A licence passes only if its address matches (or is UNKNOWN), its prefix has at least two
	 * characters after trimming, and it does not conflict with the configured prefix.
	 */
	private static boolean checkValid( IDALicense license )
	{
		if( license==null )
			return false;
		
		String computerMacAddress;
		try
		{
			computerMacAddress = getComputerMacAddress();
		}
		catch( UnknownMacAddressException e )
		{
			log.error( "could not determine computer's mac address" );
			computerMacAddress = UNKNOWN;
		}
		
		String licenseMacAddress = license.getMacAddress();
		if( !Objects.equals( licenseMacAddress, computerMacAddress ) )
		{
			log.warn( "no mac address match. Expected:" + licenseMacAddress+"; actual:"+computerMacAddress );
			// The re-stored licence carries the real address while the passed object keeps
			// UNKNOWN, and validation then continues with the prefix checks.
			if( licenseMacAddress.equals( UNKNOWN ) )
			{
				// Lizenz mit der aktuellen MAC-Adresse neu speichern:
				writeLicenseToRegistry( new IDALicense( computerMacAddress, license.daysRemain, license.userPrefix ) );
			}
			else
				return false;
		}
		
		String licenseUP = license.getUserPrefix();
		// "A " trims to one character and fails; "AB" passes.
		if( licenseUP==null || licenseUP.trim().length() < 2 )
		{
			log.info( "no user prefix in configs. License from registry will get ignored." );
			return false;
		}

		String configUP = UserData.getUserPrefix();
		log.info( "licenseUP=" + licenseUP + "; configUP=" + configUP );
		
		// Rejects only when both prefixes are set and neither is "TEST": licence "ABC" with config
		// "XYZ" fails, while config null or "TEST" is accepted.
		if( configUP!=null && !configUP.equals( "TEST" ) && !licenseUP.equals( "TEST" ) && !configUP.equals( licenseUP ) )
			return false;

		return true;
	}

	/**
	 * Looks up the interface bound to the local host address and formats its hardware bytes as
	 * uppercase hex pairs joined by "-", e.g. bytes 0x00, 0x1A, 0xFF give "00-1A-FF"; a missing
	 * interface throws a NullPointerException, which is caught as a RuntimeException.
	 */
	public static String getComputerMacAddress()throws UnknownMacAddressException
	{
		String horus6Address;
		try
		{
			
			InetAddress ip;
            ip = InetAddress.getLocalHost();

			NetworkInterface network = NetworkInterface.getByInetAddress(ip);

			byte[] mac = network.getHardwareAddress();

			if( mac==null )
				throw new UnknownMacAddressException( "the address doesn\'t exist, is not accessible or a security manager is set and the caller does not have the permission NetPermission(\"getNetworkInformation\")" );

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mac.length; i++) {
				// %02X on a negative byte prints its unsigned value, so 0xFF becomes "FF" and
				// every pair is two digits.
				sb.append( String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : "" ) );		
			}
			horus6Address = sb.toString();
		}
		catch( RuntimeException | UnknownHostException | SocketException e )
		{
			throw new UnknownMacAddressException( "cannot retrieve Mac address", e );
		}
		return horus6Address;
	}


	//---------------------- Daten, Verschluesselung
	private final String macAddress;
	/**
	 * Null means no expiry date; a parse failure gives -1.
	 */
	private final Integer daysRemain;
	private final String userPrefix;

	public IDALicense( String macAddress, Integer daysRemain, String userPrefix )
	{
		super();
		this.macAddress = macAddress;
		this.daysRemain = daysRemain;
		this.userPrefix = userPrefix;
	}
	
	public IDALicense( String licenseStr )
		{
			// split drops trailing empty fields, so "addr;date;" has two elements and is rejected,
			// while "addr;;PFX" has three and gets null days.
			String[] elements = licenseStr.split( ";" );
			if( elements.length != 3 )
				throw new IllegalArgumentException( "illegal license key" );
	
			this.macAddress = elements[0];
			this.daysRemain = getDaysTo( elements[1] );
			this.userPrefix = elements[2];
		}

	public String getMacAddress()
	{
		return macAddress;
	}

	public Integer getDaysRemain()
	{
		return daysRemain;
	}

	public String getUserPrefix()
	{
		return userPrefix;
	}

	public String toPermString()
	{
		// A null day count is written as an empty middle field, which getDaysTo reads back as
		// null, so the round trip keeps it.
		if( daysRemain != null )
		{
			String date = toDateStr( daysRemain );
			return macAddress + ";" + date + ";" + userPrefix;
		}

		return macAddress + ";" + "" + ";" + userPrefix;
	}
	
	/**
	 * Adds the days to the server calendar, so 60 yields the server date 60 days ahead in the DB
	 * date format.
	 */
	public static String toDateStr( Integer daysRemain )
	{
		Calendar now = getServerCalendar();
		now.add( Calendar.DATE, daysRemain );
		return IDASimpleDateFormat.getDBDateFormat().format( now.getTime() );
	}

	public static Integer getDaysTo( String dateStr )
	{
		// Blank or "unlimited" gives null; a string TypeConverter cannot turn into a Date gives
		// -1.
		if( dateStr == null || dateStr.trim().isEmpty() || dateStr.equals( "unlimited" ) )
			return null;

		// hier muss der String in ein Date konvertiert werden
		// und davon die Zahl der noch verfuegbaren Tage zum heutigen Termin
		// berechnet werden.

		final Date expiryDate = TypeConverter.convert( dateStr, Date.class );
		if( expiryDate == null )
			return -1;

		Date today = getServerDate();
		long diff = expiryDate.getTime() - today.getTime();
		// TimeUnit truncates toward zero before adding one: an expiry 2.5 days ahead gives 2 + 1 =
		// 3, and one 12 hours past gives 0 + 1 = 1.
		return (int)TimeUnit.DAYS.convert( diff, TimeUnit.MILLISECONDS ) + 1;
	}
	

	//------------------------- TimeService
	private static Date getServerDate()
	{
		// Day counts follow the server clock from TimeService, not the local one.
		return TimeService.getServerDate();
	}
	
	private static Calendar getServerCalendar()
	{
		return TimeService.getServerCalendar();
	}
}
