/*
 * Shows a bean's photo album as a Swing panel: a north bar to pick the photo root directory, start
 * photo assignment and delete the album, over a center collection panel. setBean must be called
 * before use, but the north bar and photo collection are only added on the first expansion of an
 * enclosing JTaskPaneGroup, which reaches init through propertyChange. Assignment resolves a
 * directory from the editor or the album. If the directory is missing, it tries the configured
 * path replacements and then asks the user to retry or pick another directory, before opening one
 * PhotoFinder window. Validation calls are all delegated to a container bound to the PHOTOS bean
 * part.
 */
package ida.gui.open_beans.photo_album;

import com.l2fprod.common.swing.JTaskPaneGroup;

import ida.base.FileOperations;
import ida.base.IDAIcons;
import ida.base.gui.basement.UMH;
import ida.config.general.VRCKeys;
import ida.config.general.VariousConfig;
import ida.config.user.UserData;
import ida.core.Application;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.data.person.Person;
import ida.data.photo.MiniPhotosManager;
import ida.data.photo.Photo;
import ida.data.photo.PhotoAlbum;
import ida.data.photo.PhotoAlbumMover;
import ida.gui.base_components.photo.PhotoCollectionPanel;
import ida.gui.open_beans.BeanViewer;
import ida.gui.open_beans.instrument.InstrumentPanel;
import ida.gui.tools.valedit.Validatable;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.editors.VFileEditorPanel;
import ida.gui.tools.valedit.editors.VResourceEditorPanel;
import ida.gui.tools.valedit.tools.DefaultValidatableContainer;
import ida.io.persistence.PersistenceMakros;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Panel f\u00fcr Fotos-Kategorien.
 */
public class PhotoAlbumPanel <B extends IDABean> extends JPanel implements Validatable, PropertyChangeListener, BeanViewer<B>{
	private final static  Logger log=Logger.getLogger(PhotoAlbumPanel.class);

	private static final long serialVersionUID = 1L;

	/** Translatables */
	public static final Trans YES =UMH.YES;
	public static final Trans NO =UMH.NO;
	public static final Trans YES_OTHER_DIRECTORY=new Trans("YES_OTHER_DIRECTORY","Ja, aber mit anderem Verzeichnis");
	public static final Trans TRY_AGAIN=new Trans("TRY_AGAIN","Nochmal versuchen?");
	public static final Trans PROBLEM_WITH_PHOTO_ALBUM =new Trans("PROBLEM_WITH_PHOTO_ALBUM","Problem mit Fotoalbum");
	public static final Trans COMPARISON=new Trans("COMPARISON","Vergleich");
	public static final Trans COMPARISON_DESCRIPTION=new Trans("COMPARISON_DESCRIPTION","Vergleich mit Fotos dieser Kategorie in anderen Objekten");

	/**
	 * The %s receives the absolute path of the album's current search directory when chooseFile
	 * asks before switching.
	 */
	public static final Trans ALBUM_ALREADY_REFERENCED_TO_DIRECTORY =new Trans("ALBUM_ALREADY_REFERENCED_TO_DIRECTORY","Das Fotoalbum ist bereits mit dem Verzeichnis '%s' verbunden.\n Wollen Sie wirklich ein anderes w\u00e4hlen und damit die bisherige Zuordnung l\u00f6schen?");
	public static final Trans ALBUM_ALREADY_REFERENCED_TO_DIRECTORY_TITLE =new Trans("ALBUM_ALREADY_REFERENCED_TO_DIRECTORY_TITLE","Verzeichnis wechseln und Zuordnung l\u00f6schen?");
	public static final Trans PHOTO_DIRECTORY_OF_INSTRUMENT=new Trans("PHOTO_DIRECTORY_OF_INSTRUMENT","Fotoverzeichnis:");
	
