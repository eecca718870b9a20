/*
 * Loads miniature previews for a list of photo/label pairs on a SwingWorker background thread and
 * hands each pair to the event thread, where its label receives either the photo or a no-image
 * icon. doInBackground scales each photo, sets Photo.present and publishes the pair; process
 * applies the result to the label and advances each registered DataLoaderListener; done finishes
 * their progress. Listeners must be added before the worker runs, or they miss initProgress. The
 * field nextState carries the progress text from the background loop to process.
 */
package ida.gui.open_beans.photo_album;

import ida.base.IDAStringOperations;
import ida.base.gui.basement.UMH;
import ida.config.view.VCKeys;
import ida.config.view.ViewConfig;
import ida.data.photo.Photo;
import ida.gui.basement.PhotoLoader;
import ida.gui.persistent_objects.DataLoaderListener;
import ida.io.image.ImageReader;

import java.awt.Dimension;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.util.ImagingException;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class PhotoAlbumLoader
extends SwingWorker<List<PhotoLabelPair>, PhotoLabelPair>{
	private static final Logger log = Logger
		.getLogger(PhotoAlbumLoader.class);
	private static final Trans LOAD_STATE = new Trans("LOAD_STATE",
		"Lade Foto %d von %d: %s");
	private static final Trans FINISHED_LOADING = new Trans("FINISHED_LOADING",
		"%d von %d Fotos fertig geladen");

	private final List<DataLoaderListener> listeners = new ArrayList<DataLoaderListener>(
		1);

	private final static Trans OUT_OF_MEMORY_ERROR_TEXT = new Trans(
		"OUT_OF_MEMORY_ERROR_TEXT",
		"Speicherproblem bei Vorschau\nFotogröße: %s");

	private final int all;
	private long begin;
	private final List<PhotoLabelPair> toLoad;
	/**
	 * Counts only photos whose miniature was built, not skipped or failed ones.
	 */
	private int loaded = 0;
	/**
	 * Written on the background thread, read in process on the event thread.
	 */
	private String nextState = null;

	public PhotoAlbumLoader(List<PhotoLabelPair> toLoad){
		super();
		this.all = toLoad.size();
		this.toLoad = toLoad;
	}

	@Override
	protected List<PhotoLabelPair> doInBackground() throws Exception{
		this.initProgress(this.getPhotoLoadState(0), this.all);
		this.begin = System.currentTimeMillis();
		if (!this.toLoad.isEmpty()) {
			log.debug("Read photos, Sum:" + this.toLoad.size());
			Long maxLoadMemoryBorder = ImageReader.getMaxLoadMemoryBorder();
			int miniatureSize = ViewConfig.get(VCKeys.PHOTO_MINIATURE_SIZE).intValue();
			for (int i = 0; i < this.toLoad.size() && !this.isCancelled(); i++) {
				PhotoLabelPair pair = this.toLoad.get(i);
				Photo p = pair.getPhoto();
				// Zu große Photos nicht behandeln, um
				// OutOfMemoryErrors zu vermeiden!
				if (maxLoadMemoryBorder != Long.MAX_VALUE && p.getPhotoFile().length() >= maxLoadMemoryBorder) {
					log.warn("skipping image file '"
						+ p.getPhotoFile().getAbsolutePath() + "' with "
						+ IDAStringOperations
							.getFileSizeStr(p.getPhotoFile())
						+ " to avoid OutOfMemoryError");
					setOutOfMem(pair);
				} else { // Miniatur
					try {
						p.getScaledPhoto(new Dimension(miniatureSize,
								miniatureSize), true, false);
						p.present = true;
						this.loaded++;
					} catch (Throwable e) {
						if (e instanceof FileNotFoundException) {
							log.debug("photo file not found: "
								+ p.getPhotoFile().getAbsolutePath());
						} else {
							log.warn("cannot load scaled photo for "
								+ p.getPhotoFile().getAbsolutePath(), e);
						}
						p.present = false;
						if (e instanceof OutOfMemoryError
								|| e instanceof ImagingException) {
							setOutOfMem(pair);
							// The border is read again after a memory failure so later files are
							// checked against its current value.
							maxLoadMemoryBorder = ImageReader.getMaxLoadMemoryBorder();
							String fileSize =
								IDAStringOperations.getByteSizeStr(maxLoadMemoryBorder);
							log.error(PhotoLoader.REACHED_RAM_LIMIT_WHEN_LOADING_IMAGE.getTranslationLog(p.getPhotoFile().getAbsolutePath(), fileSize),e);
							UMH.error(
									PhotoLoader.REACHED_RAM_LIMIT_WHEN_LOADING_IMAGE.getTranslation(
											p.getPhotoFile().getAbsolutePath(), fileSize), e);
						}
					}
				}
				// The state is computed for index i + 1, so after the last photo it becomes the
				// FINISHED_LOADING summary with the loaded count.
				this.nextState = this.getPhotoLoadState(i + 1);
				// Every pair is published, whether loaded, skipped or failed, so progress reaches
				// the total.
				this.publish(pair); // this finishes the label processing
			}
		} else {
			log.debug("No photos to read");
		}
		// Returns the same list it was given, with each photo's present flag now set.
		return this.toLoad;
	}

	/**
	 * Marks the photo absent and shows the label an HTML error text containing the file size.
	 */
	public static void setOutOfMem(PhotoLabelPair pair){
		Photo p = pair.getPhoto();
		p.present = false;
		String fileSizeStr = IDAStringOperations.getFileSizeStr(p
			.getPhotoFile());
		String text = OUT_OF_MEMORY_ERROR_TEXT.getTranslation(fileSizeStr);
		pair.getLabel().setErrorText(IDAStringOperations.toHTML(text));
	}

	/**
	 * For idx 0 of 3 photos this yields photo 1 of 3 with the first photo's name; an index past
	 * the end yields the summary.
	 */
	private String getPhotoLoadState(int idx){
		if (idx < this.toLoad.size()) {
			Photo p = this.toLoad.get(idx).getPhoto();
			String name = p.getName();
			return LOAD_STATE.getTranslation(idx + 1, this.all, name);
		} else {
			return FINISHED_LOADING.getTranslation(this.loaded, this.all);
		}
	}

	@Override
	protected void process(List<PhotoLabelPair> chunks){
		for (PhotoLabelPair pair : chunks) {
			if (pair == null)
				continue;
			Photo p = pair.getPhoto();
			// Progress advances before the label check, so pairs without a label still count
			// toward the total.
			this.increaseProgress();
			PhotoLabel photoLabel = pair.getLabel();
			if (photoLabel == null) {
				log.warn("photo without label loaded");
				continue;
			}
			if (p.present) {
				photoLabel.setPhoto(p);
			} else {
				photoLabel.setNoImageIcon(p);
			}
		}
	}

	private void increaseProgress(){
		for (DataLoaderListener listener : this.listeners) {
			// Uses the latest nextState at the time process runs, which may already describe a
			// later photo because published chunks can be batched.
			listener.incrementProgressValue(this.nextState);
		}
	}

	@Override
	protected void done(){
		// begin is set in doInBackground, so the logged time covers the loading loop up to this
		// callback.
		log.debug(this.loaded+" of "+this.all+" photos loaded in "+(System.currentTimeMillis() - this.begin)+"ms");
		for (DataLoaderListener listener : this.listeners) {
			listener.finishProgress();
		}
	}

	private void initProgress(String name, int allCount){
		for (DataLoaderListener listener : this.listeners) {
			listener.initProgress(name, allCount);
		}
	}

	public void addListener(DataLoaderListener listener){
		this.listeners.add(listener);
	}
}
