/*
 * Loads an image file, either directly through ImageIO or through IDAImageHandler for .iif files,
 * and scales it to fit a maximum size. When loading runs out of memory, the size of that file is
 * recorded in shared static state before the error is passed on.
 */
package ida.io.image;

import ida.core.ResourceManager;
import ida.gui.open_beans.photo_album.PhotoFinder;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * Reads images (jpg, png, gif, tif and the encrypted iif) scaled to a maximum size, and keeps
 * track of the file sizes that ran out of memory.
 */
public class ImageReader {

	private static final Logger log = Logger.getLogger(ImageReader.class);

	/**
	 * Suffixes of the image files that can be read.
	 */
	public static class ImageFilter {
		public static final Set<String> imageSuffixes = PhotoFinder.photoEndings;
	}

	/**
	 * This value is shared by all callers and only ever decreases, starting from Long.MAX_VALUE.
	 */
	private static long smallestOutOfMemoryFileLength = Long.MAX_VALUE;

	/**
	 * @return Long.MAX_VALUE, or after an OutOfMemoryError a file size from which on images should
	 *         not be loaded
	 */
	public static Long getMaxLoadMemoryBorder() {
		return smallestOutOfMemoryFileLength;
	}

	/**
	 * @return the length of the smallest file that ran out of memory (Long.MAX_VALUE if none)
	 */
	public static long getSmallestOutOfMemoryFileLength() {
		return smallestOutOfMemoryFileLength;
	}

	/**
	 * Reads the image and scales it to fit into maxSize, keeping its proportions.
	 *
	 * @param maxSize            the maximum size, or null for the full size
	 * @param enlargementAllowed whether a smaller image is enlarged to maxSize
	 * @return the image, or null if the file cannot be read as an image
	 */
	public static BufferedImage getImage(File f, Dimension maxSize, boolean enlargementAllowed)
			throws FileNotFoundException {
		if (!f.exists()) throw new FileNotFoundException(f.getAbsolutePath());
		try {
			// The suffix check ignores case, so ".IIF" is also decrypted.
			BufferedImage img = f.getName().toLowerCase().endsWith(".iif")
					? IDAImageHandler.readEncryptedImage(f) : ImageIO.read(f);
			if (img == null || maxSize == null) return img;
			// The smaller ratio keeps the proportions. For example, 4000x3000 into 800x800 gives
			// min(0.2, 0.267) = 0.2, so the result is 800x600.
			double scale = Math.min(maxSize.getWidth() / img.getWidth(), maxSize.getHeight() / img.getHeight());
			// The original is returned when it already fits exactly, or when it is smaller and
			// enlarging is not allowed.
			if (scale == 1 || (scale > 1 && !enlargementAllowed)) return img;
			// Math.max(1, …) keeps a very thin image from being scaled to a width or height of
			// zero.
			return ResourceManager.getScaledBufferedImage(img, Math.max(1, (int) Math.round(img.getWidth() * scale)),
					Math.max(1, (int) Math.round(img.getHeight() * scale)));
		} catch (IOException e) {
			log.warn("cannot read image " + f.getAbsolutePath(), e);
			return null;
		} catch (OutOfMemoryError e) {
			// The smallest failing file length is recorded and the error is then rethrown, so
			// callers still see the OutOfMemoryError.
			smallestOutOfMemoryFileLength = Math.min(smallestOutOfMemoryFileLength, f.length());
			throw e;
		}
	}
}
