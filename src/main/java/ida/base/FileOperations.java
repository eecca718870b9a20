package ida.base;

import ida.base.gui.basement.UMH;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * File helpers: opening files and URLs with the system, copying, volumes, moving to "deleted".
 */
public class FileOperations {

	private static final Logger log = Logger.getLogger(FileOperations.class);

	private static final Trans CANNOT_OPEN = new Trans("CANNOT_OPEN", "'%s' kann nicht geöffnet werden.");
	/** folder, next to a removed file, that keeps it */
	private static final String DELETED_DIR = "deleted";

	/**
	 * Opens an http or file URL with the system browser or handler; failures are reported.
	 */
	public static void startURL(URL url) {
		try {
			if ("file".equalsIgnoreCase(url.getProtocol())) {
				Desktop.getDesktop().open(new File(url.toURI()));
			} else {
				Desktop.getDesktop().browse(url.toURI());
			}
		} catch (Exception e) {
			report(String.valueOf(url), e);
		}
	}

	/**
	 * Opens a file or folder with the system's default application; failures are reported.
	 */
	public static void openFile(File file) {
		try {
			Desktop.getDesktop().open(file);
		} catch (Exception e) {
			report(String.valueOf(file), e);
		}
	}

	/**
	 * Opens the file for editing if the system supports it, otherwise opens it.
	 */
	public static void editOrOpenFile(File file) {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.EDIT)) {
			try {
				Desktop.getDesktop().edit(file);
				return;
			} catch (Exception e) {
				log.debug("cannot edit " + file + ", opening it instead", e);
			}
		}
		openFile(file);
	}

	private static void report(String what, Exception e) {
		log.error(CANNOT_OPEN.getTranslationLog(what), e);
		UMH.error(CANNOT_OPEN.getTranslation(what), e);
	}

	/**
	 * Copies src to dest (replacing it), creating the folders of dest.
	 */
	public static void copyFile(File src, File dest) throws IOException {
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
	}

	/**
	 * @return The root (drive or volume) of the path, for example "C:\" or "/", or null.
	 */
	public static String getVolume(File f) {
		if (f == null) {
			return null;
		}
		Path root = f.getAbsoluteFile().toPath().getRoot();
		return root == null ? null : root.toString();
	}

	public static boolean doesVolumeExist(String volume) {
		return volume != null && new File(volume).exists();
	}

	public static boolean doesVolumeExist(File f) {
		return doesVolumeExist(getVolume(f));
	}

	/**
	 * Moves the file into the folder "deleted" beside it; an older file of the same name there
	 * is kept by giving the new one a time stamp.
	 * 
	 * @return true, if the file was moved
	 */
	public static boolean moveToDeleted(File f) {
		if (f == null || !f.exists()) {
			return false;
		}
		File dir = new File(f.getAbsoluteFile().getParentFile(), DELETED_DIR);
		File target = new File(dir, f.getName());
		if (target.exists()) {
			target = new File(dir, System.currentTimeMillis() + "_" + f.getName());
		}
		try {
			Files.createDirectories(dir.toPath());
			Files.move(f.toPath(), target.toPath());
			return true;
		} catch (IOException e) {
			log.error("cannot move " + f + " to " + target, e);
			return false;
		}
	}

}