	public static final Trans ASSIGNMENT=new Trans("ASSIGNMENT","Zuordnung");
	public static final Trans ASSIGNMENT_DESCRIPTION=new Trans("ASSIGNMENT_DESCRIPTION","Angegebenes Verzeichnis nach Fotos durchsuchen und Miniaturen zuordnen");
	/**
	 * The %s receives the volume that FileOperations.getVolume extracts from the missing photo
	 * directory.
	 */
	public static final Trans DRIVE_NOT_CONNECTED=new Trans("DRIVE_NOT_CONNECTED","Das Laufwerk %s ist nicht erreichbar.");
	public static final Trans PHOTO_DIR_NOT_FOUND_TITLE=new Trans("PHOTO_DIR_NOT_FOUND_TITLE","Fotoverzeichnis nicht gefunden");
	
	public static final Trans REALLY_DELETE_PHOTO_ALBUM=new Trans("REALLY_DELETE_PHOTO_ALBUM","Fotoalbum wirklich l\u00f6schen?");
	public static final Trans NO_PHOTO_DIRECTORY_DEFINED=new Trans("NO_PHOTO_DIRECTORY_DEFINED","Kein Fotoverzeichnis angegeben");
	public static final Trans ERROR_DURING_INIT =new Trans("ERROR_DURING_INIT","Fehler w\u00e4hrend der Initialisierung des Fotoalbums");

	public static final Trans PHOTO_DIR_NOT_FOUND=new Trans("PHOTO_DIR_NOT_FOUND","Das Fotoverzeichnis '%s' konnte nicht gefunden werden.");
	
	/** Validator */
	private final DefaultValidatableContainer valCont=new DefaultValidatableContainer(this, BeanPart.PHOTOS);
	
	/** Norden f\u00fcr das Rootdir-VFileEditor und den PhotoAlbum Button */
	private JPanel northPanel = null;
	
	/** Panel f\u00fcr alle Kategorien */
	private PhotoCollectionPanel photoCollectionPanel = null;
	
	/** Bean for this Panel */
	private B bean = null;
	
	/** Edits the root directory */
	private  VFileEditorPanel rootDirEditor=null;

	/** Scanning dialog */
	private PhotoFinder<B> instrumentPhotoFinder;

	/**
	 * Like deleteButton, this is null until getNorthPanel runs, which is why setEditable builds
	 * the north panel first.
	 */
	private JButton assignmentButton;

	private JButton deleteButton;
	
	/** 
	 * Constructor
	 * requires call setBean() before use!<p>
	 * 
	 */
	public PhotoAlbumPanel(){
		this.setLayout(new BorderLayout());
	}


	/**
	 * view() only loads photos if the collection panel already exists; otherwise loading waits
	 * until init. Edit rights are applied after viewing, and setEditable builds the north panel if
	 * needed.
	 */
	public void setBean(B bean) {
		this.bean = bean;
		view();		
		if (!UserData.isAllowedEdit(bean)){
			setEditable(false);
		}
	}

	
	
	public B getBean(){
		return bean;
	}
	
	
	/**
	 * Reports a problem to the user and asks if it should be repaired by choosing
	 * a new dir.
	 * Remembers the new dir in bean
	 * @param message
	 * @param oldPhotoDirectory 
	 * @return if choosing should be tried again
	 */
	private boolean aksAndTryChangePhotoAlbumDirectory(String message,File oldPhotoDirectory) {
		// The three labels are translated on each call, and the chosen button is later matched by
		// its text.
		String YES_OPTION = YES.getTranslation();
		String NO_OPTION = NO.getTranslation();
		String OTHER_DIRECTORY=YES_OTHER_DIRECTORY.getTranslation();
		String[] options = new String[]{YES_OPTION,OTHER_DIRECTORY,NO_OPTION};
		// Translations may hold the two characters backslash and n instead of a line break; they
		// are turned into real line breaks for the dialog.
		message=message.replace("\\n", "\n");
		// showOptionDialog returns the index of the pressed button in options, so 0 means retry
		// with the same directory, 1 means choose another one and 2 means stop. The second button
		// is the default.
		int opInt = JOptionPane.showOptionDialog(Application.getApp().getMainFrame(), 
				message, 
				PROBLEM_WITH_PHOTO_ALBUM.getTranslation(), 
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE, 
				null,     //do not use a custom Icon
				options,  //the titles of buttons
				options[1]); //default button title
		// A dialog closed without a choice counts as No.
		if (opInt == JOptionPane.CLOSED_OPTION) {
			return false;
		}
		String op =  options[opInt];
		log.debug("Asked User: '" + message + "'; chosen: '" + op + "'");
		// Yes means retry with the current directory. Another directory counts as a retry only if
		// the mover returned a directory.
		if (op != null) {
			if (op .equals(YES_OPTION)) {
				return true;
			} else if (op.equals(OTHER_DIRECTORY)) {
				File newDir = changePhotoAlbumDirectory(oldPhotoDirectory);
				return newDir!=null;
			}
		}
		return false;
	}

