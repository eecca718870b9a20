package ida.gui.open_beans.photo_album;

import ida.base.FileOperations;
import ida.base.IDAIcons;
import ida.base.IDAStringOperations;
import ida.base.gui.basement.UMH;
import ida.config.view.VCKeys;
import ida.config.view.ViewConfig;
import ida.core.Application;
import ida.core.ConfigFolderInfo;
import ida.data.IDABean;
import ida.data.photo.MiniPhotosManager;
import ida.data.photo.Photo;
import ida.gui.base_components.editors.EditorSupport;
import ida.gui.basement.PhotoLoader;
import ida.gui.tools.ImageViewer;
import ida.io.image.ImageReader;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * A fixed-size, opaque label that shows a photo scaled to its size. Releasing the left mouse
 * button on it opens the photo, either in the internal viewer or with the system.
 */
public class PhotoLabel extends JLabel implements MouseListener {

	private static final long serialVersionUID = 1L;
	/**
	 * the Logger
	 */
	private static final Logger log = Logger.getLogger(PhotoLabel.class);
	/**
	 * Platzhaltertext für nicht gefundene Fotos
	 */
	private static final Trans PHOTO_NOT_FOUND = new Trans("PHOTO_NOT_FOUND",
			"Das Foto '%s' wurde nicht gefunden.");

	/**
	 * Platzhaltertext für nicht angeschlossene Datenträger
	 */
	private static final Trans DRIVE_NOT_CONNECTED = new Trans(
			"DRIVE_NOT_CONNECTED",
			"Der Datentr\u00e4ger %s " + "ist nicht angeschlossen");

	private String errorText;

	/**
	 * @return the errorText
	 */
	public String getErrorText() {
		return errorText;
	}

	/**
	 * @param errorText
	 *            the errorText to set
	 */
	public void setErrorText(String errorText) {
		// Shows the error as red label text; the icon and the photo stay as they were.
		this.errorText = errorText;
		this.setText(errorText);
		this.setForeground(Color.red);
	}

	private static final Trans PHOTO_NOT_FOUND_DRIVE_CONNECTED_QUESTION_TITLE = new Trans(
			"PHOTO_NOT_FOUND_DRIVE_CONNECTED_QUESTION_TITLE",
			"Foto nicht gefunden");

	/**
	 * Fixed at construction. Used as the preferred, minimum, maximum and current size, and as the
	 * target size when scaling every photo.
	 */
	private final Dimension size;

	/**
	 * whether a left click opens the photo
	 */
	private boolean linkEnabled = true;

	/**
	 * the photo to show
	 */
	protected Photo photo;
	/**
	 * a photo that is displayed when no photo is set
	 */
	protected Photo noPhotoPhoto;

	/**
	 * creates a new photolabel with the specified side as width and height
	 * 
	 * @param maxSide
	 *            width and height
	 * @param noPhotoPhoto
	 */
	public PhotoLabel(int maxSide, Photo noPhotoPhoto) {
		// Only this square constructor puts the label text below the icon and centres it; the
		// two-dimension constructor leaves the JLabel defaults.
		this(maxSide, maxSide, noPhotoPhoto);
		// position text below
		this.setVerticalTextPosition(JLabel.BOTTOM);
		// and horizontally centered as well
		this.setHorizontalTextPosition(JLabel.CENTER);
	}

	/**
	 * creates a new photolabel with the specified x and y as dimesions
	 * 
	 * @param x
	 *            width
	 * @param y
	 *            height
	 * @param noPhotoPhoto
	 */
	public PhotoLabel(int x, int y, Photo noPhotoPhoto) {
		this(new Dimension(x, y));
		this.noPhotoPhoto = noPhotoPhoto;
	}

	/**
	 * creates a new photo label with a fixed size
	 * 
	 * @param size
	 */
	public PhotoLabel(Dimension size) {
		super();
		this.size = size;
		this.setPreferredSize(size);
		this.setSize(size);
		this.setBackground(Color.white);
		this.setHorizontalAlignment(JLabel.CENTER);
		this.setVerticalAlignment(JLabel.CENTER);
		this.setOpaque(true);
		// Minimum, maximum and preferred size are equal, so layouts can neither stretch nor shrink
		// the label.
		this.setMaximumSize(size);
		this.setMinimumSize(size);
		this.setCursor(Cursor
				.getPredefinedCursor(Cursor.HAND_CURSOR));
		// The label listens to itself; only mouseReleased does anything.
		this.addMouseListener(this);
	}

	/**
	 * @return the photo
	 */
	public Photo getPhoto() {
		return photo;
	}

	/**
	 * creates an icon scaling the heigt and widht to fit in the specified size
	 * 
	 * @param useCache
	 *            whether the cache may be used
	 * @return the icon, or <code>null</code> if no photo is set
	 * @throws FileNotFoundException
	 * @throws OutOfMemoryError
	 */
	protected Icon getPhotoIcon(boolean useCache) throws FileNotFoundException,
			OutOfMemoryError {
		return photo == null ? null : photo.getScaledPhoto(size, useCache,
				false);
	}

	/**
	 * Die Speichergrenze für das Laden von Bildern
	 */
	private Long maxLoadMemoryBorder = ImageReader
			.getMaxLoadMemoryBorder();

