/*
 * Runs a two-phase bean import: files are parsed on a background thread, the user reviews and
 * filters the result, then a second background loader writes the chosen imports. The parse phase
 * and the import phase report back through finishProgress, and the parseLoader and importLoader
 * fields decide which phase has just ended. importFile is the shared static entry that turns a
 * single file into migrated beans, choosing a reader from the file name. The import table and
 * result dialogs are built here, and the persistent instrument and person panels of the main frame
 * are attached as progress listeners.
 */
package ida.gui.tools.importexport;

import ida.base.gui.basement.UMH;
import ida.base.gui.basement.WindowTools;
import ida.base.properties.ObjectCrypter;
import ida.config.filepaths.FCKeys;
import ida.config.filepaths.FileConfig;
import ida.core.Application;
import ida.core.ResourceManager;
import ida.data.IDABean;
import ida.data.IDABeans;
import ida.data.instrument.Instrument;
import ida.data.person.Person;
import ida.gui.base_components.property_table.AbstractPropertyObjectTablePanel;
import ida.gui.basement.MainFrame;
import ida.gui.persistent_objects.DataLoaderListener;
import ida.gui.persistent_objects.SwingWorkerRunnable;
import ida.gui.persistent_objects.instruments.ImportBeansDataLoader;
import ida.gui.persistent_objects.instruments.ImportOperation;
import ida.gui.persistent_objects.instruments.ImportTable;
import ida.gui.persistent_objects.instruments.ParseBeansDataLoader;
import ida.gui.tools.SynchronizeInformation;
import ida.io.external_table.idatable.DefaultInstrumentTableReader;
import ida.io.external_table.idatable.DefaultPersonTableReader;
import ida.io.idp.POPackageManager;
import ida.io.persistence.PersistenceMakros;
import ida.io.persistence.migration.IDABeanMigrator;
import ida.io.persistence.szi.InstrumentBinSerializer;
import ida.io.sda.SDADataSupport;
import ida.io.xml.beans.IDABeanXMLReader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Static import methods of IDA Beans.
 *
 */
public class BeanImport implements DataLoaderListener {

	
	/**
	 * Each Trans pairs a lookup key with a German fallback text; %s placeholders are filled
	 * through getTranslation or getTranslationLog arguments.
	 */
	private static final Trans UNKNOWN_IMPORT_FILE_ENDING = new Trans("UNKNOWN_IMPORT_FILE_ENDING","Unbekanntes Format für Import: %s");

	private static final Logger log = Logger.getLogger(BeanImport.class);
	private static final Trans CLOSE =new Trans("CLOSE", "Schließen");
	private static final Trans FILTER_ERROR = new Trans("FILTER_ERROR", "Fehler beim Filtern der Importinhalte. Der Import wird abgebrochen.");
	private static final Trans WRONG_ID_CODE = new Trans("WRONG_ID_CODE", "Die Datei %s ist wegen invalidem ID-Code für den Import nicht zugelassen.");
	private static final Trans IMPORT_PROTOCOL = new Trans("IMPORT_PROTOCOL", "Importprotokoll für %s Eigenschaften");
	private static final Trans SAVE_AND_IMPORT = new Trans("SAVE_AND_IMPORT", "Speichern und Import starten");
	private static final Trans IMPORT_OPERATIONS = new Trans("IMPORT_OPERATIONS", "Importoperationen");
	
	/**
	 * Key name handed to ObjectCrypter.getInstance in importIDAXML to decrypt the IDs of beans
	 * read from XML.
	 */
	public static final String io_id_pk ="ID_KEY_PLACEHOLDER";

	/**
	 * Set while parsing runs; finishProgress uses a non-null, non-cancelled value to tell that the
	 * parse phase just ended, and importBeans() clears it afterwards.
	 */
	private ParseBeansDataLoader parseLoader;
	/**
	 * Set while the import runs and cleared in finishProgress before the result dialog opens, so a
	 * later finish signal does not show the results twice.
	 */
	private ImportBeansDataLoader importLoader;

	/**
	 * Starts the import process by asking the user to select the files to import
	 */
	public void importFiles() {
		// The file chooser and the chain of work after it run on their own named thread rather
		// than on the caller's thread.
		Runnable importRunnable = () -> {
				File[] files = ResourceManager.chooseBeanFiles();
				importFiles(files);
		};
		Thread importThread= new Thread(importRunnable);
		importThread.setName("BeanImportThread");
		importThread.start();
	}
	
