package ida.gui.open_beans.photo_album;

import ida.base.gui.basement.UMH;
import ida.base.gui.basement.WindowTools;
import ida.config.view.VCKeys;
import ida.config.view.ViewConfig;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.IDABeans;
import ida.data.instrument.Instrument;
import ida.data.photo.Photo;
import ida.data.photo.PhotoAlbum;
import ida.data.photo.PhotoCategory;
import ida.data.photo.StandardCategories;
import ida.expressions.Condition;
import ida.gui.base_components.photo.PhotoCollectionPanel;
import ida.gui.open_beans.BeanViewer;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.Validator;
import ida.gui.tools.valedit.tools.DefaultControlledCloseable;
import ida.gui.tools.valedit.tools.DefaultValidatableContainer;
import ida.io.persistence.PersistenceMakros;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**GUI um ein Foto zu finden und zuzuordnen.
 *
 */
public class PhotoFinder<B extends IDABean> extends JFrame implements BeanViewer<B>, PhotoContainer, ValidatableElement, PropertyChangeListener {
    private static final Trans PHOTO_ASSIGNMENT = new Trans("PHOTO_ASSIGNMENT", "Fotozuordnung %s");
    private static final Trans BACK = new Trans("BACK", "<< zurück <<");
    private static final Trans FORWARD = new Trans("FORWARD", ">> weiter >>");
    private static final Trans CONTAINS_X_PHOTOS = new Trans("CONTAINS_X_PHOTOS", "Beinhaltet %d Fotos");
	private static final Trans SAVE_AND_CLOSE = new Trans("SAVE_AND_CLOSE", "Speichern und Schließen");
    private static final Trans SAVE = new Trans("SAVE", "Speichern");
    private static final Trans REVERT = new Trans("REVERT", "Zurücksetzen");
    private static final Trans CANCEL = new Trans("CANCEL", "Schließen");
	private static final Trans NO_CHANGES_TO_SAVE = new Trans("NO_CHANGES_TO_SAVE", "Es gibt keine Änderungen, die gespeichert werden müssten");
    private static final Trans CANNOT_SAVE_INVALID_CHANGES = new Trans("CANNOT_SAVE_INVALID_CHANGES", "Speichern nicht möglich, da Änderungen nicht erlaubt/invalid");
	private static final Trans NO_IMAGES_FOUND_IN_DIR = new Trans("NO_IMAGES_FOUND_IN_DIR", "Keine Bilder gefunden in '%s'");
    private static final Trans ALL_ASSIGNED = new Trans("ALL_ASSIGNED", "Alles zugeordnet");
    private static final Trans CHOOSE_INSTRUMENT_TYPE_FIRST = new Trans("CHOOSE_INSTRUMENT_TYPE_FIRST", "Bitte erst Instrumenttyp auswählen.");
    private static final Trans MISSING_PHOTO_CONFIG_FOR_TYPE = new Trans("MISSING_PHOTO_CONFIG_FOR_TYPE", "Keine Fotokonfiguration für %s gefunden.");
    private static final Trans PERSONS = new Trans("PERSONS", "Personen");
    /**
     * This stays null until the first getCols call and is never reset.
     */
    private Integer cols = null;

	@Override
	public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**Bilder-Formate die gefunden werden sollen.
	 * 
	 */
	public static final Set<String> photoEndings = new HashSet<>();
	
    static{
        photoEndings.add("tif");
        photoEndings.add("tiff");
        photoEndings.add("jpg");
        photoEndings.add("jpeg");
        photoEndings.add("gif");
        photoEndings.add("png");
        photoEndings.add("iif");
    }
    private static final Logger log = Logger.getLogger(PhotoFinder.class);
    private static final long serialVersionUID = 1L;
    protected File dir; //Das Verzeichnis, das durchsucht wird
    protected List<Photo> photosInDirectory; //Die Bilder im Directory
    protected List<Photo> photosUnassigned; //Die Bilder im Directory, die noch nicht zugeordnet wurden
    protected PhotoAlbumPanel<B> mainPanel; //Das MainPanel vom PhotoAlbum (um updaten zu können)
    private final DefaultControlledCloseable closeSupport = new DefaultControlledCloseable(this,
	    this, BeanPart.PHOTOS);
    protected B bean;
    protected int currentPhotoNr;
    protected Photo currentPhoto;
    protected AddCategoryPanel<B> addCategoryPanel;
    protected JButton cancelButton;
    protected JPanel categoriesPanel;
    protected JLabel directoryLabel;
    protected PhotoLabel miniViewer;
    protected PhotoAlbum photoAlbum;
    protected JButton returnButton;
    protected JPanel rightPanel;
    protected JButton saveButton;
    protected JButton saveAndCloseButton;
    protected JLabel titleLabel;
    protected final DefaultValidatableContainer valCont = new DefaultValidatableContainer(this, BeanPart.PHOTOS);
    protected JButton weiterButton;
    protected JButton zurueckButton;
    private Dimension catSize;

