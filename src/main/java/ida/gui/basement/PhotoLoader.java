/*
 * Lets the user choose which photo originals should get miniature files: either every photo under
 * a chosen directory tree, or every existing photo file linked from saved instrument and person
 * beans. Each original is paired with its miniature file for one side size, and a second question
 * narrows the pairs to missing or outdated miniatures. The remaining pairs go to a dialog that
 * runs a PhotoLoaderWorker on its own thread, shows progress, the next path and a preview label,
 * and offers pause/continue and cancel. The static stdSizeKey is shared state, so preloadPhotos
 * must set it before any pairs are built.
 */
package ida.gui.basement;

import ida.base.Env;
import ida.base.IDAStringOperations;
import ida.base.gui.basement.UMH;
import ida.base.gui.basement.WindowTools;
import ida.config.filepaths.FileConfig;
import ida.config.general.VRCKeys;
import ida.config.general.VariousConfig;
import ida.config.view.VCKeys;
import ida.config.view.ViewConfig;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.data.person.Person;
import ida.data.photo.MiniPhotosManager;
import ida.data.photo.Photo;
import ida.data.photo.PhotoAlbum;
import ida.data.photo.PhotoCategory;
import ida.gui.open_beans.photo_album.PhotoFinder;
import ida.gui.open_beans.photo_album.PhotoLabel;
import ida.gui.persistent_objects.DataLoaderListener;
import ida.gui.persistent_objects.SwingWorkerRunnable;
import ida.io.persistence.Persistence;
import ida.io.persistence.PersistenceMakros;
import ida.io.persistence.szi.InstrumentBinSerializer;
import ida.properties.PropertyKey;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileSystemView;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * The dialog is both the progress listener registered on its worker and the action listener of its
 * two buttons, so worker callbacks and button clicks all land in this class.
 */
public class PhotoLoader extends JDialog implements DataLoaderListener, ActionListener {
    private static final Logger log = Logger.getLogger(PhotoLoader.class);
    private static final long serialVersionUID = 1L;
    private static final Trans PRELOAD_PHOTO_OPTION_LOAD_DIR_RECURSIVE = new Trans(
	    "PRELOAD_PHOTO_OPTION_LOAD_DIR_RECURSIVE", "Verzeichnisbaum komplett vorladen");
    private static final Trans PRELOAD_PHOTO_OPTION_RELOAD_EXISTING = new Trans("PRELOAD_PHOTO_OPTION_RELOAD_EXISTING",
	    "Bestehende Fotoverlinkungen (neu) vorladen");
    private static final Trans PRELOAD_PHOTO_OPTION_MEASSAGE = new Trans("PRELOAD_PHOTO_OPTION_MEASSAGE",
	    "Vorladen von Fotominiaturen hilft für verzögerungsfreies Arbeiten mit grossen Fotodateien.\nWelche Fotos sollen vorgeladen werden?");
    private static final Trans PRELOAD_PHOTO_OPTION_TITLE = new Trans("PRELOAD_PHOTO_OPTION_TITLE",
	    "Vorladen von Fotominiaturen");
    private static final Trans LOAD = new Trans("LOAD", "Lade %d/%d: %s");
    private static final Trans CANCEL = new Trans("CANCEL", "Abbruch");
    private static final Trans PAUSE = new Trans("PAUSE", "Pause");
    private static final Trans PAUSED = new Trans("PAUSED", "(pausiert)");
    private static final Trans CONTINUE = UMH.CONTINUE;
    private static final Trans CLOSE = new Trans("CLOSE", "Schließen");
    private static final Trans LOAD_RESULT = new Trans("LOAD_RESULT", "%d von %d Fotos geladen in %s");
    /**
     * Size key for the miniature files that pairs point to, set at the start of every
     * preloadPhotos(Window, int) call and read by toMiniPair and getExisting; it is static, so one
     * preload run's key holds until the next run sets it.
     */
    static String stdSizeKey;
    /**
     * Name of the FileConfig property that remembers the last directory chosen for a recursive
     * preload.
     */
    private static final String FILE_PATH_CONFIG_KEY = "PHOTO_PRELOAD";
    private static final Trans PHOTO_FILTER_MESSAGE_TITLE = new Trans("PHOTO_FILTER_MESSAGE_TITLE",
	    "Vorladen von Fotominiaturen: Filter");
    private static final Trans PHOTO_FILTER_MESSAGE = new Trans("PHOTO_FILTER_MESSAGE",
	    "Für welche der %d Fotos sollen Miniaturansichten neu vorgeladen werden?");
    private static final Trans FILTER_OPTION_LOAD_ALL = new Trans("RECURSIVE_LOAD_OPTION_LOAD_ALL", "Alle %d");
    private static final Trans FILTER_OPTION_LOAD_UNLOADED = new Trans("FILTER_OPTION_LOAD_UNLOADED", "Nur %d fehlende");
    private static final Trans FILTER_OPTION_LOAD_OLD = new Trans("FILTER_OPTION_LOAD_OLD", "Nur %d veraltete");
    private static final Trans FILTER_OPTION_LOAD_OLD_AND_MISSING = new Trans("FILTER_OPTION_LOAD_OLD_AND_MISSING",
	    "Fehlende und veraltete");
    public static final Trans REACHED_RAM_LIMIT_WHEN_LOADING_IMAGE = new Trans("REACHED_RAM_LIMIT_WHEN_LOADING_IMAGE",
	    "Speichergrenze erreicht beim Versuch die Bilddatei '%s' zu laden. Es werden ab jetzt nur noch Fotodateien kleiner als %s vorgeladen.");
    private final JProgressBar jProgressBar;
    private final JLabel loadLabel;
    /**
     * Number of pairs handed to the dialog; it is both the progress bar maximum and the total
     * shown in the label texts.
     */
    private final int amount;
    private final JButton pauseContinueButton;
    private final JButton cancelButton;
    private final PhotoLoaderWorker plw;
    private final Thread thread;
    private final long startTime;
    private final PhotoLabel photoLabel;
    /**
     * Length of the longest label text set so far, updated whenever a longer text appears.
     */
    private int longestText = 0;

