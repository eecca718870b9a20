/*
 * Copies the files an imported bean refers to from wherever they are into the application's image
 * path, under a folder built from the bean's id prefix and number, and repoints the bean at the
 * copies. It walks the same properties, arrays, combined properties and album photos as the export
 * side, skips links and numbers, and copies each source once via fileMap. An existing target of
 * equal length is reused instead of copied. After the photos are handled, the album's search
 * directory is set to the folder of the last photo's target.
 */
package ida.gui.tools.importexport;

import ida.base.FileOperations;
import ida.base.config.PathResolver;
import ida.data.IDABean;
import ida.data.links.BeanLink;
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
public class BeanFileImporter {
	
	private final static Logger log = Logger.getLogger(BeanFileImporter.class);
	
	
	/**
	 * Same placeholder as BeanFileExporter, so both sides use one path variable name.
	 */
	public static final String BEAN_FILE_PATH_SR = BeanFileExporter.BEAN_FILE_PATH_SR; 

	private final IDABean bean;
	
	private Map<File,File> fileMap;
	
	private final File sourceDir;
	
	private File targetDir;
	
	private int found = 0;
	
	private Set<File> notfound;

	/**
	 * @param bean
	 * @param sourceDir
	 */
	public BeanFileImporter(IDABean bean, File sourceDir) {
		this.bean = bean;
		this.sourceDir = sourceDir;
	}

	/**
	 * copies the files referenced by the bean into the image directory
	 * @throws IOException
	 */
	public void importFiles() throws IOException {
		for (PropertyGroup pg : bean.getPropertyGroups()) {
			for (PropertyKey pk: pg.getDefinition().getPropertyKeys()) {
				String pn = pk.getPropertyName();
				if (pn.equals("EXTERNAL_FILE"))
					continue;
				
				Object val = pg.getPropertyValue(pk);
				if (val == null)
					continue;
				
				// Only a property holding a single File is reset; array entries are replaced in
				// place by the helper.
				File ret = importFiles(val);
				if (ret != null) {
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
		PhotoAlbum pa = bean.getPhotoAlbum(true);
		if (pa != null) {
			// target holds only the last photo's result, so the search directory is set only when
			// that last photo produced a file.
			File target = null;
			for (PhotoCategory pc : pa.getPhotoCategories()) {
				for (Photo p: pc.getPhotos()) {
					target = this.importFiles(p);
				}
			}
			if (target != null)
				pa.setSearchDir(target.getParentFile());
		}
	}
	
	
	/**
	 * 
	 * @param o
	 * @return the copied file, or null
	 * @throws IOException
	 */
	private File importFiles(Object o) throws IOException {
		
		// Links, numbers, strings and dates cannot hold files and are skipped.
		if (o == null || o instanceof String || o instanceof IDADate || o instanceof Number 
				|| o instanceof BeanLink)
			return null;
		
		File orig=null;
		
		if (o instanceof File)
			orig = (File)o;
		else if (o instanceof Photo) {
			Photo p = (Photo)o;
			orig = p.getPhotoFile();
		}
		else if (o instanceof CombinedIDAProperty) {
			CombinedIDAProperty c = (CombinedIDAProperty)o;
			// The combined values are walked as an array; File entries are replaced in place and
			// the call returns null.
			return importFiles(c.getValues());
		}
		else {
			if (o.getClass().isArray()) {
				Object[] arr = (Object[])o;
				for (int i=0; i < arr.length; i++) {
					Object e = arr[i];
					File ret = importFiles(e);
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
		// On first use the target folder is made as <image path>/<id prefix>/<id nr>.
		if (fileMap == null) {
			fileMap = new HashMap<File,File>();
			if (!sourceDir.exists())
				sourceDir.mkdirs();
			
			// ~ NICHT KONFIG. NUR BILDER!
			targetDir = new File(PathResolver.getImagePath(), this.bean.getIDPrefix()+File.separator+this.bean.getIDNr());
			targetDir.mkdirs();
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
			
			// E.g. for a.jpg: an existing a.jpg of equal length is reused without copying; one of
			// another length moves on to a1.jpg, then a2.jpg, and so on.
			String base = targetDir.getAbsolutePath()+File.separator+baseName;
			
			// an existing file with the same length is reused, otherwise a new name is chosen
			while (target == null || (target.exists() && orig.length() != target.length())) {
				StringBuilder tName = new StringBuilder();
				tName.append(base);
				if (nr > 0)
					tName.append(nr);
				if (ext != null)
					tName.append(ext);
				target = new File(tName.toString());
				nr++;
			}

			// copy only if no matching file exists yet
			if (!target.exists()) {
				FileOperations.copyFile(orig, target);
			}
			
			// Mapped whether the file was copied or reused, so repeated references resolve to the
			// same target.
			fileMap.put(orig, target);
			
		}
		
		if (o instanceof Photo) {
			Photo p = (Photo)o;
			// Photos are repointed here, since their file is not a property value set by the
			// caller.
			p.setPhotoFile(target);
		}
		
		return target;
	}

	public int getFound() {
		return this.found;
	}
	
}