    /** Instantiates a new PhotoFinder.
     *
     * @param panel        The main panel of the photo album
     * @param bean         The bean whose photos are assigned
     * @param dir          The directory to search for photos
     * @param replacements if not null, photos are also checked against their original path
     */
    public PhotoFinder(PhotoAlbumPanel<B> panel, B bean, File dir, String[] replacements) {
	// Without standard categories no frame content is built. A warning is shown and the
	// constructor returns, so the frame is neither filled nor made visible.
	StandardCategories stdCats = IDABeans.getStandardPhotoCategories(bean);
	if (stdCats == null) {
	    // An instrument without a type gets a request to choose one first. Other beans get the
	    // missing-configuration message, naming the instrument type or PERSONS for
	    // non-instruments.
	    if (bean instanceof Instrument  && ((Instrument) bean).getType() == null) {
		UMH.warn(CHOOSE_INSTRUMENT_TYPE_FIRST.getTranslation());
	    } else {
	    	Trans type;
	    	if (bean instanceof Instrument){
	    	    type = ((Instrument) bean).getType().getName();
	    	} else {
	    		type = PERSONS;
	    	}
	    	UMH.warn(MISSING_PHOTO_CONFIG_FOR_TYPE.getTranslation(type));
	    }
	    return;
	}
	setTitle(PHOTO_ASSIGNMENT.getTranslation(panel.getBean().getDisplayName()));
	// init members
	mainPanel = panel;
	this.bean = bean;
	this.dir = dir;
	setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	// get list from dir
	photosInDirectory = searchOrigs(dir);
	if (photosInDirectory == null) {
	    dispose();
	    return;
	}
	// Both sorts rely on the natural order of Photo.
	Collections.sort(photosInDirectory);
	// Nicht zugeordnete raussortieren
	if (bean.getPhotoAlbum(true) != null) {
	    // The capacity is kept at least 1 because the album may hold more photos than the
	    // directory. With 10 files and 12 album photos the difference is -2, which ArrayList would
	    // reject.
	    photosUnassigned = new ArrayList<>(Math.max(1, photosInDirectory.size() - bean.getPhotoAlbum(true).getPhotoCount()));
	    if (bean.getPhotoAlbum(true) != null) {
		for (Photo dirPhoto : photosInDirectory) {
		    PhotoAlbum pa = bean.getPhotoAlbum(true);
		    if (pa.contains(dirPhoto))
			continue;
		    // if replacements are made
		    if (replacements != null) {
			// check if orig is in album
			File dirPhotoFile = dirPhoto.getPhotoFile();
			File origDirPhoto = Photo.performPhotoPathReplacements(dirPhotoFile, true);
			// This is an identity comparison. The album is checked a second time only when the
			// replacement call returns a different File object.
			if (dirPhotoFile != origDirPhoto && pa.contains(new Photo(origDirPhoto)))
			    continue;
		    }
		    // would not have been continued if album contained item
		    photosUnassigned.add(dirPhoto);
		}
	    }
	} else {
	    photosUnassigned = new ArrayList<>(photosInDirectory.size());
	    photosUnassigned.addAll(photosInDirectory);
	}
	Collections.sort(photosUnassigned);
	// Clone for this frame
	PhotoAlbum album;
	// The frame edits the clone() result, or a new album built from the standard categories. The
	// bean receives it only in saveToBeans.
	if (bean != null && bean.getPhotoAlbum(true) != null)
	    album = bean.getPhotoAlbum(true).clone();
	else
	    album = new PhotoAlbum(stdCats);
	// setVal must run before setContentPane below. Building the right panel creates the category
	// grid through getCols, and getCols reads photoAlbum.
	setVal(album);
	// add default categories
	setContentPane(getMainPanel());
	for (PhotoCategory cat : album.getSortedCategorys()) {
	   addCategory(cat);
	}
	addCategoryPanel = new AddCategoryPanel<B>(this, this.getCatSize(), stdCats);
	this.addCategoryPanel(addCategoryPanel);
	//Direkt einsteigen
	setCurrentPhoto(0);
	valCont.startValidating();
	
	// deaktivere save-Buttons
	saveAndCloseButton.setEnabled(false);
	saveButton.setEnabled(false);
	// deaktiviere return-Button
	returnButton.setEnabled(false);
	// Valuelistener hinzufügen
	valCont.addValidationStateChangedListener(this);
	// GUI anzeigen
	pack();
	Dimension min = this.getSize();
	// The window is enlarged by 250 pixels each way over the packed size. For example, 800x500
	// becomes 1050x750.
	Dimension pref = new Dimension(min.width+250, min.height+250);
	this.setPreferredSize(pref);
	this.setSize(pref);
	WindowTools.centerWindow(this, 0.9, 0.9);
	setVisible(true);
    }

