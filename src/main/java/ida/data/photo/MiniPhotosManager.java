/*
 * Maps a photo file to its miniature cache file and creates scaled images of photos. A miniature
 * path is the temp directory, then the MD5 of the photo path, then "_" and a size key such as
 * "120x120", then the extension "iif" or "jpg". Lookups try the alternative (replaced) photo path
 * first and then the original path. A newly scaled image is written to disk only when its size box
 * matches one of the two configured miniature sizes; otherwise it is only returned as an icon.
 */
package ida.data.photo;

import ida.base.IDAStringOperations;
import ida.base.config.PathResolver;
import ida.config.general.VRCKeys;
import ida.config.general.VariousConfig;
import ida.config.view.VCKeys;
import ida.config.view.ViewConfig;
import ida.io.image.IDAImageHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class MiniPhotosManager
{

	private final static Logger log = Logger.getLogger(MiniPhotosManager.class);

	public static String getScaledPhotoNameBegin(File photoFile)
	{
		return getMiniFotosTmpPath() + File.separatorChar + PathResolver.getPathMD5(photoFile);
	}

	private static String miniFotosTmpPath;

	public static String getMiniFotosTmpPath()
	{
		// Resolved once and cached. The configured directory is used only if it exists as a
		// directory; otherwise the temp directory is used and created when it is missing.
		if (miniFotosTmpPath == null)
		{
			File dir = VariousConfig.get(VRCKeys.MINI_PHOTO_DIR);
			if (dir == null || !dir.isDirectory())
			{
				dir = PathResolver.getMiniPhotosTempDir();
				if (dir != null && !dir.exists())
				{
					if (!dir.mkdirs())
						log.warn("Failed to perform mkdirs on " + dir.getAbsolutePath());
				}
			}
			miniFotosTmpPath = dir != null ? dir.getAbsolutePath() : null;
		}
		return miniFotosTmpPath;
	}

	public static String getDimKey(Dimension size)
	{
		// Width and height are truncated to int, so a 120.0 x 90.0 dimension gives "120x90".
		int x = Double.valueOf(size.getWidth()).intValue();
		int y = Double.valueOf(size.getHeight()).intValue();
		return x + "x" + y;
	}

	public static File getMiniFile(File photoFile, String key)
	{
		File exist = getExistingMini(photoFile, key);
		if (exist != null)
			return exist;
		return buildMiniFile(photoFile, key);
	}

	private static File buildMiniFile(File photoFile, String key)
	{
		String iif = "iif";
		// "a.iif" gives "<tmp>/<md5 of a.iif path>_120x90.iif", and any other name gives the same
		// path ending in ".jpg". Encrypted sources thus keep encrypted miniatures.
		String ext = photoFile.getName().endsWith(iif) ? iif : "jpg";
		return new File(getScaledPhotoNameBegin(photoFile) + "_" + key + "." + ext);
	}

	public static File getOrigPhoto(File photoFile)
	{
		return Photo.performPhotoPathReplacements(photoFile, true);
	}

	public static File getAlternativePhoto(File photoFile)
	{
		return Photo.performPhotoPathReplacements(photoFile, false);
	}

	/**
	 * returns an existing mini photo file for the alternative or the original photo path, or null if there is none
	 */
	public static File getExistingMini(File photoFile, String key)
	{
		// Each candidate path hashes differently, so the same photo can have a miniature under the
		// alternative path and another under the original path.
		File altFile = getAlternativePhoto(photoFile);
		File ret = buildMiniFile(altFile, key);
		if (ret.exists())
			return ret;
		File origFile = getOrigPhoto(photoFile);
		ret = buildMiniFile(origFile, key);
		if (ret.exists())
			return ret;
		return null;
	}

	public static File getExisting(File photoFile)
	{
		// Returns the given file first; the alternative and original paths are tried only when
		// they differ from it. Null means none of them exist.
		if (photoFile.exists())
			return photoFile;
		File alt = getAlternativePhoto(photoFile);
		if (!alt.equals(photoFile) && alt.exists())
			return alt;
		File orig = getOrigPhoto(photoFile);
		if (!orig.equals(photoFile) && orig.exists())
			return orig;
		return null;
	}

	/**
	 * The scaled photo is only written to disk if maxSize equals one of the configured miniature sizes
	 */
	public static ImageIcon createScaledPhoto(File photoFile, Dimension maxSize, File scaledPhotoFile,
			boolean enlargementAllowed) throws FileNotFoundException, OutOfMemoryError
	{
		// Path replacements are allowed here, so a missing source may still be read from its
		// replaced location.
		BufferedImage scaledPhotoBI = Photo.readPhotoFile(photoFile, maxSize, true, enlargementAllowed);
		if (scaledPhotoBI == null)
		{
			return null;
		}
		ImageIcon scaledPhoto = new ImageIcon(scaledPhotoBI);
		// A null maxSize never writes, so the "orig" key is only ever kept in memory.
		if (maxSize != null && shouldWrite(maxSize))
		{

			try
			{
				if (photoFile.getName().endsWith("iif"))
				{
					IDAImageHandler.writeEncryptedImage(scaledPhotoBI, scaledPhotoFile);
				}
				else
				{
					// if the jpeg cannot be written (e.g. because of an alpha channel),
					// draw the image onto a white RGB image and try again
					if (!ImageIO.write(scaledPhotoBI, "jpg", scaledPhotoFile))
					{
						// TYPE_INT_RGB has no alpha, and drawing with a white background fills
						// transparent pixels with white.
						BufferedImage withoutAlpha = new BufferedImage(scaledPhotoBI.getWidth(), scaledPhotoBI.getHeight(),
								BufferedImage.TYPE_INT_RGB);
						withoutAlpha.createGraphics().drawImage(scaledPhotoBI, 0, 0, Color.white, null);
						if (!ImageIO.write(withoutAlpha, "jpg", scaledPhotoFile))
						{
							throw new IOException("cannot write scaled photo " + scaledPhotoFile.getAbsolutePath());
						}
					}
				}

				log.debug("saved scaled photo: '" + scaledPhotoFile.getAbsolutePath() + "' ("
						+ IDAStringOperations.getFileSizeStr(scaledPhotoFile) + "); original photo: " + photoFile.getAbsolutePath());

			}
			catch (IOException e)
			{
				// A failed write is only logged; the icon is still returned, and the next request
				// scales the photo again.
				log.warn("Unable to write scaled photo file to " + scaledPhotoFile.getAbsolutePath(), e);
			}
		}
		return scaledPhoto;
	}

	private static boolean shouldWrite(Dimension maxSize)
	{
		return dimEquals(ViewConfig.get(VCKeys.PHOTO_MINIATURE_SIZE), maxSize)
				|| dimEquals(ViewConfig.get(VCKeys.PHOTO_SMALL_MINIATURE_SIZE), maxSize);
	}

	private static boolean dimEquals(Integer defaultDim, Dimension photoSize)
	{
		// Both sides must equal the configured value, so only square boxes match: with 120
		// configured, 120x120 matches but 120x90 does not.
		return defaultDim.intValue() == photoSize.getWidth() && defaultDim.intValue() == photoSize.getHeight();
	}

	/**
	 * Instance methods, unlike the rest of this class, though they read only configuration.
	 */
	public int getMiniatureSize()
	{
		return ViewConfig.get(VCKeys.PHOTO_MINIATURE_SIZE).intValue();
	}

	public Dimension getMiniaturDimension()
	{
		int minsize = getMiniatureSize();
		return new Dimension(minsize, minsize);
	}

}
