package ida.gui.persistent_objects;

import ida.data.IDABean;
import ida.data.photo.CategoryDefinition;
import ida.data.photo.PhotoAlbum;
import ida.data.photo.PhotoCategory;
import ida.gui.tools.checkBoxTree.CheckTreeManager;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Checkbox tree of the photo category definitions found in the given beans. Listeners are notified
 * when the button is pressed.
 */
public class PhotoCategoryChooser extends JPanel {

	public static final Trans PHOTOS = new Trans("PHOTOS", "Fotos");

	public static final Trans INSTRUMENTS = new Trans("INSTRUMENTS", "Objekte");

	public static final Trans X_STANDARD_CATEGORIES_WITH_X_PHOTOS = new Trans(
			"X_STANDARD_CATEGORIES_WITH_X_PHOTOS",
			"%d Standardfotokategorien mit insgesamt %d Fotos");

	public static final Trans X_STANDARD_CATEGORIES_WITH_ONE_PHOTOS = new Trans(
			"X_STANDARD_CATEGORIES_WITH_ONE_PHOTOS",
			"%d Standardfotokategorien mit jeweils einem Foto");

	public static final Trans X_INSTRUMENT_SPECIFIC_CATEGORIES_WITH_X_PHOTOS = new Trans(
			"X_INSTRUMENT_SPECIFIC_CATEGORIES_WITH_X_PHOTOS",
			"%d objektspezifische Fotokategorien mit insgesamt %d Fotos");

	public static final Trans X_CATEGORIES_WITH_X_PHOTOS_IN_X_INSTRUMENTS = new Trans(
			"X_CATEGORIES_WITH_X_PHOTOS_IN_X_INSTRUMENTS",
			"%d Fotokategorien mit insgesamt %d Fotos in %d Objekten");

	public static final Trans CHOOSE_CATEGORY = new Trans(
			"CHOOSE_CATEGORY",
			"Wählen Sie die gewünschte Fotokategorie aus (mehrere möglich)");

	public static final Trans START_COMPARISON = new Trans("START_COMPARISON",
			"Vergleich starten ...");

	public static final Trans NO_CHOICE = new Trans("NO_CHOICE",
			"Keine Auswahl, Vorgang abgebrochen");

	/**
	 * the Logger
	 */
	private static final Logger log = Logger
			.getLogger(PhotoCategoryChooser.class);

	final List<PhotoCategoryChooserListener> listeners = new ArrayList<>(
			1);

	private static final long serialVersionUID = 1L;

	/**
	 * the tree to choose from
	 */
	private JTree tree;

	/**
	 * the Checktreemanager, to get the chosen categories
	 */
	private CheckTreeManager checkTreeManager;

	/**
	 * the beans to be involved in the comparison
	 */
	private final List<IDABean> beans;

	/**
	 * the categories possible to choose from with the photo count per bean
	 */
	private Map<CategoryDefinition, Map<String, Integer>> choosableCats;

	/**
	 * No tree is built here. init() must run before the panel is shown or the checked paths are
	 * read, because checkTreeManager stays null until then.
	 */
	public PhotoCategoryChooser(IDABean[] beans) {
		this.beans = Arrays.asList(beans);
	}

