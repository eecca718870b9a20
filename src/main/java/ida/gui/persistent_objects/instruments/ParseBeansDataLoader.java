/*
 * Reads the selected files in a background SwingWorker, compares the objects found in them with
 * the persisted data, and collects import entries for new or changed objects. In a first pass,
 * files that a person or instrument table reader accepts are read into string tables and replace
 * their entry in toLoad, raising the progress total by their rows. In a second pass, tables are
 * parsed row by row into beans through the matching reader, and other files go through BeanImport.
 * Each bean is then classified against the persistence layer, and new or differing ones are
 * published. process appends them to importList on the event thread, while the counters loaded and
 * done track progress for the listeners and the final summary in done.
 */
package ida.gui.persistent_objects.instruments;

import ida.base.gui.basement.UMH;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.data.person.Person;
import ida.data.synchronizer.Difference;
import ida.data.synchronizer.IDABeanDifferenceAnalyser;
import ida.gui.persistent_objects.DataLoaderListener;
import ida.gui.tools.importexport.BeanImport;
import ida.gui.tools.importexport.Import;
import ida.gui.tools.importexport.ImportType;
import ida.io.external_table.AbstractTableReader;
import ida.io.external_table.idatable.DefaultInstrumentTableReader;
import ida.io.external_table.idatable.DefaultPersonTableReader;
import ida.io.persistence.PersistenceMakros;

