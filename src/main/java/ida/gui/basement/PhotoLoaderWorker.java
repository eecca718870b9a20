/*
 * Loads a batch of photo files on a background thread, scales each one to a maximum size and hands
 * it to a photo label. It keeps a running byte limit so that files large enough to risk running
 * out of memory are skipped. Loading can be paused or cancelled between files. Progress goes to
 * the registered listeners one step per file, through publish/process or directly for skipped
 * files. The listeners hear once more when the whole run ends.
 */
package ida.gui.basement;

import ida.base.IDAStringOperations;
import ida.base.gui.basement.UMH;
import ida.data.photo.Photo;
import ida.gui.basement.PhotoLoader.MiniPair;
import ida.gui.open_beans.photo_album.PhotoLabel;
import ida.gui.persistent_objects.DataLoaderListener;
import ida.io.image.ImageReader;

import java.awt.Dimension;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

import tf.base.Trans;

class PhotoLoaderWorker extends SwingWorker<List<MiniPair>, MiniPair> {

	private static final Logger log = Logger.getLogger(PhotoLoaderWorker.class);

	private static final Trans PHOTO_FILE_NOT_FOUND = new Trans("PHOTO_FILE_NOT_FOUND", "Fotodatei %s wurde nicht gefunden!");

	private final MiniPair[] toLoad;
	private final PhotoLabel photoLabel;
	private final Dimension maxSize;
	/**
	 * Counts only files whose scaled image was produced, while done counts every progress step,
	 * both skipped and attempted files.
	 */
	private int reallyLoaded = 0;
	private int done = 0;
	/**
	 * Read by the loop only before each file starts, so a pause never interrupts a file already
	 * being decoded.
	 */
	private boolean paused = false;
	private MiniPair next;
	private final List<DataLoaderListener> listeners = new ArrayList<>(1);

	@Override
	protected List<MiniPair> doInBackground() throws Exception {
		List<MiniPair> miniFiles = new ArrayList<>(toLoad.length);
		// Long.MAX_VALUE means no limit; any other value is a file length in bytes at or above
		// which a file is skipped.
		Long maxLoadMemoryBorder = ImageReader.getMaxLoadMemoryBorder();
		for (MiniPair miniPair : toLoad) {
			if (isCancelled()) {
				break;
			}
			while (paused) {
				Thread.sleep(500L);
			}
			next = miniPair;
			if ((maxLoadMemoryBorder != Long.MAX_VALUE) && (miniPair.getOrig().length() >= maxLoadMemoryBorder)) {
				// Skipped files are never published, so they are counted here directly to keep the
				// progress total equal to the number of files.
				incProc();
				log.warn("skipping image file '" + miniPair.getOrig().getAbsolutePath() +
						"' with " + IDAStringOperations.getFileSizeStr(miniPair.getOrig()) + " to avoid OutOfMemoryError");
			} else {
				Photo p = new Photo(miniPair.getOrig());
				try {
					ImageIcon photo = p.getScaledPhoto(maxSize, false, false);
					if (photo != null) {
						photoLabel.setPhoto(p);
						miniFiles.add(miniPair);
						reallyLoaded++;
					}
				} catch (FileNotFoundException fnfe) {
					log.error(PHOTO_FILE_NOT_FOUND.getTranslationLog(), fnfe);
					UMH.error(PHOTO_FILE_NOT_FOUND.getTranslation(), fnfe);
					photoLabel.setNoImageIcon(p);
				} catch (OutOfMemoryError e) {
					// Grenze knapp unter die kleinste Dateigröße legen, die zu OutOfMemoryError führte
					maxLoadMemoryBorder = ImageReader.getSmallestOutOfMemoryFileLength();
					// Example: a smallest failing length of 50,000,000 bytes gives a new limit of
					// 45,000,000. Values of 10,000 or less are used unchanged. The new limit
					// applies to the rest of this run.
					if (maxLoadMemoryBorder > 10000L) {
						maxLoadMemoryBorder = maxLoadMemoryBorder - (maxLoadMemoryBorder / 10L);
					}
					String fs = IDAStringOperations.getByteSizeStr(maxLoadMemoryBorder);
					log.error(PhotoLoader.REACHED_RAM_LIMIT_WHEN_LOADING_IMAGE.getTranslationLog(new Object[] {
							miniPair.getOrig().getAbsolutePath(), fs
					}), e);
					UMH.error(PhotoLoader.REACHED_RAM_LIMIT_WHEN_LOADING_IMAGE.getTranslation(new Object[] {
							miniPair.getOrig().getAbsolutePath(), fs
					}), e);
				}
				// Published for every attempted file, including a missing file or a memory
				// failure, so each one advances progress exactly once.
				publish(miniPair);
			}
		}
		return miniFiles;
	}

	@Override
	protected void process(List<MiniPair> chunks) {
		// Swing may merge several publish calls into one chunk list, so each element gets its own
		// progress step.
		for (int i = 0; i < chunks.size(); i++) {
			incProc();
		}
	}

	protected void incProc() {
		done++;
		for (DataLoaderListener listener : listeners) {
			// Reports the file the loop reached most recently, which can be later than the one
			// whose step is being counted.
			listener.incrementProgressValue((next != null) ? next.getOrig().getAbsolutePath() : null);
		}
	}

	@Override
	protected void done() {
		// Swing calls this on the event thread once the background work has ended, whether
		// normally, by exception or by cancel.
		for (DataLoaderListener listener : listeners) {
			listener.finishProgress();
		}
	}

	public void addListener(DataLoaderListener listener) {
		listeners.add(listener);
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isPaused() {
		return paused;
	}

	public PhotoLoaderWorker(MiniPair[] toLoad, PhotoLabel photoLabel, Dimension maxSize) {
		super();
		this.toLoad = toLoad;
		this.photoLabel = photoLabel;
		this.maxSize = maxSize;
	}

	public MiniPair[] getToLoad() {
		return toLoad;
	}

	public PhotoLabel getPhotoLabel() {
		return photoLabel;
	}

	public Dimension getMaxSize() {
		return maxSize;
	}

	public int getReallyLoaded() {
		return reallyLoaded;
	}

	public int getDone() {
		return done;
	}

	public MiniPair getNext() {
		return next;
	}

	public List<DataLoaderListener> getListeners() {
		return listeners;
	}
}
