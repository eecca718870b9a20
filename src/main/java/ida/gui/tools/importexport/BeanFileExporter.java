/*
 * Copies the files a bean refers to into a per-bean folder under an export directory, and points
 * the bean at the copies. It reads plain File properties, arrays and combined properties
 * (recursively), and the photos in the bean's album. Each source file is copied once; later
 * references reuse the same copy through fileMap. Missing files are collected instead of failing.
 * The folder is created only when the first existing file is found.
 */
package ida.gui.tools.importexport;

import ida.base.FileOperations;
import ida.data.IDABean;
import ida.data.photo.Photo;
import ida.data.photo.PhotoAlbum;
import ida.data.photo.PhotoCategory;
import ida.data.properties.CombinedIDAProperty;
import ida.data.properties.IDADate;
import ida.properties.PropertyGroup;
import ida.properties.PropertyKey;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class BeanFileExporter {
	
	public static final String BEAN_FILE_PATH = "BEAN_FILE_PATH";
	
	/**
	 * BEAN_FILE_PATH wrapped in ${...}; BeanExport registers the export directory under this name
	 * with PathVariableResolver.
	 */
	public static final String BEAN_FILE_PATH_SR = "${"+BEAN_FILE_PATH+"}";

	private final static Logger log = Logger.getLogger(BeanFileExporter.class);
	
	private final IDABean bean;
	
	/**
	 * Stays null until the first existing file is met; its creation also marks that the target
	 * folders have been made.
	 */
	private Map<File,File> fileMap;
	
	private final File exportDir;
	
	private File beanExportDir;
	
	/**
	 * Counts every reference to an existing file, so a file referenced twice counts twice though
	 * it is copied once.
	 */
	private int found = 0;
	
	/**
	 * Missing source files, kept sorted; created only when one is found.
	 */
	private Set<File> notfound;

	/**
	 * @param bean
	 * @param exportDir
	 */
	public BeanFileExporter(IDABean bean, File exportDir) {
		this.bean = bean;
		this.exportDir = exportDir;
	}

	/**
	 * copies the files referenced by the bean into the export directory
	 * @throws IOException
	 */
	public void exportFiles() throws IOException {
		for (PropertyGroup pg : bean.getPropertyGroups()) {
			for (PropertyKey pk: pg.getDefinition().getPropertyKeys()) {
				String pn = pk.getPropertyName();
				if (pn.equals("EXTERNAL_FILE"))
					continue;
				
				Object val = pg.getPropertyValue(pk);
				if (val == null)
					continue;
				
				File ret = exportFiles(val);
				if (ret != null) {
					// Only a property holding a single File is reset here; array entries are
					// replaced in place by the helper.
					if (val instanceof File) {
						try {
							pg.setPropertyValue(pk, ret);
						}
						catch (PropertyVetoException e) {
							log.error("cannot change file path in bean property "+pn, e);
						}
					}
				}
			}
		}
		// Each photo's file is copied and the photo is repointed to the copy inside the helper.
		PhotoAlbum pa = bean.getPhotoAlbum(true);
		if (pa != null) {
			for (PhotoCategory pc : pa.getPhotoCategories()) {
				for (Photo p: pc.getPhotos()) {
					this.exportFiles(p);
				}
			}
		}
	}
	
	/**
	 * 
	 * @param o
	 * @return the copied file, or null
	 * @throws IOException
	 */
	private File exportFiles(Object o) throws IOException {
		
		// Returns the copy for a File or Photo; strings, dates, Integers, arrays and combined
		// properties return null, though arrays and combined values have their File entries
		// replaced in place.
		if (o == null || o instanceof String || o instanceof IDADate || o instanceof Integer)
			return null;
		
		File orig;
			
		if (o instanceof File)
			orig = (File)o;
		else if (o instanceof Photo) {
			Photo p = (Photo)o;
			orig = p.getPhotoFile();
		}
		else {
			if (o instanceof CombinedIDAProperty) {
				CombinedIDAProperty c = (CombinedIDAProperty)o;
				o = c.getValues();
				if (o == null)
					return null;
			}
			if (o.getClass().isArray()) {
				Object[] arr = (Object[])o;
				for (int i=0; i < arr.length; i++) {
					Object e = arr[i];
					File ret = exportFiles(e);
					if (ret != null) {
						if (e instanceof File)
							arr[i] = ret;
					}
				}
			}
			return null;
		}
		if (orig == null)
			return null;
		
		if (!orig.exists()) {
			if (notfound == null)
				notfound = new TreeSet<File>();
			notfound.add(orig);
			return null;
		}

		this.found++;
		
		File target=null;
		// The export directory and its subfolder named by the bean's ID are created together on
		// first use.
		if (fileMap == null) {
			fileMap = new HashMap<File,File>();
			if (!exportDir.exists())
				exportDir.mkdirs();
			beanExportDir = new File(exportDir, bean.getID());
			beanExportDir.mkdir();
		}
		else {
			target = fileMap.get(orig);
		}
		
		if (target == null) {
			// ~ aber noch nicht transferiert. Also jetzt
			
			int nr=0;
			String on = orig.getName();
			int extBeg = on.lastIndexOf('.');
			
			String ext=null;
			if (extBeg != -1)
				ext = on.substring(extBeg);
			
			String baseName = ext == null ? on : on.substring(0, on.length()-ext.length());
			
			String base = beanExportDir.getAbsolutePath()+File.separator+baseName;
			
			// Finds a free name by numbering before the extension: if scan.jpg exists, scan1.jpg,
			// then scan2.jpg and so on are tried. The name is split at the last dot, so
			// archive.tar.gz numbers as archive.tar1.gz.
			while (target == null || target.exists()) {
				StringBuilder tName = new StringBuilder();
				tName.append(base);
				if (nr > 0)
					tName.append(nr);
				if (ext != null)
					tName.append(ext);
				target = new File(tName.toString());
				nr++;
			}

			FileOperations.copyFile(orig, target);
			// Recording the copy lets later references to the same source reuse it.
			fileMap.put(orig, target);
			
		}
		
		if (o instanceof Photo) {
			Photo p = (Photo)o;
			p.setPhotoFile(target);
		}
		
		return target;
	}

	public int getFound() {
		return this.found;
	}
	
}
