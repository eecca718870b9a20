/*
 * Builds a Swing panel where the user checks protocol entries in a check-box tree, filters that
 * tree, and hands the choice to registered listeners. The tree is built from the definitions in
 * ProtocolConfigs. Each entry node counts the given instruments holding a measured value for its
 * ID, and filter flags decide which entries appear. A change to a filter check box rebuilds the
 * whole tree, keeping the checked IDs by collecting them before the rebuild and re-checking them
 * after it. Pressing an action button collects the entries under the checked nodes, maps them to
 * each instrument's measured values and sends a ProtocolChoiceEvent to every listener.
 */
package ida.gui.base_components.protocol;

import ida.base.gui.basement.UMH;
import ida.data.instrument.Instrument;
import ida.data.instrument.InstrumentType;
import ida.data.instrument.MeasuredValue;
import ida.gui.tools.checkBoxTree.CheckTreeManager;
import ida.gui.tools.checkBoxTree.CheckTreeSelectionModel;
import ida.protocols.ProtocolConfigs;
import ida.protocols.ProtocolElement;
import ida.protocols.ProtocolElementGroup;
import ida.protocols.ProtocolEntry;
import ida.protocols.ProtocolEntryType;
import ida.protocols.definition.ProtocolDefinition;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import tf.base.Trans;

@SuppressWarnings("serial")
public class ChooseProtocolPanel extends JPanel implements ChangeListener {
	
	/**
	 * The constants pair a key with a German default text; the panel shows them through
	 * getTranslation.
	 */
	private static final Trans CHOOSE_ALL_WISHED_VALUES = new Trans("CHOOSE_ALL_WISHED_VALUES","Wählen Sie alle gewünschten Werte aus");
	private static final Trans TEXT_FIELDS = new Trans("TEXT_FIELDS","Textfelder");
	private static final Trans TEXT_FIELDS_TIP = new Trans("TEXT_FIELDS_TIP","Textfelder, bei Zahldarstellung Bildung von Hashwert");
	private static final Trans ENUM_FIELDS = new Trans("ENUM_FIELDS","Auswahlfelder");
	private static final Trans ENUM_FIELDS_TIP = new Trans("ENUM_FIELDS_TIP","Auswahlfelder anzeigen");
	private static final Trans YESNO_FIELDS = new Trans("YESNO_FIELDS","Ja/Nein-Felder");
	private static final Trans YESNO_FIELDS_TIP = new Trans("YESNO_FIELDS_TIP","Ja/Nein/Vielleicht-Felder anzeigen");
	private static final Trans COMMENTED_FIELDS = new Trans("COMMENTED_FIELDS","Felder mit Bemerkungen");
	private static final Trans COMMENTED_FIELDS_TIP = new Trans("COMMENTED_FIELDS_TIP", "Felder mit Bemerkungen anzeigen");
	private static final Trans INCOMPLETE_FIELDS = new Trans("INCOMPLETE_FIELDS","Unvollständige Daten");
	private static final Trans INCOMPLETE_FIELDS_TIP = new Trans("INCOMPLETE_FIELDS_TIP", "Felder mit unvollständigen Daten anzeigen (fehlende Werte bei mindestens einem Instrument)");
	private static final Trans NOT_UNIQUE_FIELDS = new Trans("NOT_UNIQUE_FIELDS","Uneindeutige Felder");
	private static final Trans NOT_UNIQUE_FIELDS_TIP = new Trans("NOT_UNIQUE_FIELDS_TIP","Einblenden von Feldern, die mehrfach vorkommen");
	private static final Trans FILTER = new Trans("FILTER","Filter");
	private static final Trans NO_CHOICE_PROCESS_CANCELLED = new Trans("NO_CHOICE_PROCESS_CANCELLED","Keine Auswahl, Vorgang abgebrochen");
	private static final Trans INSTRUMENTS = new Trans("INSTRUMENTS","Instrumenten");
	private static final Trans IN = new Trans("IN","in");
	private static final Trans OF = new Trans("OF","von");
	private static final Trans UNKNOWN = new Trans("UNKNOWN","unbekannt");
	private static final Trans SUB_GROUP = new Trans("SUB_GROUP","Untergruppe");

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(ChooseProtocolPanel.class);

	/**
	 * May be null; then the remark and incomplete boxes are not created, node labels omit
	 * instrument counts, and getChosenValues returns null.
	 */
	private final Instrument[] instruments;
	
	private final List<ProtocolChooserListener> listeners= new ArrayList<ProtocolChooserListener>(1);
	
	/**
	 * The tree is always built from these flags, not from the boxes; updateProperties copies box
	 * states into them. Remarked and incomplete entries are shown by default.
	 */
	private boolean filter_showTextfields = false;
	private boolean filter_showBooleans = false;
	private boolean filter_showEnums = false;
	private boolean filter_showRemarked = true;
	private boolean filter_showNotUnique = false;
	private boolean filter_showIncomplete = true; 

