/*
 * Represents a photo file with a description and a display name, and serves scaled versions of it.
 * Three caches are used: a static map of decoded images keyed by file and size, with last-use
 * times; a per-instance map of icons keyed by size; and miniature files on disk located through
 * MiniPhotosManager. getScaledPhoto checks them in that order and falls back to scaling the
 * source, which also refreshes the disk and instance caches. Equality, hashing and ordering depend
 * on the photo file alone.
 */
package ida.data.photo;

import ida.base.config.PathVariableResolver;
import ida.config.general.VRCKeys;
import ida.config.general.VariousConfig;
import ida.config.view.VCKeys;
import ida.config.view.ViewConfig;
import ida.io.image.ImageReader;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * distinguishes between a modifiable photo file and a scaled photo file for
 * display scaled photo is directly associated to the original photo file (and the cannot be modified independently)
 */
public class Photo implements Serializable, Comparable<Photo>, Cloneable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Both static maps are plain HashMaps, shared by all instances and updated without locking.
	 */
	private static final Map<File, Map<Dimension, BufferedImage>> photoCache = new HashMap<File, Map<Dimension, BufferedImage>>();
	private static final Map<File, Long> lastUsed = new HashMap<>();

	protected static BufferedImage readPhotoFile(File photoFile, Dimension maxSize, boolean tryReplace,
			boolean enlargementAllowed) throws FileNotFoundException, OutOfMemoryError
	{
		Map<Dimension, BufferedImage> map = photoCache.get(photoFile);
		// Records the current access and returns the previous time, which decides whether the
		// cached sizes are outdated.
		Long prevUse = lastUsed.put(photoFile, System.currentTimeMillis());
		// Entries of a file modified since its previous access are dropped.
		if (map != null && prevUse != null && photoFile.lastModified() > prevUse)
			map.clear();
		// Cleanup runs once more than 40 files are tracked, but it removes only entries idle for
		// over 20 minutes, so the count can stay above 40. The file just stamped is never removed
		// here.
		if (lastUsed.size() > 40)
			cleanPhotoCache();
		if (map == null)
		{
			map = new HashMap<Dimension, BufferedImage>();
			photoCache.put(photoFile, map);
		}
		else
		{
			// maxSize may be null; HashMap accepts the null key, which stands for the unscaled
			// image.
			BufferedImage image = map.get(maxSize);
			if (image != null)
			{
				return image;
			}
		}

		if (!photoFile.exists() && tryReplace)
		{
			// The cache stays keyed by the requested file, not the replaced one.
			photoFile = Photo.performPhotoPathReplacements(photoFile);
		}
		BufferedImage image = ImageReader.getImage(photoFile, maxSize, enlargementAllowed);
		// A failed read is not cached, so the next call tries to read the file again.
		if (image != null)
			map.put(maxSize, image);
		return image;
	}

	public static File performPhotoPathReplacements(File f)
	{
		return performPhotoPathReplacements(f, false);
	}

	public static File performPhotoPathReplacements(File f, boolean reverse)
	{
		// Each entry has the form "search=replace". Entries that do not split into exactly two
		// parts are skipped. reverse swaps the two sides, and entries apply in order, each to the
		// previous result.
		String[] replacements = VariousConfig.get(VRCKeys.PHOTO_PATH_REPLACEMENTS);
		if (replacements == null || replacements.length == 0)
			return f;
		String origName = f.getAbsolutePath();
		String newPath = origName;
		for (String rep : replacements)
		{
			String[] parts = rep.split("=");
			if (parts.length == 2)
			{
				String search = parts[reverse ? 1 : 0];
				String replace = parts[reverse ? 0 : 1];
				// Drive letters are uppercased on all three strings, so with entry "c:/a=d:/b" the
				// path "C:/a/p.jpg" becomes "D:/b/p.jpg".
				search = driveToUpperKey(search).trim();
				replace = driveToUpperKey(replace).trim();
				newPath = driveToUpperKey(newPath).trim();
				newPath = newPath.replace(search, replace);
			}

		}
		// Returns the same File object when nothing changed. A path differing only in drive-letter
		// case or surrounding spaces yields a new File.
		if (origName.equals(newPath))
			return f;
		else
			return new File(newPath);
	}

	private static String driveToUpperKey(String fileName)
	{
		// "c:x" gives "C:x"; strings shorter than 2 characters, or without a letter before ':',
		// are returned unchanged.
		if (fileName.length() >= 2)
		{
			if (fileName.charAt(1) == ':' && Character.isLetter(fileName.charAt(0)))
				return Character.toUpperCase(fileName.charAt(0)) + fileName.substring(1);
		}
		return fileName;
	}

	/**
	 * removes cached photos that have not been used for 20 minutes
	 */
	private static void cleanPhotoCache()
	{
		long keep = 1000 * 60 * 20;
		long now = System.currentTimeMillis();
		int removed = 0;
		// Files are collected first and removed afterwards, because removing from lastUsed while
		// iterating its key set would throw ConcurrentModificationException.
		List<File> toRemove = new ArrayList<File>(lastUsed.size());
		for (File f : lastUsed.keySet())
		{
			long age = now - lastUsed.get(f);
			if (age > keep)
			{
				toRemove.add(f);
				removed++;
			}
		}
		for (File r : toRemove)
		{
			lastUsed.remove(r);
			photoCache.remove(r);
		}
		// A collection is requested only when at least 5 files were dropped.
		if (removed >= 5)
		{
			System.gc();
		}
	}

	protected File photoFile;

	/**
	 * used for the "file has been deleted in explorer" view
	 */
	public transient boolean present = true;

	@Override
	public Photo clone()
	{
		Photo c = new Photo(this.photoFile, this.desc);
		c.name = this.name;
		c.desc = this.desc;
		// The icon map is shared by reference, so icons cached by either copy are seen by both.
		c.scaledPhotosCache = this.scaledPhotosCache;
		c.present = this.present;
		return c;
	}

	protected String desc;

	protected String name;

	/**
	 * Transient, so it is null after deserialization; the getters recreate it when needed.
	 */
	private transient Map<Dimension, ImageIcon> scaledPhotosCache;

	public Photo(File photoFile)
	{
		this(photoFile, null);
	}

	public Photo(File photo, String desc)
	{
		setPhotoFile(photo);
		this.desc = desc;
	}

	public void setPhotoFile(File photoFile)
	{
		this.photoFile = photoFile;
	}

	public File getPhotoFile()
	{
		return photoFile;
	}

	public String getDesc()
	{
		return desc;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		if (desc != null && !desc.isEmpty())
		{
			sb.append(desc).append(":");
		}
		if (photoFile != null)
			sb.append(photoFile.getAbsolutePath());
		return sb.toString();
	}

	public String getPhotoFileStr()
	{
		return PathVariableResolver.convertToPhotoString(photoFile);
	}

	public static String toPhotoFileStr(Photo p)
	{
		return p.getPhotoFileStr();
	}

	public String getName()
	{
		if (name == null)
		{
			// Derived from the file name on first call unless setName supplied one; a null
			// photoFile throws here.
			name = photoFile.getName();
		}
		return name;
	}

	public String getShortName()
	{
		String name = getName();
		int idx = name.lastIndexOf('.');
		// Strips only the last extension: "img.01.jpg" gives "img.01", and ".jpg" gives an empty
		// string.
		return idx == -1 ? name : name.substring(0, idx);
	}

	public void setName(String newName)
	{
		this.name = newName;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Only photoFile counts, matching equals, so photos that differ only in desc or name are
		// equal.
		result = prime * result + ((photoFile == null) ? 0 : photoFile.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Photo other = (Photo) obj;
		if (photoFile == null)
		{
			return other.photoFile == null;
		}
		return photoFile.equals(other.photoFile);
	}

	@Override
	public int compareTo(Photo other)
	{
		if (other == null)
		{
			return 1;
		}
		if (photoFile == null)
		{
			if (other.photoFile == null)
				return 0;
			else
				return -1;
		}
		// Ordered by absolute path; a photo without a file sorts before one with a file.
		return photoFile.getAbsolutePath().compareTo(other.photoFile.getAbsolutePath());
	}

	public ImageIcon getScaledPhoto(Dimension size, boolean useCache, boolean enlargementAllowed)
			throws FileNotFoundException, OutOfMemoryError
	{
		// With useCache false, both the icon map and any miniature on disk are bypassed, and the
		// photo is always scaled again.
		if (useCache)
		{
			if (this.scaledPhotosCache != null)
			{
				ImageIcon scaledPhoto = scaledPhotosCache.get(size);
				if (scaledPhoto != null)
				{
					return scaledPhoto;
				}
			}
			else
			{
				this.scaledPhotosCache = new HashMap<Dimension, ImageIcon>();
			}
		}
		// A null size means full size and uses the key "orig".
		String key = size != null ? MiniPhotosManager.getDimKey(size) : "orig";
		File scaledPhotoFile = MiniPhotosManager.getMiniFile(photoFile, key);

		if (scaledPhotoFile.exists() && useCache)
		{
			// determine the existing photo file
			File existing = MiniPhotosManager.getExisting(photoFile);

			// A source changed after the miniature was written makes the miniature stale, so it is
			// rebuilt.
			if (existing != null && existing.lastModified() > scaledPhotoFile.lastModified())
			{
				return createScaledPhoto(size, scaledPhotoFile, enlargementAllowed);
			}
			// The miniature is read at its stored size, without path replacement, through the
			// static decoded-image cache.
			BufferedImage bufferedScaledPhoto = readPhotoFile(scaledPhotoFile, null, false, enlargementAllowed);
			if (bufferedScaledPhoto == null)
				return createScaledPhoto(size, scaledPhotoFile, enlargementAllowed);

			ImageIcon scaledPhoto = new ImageIcon(bufferedScaledPhoto);
			if (size != null)
			{
				// re-create the scaled photo if the stored one is more than 4 pixels larger than requested
				double diffX = (scaledPhoto.getIconWidth() - size.getWidth());
				double diffY = (scaledPhoto.getIconHeight() - size.getHeight());
				// Only larger miniatures are rebuilt: requested 120x120 and stored 126x100 gives
				// diffX 6, so it is rebuilt, while a smaller stored image is accepted.
				if (diffX > 4.0 || diffY > 4.0)
				{
					scaledPhoto = createScaledPhoto(size, scaledPhotoFile, enlargementAllowed);
				}
				// else everything is all right, no need to re-create scaled photo
				else
				{
					scaledPhotosCache.put(size, scaledPhoto);
				}
			}
			else
			{
				scaledPhotosCache.put(size, scaledPhoto);
			}
			return scaledPhoto;
		}
		else
		{
			// it was either forced to rebuild OR the scaled photo does
			// not exists yet
			return createScaledPhoto(size, scaledPhotoFile, enlargementAllowed);
		}
	}

	private ImageIcon createScaledPhoto(Dimension maxSize, File scaledPhotoFile, boolean enlargementAllowed)
			throws FileNotFoundException, OutOfMemoryError
	{
		ImageIcon scaledPhoto = MiniPhotosManager.createScaledPhoto(photoFile, maxSize, scaledPhotoFile,
				enlargementAllowed);
		// Needed because getScaledPhoto with useCache false never creates the map.
		if (scaledPhotosCache == null)
		{
			scaledPhotosCache = new HashMap<Dimension, ImageIcon>();
		}
		scaledPhotosCache.put(maxSize, scaledPhoto);
		return scaledPhoto;
	}

	public ImageIcon getScaledPhoto()
	{
		// Returns the small miniature, or null on any exception, so callers cannot tell a missing
		// file from a failed scale.
		int ms = ViewConfig.get(VCKeys.PHOTO_SMALL_MINIATURE_SIZE).intValue();
		Dimension d = new Dimension(ms, ms);
		try
		{
			return getScaledPhoto(d, true, false);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public File getMiniPhotoFile()
	{
		int ms = ViewConfig.get(VCKeys.PHOTO_SMALL_MINIATURE_SIZE).intValue();
		Dimension d = new Dimension(ms, ms);
		ImageIcon ii = null;
		try
		{
			// Only FileNotFoundException is caught; other exceptions, including OutOfMemoryError,
			// reach the caller.
			ii = getScaledPhoto(d, true, false);
		}
		catch (FileNotFoundException e)
		{
		}
		if (ii == null)
			return null;
		String key = MiniPhotosManager.getDimKey(d);
		// The small miniature size matches a configured size, so scaling writes this file. It is
		// still looked up again, and null is returned if the write failed.
		File scaledPhotoFile = MiniPhotosManager.getMiniFile(photoFile, key);
		if (scaledPhotoFile.exists())
		{
			return scaledPhotoFile;
		}
		else
			return null;
	}

}