	/**
	 * Requests the user to choose a new directory for the PhotoAlbum.
	 * @param oldPhotoDirectory 
	 * @return the new dir or null, if it was not changed
	 */
	private File changePhotoAlbumDirectory(File oldPhotoDirectory) {
		// The mover's result is written to the editor as is, so assignPhotos can read the new
		// directory back from it.
		PhotoAlbumMover <B> mover = new PhotoAlbumMover<B>(bean);
		File newDir = mover.changePhotoDirectory(oldPhotoDirectory);
		//apply
		rootDirEditor.setVal(newDir);
		return newDir;
	}

	/**
	 * Sets if controls are enabled
	 * @param b
	 */
	public void setEditable(boolean b) {
		getNorthPanel(); //make sure controls are already created
		rootDirEditor.setEditable(b);
		assignmentButton.setEnabled(b); 
		deleteButton.setEnabled(b);
	}

	/**
	 * Returns the Panel with PhotoAlbum Chooser and PhotoAlbum Button
	 */
	public JPanel getNorthPanel() {
		// Built once and reused. The editor and both buttons are created here and nowhere else.
		if (northPanel == null) {
			northPanel = new JPanel();
			northPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			
			rootDirEditor=new VFileEditorPanel(false) {
				private static final long serialVersionUID = 1L;

				@Override
				protected void chooseFile() {
					// If the album already has a search directory and at least one photo, the user
					// must confirm first. On OK, categories are reset to the standard set before
					// the file chooser opens. Cancel leaves the album and directory untouched.
					PhotoAlbum fa = bean.getPhotoAlbum(true);
					if (fa!=null && fa.getSearchDir() !=null && fa.getPhotoCount() >0){
						int op = JOptionPane.showConfirmDialog(this, 
								ALBUM_ALREADY_REFERENCED_TO_DIRECTORY.getTranslation(fa.getSearchDir().getAbsolutePath()),
								ALBUM_ALREADY_REFERENCED_TO_DIRECTORY_TITLE.getTranslation(),
								JOptionPane.OK_CANCEL_OPTION);
						if (op!=JOptionPane.OK_OPTION){
							return;
						}
						fa.getPhotoCategories().clear();
						fa.addStandardCategorys();
					}
					super.chooseFile();
				}
			};
			rootDirEditor.getTextField().setColumns(40);
			// The start directory is chosen in order: the album's search directory, then the
			// configured photo root, and if that path does not exist, the alternative that
			// MiniPhotosManager gives for it.
			File rootFile=null;
			if (bean!=null && bean.getPhotoAlbum(true)!=null){
				rootFile=bean.getPhotoAlbum(false).getSearchDir();
			}
			if (rootFile==null){
				rootFile=VariousConfig.get(VRCKeys.PHOTO_ROOT_DIRECTORY);
			}
			if (!rootFile.exists()){
				rootFile=MiniPhotosManager.getAlternativePhoto(rootFile);
			}
			
			rootDirEditor.setVal(rootFile);
			rootDirEditor.setFileSearchMode(VResourceEditorPanel.FileSearchMode.DIR);
			northPanel.add(new JLabel(PHOTO_DIRECTORY_OF_INSTRUMENT.getTranslation()));
			northPanel.add(rootDirEditor);
			
			assignmentButton=new JButton(ASSIGNMENT.getTranslation());
			assignmentButton.setToolTipText(ASSIGNMENT_DESCRIPTION.getTranslation());
			assignmentButton.addActionListener(e->assignPhotos());
			northPanel.add(assignmentButton);
			
			deleteButton=new JButton("Album L\u00f6schen");
			northPanel.add(deleteButton);
			deleteButton.addActionListener( e->deleteAlbum());
		}
		return northPanel;
	}

