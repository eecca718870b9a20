/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using one key per key
 * name. getInstance caches one instance per name, and the constructor turns the UTF-8 bytes of the
 * name into a 32-byte SHA-256 digest used as the key. encrypt places a fresh random 16-byte IV
 * before the cipher text and Base64-encodes both. decrypt splits them again at that fixed length,
 * so each method works only with the other's output.
 */
package ida.base.properties;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of texts (AES/CBC) with a key derived (SHA-256) from the key name given
 * to getInstance. The result is Base64 text of a random IV followed by the cipher text.
 */
public class ObjectCrypter {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	private static final Map<String, ObjectCrypter> instances = new HashMap<>();
	private static final SecureRandom random = new SecureRandom();

	private final SecretKeySpec key;

	private ObjectCrypter(String keyName) throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(keyName.getBytes(StandardCharsets.UTF_8));
		key = new SecretKeySpec(hash, "AES");
	}

	/**
	 * @return The crypter for the key of that name.
	 */
	public static synchronized ObjectCrypter getInstance(String keyName) {
		// The synchronized method guards the plain HashMap so each name gets one instance; a
		// failed key setup is rethrown unchecked and nothing is cached for that name.
		return instances.computeIfAbsent(keyName, name -> {
			try {
				return new ObjectCrypter(name);
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	public String encrypt(String text) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		// A new IV on every call makes two encryptions of the same text differ.
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		// Example: a 5-byte text pads to one 16-byte block, so 16 IV bytes plus 16 cipher bytes
		// give 32 bytes, or 44 Base64 characters.
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
	}

	/**
	 * @throws GeneralSecurityException if the text was not encrypted with this key
	 * @throws IllegalArgumentException if the text is no Base64 or too short
	 */
	public String decrypt(String text) throws GeneralSecurityException {
		byte[] data = Base64.getDecoder().decode(text);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The first IV_LENGTH bytes are the IV that encrypt wrote; only the bytes after them are
		// passed to the cipher.
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
	}

}