	private JCheckBox showTextsBox;
	private JCheckBox showBooleansBox;
	private JCheckBox showEnumsBox;
	private JCheckBox showRemarkedBox;
	private JCheckBox showNotUniqueBox;
	private JCheckBox showIncompleteBox;
	
	/**
	 * Replaced by a new scroller around the new tree each time filter() rebuilds.
	 */
	private JScrollPane centerScroller;

	/**
	 * One button per action; the action's key becomes the button's action command.
	 */
	private final Trans[] actions;
	private final Trans northLabelText;
	
	private JPanel northPanel;
	
	/**
	 * Built lazily once by getFilterPanel; it stays null until then.
	 */
	protected JPanel fPanel;
	
	/**
	 * init() runs here and reads instruments and actions, so both are assigned first; a null label
	 * falls back to CHOOSE_ALL_WISHED_VALUES.
	 */
	public ChooseProtocolPanel(Instrument[] instruments, Trans northLabelText, Trans ... actions) {
		this.instruments = instruments;
		this.actions = actions;
		this.northLabelText = northLabelText == null ? 
				CHOOSE_ALL_WISHED_VALUES 
				: northLabelText;
		init();
	}
	
	/**
	 * Applies a stored selection: the filters first, because they decide which nodes exist, then
	 * the checked element IDs. A null argument is ignored.
	 */
	public void setProtocolSelection(ProtocolSelection ps) {
		if(ps == null) {
			return;
		}
		boolean filterChanges = false;
		// The chain only detects whether any flag differs; the first difference found is enough.
		if(filter_showTextfields != ps.isFilter_showTextfields()) {
			filterChanges = true;
		} else if(filter_showEnums != ps.isFilter_showEnums()) {
			filterChanges = true;
		} else if(filter_showBooleans != ps.isFilter_showBooleans()) {
			filterChanges = true;
		} else if(filter_showRemarked != ps.isFilter_showRemarked()) {
			filterChanges = true;
		} else if(filter_showNotUnique != ps.isFilter_showNotUnique()) {
			filterChanges = true;
		} else if(filter_showIncomplete != ps.isFilter_showIncomplete()) {
			filterChanges = true;
		}
		
		if(filterChanges) {
			// Every setSelected below fires a change event; with the listener flag off those calls
			// do nothing, so the tree is rebuilt once by the filter() call at the end.
			changeListenerActive = false;
			// Flags backed by a box are taken over by filter() from the boxes; only flags
			// without a box are stored directly.
			if(showRemarkedBox == null) {
				filter_showRemarked = ps.isFilter_showRemarked();
			}
			if(showIncompleteBox == null) {
				filter_showIncomplete = ps.isFilter_showIncomplete();
			}
			
			showTextsBox.setSelected(ps.isFilter_showTextfields());
			showEnumsBox.setSelected(ps.isFilter_showEnums());
			showBooleansBox.setSelected(ps.isFilter_showBooleans());
			if(showRemarkedBox != null) {
				showRemarkedBox.setSelected(ps.isFilter_showRemarked());
			}
			showNotUniqueBox.setSelected(ps.isFilter_showNotUnique());

			if(showIncompleteBox != null) {
				showIncompleteBox.setSelected(ps.isFilter_showIncomplete());
			}
			
			changeListenerActive = true;
			// filter() compares the new box states with the old flags, copies them over and
			// rebuilds the tree if a box differs.
			filter();
		}
		
		// An empty or null set leaves the current check marks untouched instead of clearing them.
		Set<String> newSelection = ps.getSelectedElements();
		if(newSelection == null || newSelection.isEmpty()) {
			return;
		}
		selectElements(newSelection);
	}
	
	public JCheckBox getShowIncompleteBox() {
		return showIncompleteBox;
	}
	
	/**
	 * Holds one single-cell layout constraint for a filter label and one for its check box.
	 */
	static class FLP {
		final TableLayoutConstraints label = new TableLayoutConstraints();
		final TableLayoutConstraints comp;
		
		public FLP(int labelCol, int labelRow, int compCol, int compRow) {
			label.col1 = labelCol;
			label.row1 = labelRow;
			label.col2 = labelCol;
			label.row2 = labelRow;
			
			comp = new TableLayoutConstraints();
			comp.col1 = compCol;
			comp.row1 = compRow;
			comp.col2 = compCol;
			comp.row2 = compRow;
		}
	}
	
	/**
	 * Stacks the heading component above the filter panel; created on first call and reused
	 * afterwards.
	 */
	private JPanel getNorthPanel() {
		if(northPanel == null) {
			northPanel = new JPanel();
			northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
			northPanel.add(createNorthComponent());
			northPanel.add(getFilterPanel());
		}
		return northPanel;
	}
	