import java.beans.PropertyVetoException;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class ParseBeansDataLoader extends SwingWorker<List<Import<?>>, Import<?>> {
	private static final Logger log = Logger.getLogger(ParseBeansDataLoader.class);
	private static final Trans PARSE_BEANS = new Trans("PARSE_BEANS", "Lese Objektdateien");
	private static final Trans ANALYSE_RECORDS= new Trans("ANALYSE_RECORDS", "Analysiere Datensätze");

	// fortschritt
	int loaded = 0;
	/**
	 * Progress units reported to the listeners, compared with all in done to detect units that
	 * were never marked; loaded instead counts compared objects and is taken back for files that
	 * yield nothing.
	 */
	int done = 0;

	/** Gesamtanzahl der Arbeitseinheiten (direkte Importdatendateien + Anzahl der Zeilen aller Quelldateien) */
	private int all;
	/** Zeitstempel des Beginnens der Arbeit */
	private long begin;

	/** ggf. Datensatz vom Typ {@link File} oder {@link String[][]} */
	private final Object[] toLoad;
	/**
	 * Stays null until doInBackground reaches its second pass, which is why process checks it
	 * before adding.
	 */
	private List<Import<?>> importList;

	private static final Trans NOTHING_TO_IMPORT_MESSAGE = new Trans(
			"NOTHING_TO_IMPORT_MESSAGE",
			"%d Objekte wurden aus %d Dateien geladen.\nSie sind bereits gespeichert und es wurden keine Unterschiede festgestellt.\nDer Import wird beendet.");

	private static final Trans UNKNOWN_FILE = new Trans("UNKNOWN_FILE", "Die Datei '%s' kann nicht geöffnet werden.");
	private static final Trans UNKNOWN_FILES = new Trans("UNKNOWN_FILES",
			"%s ausgewählte Dateien können nicht geöffnet werden.");

	/**
	 * Copies the files into an Object array so that the first pass can replace an entry by the
	 * String table read from it; a null array makes doInBackground return null at once.
	 */
	public ParseBeansDataLoader(File[] files) {
		if (files != null) {
			toLoad = new Object[files.length];
			System.arraycopy(files, 0, toLoad, 0, files.length);
		} else {
			toLoad = null;
		}
	}

	@Override
	protected List<Import<?>> doInBackground() {
		if (toLoad == null) {
			return null;
		}
		// die Quellinhalte lesen, soweit es explizite Dateien sind
		all = toLoad.length;
		// Keyed by the index in toLoad, so the second pass can find the reader belonging to a
		// table that replaced its file.
		Map<Integer, AbstractTableReader<?>> readerMap = new HashMap<>();
		this.initProgress(PARSE_BEANS.getTranslation(), all);
		for (int i = 0; i < toLoad.length && !isCancelled(); i++) {
			Object o = toLoad[i];
			if (o instanceof File) {
				File f = (File) o;
				AbstractTableReader<?> tableReader;
				// The person reader is asked first, so a file accepted by both readers is read as
				// persons; a file accepted by neither stays a File and is later handed to
				// parseFile.
				if (DefaultPersonTableReader.isSupportedTableFile(f)) {
					tableReader = new DefaultPersonTableReader(f, false);
				} else if (DefaultInstrumentTableReader.isSupportedTableFile(f)) {
					tableReader = new DefaultInstrumentTableReader(f);
				} else {
					continue;
				}
				readerMap.put(i, tableReader);
				// An uninitialized reader is still mapped, but its entry stays a File and goes
				// through parseFile in the second pass.
				if (tableReader.isInitialized()) {
					String[][] table = tableReader.readTable();
					toLoad[i] = table;
					// Each table adds its length minus two as work units, for example 12 rows add
					// 10; Math.max keeps tables with fewer than two rows from lowering the total.
					all += Math.max(0, table.length - 2);
				}
			}
		}

		// jetzt die Objekttabellen analysieren
		if (all > toLoad.length) {
			// The listeners are re-initialised only when tables raised the total above the plain
			// file count.
			this.initProgress(ANALYSE_RECORDS.getTranslation(), all);
		}
		importList = new ArrayList<>(all);
		begin = System.currentTimeMillis();
		if (toLoad.length > 0) {
			log.debug("Parse objects, Sum:" + toLoad.length);
			int unknown = 0;
			for (int i = 0; i < toLoad.length && !isCancelled(); i++) {
				Object o = toLoad[i];
				if (o == null) {
					unknown++;
				} else if (o instanceof File) {
					if (!parseFile((File) o)) {
						unknown++;
					}
				} else if (o instanceof String[][] && parseTable((String[][]) o, readerMap.get(i)) == null) {
					unknown++;
				}
			}

			// With exactly one input, the entry may already be a table rather than a File, so the
			// path is taken from its reader, and an empty path is used when no reader exists.
			if (unknown == 1 && toLoad.length == 1) {
				// eine bereits gelesene Tabelle ist keine Datei mehr, dann den Pfad über den Leser ermitteln
				AbstractTableReader<?> firstReader = readerMap.get(0);
				String path = toLoad[0] instanceof File ? ((File) toLoad[0]).getAbsolutePath()
						: firstReader != null ? firstReader.getFile().getAbsolutePath() : "";
				UMH.warn(UNKNOWN_FILE.getTranslation(path));
			} else if (unknown > 1) {
				UMH.warn(UNKNOWN_FILES.getTranslation(unknown));
			}
		} else {
			log.debug("No objects to parse");
		}
		return importList;
	}

	/**
	 * Liest ein Objekt-Tabellenblatt ein.
	 *
	 * @param table
	 *            Quelle aus einer Tabelle
	 * @param reader
	 *            zum parsen
	 * @return gelesene Beans
	 */
	public List<IDABean> parseTable(String[][] table, AbstractTableReader<?> reader) {
		if (table == null) {
			return null;
		}
		// Header rows are the first rows with more than two non-null cells, up to the reader's
		// header count. The last row is never taken as a header. After the loop, row points just
		// past the last header taken. For example, with two headers and rows 0 sparse, 1 and 2
		// full, rows 1 and 2 become headers and data starts at row 3. If fewer headers are found,
		// the remaining slots of headerRows stay null.
		int headers = reader.getNrOfHeaderColumns();
		String[][] headerRows = new String[headers][];
		// find first header line (filter out lines with less than 3 not null entries)
		int took = 0;
		int row;
		for (row = 0; row < table.length - 1 && took < headers; row++) {
			String[] potentialHeaderRow = table[row];
			if (Arrays.stream(potentialHeaderRow).filter(Objects::nonNull).count() > 2) {
				headerRows[took] = table[row];
				took++;
			}
		}
		String[] header = reader.getHeader(headerRows);
		int rowsToRead = table.length - row;
		log.debug("read table with " + rowsToRead + " rows");
		List<IDABean> beans = new ArrayList<>(rowsToRead);
		log.info("Start reading " + rowsToRead + " bean rows from table file");

		int read = 0;
		int withDiffs = 0;
		Set<String> uniqueIds = new HashSet<>();
		// All rows are parsed before any comparison, so that linkAll and logResult see every
		// column the reader used.
		for (int r = row; r < table.length; r++) {
			IDABean bean = parseBean(table[r], r, header, reader, uniqueIds);
			if (bean != null) {
				beans.add(bean);
				read++;
				if (read % 100 == 0) {
					log.trace(read + " beans read");
				}
			}
		}
		// Aufzeichnen, welche Spalten verwendet und welche ignoriert wurden.
		reader.linkAll();
		reader.logResult();
		// jetzt kann man vergleichen
		for (IDABean bean : beans) {
			if (importBean(bean, null)) {
				withDiffs++;
			}
		}
		log.info("Finished reading " + read + " beans of " + (table.length - 1) + " rows in '"
				+ reader.getFile().getAbsolutePath() + "'. " + withDiffs + " contain differences, " + (read - withDiffs)
				+ " get ignored.");
		return read > 0 ? beans : null;
	}

	/**
	 * @param columns
	 *            alle Spalten in der Tabellenzeile für das Objekt
	 * @param rowIdx 
	 * 			0 basierte Zeilennummer
	 * @param header
	 *            alle bekannten Spaltenbezeichnungen
	 * @param reader
	 *            zum Lesen der Zeile
	 * @param uniqueIds
	 * 			ids, die in diesem Dokument bereits gesehen wurden
	 * @return ein Objekt
	 */
	@SuppressWarnings("squid:S3776")
	private IDABean parseBean(String[] columns, int rowIdx, String[] header, AbstractTableReader<?> reader, Set<String> uniqueIds) {
		// Blank rows are skipped without a progress unit, while a row the reader rejects still
		// counts one unit; beans that are returned get their unit later in importBean or process.
		if (columns == null || columns.length == 0 || allBlank(columns)) {
			return null;
		}
		Map<String, String> beanMap = reader.readBeanMap(rowIdx, header, columns);
		IDABean bean = reader.readBean(beanMap, rowIdx);
		if (bean == null) {
			nextProgressUnit();
			return null;
		}
		String id = bean.getID();
		if (id != null && uniqueIds.contains(id)) {
			// duplicate generated ID, make unique
			int counter = 2;
			String newId;
			do {
				newId = id + "-" + counter++;
			} while (uniqueIds.contains(newId));
			log.warn(String.format("duplicate ID %s, second appearence in row %s. Replacing with %s", id, rowIdx, newId));
			id = newId;
			try {
				bean.setID(id);
			} catch (PropertyVetoException e) {
				throw new RuntimeException("canno set Id during import", e);
			}

		}
		// A null ID is also stored, because HashSet accepts null.
		uniqueIds.add(id);
		return bean;
	}

	private boolean allBlank(String[] columns) {
		for (String col : columns) {
			if (col != null && !col.trim().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	private boolean parseFile(File f) {
		// A missing file counts one progress unit, but loaded is taken back and true is returned,
		// so it is not reported as unknown.
		if (f == null || !f.exists()) {
			this.increaseProgress();
			loaded--;
			return true;
		}
		IDABean[] beans = BeanImport.importFile(f);
		// Returns false so that doInBackground counts the file as unknown, while the loop over the
		// remaining inputs goes on.
		if (beans.length == 0) {
			// if this is e.g. a non parsable table, continue with imports
			this.increaseProgress();
			loaded--;
			return false;
		}
		if (beans.length > 1) {
			log.debug("Start comparing " + beans.length + " import beans with persistent data");
		}
		int i = 0;
		for (IDABean bean : beans) {
			importBean(bean, f);
			i++;
			if (i % 100 == 0) {
				log.debug(i + " beans compared");
				// TODO add progress
			}
		}
		if (beans.length > 1) {
			log.debug("Finished comparing " + beans.length + " import beans with persistent data");
		}
		return true;
	}

	/**
	 * Genaue Prüfung einzelner Beans.
	 *
	 * @param bean Bean
	 * @param originFile Ursprungsdatei
	 * @return wahr, falls es Unterschiede gibt oder neu ist.
	 */
	private boolean importBean(IDABean bean, File originFile) {
		// Returns true only when an Import was published. Without a persistence layer it returns
		// false without a progress unit.
		if (bean == null) {
			// Should not happen
			return false;
		}
		ImportType type = null;
		IDABean relatedOrSaved = null;
		PersistenceMakros pm;
		try {
			pm = PersistenceMakros.getInstance();
		} catch (Exception e) {
			log.warn("no persistence layer initalizable now", e);
			return false;
		}
		if (pm == null) {
			return false;
		}
		// A persisted ID makes the type PERSISTENT, with the stored bean as counterpart. Otherwise
		// instruments are matched by their external file and persons by getRelatedPerson. If
		// nothing is found, the type becomes NEW.
		if (pm.isIDPersistent(bean)) {
			relatedOrSaved = pm.loadBean(bean.getClass(), bean.getID(), BeanPart.ALL);
			type = ImportType.PERSISTENT;
		} else {
			if (bean instanceof Instrument) {
				relatedOrSaved = PersistenceMakros.getInstance()
						.getInstrumentRelatedToExternalFile(((Instrument) bean).getExternalInstrumentFile());
				if (relatedOrSaved != null) {
					type = ImportType.RELATED_OR_IDENTICAL;
				}
			} else if (bean instanceof Person) {
				relatedOrSaved = PersistenceMakros.getInstance().getRelatedPerson((Person) bean);
				if (relatedOrSaved != null) {
					type = ImportType.RELATED_OR_IDENTICAL;
				}
			}
		}
		if (relatedOrSaved != null && relatedOrSaved.getClass() != bean.getClass()) {
			// should not happen
			log.warn("different classes in import");
		}
		// wenn er kein Äquivalent nicht persistent oder persistent gefunden hat, dann ist es neu:
		if (type == null) {
			type = ImportType.NEW;
		}
		List<Difference> differences = null;
		if (relatedOrSaved != null) {
			differences = IDABeanDifferenceAnalyser.calculateBeanDifferences(bean, relatedOrSaved, BeanPart.ALL);
		}

		boolean hasDifferences = !(differences == null || differences.isEmpty());

		// An existing counterpart without differences ends here with one progress unit; a
		// persisted ID whose load returned null also ends here, since its differences stay null.
		if (!hasDifferences && type != ImportType.NEW) {
			increaseProgress();
			return false;
		}

		Import<?> imported = new Import<>(bean, type, originFile, relatedOrSaved, differences);
		// publish hands the entry to process on the event thread, which then counts its progress
		// unit.
		publish(imported);
		return true;
	}

	@Override
	protected void process(List<Import<?>> chunks) {
		// Each published entry increments both done and loaded through increaseProgress.
		for (Import<?> i : chunks) {
			if (importList != null) {
				importList.add(i);
			}
			this.increaseProgress();
		}
	}

	private void increaseProgress() {
		this.nextProgressUnit();
		loaded++;
	}

	private void nextProgressUnit() {
		for (final DataLoaderListener listener : listeners) {
			listener.incrementProgressValue(null);
		}
		done++;
	}

	@Override
	protected void done() {
		log.debug(loaded + " of " + all + " object imports loaded in " + (System.currentTimeMillis() - begin) + "ms");
		// Runs on the event thread after doInBackground. The info message appears only if objects
		// were compared and none were published. Because loaded is zero when toLoad is null,
		// toLoad.length is not reached in that case.
		if (done < all) {
			log.warn((all - done) + " objects were not checked as done in load progress");
		}
		for (final DataLoaderListener listener : listeners) {
			listener.finishProgress();
		}
		if ((importList == null || importList.isEmpty()) && loaded > 0) {
			UMH.info(NOTHING_TO_IMPORT_MESSAGE.getTranslation(loaded, toLoad.length));
		}
		cancel(true);
	}

	/**
	 * Listeners added before the worker starts receive the initProgress calls made in
	 * doInBackground.
	 */
	private final List<DataLoaderListener> listeners = new ArrayList<>(1);

	/**
	 * Interessenten an Fortschrittsinformationen.
	 *
	 * @param listener ein Horcher (immer mit {@link DataLoaderListener#initProgress(String, int)} einleiten)
	 */
	public void addListener(DataLoaderListener listener) {
		this.listeners.add(listener);
	}

	private void initProgress(String name, int allCount) {
		for (final DataLoaderListener listener : listeners) {
			listener.initProgress(name, allCount);
		}
	}

	public List<Import<?>> getImportList() {
		return importList;
	}

	public int getLoadedObjectsAmount() {
		return loaded;
	}
}
