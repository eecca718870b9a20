/*
 * Extends a protocol chooser with a row of saved protocol selections, two matrix sort choices and
 * a choice of how to handle missing values, all stacked above the wrapped ChooseProtocolPanel.
 * Call setInstruments first: it builds the components, registers for persistence change events and
 * applies the first stored selection. getProtocolSelection merges the inner panel's selection with
 * this panel's sort and missing-value choices, and setProtocolSelection pushes all of them back
 * into the widgets. Each choice reported by the inner panel is saved as a temporary selection.
 * Persistence change events rebuild the saved-selection list and keep the previous pick where it
 * still exists.
 */
package ida.gui.base_components.protocol;

import ida.base.IDAIcons;
import ida.data.instrument.Instrument;
import ida.io.xml.protocol_selection.ProtocolSelectionPersistence;
import ida.io.xml.protocol_selection.ProtocolSelectionPersistenceFactory;
import ida.math.stats.MissingMatrixValuesApproximatorEnum;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tf.base.Trans;

public class ExtendedChooseProtocolPanel
        extends JPanel
        implements ProtocolChooserListener, ChangeListener {

    /**
     * Passed unchanged to the inner ChooseProtocolPanel when it is first created.
     */
    private final Trans[] actions;
    private final ProtocolSelectionPersistence psp = ProtocolSelectionPersistenceFactory.getProtocolSelectionPersistence();
    private static final long serialVersionUID = 1L;
    /**
     * Set after the first init so that later calls clear the old components before adding new
     * ones.
     */
    private boolean initialized = false;

    private static final Trans ROW_SORTING = new Trans("ROW_SORTING", "Sortierung Zeilen: ");
    private static final Trans COLUMN_SORTING = new Trans("COLUMN_SORTING", "Sortierung Spalten: ");
    private static final Trans NULL_VALUE_APPROXIMATION_METHOD = new Trans("NULL_VALUE_APPROXIMATION_METHOD", "Umgang mit fehlenden Werten:");
    private static final Trans SAVED_PROTOCOL_SELECTIONS = new Trans("SAVED_PROTOCOL_SELECTIONS", "<html><b>Gespeicherte Protokollselektionen:</b></html>");
    private static final Trans LOAD_AND_SAVE_PROTOCOL_SELECTION = new Trans("LOAD_AND_SAVE_PROTOCOL_SELECTION", "Laden und Speichern der unten stehenden Auswahlkriterien");
    private static final Trans SAVE_CURRENT_CHOICE = new Trans("SAVE_CURRENT_CHOICE", "Speichern der aktuellen Auswahl");
    private static final Trans DELETE_CURRENT_CHOICE = new Trans("DELETE_CURRENT_CHOICE", "Löschen der aktuellen Auswahl");

    /**
     * Created lazily with the instruments known at the first call; later setInstruments calls
     * reuse it and do not hand it the new instruments.
     */
    private ChooseProtocolPanel chooseProtocolPanel = null;
    private JComboBox<MatrixSortType> sortTypeColComboBox;
    private JComboBox<MatrixSortType> sortTypeRowComboBox;
    private JComboBox<MissingMatrixValuesApproximatorEnum> fillNullValuesComboBox;
    private JLabel fillNullValuesLabel;
    private Instrument[] instruments;

    private JComboBox<ProtocolSelection> choiceBox = null;
    private JPanel selectionChoicePanel = null;

    public ExtendedChooseProtocolPanel(Trans... actions) {
        this.actions = actions;
    }

    /**
     * Builds the panel for the given instruments and selects the first stored
     * protocol selection, if any.
     */
    public void setInstruments(Instrument[] instruments) {
        this.instruments = instruments;
        // Must run before the listener is registered, because stateChanged calls
        // updateProtocolSelectionChoiceBox, which dereferences choiceBox, and choiceBox is only
        // created by init.
        init();
        psp.addChangeListener(this);
        ProtocolSelection[] selections = psp.getStoredProtocolSelections();
        if (selections != null && selections.length != 0) {
            setProtocolSelection(selections[0]);
        }
    }

    public Instrument[] getInstruments() {
        return instruments;
    }

    private void init() {
        if (initialized) {
            removeAll();
        }
        this.setLayout(new BorderLayout());
        // The two FILL columns around a PREFERRED column centre the labels and combo boxes, and
        // the FILL rows above and below centre them vertically.
        JPanel upperOptionsPanel = new JPanel(new TableLayout(
                new double[][]{{TableLayout.FILL, TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL}}));
        // The constraint spans columns 0 to 2 of row 1, so the saved-selection panel takes the
        // full width while the other controls sit in the middle column.
        upperOptionsPanel.add(getSelecionChoicePanel(), "0,1,2,1");

        sortTypeColComboBox = createSortTypeComboBox();
        upperOptionsPanel.add(new JLabel(COLUMN_SORTING.getTranslation()), "1,2");
        upperOptionsPanel.add(sortTypeColComboBox, "1,3");
        sortTypeRowComboBox = createSortTypeComboBox();
        upperOptionsPanel.add(new JLabel(ROW_SORTING.getTranslation()), "1,4");
        upperOptionsPanel.add(sortTypeRowComboBox, "1,5");

        MissingMatrixValuesApproximatorEnum[] values = MissingMatrixValuesApproximatorEnum.values();
        // One slot longer than the enum constants, so index 0 can hold null as a "no
        // approximation" entry. With three constants the box shows four entries: null, then the
        // three constants in declaration order.
        MissingMatrixValuesApproximatorEnum[] valuesWithNull = new MissingMatrixValuesApproximatorEnum[values.length + 1];
        valuesWithNull[0] = null;
        System.arraycopy(values, 0, valuesWithNull, 1, values.length);
        fillNullValuesComboBox = new JComboBox<>(valuesWithNull);
        fillNullValuesLabel = new JLabel(NULL_VALUE_APPROXIMATION_METHOD.getTranslation());
        upperOptionsPanel.add(fillNullValuesLabel, "1,6");
        upperOptionsPanel.add(fillNullValuesComboBox, "1,7");
        this.add(upperOptionsPanel, BorderLayout.NORTH);
        this.add(getChooseProtocolPanel(), BorderLayout.CENTER);
        // Registering this panel makes every choice in the inner panel reach chosen, which
        // auto-saves it.
        getChooseProtocolPanel().addProtocolChooserListener(this);
        IncompleteDataChangeListener incompleteDataListener = new IncompleteDataChangeListener();
        JCheckBox showIncompleteCB = getChooseProtocolPanel().getShowIncompleteBox();
        // The inner panel may offer no incomplete-data checkbox; the missing-value controls then
        // get no visibility listener.
        if (showIncompleteCB != null) {
            showIncompleteCB.addChangeListener(incompleteDataListener);
        }
        initialized = true;
    }

    private JPanel getSelecionChoicePanel() {
        if (selectionChoicePanel == null) {
            // A stretching column for the combo box plus two fixed 18-pixel columns for the icon
            // buttons; the second row is 20 pixels high.
            double[] cols = {TableLayout.FILL, 18, 18};
            double[] rows = {TableLayout.PREFERRED, 20};
            selectionChoicePanel = new JPanel(new TableLayout(new double[][]{cols, rows}));
            selectionChoicePanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            selectionChoicePanel.setToolTipText(LOAD_AND_SAVE_PROTOCOL_SELECTION.getTranslation());
            JLabel selectionLabel = new JLabel(SAVED_PROTOCOL_SELECTIONS.getTranslation());
            selectionLabel.setHorizontalAlignment(JLabel.CENTER);
            selectionChoicePanel.setOpaque(true);
            selectionChoicePanel.add(selectionLabel, "0,0,2,0");
            choiceBox = new JComboBox<>();
            // The list is filled before the action listener is attached, so filling it does not
            // trigger load.
            updateProtocolSelectionChoiceBox();
            selectionChoicePanel.add(choiceBox, "0,1");
            choiceBox.addActionListener(e -> load());

            JButton saveButton = new JButton(IDAIcons.getIconJLF("Save16"));
            saveButton.addActionListener(e -> save(false));
            saveButton.setToolTipText(SAVE_CURRENT_CHOICE.getTranslation());
            selectionChoicePanel.add(saveButton, "1,1");

            JButton deleteButton = new JButton(IDAIcons.getIconJLF("Delete16"));
            // getSelectedProtocolSelection yields null when nothing is selected, and that null is
            // handed to delete as is.
            deleteButton.addActionListener(e -> psp.delete(getSelectedProtocolSelection()));
            deleteButton.setToolTipText(DELETE_CURRENT_CHOICE.getTranslation());
            selectionChoicePanel.add(deleteButton, "2,1");
        }
        return selectionChoicePanel;
    }

    /**
     * Saves the current selection; if automatic = true it is marked as temporary.
     */
    private void save(boolean automatic) {
        ProtocolSelection ps = getProtocolSelection();
        // A true argument comes from automatic saves in chosen; the save button passes false.
        ps.setTemporary(automatic);
        //persist
        if (psp.save(ps)) {
            // A non-editable JComboBox ignores setSelectedItem for an object not in its list. The
            // new entry is therefore only selected once the list holds an equal item. The
            // resulting action event runs load, which returns early because the selection equals
            // the current one.
            choiceBox.setSelectedItem(ps);
        }
    }

    private ProtocolSelection getSelectedProtocolSelection() {
        Object selected = choiceBox.getSelectedItem();
        if (selected == null) {
            return null;
        }
        if (selected instanceof ProtocolSelection) {
            return (ProtocolSelection) selected;
        } else {
            return null;
        }
    }

    /**
     * Applies the entry picked in choiceBox unless it is empty or equals the state already shown.
     * Selections set programmatically in save and setProtocolSelection also fire this, and the
     * equality check stops the re-application.
     */
    private void load() {
        ProtocolSelection ps = getSelectedProtocolSelection();
        if (ps == null) {
            return;
        }
        if (getProtocolSelection().equals(ps)) {
            //bereits geladen
            return;
        }
        setProtocolSelection(ps);
    }

    public void addProtocolChooserListener(ProtocolChooserListener listener) {
        getChooseProtocolPanel().addProtocolChooserListener(listener);
    }

    public void removeProtocolChooserListener(ProtocolChooserListener listener) {
        getChooseProtocolPanel().removeProtocolChooserListener(listener);
    }

    private ChooseProtocolPanel getChooseProtocolPanel() {
        if (chooseProtocolPanel == null) {
            chooseProtocolPanel = new ChooseProtocolPanel(instruments, null, actions);
        }
        return chooseProtocolPanel;
    }

    private JComboBox<MatrixSortType> createSortTypeComboBox() {
        JComboBox<MatrixSortType> sortTypeComboBox = new JComboBox<>();
        DefaultComboBoxModel<MatrixSortType> cm = new DefaultComboBoxModel<>();
        for (MatrixSortType st : MatrixSortType.values()) {
            cm.addElement(st);
        }
        sortTypeComboBox.setModel(cm);
        return sortTypeComboBox;
    }

    public MissingMatrixValuesApproximatorEnum getMissingMatrixValuesApproximatorEnum() {
        Object selectedNullValReplacement = fillNullValuesComboBox.getSelectedItem();
        // Both an empty selection and the leading null entry give null.
        if (selectedNullValReplacement != null && selectedNullValReplacement instanceof MissingMatrixValuesApproximatorEnum) {
            return (MissingMatrixValuesApproximatorEnum) selectedNullValReplacement;
        } else {
            return null;
        }
    }

    /**
     * Falls back to PROTOCOL when nothing is selected; getMatrixSortTypeRow below follows the same
     * rule.
     */
    public MatrixSortType getMatrixSortTypeColumn() {
        Object selCol = sortTypeColComboBox.getSelectedItem();
        if (selCol instanceof MatrixSortType) {
            return (MatrixSortType) selCol;
        } else {
            return MatrixSortType.PROTOCOL;
        }
    }

    public MatrixSortType getMatrixSortTypeRow() {
        Object selRow = sortTypeRowComboBox.getSelectedItem();
        if (selRow instanceof MatrixSortType) {
            return (MatrixSortType) selRow;
        } else {
            return MatrixSortType.PROTOCOL;
        }
    }

    public void setProtocolSelection(ProtocolSelection ps) {
        getChooseProtocolPanel().setProtocolSelection(ps);
        //and now setting extended selection
        if (ps == null) {
            return;
        }
        // A null sort leaves the current combo choice as it is. The missing-value choice is
        // applied even when null, which selects the blank entry.
        if (ps.getVerticalSort() != null) {
            sortTypeRowComboBox.setSelectedItem(ps.getVerticalSort());
        }
        if (ps.getHorizontalSort() != null) {
            sortTypeColComboBox.setSelectedItem(ps.getHorizontalSort());
        }
        fillNullValuesComboBox.setSelectedItem(ps.getMissingMatrixValuesApproximatorEnum());
        // Set last so that the load triggered by this selection finds all widgets already matching
        // ps. If ps is not in the stored list, the combo box keeps its old entry.
        choiceBox.setSelectedItem(ps);
    }

    public ProtocolSelection getProtocolSelection() {
        // Reads the field directly rather than through getChooseProtocolPanel, so it needs
        // setInstruments to have run. The sort and missing-value choices are written onto whatever
        // object the inner panel returns.
        ProtocolSelection ps = chooseProtocolPanel.getSelection();
        ps.setHorizontalSort(getMatrixSortTypeColumn());
        ps.setVerticalSort(getMatrixSortTypeRow());
        ps.setMissingMatrixValuesApproximator(getMissingMatrixValuesApproximatorEnum());

        return ps;
    }

    @Override
    public void chosen(ProtocolChoiceEvent e) {
        // Every choice made in the inner panel is persisted as temporary, and on success it
        // becomes the entry selected in choiceBox.
        save(true);
    }

    /**
     * The missing-value label and combo box are visible exactly while the incomplete-data checkbox
     * is selected. Until the checkbox first changes state they keep their default visibility.
     */
    private class IncompleteDataChangeListener implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent e) {
            if (e.getSource() instanceof JCheckBox) {
                boolean vis = ((JCheckBox) e.getSource()).isSelected();
                if (fillNullValuesComboBox != null) {
                    fillNullValuesComboBox.setVisible(vis);
                }
                if (fillNullValuesLabel != null) {
                    fillNullValuesLabel.setVisible(vis);
                }
            }
        }
    }

    public void updateProtocolSelectionChoiceBox() {
        // The selection is captured before setModel replaces the model and loses it.
        Object selected = choiceBox.getSelectedItem();
        ProtocolSelection[] stored = ProtocolSelectionPersistenceFactory.getProtocolSelectionPersistence().getStoredProtocolSelections();
        ComboBoxModel<ProtocolSelection> model = new DefaultComboBoxModel<>(stored);
        choiceBox.setModel(model);
        if (selected == null) {
            return;
        }
        //falls vorher etwas ausgewählt war restored man das
        for (int i = 0; i < choiceBox.getItemCount(); i++) {
            // Matching uses equals, so an equal object loaded again from storage restores the
            // pick. If the old entry was deleted, the box shows the new model's default selection.
            if (selected.equals(choiceBox.getItemAt(i))) {
                choiceBox.setSelectedItem(selected);
                break;
            }
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Only events coming from a ProtocolSelectionPersistence rebuild the list; other change
        // sources are ignored.
        if (e.getSource() instanceof ProtocolSelectionPersistence) {
            updateProtocolSelectionChoiceBox();
        }
    }

    /**
     * Both sort combo box getters return null until setInstruments has built the panel.
     */
    public JComboBox<MatrixSortType> getSortTypeColComboBox() {
        return sortTypeColComboBox;
    }

    public JComboBox<MatrixSortType> getSortTypeRowComboBox() {
        return sortTypeRowComboBox;
    }
}