	/**
	 * Imports the given files as beans, starts import process
	 * @param files the files to parse
	 */
	public void importFiles(File... files) {
		// A null or empty selection, for example a cancelled chooser, ends the import with no side
		// effects.
		if(files==null || files.length==0)
			return;
		log.info("User has chosen "+files.length+" files for bean import:"+Arrays.toString(files));
		// Only the first file's location is stored as the next import directory, even when several
		// files are chosen.
		rememberImportDir(files[0]);
		parseBeans(files);
	}
	
	private static void rememberImportDir(File f) {
		if(f==null)
			return;
		// For a plain file the parent directory is stored, so the next chooser opens where the
		// file lay.
		if(!f.isDirectory())
			f=f.getParentFile();
		try {
			// remember chosen import dir
			FileConfig.getInstance().setPropertyValue(FCKeys.BEAN_IMPORT_PATH,f);
		}catch(PropertyVetoException pve) {}
	}
	
	/**
	 * Groups bean IDs by ImportType and logs counts per group; ID lists are printed only for
	 * groups with fewer than 10 entries, so 12 new beans log just "12 are new objects".
	 */
	protected void logImportPlan(List<Import<?>> beanImports){
		Map<ImportType, List<String>> importMap = new HashMap<>();
		for(Import<?> i : beanImports){
			List<String> importList = importMap.computeIfAbsent(i.getType(), k-> new ArrayList<>());
			importList.add(String.valueOf(i.getBean().getID()));
		}
		
		StringBuilder sb = new StringBuilder("Parsed "+beanImports.size()+" beans for import. ");
		List<String> list = importMap.get(ImportType.NEW);
		if(list!=null && !list.isEmpty()){
			sb.append(list.size()).append(" are new objects");
			if(list.size()<10)sb.append("(").append(Arrays.toString(list.toArray())).append(")");
		}
		list = importMap.get(ImportType.PERSISTENT);
		if(list!=null && !list.isEmpty()){
			sb.append(list.size()).append(" are already saved with differences");
			if(list.size()<10)sb.append("(").append(Arrays.toString(list.toArray())).append(")");
		}
		list = importMap.get(ImportType.RELATED_OR_IDENTICAL);
		if(list!=null && !list.isEmpty()){
			sb.append(list.size()).append(" are objects that have related object in database");
			if(list.size()<10)sb.append("(").append(Arrays.toString(list.toArray())).append(")");
		}
		log.info(sb.toString());
	}

	/**
	 * Reads the given IDA XML file into an IDABean and decodes the read IDABean id.
	 * 
	 * @param f the xml file
	 * @return the IDABean from the xml
	 */
	public static IDABean importIDAXML(File f) {
		final IDABean bean;
		bean = IDABeanXMLReader.readBean(f);
		// Beans without an ID are returned as read, without decryption.
		if (bean != null && bean.getID() != null) {
			ObjectCrypter oc = ObjectCrypter.getInstance(io_id_pk);
			try {
				// Any failure of decrypt, and an empty decrypted result, ends in the catch below,
				// which reports the file and returns null instead of a bean.
				String dec = String.valueOf((Object) oc.decrypt(bean.getID()));
				if(dec==null || dec.isEmpty()){
					throw new IllegalArgumentException("id is empty");
				}
				bean.setID(dec);
			} catch (Exception e) {
				log.error(WRONG_ID_CODE.getTranslationLog(f.getAbsolutePath()), e);
				UMH.error(WRONG_ID_CODE.getTranslation(f.getAbsolutePath()), e);
				return null;
			}
		}

		return bean;
	}