    /**Editable oder nicht? (nur über setEditable() settbar. hier wird bislang nur editable festgestellt.
     * 
     */
    private boolean editable = true;

	/** Gets required or calculated column number of the photofinder
	 * @return
	 */
	private Integer getCols() {
		if(cols == null){
	        // The result is cached in cols, so categories added later never change the column
	        // count. One extra slot is counted for the add-category panel. Example: 7 categories
	        // give all = 8, sqrt 2, plus 1 = 3. 30 categories give 31, sqrt 5, plus 1 = 6, capped
	        // to 5. The result always lies between 3 and 5.
	        int all = photoAlbum.getSortedCategorys().length+1; //inkl. AddPhotoCategory
             int square = (int) Math.sqrt(all);
             square++;
             cols = Math.min(square, 5);
             cols = Math.max(cols, 3);
		}
		return cols;
	}

	/** Gets or calculates required size of PhotoCategoryPanels
	 * @return
	 */
	private Dimension getCatSize() {
		if(catSize == null){
            // If the scroller has not been laid out yet, its size is 0x0 and the minimums of 100
            // by 50 apply. The size is computed once and reused for every category panel,
            // including ones added later.
            Dimension avail =  this.getRightScroller().getSize();
            int aw = avail.width;
            int ah = avail.height;
            //x,y von photoCategoryPanel
             int all = photoAlbum.getSortedCategorys().length+1; //inkl. AddPhotoCategory
             int cols = this.getCols();
             
             // This is ceiling division. Example: a 900x600 viewport, 8 slots and 3 columns give 3
             // rows, w = 300 - 9 = 291 and h = 200 - 11 = 189. h is then kept between 50 and 200,
             // and w at least 100.
             int rows = all / cols + ((all %  cols) > 0 ? 1 : 0);

             int w = aw/cols - 9;
             int h = ah/rows - 11;
             w = Math.max(w, 100);
             h = Math.max(h, 50);
             h = Math.min(h, 200);
             catSize = new Dimension(w,h);
		}
		return catSize;
	}

	/**Fügt Kategorie dem PhotoFinder hinzu
     * @param photoCategory
     */
    public void addCategory(PhotoCategory photoCategory) {
    	PhotoCategoryPanel cat = new PhotoCategoryPanel(photoCategory, this, getCatSize());
	    List<Photo> photoList = photoCategory.getPhotos();
	    if (photoList != null) {
		cat.addPhotos(photoList);
	    }
	    this.addCategoryPanel(cat);
	    this.valCont.addValidatable(cat);
    }

    /**Fügt Kategorie hinzu
     * @param categoryPanel
     */
    public void addCategoryPanel(CategoryPanel categoryPanel){
    	this.getCategoriesPanel().add(categoryPanel);
    }

    /**Fügt ein Photo hinzu zu den unzugeordneten Fotos
     * @see ida.gui.open_beans.photo_album.PhotoContainer#addPhoto(ida.data.photo.Photo)
     */
    @Override
	public void addPhoto(Photo photo) {
        // Duplicates by equals are ignored. A photo that is accepted is appended and becomes
        // current.
        if (!this.photosUnassigned.contains(photo)) {
            if (isPresent(photo)) {
                this.photosUnassigned.add(photo);
                this.setCurrentPhoto(photosUnassigned.size() - 1);
            }
        }
    }

