/*
 * Exports beans, such as instruments and persons, to XML files, and can remove links whose
 * database id prefix is on an exclusion list. exportBeans reads file, format, excluded prefixes
 * and the file-copy flag from an ExportConfig. It then writes one or a few beans synchronously
 * through saveBean, or hands larger exports and the IDP format to an ExportBeansDataLoader running
 * in its own thread. When link exclusion is active, links are removed from clones before writing.
 * Helpers build file names from display names, and the no-argument entry point shows the
 * configuration dialog first.
 */
package ida.gui.tools.importexport;

import ida.base.Env;
import ida.base.config.PathVariableResolver;
import ida.base.gui.basement.UMH;
import ida.config.user.UserData;
import ida.core.Application;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.data.links.BeanLink;
import ida.data.person.Person;
import ida.gui.base_components.property_table.AbstractPropertyObjectTablePanel;
import ida.gui.basement.MainFrame;
import ida.gui.persistent_objects.SwingWorkerRunnable;
import ida.io.persistence.BacklinkSupport;
import ida.io.persistence.PersistenceMakros;
import ida.io.persistence.sql.tables.IDSeparator;
import ida.io.xml.beans.instrument.InstrumentXMLWriter;
import ida.io.xml.beans.person.PersonXMLWriter;
import ida.properties.PropertyGroup;
import ida.properties.PropertyKey;