    /**
     * Fragt, welche Fotos vorgeladen werden sollen, und startet das Vorladen der Miniaturen in der Seitenlänge
     * {@code sideSize}.
     * 
     * @param sideSize
     */
    public static void preloadPhotos(Window owner, int sideSize) {
	// The square side size becomes the key, e.g. sideSize 200 gives getDimKey of a 200 by 200
	// dimension; this must happen before getPhotosInDir or getExisting builds pairs.
	stdSizeKey = MiniPhotosManager.getDimKey(new Dimension(sideSize, sideSize));
	String[] options = new String[] { PRELOAD_PHOTO_OPTION_LOAD_DIR_RECURSIVE.getTranslation(),
		PRELOAD_PHOTO_OPTION_RELOAD_EXISTING.getTranslation() };
	String message = PRELOAD_PHOTO_OPTION_MEASSAGE.getTranslation();
	int optionType = JOptionPane.OK_CANCEL_OPTION;
	String title = PRELOAD_PHOTO_OPTION_TITLE.getTranslation();
	int messageType = JOptionPane.QUESTION_MESSAGE;
	Icon icon = null;
	String initialValue = options[0];
	// With the two custom options the result is their index, 0 or 1, or CLOSED_OPTION when the
	// dialog is closed without a choice.
	int option = JOptionPane.showOptionDialog(owner, message, title, optionType, messageType, icon, options,
		initialValue);

	if (option == JOptionPane.CLOSED_OPTION) {
	    return;
	}

	if (option == 0) {
	    // getPhotosInDir returns null when the user cancels or nothing is found; load ignores
	    // null, so no dialog appears.
	    load(owner, getPhotosInDir(owner), PRELOAD_PHOTO_OPTION_LOAD_DIR_RECURSIVE.getTranslation());
	    return;
	}
	if (option == 1) {
	    load(owner, getExisting(), PRELOAD_PHOTO_OPTION_RELOAD_EXISTING.getTranslation());
	    return;
	}
    }

