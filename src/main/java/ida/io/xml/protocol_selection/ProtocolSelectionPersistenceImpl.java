/*
 * Keeps protocol selections as XML files in the configured directory and mirrors them in a static
 * map keyed by file name. The first write, read or listing scans the directory at most once and
 * loads each matching file through readProtocolSelection. Writes, fresh reads and deletions update
 * the map, drop the date-sorted array built for listing and notify the registered change
 * listeners. save settles the display name, asking through dialogs when needed, and delete asks
 * the user to confirm before removing a file.
 */
package ida.io.xml.protocol_selection;

import ida.core.Application;
import ida.core.IDADateFormats;
import ida.gui.base_components.protocol.ProtocolSelection;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class ProtocolSelectionPersistenceImpl implements ProtocolSelectionPersistence{
	
	private static final Trans SELECTION_ALREADY_EXISTS = new Trans("SELECTION_ALREADY_EXISTS", "Die aktuelle Selektion ist bereits als '%s' gespeichtert.\n Wollen Sie den Namen ändern?");
	
	private static final Trans ENTERED_NAME_ALREADY_EXISTS = new Trans("ENTERED_NAME_ALREADY_EXISTS", "Der eingegebene Name '%s' existiert bereits."); 
	
	private static final Trans CHANGE_NAME_TITLE = new Trans("CHANGE_NAME_TITLE", "Name der Protokollselektion");
	
	private static final Trans ASK_FOR_NAME = new Trans("ASK_FOR_NAME", "Unter welchem Namen soll die Protokollselektion gespeichert werden?");

	private static final Trans SAVE_PROTOCOL_SELECTION = new Trans("SAVE_PROTOCOL_SELECTION", "Speichern der aktuellen Protokollselektion");

	private static final Trans SURE_DELETE_QUESTION = new Trans("SURE_DELETE_QUESTION", "Soll die ausgewählte Protokollselektion %s wirklich gelöscht werden?");

	private static final Logger log = Logger.getLogger(ProtocolSelectionPersistenceImpl.class);

	/**
	 * Static, so every instance shares it. Keys are file names without directory or extension,
	 * e.g. 'temp3'.
	 */
	private static final Map<String, ProtocolSelection> cache;

	static { 
		cache = new TreeMap<>();
	}

	/**
	 * New file names are a prefix plus a counter. When a file is read back, the 'temp' prefix
	 * alone decides that a selection is temporary.
	 */
	private static final String TEMPORARY_PREFIX = "temp";
	private static final String PERSISTENT_PREFIX = "userDefined";

	private final ProtocolSelectionXMLReader reader = new ProtocolSelectionXMLReader();
	private final ProtocolSelectionXMLWriter writer = new ProtocolSelectionXMLWriter();

	/**
	 * Reads each file ending in the extension by its bare name, e.g. 'temp3.ps.xml' as 'temp3'.
	 * isInitializing stops recursion, since readProtocolSelection calls back into this method
	 * during the scan.
	 */
	private void initialize() {
		if (isInitialized || isInitializing)
			return;
		isInitializing = true;
		if (!PROTOCOL_SELECTION_DIRECTORY.isDirectory())
			return;
		File[] children = PROTOCOL_SELECTION_DIRECTORY.listFiles();
		if (children == null || children.length == 0)
			return;
		for (File child : children) {
			String name = child.getName();
			if (!name.endsWith(PROTOCOL_SELECTION_FILE_EXTENSION))
				continue;
			String fileName = name.substring(0, name.length() - PROTOCOL_SELECTION_FILE_EXTENSION.length());
			readProtocolSelection(fileName);
		}
		isInitialized = true;
		isInitializing = false;
	}

	private static File createFile(String name) {
		return new File(PROTOCOL_SELECTION_DIRECTORY.getAbsolutePath() + File.separatorChar + name + PROTOCOL_SELECTION_FILE_EXTENSION);
	}

	private boolean isInitialized = false;
	private boolean isInitializing = false;

	/**
	 * Only a successful write caches the selection, drops the sorted array and notifies listeners.
	 * A selection without a file name gets one first.
	 */
	public boolean writeProtocolSelection(ProtocolSelection ps) {
		initialize();
		File f = createFile(ps);
		if (writer.writeObject(ps, f)) {
			cache.put(ps.getFileName(), ps);
			sortedCache = null;
			fireChangeEvent();
			log.debug("wrote protocol selection '" + ps.getUserName() + "' to '" + f.getAbsolutePath() + "'");
			return true;
		}
		return false;
	}

	/**
	 * Keeps an existing file name. Otherwise it counts up from 1 to the first unused name and
	 * stores that name on the selection, e.g. with userDefined1 and userDefined2 on disk, the next
	 * persistent selection becomes userDefined3.
	 */
	private File createFile(ProtocolSelection ps) {
		String fileName = ps.getFileName();
		if (fileName != null)
			return createFile(fileName);
		File f = null;
		int count = 1;
		String name;
		String prefix = ps.isTemporary() ? TEMPORARY_PREFIX : PERSISTENT_PREFIX;
		name = null;
		while (f == null || f.exists()) {
			name = prefix + count;
			f = createFile(name);
			count++;
		}
		ps.setFileName(name);
		return f;
	}

	private transient ProtocolSelection[] sortedCache = null;

	/**
	 * Orders the cached selections by file modification time, newest first, and skips those whose
	 * file is gone. Each deletion while trimming surplus temporaries clears the array, so a
	 * successful trim rebuilds it by calling this method again.
	 */
	@Override
	public ProtocolSelection[] getStoredProtocolSelections() {
		if (sortedCache == null) {
			initialize();
			Map<Date, ProtocolSelection> dateSortedMap = new TreeMap<>();
			for (ProtocolSelection ps : cache.values()) {
				File f = createFile(ps.getFileName());
				if (!f.exists())
					continue;
				Date d = new Date(f.lastModified());
				// A timestamp clash would overwrite a map entry, so the key moves on by 1 ms: two
				// files both stamped 1000 get keys 1000 and 1001.
				while (dateSortedMap.containsKey(d))
					d = new Date(d.getTime() + 1);
				dateSortedMap.put(d, ps);
			}
			int dMapSize = dateSortedMap.size();
			sortedCache = new ProtocolSelection[dMapSize];
			int i = 0;
			for (Date key : dateSortedMap.keySet()) {
				// The TreeMap iterates oldest first, and filling from the array's end reverses
				// that order, e.g. with three entries the oldest lands at index 2 and the newest
				// at 0.
				sortedCache[dMapSize - i - 1] = dateSortedMap.get(key);
				i++;
			}
			if (removeOldTemporaries())
				return getStoredProtocolSelections();
		}
		return sortedCache;
	}

	/**
	 * Deletes, without a dialog, each temporary after the fifth in newest-first order, so with
	 * seven temporaries the two oldest are removed. Returns true if any file was actually removed.
	 */
	private boolean removeOldTemporaries() {
		List<ProtocolSelection> removals = new ArrayList<>();
		int tempCount = 0;
		for (ProtocolSelection ps : sortedCache) {
			if (ps.isTemporary()) {
				 tempCount++;
				 if (tempCount > MAXIMUM_TEMPORARY_SELECTIONS)
					 removals.add(ps);
			}
		}
		if (removals.isEmpty())
			return false;
		boolean removed = false;
		for (ProtocolSelection remove : removals) {
			removed |= deleteWithoutAsking(remove);
		}
		return removed;
	}

	/**
	 * Returns the cached selection, or reads the file and records on the selection its file name
	 * and temporary flag. Returns null if the file is missing or the reader returns null. A fresh
	 * read clears the sorted array and notifies listeners.
	 */
	public ProtocolSelection readProtocolSelection(String name) {
		initialize();
		ProtocolSelection ps = cache.get(name);
		if (ps != null)
			return ps;
		File f = createFile(name);
		if (!f.exists()) {
			return null;
		}
		ps = reader.readObject(f);
		if (ps == null)
			return null;
		ps.setFileName(name);
		ps.setTemporary(name.startsWith(TEMPORARY_PREFIX));
		log.debug("read protocol selection '" + ps.getUserName() + "' from '" + f.getAbsolutePath() + "'");
		cache.put(name, ps);
		sortedCache = null;
		fireChangeEvent();
		return ps;
	}

	private void fireChangeEvent() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : listeners) {
			l.stateChanged(e);
		}
	}

	private boolean doesUserNameExist(String userName) {
		initialize();
		for (ProtocolSelection ps : cache.values()) {
			if (ps.getUserName().equals(userName))
				return true;
		}
		return false;
	}

	@Override
	public boolean delete(ProtocolSelection ps) {
		if (ps == null)
			return false;
		// Only the first option (YES_OPTION) continues. Any other answer, or closing the dialog,
		// aborts.
		if (JOptionPane.showConfirmDialog(Application.getApp().getMainFrame(), SURE_DELETE_QUESTION.getTranslation(ps.getUserName())) != JOptionPane.YES_OPTION)
			return false;
		return deleteWithoutAsking(ps);
	}
	
	/**
	 * Only when the file existed and was deleted are the map entry dropped and the listeners
	 * notified.
	 */
	private boolean deleteWithoutAsking(ProtocolSelection ps) {
		File toDelete = createFile(ps.getFileName());
		if (toDelete.exists() && toDelete.delete()) {
			cache.remove(ps.getFileName());
			sortedCache = null;
			fireChangeEvent();
			log.debug("deleted protocol selection '" + toDelete.getAbsolutePath() + "'");
			return true;
		}
		return false;
	}


	/**
	 * Listeners are called in registration order on every change, and one added twice is called
	 * twice.
	 */
	private final List<ChangeListener> listeners = new ArrayList<>();

	@Override
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public boolean removeChangeListener(ChangeListener listener) {
		return listeners.remove(listener);
	}

	/**
	 * If an equal selection is already stored, a temporary save stops there, and a persistent one
	 * must get a new, unused name from the user; cancelling returns false. After that, temporaries
	 * are named with the current date and time, and a selection that still has no name asks the
	 * user for one.
	 */
	@Override
	public boolean save(ProtocolSelection ps) {
		for (ProtocolSelection storedSelection : getStoredProtocolSelections()) {
			if (storedSelection.equals(ps)) {
				if (ps.isTemporary())
					return false;
				String newUserName = getNewUserName(SELECTION_ALREADY_EXISTS.getTranslation(storedSelection.getUserName()), CHANGE_NAME_TITLE.getTranslation());
				if (newUserName == null)
					return false;
				ps.setUserName(newUserName);
				ps.setTemporary(false);
				// Taking the stored file name of a persistent selection makes the write overwrite
				// that file instead of creating a new one.
				ps.setFileName(storedSelection.isTemporary() ? null : storedSelection.getFileName());
				break;
			}
		}
		if (ps.isTemporary()) {
			Date now = new Date();
			String userName = IDADateFormats.getUserDateTimeFormat().format(now);
			ps.setUserName(userName);
		}
		if (ps.getUserName() == null) {
			String title = SAVE_PROTOCOL_SELECTION.getTranslation();
			String nameQuestion = ASK_FOR_NAME.getTranslation();
			String newUserName = getNewUserName(nameQuestion, title);
			if (newUserName == null)
				return false;
			ps.setUserName(newUserName);
		}
		return writeProtocolSelection(ps);
	}

	/**
	 * Keeps asking until the answer is non-blank and not used by any cached selection. Each retry
	 * repeats the original message plus a note naming the rejected name. A cancelled or blank
	 * answer returns null.
	 */
	private String getNewUserName(String msg, String title) {
		String newUserName = askForName(msg, title);
		while (isNull(newUserName) || doesUserNameExist(newUserName)) {
			if (isNull(newUserName))
				return null;
			newUserName = askForName(msg + "\n" + ENTERED_NAME_ALREADY_EXISTS.getTranslation(newUserName), title);
		}
		return newUserName;
	} 
	
	private boolean isNull(String s) {
		return s == null || s.trim().isEmpty();
	}

	private String askForName(String msg, String title) {
		return JOptionPane.showInputDialog(Application.getApp().getMainFrame(), msg, title, JOptionPane.QUESTION_MESSAGE);
	}
	
}
