/*
 * Packs an export directory into one zip file and reads such packages back. packAndSign first
 * stores a hex SHA-256 digest of all relative paths and file bytes as package.sig in the
 * directory, then hands the directory's entries to Zipper. getAllBeans unpacks into a new temp
 * folder and recomputes the digest with the same method. Only when the digest equals package.sig
 * does it parse the XML files and import their linked files.
 */
package ida.io.idp;

import ida.base.config.PathResolver;
import ida.base.config.PathVariableResolver;
import ida.base.gui.basement.UMH;
import ida.data.IDABean;
import ida.folders.Zipper;
import ida.gui.tools.importexport.BeanFileExporter;
import ida.gui.tools.importexport.BeanFileImporter;
import ida.gui.tools.importexport.BeanImport;
import ida.gui.tools.importexport.ExportConfig;
import ida.gui.tools.importexport.ExportKeys;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

import tf.base.HPLogManager;
import tf.base.Trans;

/**
 * IDA packages (.idp): the XML files of exported beans together with their files in one zip file,
 * signed with a SHA-256 digest of its contents.
 */
public class POPackageManager {

	private static final Logger log = Logger.getLogger(POPackageManager.class);

	private static final Trans INVALID_PACKAGE = new Trans("INVALID_PACKAGE",
			"Das IDA-Paket '%s' ist unvollständig oder wurde verändert und wird nicht importiert.");

	private static final String SIGNATURE = "package.sig";

	/**
	 * Packs the export directory into the .idp file of the settings.
	 */
	public static void packAndSign(File dir, ExportConfig settings) throws IOException {
		// The signature is written before the directory is listed, so it is packed along with the
		// rest; the digest skips it, so its presence does not change the value it records.
		Files.write(new File(dir, SIGNATURE).toPath(), digest(dir).getBytes(StandardCharsets.UTF_8));
		File idp = settings.getPropertyValue(ExportKeys.exportFile);
		Zipper.packFiles(idp, Arrays.asList(dir.listFiles()));
		log.info("packed " + dir.getAbsolutePath() + " into " + idp.getAbsolutePath());
	}

	/**
	 * Unpacks and checks the package and reads its beans; their files are copied into the image
	 * folder.
	 *
	 * @return the beans, or null if the package cannot be read
	 */
	public static List<IDABean> getAllBeans(File idp) {
		// A timestamped folder keeps each unpack apart from earlier ones.
		File dir = new File(PathResolver.getTempDir(), "IDPImport" + HPLogManager.getDateTime());
		try {
			unpack(idp, dir);
			File sig = new File(dir, SIGNATURE);
			// A missing signature and a mismatch are treated alike; one changed byte in any packed
			// file changes the digest.
			if (!sig.exists() || !new String(Files.readAllBytes(sig.toPath()), StandardCharsets.UTF_8).equals(digest(dir))) {
				log.error(INVALID_PACKAGE.getTranslationLog(idp.getAbsolutePath()));
				UMH.error(INVALID_PACKAGE.getTranslation(idp.getAbsolutePath()));
				return null;
			}
			List<IDABean> beans = new ArrayList<>();
			// While the XML files are parsed, the bean file path variable points to the unpacked
			// folder; the finally block resets it even when parsing throws.
			PathVariableResolver.getInstance().setSpecialPathVariable(dir, BeanFileExporter.BEAN_FILE_PATH_SR);
			try {
				// Only XML files directly in the folder are read; a bean that parses to null is
				// skipped together with its files.
				for (File f : dir.listFiles((d, name) -> name.endsWith(".xml"))) {
					IDABean bean = BeanImport.importIDAXML(f);
					if (bean != null) {
						new BeanFileImporter(bean, dir).importFiles();
						beans.add(bean);
					}
				}
			} finally {
				PathVariableResolver.getInstance().setSpecialPathVariable(null, BeanFileExporter.BEAN_FILE_PATH_SR);
			}
			return beans;
		} catch (IOException e) {
			log.error("cannot read IDA package " + idp.getAbsolutePath(), e);
			return null;
		}
	}

	private static void unpack(File zip, File dir) throws IOException {
		Path root = dir.toPath().toAbsolutePath().normalize();
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				// An entry such as '../x' normalises to a path outside the folder and stops the
				// whole unpack with an IOException.
				Path target = root.resolve(e.getName()).normalize();
				if (!target.startsWith(root)) throw new IOException("invalid entry " + e.getName());
				if (e.isDirectory()) {
					Files.createDirectories(target);
				} else {
					Files.createDirectories(target.getParent());
					// Files.copy without options fails on an existing target, so a duplicate entry
					// name also aborts the unpack.
					Files.copy(in, target);
				}
			}
		}
	}

	/**
	 * SHA-256 over the relative paths and contents of all files below dir except the signature.
	 */
	private static String digest(File dir) throws IOException {
		Path root = dir.toPath();
		try (Stream<Path> files = Files.walk(root)) {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// Sorting fixes the order, so the same tree yields the same digest when packing and
			// after unpacking.
			for (Iterator<Path> it = files.filter(Files::isRegularFile).sorted().iterator(); it.hasNext();) {
				Path p = it.next();
				String rel = root.relativize(p).toString().replace(File.separatorChar, '/');
				// Only the top-level package.sig is skipped; a file of that name in a subfolder is
				// hashed.
				if (rel.equals(SIGNATURE)) continue;
				md.update(rel.getBytes(StandardCharsets.UTF_8));
				md.update(Files.readAllBytes(p));
			}
			StringBuilder sb = new StringBuilder();
			// Two lowercase hex digits per byte give a 64-character string.
			for (byte b : md.digest()) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