    public static void preloadPhotos(Window owner) {
	// Uses the configured miniature size, which is also the preview size the dialog constructor
	// reads.
	int size = ViewConfig.get(VCKeys.PHOTO_MINIATURE_SIZE);
	preloadPhotos(owner, size);
    }

    private static MiniPair[] getPhotosInDir(Window owner) {
	FileConfig fconfig = FileConfig.getInstance();
	PropertyKey<File> fileKey = fconfig.createPropertyKeyByName(FILE_PATH_CONFIG_KEY);
	File initial = fconfig.getPropertyValue(fileKey);
	// Start directory fallback chain: last chosen preload directory, then the configured photo
	// root, then the user's home directory; each step is used only if it is non-null and exists.
	if (initial == null || !initial.exists()) {
	    initial = VariousConfig.get(VRCKeys.PHOTO_ROOT_DIRECTORY);
	    if (initial == null || !initial.exists()) {
		initial = FileSystemView.getFileSystemView().getHomeDirectory();
	    }
	}

	JFileChooser fc = new JFileChooser(initial);
	fc.setMultiSelectionEnabled(false);
	fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	int state = fc.showOpenDialog(owner);
	// A cancelled chooser yields null, which load treats as nothing to do.
	if (state != JFileChooser.APPROVE_OPTION) {
	    return null;
	}

	File chosen = fc.getSelectedFile();
	if (chosen == null || !chosen.isDirectory()) {
	    return null;
	}

	try {
	    // Stores the choice as the next start directory; a veto is only logged and the scan still
	    // runs.
	    fconfig.setPropertyValue(fileKey, chosen);
	} catch (PropertyVetoException e) {
	    log.warn("unexpected exception", e);
	}

	List<File> allLoadList = searchPhotosRecursive(chosen);
	if (allLoadList.isEmpty()) {
	    return null;
	}

	return toMiniPair(allLoadList);
    }

    /**
     * Lombok builds equals and hashCode from both fields, so the HashSet in getExisting keeps one
     * pair per original and miniature combination.
     */
    @Getter
    @EqualsAndHashCode
    @ToString
    static class MiniPair {
	private File miniFile;
	private File orig;

	/**
	 * @return true, falls das Original neuer als die Miniatur ist; false, falls keine Miniaturdatei gesetzt ist.
	 */
	public boolean needsUpdate() {
	    if (miniFile == null) {
		return false;
	    }
	    return orig.lastModified() > miniFile.lastModified();
	}
    }

    static MiniPair[] toMiniPair(List<File> origs) {
	// Keeps the order of the input list, one pair per file.
	return origs.stream().map(PhotoLoader::toMiniPair).toArray(MiniPair[]::new);
    }

    static MiniPair toMiniPair(File file) {
	MiniPair m = new MiniPair();
	m.orig = file;
	// miniFile may be null; filter and needsUpdate both treat null as a missing miniature.
	m.miniFile = MiniPhotosManager.getMiniFile(m.orig, stdSizeKey);
	return m;
    }

    /**
     * Depth-first: photos directly in dir come first, then the results of each subdirectory in
     * turn. Results are appended to the list PhotoFinder returns, so that list must be mutable.
     */
    static List<File> searchPhotosRecursive(File dir) {
	List<File> list = PhotoFinder.searchPhotosInDir(dir);
	File[] childDirs = dir.listFiles(File::isDirectory);
	// listFiles returns null on an I/O error, so such a directory adds only its own photos.
	if (childDirs != null) {
	    for (File f : childDirs) {
		list.addAll(searchPhotosRecursive(f));
	    }
	}
	return list;
    }

    /**
     * Union of instrument and person photos; the set keeps a file linked by both kinds of bean
     * only once, and a null result for either class is skipped.
     */
    private static Set<File> getAllPersistentPhotos() {
	Set<File> set = new HashSet<>();
	Set<File> allPersistentPhotos = getAllPersistentPhotos(Instrument.class);
	if (allPersistentPhotos != null) {
	    set.addAll(allPersistentPhotos);
	}
	Set<File> allPersistentPersonPhotos = getAllPersistentPhotos(Person.class);
	if (allPersistentPersonPhotos != null) {
	    set.addAll(allPersistentPersonPhotos);
	}
	return set;
    }