	/**
	 * Imports the given file as IDABean
	 * @param f the file to import
	 * @return the bean from file
	 */
	public static IDABean[] importFile(File f) {
		// The extension test is case-insensitive, so "A.XML" takes the XML branch.
		final String fn = f.getName().toLowerCase();
		final List<IDABean> beans = new ArrayList<>(1);
		IDABean bean =null;

		// Branches are tried in order; the two table readers are asked before the sqlite and idp
		// endings, so a file they accept never reaches those later branches.
		if (fn.endsWith(".szi")) {
			bean = InstrumentBinSerializer.deserialize(f);
		} else if (fn.endsWith(".xml")) {
			bean = importIDAXML(f);
			// A rejected XML file yields an empty array at once, skipping migration.
			if (bean==null)
				return new IDABean[] {};
		} else if (fn.endsWith(".dat")) {
			// A .dat file is wrapped in a new Instrument as external file and read through
			// SDADataSupport.
			final Instrument i = new Instrument();
			i.addExternalFile(f);
			SDADataSupport.readAll(i);
			bean=i;
		} else if(DefaultInstrumentTableReader.isSupportedTableFile(f)){
			List<Instrument> instruments = DefaultInstrumentTableReader.importInstrumentContainerFile(f);
			if(instruments!=null){
				beans.addAll(instruments);
			}
		} else if(DefaultPersonTableReader.isSupportedTableFile(f)){
			List<Person> persons = DefaultPersonTableReader.importPersonContainerFile(f);
			if(persons!=null)
				beans.addAll(persons);
		}else if (fn.endsWith(".sqlite")) {
			beans.addAll(PersistenceMakros.getInstance().getAllBeans(f,IDABeans.values()));
		} else if (fn.endsWith(".idp")) {
			List<IDABean> beanList = POPackageManager.getAllBeans(f);
			if(beanList!=null)
				beans.addAll(beanList);
		} else {
			// Unsupported endings warn both the log and the user and fall through to the
			// empty-array return.
			log.warn(UNKNOWN_IMPORT_FILE_ENDING.getTranslationLog(fn));
			UMH.warn(UNKNOWN_IMPORT_FILE_ENDING.getTranslation(fn));
		}
		if(bean!=null) {
			beans.add(bean);
		}
		if(beans.isEmpty())
			return new IDABean[0];
		// Every returned bean passes through IDABeanMigrator first, whatever reader produced it.
		for (IDABean b : beans) {
			IDABeanMigrator.migrate(b);
		}
		return beans.toArray(new IDABean[0]);
	}
	
	private void parseBeans(File[] files) {
		// Parsing needs the loader stored in the field so finishProgress can recognise the end of
		// this phase.
		parseLoader = new ParseBeansDataLoader(files);
		//add listener to instrument and person table
		initLoadListener(parseLoader, true, true);
		//load beans in background
		new Thread(new SwingWorkerRunnable(parseLoader, "BeanImportParser")).start();
	}
	
	private void initLoadListener(SwingWorker<?,?> loader, boolean instruments, boolean persons){
		// Without an application or main frame nothing is registered, this object included, so
		// finishProgress is then not reached through this loader.
		if(Application.getApp()==null)
			return;
		MainFrame mf = Application.getApp().getMainFrame();
		if(mf==null)
			return;
		List<AbstractPropertyObjectTablePanel<?>> dl = new ArrayList<>(2);
		if(instruments) {
			dl.add(mf.getPersistentInstrumentsPanel());
		}
		if(persons) {
			dl.add(mf.getPersistentPersonsPanel());
		}
		for(AbstractPropertyObjectTablePanel<?> table : dl) {
			table.setCurrentTableLoader(loader);
			// The two loader types have separate addListener methods, hence the instanceof
			// dispatch for the tables and again for this object.
			if(loader instanceof ParseBeansDataLoader) {
				ParseBeansDataLoader pbLoader = (ParseBeansDataLoader) loader;
				pbLoader.addListener(table);
			}else if(loader instanceof ImportBeansDataLoader) {
				ImportBeansDataLoader ibLoader = (ImportBeansDataLoader) loader;
				ibLoader.addListener(table);
			}
		}
		if(loader instanceof ParseBeansDataLoader) {
			ParseBeansDataLoader pbLoader = (ParseBeansDataLoader) loader;
			pbLoader.addListener(this);
		}else if(loader instanceof ImportBeansDataLoader) {
			ImportBeansDataLoader ibLoader = (ImportBeansDataLoader) loader;
			ibLoader.addListener(this);
		}
	}

