/*
 * Finds pairs among a given set of persons in which one person lists the other among its related
 * persons, and lets the user confirm which pairs should be recorded as identical. callProcess
 * stores the persons and builds the sorted match list through findIdentics. If anything was found,
 * it returns a panel with a MatchPersonTable over that same list, plus buttons to tick, untick and
 * save. save links the ticked pairs, writes the affected persons in one mass change and removes
 * those pairs from the shared list, so the table shrinks. getTitle reads the stored persons, so it
 * relies on callProcess having run first.
 */
package ida.gui.processes.findIdentics;

import ida.base.IDAIcons;
import ida.base.gui.basement.UMH;
import ida.core.Application;
import ida.data.BeanPart;
import ida.data.person.Person;
import ida.data.synchronizer.IDABeanSynchronizer;
import ida.gui.processes.BeansProcess;
import ida.gui.processes.BeansProcessParent;
import ida.gui.tools.valedit.ValidatableContainer;
import ida.io.persistence.PersistenceMakros;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Find matching persons by traversing their related persons and find identic matches in this related person links
 */
public class FindIdentics implements BeansProcess<Person> {

	private final Logger log = Logger.getLogger(FindIdentics.class);

	private static final Trans FIND_IDENTICS_TITLE = new Trans("FIND_IDENTICS_TITLE",
			"Suche nach übereinstimmenden Personen");
	private static final Trans NO_MATCHES_FOUND = new Trans("NO_MATCHES_FOUND",
			"Es wurden keine Übereinstimmungen in den %d selektierten Personen gefunden.");
	private static final Trans INFO = new Trans("INFO",
			"Es wurden %d Übereinstimmungen in %d Objekt(en) gefunden:");
	private static final Trans SAVE = new Trans("SAVE", "Speichern");

	/**
	 * The selection handed to callProcess; findIdentics looks for related persons only within this
	 * array, and getTitle reads its length.
	 */
	private Person[] persons;

	/**
	 * Created only when matches were found, and save refreshes it, so save is reached only through
	 * the save button of that panel.
	 */
	private MatchPersonTable mtable;

	public FindIdentics() {
	}

	public static ImageIcon getStaticImageIcon() {
		return IDAIcons.getIcon("users16px.png");
	}

	@Override
	public JComponent callProcess(Person[] persons) {
		log.debug("Call find identics process for " + persons.length + " people");
		this.persons = persons;
		List<Match> matches = findIdentics();
		// Without matches the user gets a message with the selection count, and null is returned
		// instead of a panel.
		if (matches == null || matches.isEmpty()) {
			UMH.info(NO_MATCHES_FOUND.getTranslation(persons.length));
		} else {

			// One column and three rows: the summary label and the button bar take their preferred
			// height, and the table fills the rest.
			double[] cols = { TableLayout.FILL };
			double[] rows = { TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED };
			JPanel p = new JPanel(new TableLayout(new double[][] { cols, rows }));
			p.add(new JLabel(INFO.getTranslation(matches.size(), persons.length)), "0,0");
			mtable = new MatchPersonTable(matches);
			p.add(new JScrollPane(mtable), "0,1");
			JPanel buttons = new JPanel();
			JButton saveButton = new JButton(SAVE.getTranslation());
			saveButton.addActionListener(e -> {
				save(matches);
			});

			JButton addSelectedButton = new JButton(IDABeanSynchronizer.SELECT_SELECTED.getTranslation());
			addSelectedButton.setIcon(IDAIcons.getIcon("green_plus.png"));
			addSelectedButton.addActionListener(e -> {

				// Selected rows are view indices of the sorted table and must be mapped to model
				// rows before the tick column is written; for example, view row 0 may be model row
				// 5 after sorting.
				TableModel m = mtable.getModel();
				for (int sr : mtable.getSelectedRows()) {
					m.setValueAt(true, mtable.convertRowIndexToModel(sr), MatchPersonTableModel.getOvertakeColumnNumber());
				}
				// The model fires no change event from setValueAt, so the table is redrawn by
				// hand.
				mtable.updateUI();
				mtable.repaint();
			});

			JButton removeSelectedButton = new JButton(IDABeanSynchronizer.DESELECT_SELECTED.getTranslation());
			removeSelectedButton.setIcon(IDAIcons.getIcon("orange_minus16.png"));
			removeSelectedButton.addActionListener(e -> {
				TableModel m = mtable.getModel();
				for (int sr : mtable.getSelectedRows()) {
					m.setValueAt(false, mtable.convertRowIndexToModel(sr), MatchPersonTableModel.getOvertakeColumnNumber());
				}
				mtable.updateUI();
				mtable.repaint();
			});

			buttons.add(addSelectedButton);
			buttons.add(removeSelectedButton);

			buttons.add(saveButton);
			p.add(buttons, "0,2");
			return p;
		}
		return null;
	}