    private static Set<File> getAllPersistentPhotos(Class<? extends IDABean> beanClass) {
	PersistenceMakros pm = PersistenceMakros.getInstance();
	Set<String> allIDs = pm.getAllSavedIDs(beanClass);
	// No saved IDs for this bean class gives null; the caller skips it.
	if (allIDs == null) {
	    return null;
	}
	Set<File> set = new HashSet<>();
	for (String id : allIDs) {
	    // Loads only the photo part of each bean; beans that fail to load or have no album are
	    // skipped.
	    IDABean i = pm.loadBean(beanClass, id, BeanPart.PHOTOS);
	    if (i == null) {
		continue;
	    }
	    PhotoAlbum pa = i.getPhotoAlbum(true);
	    if (pa == null) {
		continue;
	    }

	    for (PhotoCategory cat : pa.getPhotoCategories()) {
		List<Photo> catPhotos = cat.getPhotos();
		if (catPhotos == null) {
		    continue;
		}
		for (Photo p : catPhotos) {
		    File pf = p.getPhotoFile();
		    if (pf == null) {
			continue;
		    }
		    // A file missing at its stored path is tried once more after path replacements; if it
		    // still does not exist it is left out, so only existing files are collected.
		    if (pf.exists()) {
			set.add(pf);
		    } else {
			pf = Photo.performPhotoPathReplacements(pf);
			if (pf != null && pf.exists()) {
			    set.add(pf);
			}
		    }
		}
	    }
	}
	return set;
    }

    private static MiniPair[] getExisting() {
	Set<MiniPair> toLoadSet = new HashSet<>();
	Persistence p = PersistenceMakros.getInstance().getPersistence();
	// Saved beans are scanned only outside test runs and when the persistence is not an
	// InstrumentBinSerializer; otherwise the set stays empty and the method logs and returns null.
	if (!Env.TEST_RUN && !(p instanceof InstrumentBinSerializer)) {
	    Set<File> all = getAllPersistentPhotos();
	    for (File orig : all) {
		MiniPair mp = new MiniPair();
		mp.orig = orig;
		mp.miniFile = MiniPhotosManager.getMiniFile(orig, stdSizeKey);
		toLoadSet.add(mp);
	    }
	}
	if (toLoadSet.isEmpty()) {
	    log.info("no photos found in " + p.getDataSourceName());
	    return null;
	}

	// Built from a HashSet, so the order of the array is unspecified.
	return toLoadSet.toArray(new MiniPair[] {});
    }


    /**
     * Checks for null or empty input twice: once before the filter question, and once more because
     * filter returns null or an empty array when the dialog is closed or the chosen group is
     * empty.
     */
    private static void load(Window owner, MiniPair[] toLoad, String title) {
	if (toLoad == null || toLoad.length == 0) {
	    return;
	}
	toLoad = filter(toLoad, owner);
	if (toLoad == null || toLoad.length == 0) {
	    return;
	}

	try {
	    // The dialog starts its worker and shows itself in the constructor, so the instance needs
	    // no reference; any failure is logged and reported through UMH.error.
	    new PhotoLoader(owner, toLoad, title, true);
	} catch (Throwable t) {
	    log.error("", t);
	    UMH.error("", t);
	}
    }

