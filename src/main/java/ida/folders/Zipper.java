/*
 * Writes a zip archive by walking the given entries recursively. Plain files become zip entries
 * holding their content, while real directories and IDAFolder nodes become folder entries with
 * their contents packed beneath them. Entry names are built with '/' separators from an empty
 * prefix, so the archive has no enclosing folder of its own.
 */
package ida.folders;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * Packs files and folders into a zip file.
 */
public class Zipper {

	private static final Logger log = Logger.getLogger(Zipper.class);

	/**
	 * Writes the zip file. Each File lies at the top under its own name (a directory with its
	 * contents), each IDAFolder as a folder with its entries.
	 *
	 * @return true when the zip file is written
	 */
	public static boolean packFiles(File zip, List<?> entries) throws IOException {
		File dir = zip.getAbsoluteFile().getParentFile();
		// Missing parent folders are created first; if that fails, an IOException is thrown before
		// the zip file is opened.
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create directory " + dir.getAbsolutePath());
		}
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			pack(out, "", entries);
		}
		log.debug("packed " + entries.size() + " entries into " + zip.getAbsolutePath());
		return true;
	}

	private static void pack(ZipOutputStream out, String path, List<?> entries) throws IOException {
		for (Object entry : entries) {
			if (entry instanceof IDAFolder) {
				IDAFolder folder = (IDAFolder) entry;
				packFolder(out, path + folder.getName() + "/", folder.getChildren());
			} else {
				File f = (File) entry;
				if (f.isDirectory()) {
					File[] files = f.listFiles();
					// A directory whose listing returns null is packed as an empty folder.
					packFolder(out, path + f.getName() + "/", files == null ? List.of() : Arrays.asList(files));
				} else {
					out.putNextEntry(new ZipEntry(path + f.getName()));
					Files.copy(f.toPath(), out);
					out.closeEntry();
				}
			}
		}
	}

	private static void packFolder(ZipOutputStream out, String folderPath, List<?> entries) throws IOException {
		// An explicit entry ending in '/' records the folder even when it is empty; folder a
		// holding file x gives the entries "a/" and "a/x".
		out.putNextEntry(new ZipEntry(folderPath));
		out.closeEntry();
		pack(out, folderPath, entries);
	}
}
