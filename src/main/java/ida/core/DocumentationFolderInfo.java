/*
 * Finds the local HTML documentation and chooses a link to the online documentation.
 * getDocumentationPath looks beside the execution directory and then in the local app data
 * directory, and caches the result in a static field that getDocumentationIndexFile builds on.
 * getDocumentationLink probes the version-specific online index with canAccess and falls back to
 * the unversioned index.
 */
package ida.core;

import ida.base.ReleaseInfos;
import ida.base.config.PathResolver;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class DocumentationFolderInfo {

	private static final Logger log = Logger.getLogger(DocumentationFolderInfo.class);
	public static final Trans ONLINE_DOCUMENTATION_INDEX = new Trans("ONLINE_DOCUMENTATION_INDEX",
			"https://www.vendor-site.example/ida/%s/documentation_de");
	public static final Trans ONLINE_DOCUMENTATION_INDEX_DEFAULT = new Trans("ONLINE_DOCUMENTATION_INDEX_DEFAULT",
			"https://www.vendor-site.example/ida/documentation_de");
	private static final Trans STANDARD_DOCUMENTATION_FOLDER = new Trans("STANDARD_DOCUMENTATION_FOLDER", "ida_documentation_de");
	private static final String INDEX = "index.html";
	private static File documentationPath = null;
	private static File documentationIndex = null;


	/**
	 * Sends a GET and accepts only a three-digit status beginning with 2: 200 or 204 give true,
	 * while a redirect such as 301 or an unreadable -1 give false. Any IOException, a malformed
	 * URL included, also gives false. The call blocks until the server answers or fails.
	 */
	public static boolean canAccess(String urlString) {
		try {
			URL u = new URL(urlString);
			HttpURLConnection huc = (HttpURLConnection) u.openConnection();
			huc.setRequestMethod("GET");
			huc.connect();
			String resCode = String.valueOf(huc.getResponseCode());

			return resCode.charAt(0) == '2' && resCode.length() == 3;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Stays null while PathResolver has no execution directory. Otherwise the app data folder is
	 * taken when the folder beside the executable is missing, without checking that it exists.
	 */
	public static File getDocumentationPath() {
		if (documentationPath == null && PathResolver.getExecutionDirectory() != null) {
			documentationPath = getDocumentationFolder(PathResolver.getExecutionDirectory());
			if(!documentationPath.exists()) {
				documentationPath = getDocumentationFolder(PathResolver.getAppDataLocalDir());
			}
		}
		return documentationPath;
	}

	private static File getDocumentationFolder(File baseDir) {
		return new File(baseDir.getAbsolutePath()
				 + File.separatorChar
				 + STANDARD_DOCUMENTATION_FOLDER.getTranslation());
	}

	public static File getDocumentationIndexFile() {
		if (documentationIndex == null) {
			documentationIndex = new File(getDocumentationPath().getAbsolutePath() + File.separatorChar + INDEX);
		}
		return documentationIndex;
	}

	/**
	 * The version from ReleaseInfos is filled into the versioned template. Each call makes a
	 * network request through canAccess.
	 */
	public static String getDocumentationLink() {
		String versionDocu = ONLINE_DOCUMENTATION_INDEX.getTranslation(ReleaseInfos.getVersion());
		if(!canAccess(versionDocu)) {
			String defaultDocu = ONLINE_DOCUMENTATION_INDEX_DEFAULT.getTranslation();
			log.info("Cannot reach URL " + versionDocu + ". Fall back to " + defaultDocu);
			return defaultDocu;
		}
		return versionDocu;
	}

}
