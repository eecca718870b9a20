/*
 * Holds the user's settings in static fields that are filled lazily from a properties file. Every
 * accessor first calls load, which reads the file at most once; the setters change only memory
 * until UserDataWriter stores toProperties. The registered person is kept by ID and loaded as a
 * bean only when first asked for and persistence is ready. The edit and export checks compare a
 * bean's ID prefix with the user's own prefix and the two prefix sets.
 */
package ida.config.user;

import ida.core.ConfigFolderInfo;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.person.Person;
import ida.io.persistence.PersistenceMakros;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Data of the user of this installation: the own ID prefix, the registered person and the prefixes
 * of other users whose objects may be edited or exported. Read once from the file ureg in the
 * config folder; written by UserDataWriter.
 */
public final class UserData {

	private static final Logger log = Logger.getLogger(UserData.class);

	/**
	 * Property names in the file; SEPARATOR joins the prefix lists on save and splits them on
	 * load.
	 */
	static final String USER_PREFIX = "USER_PREFIX";
	static final String REG_USER = "REG_USER";
	static final String OTHER_EDIT_PREFIXES = "OTHER_EDIT_PREFIXES";
	static final String EXPORT_PREFIXES = "EXPORT_PREFIXES";
	static final String SEPARATOR = ",";

	/**
	 * Stays false while the config folder is unknown, so load keeps retrying until getFile
	 * succeeds.
	 */
	private static boolean loaded = false;
	private static String userPrefix;
	/** ID of the registered person */
	private static String regUserID;
	private static Person regUser;
	/**
	 * Tree sets keep the prefixes sorted and unique, so the saved lists come out in a stable
	 * order.
	 */
	private static final Set<String> otherEditPrefixes = new TreeSet<>();
	private static final Set<String> exportPrefixes = new TreeSet<>();

	private UserData() {
	}

	static File getFile() {
		return ConfigFolderInfo.getInfo().getUserRegFile();
	}

