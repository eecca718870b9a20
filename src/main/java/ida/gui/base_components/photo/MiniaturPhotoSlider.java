/*
 * Small dialog that shows one photo at the configured miniature size, with a caption above and
 * back, full-screen and forward buttons below. The buttons call lastPhoto, switchToFullScreen and
 * nextPhoto. Releasing Left, Right or Enter while a button has focus clicks the matching button.
 * Switching to full screen hides this dialog and passes the same station list and index to a
 * FullScreenPhotoSlider, created once and reused, which passes the index back on Enter or Escape.
 */
package ida.gui.base_components.photo;

import ida.config.view.VCKeys;
import ida.config.view.ViewConfig;
import ida.core.Application;
import ida.gui.open_beans.photo_album.PhotoLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import tf.base.Trans;

public class MiniaturPhotoSlider extends AbstractPhotoSlider{

	private static final long serialVersionUID = 1L;
	
	private static final Trans FULL_SCREEN = new Trans("FULL_SCREEN", "Vollbild");
	private static final Trans BACK = new Trans("BACK", "<< zurück <<");
	private static final Trans FORWARD = new Trans("FORWARD", ">> weiter >>");
	
	private final PhotoLabel photoViewer;
	private final JLabel stationInfoLabel = new JLabel();
	private final JPanel panel = new JPanel();
	protected final JButton previousButton, fullScreenButton, nextButton;
	private FullScreenPhotoSlider fullScreenSlider;

	public MiniaturPhotoSlider() {
		// The dialog is 50 wider and 150 taller than the photo to leave room for the caption and
		// buttons; a size of 400 gives 450 x 550.
		int size = ViewConfig.get(VCKeys.PHOTO_MINIATURE_SIZE).intValue();
		photoViewer = new PhotoLabel(new Dimension(size, size));
		panel.setLayout(new BorderLayout());
		setContentPane(panel);
		panel.add(photoViewer, BorderLayout.CENTER);
		setSize(size + 50, size + 150);
		panel.setOpaque(true);
		panel.setBackground(Color.black);

		JPanel buttonPanel = new JPanel();
		previousButton = new JButton(BACK.getTranslation());
		previousButton.setMnemonic(KeyEvent.VK_LEFT);
		fullScreenButton = new JButton(FULL_SCREEN.getTranslation());
		fullScreenButton.setMnemonic(KeyEvent.VK_ENTER);
		nextButton = new JButton(FORWARD.getTranslation());
		nextButton.setMnemonic(KeyEvent.VK_RIGHT);

		// The listener is attached only to the three buttons, so these keys act only while one of
		// them has keyboard focus.
		KeyListener listener = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (!isVisible()) {
					return;
				}
				int keyCode = e.getKeyCode();
				if (keyCode == KeyEvent.VK_LEFT) {
					previousButton.doClick();
					return;
				}
				if (keyCode == KeyEvent.VK_RIGHT) {
					nextButton.doClick();
					return;
				}
				if (keyCode == KeyEvent.VK_ENTER) {
					fullScreenButton.doClick();
					return;
				}
			}
		};
		previousButton.addKeyListener(listener);
		fullScreenButton.addKeyListener(listener);
		nextButton.addKeyListener(listener);

		buttonPanel.add(previousButton);
		previousButton.addActionListener(e -> {
			lastPhoto();
		});

		buttonPanel.add(fullScreenButton);
		fullScreenButton.addActionListener(e -> {
			switchToFullScreen();
		});

		buttonPanel.add(nextButton);
		nextButton.addActionListener(e -> {
			nextPhoto();
		});

		stationInfoLabel.setOpaque(true);
		stationInfoLabel.setBackground(Color.black);
		stationInfoLabel.setForeground(Color.white);
		stationInfoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		stationInfoLabel.setHorizontalTextPosition(SwingConstants.CENTER);

		panel.add(buttonPanel, BorderLayout.SOUTH);
		panel.add(stationInfoLabel, BorderLayout.NORTH);
		// Positioning happens once here, after setSize; later slides do not move the dialog.
		Application.getApp().getMainFrame().centerWindow(this);
		setModal(true);
	}

	private void switchToFullScreen() {
		setModal(false);
		setVisible(false);
		// The full-screen slider is built on first use and reused afterwards, so it keeps its link
		// back to this dialog.
		if (fullScreenSlider == null) {
			fullScreenSlider = new FullScreenPhotoSlider(this);
		}
		// Passing the same list object means both sliders index identical stations.
		fullScreenSlider.slide(stations, currentStationIdx);
	}

	@Override
	protected void slide(int stationIdx) {
		SlideStation station = stations.get(stationIdx);
		photoViewer.setPhoto(station.getPhoto());
		// For index 0 of 5 stations the caption starts with "1/5:" followed by the station text.
		stationInfoLabel.setText((stationIdx + 1 ) + "/" + stations.size() + ":" + station.toString()	);
		// The dialog is shown only when hidden, as on the first slide or after returning from full
		// screen; otherwise just the photo and caption change.
		if (!isVisible()) {
			setVisible(true);
			setModal(true);
		}
	}

}
