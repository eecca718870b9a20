/*
 * Combines a photo file path editor, the panel's delegate, with a clickable preview label above
 * it. setVal turns a String or File into a Photo, shows it in the label and by default writes its
 * file into the file editor. When the file editor's value changes, the panel reads getVal again
 * and updates only the label. getVal is always worked out from the file editor's path. The
 * placeholder photo is shown whenever there is no value, and the label is created lazily.
 */
package ida.gui.tools.valedit.editors;

import ida.config.view.VCKeys;
import ida.config.view.ViewConfig;
import ida.core.ConfigFolderInfo;
import ida.data.photo.Photo;
import ida.gui.open_beans.photo_album.PhotoLabel;
import ida.properties.PropertyKey;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 *
 * Aggregates PhotoFileEditor and PhotoLabel to allow photo preview.
 * The picture file resource is maintained by PhotoFileEditor,
 * the Photo object by PhotoLabel.
 *
 * setVal(Object o) takes either a String, a File or a Photo object, getVal()
 * returns a Photo or an empty value.
 */
public class VPhotoEditorPanel extends VJPanel {

	private static final Logger log = Logger.getLogger(VPhotoEditorPanel.class);

	private static final long serialVersionUID = 1L;

	private static final Trans CHOOSE_PHOTO = new Trans("CHOOSE_PHOTO", "Anklicken um Fotodatei auszuw\u00e4hlen");
	private static final Trans OPEN_PHOTO = new Trans("OPEN_PHOTO", "Anklicken um Fotodatei '%s' mit Standardprogramm zu \u00f6ffnen.");

	private final VPhotoFileEditorPanel fileEditor;
	private PhotoLabel photoLabel;
	private final Photo noPhoto;

	public VPhotoEditorPanel(PropertyKey<?> pk) {
		// Property names containing "PORTRAIT" get the person placeholder, and all others get the
		// generic image placeholder.
		this(pk != null && pk.getPropertyName().contains("PORTRAIT") ? ConfigFolderInfo.getInfo().getNoPersonPhoto() : ConfigFolderInfo.getInfo().getNoImagePhoto());
		if (pk != null)
			fileEditor.setFileKeyFromConfigKey(pk.getPropertyName());
	}

	public VPhotoEditorPanel(Photo noPhotoPhoto) {
		super(new VPhotoFileEditorPanel());
		this.fileEditor = (VPhotoFileEditorPanel)super.getDelegate();
		// Passing false updates only the preview, so the file editor is not written back from its
		// own change.
		fileEditor.addValueChangeListener(evt -> setVal(getVal(), false));

		if (noPhotoPhoto == null)
			log.warn("missing noPhotoPhoto");
		noPhoto = noPhotoPhoto;

		init();
	}

	private void init() {
		setLayout(new BorderLayout());
		// While this flag is false, the label is kept out of the layout, and setPhotoToLabel and
		// updatePhotoLabelTT return without doing anything.
		if (pvis)
			add(getPhotoLabel(), BorderLayout.CENTER);
		add(fileEditor, BorderLayout.SOUTH);
		updatePhotoLabelTT(noPhoto);
	}

	/**
	 *
	 * enabling/disabling photo label changes component hierarchy.
	 *
	 */
	private boolean pvis = true;
	public void setPhotoLabelVisible(boolean vis) {
		if (pvis == vis)
			return;
		pvis = vis;
		if (!pvis)
			remove(getPhotoLabel());
		else
			add(getPhotoLabel(), BorderLayout.CENTER);
	}

	private PhotoLabel getPhotoLabel() {
		if (photoLabel == null) {
			photoLabel = new PhotoLabel(ViewConfig.get(VCKeys.PHOTO_SMALL_MINIATURE_SIZE), noPhoto);
			photoLabel.setLinkEnabled(false);
			// A left click on the label opens the file chooser only while the label link is
			// disabled, which setVal arranges for the empty state.
			photoLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON1) {
						if (!photoLabel.isLinkEnabled())
							fileEditor.getButton().doClick();
					}
				}
			});
			photoLabel.setOpaque(false);
			setPhotoToLabel(noPhoto);
		}
		return photoLabel;
	}

	private void updatePhotoLabelTT(Photo p) {
		if (!pvis)
			return;
		String tt;
		// The placeholder or no photo gets a hint to choose a file; a real photo gets a hint
		// naming its absolute path.
		if (p == null || p == noPhoto)
			tt = CHOOSE_PHOTO.getTranslation();
		else
			tt = OPEN_PHOTO.getTranslation(new Object[]{ (p.getPhotoFile().getAbsolutePath()) });
		getPhotoLabel().setToolTipText(tt);
	}

	@Override
	public void setVal(Object o) {
		setVal(o, true);
	}

	private void setPhotoToLabel(Photo p) {
		if (!pvis)
			return;
		Runnable r = ()->{
			getPhotoLabel().setPhoto(p);
		};
		// The label update is queued on the event dispatch thread, so it runs after the current
		// call returns.
		SwingUtilities.invokeLater(r);
	}

	/**
	 * For example, setVal("a.jpg") shows a Photo for that file, enables the label link and, when
	 * toFileEditor is true, passes the File to the file editor. Any value that is not a String,
	 * File or Photo throws IllegalArgumentException. null shows the placeholder and disables the
	 * link.
	 */
	public void setVal(Object o, boolean toFileEditor) {
		if (o != null) {
			if (o instanceof String)
				o = new Photo(new File((String)o));
			else if (o instanceof File)
				o = new Photo((File)o);
			if (o instanceof Photo) {
				Photo p = (Photo)o;
				setPhotoToLabel(p);
				getPhotoLabel().setLinkEnabled(true);
				if (toFileEditor)
					fileEditor.setVal(p.getPhotoFile());
			} else
				throw new IllegalArgumentException("value must be instance of Photo, but is " + o.getClass());
		} else {
			if (toFileEditor)
				fileEditor.setVal(null);
			setPhotoToLabel(noPhoto);
			getPhotoLabel().setLinkEnabled(false);
		}
	}

	@Override
	public Photo getVal() {
		File f = (File)(fileEditor != null ? fileEditor.getVal() : null);
		// Returns a Photo only for a path that exists and is not a directory. A path that is
		// empty, missing or a directory gives null.
		if (f == null || !f.exists() || f.isDirectory())
			return null;
		else
			return new Photo(f, null);
	}

	@Override
	public JComponent getMainComponent() {
		return this;
	}

	public VPhotoFileEditorPanel getPhotoFileEditor() {
		return fileEditor;
	}

	@Override
	public void setEditable(boolean editable) {
		fileEditor.setEditable(editable);
	}

}