	private static synchronized void load() {
		if (loaded) {
			return;
		}
		File f;
		try {
			f = getFile();
		} catch (IllegalStateException e) {
			// config folder not known yet: read on a later call
			log.debug("user data not readable yet: " + e.getMessage());
			return;
		}
		// Marked before reading, so a missing file or a read error leaves the fields empty and is
		// not retried.
		loaded = true;
		if (!f.isFile()) {
			return;
		}
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
			p.load(r);
		} catch (IOException e) {
			log.error("cannot read user data from " + f, e);
			return;
		}
		// Blank values count as absent; list entries are trimmed and empty ones dropped, so " A,
		// ,B" gives A and B.
		userPrefix = emptyToNull(p.getProperty(USER_PREFIX));
		regUserID = emptyToNull(p.getProperty(REG_USER));
		addAll(otherEditPrefixes, p.getProperty(OTHER_EDIT_PREFIXES));
		addAll(exportPrefixes, p.getProperty(EXPORT_PREFIXES));
	}

	private static String emptyToNull(String s) {
		return s == null || s.trim().isEmpty() ? null : s.trim();
	}

	private static void addAll(Set<String> set, String list) {
		if (list != null) {
			for (String s : list.split(SEPARATOR)) {
				if (!s.trim().isEmpty()) {
					set.add(s.trim());
				}
			}
		}
	}

	/**
	 * @return the content to store in ureg
	 */
	static synchronized Properties toProperties() {
		// Loading first means saving before any read keeps the file's values instead of writing
		// empty ones.
		load();
		Properties p = new Properties();
		if (userPrefix != null) {
			p.setProperty(USER_PREFIX, userPrefix);
		}
		if (regUserID != null) {
			p.setProperty(REG_USER, regUserID);
		}
		// Both lists are always written, as empty strings when the sets are empty, while an absent
		// prefix or person is left out.
		p.setProperty(OTHER_EDIT_PREFIXES, String.join(SEPARATOR, otherEditPrefixes));
		p.setProperty(EXPORT_PREFIXES, String.join(SEPARATOR, exportPrefixes));
		return p;
	}

	/**
	 * @return the user's ID prefix, null if there is none yet
	 */
	public static String getUserPrefix() {
		load();
		return userPrefix;
	}

	public static synchronized void setUserPrefix(String prefix) {
		load();
		// A blank prefix is stored as null, the same as having none.
		userPrefix = emptyToNull(prefix);
	}

	public static synchronized void addOtherEditPrefix(String prefix) {
		load();
		otherEditPrefixes.add(prefix);
	}

	/**
	 * @return the registered person, null if there is none or it cannot be loaded yet
	 */
	public static synchronized Person getRegUser() {
		load();
		// The person is loaded once from its ID and cached; while persistence is not initialized,
		// null is returned and a later call tries again.
		if (regUser == null && regUserID != null) {
			PersistenceMakros pm = PersistenceMakros.getInstance();
			if (pm != null && pm.isInitialized()) {
				regUser = pm.loadBean(Person.class, regUserID, BeanPart.PROPERTIES);
			}
		}
		return regUser;
	}

	/**
	 * @param person the registered person; null clears it
	 */
	public static synchronized void setRegUser(Person person) {
		load();
		regUser = person;
		// The ID is kept in step with the person so toProperties stores the new choice.
		regUserID = person == null ? null : person.getID();
	}

	/**
	 * @return the full name of the registered person, or null
	 */
	public static String getUserName() {
		Person p = getRegUser();
		return p == null ? null : p.getFullName();
	}

	/**
	 * @return the prefixes of other users whose objects this user may edit (never null)
	 */
	public static Set<String> getOtherEditPrefixes() {
		load();
		// Read-only views of the live sets: later changes show through, but callers cannot modify
		// them.
		return Collections.unmodifiableSet(otherEditPrefixes);
	}

	/**
	 * @return the prefixes of other users whose objects this user may export (never null)
	 */
	public static Set<String> getExportPrefixes() {
		load();
		return Collections.unmodifiableSet(exportPrefixes);
	}

	/**
	 * @return true if the bean is new (no ID yet) or its prefix is the user's own or one of the
	 *         other edit prefixes; false for no bean (ArchingsPanel resets its view with null)
	 */
	public static boolean isAllowedEdit(IDABean bean) {
		if (bean == null) {
			return false;
		}
		// A bean without an ID has not been stored yet and is always editable.
		if (bean.getID() == null) {
			return true;
		}
		String prefix = bean.getIDPrefix();
		// Example: with user prefix AB and edit prefixes {CD}, a bean with prefix CD is allowed,
		// while one with EF or with no prefix is not.
		return prefix != null && (prefix.equals(getUserPrefix()) || getOtherEditPrefixes().contains(prefix));
	}

	/**
	 * @return true if the user may edit the bean or its prefix is one of the export prefixes
	 */
	public static boolean isAllowedForExport(IDABean bean) {
		String prefix = bean.getIDPrefix();
		return isAllowedEdit(bean) || (prefix != null && getExportPrefixes().contains(prefix));
	}

	/**
	 * @return the beans the user may export, as an array of the given type (possibly empty)
	 */
	@SuppressWarnings("unchecked")
	public static <B extends IDABean> B[] filterExportBeans(Class<? super B> type, B[] beans) {
		if (beans == null) {
			return null;
		}
		// The array is created with the runtime class given by type, so callers get a real B[]
		// instead of Object[]; the order of the beans is kept.
		B[] allowed = Arrays.stream(beans).filter(UserData::isAllowedForExport)
				.toArray(n -> (B[]) Array.newInstance(type, n));
		// Example: 5 beans of which 3 pass log "2 of 5 objects are not allowed for export".
		if (allowed.length < beans.length) {
			log.info((beans.length - allowed.length) + " of " + beans.length + " objects are not allowed for export");
		}
		return allowed;
	}
}
