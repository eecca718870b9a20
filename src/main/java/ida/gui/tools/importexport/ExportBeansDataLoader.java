package ida.gui.tools.importexport;

import ida.base.config.PathResolver;
import ida.base.config.PathVariableResolver;
import ida.base.gui.basement.UMH;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.gui.persistent_objects.DataLoaderListener;
import ida.io.idp.POPackageManager;
import ida.io.persistence.PersistenceMakros;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

import tf.base.HPLogManager;
import tf.base.Trans;

/**
 * Exports beans in the background and informs listeners about the progress.
 */
public class ExportBeansDataLoader<B extends IDABean> extends SwingWorker<List<B>, B>{
	private static final Logger log = Logger.getLogger(ExportBeansDataLoader.class);
	private static final Trans EXPORT_BEANS = new Trans("EXPORT_BEANS", "Exportiere Objekte");
	
	/**
	 * Used as given. Its length is the progress total and the count in the final message.
	 */
	private final B[] beans;
	private final ExportConfig settings;
	private long begin;

	private List<B> exportList;
	
	/**
	 * Creates a new exporter that exports chosen beans with the given settings
	 * @param beans the chosen beans
	 * @param settings the export configuration
	 */
	public ExportBeansDataLoader(B[] beans, ExportConfig settings) {
		this.beans=beans;
		this.settings=settings;
	}

	@Override
	protected List<B> doInBackground() throws Exception {
		// The progress total is set first, even when there is nothing to export.
		initProgress(EXPORT_BEANS.getTranslation(), beans.length);
		exportList = new ArrayList<>(beans.length);
		begin = System.currentTimeMillis();
		if(beans.length==0){
			log.debug("No objects to export");
			return exportList;
		}else
			log.debug("export beans, Sum:"+beans.length);
		// A missing exportFiles setting counts as false.
		Boolean exportFiles = settings.getPropertyValue(ExportKeys.exportFiles);
		if(exportFiles==null)
			exportFiles = false;
		ExportFormat format = settings.getPropertyValue(ExportKeys.format);
		
		
		final File directory;
		// IDP writes into a fresh temp directory named with the current date and time, which is
		// packed and signed after the loop. Other formats write straight into the configured
		// exportFile location.
		if(format == ExportFormat.IDP) {
			//idp format should first save beans to temp dir
			directory = new File(PathResolver.getTempDir().getAbsolutePath()+File.separator+"IDPExport"+HPLogManager.getDateTime());
			directory.mkdirs();
			
			// While files are exported for IDP, ${BEAN_FILE_PATH} points to the temp directory. It
			// is reset to null at the end of this method.
			if(exportFiles==Boolean.TRUE) {
				//update path export for now
				PathVariableResolver.getInstance().setSpecialPathVariable(directory, BeanFileExporter.BEAN_FILE_PATH_SR);
			}
		}else
			directory = settings.getPropertyValue(ExportKeys.exportFile);
			
		//collect excluded link prefixes, so that these links will not be exported
		final String[] excludedLinks= settings.getPropertyValue(ExportKeys.excludedLinks);
		// Null means no links are excluded. Together with exportFiles it also decides whether
		// beans are cloned.
		Set<String> exclude=null;
		if(excludedLinks!=null)
			exclude = Stream.of(excludedLinks).collect(Collectors.toSet());
		
		final PersistenceMakros pm = PersistenceMakros.getInstance();
		int excluded=0;
		
		for(B bean : beans) {
			if(this.isCancelled())
				break;
			// All parts of the bean are loaded before it is cloned or written.
			pm.loadToBean(bean, false, BeanPart.ALL);
			// The file name comes from the loaded bean. Without excluded links or file export, the
			// loaded bean itself is written, not a clone.
			String fileName = directory.getAbsolutePath()+File.separator+BeanExport.getBeanXMLFileName(bean);
			//clone bean, so the bean in cache is not modified
			if(exportFiles||exclude!=null)
				bean = (B) bean.clone();
			
			if(exclude!=null)
				excluded+=BeanExport.deleteLinks(bean,exclude);
			
			//export files
			if(exportFiles) {
				BeanFileExporter exp = new BeanFileExporter(bean, directory);
				exp.exportFiles();
			}
			
			//export xml of cloned bean - should be after exportFiles to use the actual file paths
			BeanExport.saveBean(format,bean, fileName);
			//update model and result
			exportList.add(bean);
			// publish hands the bean to process(), which advances progress.
			publish(bean);
		}
		
		if(format == ExportFormat.IDP) {
			//pack IDP 
			POPackageManager.packAndSign(directory, settings);
		}
		
		if(excluded>0) log.debug("excluded "+excluded+" links from export to beans with prefixes in "+Arrays.toString(excludedLinks));
		pm.fireBeanUpdate(BeanPart.ALL);
		Collections.sort(exportList);
		
		PathVariableResolver.getInstance().setSpecialPathVariable(null, null);
		
		return exportList;
	}

	/**
	 * doInBackground and process read this list, so listeners should be added before the worker
	 * starts.
	 */
	private final List<DataLoaderListener> listeners = new ArrayList<>(1);

	/**
	 * Inform export table about progress
	 * @param listener the listener to inform about the progress
	 */
	public void addListener(DataLoaderListener listener) {listeners.add(listener);}

	
	private void initProgress(String name, int allCount) {
		for (DataLoaderListener listener : listeners) {
			listener.initProgress(name, allCount);
		}
	}
	
	@Override
	protected void process(List<B> chunks) {
		for(B bean : chunks) {
			increaseProgress();
		}
	}

	private void increaseProgress() {
		for (DataLoaderListener listener : listeners) {
			listener.incrementProgressValue(null);
		}
	}
	
	@Override
	protected void done() {
		boolean failed = false;
		try {
			get();
		} catch (CancellationException e) {
			// a cancelled run is reported like a finished one
		} catch (InterruptedException | ExecutionException e) {
			log.error("problem running export loader", e);
			failed = true;
		}
		log.debug(exportList.size()+" of "+beans.length+" bean exports done in "+(System.currentTimeMillis()-begin)+"ms");
		if(!failed) {
			final String message = BeanExport.EXPORT_DONE_MSG.getTranslation(beans.length,settings.getPropertyValue(ExportKeys.exportFile).getAbsolutePath());
			UMH.info(message);
		}
		// Runs after doInBackground ends, so every listener gets finishProgress once per run.
		for (DataLoaderListener l : listeners) {
			l.finishProgress();
		}
	}
	
	/**
	 * Test only. Set if a problem occurred in {@link #doInBackground()}.
	 */
	public static boolean testproblem=false;
	/**
	 * Test only: Starts the doInBackground process, but does so dangerously on the current thread for test result visibility
	 */
	public void start() {
		// Calling doInBackground directly never triggers done(), so listeners get no
		// finishProgress from this method.
		try {
			doInBackground();
		}catch(Exception e) {
			log.error("problem running export loader",e);
			testproblem=true;
		}
			
	}
}