	private void assignPhotos() {
		// Directory order: the editor value, then the album's search directory; with neither, a
		// warning is shown and nothing is scanned.
		File sFile = rootDirEditor.getVal();
		
		if(sFile==null){
			PhotoAlbum pa = bean.getPhotoAlbum(false);
			if (pa!=null){
				sFile=pa.getSearchDir();
			}			
			if(sFile==null){
				log.warn(NO_PHOTO_DIRECTORY_DEFINED.getTranslationLog());
				UMH.warn(NO_PHOTO_DIRECTORY_DEFINED.getTranslation());
				return;
			}
		}

		// This stays null unless the directory was only found after path replacement; PhotoFinder
		// then receives the configured replacement list.
		String [] replacements=null;
		
		// Example: if the stored directory is missing but performPhotoPathReplacements yields an
		// existing path, that path is scanned without asking. Only if both are missing is the user
		// asked.
		if (!sFile.exists()) {
			log.debug("Photo directory " + sFile.getAbsolutePath() + " not found");
			File nFile=Photo.performPhotoPathReplacements(sFile);
			if (nFile.exists()){
				replacements = VariousConfig.get(VRCKeys.PHOTO_PATH_REPLACEMENTS);
				sFile=nFile;
				log.debug("Photo directory '" + sFile.getAbsolutePath() + "' parts replaced, found "+nFile.getAbsolutePath());
			} else{
				StringBuilder msg = new StringBuilder(PHOTO_DIR_NOT_FOUND.getTranslation(sFile.getAbsolutePath()));
				// Wenn aber das Laufwerk nicht exisiert dann sag das auch.
				String volume = FileOperations.getVolume(sFile);
				if(!FileOperations.doesVolumeExist(volume)){
					msg.append("\n");
					msg.append(DRIVE_NOT_CONNECTED.getTranslation(volume));
				}
				msg.append("\n");
				msg.append(TRY_AGAIN.getTranslation());
				
				if (!aksAndTryChangePhotoAlbumDirectory(msg.toString(), sFile)) {
					return;
				}
				// After a retry the directory is read back from the editor when it holds one, which may
				// be a newly chosen one. It is not checked again for existence.
				updatePhotosPanel();
				if (rootDirEditor.getVal()!=null){
					sFile=rootDirEditor.getVal();
				}
			}
		}
		
		// At most one finder window is kept. If it is still displayable it is just brought to
		// front, and the newly resolved directory is not passed to it.
		if (instrumentPhotoFinder != null && instrumentPhotoFinder.isDisplayable()){
			instrumentPhotoFinder.toFront();
		}else{
			instrumentPhotoFinder = new PhotoFinder<B>(this,bean, sFile, replacements);
		}
	}

	
	/**
	 * Nothing happens when the bean has no album. Confirmation uses the default yes/no/cancel
	 * dialog, whose Yes value equals OK_OPTION. Only the PHOTOS part of the bean is saved.
	 */
	public void deleteAlbum(){
		if(bean.getPhotoAlbum(true)==null){return;}
		int op = JOptionPane.showConfirmDialog(Application.getApp().getMainFrame(), REALLY_DELETE_PHOTO_ALBUM.getTranslation());
		if (op== JOptionPane.OK_OPTION){
			bean.setPhotoAlbum(null);
			PersistenceMakros.getInstance().saveBean(bean, false, new BeanPart[]{BeanPart.PHOTOS});
			photoCollectionPanel.update();
		}
	}
	
	/**
	 * Returns the center panel prepared for listing photos
	 */
	public JPanel getPhotosPanel() {
		// init also checks this field to tell whether the panel has already been built.
		if (photoCollectionPanel == null) {
			photoCollectionPanel =new PhotoAlbumCollectionPanel();
		}
		return photoCollectionPanel;
	}
	
	
	
			
			/**
			 * Photo collection whose category buttons open a comparison with other objects
			 */
			private class PhotoAlbumCollectionPanel extends PhotoCollectionPanel {

