/*
 * Writing encodes the image as PNG, turns the bytes into Base64 text, encrypts that text and
 * stores it as UTF-8. Reading reverses each of these steps in the opposite order.
 */
package ida.io.image;

import ida.base.properties.ObjectCrypter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Writes and reads encrypted images (.iif): the PNG data of the image, encrypted with the
 * ObjectCrypter of the bean export.
 */
public class IDAImageHandler {

	/**
	 * Both writing and reading use this key, so a file can only be read back with the same key.
	 */
	private static final String CRYPT_KEY = "<BEAN_CRYPT_KEY>";

	public static void writeEncryptedImage(BufferedImage img, File target) throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// ImageIO.write returns false when no PNG writer accepts the image, so that case is turned
		// into an exception here.
		if (!ImageIO.write(img, "png", png)) {
			throw new IOException("cannot encode image for " + target.getAbsolutePath());
		}
		String text;
		try {
			text = ObjectCrypter.getInstance(CRYPT_KEY).encrypt(Base64.getEncoder().encodeToString(png.toByteArray()));
		} catch (Exception e) {
			throw new IOException("cannot encrypt image for " + target.getAbsolutePath(), e);
		}
		Files.write(target.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * @return the image, or null if the data is no image
	 */
	public static BufferedImage readEncryptedImage(File f) throws IOException {
		String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		byte[] png;
		try {
			png = Base64.getDecoder().decode(String.valueOf((Object) ObjectCrypter.getInstance(CRYPT_KEY).decrypt(text)));
		} catch (Exception e) {
			throw new IOException("cannot decrypt image " + f.getAbsolutePath(), e);
		}
		// ImageIO.read returns null when the decoded bytes are not an image format it knows, and
		// that null is returned to the caller.
		return ImageIO.read(new ByteArrayInputStream(png));
	}
}