	/**
	 * Subclasses may override this to put another component above the filter panel.
	 */
	protected JComponent createNorthComponent() {
		JLabel label = new JLabel(northLabelText.getTranslation());
		label.setHorizontalAlignment(SwingConstants.CENTER);
		return label;
	}
	
	/**
	 * The three fill columns center two label/box pairs that are separated by 5-pixel gaps.
	 */
	protected double[] createFilterPanelCols() {
		return new double[] {TableLayout.FILL, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL};
	}
	
	/**
	 * Three rows with two label/box pairs each give the six slots that getFilterPositions lists.
	 */
	protected double[] createFilterPanelRows() {
		return new double[] {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED};
	}
	
	/**
	 * Slots are filled in order, left pair then right pair, row by row; the order of these entries
	 * decides where each box lands.
	 */
	protected FLP[] getFilterPositions() {
		return new FLP[]
				{
					new FLP(1, 0, 3, 0),
					new FLP(5, 0, 7, 0),
					new FLP(1, 1, 3, 1),
					new FLP(5, 1, 7, 1),
					new FLP(1, 2, 3, 2),
					new FLP(5, 2, 7, 2)
				};
	}
	
	/**
	 * Next free slot in getFilterPositions; it is not reset, so it ends at 6 with instruments and
	 * at 4 without.
	 */
	protected int filterPosIdx = 0;
	