	/**
	 * sets the icon from the photo
	 * 
	 * @param photo
	 * @throws OutOfMemoryError
	 */
	public void setPhoto(Photo photo) throws OutOfMemoryError {
		// This is a reference comparison. Passing the placeholder itself only shows the no-image
		// icon and leaves the photo field unchanged.
		if (photo == noPhotoPhoto) {
			setNoImageIcon();
			return;
		}
		// The photo is stored before loading, so after a failed load a click still targets it and
		// it can be passed on in the out-of-memory pair.
		this.photo = photo;
		try {
			Icon icon = getPhotoIcon(true);
			this.setIcon(icon);
			this.validate();
			this.getSize();
		} catch (FileNotFoundException e) {

			setNoImageIcon();
		} catch (OutOfMemoryError e) {
			// The photo and this label are handed to PhotoAlbumLoader, and the current memory
			// border is reread so the message shows the actual limit.
			PhotoAlbumLoader.setOutOfMem(new PhotoLabelPair(photo, this));
			maxLoadMemoryBorder = ImageReader.getMaxLoadMemoryBorder();
			String byteSize = IDAStringOperations
					.getByteSizeStr(maxLoadMemoryBorder);
			log.error(PhotoLoader.REACHED_RAM_LIMIT_WHEN_LOADING_IMAGE
					.getTranslationLog(photo.getPhotoFile()
							.getAbsolutePath(), byteSize), e);
			UMH.error(PhotoLoader.REACHED_RAM_LIMIT_WHEN_LOADING_IMAGE
					.getTranslation(photo.getPhotoFile()
							.getAbsolutePath(), byteSize), e);
		}
		// The wait flag is cleared after success and after either failure, so isWait is false
		// after any attempt.
		waits = false;
	}

	/**
	 * sets the "no photo"-image like {@link #setNoImageIcon()} but keeps the
	 * linkPhoto as the photo of this label
	 */
	public void setNoImageIcon(Photo linkPhoto) {
		this.photo = linkPhoto;
		setNoImageIcon();
	}

	/**
	 * just loads the "no photo"-image
	 */
	public void setNoImageIcon() {
		// Falls back to the configured placeholder. If there is none, it returns early: the icon
		// stays and the wait flag is not cleared.
		if (noPhotoPhoto == null) {
			noPhotoPhoto = ConfigFolderInfo.getInfo().getNoImagePhoto();
		}
		if (noPhotoPhoto == null) {
			return;
		}
		try {
			// Load failures are only logged, so the previous icon, possibly the wait icon,
			// remains.
			setIcon(noPhotoPhoto.getScaledPhoto(size, true, false));
		} catch (FileNotFoundException e) {
			log.warn("no photo image not found:"
					+ noPhotoPhoto.getPhotoFile().getAbsolutePath());
		} catch (OutOfMemoryError e) {
			log.error("out of memory when trying to load photo image not found:"
					+ noPhotoPhoto.getPhotoFile().getAbsolutePath());
		}
		waits = false;
	}

	/**
	 * sets the icon from the photo, using the cache only if useCache is set
	 * 
	 * @param photo
	 * @param useCache
	 *            - wether use the cache represented by the
	 *            MiniPhotoManageContext
	 * @throws FileNotFoundException
	 * @throws OutOfMemoryError
	 */
	public void setPhoto(Photo photo, boolean useCache)
			throws FileNotFoundException, OutOfMemoryError {
		// Unlike setPhoto(Photo), there is no placeholder check, exceptions reach the caller and
		// the wait flag is not reset.
		this.photo = photo;
		this.setIcon(getPhotoIcon(useCache));
	}

	/**
	 * only doing something when the left button was pressed with this mouse
	 * event. It opens the photo when not "null"
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		// Button 1 is the left button. With the link disabled or no photo set, nothing happens.
		if (linkEnabled && e.getButton() == MouseEvent.BUTTON1 && photo != null) {
			File origFile = photo.getPhotoFile();
			// A null result means no file was found. The dialog then names the alternative path,
			// and adds a drive note when that path's volume does not exist.
			final File pf = MiniPhotosManager.getExisting(origFile);
			if (pf == null) {
				File altFile = MiniPhotosManager
						.getAlternativePhoto(origFile);
				String file = altFile.getAbsolutePath();
				String volume = FileOperations.getVolume(altFile);
				String msg = PHOTO_NOT_FOUND.getTranslation(file);
				if (!new File(volume).exists()) {
					msg += "\n"
							+ DRIVE_NOT_CONNECTED.getTranslation(volume);
				}
				JOptionPane
						.showMessageDialog(
								Application.getApp().getMainFrame(),
								msg,
								PHOTO_NOT_FOUND_DRIVE_CONNECTED_QUESTION_TITLE
										.getTranslation(),
								JOptionPane.WARNING_MESSAGE);
			} else if (ViewConfig.get(VCKeys.PREFER_INTERNAL_VIEW)
					|| pf.getName().endsWith("iif")) {
				// Files ending in "iif" always open in the internal viewer, as does every file
				// when PREFER_INTERNAL_VIEW is set. The viewer gets the photo, not the resolved
				// file.
				IDABean parentBean = EditorSupport.getParentBean(this);
				new ImageViewer(parentBean, photo);
			} else {
				// Otherwise the resolved existing file is opened with the system.
				FileOperations.openFile(pf);
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {

	}

	public boolean isLinkEnabled() {
		return linkEnabled;
	}

	public void setLinkEnabled(boolean linkEnabled) {
		this.linkEnabled = linkEnabled;
	}

	/**
	 * Loaded on first use and shared by all labels.
	 */
	private static ImageIcon waitIcon = null;

	private static ImageIcon getWaitIcon() {
		if (waitIcon == null) {
			waitIcon = IDAIcons.getIcon("ajax-loader.gif");
		}
		return waitIcon;
	}

	private boolean waits = false;

	/**
	 * Marks the label as waiting until setPhoto(Photo) or setNoImageIcon clears the flag.
	 */
	public void startWait() {
		setIcon(getWaitIcon());
		waits = true;
	}

	/**
	 * @return true when a wait-icon is set, but the real photo not
	 */
	public boolean isWait() {
		return waits;
	}

}