	private void importBeans(List<Import<?>> beanImports) {
		// The modal review table blocks here; closing it without the button stops the import
		// before anything is logged or written.
		if(!showImportTable(beanImports)){
			//import cancelled
			log.debug("import table cancelled, stop import");
			return;
		}
		
		logImportPlan(beanImports);

		if (beanImports.isEmpty()) {
			return;
		}
		importLoader = new ImportBeansDataLoader(beanImports);
		//set the installed import loader to the instrument and person table
		
		boolean instruments = false;
		boolean persons = false;
		// Scans only until both a Person and an Instrument were seen, so only the panels for types
		// present get attached to the import loader.
		for(Import<?> i : beanImports) {
			if(i.getBean() instanceof Person) {
				persons = true;
			}else if(i.getBean() instanceof Instrument) {
				instruments = true;
			}
			if(persons && instruments) {
				break;
			}
		}
		initLoadListener(importLoader, instruments, persons);
		// start bean import in a new thread
		new Thread(new SwingWorkerRunnable(importLoader, "BeanImport")).start();
	}
	
	/**
	 * shows list of imports to user in a table and returns if user wants to continue import 
	 * @param beanImports the imports to review
	 * @return true if user wants to import new content to database
	 */
	private boolean showImportTable(List<Import<?>> beanImports){
		ImportTable it = new ImportTable(beanImports);
		final JDialog importDialog = new JDialog(Application.getApp().getMainFrame());
		importDialog.setTitle(IMPORT_OPERATIONS.getTranslation());
		
		//size dialog to the screen and the number of imports
		final int width = Math.min(1000, (int) (WindowTools.getSceenSize().width * 0.9));
		// Height grows 20 pixels per row over a 150 pixel base, capped at 90% of the screen; 12
		// rows give 150+240=390.
		importDialog.setSize(width,Math.min((int) (WindowTools.getSceenSize().height * 0.9), 150+it.getModel().getRowCount()*20));
		
		JPanel cp = new JPanel(new BorderLayout());
		cp.add(new JScrollPane(it),BorderLayout.CENTER);
		final JButton saveAndImport =new JButton(SAVE_AND_IMPORT.getTranslation());
		cp.add(saveAndImport,BorderLayout.SOUTH);
		
		//show import table to user, user can review the import operations
		saveAndImport.addActionListener(e-> {
				//value is ok
				importDialog.setName("ok");
				importDialog.dispose();
		});
		
		importDialog.setContentPane(cp);
		WindowTools.centerWindow(importDialog);
		importDialog.setModal(true);
		// Because the dialog is modal, this call blocks until dispose, so the name is read only
		// after the user acted.
		importDialog.setVisible(true);
		
		return importDialog.getName().equals("ok");
	}
	
	/**
	 * shows list of imported beans to user in a table
	 * @param synInfos the import results to show
	 */
	public void showImportResults(List<SynchronizeInformation> synInfos) {
		if(synInfos.isEmpty())return;
		// Results are logged before filtering, so the log also lists entries with
		// ImportOperation.NO_IMPORT that the table then omits.
		logImportResults(synInfos);
		// Removes NO_IMPORT entries from the caller's list itself, so the title count below
		// reflects only real imports.
		filterCancelled(synInfos);
		JTable table = new JTable(new ImportResultTableModel(synInfos));
		final TableRowSorter<TableModel> rowSorter = new TableRowSorter<>(table.getModel());
		table.setRowSorter(rowSorter);
		final JDialog jd = new JDialog();
		jd.setTitle(IMPORT_PROTOCOL.getTranslation(synInfos.size()));
		JScrollPane jsp = new JScrollPane();
		JPanel panel = new JPanel(new BorderLayout());
		jsp.setViewportView(table);
		panel.add(jsp,BorderLayout.CENTER);
		JButton close =new JButton(CLOSE.getTranslation());
		close.addActionListener(e->jd.dispose());
		panel.add(close,BorderLayout.SOUTH);
		Dimension ss = WindowTools.getSceenSize();
		int width =(int) Math.min(1000,ss.width * 0.9);
		// Height is 20 pixels per entry, at least 200 and at most 80% of the screen; 5 entries
		// give 100, raised to 200.
		int height =(int) Math.max(200,Math.min(synInfos.size()*20, ss.height * 0.8));
		jsp.setPreferredSize(new Dimension(width,height));
		
		jd.setContentPane(panel);
		jd.pack();
		
		MainFrame mf = Application.getApp().getMainFrame();
		if(mf!=null){
			mf.centerWindow(jd);
		}
		jd.setAlwaysOnTop(false);
		jd.setVisible(true);
	}
	
	private void filterCancelled(List<SynchronizeInformation> synInfos){
		// Matches are collected first and removed afterwards, since removing inside the for-each
		// loop would throw ConcurrentModificationException.
		List<SynchronizeInformation> toRemove = new ArrayList<>(5);
		for(SynchronizeInformation si : synInfos){
			if(si.getOperation()==ImportOperation.NO_IMPORT)
				toRemove.add(si);
		}
		synInfos.removeAll(toRemove);
	}
	
