/*
 * Reports a bean whose photo album search directory does not exist or differs from where most of
 * its photos lie. The constructor reads the current directory from the album. Correction sets the
 * album's directory to realSearchDir when that exists, otherwise to the configured photo root, and
 * saves the bean's photo part.
 */
package ida.gui.processes.consistency;

import ida.config.general.VRCKeys;
import ida.config.general.VariousConfig;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.photo.PhotoAlbum;
import ida.io.persistence.PersistenceMakros;

import java.io.File;

import tf.base.Trans;

public class WrongPhotoSearchDirInconsistency extends AbstractInconsistency
{
    private final File            realSearchDir;
    /**
     * Stays null when the bean has no photo album at construction time.
     */
    private File                  wrongSearchDir;
    
    private static final Trans    WRONG_SEARCH_DIR = new Trans("WRONG_SEARCH_DIR", "Das eingestellte Fotoverzeichnis '%s' existiert nicht oder die Fotos liegen zum Großteil in einem anderen Verzeichnis (%s)");
    
	public WrongPhotoSearchDirInconsistency(IDABean bean, File realSearchDir)
    {
            super(bean, null);
            this.realSearchDir = realSearchDir;
            PhotoAlbum pa = bean.getPhotoAlbum(true);
            if (pa == null)
        		return;
        	// Taken once at construction, so the description shows the directory as it was then,
        	// even after a correction.
        	this.wrongSearchDir = pa.getSearchDir();
    }
	
	@Override
	public String getDescription()
	{
	        return WRONG_SEARCH_DIR.getTranslation(this.wrongSearchDir, this.realSearchDir);
	}
	
    @Override
    public boolean performCorrection()
    {
        PhotoAlbum pa = bean.getPhotoAlbum(true);
    	// Without an album there is nothing to change, and the correction fails.
    	if (pa == null)
    		return false;
        // Falls back to PHOTO_ROOT_DIRECTORY from VariousConfig when realSearchDir is null or
        // missing on disk.
        if (this.realSearchDir != null && this.realSearchDir.exists())
        {
        	pa.setSearchDir(this.realSearchDir);
        }
        else
        {
        	pa.setSearchDir(VariousConfig.get(VRCKeys.PHOTO_ROOT_DIRECTORY));
        }
        // The save result becomes the corrected flag and the return value.
        return corrected = PersistenceMakros.getInstance().saveBean(bean, false, BeanPart.PHOTOS);
    }
    
    @Override
    public boolean isAutomaticCorrectionAvailable()
    {
    	return true;
    }
}