	public void init() {
		// Die Kategorien und ihre Anzahl
		Map<CategoryDefinition, Map<String, Integer>> toChoose = getChooseableCategories();
		// Der eine Hauptknoten
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		// Knoten zum gruppieren
		DefaultMutableTreeNode stdCompareCats = new DefaultMutableTreeNode();
		// Knoten zum gruppieren
		DefaultMutableTreeNode stdSingleCats = new DefaultMutableTreeNode();
		// Knoten zum gruppieren
		DefaultMutableTreeNode specificCats = new DefaultMutableTreeNode();
		int allAmount = 0;
		int stdCompareCatsAmount = 0;
		int specificCatsAmount = 0;
		// Alle Kategorien durchegehen
		for (CategoryDefinition cd : toChoose.keySet()) {
			// Die Anzahl der jeweiligen Fotos pro Instrument
			Map<String, Integer> instFotos = toChoose.get(cd);
			int amount = 0;
			// und Anzahl aller Fotos der Bean ermitteln
			for (String i : instFotos.keySet()) {
				// Sums the per-bean counts, e.g. {A:3, B:2} gives 5 photos in 2 objects.
				amount += instFotos.get(i);
			}
			// Knoten fuer die Kategorie erzeugen und Trivialdaten zuordnen
			DefaultMutableTreeNode node = new DefaultMutableTreeNode();
			// The text must start with the id and a colon; addLeafs parses the part before the
			// first ':' back into the category id.
			node.setUserObject(cd.getId() + ":" + cd.getName() + " ("
					+ PHOTOS.getTranslation() + ":" + amount + ", "
					+ INSTRUMENTS.getTranslation() + ": " + instFotos.size()
					+ ")");
			// Anzahl der Fotos setzzen
			allAmount += amount;
			if (cd.isStandardCategoryDefinition()) {
				// Gruppiere Standardcategorien
				if (amount > 1) {
					stdCompareCatsAmount += amount;
					stdCompareCats.add(node);
				} else {
					stdSingleCats.add(node);
				}
			} else {
				// Gruppiere individuelle
				specificCatsAmount += amount;
				specificCats.add(node);
			}
		}
		// Die Optionen zum kopmrimieren des Baumes
		// Sind ueberhaupt Knoten fuer die Gruppen vorhanden?
		boolean hasCompareCats = stdCompareCatsAmount > 0;
		// Each counted category has at least one photo, so the amount checks are equivalent to the
		// groups having children.
		boolean hasSingleCats = stdSingleCats.getChildCount() > 0;
		boolean hasSpecificCats = specificCatsAmount > 0;
		// Entsprechende Eirntraege, wenn es die Gruppe gibt
		if (hasCompareCats) {
			stdCompareCats.setUserObject(X_STANDARD_CATEGORIES_WITH_X_PHOTOS
					.getTranslation(stdCompareCats.getChildCount(),
							stdCompareCatsAmount));
		}
		// Entsprechende Eirntraege, wenn es die Gruppe gibt
		if (hasSingleCats) {
			stdSingleCats
					.setUserObject(X_STANDARD_CATEGORIES_WITH_ONE_PHOTOS
							.getTranslation(stdSingleCats.getChildCount()));
		}
		// Entsprechende Eirntraege, wenn es die Gruppe gibt
		if (hasSpecificCats) {
			specificCats
					.setUserObject(X_INSTRUMENT_SPECIFIC_CATEGORIES_WITH_X_PHOTOS
							.getTranslation(specificCats.getChildCount(),
									specificCatsAmount));
		}
		// wenn dann nur eine Gruppe vorhanden ist dann muss der Hauptknoten
		// ersetzt werden wenn mehr als eine Gruppe bleibt dann wird reine
		// Allgemeine Beschriftung
		if (hasCompareCats && !hasSingleCats && !hasSpecificCats) {
			root = stdCompareCats;
		} else if (!hasCompareCats && hasSingleCats && !hasSpecificCats) {
			root = stdSingleCats;
		} else if (!hasCompareCats && !hasSingleCats && hasSpecificCats) {
			root = specificCats;
		} else {
			root.setUserObject(X_CATEGORIES_WITH_X_PHOTOS_IN_X_INSTRUMENTS
					.getTranslation(toChoose.size(), allAmount, beans.size()));
			// ... und die Untergruppen mit ihren kopieren Eintraegen, die auch
			// den Trivialdaten enthalten
			if (hasCompareCats) {
				root.add(stdCompareCats);
			}
			if (hasSingleCats) {
				root.add(stdSingleCats);
			}
			if (hasSpecificCats) {
				root.add(specificCats);
			}
		}
		// Nun noch der Baum selber
		tree = new JTree(root);
		checkTreeManager = new CheckTreeManager(tree);
		this.setLayout(new BorderLayout());
		JLabel label = new JLabel(CHOOSE_CATEGORY.getTranslation());
		label.setHorizontalAlignment(JLabel.CENTER);
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(label, BorderLayout.NORTH);
		this.add(topPanel, BorderLayout.NORTH);
		JScrollPane centerScroller = new JScrollPane(tree);
		this.add(centerScroller, BorderLayout.CENTER);
		JButton ok = new JButton(START_COMPARISON.getTranslation());
		this.add(ok, BorderLayout.SOUTH);
		// getChosenCategoryIDs is evaluated again for each listener, so every listener gets its
		// own list.
		ok.addActionListener(e-> {
					for (PhotoCategoryChooserListener listener : listeners) {
						listener.chosen(getChosenCategoryIDs());
					}
		});
	}

