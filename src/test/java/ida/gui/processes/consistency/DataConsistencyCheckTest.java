/*
 * Runs the data consistency check on stored persons and an instrument, checks which
 * inconsistencies it reports, corrects them and reads the results from the database. person stores
 * a person with the given properties without a change stamp and reloads its properties, so dates
 * in the future stay as given. The first test starts the check from the menu for the selected
 * person; the second calls the process directly on three beans, counts the rows by kind, corrects
 * all of them and opens one row's bean.
 */
package ida.gui.processes.consistency;

import static ida.TestUi.dbValue;
import static ida.TestUi.find;
import static ida.TestUi.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.l2fprod.common.swing.JTaskPaneGroup;

import ida.TestStart;
import ida.TestUi;
import ida.data.BeanFactory;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.data.person.Person;
import ida.data.photo.Photo;
import ida.data.photo.PhotoAlbum;
import ida.data.photo.PersonStandardCategories;
import ida.gui.basement.MainFrame;
import ida.gui.open_beans.OpenBeansPanel;
import ida.gui.persistent_objects.persons.PersistentPersonsTablePanel;
import ida.io.persistence.PersistenceMakros;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J37: Extras › Datenkonsistenzprüfung, each kind of inconsistency and its correction.
 */
class DataConsistencyCheckTest {

	private static Person person(String surname, String... keyValues) {
		Person p = BeanFactory.newPerson(false);
		Properties pr = new Properties();
		pr.setProperty("SURNAME", surname);
		for (int k = 0; k < keyValues.length; k += 2) {
			// "$ID" is replaced by the person's own ID, so a value can link the person to itself.
			pr.setProperty(keyValues[k], keyValues[k + 1].replace("$ID", p.getID()));
		}
		p.setProperties(pr);
		// without a change stamp, so a stored date in the future stays
		PersistenceMakros.getInstance().saveBean(p, false, false, BeanPart.ALL);
		// Reloading gives the person as read back from the database, with only its properties.
		return PersistenceMakros.getInstance().loadBean(Person.class, p.getID(), BeanPart.PROPERTIES);
	}

	@Test
	void j37CheckOfTheSelectedPersonsCorrectsAFutureDate() {
		MainFrame mf = TestStart.mainFrame();
		Person p = person("Zukunftsmann", "LAST_CHANGE", "01.01.2099");
		PersistentPersonsTablePanel panel = mf.getPersistentPersonsPanel();
		// The table fills after the tab is shown, so selection waits for the person's row.
		TestUi.waitFor(() -> panel.getTable().getModel().getRowIndex(p) != null);
		onEdt(() -> panel.setSelectedObjects(new Object[] { p }));

		// The scope dialog is answered with the option for the selected persons only.
		TestUi.runAnswering(DataConsistencyCheck::startCheck, d -> {
			JOptionPane o = find(d, JOptionPane.class, c -> true);
			o.setValue(Arrays.stream(o.getOptions()).filter(s -> s.toString().startsWith("Selektierte Personen")).findFirst().get());
		});
		Container tab = (Container) mf.getMainTabbedPane().getSelectedComponent();
		InconsistencyTable table = find(tab, InconsistencyTable.class, t -> true);
		// Only the future date of this person is reported, as the third column shows.
		assertEquals(1, table.getRowCount());
		assertEquals("Datum 01.01.2099 liegt in der Zukunft", table.getValueAt(0, 2));
		onEdt(() -> find(tab, JButton.class, b -> "Korrigieren".equals(b.getText())).doClick());

		assertTrue(((InconsistencyTableModel) table.getModel()).getRow(0).isCorrected());
		assertNotEquals("01.01.2099", dbValue("select PVALUE from PROPERTIES where BEAN_ID = ? and PNAME = 'LAST_CHANGE'", "P-" + p.getID()));
	}