    /**
     * Puts each pair in at most one group: missing when miniFile is null or does not exist, old
     * when it exists but needsUpdate is true. Up-to-date pairs are loaded only by the first
     * option. Example: 10 pairs with 3 missing and 2 old give the choices all 10, 3 missing, 2
     * old, and the combined 5.
     */
    private static MiniPair[] filter(MiniPair[] toLoad, Window owner) {
	String message = PHOTO_FILTER_MESSAGE.getTranslation(toLoad.length);
	String title = PHOTO_FILTER_MESSAGE_TITLE.getTranslation();
	int optionType = JOptionPane.OK_CANCEL_OPTION;
	Icon icon = null;
	int messageType = JOptionPane.QUESTION_MESSAGE;
	String option1 = FILTER_OPTION_LOAD_ALL.getTranslation(toLoad.length);

	// 2. unloaded
	List<MiniPair> unloaded = new ArrayList<>(10);
	List<MiniPair> old = new ArrayList<>(10);
	for (MiniPair mp : toLoad) {
	    if (mp.miniFile == null || !mp.miniFile.exists()) {
		unloaded.add(mp);
	    } else if (mp.needsUpdate()) {
		old.add(mp);
	    }
	}
	String option2 = FILTER_OPTION_LOAD_UNLOADED.getTranslation(unloaded.size());
	// 3. old
	String option3 = FILTER_OPTION_LOAD_OLD.getTranslation(old.size());

	// 4. both old and missing
	int ouAmount = old.size() + unloaded.size();
	String option4 = FILTER_OPTION_LOAD_OLD_AND_MISSING.getTranslation(ouAmount);
	String[] options = new String[] { option1, option2, option3, option4 };
	// The combined option is preselected.
	String initialValue = option4;
	int option = JOptionPane.showOptionDialog(owner, message, title, optionType, messageType, icon, options, initialValue);

	if (option == 0) { // toLoad
	    return toLoad;
	}

	if (option == 1) { // unloaded
	    return unloaded.toArray(new MiniPair[] {});
	}

	if (option == 2) { // old
	    return old.toArray(new MiniPair[] {});
	}

	if (option == 3) { // both unloaded+old
	    // Missing miniatures come before outdated ones in the combined array.
	    List<MiniPair> oldAndUnloadedList = new ArrayList<>(ouAmount);
	    oldAndUnloadedList.addAll(unloaded);
	    oldAndUnloadedList.addAll(old);
	    return oldAndUnloadedList.toArray(new MiniPair[] {});
	}

	// Reached when the dialog is closed, so load does nothing.
	return null;
    }

    /**
     * Builds the whole UI and packs it before creating the worker, then registers this dialog as
     * its listener and starts it on a new thread. startTime is taken just before the start, so the
     * final time covers only the loading. With visible false the loading still runs, only without
     * a shown dialog.
     */
    public PhotoLoader(Window owner, MiniPair[] toLoad, String title, boolean visible) {
	super(owner);

	Integer maxSide = ViewConfig.get(VCKeys.PHOTO_MINIATURE_SIZE);
	Dimension maxSize = new Dimension(maxSide, maxSide);
	setTitle(title);

	JPanel cp = new JPanel();
	LayoutManager layout = new BoxLayout(cp, BoxLayout.Y_AXIS);
	cp.setLayout(layout);

	jProgressBar = new JProgressBar();
	jProgressBar.setPreferredSize(new Dimension(600, 25));
	amount = toLoad.length;
	jProgressBar.setMaximum(amount);
	loadLabel = new JLabel();
	// Runs while plw is still null, so the label shows 0 of amount and "..." as the next path.
	updateLoadLabel();
	loadLabel.setHorizontalTextPosition(SwingConstants.CENTER);
	loadLabel.setHorizontalAlignment(SwingConstants.CENTER);

	JPanel jp = new JPanel(new BorderLayout());
	jp.add(loadLabel, BorderLayout.CENTER);
	cp.add(jp);
	cp.add(jProgressBar);

	photoLabel = new PhotoLabel(maxSize);
	photoLabel.setBorder(BorderFactory.createLineBorder(Color.black, 2));
	JPanel photoPanel = new JPanel(new BorderLayout());
	photoPanel.add(photoLabel, BorderLayout.CENTER);

	cp.add(photoPanel);

	cancelButton = new JButton(CANCEL.getTranslation());
	pauseContinueButton = new JButton(PAUSE.getTranslation());
	cancelButton.setActionCommand(CANCEL.getKey());
	pauseContinueButton.setActionCommand(PAUSE.getKey());
	cancelButton.addActionListener(this);
	pauseContinueButton.addActionListener(this);

	JPanel buttonPanel = new JPanel();
	buttonPanel.add(pauseContinueButton);
	buttonPanel.add(cancelButton);

	cp.add(buttonPanel);
	setContentPane(cp);
	pack();

	// The worker gets the same label and maximum size the dialog shows, so it can draw previews
	// into it.
	plw = new PhotoLoaderWorker(toLoad, getPhotoLabel(), maxSize);
	plw.addListener(this);
	thread = new Thread(new SwingWorkerRunnable(plw, "PhotoLoaderWorker"));
	startTime = System.currentTimeMillis();
	thread.start();
	if (visible) {
	    WindowTools.centerWindow(this);
	    setVisible(true);
	}
    }