	/**
	 * Mark all toMarkIdentic identics in persistence layer and remove found identics
	 * from matches.
	 * 
	 * @param matches
	 */
	protected void save(List<Match> matches) {
		// A set, so a person touched by several confirmed pairs is saved only once; addIdentity
		// returns the persons it changed.
		Set<Person> changed = new HashSet<Person>();
		List<Match> rem = new ArrayList<>();
		for (Match m : matches) {
			if (m.isToMarkIdentic()) {
				rem.add(m);
				changed.addAll(m.getP1().addIdentity(m.getP2()));
			}
		}
		PersistenceMakros pm = PersistenceMakros.getInstance();
		// Saves are grouped between prepareMassChange and stopMassChange, and the finally block
		// ends the mass change even if a save throws.
		pm.prepareMassChange();
		try {
			for (Person p : changed) {
				pm.saveBean(p, false, new BeanPart[] { BeanPart.PROPERTIES });
			}
		} finally {
			pm.stopMassChange();
		}
		// This is the same list the table model holds, so removing the saved pairs here drops
		// their rows; remove uses Match.equals, which ignores the order of the two persons.
		if (rem.size() == matches.size()) {
			matches.clear();
		} else {
			for (Match p : rem) {
				matches.remove(p);
			}
		}
		mtable.updateUI();
		mtable.repaint();
	}

	private List<Match> findIdentics() {
		// Collected in a set because Match equality ignores order: if A lists B and B lists A,
		// both produce one single pair.
		Set<Match> matches = new HashSet<>();
		for (Person p : persons) {
			Person[] pmatches = p.getRelatedPersons(persons, null);
			if (pmatches != null && pmatches.length != 0) {
				for (Person pmatch : pmatches) {
					Match m = new Match();
					m.setP1(p);
					m.setP2(pmatch);
					matches.add(m);
				}
			}
		}
		// Returns null rather than an empty list when nothing matched; callProcess checks for
		// both.
		if (matches.isEmpty()) {
			return null;
		}
		Match[] sort = matches.isEmpty() ? null : matches.toArray(new Match[0]);
		// Sorted by Match.compareTo, that is by first person and then by second person, then
		// copied into a mutable list that save can shrink.
		Arrays.sort(sort);
		List<Match> list = new ArrayList<>(sort.length);
		list.addAll(Arrays.asList(sort));
		return list;
	}

	@Override
	public void setParent(BeansProcessParent parent) {
	}

	@Override
	public String getToolTipText() {
		return null;
	}

	@Override
	public String getTitle() {
		return FIND_IDENTICS_TITLE.getTranslation(persons.length);
	}

	@Override
	public ImageIcon getImageIcon() {
		return getStaticImageIcon();
	}

	@Override
	public ValidatableContainer getParentValidatableContainer() {
		return Application.getApp().getMainFrame().getValidatableContainer();
	}

	@Override
	public BeanPart[] getNecessaryBeanParts() {
		return new BeanPart[] { BeanPart.PROPERTIES };
	}
}