	private void logImportResults(List<SynchronizeInformation> synInfos){
		StringBuilder sb = new StringBuilder("Imports to "+synInfos.size()+" instruments done. Show result table to the user:");
		for(SynchronizeInformation si : synInfos){
			sb.append("\nImport to Bean ").append(si.getBeanName()).append(": ");
			sb.append("Method:").append(si.getOperation());
			sb.append(", properties:").append(si.getPropertiesCount());
			sb.append(", graphs:").append(si.getGraphsCount());
			sb.append(", measured values:").append(si.getMeasuredValuesCount());
			sb.append(", photos:").append(si.getPhotosCount());
		}
		log.info(sb.toString());

	}

	@Override
	public void finishProgress() {
		// After importBeans() has cleared parseLoader, the next finish signal, sent by the import
		// loader, falls through to the result branch.
		if(parseLoader!=null && !parseLoader.isCancelled())
			importBeans();
		else if(importLoader!=null){
			List<SynchronizeInformation> synInfos = importLoader.getSynInfos();
			importLoader = null;
			showImportResults(synInfos);
		}
	}
	
	private void importBeans() {
		// parsing beans is done
		List<Import<?>> beanImports = parseLoader.getImportList();
		if(beanImports==null || beanImports.isEmpty() ){
			log.warn("nothing to import, stopping progress");
			return;
			}
		log.debug("bean parse loader terminated, start import "+beanImports.size()+" beans");
		// Read before parseLoader is cleared; the total of loaded objects is passed to the filter
		// dialog together with the import list.
		int all = parseLoader.getLoadedObjectsAmount();
		updateTabVisibility(beanImports);
		parseLoader = null;
		
		if(!beanImports.isEmpty()){
			try {
				// let the user filter the import contents in a dialog
				log.debug("open import filter");
				// The filter dialog may return a smaller list, null or an empty list; the latter
				// two end the import silently.
				beanImports = ImportPropertyFilterDialog.filterImport(beanImports,all);
				log.debug("import filter closed");
			} catch (Exception e) {
				log.error(FILTER_ERROR.getTranslationLog(), e);
				UMH.error(FILTER_ERROR.getTranslation(), e);
				return;
			} 
			if(beanImports!=null && !beanImports.isEmpty()){
				importBeans(beanImports);
			}
		}
	}
	
	/**
	 * Check if in import results are more people than instruments, select then
	 * @param beanImports the imported beans
	 */
	private void updateTabVisibility(List<Import<?>> beanImports){
		if(Application.getApp()==null)
			return;
		MainFrame mf = Application.getApp().getMainFrame();
		if(mf==null)return;
		
		int amountPersons = 0;
		int amountInstruments = 0;
		
		//update tabs visibility -> make tab with most imports visible
		for(Import<?> i : beanImports){
			// Anything that is not a Person counts as an instrument here.
			if(i.getBean() instanceof Person)
				amountPersons ++;
			else
				amountInstruments ++;
		}
		
		if(amountPersons==0){
			if(amountInstruments==0){
				//do nothing
			}else{
				setInstrumentTabVisible(mf);
			}
		}else{
			if(amountInstruments==0){
				setPersonTabVisible(mf);
			}else{
				// When both types occur, the tab of the larger group is shown last and so ends up
				// in front, with ties going to instruments; with 3 persons and 2 instruments the
				// instrument tab is shown first only if not already selected, then the person tab.
				if(amountPersons>amountInstruments){
					if(!mf.isInstrumentsTabSelected()){
						setInstrumentTabVisible(mf);
					}
					setPersonTabVisible(mf);
				}else{
					if(!mf.isPersonTabSelected()){
						setPersonTabVisible(mf);
					}
					setInstrumentTabVisible(mf);
				}
			}
		}
	}
	
	private void setPersonTabVisible(MainFrame mf){
		mf.showPersistentPersonsTab();
	}
	
	private void setInstrumentTabVisible(MainFrame mf){
		mf.showPersistentInstrumentsTab();
	}

	@Override
	public void initProgress(String name, int all) {
		// unused
	}

	@Override
	public void incrementProgressValue(String next) {
		// unused
	}
}
