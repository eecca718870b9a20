package ida.data.photo;

import ida.base.FileOperations;
import ida.base.gui.basement.UMH;
import ida.core.Application;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.IDABeans;
import ida.io.persistence.PersistenceMakros;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Bewegt ein Album von einem alten in ein neues Verzeichnis (mit einem Dateisystemwahldialog welches neue Verzeichnis)
 *
 */
public class PhotoAlbumMover<B extends IDABean> {

	private static final Trans CANNOT_MOVE_ALBUM = new Trans("CANNOT_MOVE_ALBUM", "Das Fotoalbum konnte nicht nach '%s' verschoben werden. Sind in dem Zielordner wirklich die zugeordneten Fotos vorhanden?");

	private static final Logger log = Logger.getLogger(PhotoAlbumMover.class);

	private final B bean;
	
	public PhotoAlbumMover(B bean) {
		this.bean = bean;
	}
	
	/**
	 * @param oldDir
	 * @return the new album directory or null
	 */
	public File changePhotoDirectory(File oldDir) {
    String volume = FileOperations.getVolume(oldDir);
    File drive=null;
    if (volume != null)
    {
        drive = new File(volume);
    }

    File searchDir;      
    // When the old volume still exists, the chooser starts at the nearest existing ancestor of
    // oldDir. The walk stops at the root, so the start directory may itself be missing.
    if ( (drive != null) && (drive.exists()))
    {
        // nearest existing ancestor of the old directory
        File parent = oldDir;
        while (!parent.exists())
        {
            String parentStr = parent.getParent();
            if (parentStr != null) 
                parent = new File(parentStr);
            else break;
        }
        searchDir = parent;
    }
    else
    {
        searchDir = FileSystemView.getFileSystemView().getDefaultDirectory();
    }

    JFileChooser dc = new JFileChooser(searchDir);
    dc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    // Cancelling the dialog or choosing nothing returns null and leaves the album unchanged.
    int state = dc.showOpenDialog(Application.getApp().getMainFrame());
    if (state == JFileChooser.APPROVE_OPTION)
    {
        File newDir = dc.getSelectedFile();
        if (newDir != null)
        {
        	log.debug("Try to move photo album of object " + bean.getDisplayName() + " from '" + oldDir.getAbsolutePath() + "' to '" + newDir.getAbsolutePath() + "'");
          boolean success = changePhotoDirectory(oldDir, newDir);
          log.info(success ? "photo album moved" : "photo album not moved");
          // The search directory is set and the bean saved only after every affected photo was
          // found in the new directory.
          if (success) {
            bean.getPhotoAlbum(true).setSearchDir(newDir);
            PersistenceMakros.getInstance().saveBean(bean, false, BeanPart.PHOTOS);
            return newDir;
          } else {
        	  UMH.info(CANNOT_MOVE_ALBUM.getTranslation(newDir.getAbsolutePath()));
          }
        }
    }
    return null;	
	}
	
	/** Bewegt ein Fotoalbum in eine neues Verzeichnis, ersetzt dabei jedoch nur noch in den Fotoverzeichnis-Properties
	 * das neue Verzeichnis
	 * Der Basisdateiname an sich wird dabei nicht ver&auml;ndert.<br>
	 * @param oldDirectory das alte Fotoverzeichnis. Es muss nicht exisitieren.
	 *     Unterschiedliche Stringrepresentation bei selber Bedeutung (z.B. UNC-Namen) sind aber problematisch.
	 * @param newDirectory das neue Fotoverzeichnis.
	 * @return true wenn die Bewegung vollst&auml;ndig erfolgreich war (d.h. alle Fotos in
	 * 		die neuen Verzeichnis umgesetzt wurden) 
	 */
	private boolean changePhotoDirectory(File oldDirectory, File newDirectory) {
		if (newDirectory == null)
			throw new IllegalArgumentException("The parameter newDirectory must be not-null");
		if (oldDirectory == null)
			throw new IllegalArgumentException("The parameter oldDirectory must be not-null");

		// Both the replaced and the unshortened form of the old path count as a match, so photos
		// stored under either spelling are moved.
		File oldDirectoryRep = Photo.performPhotoPathReplacements(oldDirectory); 
		if(oldDirectoryRep.equals(oldDirectory)) {
			oldDirectoryRep = Photo.performPhotoPathReplacements(oldDirectory, true); // auch ungekuerzte Pfade nehmen
		}

		PhotoAlbum album = bean.getPhotoAlbum(true);
		StandardCategories stdCats = IDABeans.getStandardPhotoCategories(bean);

		if (album != null) {
			Map<Photo, File> pMap = new HashMap<Photo, File>();
			for (PhotoCategory cat : album.getPhotoCategories()) {
				for (Photo photo : cat.getPhotos()) {
					File pf = photo.getPhotoFile();
					File pParent = pf.getParentFile();
					
					// File.equals compares paths, not the files on disk, so other spellings of the
					// same directory do not match.
					if (pParent.equals(oldDirectory) || pParent.equals(oldDirectoryRep)) {
						File newPhotoFile = changePath(pf, newDirectory);
						// All or nothing: every target is checked before any photo is changed, so
						// an abort leaves all photo paths as they were.
						if(newPhotoFile == null || ! newPhotoFile.exists()) {
							log.warn("abort photo album move: File '" + newPhotoFile.getAbsolutePath() + "' not found in new directory");
							return false;
						}
						pMap.put(photo, newPhotoFile);
					}
				}
			}
			
			for(Photo p: pMap.keySet()) {
				p.setPhotoFile(pMap.get(p));
			}

		} else {
			// An album that does not exist is replaced by an empty one, and this still counts as
			// success.
			bean.setPhotoAlbum(new PhotoAlbum(stdCats));
		}
		
		return true;
	}
	
	private File changePath(File file, File newDirectory) {
		// Only the file name is kept, e.g. /old/x/a.jpg moved to /new becomes /new/a.jpg.
		return new File(newDirectory.getAbsolutePath() + File.separator + file.getName());
	}

}