import java.beans.PropertyVetoException;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class BeanExport {
	
	private final static Logger log = Logger.getLogger(BeanExport.class);
	
	/**
	 * The %s is filled with the bean's display name when saveBean finds that writing failed.
	 */
	private final static Trans EXPORT_ABORTED = new Trans("EXPORT_ABORTED","Export von %s war nicht erfolgreich");
	
	public static void exportBeans(IDABean[] beans, ExportConfig settings) {
		
		log.debug("start export of "+beans.length+" beans"); 
		// Without an export file nothing is written and no message is shown.
		final File exportFile = settings.getPropertyValue(ExportKeys.exportFile);
		if (exportFile == null)
			return;
		
		PersistenceMakros pm = null;
		// getInstance may throw IllegalStateException. Outside a test run it is rethrown; in a
		// test run pm stays null, so beans are neither loaded nor is a bean update fired below.
		try {
			pm = PersistenceMakros.getInstance();
		}
		catch (IllegalStateException e) {
			if (!Env.TEST_RUN)
				throw e;
		}
		
		final ExportFormat format = settings.getPropertyValue(ExportKeys.format);
		String[] excludedLinks = settings.getPropertyValue(ExportKeys.excludedLinks);
		// exclude stays null when no prefixes are configured, which later turns off both cloning
		// and link removal.
		Set<String> exclude = null;
		if (excludedLinks != null && excludedLinks.length > 0) {
			exclude = new HashSet<String>(Arrays.asList(excludedLinks));
		}
		
		
		// Files referenced by the beans go next to the export file, or into it when it is itself a
		// directory.
		File expDir = settings.getPropertyValue(ExportKeys.exportFile);
		if (!expDir.isDirectory())
			expDir = expDir.getParentFile();
		Boolean exportFiles = settings.getPropertyValue(ExportKeys.exportFiles);
		
		if (exportFiles)
			PathVariableResolver.getInstance().setSpecialPathVariable(expDir, BeanFileExporter.BEAN_FILE_PATH_SR);
		
		// Set when export is handed to the loader; the path-variable reset and completion message
		// at the end are then skipped here.
		boolean loader = false;
		if (format == ExportFormat.IDP) {
			exportBeansWithLoader(beans, settings);
			loader = true;
		}
		else {

			IDABean singleBean = beans.length == 1 ? beans[0] : null;
			if (singleBean != null) {
				String fn;
				// A directory gets a generated name inside it, e.g. IDAInstrumentFlute_1.xml;
				// otherwise the chosen path is used as is, and saveBean may still append .xml.
				if (exportFile.isDirectory()) {
					fn = exportFile.getAbsolutePath()+File.separator+getBeanXMLFileName(singleBean);
				}
				else
					fn = exportFile.getAbsolutePath();
				// The bean is fully loaded (BeanPart.ALL) before writing so every part reaches the
				// file.
				if (pm != null)
					pm.loadToBean(singleBean, false, BeanPart.ALL);
				if (exclude != null) {
					// Links are removed from a clone rather than from the bean passed in.
					singleBean = singleBean.clone();
					int excluded = BeanExport.deleteLinks(singleBean, exclude);
					if (excluded > 0)
						log.debug("excluded "+excluded+" links from export to bean "+singleBean.getDisplayName()+" with prefixes in "+Arrays.toString(excludedLinks));			
				}

				saveBean(format, singleBean, fn);
				if (pm != null)
					pm.fireBeanUpdate(BeanPart.ALL);
								
			}
			else {
				// save multiple beans
				
				if (beans.length < 5) {
					if (pm != null)
						for (IDABean b : beans) 
							pm.loadToBean(b, false, BeanPart.ALL);

					int excluded = 0;
					// b is reassigned to the clone, so the clone is what gets written.
					for (IDABean b : beans) {
						if (exclude != null) {
							b = b.clone();
							excluded += BeanExport.deleteLinks(b, exclude);
						}
						String fileName = exportFile.getAbsolutePath()+File.separator+getBeanXMLFileName(b);
						saveBean(format, b, fileName);
					}

					if (excluded > 0)
						log.debug("excluded "+excluded+" links from export to beans with prefixes in "+Arrays.toString(excludedLinks));			
					if (pm != null)
						pm.fireBeanUpdate(BeanPart.ALL);
					
				}
				else {
					exportBeansWithLoader(beans, settings);
					loader = true;
				}
				
			}					
		}
		
		if (!loader) {
			if (exportFiles)
				PathVariableResolver.getInstance().setSpecialPathVariable(null, BeanFileExporter.BEAN_FILE_PATH);
			UMH.info(EXPORT_DONE_MSG.getTranslation(beans.length, settings.getPropertyValue(ExportKeys.exportFile).getAbsolutePath()));
		}
		
	}

	
	public final static Trans EXPORT_DONE_MSG = new Trans("EXPORT_DONE_MSG", "Export abgeschlossen: %s Objekte nach %s");
	
	/**
	 * remove all links whose id prefix is contained in the given set
	 * @param bean
	 * @param exclude
	 * @return number of removed links
	 */
	public static int deleteLinks(IDABean bean, Set<String> exclude) {
		int excluded = 0;
		for (PropertyGroup pg : bean.getPropertyGroups()) {
			for (PropertyKey pk : pg.getDefinition().getPropertyKeys()) {
				Object val = pg.getPropertyValue(pk);
				if (val == null)
					continue;
				if (val.getClass().isArray()) {
					Object[] vArr = (Object[])val;
					boolean rem = false;
					for (int i=0; i < vArr.length; i++) {	
						if (isExcluded(vArr[i], exclude)) {
							vArr[i] = null;
							excluded++;
							rem = true;
						}
					}
					if (rem) {
						try {
							pg.setPropertyValue(pk, removeNulls(vArr));
						}
						catch (PropertyVetoException e) {
							log.warn("cannot set property", e);
						}
					}
				}
				else if (isExcluded(val, exclude)) {
					try {
						pg.setPropertyValue(pk, null);
						excluded++;
					}
					catch (PropertyVetoException e) {
						log.warn("cannot remove link  in bean "+bean.getDisplayName()+", key="+pk.getPropertyName(), e);
					}
				}
			}
		}
		return excluded;
	}

	/**
	 * @param o
	 * @return the non-null elements, or null if there are none
	 */
	public static Object[] removeNulls(Object[] o) {
		// Examples: [a, null, b] gives [a, b]; [null] and an empty array give null. The result is
		// a plain Object[], whatever the input's component type.
		Object[] ret = Arrays.stream(o).filter(Objects::nonNull).toArray();
		return ret.length > 0 ? ret : null; 
	}
	
	
	/**
	 * Values that are not bean links, and links without a database id, are never excluded;
	 * otherwise the prefix from IDSeparator.getPrefix decides.
	 */
	private static boolean isExcluded(Object o, Set<String> exclude) {
		BeanLink<?> link = BacklinkSupport.getBeanLink(o);
		if (link == null)
			return false;
		String dbID = link.getDBID();
		if (dbID == null)
			return false;
		String prefix = IDSeparator.getPrefix(dbID);
		return exclude.contains(prefix);
	}


	private static <B extends IDABean> void exportBeansWithLoader(B[] beans, ExportConfig settings) {
		ExportBeansDataLoader<B> loader = new ExportBeansDataLoader<B>(beans, settings);	
		// The listener is attached before the loader starts, so the panel is registered before the
		// loader runs.
		initLoadListener(loader);
		log.debug("starting ExportBeansDataLoader for "+beans.length+" beans");
		// In a test run the loader runs on the calling thread and its exceptions are only logged;
		// otherwise it runs on a new thread wrapped in SwingWorkerRunnable.
		if (Env.TEST_RUN) {
			try {
				loader.start();
			} catch (Exception e) {
				log.error("problem with loader", e);
			}
		}
		else {
			new Thread(new SwingWorkerRunnable(loader, "BeanExport")).start();
		}
	}

	/**
	 * add this loader as tableloader to instrumentspanel or personpanel, 
	 * depending on what is selected
	 * @param loader
	 */
	
	private static void initLoadListener(SwingWorker<?,?> loader) {
		// Does nothing without an application or main frame; if neither the instruments nor the
		// persons tab is selected, the loader runs with no panel attached.
		if (Application.getApp() == null)
			return;
		MainFrame mf = Application.getApp().getMainFrame();
		if (mf == null)
			return;
		AbstractPropertyObjectTablePanel<?> dl = null;
		boolean i = mf.isInstrumentsTabSelected(); 
		boolean p = mf.isPersonTabSelected();
		if (i)
			dl = mf.getPersistentInstrumentsPanel();
		else if (p)
			dl = mf.getPersistentPersonsPanel();
		if (dl != null) {
			dl.setCurrentTableLoader(loader);
			if (loader instanceof ExportBeansDataLoader) {
				@SuppressWarnings("unchecked")
				ExportBeansDataLoader<?> ebLoader = (ExportBeansDataLoader<?>)loader;
				ebLoader.addListener(dl);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public static <B extends IDABean> void exportBeans(B[] beans) {
		// Beans that UserData filters out are dropped; if none remain, no dialog is shown.
		beans = UserData.filterExportBeans(IDABean.class, beans);
		if (beans.length == 0)
			return;
		ExportConfig config = showExportConfigDialog(beans);
		if (config == null) 
			return;
		exportBeans(beans, config);
	}
	
	/**
	 * @param beans
	 * @return the chosen configuration, or null if the dialog was cancelled
	 */
	private static ExportConfig showExportConfigDialog(IDABean[] beans) {
		// The dialog is kept in the static ExportConfig.dialog. Once setVisible returns, the
		// singleton's properties are copied into a fresh config, which is returned only if the
		// dialog ended with OK.
		ExportConfig.dialog = new ExportConfigDialog(beans);
		ExportConfig.dialog.setVisible(true);
		ExportConfig config = new ExportConfig(false);
		
		config.setProperties(ExportConfig.getInstance().getProperties());
		
		return ExportConfig.dialog.endedOk() ? config : null;
	}

	public static <B extends IDABean> String getBeanXMLFileName(B bean) {
		// E.g. an Instrument named " Flute 1 " gives IDAInstrumentFlute_1.xml.
		return "IDA"+bean.getClass().getSimpleName()+toFilename(bean.getDisplayName())+".xml";
	}
	
	// replacements for characters that are not allowed in file names
	private final static Map<Character,Character> fileNameReplaceMap;
	
	static {
		fileNameReplaceMap = new HashMap<Character,Character>();
		fileNameReplaceMap.put(' ', '_');
		fileNameReplaceMap.put('/', '#');
		fileNameReplaceMap.put('\\', '#');
		fileNameReplaceMap.put(':', ';');
		fileNameReplaceMap.put('*', '+');
		fileNameReplaceMap.put('?', '$');
		fileNameReplaceMap.put('"', '\'');
		fileNameReplaceMap.put('<', '-');
		fileNameReplaceMap.put('>', '-');
		fileNameReplaceMap.put('|', 'I');
	}
	
	public static String toFilename(String s) {
		// Leading and trailing whitespace is trimmed, then characters are swapped one for one, so
		// the length is kept: "a/b: c?" becomes "a#b;_c$".
		s = s.trim();
		char[] result = new char[s.length()];
		for (int i=0;i < result.length; i++) {
			char orig = s.charAt(i);
			Character rep = fileNameReplaceMap.get(orig);
			result[i] = rep != null ? rep : orig;
		}
		return new String(result);
	}
	
	public static <B extends IDABean> void saveBean(ExportFormat format, B bean, String fileName) {
		// Only the XML and IDP formats write anything; the .xml check ignores case, so "x.XML" is
		// left unchanged.
		if (format == ExportFormat.XML || format == ExportFormat.IDP) {
			String xmlExtension = ".xml";
			if (!fileName.toLowerCase().endsWith(xmlExtension))
				fileName += xmlExtension;
		
			boolean success = false;
			if (bean instanceof Instrument) {
				success = new InstrumentXMLWriter(false).writeInstrument((Instrument)bean, new File(fileName));
			}
			else if (bean instanceof Person) {
				success = new PersonXMLWriter(false).writeObject((Person)bean, new File(fileName));
			}
			// Beans that are neither Instrument nor Person leave success false and also produce
			// the error message.
			if (!success)
				UMH.error(EXPORT_ABORTED.getTranslation(bean.getDisplayName()));
		}
	}
	
}