	/**
	 * ermittelt nach vorhandensein von mindestens einem foto pro objekt und
	 * kategroie ordnet die Anzahl der fotos pro objekt unter der Kategorie ein
	 * 
	 * @return
	 */
	public Map<CategoryDefinition, Map<String, Integer>> getChooseableCategories() {
		// Computed once and cached, so later changes to the beans are not reflected. The TreeMap
		// orders keys by CategoryDefinition's natural ordering.
		if (choosableCats == null) {
			// Lege eine Map mit einer ID fuer eine bestimmte Categorie-Definition
			// und mit Inhalt über Foto-Anzahl pro Instrument-ID an
			choosableCats = new TreeMap<>();
			// Durchgehne alle uebergebenen Instrumente()
			for (IDABean b : beans) {
				// Beans without a photo album are skipped.
				PhotoAlbum pa = b.getPhotoAlbum(true);
				if (pa == null) {
					continue;
				}
				// Ordne alle Fotokateogrien der Bean umgekehrt in chooseableCats ein
				for (PhotoCategory pc : pa.getSortedCategorys()) {
					if (!pc.getPhotos().isEmpty()) {
						Map<String, Integer> amount = choosableCats.computeIfAbsent(pc.getDefinition(), k -> new HashMap<>());
						// Counts are summed per bean ID, so two categories with the same
						// definition in one bean add up, e.g. 2 + 3 = 5.
						Integer allPhotosAmount = amount.get(b.getID());
						if (allPhotosAmount == null) {
							allPhotosAmount = 0;
						}
						allPhotosAmount += pc.getPhotos().size();
						amount.put(b.getID(), allPhotosAmount);
					}
				}
			}
		}
		return choosableCats;
	}

	/**
	 * determined from the {@link #getCheckedPaths()} of the
	 * {@link #checkTreeManager} and the {@link #tree} the by it's keys to
	 * identify the chosen PhotoCategoryDefinitionIDs
	 * 
	 * @return a list of category-ids that where chosen by the tree or
	 *         <code>null</code> if none
	 */
	public List<Integer> getChosenCategoryIDs() {
		TreePath[] chosenPaths = getCheckedPaths();
		// Null, not an empty list, when nothing is checked or no ids result.
		if (chosenPaths == null || chosenPaths.length == 0) {
			return null;
		}
		List<Integer> catIDs = new ArrayList<Integer>();
		for (TreePath path : chosenPaths) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
					.getLastPathComponent();
			// A checked group node contributes all the leaves below it.
			addLeafs(catIDs, node);
		}
		if (catIDs.isEmpty()) {
			log.warn(NO_CHOICE.getTranslation());
			return null;
		}
		return catIDs;

	}

	/**
	 * Adds the catIDs from all leafs from the node to the list
	 * 
	 * @param res
	 *            the result list
	 * @param node
	 *            the node been searched in
	 * 
	 */
	public void addLeafs(List<Integer> res, TreeNode node) {
		// Only leaves carry ids, e.g. "12:Front (...)" gives 12. Duplicates are skipped, so
		// overlapping checked paths add each id once.
		if (node.isLeaf()) {
			if (node instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode dnode = (DefaultMutableTreeNode) node;
				Object userObj = dnode.getUserObject();
				if (userObj instanceof String) {
					String str = (String) userObj;
					Integer key = Integer.parseInt(str.substring(0, str
							.indexOf(':')));
					if (!res.contains(key)) {
						res.add(key);
					}
				}
			}
			return;
		}
		// no leaf, then search all children
		for (int i = 0; i < node.getChildCount(); i++) {

			addLeafs(res, node.getChildAt(i));
		}
	}

	/**
	 * @return the checked paths of the tree
	 */
	public TreePath[] getCheckedPaths() {
		return checkTreeManager.getSelectionModel().getSelectionPaths();
	}

	/**
	 * Adds a PhotoCategoryChooserListener.
	 * 
	 * @param listener
	 *            - the Listener to add
	 */
	public void addPhotoCategoryChooserListener(PhotoCategoryChooserListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes a PhotoCategoryChooserListener.
	 * 
	 * @param listener
	 *            - the Listener to remove
	 * @return remove operation succesful?
	 */
	public boolean removePhotoCategoryChooserListener(
			PhotoCategoryChooserListener listener) {
		return listeners.remove(listener);
	}

}
