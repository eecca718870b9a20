/*
 * Checks the licence rules: the days counted to a stored expiry text, no limit for an empty or
 * "unlimited" text, and reset refusing licences whose prefix or MAC address does not fit. The
 * stored preference, the current licence and the user prefix are captured first and compared
 * afterwards, to show that a refused reset changes none of them.
 */
package ida.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import ida.TestStart;
import ida.config.user.UserData;

import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

/**
 * The rules of the licence check: remaining days from the stored date, and licences whose prefix
 * or MAC address does not fit are refused without changing anything.
 */
class IDALicenseTest {

	@Test
	void daysRemainCountFromTheExpiryDateAndNoDateMeansFullVersion() {
		TestStart.start();
		// A date made 10 days ahead counts back to 10 days.
		assertEquals(10, IDALicense.getDaysTo(IDALicense.toDateStr(10)));
		// An empty text and "unlimited" both give null, which means no expiry date.
		assertNull(IDALicense.getDaysTo(""));
		assertNull(IDALicense.getDaysTo("unlimited"));
	}

	@Test
	void licencesWithWrongPrefixOrMacAreRefused() throws Exception {
		TestStart.start();
		String mac;
		try {
			mac = IDALicense.getComputerMacAddress();
		} catch (UnknownMacAddressException e) {
			// IDALicense.UNKNOWN stands in when no MAC address can be read.
			mac = IDALicense.UNKNOWN;
		}
		Preferences prefs = Preferences.userRoot().node("de/ida-software");
		String stored = prefs.get(IDALicense.LICENSE_KEY, null);
		String trial = IDALicense.getInstance().toPermString();

		// The right MAC address with the prefix "X", then a foreign MAC address with the right
		// prefix: both are refused.
		assertFalse(IDALicense.reset(new IDALicense(mac, 30, "X")));
		assertFalse(IDALicense.reset(new IDALicense("00-00-5E-00-53-01", 30, "TEST")));
		UserData.setUserPrefix("AB");
		try {
			// A prefix "CD" against the user's "AB" is refused, and finally restores TEST for the
			// other tests.
			assertFalse(IDALicense.reset(new IDALicense(mac, 30, "CD")));
		} finally {
			UserData.setUserPrefix("TEST");
		}
		// None of the refused resets changed the licence, the stored preference or the prefix.
		assertEquals(trial, IDALicense.getInstance().toPermString());
		assertEquals(stored, prefs.get(IDALicense.LICENSE_KEY, null));
		assertEquals("TEST", UserData.getUserPrefix());
	}
}
