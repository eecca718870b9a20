/*
 * Reports a photo entry whose file is missing. Correction removes the photo from its category and
 * saves only the photo part of the bean. No property key is passed, because the problem is not
 * tied to a field. Automatic correction is always offered.
 */
package ida.gui.processes.consistency;

import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.photo.Photo;
import ida.data.photo.PhotoCategory;
import ida.io.persistence.PersistenceMakros;

import tf.base.Trans;

public class MissingPhotoFileInconsistency extends AbstractInconsistency
{
	/**
	 * The photo and the category it is removed from; performCorrection needs both.
	 */
	private final Photo         photo;
    private final PhotoCategory pc;
    
    private static final Trans PHOTO_FILE_NOT_PRESENT = new Trans("PHOTO_FILE_NOT_PRESENT", "Fotodatei '%s' wurde nicht gefunden. Empfohlene Korrektur: Eintrag löschen");
    
	public MissingPhotoFileInconsistency(IDABean bean, PhotoCategory pc, Photo photo)
    {
            super(bean, null);
            this.pc = pc;
            this.photo = photo;
    }
	
	@Override
	public String getDescription()
	{
	        return PHOTO_FILE_NOT_PRESENT.getTranslation(photo.getPhotoFile().getAbsolutePath());
	}
	
    @Override
    public boolean performCorrection()
    {
    	// When removePhoto returns null, nothing is saved and the correction fails.
    	if (pc.removePhoto(photo) == null)
    		return false;
	        PersistenceMakros pm = PersistenceMakros.getInstance();
	        // The save result is stored as corrected and also returned.
	        return corrected = pm.saveBean(bean, false, BeanPart.PHOTOS);
    }
    
    @Override
    public boolean isAutomaticCorrectionAvailable()
    {
    	return true;
    }
}
