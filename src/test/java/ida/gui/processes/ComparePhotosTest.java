/*
 * Starts the photo comparison for three persons as a tab process, the way the persons table does.
 * Two persons have a small portrait image in category 1; the third has no photos. In the category
 * chooser tab the tree root is checked through the tree's CheckTreeManager and the comparison is
 * started; the test then expects a view tab whose title contains "Portrait" and the chooser tab
 * removed.
 */
package ida.gui.processes;

import static ida.TestUi.find;
import static ida.TestUi.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.data.BeanFactory;
import ida.data.BeanPart;
import ida.data.person.Person;
import ida.data.photo.Photo;
import ida.data.photo.PhotoAlbum;
import ida.data.photo.PersonStandardCategories;
import ida.gui.base_components.photo.PhotoAlbumsViewPanel;
import ida.gui.basement.MainFrame;
import ida.gui.persistent_objects.PhotoCategoryChooser;
import ida.gui.tools.checkBoxTree.CheckTreeManager;
import ida.io.persistence.PersistenceMakros;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComparePhotosTest {

	private static Person withPortrait(File photo) throws Exception {
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", photo);
		Person p = BeanFactory.newPerson(false);
		// The person gets an album with the person standard categories and the image in category
		// 1, and is saved with all parts.
		PhotoAlbum album = new PhotoAlbum(PersonStandardCategories.getInstance());
		album.addStandardCategorys();
		album.getPhotoCategory(1).addPhoto(new Photo(photo));
		p.setPhotoAlbum(album);
		PersistenceMakros.getInstance().saveBean(p, false, BeanPart.ALL);
		return p;
	}

	@Test
	void j42PhotoComparisonShowsTheChosenCategoryOfAllPersons(@TempDir Path dir) throws Exception {
		MainFrame mf = TestStart.mainFrame();
		Person[] persons = { withPortrait(dir.resolve("a.png").toFile()), withPortrait(dir.resolve("b.png").toFile()),
				BeanFactory.newPerson(false) };
		// as the persons table's Fotovergleich starts it; the person without photos is left out
		onEdt(() -> new ProcessStarter<>(ProcessStarter.ProcessContainerType.TAB, new ComparePhotos<Person>(), persons,
				mf.getPersistentPersonsPanel()).startProcess());
		PhotoCategoryChooser chooser = (PhotoCategoryChooser) mf.getMainTabbedPane().getSelectedComponent();
		JTree tree = find(chooser, JTree.class, t -> true);
		onEdt(() -> {
			// The check manager is found among the tree's mouse listeners; get() fails if the tree
			// has none.
			CheckTreeManager check = (CheckTreeManager) Arrays.stream(tree.getMouseListeners())
					.filter(l -> l instanceof CheckTreeManager).findFirst().get();
			// Checking the root path chooses every category below it.
			check.getSelectionModel().addSelectionPath(new TreePath(tree.getModel().getRoot()));
			find(chooser, JButton.class, b -> PhotoCategoryChooser.START_COMPARISON.getTranslation().equals(b.getText())).doClick();
		});
		PhotoAlbumsViewPanel compare = (PhotoAlbumsViewPanel) mf.getMainTabbedPane().getSelectedComponent();
		assertTrue(compare.getTitle().contains("Portrait"), compare.getTitle());
		// An index of -1 shows the chooser tab was closed once the comparison opened.
		assertEquals(-1, mf.getMainTabbedPane().indexOfComponent(chooser));
	}
}
