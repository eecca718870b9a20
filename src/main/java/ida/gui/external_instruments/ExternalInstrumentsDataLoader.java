package ida.gui.external_instruments;

import ida.base.gui.basement.UMH;
import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.data.person.Person;
import ida.gui.base_components.property_table.PropertyObjectTableLoader;
import ida.gui.base_components.property_table.PropertyObjectTableModel;
import ida.gui.basement.MainFrameControl;
import ida.gui.tools.importexport.BeanImport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Loader for {@link PropertyObjectTableModel}
 */
public class ExternalInstrumentsDataLoader extends PropertyObjectTableLoader<Instrument> {
	
	private static final Logger log = Logger.getLogger(ExternalInstrumentsDataLoader.class);
	private static final Trans OPEN_EXTERNAL_INSTRUMENTS_DIR = new Trans("OPEN_EXTERNAL_INSTRUMENTS_DIR", "Öffne externes Instrumentenverzeichnis");
	private static final Trans SKIPPED_PERSON_OPENS = new Trans("SKIPPED_PERSON_OPENS", "In der Auswahl befanden sich %d Personen.\nPersonen können nicht ohne Datenbankimport geöffnet werden.\nBitte benutzen Sie dafür die Importfunktion.");
	
	private final File[] toLoad;
	
	int loaded = 0;
	private final int sum;
	
	/**
	 * @param files
	 *            {@link File} array to load. can contain directories as well.
	 * @see #scanInstrumentFiles(File[])
	 */
	public ExternalInstrumentsDataLoader(final PropertyObjectTableModel<Instrument> itm, final File... files) {
		super(itm);
		// A null file array makes the scan return null, so there is no list to turn into an array
		// here.
		List<File> toLoadList = scanInstrumentFiles(files);
		toLoad = toLoadList.toArray(new File[0]);
		sum = toLoad.length;
	}
	
	/**
	 * Recursively scans all instrument-files from the given list.<br>
	 * If any File of the array is a directorie, then it will search for files
	 * inside the directorie and add it to the list.
	 * 
	 * @param files
	 *            file collection to scan from
	 * 
	 * @return list of all files in given collection an its sub-collections,
	 *         whose are valid instrument-files
	 */
	private List<File> scanInstrumentFiles(final File[] files) {
		if (files == null)
			return null;
		final List<File> instrumentFiles = new ArrayList<File>(files.length);
		for (File f : files) {
			// Directories are read through the instrument file filter, but files passed in
			// directly are always queued without that check.
			if (f.isDirectory()) {
				List<File> childDirInstruments = scanInstrumentFiles(f.listFiles(new MainFrameControl.InstrumentFileFilter()));
				// Null comes back when listFiles could not read the directory, and that directory
				// is then skipped.
				if (childDirInstruments != null)
					instrumentFiles.addAll(childDirInstruments);
			}
			else {
				instrumentFiles.add(f);
			}
		}
		return instrumentFiles;
	}
	
	private int personsSkipped = 0;
	
	@Override
	protected PropertyObjectTableModel<Instrument> doInBackground() {
		initProgress(OPEN_EXTERNAL_INSTRUMENTS_DIR.getTranslation(), sum);
		log.debug("Open " + sum + " instrument-files");
		
		personsSkipped = 0;
		for (File instrumentFile : toLoad) {
			// On cancel, the rows published so far stay in the model.
			if (isCancelled())
				return poTableModel;
			
			if (instrumentFile.isFile() && instrumentFile.exists()) {
				IDABean[] beans = BeanImport.importFile(instrumentFile);
				// Only the first imported bean is used; an empty import gives null, which fails
				// the type check below.
				IDABean bean = (beans.length > 0 ? beans[0] : null);
				if (!(bean instanceof Instrument)) {
					// Progress for skipped files advances here, while published instruments
					// advance it in process().
					incrementProgressValue(null);
					
					if (bean instanceof Person)
						personsSkipped++;
					continue;
				}
				
				Instrument instrument = (Instrument) bean;
				instrument.addExternalFile(instrumentFile);
				// Rows are added in process() on the event dispatch thread, not in this background
				// loop.
				publish(instrument);
			}
		}
		return poTableModel;
	}
	
	@Override
	protected void process(final List<Instrument> chunks) {
		for (Instrument i : chunks) {
			poTableModel.addRow(i);
			incrementProgressValue(null);
			// This counts only instruments added as rows, so it can end below sum.
			loaded++;
		}
	}
	
	@Override
	protected void done() {
		if (personsSkipped > 0) {
			log.info(SKIPPED_PERSON_OPENS.getTranslationLog(personsSkipped));
			UMH.info(SKIPPED_PERSON_OPENS.getTranslation(personsSkipped));
		}
		
		finishProgress();
		log.debug(loaded + " of " + sum + " info parts of sda files loaded");
	}
}
