/*
 * Checks the cipher in two ways: the licence that the start stored in the preferences decodes back
 * to the current licence, and ObjectCrypter round-trips a text under one key but not under
 * another.
 */
package ida.base.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import ida.TestStart;
import ida.core.IDALicense;

import java.security.GeneralSecurityException;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

/**
 * The cipher under the stored licence and the exported bean IDs.
 */
class ObjectCrypterTest {

	@Test
	void decryptsWhatTheSameKeyEncrypted() throws Exception {
		TestStart.start();
		// the test licence the start stored encrypted reads back through the licence's own decoding
		String stored = Preferences.userRoot().node("de/ida-software").get(IDALicense.LICENSE_KEY, null);
		assertEquals(IDALicense.getInstance().toPermString(), IDALicense.decode(stored).toPermString());

		String enc = ObjectCrypter.getInstance("test-key-a").encrypt("ZB12");
		assertNotEquals("ZB12", enc);
		// Encrypting and then decrypting with the same key string gives the plain text back.
		assertEquals("ZB12", ObjectCrypter.getInstance("test-key-a").decrypt(enc));
		String other;
		// A wrong key may either throw, which counts as null, or yield a different text; both
		// outcomes pass.
		try {
			other = ObjectCrypter.getInstance("test-key-b").decrypt(enc);
		} catch (GeneralSecurityException e) {
			other = null;
		}
		assertNotEquals("ZB12", other);
	}
}