    /**Prüft ob das Photo evtl. vorhanden ist
     * @param photo Das angefragte Photo
     * @return true wenn das Photo existiert oder existieren sollte
     */
    private boolean isPresent(Photo photo) {
        File pf = photo.getPhotoFile();
        if (pf == null) {
            return false; // hä!?!
        }
        if (pf.exists()) {
            return true; // o.k.
        }
        File parent = pf.getParentFile();
        if (parent == null) {
            return false; // wird ja wohl mal ein relative location sein
        }
        // The rule is: an existing file counts; a missing file counts only when its parent
        // directory is also missing; a null file or a path without a parent never counts.
        return !parent.exists(); // nur wenn nicht parent existiert, ists aus (sonst ist photo einfach nur neu, jetzt bereits vorhanden)
    }

    /**Registriert einen neuen ValidationStateChanged-Listener beim PhotoFinder.
     * @see ida.gui.tools.valedit.ValidatableElement#addValidationStateChangedListener(java.beans.PropertyChangeListener)
     */
    @Override
	public void addValidationStateChangedListener(PropertyChangeListener validationStateChangedListener) {
        valCont.addValidationStateChangedListener(validationStateChangedListener);
    }

    /**Macht die letzten Änderungen rückgängig.
     * @see ida.gui.tools.valedit.ValidatableElement#undo()
     */
    @Override
	public boolean undo() {
	return valCont.undo();
    } // undo

    private JPanel getCategoriesPanel() {
        if (categoriesPanel == null) {
            categoriesPanel = new JPanel();
            // Zero rows lets the grid add rows as needed for the fixed column count.
            categoriesPanel.setLayout(new GridLayout(0, this.getCols(), 5, 5));
        }
        return categoriesPanel;
    }

    /**Liefert das aktuelle Photo.
     * @return Das aktuelle Photo.
     */
    @Override
    public Photo getCurrentPhoto(){
    	return this.currentPhoto;
    }
    
    /**Liefert das Bean, das gerade betrachtet wird.
     * @see ida.gui.open_beans.BeanViewer#getBean()
     */
    @Override
	public B getBean() {
	return bean;
    }

     /**Persitenz-Support implementieren.
     **/

    /* (non-Javadoc)
     * @see ida.utilities.PersistentChangedChecker#getChangesInformationMessage()
     */
    @Override
	public String getChangesInformationMessage() {
	return valCont.getChangesInformationMessage();
    }

