/*
 * Undecorated, screen-sized dialog on black that shows one photo per station and is driven by key
 * releases. Left, L or P steps back; right, N or R steps forward; Enter or Escape hides the dialog
 * and hands the current index to the miniature slider. It receives the station list from that
 * slider through slide(list, idx).
 */
package ida.gui.base_components.photo;

import ida.base.gui.basement.WindowTools;
import ida.data.photo.Photo;
import ida.gui.open_beans.photo_album.PhotoLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class FullScreenPhotoSlider extends AbstractPhotoSlider implements KeyListener {

	private static final long serialVersionUID = 1L;
	protected final PhotoLabel photoLabel;

	private MiniaturPhotoSlider miniaturPhotoSlider;

	public FullScreenPhotoSlider(MiniaturPhotoSlider miniaturPhotoSlider) {
		setModal(true);
		this.miniaturPhotoSlider = miniaturPhotoSlider;
		JPanel panel = new JPanel(new BorderLayout());
		// The photo label is sized to the whole screen, matching the dialog size set below.
		photoLabel = new PhotoLabel(WindowTools.getSceenSize());

		panel.setOpaque(true);
		panel.setBackground(Color.black);
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setUndecorated(true);
		setResizable(false);
		setSize(WindowTools.getSceenSize());
		setContentPane(panel);
		validate();
		addKeyListener(this);
		panel.add(photoLabel);
	}

	@Override
	protected void slide(int stationIdx) {
		Photo photo = stations.get(stationIdx).getPhoto();
		photoLabel.setPhoto(photo);
		setModal(true);
		setVisible(true);
	}

	@Override
	public void keyTyped(KeyEvent e) {

	}

	@Override
	public void keyPressed(KeyEvent e) {

	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Keys released while the dialog is hidden are ignored.
		if (!isVisible()) {
			return;
		}

		int keyCode = e.getKeyCode();
		if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_L || keyCode == KeyEvent.VK_P) {
			lastPhoto();
		} else if (keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_N || keyCode == KeyEvent.VK_R) {
			nextPhoto();
		} else if (keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_ESCAPE) {
			// leave full screen and continue in the miniature view at the same station
			setModal(false);
			setVisible(false);
			// Only the index is copied; the miniature slider renders from its own stations list,
			// which switchToFullScreen passed here.
			getMiniaturPhotoSlider().currentStationIdx = currentStationIdx;
			getMiniaturPhotoSlider().slide(currentStationIdx);
		}
	}

	/**
	 * Creates a miniature slider on demand when none was given to the constructor.
	 */
	public MiniaturPhotoSlider getMiniaturPhotoSlider() {
		if (miniaturPhotoSlider == null) {
			miniaturPhotoSlider = new MiniaturPhotoSlider();
		}
		return miniaturPhotoSlider;
	}

}