    /**
     * Sets TEST_RUN, so getExisting scans no saved beans and only the directory option can find
     * photos.
     */
    public static void main(String[] args) {
	Env.TEST_RUN = true;
	JFrame mainFrame = new JFrame("PhotoLoader test application");
	mainFrame.setSize(200, 200);
	WindowTools.centerWindow(mainFrame);
	mainFrame.setVisible(true);
	mainFrame.requestFocus();

	preloadPhotos(mainFrame);
    }

    @Override
    public void finishProgress() {
	pauseContinueButton.setEnabled(false);
	cancelButton.setText(CLOSE.getTranslation());
	cancelButton.setActionCommand(CLOSE.getKey());

	long time = System.currentTimeMillis() - startTime;
	loadLabel.setText(LOAD_RESULT.getTranslation(plw.getReallyLoaded(), amount, IDAStringOperations.getTimeStr(time)));
    }

    @Override
    public void incrementProgressValue(String next) {
	// Sets the bar to the worker's done count instead of adding one per call.
	jProgressBar.setValue(plw.getDone());
	updateLoadLabel();
    }

    private void updateLoadLabel() {
	// Shows the absolute path of the worker's next original, or "..." when there is no worker or
	// no next pair.
	String next = (plw == null || plw.getNext() == null) ? "..." : plw.getNext().orig.getAbsolutePath();
	String text = LOAD.getTranslation(plw != null ? plw.getDone() : 0, amount, next);
	// A paused worker gets the paused suffix, so the label refreshes on each pause or continue
	// click.
	if (plw != null && plw.isPaused()) {
	    text += " " + PAUSED.getTranslation();
	}
	if (text.length() > longestText) {
	    getPreferredSize();
	    getSize();
	    longestText = text.length();
	}
	loadLabel.setText(text);
    }

    /**
     * Left empty; the bar maximum is already set from amount in the constructor.
     */
    @Override
    public void initProgress(String name, int gesamt) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	// Action commands are the Trans keys, so one button serves as pause and continue by switching
	// its command and text.
	String ac = e.getActionCommand();
	if (ac.equals(PAUSE.getKey())) {
	    pauseContinueButton.setActionCommand(CONTINUE.getKey());
	    pauseContinueButton.setText(CONTINUE.getTranslation());
	    plw.setPaused(true);
	    updateLoadLabel();
	} else if (ac.equals(CONTINUE.getKey())) {
	    pauseContinueButton.setActionCommand(PAUSE.getKey());
	    pauseContinueButton.setText(PAUSE.getTranslation());
	    plw.setPaused(false);
	    updateLoadLabel();
	} else if (ac.equals(CANCEL.getKey())) {
	    // Cancel interrupts the thread, cancels the worker with interruption and closes the
	    // dialog; Close only closes, since the work is done by then.
	    if (thread != null) {
		thread.interrupt();
	    }
	    if (plw != null) {
		plw.cancel(true);
	    }
	    dispose();
	} else if (ac.equals(CLOSE.getKey())) {
	    dispose();
	}
    }

    /**
     * Also passed to the worker in the constructor, which is how preview images reach the dialog.
     */
    public PhotoLabel getPhotoLabel() {
	return photoLabel;
    }


}