    private JPanel getLeftPanel() {
	// Left Panel mit Vorschaubild, Foto-Name, zurück und weiter-Button
	Photo noPhotoPhoto = PhotoCollectionPanel.getNoPhotoPhoto(bean);
	int size = ViewConfig.get(VCKeys.PHOTO_MINIATURE_SIZE);
	miniViewer = new PhotoLabel(size, noPhotoPhoto);
	miniViewer.setBorder(BorderFactory.createLineBorder(Color.black));
	// Schriftzug mit Foto-Name
	titleLabel = new JLabel();
	titleLabel.setPreferredSize(new Dimension(size, 50));
	titleLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 20));
	titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
	// Schriftzug mit Verzeichniss-Name
	String path = dir.getAbsolutePath();
	// Only the last 60 characters are kept, so the label text is at most 63 characters before the
	// photo count.
	if (path.length() > 60)
	    path = "..." + path.substring(path.length() - 60);
	directoryLabel = new JLabel(path + " (" +CONTAINS_X_PHOTOS.getTranslation(photosInDirectory.size()) + ")");
	directoryLabel.setMaximumSize(new Dimension(60, 100));
	directoryLabel.setHorizontalAlignment(SwingConstants.CENTER);
	directoryLabel.setHorizontalTextPosition(SwingConstants.CENTER);
	directoryLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 10));
	directoryLabel.setHorizontalAlignment(SwingConstants.CENTER);
	JPanel dirPanel = new JPanel(new TableLayout(new double[][] {
		{ TableLayout.PREFERRED },
				{ TableLayout.PREFERRED,10 }
					}));
        dirPanel.add(directoryLabel,"0,0");

	JPanel leftPanel = new JPanel(new BorderLayout());
	leftPanel.add(titleLabel, BorderLayout.NORTH);
	leftPanel.add(miniViewer, BorderLayout.CENTER);
	JPanel buttonPanel = new JPanel();
	zurueckButton = new JButton(BACK.getTranslation());
        zurueckButton.setMnemonic(KeyEvent.VK_LEFT);
	weiterButton = new JButton(FORWARD.getTranslation());
        weiterButton.setMnemonic(KeyEvent.VK_RIGHT);

		// The arrow keys click the buttons only while one of the two buttons has focus.
		KeyListener listener = new KeyAdapter(){
                    @Override
                    public void keyReleased(KeyEvent e) {
                        int kc = e.getKeyCode();
			if (kc == KeyEvent.VK_LEFT){
                            zurueckButton.doClick();
                            return;
                        }
			if (kc == KeyEvent.VK_RIGHT){
                            weiterButton.doClick();
                            return;
                        }
		        }
		};
		zurueckButton.addKeyListener(listener);
		weiterButton.addKeyListener(listener);

	buttonPanel.add(zurueckButton);
    	zurueckButton.addActionListener(e -> lastPhoto());
	buttonPanel.add(weiterButton);
        weiterButton.addActionListener(e -> nextPhoto());
	leftPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
	JPanel surrounding = new JPanel(new BorderLayout());
	surrounding.add(dirPanel, BorderLayout.NORTH);
	surrounding.add(leftPanel, BorderLayout.CENTER);
	surrounding.add(buttonPanel, BorderLayout.SOUTH);
	JPanel surrounding2 = new JPanel();
	surrounding2.add(surrounding);
	Dimension size2 = new Dimension(surrounding.getPreferredSize().width+20, surrounding.getPreferredSize().height);
	surrounding2.setPreferredSize(size2);
	return surrounding2;
    }

    /**Liefert die Komponente in MainTabPanel, die aktuell für den Benutzer sichtbar ist.
     * @see ida.gui.open_beans.BeanViewer#getMainComponent()
     */
    @Override
	public JComponent getMainComponent() {
		return this.categoriesPanel;
	}

	private JPanel getMainPanel() {
		JPanel mainPanel = new JPanel(new BorderLayout());

		// linkes Panel vertikal zentriert
		JPanel leftPanel = new JPanel(new TableLayout(new double[][] {
						{ TableLayout.PREFERRED },
								{ TableLayout.FILL, TableLayout.PREFERRED, TableLayout.FILL }
									}));
		leftPanel.add(getLeftPanel(),"0,1");
		mainPanel.add(leftPanel, BorderLayout.WEST);
		mainPanel.add(getRightScroller(), BorderLayout.CENTER);
		return mainPanel;
	}

    private JScrollPane rightScroller;

    private JScrollPane getRightScroller(){
        if(rightScroller == null){
            rightScroller = new JScrollPane(this.getRightPanel());
            // Each scroll step moves 50 pixels and each block moves 500 pixels.
            rightScroller.getVerticalScrollBar().setUnitIncrement(50);
            rightScroller.getVerticalScrollBar().setBlockIncrement(500);
        }
        return rightScroller;
    }

    /**Liefert das Photo-Album, das manipuliert wird.
     * @return Das Photo-Album
     */
    public PhotoAlbum getPhotoAlbum(){
    	return this.photoAlbum;
    }
    
    private JPanel getRightPanel() {
	if (rightPanel == null) {
	    rightPanel = new JPanel();
	    rightPanel.setLayout(new BorderLayout());
	    JPanel rightButtons = new JPanel();
	    saveAndCloseButton = new JButton(SAVE_AND_CLOSE.getTranslation());
	    saveAndCloseButton.addActionListener(e -> {
            // If there is nothing to save, the message appears and the close check still follows.
            save();
            if (tryClose()) dispose();
        });
	    saveButton = new JButton(SAVE.getTranslation());
	    saveButton.addActionListener(e -> save());
	    returnButton = new JButton(REVERT.getTranslation());
	    returnButton.addActionListener(e -> valCont.undo());
	    cancelButton = new JButton(CANCEL.getTranslation());
	    cancelButton.addActionListener(e -> {
            if (tryClose()) dispose();
        });
	    rightButtons.add(saveAndCloseButton);
	    rightButtons.add(saveButton);
	    rightButtons.add(returnButton);
	    rightButtons.add(cancelButton);
	    rightPanel.add(getCategoriesPanel(), BorderLayout.CENTER);
	    rightPanel.add(rightButtons, BorderLayout.SOUTH);
	}
	return rightPanel;
    }

    /**Liefert das Photo-Album.
     * @see ida.gui.tools.valedit.ValidatableElement#getVal()
     */
    @Override
	public Object getVal() {
	return photoAlbum;
    }

    /**Liefert zurück, ob gültige Änderungen/Angaben existieren.
     * @see ida.gui.tools.valedit.ValidatableElement#getValidationState()
     */
    @Override
	public ValidationState getValidationState() {
	return valCont.getValidationState();
    }

    /**Wechselt zum vorherigen Foto.
     *
     */
    public void lastPhoto(){
	int lastPhotoNr = this.currentPhotoNr - 1;
	if(lastPhotoNr < 0){
	    // This wraps to the end. With 5 photos, index 0 goes to 4. With none, the index becomes -1
	    // and ALL_ASSIGNED is shown.
	    lastPhotoNr = this.photosUnassigned.size()-1;
	}
	this.setCurrentPhoto(lastPhotoNr);
    }

    /**Wechselt zum nächsten Foto.
     *
     */
    public void nextPhoto(){
	int nextPhotoNr = this.currentPhotoNr + 1;
	// This wraps to the start. With 5 photos, index 4 goes to 0.
	if(nextPhotoNr > this.photosUnassigned.size()-1){
	    nextPhotoNr = 0;
	}
	this.setCurrentPhoto(nextPhotoNr);
    }

    /**Handelt auf Veränderungen Der Komponenten des PhotoFinders.
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
	public void propertyChange(PropertyChangeEvent evt) {
	if (evt.getPropertyName().equals("validationState")) {
	    // deaktivere oder aktivere save-Buttons
	    boolean savePossible = false;
	    // deaktivere/aktiviere return-Button
	    boolean returnPossible = true;
	    ValidationState vs = (ValidationState) evt.getNewValue();
	    // ValidChange enables saving. NothingChanged disables revert. Invalid leaves revert on and
	    // saving off.
	    if (vs.equals(ValidationState.ValidChange)) {
		savePossible = true;
	    } else if (vs.equals(ValidationState.NothingChanged)) {
		returnPossible = false;
	    }
	    saveButton.setEnabled(savePossible);
	    saveAndCloseButton.setEnabled(savePossible);
	    returnButton.setEnabled(returnPossible);
	}
    }

    /**Löscht ein Photo bei den nichtzugeordneten Bildern.
     * @see ida.gui.open_beans.photo_album.PhotoContainer#removePhoto(ida.data.photo.Photo)
     */
    @Override
	public Photo removePhoto(Photo photo) {
        if(!editable){
            // A read-only finder removes nothing and returns null.
            return null;
        }
        Photo current = this.getCurrentPhoto();
	// Only the current photo is removed. For any other photo the list stays unchanged, but the
	// current photo is still returned.
	if (current!=null && current.equals(photo)) {
	    photosUnassigned.remove(photo);
	    // Removing the last entry moves the index back one. With 5 photos and index 4, the index
	    // becomes 3. Removing the only photo gives -1, which shows ALL_ASSIGNED.
	    if (currentPhotoNr == photosUnassigned.size()) {
                currentPhotoNr--;
            }
	    this.setCurrentPhoto(currentPhotoNr);
	}
	return current;
    }

    /* (non-Javadoc)
     * @see ida.gui.tools.valedit.ValidatableElement#removeValidationStateChangedListener(java.beans.PropertyChangeListener)
     */
    @Override
	public PropertyChangeListener removeValidationStateChangedListener(PropertyChangeListener validationStateChangedListener) {
        return valCont.removeValidationStateChangedListener(validationStateChangedListener);
    }

    /**Sucht nach Fotos im Verzeichnis.
     * @param dir Das Verzeichniss, dessen Ordner durchsucht werden soll.
     * @return  Eine Liste von gefundenen Photos im Directory
     */
    protected List<Photo> searchOrigs(File dir){
        if (!dir.exists()) {
            log.warn(dir.getAbsolutePath()+" is no existing directory!");
            // A null result makes the constructor dispose the frame and return. The same happens
            // below when the directory holds no matching files.
            return null;
        }
	// This overrides the DISPOSE_ON_CLOSE set in the constructor, so closing the window always
	// goes through tryClose and disposes only when leaving is allowed. For a missing directory the
	// method returns before this point and the earlier setting stays.
	setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	addWindowListener(new WindowAdapter() {
	    @Override
	    public void windowClosing(WindowEvent e) {
		if (tryClose()) {
		    dispose();
		}
        }
    });
        List<File> photoFiles = searchPhotosInDir(dir);
        List<Photo> photos = new ArrayList<>(photoFiles.size());
        for (File child : photoFiles) {
            photos.add(new Photo(child));
        }
        if (photos.isEmpty()) {
            log.warn(NO_IMAGES_FOUND_IN_DIR.getTranslationLog(dir.getAbsolutePath()));
            UMH.warn(NO_IMAGES_FOUND_IN_DIR.getTranslation(dir.getAbsolutePath()));
            return null;
        }
        if (log.isDebugEnabled()) {
            log.debug(photos.size() + "photos found in "+dir.getAbsolutePath());
        }

        return photos;
    }

    /**Gibt eine Liste von Fotos in einem bestimmten Verzeichniss zurück.
     * @param dir Das zu durchsuchende Verzeichnis
     * @return Im Verzeichnis gefundene Fotos als Liste
     */
    public static List<File> searchPhotosInDir(File dir) {
        // listFiles returns null when dir is not a readable directory, which leads to the empty
        // list. Only the non-empty result is modifiable.
        File[] photos = dir.listFiles(PhotoFinder::isPhotoFile);
        if (photos != null) {
            return new ArrayList<>(Arrays.asList(photos));
        }
        return Collections.emptyList();
    }
    
    /**Prüft, ob eine gegebene Datei eine Fotodatei ist.
     * @param file Die zu prüfende Datei
     * @return true wenn es eine Fotodatei ist, sonst false
     */
    private static boolean isPhotoFile(File file) {
    	if(file==null || !file.isFile()){
    		return false;
    	} else {
			String fn = file.getName();
			//Ohne Dateiendung keine Fotodatei
			int endPoint = fn.lastIndexOf('.');
			if(endPoint==-1){
				return false;
			}
			String extension = fn.substring(endPoint+1).toLowerCase();
			String name = fn.substring(0,endPoint).toLowerCase();
			// Extension and name are compared in lower case, so "A.JPEG" is accepted and
			// "x_MINI.png" is rejected. Files without a dot and directories are never photo files.
			return !name.endsWith("_mini") && photoEndings.contains(extension);
    	}
    }

    /**Setzt ein bestimmtes Photo zum currentPhoto.
     * @param nr Die Position des Photos in den Nichtzugeordneten Photos (0-basierend)
     */
    public void setCurrentPhoto(int nr){
    	// The index is stored even when out of range, so lastPhoto and nextPhoto continue from it.
    	// In range, the title reads, for example, "name (3/10)" for index 2 of 10.
    	this.currentPhotoNr = nr;
        if (!this.photosUnassigned.isEmpty() && nr >= 0
                && this.photosUnassigned.size() > nr) {
            this.currentPhoto = this.photosUnassigned.get(nr);
            this.setCurrentPhoto(currentPhoto, currentPhoto.getName()
                    + " (" + (nr+1) + "/" + photosUnassigned.size() + ")");
        } else {
            this.currentPhoto = null;
            this.setCurrentPhoto(null,
                    ALL_ASSIGNED.getTranslation());
        }
    }

    /**Gibt ein bestimmtes Photo direkt an die GUI-Komponenten.
     * @param photo Das photo, das angezeigt werden soll
     * @param name Wenn null: den tatsächlichen Photo-Namen verwenden
     */
    public void setCurrentPhoto(Photo photo, String name) {
	if (name == null) {
	    // With a null name, the current photo must not be null.
	    name = currentPhoto.getName();
	    
	}
	titleLabel.setText(name);
	miniViewer.setPhoto(currentPhoto);
    }

    /**Setzt das Bean, das gerade betrachtet wird.
     * @see ida.gui.open_beans.BeanViewer#setBean(ida.data.IDABean)
     */
    @Override
	public void setBean(B bean) {
	this.bean = bean;
    }

	/**Setzt das PhotoAlbum, das manipuliert wird.
     * @see ida.gui.tools.valedit.ValidatableElement#setVal(java.lang.Object)
     */
    @Override
	public void setVal(Object o) {
	// Null values, values that are not albums, and albums equal to the current one leave
	// photoAlbum unchanged.
	if (o != null && o instanceof PhotoAlbum && !o.equals(photoAlbum)) {
	    this.photoAlbum = (PhotoAlbum) o;
	}
    }

    /**Startet die Validierung.
     * @see ida.gui.tools.valedit.ValidatableElement#startValidating()
     */
    @Override
	public void startValidating() {
	valCont.startValidating();
    }

    /**Prüft, ob das Fenster geschlossen werden darf.
     * @return true wenn das Fenster geschlossen werden darf
     */
    private boolean tryClose() {
	return closeSupport.checkLeaveOk();
    }

    /**Liefert den Anzeigenamen zurück.
     * @see ida.gui.tools.valedit.ValidatableElement#getValidationDisplayName()
     */
    @Override
	public String getValidationDisplayName() {
	    return PhotoAlbumPanel.ASSIGNMENT.getTranslation();
	}

    /**Der Anzeigename ist fest, der Wert wird ignoriert.
     * @see ida.gui.tools.valedit.ValidatableElement#setValidationDisplayName(java.lang.String)
     */
    @Override
	public void setValidationDisplayName(String validationDisplayName) {
	}

    /**Speichert das Photo-Album in der Persitenz und updated das Main-Panel.
     * @see #saveToBeans()
     */
    private void save() {
        if(!editable){
            return;
        }

        // Persistence runs only when saveToBeans returned a set, that is, only on a valid change.
        // Only the PHOTOS part is written.
        if (this.saveToBeans() != null) {
            //Persistens aktualisieren
            PersistenceMakros.getInstance().saveBean(bean,false,new BeanPart[]{BeanPart.PHOTOS});
        }
    }

    /**Speichert das BeanPart in den Beans.
     * @see ida.data.BeanPart
     */
    @Override
	public Set<IDABean> saveToBeans() {
    	if(!editable){
            return null;
        }
        ValidationState vs = valCont.getValidationState();
        // Nothing changed and Invalid each show a message and return null. Callers treat null as
        // "not saved".
        if (ValidationState.NothingChanged == vs) {
            JOptionPane.showMessageDialog(this, NO_CHANGES_TO_SAVE.getTranslation());
            return null;
        } else if (ValidationState.Invalid == vs) {
            JOptionPane.showMessageDialog(this, CANNOT_SAVE_INVALID_CHANGES.getTranslation());
            return null;

        } else if (ValidationState.ValidChange == vs) {
            // The album goes to the bean before the search directory is stored on it.
            bean.setPhotoAlbum(photoAlbum);
            photoAlbum.setSearchDir(dir);
            //Buttons deaktivieren und Listeners neu Starten
            valCont.startValidating();
                
            // MainPanel updaten
            mainPanel.updatePhotosPanel();
            Set<IDABean> changedBeans = new HashSet<>();
            changedBeans.add(bean);
            return changedBeans;
        }
        return null;
    }

    /**Validierungsbedingungen werden nicht unterstützt.
     * @see ida.gui.tools.valedit.ValidatableElement#setValidationCondition(ida.expressions.Condition)
     */
    @Override
	public void setValidationCondition(Condition condition) {
	}

    /**Liefert immer null.
     * @see ida.gui.tools.valedit.ValidatableElement#getValidator()
     */
    @Override
	public Validator getValidator() {
	    return null;
	}

    /**Prüft, ob gerade die Erlaubnis besteht dieses Fenster zu verlassen.
     * @see ida.gui.tools.valedit.Closeable#checkLeaveOk()
     */
    @Override
	public boolean checkLeaveOk() {
	   return valCont.checkLeaveOk();
	}

    @Override
    public void addValueChangeListener(PropertyChangeListener vc) {
        //TODO implementieren
    }
}
