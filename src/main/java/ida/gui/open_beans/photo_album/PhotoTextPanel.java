/*
 * Shows a photo's name next to a remove button that is hidden while no photo is set. A click on
 * the button asks the given container to remove whichever photo is current at click time, and does
 * nothing if none is set.
 */
package ida.gui.open_beans.photo_album;

import ida.base.IDAIcons;
import ida.data.photo.Photo;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PhotoTextPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private Photo photo;
	private final JLabel textLabel;

	private final JButton removeButton;

	public PhotoTextPanel(PhotoContainer container) {
		super();
		this.setLayout(new BorderLayout());
		textLabel = new JLabel();
		this.setOpaque(false);
		this.add(textLabel, BorderLayout.CENTER);
		removeButton = new JButton();
		removeButton.setIcon(IDAIcons.getIcon("remove.png"));
		removeButton.setPreferredSize(new Dimension(20, 15));
		this.add(removeButton, BorderLayout.EAST);
		removeButton.setVisible(false);
		removeButton.addActionListener(e-> {
				if (photo!=null) {
					container.removePhoto(photo);
				}
		});
	}

	public void setPhoto(Photo newPhoto) {
		Photo oldPhoto = photo;
		photo = newPhoto;
		// Setting a photo equal to the current one leaves the text and button unchanged; only null
		// clears the text and hides the button.
		if (photo != null && !newPhoto.equals(oldPhoto)) {
			removeButton.setVisible(true);
			textLabel.setText(photo.getName());
		} else if (photo == null) {
			textLabel.setText("");
			removeButton.setVisible(false);
		}
	}
}