				private static final long serialVersionUID = 1L;

				@Override
				protected JButton getButton(final PhotoPanel p) {
					// One compare button is made per category panel p. It opens a comparison table
					// for p's category with this bean when the bean is an Instrument or a Person;
					// for other bean types the click does nothing.
					JButton compareButton =new JButton(IDAIcons.getIconLED("images"));
					compareButton.addActionListener(e-> {
						// Alle anderen InstrumentPhotoPanels sammeln
						if (bean instanceof Instrument){
							new ChoosablePhotoCompareInstrumentsTablePanel(new Instrument []{(Instrument)bean}, p.cat);
						}else if (bean instanceof Person){
							new ChoosablePhotoComparePersonsTablePanel(new Person []{(Person) bean}, p.cat);
						}
					});
					compareButton.setText(COMPARISON.getTranslation());
					compareButton.setToolTipText(COMPARISON_DESCRIPTION.getTranslation());
					return compareButton;
				}
			}



	/**
	 * These validation methods forward to valCont unchanged.
	 */
	public boolean undo() {
		return valCont.undo();
	}
	public void startValidating() {
		valCont.startValidating();
	}
	public ValidationState getValidationState() {
		return valCont.getValidationState();
	}
	public String getChangesInformationMessage() {
		return valCont.getChangesInformationMessage();
	}
	public void addValidationStateChangedListener(
			PropertyChangeListener validationStateChangedListener) {
		valCont.addValidationStateChangedListener(validationStateChangedListener);
	}
	public PropertyChangeListener removeValidationStateChangedListener( PropertyChangeListener listener) {
		return valCont.removeValidationStateChangedListener(listener);
	}

	/**
	 * Only the expansion of a JTaskPaneGroup (new value TRUE) triggers init; collapse events and
	 * other properties are ignored.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		 // if it's a "colapse / expand" event... used in the GUI to show/hide subviews
		if (evt.getPropertyName().equals("expanded") && evt.getSource() instanceof JTaskPaneGroup && evt.getNewValue()==Boolean.TRUE){
			this.init();
		}
	}

	/**
	 * Runs its body once: after getPhotosPanel has set the collection panel, later calls return
	 * true, even if view failed the first time. Any Throwable is logged and reported to the user,
	 * and false is returned.
	 */
	private boolean init() {
		if(this.photoCollectionPanel==null){
			try {
				//add photosPanel to this:
				add(getNorthPanel(),BorderLayout.NORTH);
				add(getPhotosPanel(),BorderLayout.CENTER);
				return view();
			}catch (Throwable t){
				log.error(ERROR_DURING_INIT.getTranslation(),t);
				UMH.error(ERROR_DURING_INIT.getTranslation(), t );
				return false;
			}
		}
		return true;
	}
	
	
	
	
	
	private boolean view() {
		// Returns true when there is no bean or no collection panel yet, so setBean before init
		// does nothing. Loading starts only if the collection panel accepts the single-bean array.
		if(this.bean!=null&&this.photoCollectionPanel!=null){
			if(!this.photoCollectionPanel.view(new IDABean[]{this.bean}, null, null)){return false;}
			this.photoCollectionPanel.startLoad();
		}
		return true;
	}
	
	/**
	 * Every bean type reuses InstrumentPanel's photos caption here.
	 */
	public String getValidationDisplayName() {
		return InstrumentPanel.PHOTOS.getTranslation();
	}
	

	public Set<IDABean> saveToBeans() {
		return valCont.saveToBeans();
	}

	public boolean checkLeaveOk() {
		return valCont.checkLeaveOk();
	}
	
	/**
	 * Does nothing before init. Loading restarts only if update reports success.
	 */
	public  void updatePhotosPanel(){
		if(photoCollectionPanel!=null){
			if(!this.photoCollectionPanel.update()){return;}
			this.photoCollectionPanel.startLoad();
		}
	}
}
