/*
 * Checks photo albums of violins, instruments of TYPE 1. PHOTO reads a stored photo name by bean
 * ID and category ID; category 3 is the one shown as "Zarge". One test assigns a photo through the
 * album panel and its PhotoFinder dialog, saves it and deletes the album. The others work on the
 * data classes: the standard categories per kind of object, the ID of a user category, finding a
 * photo by its bare file name, and saving a photo replaced by another.
 */
package ida.gui.open_beans.photo_album;

import static ida.TestUi.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.l2fprod.common.swing.JTaskPaneGroup;

import ida.TestStart;
import ida.TestUi;
import ida.data.BeanFactory;
import ida.data.BeanPart;
import ida.data.IDABeans;
import ida.data.Link;
import ida.data.instrument.ExpectedInstrumentKeys;
import ida.data.instrument.Instrument;
import ida.data.photo.CategoryDefinition;
import ida.data.photo.Photo;
import ida.data.photo.PhotoAlbum;
import ida.data.photo.PhotoCategory;
import ida.data.photo.StandardCategories;
import ida.gui.basement.MainFrame;
import ida.gui.open_beans.BeanPanel;
import ida.gui.open_beans.OpenBeansPanel;
import ida.io.persistence.PersistenceMakros;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/** J34: photos of a folder are assigned to the categories of the album, saved, and the album deleted. */
class PhotoAlbumPanelTest {

	/**
	 * Category IDs are numbers; the tests query category 3.
	 */
	private static final String PHOTO = "SELECT NAME FROM PHOTOS WHERE BEAN_ID=? AND CATEGORY_ID=?";

	private static Instrument violin(String name) {
		Instrument i = TestUi.savedInstrument(name);
		// TYPE "1" makes the standard photo categories the violin's.
		i.setPropertyValue(ExpectedInstrumentKeys.TYPE, "1");
		return i;
	}

	@Test
	void j34PhotoOfTheFolderAssignedToACategoryIsSavedAndTheAlbumDeleted() throws Exception {
		Path dir = Files.createDirectories(TestStart.start().resolve("tmp/fotos"));
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", dir.resolve("zarge.jpg").toFile());
		Instrument i = violin("Fotos");
		MainFrame mf = TestStart.mainFrame();
		onEdt(() -> mf.openBeans(i));
		OpenBeansPanel open = (OpenBeansPanel) mf.getMainTabbedPane().getSelectedComponent();
		BeanPanel<?> bp = (BeanPanel<?>) open.getTabbedPane().getSelectedComponent();
		// The "Fotos" group is expanded before the album panel is searched for inside the bean
		// panel.
		onEdt(() -> TestUi.find(bp, JTaskPaneGroup.class, g -> g.getTitle().equals("Fotos")).setExpanded(true));
		PhotoAlbumPanel<?> album = TestUi.find(bp, PhotoAlbumPanel.class, p -> true);
		onEdt(() -> {
			// The photo folder is typed in and "Zuordnung" pressed, which shows the PhotoFinder
			// dialog found below.
			TestUi.find(album, JTextComponent.class, t -> true).setText(dir.toString());
			TestUi.find(album, JButton.class, b -> "Zuordnung".equals(b.getText())).doClick();
		});
		PhotoFinder<?> finder = (PhotoFinder<?>) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof PhotoFinder && w.isShowing()).findFirst().get();
		onEdt(() -> {
			PhotoCategoryPanel zarge = TestUi.find(finder.getContentPane(), PhotoCategoryPanel.class,
					c -> "Zarge".equals(c.getValidationDisplayName()));
			// A left-button release on the "Zarge" category panel assigns the photo to it before
			// "Speichern" stores it.
			zarge.mouseReleased(new MouseEvent(zarge, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
			TestUi.find(finder.getContentPane(), JButton.class, b -> "Speichern".equals(b.getText())).doClick();
		});
		// Category 3 now holds the photo under its file name.
		assertEquals("zarge.jpg", TestUi.dbValue(PHOTO, "I-" + i.getID(), 3));

		// Deleting the album asks first; the first option confirms, after which no photo row is
		// left.
		TestUi.runAnswering(album::deleteAlbum, TestUi.firstOption(null));
		assertNull(TestUi.dbValue(PHOTO, "I-" + i.getID(), 3));
	}

	@Test
	void categoriesComeFromTheFileOfTheTypeAndUserCategoriesGetTheInstrumentsIdBlock() {
		TestStart.start();
		StandardCategories violin = IDABeans.getStandardPhotoCategories(violin("Kategorien"));
		// Category 5 of the violin is "Zettel" at position 50.
		CategoryDefinition zettel = violin.getCategoryDefinitionByID(5);
		assertEquals("Zettel", zettel.getName());
		assertEquals(50, zettel.getPosition());
		// A person gets other standard categories: its category 1 is "Portrait".
		assertEquals("Portrait", IDABeans.getStandardPhotoCategories(BeanFactory.newPerson(false))
				.getCategoryDefinitionByID(1).getName());

		PhotoAlbum album = new PhotoAlbum(violin);
		// A user category named "TEST7" in the violin's album gets the ID 70000.
		assertEquals(70000, CategoryDefinition.generateID(album, "TEST7"));
	}

	@Test
	void anImageLinkOfAFileNameAloneFindsThePhotoInItsCategory() throws Exception {
		Path dir = Files.createDirectories(TestStart.start().resolve("tmp/verlinkt"));
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", dir.resolve("boden.jpg").toFile());
		Instrument i = violin("Foto verlinkt");
		Photo boden = new Photo(dir.resolve("boden.jpg").toFile());
		// The photo is only added to the album in memory, not saved.
		i.initEmptyPhotoAlbum().getPhotoCategory(3).addPhoto(boden);
		// A bare file name is enough for the link to return that same photo object.
		assertSame(boden, Link.getPhoto("boden.jpg", i));
	}

	@Test
	void aPhotoReplacedByAnotherInTheSameCategoryIsSaved() throws Exception {
		Path dir = Files.createDirectories(TestStart.start().resolve("tmp/ersetzt"));
		for (String name : new String[] { "alt.jpg", "neu.jpg" }) {
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", dir.resolve(name).toFile());
		}
		Instrument i = violin("Foto ersetzt");
		PhotoAlbum album = i.initEmptyPhotoAlbum();
		// as the album read back from the database has it
		album.setSearchDir(dir.toFile());
		PhotoCategory zarge = album.getPhotoCategory(3);
		zarge.addPhoto(new Photo(dir.resolve("alt.jpg").toFile()));
		PersistenceMakros.getInstance().saveBean(i, false, BeanPart.ALL);
		// The old photo is taken out and a new one added to the same category before only the
		// photos are saved again.
		zarge.removePhoto(zarge.getPhotos().get(0));
		zarge.addPhoto(new Photo(dir.resolve("neu.jpg").toFile()));
		PersistenceMakros.getInstance().saveBean(i, false, BeanPart.PHOTOS);
		// The stored row now names the new photo.
		assertEquals("neu.jpg", TestUi.dbValue(PHOTO, "I-" + i.getID(), 3));
	}
}