	@Test
	void eachInconsistencyKindIsFoundAndCorrected(@TempDir Path dir) throws Exception {
		TestStart.mainFrame();
		Person maker = person("Regelbauer");
		// nr keeps only the digits of the maker's ID, which the OWNER link below uses without
		// prefix.
		String nr = maker.getID().replaceAll("\\D", "");
		// The person links to itself and carries a future date and a residence entry.
		Person p = person("Regelfall", "IDENTICAL", "DBID(P-$ID):selbst", "LAST_CHANGE", "01.01.2099",
				"RESIDENCES", "01.01.1900;01.01.1890;;;;;;;;;Werkstatt");
		Instrument violin = TestUi.savedInstrument("Regelgeige");
		Properties i = new Properties();
		// a link without backlink, and one to a bean ID without prefix
		i.setProperty("BUILDER", "DBID(P-" + maker.getID() + "):Regelbauer");
		i.setProperty("OWNER", "DBID(P-" + nr + "):Regelbauer");
		violin.setProperties(i);
		PersistenceMakros.getInstance().saveBean(violin, false, BeanPart.PROPERTIES);
		// one photo in an existing directory, two in a lost one that is still the search directory
		PhotoAlbum album = new PhotoAlbum(PersonStandardCategories.getInstance());
		album.addStandardCategorys();
		// The "weg" directory is never created, so both photos in it are missing files.
		File gone = dir.resolve("weg").toFile();
		album.setSearchDir(gone);
		// createFile makes da.jpg exist, so only this photo is found.
		album.getPhotoCategory(1).addPhoto(new Photo(Files.createFile(dir.resolve("da.jpg")).toFile()));
		album.getPhotoCategory(2).addPhoto(new Photo(new File(gone, "a.jpg")));
		album.getPhotoCategory(2).addPhoto(new Photo(new File(gone, "b.jpg")));
		p.setPhotoAlbum(album);
		PersistenceMakros.getInstance().saveBean(p, false, false, BeanPart.PHOTOS);

		InconsistencyTable[] table = new InconsistencyTable[1];
		onEdt(() -> {
			// callProcess builds the result component for the three beans directly, without the
			// menu and its dialog.
			JComponent c = new DataConsistencyCheck().callProcess(new IDABean[] { maker, p, violin });
			table[0] = find(c, InconsistencyTable.class, t -> true);
		});
		InconsistencyTableModel model = (InconsistencyTableModel) table[0].getModel();
		Map<String, Integer> kinds = new TreeMap<>();
		for (int r = 0; r < model.getRowCount(); r++) {
			// Rows are counted by class name; the TreeMap sorts the names so toString gives a
			// fixed order.
			kinds.merge(model.getRow(r).getClass().getSimpleName(), 1, Integer::sum);
		}
		// The two lost photos give two rows, while the wrong search directory is reported once for
		// the album.
		assertEquals("{ConditionInconsistency=1, FutureDateInconsistency=1, MissingBacklinkInconsistency=1, "
				+ "MissingPhotoFileInconsistency=2, SelfLinkInconsistency=1, UnresolvedLinkInconsistency=1, "
				+ "WrongPhotoSearchDirInconsistency=1}", kinds.toString());

		onEdt(() -> {
			table[0].selectAllForCorrection();
			table[0].correct();
		});
		for (int r = 0; r < model.getRowCount(); r++) {
			Inconsistency in = model.getRow(r);
			// only the condition has no automatic correction
			assertEquals(!(in instanceof ConditionInconsistency), in.isCorrected(), in.getDescription());
		}
		String q = "select PVALUE from PROPERTIES where BEAN_ID = ? and PNAME = ?";
		assertNull(dbValue(q, "P-" + p.getID(), "IDENTICAL"));
		assertNotEquals("01.01.2099", dbValue(q, "P-" + p.getID(), "LAST_CHANGE"));
		assertTrue(dbValue(q, "P-" + maker.getID(), "INSTRUMENTS").startsWith("DBID(I-" + violin.getID() + ")"));
		assertTrue(dbValue(q, "I-" + violin.getID(), "OWNER").startsWith("DBID(P-" + maker.getID() + ")"));
		// A count of 1 shows the two missing photos were removed and da.jpg kept.
		assertEquals("1", dbValue("select count(*) from PHOTOS where BEAN_ID = ?", "P-" + p.getID()));
		// The search directory now points at the folder that holds the existing photo.
		assertEquals(dir.toFile(), p.getPhotoAlbum(false).getSearchDir());

		// a missing photo file opens the person with its photos task expanded
		int row = table[0].convertRowIndexToView(IntStream.range(0, model.getRowCount())
				.filter(r -> model.getRow(r) instanceof MissingPhotoFileInconsistency).findFirst().getAsInt());
		onEdt(() -> {
			table[0].setRowSelectionInterval(row, row);
			table[0].openSelected();
		});
		OpenBeansPanel open = (OpenBeansPanel) TestStart.mainFrame().getMainTabbedPane().getSelectedComponent();
		Container opened = (Container) open.getTabbedPane().getSelectedComponent();
		// The opened person's photos group must be expanded, as the comment above requires.
		assertTrue(find(opened, JTaskPaneGroup.class, g -> g.getTitle().startsWith("Fotos")).isExpanded());
	}
}