	/**
	 * The order of the boxes is texts, yes/no, enums, remarked, not unique, incomplete; the
	 * remarked and incomplete boxes exist only when instruments are given, so later boxes move up
	 * a slot.
	 */
	protected JPanel getFilterPanel() {
		if(fPanel == null) {
			double[] rows = createFilterPanelRows();
			double[] cols = createFilterPanelCols();
			
			fPanel = new JPanel(new TableLayout(new double[][]{cols, rows}));
			
			showTextsBox = new JCheckBox();
			JLabel textFilterLabel = new JLabel(TEXT_FIELDS.getTranslation() + ":");
			String textFilterToolTip = TEXT_FIELDS_TIP.getTranslation();
			showTextsBox.setToolTipText(textFilterToolTip);
			textFilterLabel.setToolTipText(textFilterToolTip);

			FLP[] filterPos = getFilterPositions();
			
			fPanel.add(textFilterLabel, filterPos[filterPosIdx].label);
			fPanel.add(showTextsBox, filterPos[filterPosIdx].comp);
			
			filterPosIdx++;
			
			showBooleansBox = new JCheckBox();
			JLabel booleansFilterLabel = new JLabel(YESNO_FIELDS.getTranslation() + ":");
			String booleansFilterToolTip = YESNO_FIELDS_TIP.getTranslation();
			showBooleansBox.setToolTipText(booleansFilterToolTip);
			booleansFilterLabel.setToolTipText(booleansFilterToolTip);
			
			fPanel.add(booleansFilterLabel, filterPos[filterPosIdx].label);
			fPanel.add(showBooleansBox, filterPos[filterPosIdx].comp);
			
			filterPosIdx++;
			
			showEnumsBox = new JCheckBox();
			JLabel enumFilterLabel = new JLabel(ENUM_FIELDS.getTranslation() + ":");
			String enumFilterToolTip = ENUM_FIELDS_TIP.getTranslation();
			showEnumsBox.setToolTipText(enumFilterToolTip);
			enumFilterLabel.setToolTipText(enumFilterToolTip);
			
			fPanel.add(enumFilterLabel, filterPos[filterPosIdx].label);
			fPanel.add(showEnumsBox, filterPos[filterPosIdx].comp);
			
			filterPosIdx++;
			
			if(instruments != null) {
				showRemarkedBox = new JCheckBox();
				JLabel showRemarkedFilterLabel = new JLabel(COMMENTED_FIELDS.getTranslation() + ":");
				String showRemarkedFilterToolTip = COMMENTED_FIELDS_TIP.getTranslation();
				showRemarkedBox.setToolTipText(showRemarkedFilterToolTip);
				showRemarkedFilterLabel.setToolTipText(showRemarkedFilterToolTip);

				fPanel.add(showRemarkedFilterLabel, filterPos[filterPosIdx].label);
				fPanel.add(showRemarkedBox, filterPos[filterPosIdx].comp);

				filterPosIdx++;
			}

			showNotUniqueBox = new JCheckBox();
			JLabel uniqueFilterLabel = new JLabel(NOT_UNIQUE_FIELDS.getTranslation() + ":");
			String uniqueFilterToolTip = NOT_UNIQUE_FIELDS_TIP.getTranslation();
			showNotUniqueBox.setToolTipText(uniqueFilterToolTip);
			uniqueFilterLabel.setToolTipText(uniqueFilterToolTip);

			fPanel.add(uniqueFilterLabel, filterPos[filterPosIdx].label);
			fPanel.add(showNotUniqueBox, filterPos[filterPosIdx].comp);

			filterPosIdx++;

			if(instruments != null) {
				showIncompleteBox = new JCheckBox();
				JLabel showIncompleteFilterLabel = new JLabel(INCOMPLETE_FIELDS.getTranslation() + ":");
				String showIncompleteFilterToolTip = INCOMPLETE_FIELDS_TIP.getTranslation();
				showIncompleteBox.setToolTipText(showIncompleteFilterToolTip);
				showIncompleteFilterLabel.setToolTipText(showIncompleteFilterToolTip);

				fPanel.add(showIncompleteFilterLabel, filterPos[filterPosIdx].label);
				fPanel.add(showIncompleteBox, filterPos[filterPosIdx].comp);

				filterPosIdx++;
			}
			
			// Initial states are set before the listeners are attached, so building the panel does
			// not trigger a rebuild.
			showTextsBox.setSelected(filter_showTextfields);
			showEnumsBox.setSelected(filter_showEnums);
			showBooleansBox.setSelected(filter_showBooleans);
			if(instruments != null) {
				showRemarkedBox.setSelected(filter_showRemarked);
				showRemarkedBox.addChangeListener(this);

				showIncompleteBox.setSelected(filter_showIncomplete);
				showIncompleteBox.addChangeListener(this);
			}
			showNotUniqueBox.setSelected(filter_showNotUnique);
			showBooleansBox.addChangeListener(this);
			showEnumsBox.addChangeListener(this);
			showTextsBox.addChangeListener(this);
			showNotUniqueBox.addChangeListener(this);
			
			fPanel.setAlignmentX(0.5f);
			fPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(Color.black), FILTER.getTranslation()));
		}
		return fPanel;
	}
	
	/**
	 * createTree must run before the scroller is built, since the scroller wraps the tree it
	 * creates.
	 */
	public void init() {
		createTree();
		
		setLayout(new BorderLayout());
		add(getNorthPanel(), BorderLayout.NORTH);
		
		centerScroller = new JScrollPane(tree);
		add(centerScroller, BorderLayout.CENTER);

        // Every button shares this listener; chosen() decides the event source from the clicked
        // button.
        ActionListener ac = e -> chosen(e.getSource());
        JPanel buttonPanel = new JPanel();

        double[] cols = new double[]{TableLayout.FILL};
        // One preferred-height row per action, so the buttons stack vertically in one fill-width
        // column.
        double[] rows = new double[actions.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = TableLayout.PREFERRED;
        }

        buttonPanel.setLayout(new TableLayout(new double[][]{cols, rows}));

        for (int i = 0; i < actions.length; i++) {
            Trans action = actions[i];
            JButton button = new JButton(action.getTranslation());
            button.setActionCommand(action.getKey());
            button.addActionListener(ac);
            // TableLayout reads the string as "column,row", placing button i in row i.
            buttonPanel.add(button, "0," + i);
        }
		add(buttonPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * When false, a button press with nothing chosen fires no event.
	 */
	private boolean emptySelectionAllowed = false;
	private JTree tree;
	private CheckTreeManager checkTreeManager;
	
	public void setEmptySelectionAllowed(boolean emptySelectionAllowed) {
		this.emptySelectionAllowed = emptySelectionAllowed;
	}
	
	public boolean isEmptySelectionAllowed() {
		return emptySelectionAllowed;
	}
	
	/**
	 * Collects the checked entries and notifies the listeners; an empty result stops here unless
	 * empty selections are allowed, in which case the event carries a null list and a null value
	 * map.
	 */
	private void chosen(Object source) {
		List<ProtocolEntry> chosenEntrys = getChosenEntrys();

		if(!emptySelectionAllowed && (chosenEntrys == null || chosenEntrys.isEmpty())) {
			return;
		}
		
		// The event source is the panel for a button whose command is "CHOOSE_PROTOCOL_BUTTON" or
		// null, and the button itself otherwise, so listeners can tell the actions apart.
		Object usedSource = this;
		if(source instanceof JButton) {
			JButton sourceButton = (JButton) source;
			if(sourceButton.getActionCommand() != null
					&&
				!sourceButton.getActionCommand().equals("CHOOSE_PROTOCOL_BUTTON")) {
				usedSource = sourceButton;
			}
		}
		
		ProtocolChoiceEvent e = new ProtocolChoiceEvent(usedSource, 
				getChosenValues(chosenEntrys), chosenEntrys);
		
		// The loop sits inside the try, so a listener that throws stops the remaining listeners
		// from being called; the error is only logged.
		try {
			for(ProtocolChooserListener listener : listeners) {
				listener.chosen(e);
			}
		}
		catch (Exception e1) {
			log.error("Unknown error after chosen protocol selection", e1);
		}
	}

	/**
	 * Checks the nodes whose element IDs are in toSelect, replacing the whole current check state;
	 * IDs with no node in the current tree are dropped.
	 */
	private void selectElements(Set<String> toSelect) {
		// A mutable copy, because replaceNodes removes each ID as it finds it.
		List<String> newSelectionListNames = new ArrayList<String>(toSelect.size());
		newSelectionListNames.addAll(toSelect);

		Object root = tree.getModel().getRoot();
		final List<TreePath> newSelectionList = new ArrayList<TreePath>(toSelect.size());
		if(root != null) {
			if(root instanceof DefaultMutableTreeNode) {
				replaceNodes(newSelectionListNames, newSelectionList, (DefaultMutableTreeNode) root);
			}
		}
		TreePath[] newSelection = new TreePath[newSelectionList.size()];
		for(int i = 0; i < newSelection.length; i++) {
			newSelection[i] = newSelectionList.get(i);
		}
		CheckTreeSelectionModel m = checkTreeManager.getSelectionModel();
		m.clearSelection();
		m.addSelectionPaths(newSelection);
	}

	/**
	 * Depth-first search that turns found IDs into root-to-node paths. A node whose ID matches is
	 * not descended into, and the search stops once every ID is found.
	 */
	private void replaceNodes(List<String> searchedElements, List<TreePath> replacedPaths, 
			DefaultMutableTreeNode node) {

		// Assumes every node, the root included, carries a ProtocolNodeObject, as createTree
		// builds them.
		ProtocolElement checkedElement = ((ProtocolNodeObject) node.getUserObject()).getProtocolElement();

		boolean checked = false;
		// Walking backwards lets remove(i) run without shifting the indices still to be visited.
		for(int i = searchedElements.size() - 1; i >= 0; i--) {
			String searchedElement = searchedElements.get(i);
			if(searchedElement.equals(checkedElement.getID())) {
				checked = true;
				//remove the found element so it is not matched again;
				//the children of a found node are not searched
				searchedElements.remove(i);
				
				List<Object> pathList = new ArrayList<Object>(2);
	
				TreeNode cNode = node;
				pathList.add(cNode);
				while(cNode.getParent() != null) {
					cNode = cNode.getParent();
					pathList.add(cNode);
				}
				
				// pathList runs node to root; this reverses it, so for [entry, group, root] the
				// path becomes [root, group, entry], the order TreePath needs.
				Object[] path = new Object[pathList.size()];
				for(int j = pathList.size() - 1; j >= 0; j--) {
					path[pathList.size() - j - 1] = pathList.get(j);
				}
				
				TreePath newTP = new TreePath(path);
				replacedPaths.add(newTP);
				
				break;
			}
		}
		
		// Children are searched only when this node did not match and IDs remain.
		if(!checked && !searchedElements.isEmpty()) {
			for(int c = 0; c < node.getChildCount() && !searchedElements.isEmpty(); c++) {
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) 
						node.getChildAt(c);
				replaceNodes(searchedElements, replacedPaths, childNode);
			}
		}
	}
	
	/**
	 * Turns check-tree paths into their element IDs; the TreeSet sorts and removes duplicates, and
	 * null or empty input gives an empty set.
	 */
	public static Set<String> findSelectedElements(TreePath[] selectedPaths) {
		Set<String> selectedElements = new TreeSet<String>();
		if(selectedPaths != null && selectedPaths.length > 0) {
			for(TreePath p : selectedPaths) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) p.getLastPathComponent();
				Object obj = node.getUserObject();
				if(!(obj instanceof ProtocolNodeObject)) {
					throw new IllegalArgumentException("selected Paths must contain only noes with VPNodeObjects!");
				}
				ProtocolNodeObject nObj = (ProtocolNodeObject) obj;
				selectedElements.add(nObj.getProtocolElement().getID());
			}
		}
		return selectedElements;
	}
	
	/**
	 * Expands each checked path to all entry leaves below it, so checking a group chooses all its
	 * entries. Returns null both when nothing is checked and, after warning the user, when the
	 * checked nodes hold no known entries.
	 */
	private List<ProtocolEntry> getChosenEntrys() {
		TreePath[] selectedPaths = getCheckedPaths();
		if(selectedPaths == null || selectedPaths.length == 0) {
			return null;
		}
		
		List<ProtocolEntry> chosenEntrys = new ArrayList<ProtocolEntry>();
		for(TreePath path : selectedPaths) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			
			addLeafs(chosenEntrys, node);
		}
		
		if(chosenEntrys.isEmpty()) {
			log.warn(NO_CHOICE_PROCESS_CANCELLED.getTranslationLog());
			UMH.warn(NO_CHOICE_PROCESS_CANCELLED.getTranslation());
			return null;
		}
		return chosenEntrys;
	}
	
	/**
	 * Snapshot of the current filter flags plus the IDs of the given paths; a null argument means
	 * the currently checked paths.
	 */
	private ProtocolSelection getSelection(TreePath[] selectedPaths) {
		ProtocolSelection selection = new ProtocolSelection();
		selection.setFilter_showTextfields(filter_showTextfields);
		selection.setFilter_showEnums(filter_showEnums);
		selection.setFilter_showRemarked(filter_showRemarked);
		selection.setFilter_showBooleans(filter_showBooleans);
		selection.setFilter_showNotUnique(filter_showNotUnique);
		selection.setFilter_showIncomplete(filter_showIncomplete);
		if(selectedPaths == null) {
			selectedPaths = getCheckedPaths();
			if(selectedPaths == null || selectedPaths.length == 0) {
				return selection;
			}
		}
		
		Set<String> selectedElements = findSelectedElements(selectedPaths);
		selection.getSelectedElements().addAll(selectedElements);
		return selection;
	}

	public ProtocolSelection getSelection() {
		return getSelection(null);
	}

	/**
	 * Maps each instrument to its measured values for the chosen entries. Instruments without
	 * values, and instruments where no entry yields a value, get no key. The TreeMap orders
	 * instruments by their natural ordering.
	 */
	public TreeMap<Instrument, List<MeasuredValue>> getChosenValues(List<ProtocolEntry> chosenEntrys) {
		if(chosenEntrys == null) {
			return null;
		}
		if(instruments == null) {
			return null;
		}
		
		TreeMap<Instrument, List<MeasuredValue>> map = new TreeMap<Instrument, List<MeasuredValue>>();
		for(Instrument i : instruments) {
			if(i.getMeasuredValues() == null || i.getMeasuredValues().isEmpty()) {
				continue;
			}
			
			List<MeasuredValue> list = null;
			InstrumentType type = i.getType();
			for(ProtocolEntry entry : chosenEntrys) {
				// An instrument without a type receives every chosen entry; otherwise only entries
				// shown for that type.
				if(type != null && !entry.showForType(type)) {
					continue;
				}
				String mwID = entry.getID();

				MeasuredValue mw = i.getMeasuredValues().get(mwID);
				if(mw == null) {
					continue;
				}
				// Values stored without an ID are given the entry's ID here, which changes the
				// instrument's own value object.
				if(mw.getId() == null) {
					mw.setId(mwID);
				}
				// Same remark rule as createNodeObject: remarked values count only when remarked
				// fields are shown.
				if(!filter_showRemarked && mw.getRemarks() != null) {
					continue;
				}
				
				// The list is created on the first matching value, which keeps instruments with no
				// match out of the map.
				if(list == null) {
					list = new ArrayList<MeasuredValue>(chosenEntrys.size());
					map.put(i, list);
				}
				
				list.add(mw);
			}
		}
		return map;
	}
	
	/**
	 * Recursively appends the entry of every leaf under node. A leaf's ID is looked up in
	 * ProtocolConfigs, and IDs without an entry are skipped.
	 */
	public void addLeafs(List<ProtocolEntry> res, TreeNode node) {
		if(node.isLeaf()) {
			if(node instanceof DefaultMutableTreeNode) {
				Object  userObj = ((DefaultMutableTreeNode) node).getUserObject();
				if(userObj instanceof ProtocolNodeObject) {
					ProtocolNodeObject mno = (ProtocolNodeObject) userObj;
					String key = mno.getId();
					ProtocolEntry entry = ProtocolConfigs.getInstance().getEntry(key);	
					if(entry != null) {
						res.add(entry);
					}
				}
			}
		}
		else {
			for(int i = 0; i < node.getChildCount(); i++) {
				addLeafs(res, node.getChildAt(i));
			}
		}
	}

	/**
	 * User object of every tree node. It is an inner class because its label depends on whether
	 * the panel has instruments.
	 */
	class ProtocolNodeObject {

		private final ProtocolElement elem;
		/**
		 * presentCount is the number of instruments with a value for an entry, or the number of
		 * visible entries below a group; allCount is the number of entries below a group that
		 * passed the unique and type filters, and is null for entries.
		 */
		private final Integer presentCount;
		private final Integer allCount;

		public ProtocolNodeObject(ProtocolElement elem, Integer presentCount, Integer allCount) {
			this.elem = elem;
			this.presentCount = presentCount;
			this.allCount = allCount;
		}

		public ProtocolElement getProtocolElement() {
			return elem;
		}

		/**
		 * The tree shows this text. An entry reads like "ID: name (type in '2' instruments)", and
		 * a group reads like "name (3 of 10)"; without instruments the count parts are left out.
		 */
		@Override
		public String toString() {
			if(elem instanceof ProtocolEntry) {
				ProtocolEntry entry = (ProtocolEntry) elem;
				StringBuilder sb = new StringBuilder(entry.getID());
				sb.append(": ");
				sb.append(getName());
				sb.append(" (");
				sb.append(entry.getType() == null ? UNKNOWN.getTranslation() : entry.getType().getName());
				if(instruments != null) {
					sb.append(" ");
					sb.append(IN.getTranslation());
					sb.append(" '");
					sb.append(presentCount);
					sb.append("' ");
					sb.append(INSTRUMENTS.getTranslation());
				}
				sb.append(")");
				return sb.toString();
			}
			else if(elem instanceof ProtocolElementGroup) {
				StringBuilder sb = new StringBuilder(getName());
				sb.append(" (");
				if(instruments != null) {
					sb.append(presentCount);
					sb.append(" ");
					sb.append(OF.getTranslation());
					sb.append(" ");
				}
				sb.append(allCount);
				sb.append(")");
				return sb.toString();
			}
			else {
				return getName();
			}
		}
		
		/**
		 * Falls back to a translated placeholder when the element has no name.
		 */
		public String getName() {
			String name = elem.getName();
			if(name != null) {
				return name;
			}
			else if(elem instanceof ProtocolEntry) {
				return UNKNOWN.getTranslation();
			}
			else if(elem instanceof ProtocolElementGroup) {
				return SUB_GROUP.getTranslation();
			}
			else {
				return String.valueOf(elem);
			}
		}
		
		/**
		 * For entries this is the key addLeafs uses to look up the ProtocolEntry; groups use their
		 * full name.
		 */
		public String getId() {
			if(elem instanceof ProtocolEntry) {
				ProtocolEntry entry = (ProtocolEntry) elem;
				return entry.getID();
			}
			else if(elem instanceof ProtocolElementGroup) {
				ProtocolElementGroup group = (ProtocolElementGroup) elem;
				return group.getFullName(true);
			}
			else {
				return elem.getName();				
			}
		}

		/**
		 * Unboxes presentCount, so a node built with a null count would throw here.
		 */
		public int getPresentCount() {
			return presentCount;
		}
	}

	public void addProtocolChooserListener(ProtocolChooserListener listener) {
		listeners.add(listener);
	}

	public void removeProtocolChooserListener(ProtocolChooserListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Reads the check state from the check-tree model, not the JTree's own selection.
	 */
	public TreePath[] getCheckedPaths() {
		return checkTreeManager.getSelectionModel().getSelectionPaths();
	}
	
	/**
	 * Rebuilds the tree and its check manager from scratch, so any check state on the previous
	 * tree is lost; filter() saves it first. Definitions without a visible entry are left out.
	 */
	public void createTree() {
		Map<String, ProtocolDefinition> defs = ProtocolConfigs.getInstance().getDefinitions();
		ProtocolElementGroup vpRoot = ProtocolConfigs.getInstance().getRoot();

		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		// all[0] counts visible entries and all[1] counts entries that passed the unique and type
		// filters, summed over all definitions.
		int[] all = new int[] {0, 0};
		for(String defKey : defs.keySet()) {
			ProtocolDefinition group = defs.get(defKey);

			DefaultMutableTreeNode node = new DefaultMutableTreeNode();
			int[] subs = addChilds(node, group);
			
			// Added even when the definition is hidden, so the root's total includes entries of
			// omitted definitions.
			all[1] += subs[1];
			
			if(subs[0] > 0) {
				node.setUserObject(new ProtocolNodeObject(group, subs[0], subs[1]));
				root.add(node);
				
				all[0] += subs[0];
			}
		}
		
		root.setUserObject(new ProtocolNodeObject(vpRoot, all[0], all[1]));

		tree = new JTree(root);
		checkTreeManager = new CheckTreeManager(tree);
	}
	
	/**
	 * Fills node with the visible entries and subgroups of vpGroup and returns {visible,
	 * considered}; createNodeObject updates the same count array. Subgroups with no visible entry
	 * are dropped, but their considered count still adds up.
	 */
	protected int[] addChilds(DefaultMutableTreeNode node, ProtocolElementGroup vpGroup) {
		int[] count = new int[] {0, 0};
		
		List<ProtocolElement> childList = vpGroup.getChildren();
		
		for(ProtocolElement vpElement : childList) {
			if(vpElement instanceof ProtocolEntry) {
				ProtocolEntry vpEntry = (ProtocolEntry) vpElement;
				ProtocolNodeObject pno = createNodeObject(vpEntry, count);
				if(pno != null) {
					node.add(new DefaultMutableTreeNode(pno));
				}
			}
			else if(vpElement instanceof ProtocolElementGroup) {
				DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode();
				int[] subchilds = addChilds(groupNode, (ProtocolElementGroup) vpElement);
				
				count[1] += subchilds[1];
				
				if(subchilds[0] > 0) {
					ProtocolNodeObject nObj = new ProtocolNodeObject(vpElement, subchilds[0], subchilds[1]);
					groupNode.setUserObject(nObj);
					
					count[0] += subchilds[0];
					
					node.add(groupNode);
				}
			}
		}
		
		return count;
	}

	/**
	 * LINE entries are always hidden; ENUM, BOOLEAN and TEXT entries follow their flags, and any
	 * other type passes.
	 */
	protected boolean filterByType(ProtocolEntryType type) {
		if(!filter_showEnums && type == ProtocolEntryType.ENUM) {
			return false;
		}
		if(!filter_showBooleans && type == ProtocolEntryType.BOOLEAN) {
			return false;
		}
		if(!filter_showTextfields && type == ProtocolEntryType.TEXT) {
			return false;
		}
		if(type == ProtocolEntryType.LINE) {
			return false;
		}
		return true;		
	}
	
	/**
	 * Returns the node object for an entry, or null to hide it. count[1] rises once an entry
	 * passes the unique, ID and type checks; count[0] rises only when the node is created.
	 */
	protected ProtocolNodeObject createNodeObject(ProtocolEntry vpEntry, int[] count) {
		if(!filter_showNotUnique && !vpEntry.isUnique()) {
			return null;
		}
		if(vpEntry.getID() != null) {
			String id = vpEntry.getID();
			ProtocolEntryType type = vpEntry.getType();
			if(type != null) {
				if(!filterByType(type)) {
					return null;
				}
			}
			// Example with 3 instruments: a value in 2 of them, unremarked, gives presentCount 2.
			int presentCount = 0;
			if(instruments != null) {
				for(Instrument instrument : instruments) {
					if(instrument.getMeasuredValues() != null && !instrument.getMeasuredValues().isEmpty()) {
						MeasuredValue mw = instrument.getMeasuredValues().get(id);
						if(mw != null) {
							if(filter_showRemarked || mw.getRemarks() == null) {
								presentCount += 1;
							}
						}
					}
				}
			}
			
			count[1] += 1;
			
			// With that count of 2 of 3 the entry shows only when incomplete fields are shown;
			// with 3 of 3 it always passes.
			boolean allowed = filter_showIncomplete || 
					(instruments != null && !filter_showIncomplete && presentCount ==  instruments.length);
			// With instruments, an entry held by no instrument is hidden even when incomplete
			// fields are shown, and an empty array hides every entry; without instruments every
			// checked entry is shown.
			if(instruments == null || (presentCount > 0 && allowed)) {
				count[0] += 1;
				return new ProtocolNodeObject(vpEntry, presentCount, null);
			}
		}
		return null;
	}

	/**
	 * Turned off by setProtocolSelection while it sets several boxes, so that filter() ignores the
	 * events those calls fire.
	 */
	private boolean changeListenerActive = true;
	
	/**
	 * Check boxes fire change events for pressed, armed and rollover changes too; filter() ignores
	 * events that leave the selection unchanged.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		filter();
	}
	
	/**
	 * Compares each box with its flag; a missing box counts as unchanged.
	 */
	protected boolean filterChanged() {
		return !(showTextsBox.isSelected() == filter_showTextfields 
				&& showEnumsBox.isSelected() == filter_showEnums
				&& showBooleansBox.isSelected() == filter_showBooleans
				&& showNotUniqueBox.isSelected() == filter_showNotUnique
				&& (showRemarkedBox == null || showRemarkedBox.isSelected() == filter_showRemarked)
				&& (showIncompleteBox == null || showIncompleteBox.isSelected() == filter_showIncomplete));		
	}

	/**
	 * Rebuilds the tree only when the listener is active and a box differs from its flag. The
	 * checked IDs are read from the old tree before createTree replaces it, then re-checked in the
	 * new one.
	 */
	protected void filter() {
		if(!changeListenerActive) {
			return;
		}
		
		if(!filterChanged()) {
			return;
		}
		
		updateProperties();
		
		Set<String> selectedElements = findSelectedElements(getCheckedPaths());
		
		createTree();
		
		selectElements(selectedElements);
		
		// The old scroller still holds the old tree, so it is swapped out and validate() lays out
		// the new one.
		remove(centerScroller);
		
		centerScroller = new JScrollPane(tree);
		add(centerScroller, BorderLayout.CENTER);
		
		validate();
	}

	/**
	 * Copies the box states into the flags; flags without a box keep their current value.
	 */
	protected void updateProperties() {
		filter_showTextfields = showTextsBox.isSelected();
		filter_showEnums = showEnumsBox.isSelected();
		if(showRemarkedBox != null) {
			filter_showRemarked = showRemarkedBox.isSelected();
		}
		filter_showBooleans = showBooleansBox.isSelected();
		filter_showNotUnique = showNotUniqueBox.isSelected();

		if(showIncompleteBox != null) {
			filter_showIncomplete = showIncompleteBox.isSelected();
		}
	}
	

}
