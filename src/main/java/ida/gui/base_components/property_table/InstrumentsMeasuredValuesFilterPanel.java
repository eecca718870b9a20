/*
 * Builds a one-row Swing filter strip for an instrument table. It has a button and label for
 * choosing one or more measured-value protocol entries, an operator combo box, and a second-value
 * editor. That editor is a text field or, when every chosen entry is an enum type with matching
 * value maps, a combo box of translated names. Two lazily created popups hold protocol search
 * panels: the first sets the chosen entries, the second fills the text field with one entry. Each
 * edit calls back into the owning main filter panel, and the state can be saved to
 * DetailFilterProperties, restored, copied from another instance, or turned into an MVFilter.
 */
package ida.gui.base_components.property_table;

import ida.base.IDAIcons;
import ida.base.IDAStringOperations;
import ida.base.gui.basement.UMH;
import ida.data.instrument.Instrument;
import ida.expressions.Operator;
import ida.gui.base_components.protocol.ChooseProtocolPanel;
import ida.gui.base_components.protocol.ChooseProtocolSearchPanel;
import ida.gui.tools.valedit.editors.VJArrayEditor;
import ida.properties.PropertyKey;
import ida.protocols.ProtocolConfigs;
import ida.protocols.ProtocolEntry;
import ida.protocols.ProtocolEntryType;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import tf.base.Trans;

/**
 * Filter for measured values.
 */
public class InstrumentsMeasuredValuesFilterPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Pixel height shared by the square buttons, the entry label and the operator panel so the row
	 * lines up.
	 */
	private static final int DETAIL_FILTER_COMP_HEIGHT = 28;
	private static final Trans DETAIL_MEASURED_VALUES = new Trans("DETAIL_MEASURED_VALUES",
			"Detailfilter Messwertprotokolle:");
	private static final Trans MEASURED_VALUE_BUTTON_TOOLTIP = new Trans("MEASURED_VALUE_BUTTON_TOOLTIP",
			"Messwertauswahl");
	private static final Trans MEASURED_VALUE_LABEL_EMPTY_TEXT = new Trans("MEASURED_VALUE_LABEL_EMPTY_TEXT",
			"-> Messwert auswählen!");
	private static final Trans SECOND_VALUE_TEXTFIELD_TOOLTIP = new Trans("SECOND_VALUE_TEXTFIELD_TOOLTIP",
			"Vergleichswert: Zahl, Text oder anderer Messwert");
	private static final Trans PROTOCOL_CHOICE_LABEL_TEXT = new Trans("PROTOCOL_CHOICE_LABEL_TEXT",
			"Auswahl von Messwerten für Vergleich");
	private static final Trans CHOOSE_PROTOCOL_BUTTON = new Trans("CHOOSE_PROTOCOL_BUTTON", "Übernehmen");
	private static final Trans PROTOCOL_CHOICE_LABEL_TEXT2 = new Trans("PROTOCOL_CHOICE_LABEL_TEXT2",
			"Auswahl von Messwert für Vergleich");
	private static final Trans ONLY_FIRST_ENTRY_TAKEN = new Trans("ONLY_FIRST_ENTRY_TAKEN",
			"Von %d gewählten Werten wird nur der erste (%s) übernommen!");
	private static final Trans MEASURED_VALUE_LABEL_TOOLTIP = new Trans("MEASURED_VALUE_LABEL_TOOLTIP",
			"Ausgewählte Messwerte für Vergleichsoperation (%d):\n%s");

	private JButton secondValueButton;
	private JTextField secondValueTextField = null;
	private JComboBox<String> secondValueComboBox = null;

	/**
	 * Whichever of the text field or the combo box is currently shown; the getters,
	 * setSecondDetailFilterValue and getDetailFilter all branch on its type.
	 */
	private Component secondValueEditComponent;
	private JPanel secondValueChoicePanel;
	private JPanel operatorChoicePanel;
	private JComboBox<Operator> operatorComboBox;
	private JPanel measuredValueChoicePanel;
	private JLabel mvLabel;

	private ChooseProtocolSearchPanel chooseProtocolPanel1;
	private ChooseProtocolSearchPanel chooseProtocolPanel2;
	/**
	 * A non-null popup means it is showing; the buttons test this to toggle between opening and
	 * hiding.
	 */
	private Popup popup1;
	private Popup popup2;
	/**
	 * First operand of the comparison; null until set, and may be an empty array after an empty
	 * selection.
	 */
	private ProtocolEntry[] mvArr1;
	private final AbstractInstrumentsTableFilterPanel mainFilterPanel;
	private final JLabel infoLabel;

	/**
	 * Only the heading label is created here; the other components are built lazily by init or
	 * addComponents.
	 */
	public InstrumentsMeasuredValuesFilterPanel(AbstractInstrumentsTableFilterPanel mainFilterPanel) {
		this.mainFilterPanel = mainFilterPanel;
		infoLabel = new JLabel(DETAIL_MEASURED_VALUES.getTranslation());
		setOpaque(true);
	}

	/**
	 * Copies the column widths of GeneralInfosFilterPanel and appends one more column as wide as
	 * the array editor's south panel, then places the components in row 0.
	 */
	public void init() {
		double[] cols1 = GeneralInfosFilterPanel.cols;
		double[] cols = new double[cols1.length + 1];
		System.arraycopy(cols1, 0, cols, 0, cols1.length);

		cols[cols.length - 1] = VJArrayEditor.getSouthPanelWidth();

		double[] rows = { TableLayout.PREFERRED, TableLayout.FILL };
		setLayout(new TableLayout(new double[][] { cols, rows }));

		addComponents(this, 0);
	}

	/**
	 * add gui components to this panel
	 */
	public void addComponents(JPanel panel, int row) {
		panel.add(infoLabel, "1," + row);
		panel.add(getMeasuredValueChoicePanel(), "2," + row);
		panel.add(getOperatorChoicePanel(), "3," + row);
		panel.add(getSecondValueChoicePanel(), "4," + row);
	}

	/**
	 * Created on first call; setMV1Entries relies on this to make sure mvLabel exists before
	 * writing to it.
	 */
	private Component getMeasuredValueChoicePanel() {
		if (measuredValueChoicePanel == null) {
			measuredValueChoicePanel = new JPanel();
			JButton button = new JButton();
			int dim = DETAIL_FILTER_COMP_HEIGHT;
			button.setPreferredSize(new Dimension(dim, dim));
			button.setToolTipText(MEASURED_VALUE_BUTTON_TOOLTIP.getTranslation());
			button.setIcon(IDAIcons.getIconLED("clipboard_text"));
			// A second click while the chooser is open hides it instead of opening another.
			button.addActionListener(e -> {
				if (popup1 == null) {
					popup1 = createPopup((Component) e.getSource(), 1);
					popup1.show();
				} else {
					hidePopup1();
				}
			});
			measuredValueChoicePanel.add(button);

			mvLabel = new JLabel(MEASURED_VALUE_LABEL_EMPTY_TEXT.getTranslation());
			mvLabel.setPreferredSize(new Dimension(150, dim));
			measuredValueChoicePanel.add(mvLabel);
		}
		return measuredValueChoicePanel;
	}

	/**
	 * Width is the combo's preferred width plus 5; every selection change re-runs the table
	 * filter.
	 */
	private Component getOperatorChoicePanel() {
		if (operatorChoicePanel == null) {
			operatorChoicePanel = new JPanel();
			operatorComboBox = AbstractPropertyObjectTableFilterPanel.createOperatorComboBox(false);
			operatorChoicePanel.setPreferredSize(new Dimension(operatorComboBox.getPreferredSize().width + 5,
					DETAIL_FILTER_COMP_HEIGHT));
			operatorComboBox.addActionListener(e -> {
				filterChange();
			});
			operatorChoicePanel.add(operatorComboBox);
		}
		return operatorChoicePanel;
	}

	/**
	 * Returns null before the operator combo exists, or when the collected settings report
	 * themselves empty. Keys are the IDs of the chosen entries, the operator is stored by its enum
	 * name, and an empty second value is left unset.
	 */
	public POFilterSettings.DetailFilterProperties getFilterSettings() {
		if (operatorComboBox == null) {
			return null;
		}
		POFilterSettings.DetailFilterProperties mv = new POFilterSettings.DetailFilterProperties();
		ProtocolEntry[] keyEntries = getMVArray();
		if (keyEntries != null) {
			mv.setKeys(Arrays.stream(keyEntries).map(ProtocolEntry::getID).toArray(String[]::new));
		}
		Operator compType = operatorComboBox.getItemAt(operatorComboBox.getSelectedIndex());
		mv.setCompType(compType.name());

		String val2 = getSecondDetailFilterValue();
		if (val2 != null && !val2.isEmpty()) {
			mv.setC2(val2);
		}
		if (mv.isEmpty()) {
			return null;
		}
		return mv;
	}

	/**
	 * Each part is applied only when present in props, so missing parts leave the current state
	 * untouched.
	 */
	public void setFilterSettings(POFilterSettings.DetailFilterProperties props) {
		// protocols
		String[] keys = props.getKeys();
		if (keys != null && keys.length > 0) {
			// Keys missing from the unique entries map are skipped.
			ProtocolEntry[] mvArr = new ProtocolEntry[keys.length];
			Map<String, ProtocolEntry> map = ProtocolConfigs.getInstance().getUniqueEntrysMap();
			for (int i = 0; i < keys.length; i++) {
				mvArr[i] = map.get(keys[i]);
			}
			// Keys not found in the map are dropped: keys A,B,C with only A and C known give
			// [A,C]; if none are known the empty array resets the label to its empty text.
			setMV1Entries(Arrays.stream(mvArr).filter(pe -> pe != null).toArray(ProtocolEntry[]::new));
		}
		// operator
		String selStr = props.getCompType();
		if (selStr != null && !selStr.isEmpty()) {
			Operator sel = Operator.get(props.getCompType());
			if (sel != null) {
				// Ensures the operator combo exists before selecting in it.
				getOperatorChoicePanel();
				operatorComboBox.setSelectedItem(sel);
			}
		}
		// second value
		String val2Str = props.getC2();
		if (val2Str != null && !val2Str.isEmpty()) {
			// Runs after the entries are set because setMV1Entries may switch the editor to the
			// enum combo, and the value must go into whichever editor is current.
			setSecondDetailFilterValue(val2Str);
		}
	}

	/**
	 * Copies entries, operator and second value from another instance; returns false on both
	 * paths.
	 */
	public boolean overtakeFilterSettings(InstrumentsMeasuredValuesFilterPanel fromI) {
		if (fromI.operatorComboBox == null) {
			return false;
		}
		// A null array from the source resets the label to its empty text.
		setMV1Entries(fromI.getMVArray());
		Operator sel = fromI.operatorComboBox.getItemAt(fromI.operatorComboBox.getSelectedIndex());
		if (sel != null) {
			getOperatorChoicePanel();
			operatorComboBox.setSelectedItem(sel);
		}
		String val2 = fromI.getSecondDetailFilterValue();
		if (val2 != null && !val2.isEmpty()) {
			setSecondDetailFilterValue(val2);
		}
		return false;
	}

	/**
	 * Starts with the text field as editor; the button toggles the second chooser popup.
	 */
	private JPanel getSecondValueChoicePanel() {
		if (secondValueChoicePanel == null) {
			secondValueChoicePanel = new JPanel();
			secondValueEditComponent = getSecondValueTextField();
			secondValueButton = new JButton();
			secondValueButton.setToolTipText(MEASURED_VALUE_BUTTON_TOOLTIP.getTranslation());
			secondValueButton.setIcon(IDAIcons.getIconLED("clipboard_text"));
			secondValueButton.addActionListener(e -> {
				if (popup2 == null) {
					popup2 = createPopup((Component) e.getSource(), 2);
					popup2.show();
				} else {
					hidePopup2();
				}
			});
			int dim = DETAIL_FILTER_COMP_HEIGHT;
			secondValueButton.setPreferredSize(new Dimension(dim, dim));

			initSecondValuePanel();
		}
		return secondValueChoicePanel;
	}

	/**
	 * Puts the current second value editor and its button into the panel, unless it is already there.
	 */
	private void initSecondValuePanel() {
		// Skips removeAll and re-adding when the current editor is already in the panel.
		if (secondValueEditComponent.getParent() == secondValueChoicePanel)
			return;
		secondValueChoicePanel.removeAll();
		secondValueChoicePanel.add(secondValueEditComponent);
		secondValueChoicePanel.add(secondValueButton);
	}

	/**
	 * Enter triggers filtering through the main panel, and every document change calls
	 * filterChange.
	 */
	private JTextField getSecondValueTextField() {
		if (secondValueTextField == null) {
			secondValueTextField = new JTextField();
			mainFilterPanel.assignEnterToFilter(secondValueTextField);
			secondValueTextField.setColumns(10);
			secondValueTextField.setToolTipText(SECOND_VALUE_TEXTFIELD_TOOLTIP.getTranslation());
			secondValueTextField.getDocument().addDocumentListener(new FilterDocumentListener());
			secondValueTextField.setPreferredSize(new Dimension(100, DETAIL_FILTER_COMP_HEIGHT));
		}
		return secondValueTextField;
	}

	/**
	 * Each kind of document change, attribute changes included, re-runs the filter.
	 */
	class FilterDocumentListener implements DocumentListener {
		@Override
		public void changedUpdate(DocumentEvent e) {
			filterChange();
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			filterChange();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			filterChange();
		}
	}

	/**
	 * Created empty; updateSecondValueEditComponent installs an EnumModel before it is shown.
	 */
	private JComboBox<String> getSecondValueComboBox() {
		if (secondValueComboBox == null) {
			secondValueComboBox = new JComboBox<>();
		}
		return secondValueComboBox;
	}

	/**
	 * Places the popup one button width left of the button and directly below it: a 28x28 button
	 * at screen (500,200) gives (472,228). nr 1 selects the first chooser; any other value selects
	 * the second.
	 */
	private Popup createPopup(Component originator, int nr) {
		Point buttonLoc = originator.getLocationOnScreen();
		int x = (int) buttonLoc.getX() - originator.getWidth();
		int y = (int) buttonLoc.getY() + originator.getHeight();
		Component c = nr == 1 ? getChooseProtocolPanel1() : getChooseProtocolPanel2();
		return PopupFactory.getSharedInstance().getPopup(this, c, x, y);
	}

	/**
	 * Built once. Hiding the table panel closes the popup so it does not stay on screen, and a
	 * chosen list (or null) becomes the first operand.
	 */
	private ChooseProtocolPanel getChooseProtocolPanel1() {
		if (chooseProtocolPanel1 == null) {
			chooseProtocolPanel1 = new ChooseProtocolSearchPanel(PROTOCOL_CHOICE_LABEL_TEXT,
					CHOOSE_PROTOCOL_BUTTON);
			chooseProtocolPanel1.setEmptySelectionAllowed(true);
			mainFilterPanel.getTablePanel().addComponentListener(new ComponentAdapter() {
				@Override
				public void componentHidden(ComponentEvent e) {
					hidePopup1();
				}
			});
			chooseProtocolPanel1.getCloseButton().addActionListener(e -> hidePopup1());
			chooseProtocolPanel1.setBorder(BorderFactory.createLineBorder(Color.black));
			chooseProtocolPanel1.setPreferredSize(new Dimension(300, 450));
			chooseProtocolPanel1.addProtocolChooserListener(e -> {
				List<ProtocolEntry> entries = e.getChosenEntrys();
				setMV1Entries(entries != null ? entries.toArray(new ProtocolEntry[0]) : null);
				hidePopup1();
				filterChange();
			});
		}
		return chooseProtocolPanel1;
	}

	/**
	 * Only the first chosen entry is used, with a warning if more were picked. Its text goes into
	 * the text field directly, even when the combo is the current editor; an empty or null choice
	 * clears the field.
	 */
	private ChooseProtocolPanel getChooseProtocolPanel2() {
		if (chooseProtocolPanel2 == null) {
			chooseProtocolPanel2 = new ChooseProtocolSearchPanel(PROTOCOL_CHOICE_LABEL_TEXT2,
					CHOOSE_PROTOCOL_BUTTON);
			chooseProtocolPanel2.setEmptySelectionAllowed(true);
			mainFilterPanel.getTablePanel().addComponentListener(new ComponentAdapter() {
				@Override
				public void componentHidden(ComponentEvent e) {
					hidePopup2();
				}
			});
			chooseProtocolPanel2.getCloseButton().addActionListener(e -> hidePopup2());
			chooseProtocolPanel2.setPreferredSize(new Dimension(300, 450));
			chooseProtocolPanel2.setBorder(BorderFactory.createLineBorder(Color.black));
			chooseProtocolPanel2.addProtocolChooserListener(e -> {
				List<ProtocolEntry> entries = e.getChosenEntrys();
				if (entries != null && !entries.isEmpty()) {
					// in case of several entries : take the first one with warning
					ProtocolEntry mv2 = entries.get(0);
					if (entries.size() > 1)
						UMH.warn(ONLY_FIRST_ENTRY_TAKEN.getTranslation(entries.size(), mv2.getID()));
					secondValueTextField.setText(mv2.toString());
				} else {
					secondValueTextField.setText("");
					filterChange();
				}
				hidePopup2();
				filterChange();
			});
		}
		return chooseProtocolPanel2;
	}

	/**
	 * @param entries
	 */
	public void setMV1Entries(ProtocolEntry[] entries) {
		mvArr1 = entries;
		getMeasuredValueChoicePanel(); // allocate label
		if (mvArr1 == null || mvArr1.length == 0) {
			mvLabel.setText(MEASURED_VALUE_LABEL_EMPTY_TEXT.getTranslation());
			mvLabel.setToolTipText(null);
			filterChange();
		} else {
			mvLabel.setText(toString(mvArr1, true));
			mvLabel.setToolTipText(IDAStringOperations.toHTML(
					MEASURED_VALUE_LABEL_TOOLTIP.getTranslation(mvArr1 != null ? mvArr1.length : 0, toString(mvArr1, false))));
		}
		// An empty array also reaches here; the check loop then runs no iterations and the text
		// field becomes the editor.
		if (mvArr1 != null) {
			updateSecondValueEditComponent();
		}
	}

	/**
	 * Resets the reference even when nothing is showing, so the next button click creates a fresh
	 * popup.
	 */
	private void hidePopup2() {
		if (popup2 != null)
			popup2.hide();
		popup2 = null;
	}

	/**
	 * Same as hidePopup2, for the first chooser.
	 */
	private void hidePopup1() {
		if (popup1 != null)
			popup1.hide();
		popup1 = null;
	}

	public ProtocolEntry[] getMVArray() {
		return mvArr1;
	}

	/**
	 * @param val2
	 */
	private void setSecondDetailFilterValue(Object val2) {
		if (val2 instanceof ProtocolEntry pe)
			val2 = "[" + pe.getID() + "]";
		if (secondValueEditComponent instanceof JTextField secondValueTextField) {
			secondValueTextField.setText(val2 == null ? "" : val2.toString());
		} else if (secondValueEditComponent instanceof JComboBox) {
			@SuppressWarnings("unchecked")
			JComboBox<ProtocolEntry> cb = (JComboBox<ProtocolEntry>) secondValueEditComponent;
			cb.setSelectedItem(val2);
		}
	}

	/**
	 * Gives the raw text or the selected combo name as a string; null only when neither editor
	 * type is current.
	 */
	public String getSecondDetailFilterValue() {
		if (secondValueEditComponent instanceof JTextField textfield) {
			return textfield.getText();
		} else if (secondValueEditComponent instanceof JComboBox<?> box) {
			return String.valueOf(box.getSelectedItem());
		}
		return null;
	}

	/**
	 * A single entry gives "ID : full name" whatever oneLine is; several give comma-joined IDs on
	 * one line, e.g. "T1,T2", or one toString per line otherwise; null gives "".
	 */
	private String toString(ProtocolEntry[] mvArr, boolean oneLine) {
		if (mvArr != null) {
			if (mvArr.length == 1) {
				ProtocolEntry pe = mvArr[0];
				return pe.getID() + " : " + pe.getFullName(false);
			} else if (oneLine) {
				return Arrays.stream(mvArr).map(ProtocolEntry::getID).collect(Collectors.joining(","));
			} else {
				return Arrays.stream(mvArr).map(ProtocolEntry::toString).collect(Collectors.joining("\n"));
			}
		} else {
			return "";
		}
	}

	/**
	 * Picks the combo only when every entry is an enum type and each enum map matches the first
	 * one in size and in the integer for every key. Any non-enum entry or mismatch picks the text
	 * field.
	 */
	private void updateSecondValueEditComponent() {
		getSecondValueChoicePanel(); // initiates the panel and its components
		Map<Trans, Integer> overallMap = null;
		// Labelled so a key mismatch found in the inner loop can abandon the whole scan.
		entries: for (ProtocolEntry e : mvArr1) {
			ProtocolEntryType t = e.getType();
			if (!t.isEnumType()) {
				overallMap = null;
				break;
			} else {
				Map<Trans, Integer> eMap = e.getEnumMap();
				if (overallMap != null) { // have we an already valid overallMap?
					if (overallMap.size() != eMap.size()) {
						overallMap = null;
						break;
					}
					for (Trans key : overallMap.keySet()) {
						Integer val = overallMap.get(key);
						Integer eVal = eMap.get(key);
						boolean bothNull = val == null && eVal == null;
						boolean equals = val != null && val.equals(eVal);
						boolean different = val == null && eVal != null;
						// A key counts as a mismatch unless both values are null or equal: first
						// map {A=1,B=2} against {A=1,B=3} fails on B.
						if (different || !bothNull && !equals) {
							overallMap = null;
							break entries;
						}
					}
				} else {
					overallMap = eMap;
				}
			}
		}
		if (overallMap != null) {
			// The TreeMap sorts the names by their integer value, so the combo lists them in
			// ascending order; two names with the same integer keep only the last one put.
			Map<Integer, String> map = new TreeMap<>();
			for (Trans tr : overallMap.keySet()) {
				map.put(overallMap.get(tr), tr.getTranslation());
			}
			JComboBox<String> cb = getSecondValueComboBox();
			EnumModel model = new EnumModel(map);
			cb.setModel(model);
			// The model is replaced every time, but the panel is rebuilt only when the editor
			// actually changes.
			if (secondValueEditComponent != cb) {
				secondValueEditComponent = cb;
				initSecondValuePanel();
			}
		} else if (secondValueEditComponent != secondValueTextField) {
			secondValueEditComponent = secondValueTextField;
			initSecondValuePanel();
		}
	}

	/**
	 * Keeps the integer-to-name map so getDetailFilter can turn the selected name back into its
	 * integer.
	 */
	private static class EnumModel extends DefaultComboBoxModel<String> {
		private final Map<Integer, String> valueMap;
		private static final long serialVersionUID = 1L;

		public EnumModel(Map<Integer, String> valueMap) {
			super(valueMap.values().toArray(new String[0]));
			this.valueMap = valueMap;
		}
	}

	/**
	 * Returns null when no entries were set; an empty array still builds a filter. The second
	 * value becomes, in order of trial, the enum integer for a combo name, a float, a known entry
	 * written as "[ID]", or the plain string.
	 */
	public MVFilter getDetailFilter() {
		if (mvArr1 == null) {
			return null;
		}
		String val2Str = null;

		Object val2 = null;
		if (secondValueEditComponent instanceof JTextField textfield) {
			val2Str = textfield.getText().trim();
		} else if (secondValueEditComponent instanceof JComboBox) {
			JComboBox<?> t = (JComboBox<?>) secondValueEditComponent;
			Object item = t.getSelectedItem();
			// determine integer value from text
			ComboBoxModel<?> m = t.getModel();
			if (m instanceof EnumModel em) {
				Map<Integer, String> map = em.valueMap;
				Integer i = null;
				for (Integer key : map.keySet()) {
					if (map.get(key).equals(item)) {
						i = key;
						break;
					}
				}
				if (i != null)
					val2 = i;
				else
					val2Str = String.valueOf(item);
			} else
				val2Str = String.valueOf(item);
		}
		// An empty or blank text leaves the second value null.
		if (val2 == null && val2Str != null && !val2Str.isEmpty()) {
			try {
				// "12.5" gives 12.5f; "abc" stays the string "abc"; "[T7]" becomes the entry with
				// ID T7 if ProtocolConfigs knows it, otherwise stays the string.
				val2 = Float.parseFloat(val2Str);
			} catch (NumberFormatException e) {
				val2 = val2Str;
				// Safe to index here because the text was checked as non-empty.
				if (val2Str.charAt(0) == '[' && val2Str.charAt(val2Str.length() - 1) == ']') {
					String potentialID = val2Str.substring(1, val2Str.length() - 1);
					ProtocolEntry entry = ProtocolConfigs.getInstance().getEntry(potentialID.trim());
					if (entry != null)
						val2 = entry;
				}
			}
		}
		// With no operator selected there is nothing to compare, so no filter is built.
		Object sel = operatorComboBox.getSelectedItem();
		if (!(sel instanceof Operator)) {
			return null;
		}

		AbstractPropertyObjectTablePanel<?> tablePanel = mainFilterPanel.getTablePanel();
		PropertyKey<?> idKey = tablePanel.getPropertyKeyID();
		// Finds the ID column by its translated header name; when it is not found, column 0 is
		// used instead.
		int idx = mainFilterPanel.getIdx(idKey.getName().getTranslation());

		Operator opertator = (Operator) sel;
		if (idx == -1)
			idx = 0;
		@SuppressWarnings("unchecked")
		PropertyObjectTableModel<Instrument> model = (PropertyObjectTableModel<Instrument>) tablePanel.getTable().getModel();
		return new MVFilter(idx, model, mvArr1, opertator, val2);
	}

	/**
	 * Forwards to the main filter panel, which re-runs filtering for the whole table.
	 */
	public void filterChange() {
		mainFilterPanel.filterChange();
	}
}
