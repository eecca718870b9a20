/*
 * Shows one measurement object definition as a row: a label with its name and, when the instrument
 * already holds a graph for it, the number of value pairs; the protocol entry fields laid out on
 * the shared column grid; and a measure or correct button in the last column. The row's own
 * validatable container collects the editable protocol fields and any measurement model added from
 * outside, and its state changes recolour the row and refresh the label and button. Saving first
 * writes protocol edits into the instrument and then saves the container, returning the instrument
 * as the changed bean. The construction order matters: the edit support is wired to the instrument
 * and container before fields are created, and validation starts only after all of them are added.
 */
package ida.gui.processes.graph_measurement;

import ida.base.IDAStringOperations;
import ida.base.gui.ColorHelper;
import ida.config.view.VCKeys;
import ida.config.view.ViewConfig;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;
import ida.gui.base_components.protocol.ProtocolEditSupport;
import ida.gui.tools.valedit.Validatable;
import ida.gui.tools.valedit.ValidatableContainer;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.tools.DefaultValidatableContainer;
import ida.measurementObjects.MeasurementObjectDefinition;
import ida.protocols.ProtocolEntry;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tf.base.Trans;

/**
 * this is a task-panel equivalent for a MeasurementObjectDefinition
 * 
 * task-panel shows the measurement-object and his associated archivation
 * information
 * 
 * 
 */

public class MeasurementObjectDefinitionRowPanel extends JPanel implements
		Validatable, PropertyChangeListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Also caps the column count that the main panel computes for its shared grid.
	 */
	static final int MAXIMUM_FIELDS_PER_LINE = 5;
	/**
	 * Its key doubles as the button's action command, which the main panel checks before starting
	 * a measurement.
	 */
	static final Trans MEASURE = new Trans("MEASURE", "Messen");
    private static final Trans CORRECT = new Trans("CORRECT", "Korrigieren");
    private static final Trans ARCHING_INFO = new Trans("ARCHING_INFO", "(%d Wertepaare)");

	private final ValidatableContainer valCont = new DefaultValidatableContainer(
			this, BeanPart.MEASUREMENT_VALUES);

	private final Instrument instrument;
	private final MeasurementObjectDefinition mod;
	private final ProtocolEditSupport protocolEditSupport = new ProtocolEditSupport();

	private JLabel label;
	private JButton measureButton;
	
	/**
	 * Refreshed by updateValidationVisuals from the instrument's graphs; a non-null graph switches
	 * the button text to correct and adds the point count to the label.
	 */
	private Graph graph;

	public MeasurementObjectDefinitionRowPanel(Instrument instrument,
			MeasurementObjectDefinition mod, List<ProtocolEntry> plist,
			double[] cols, Integer maxEntrys) {
		super();
		this.instrument = instrument;
		protocolEditSupport.setInstrument(instrument);
		protocolEditSupport.setValidatableContainer(valCont);
		this.mod = mod;
		// Registered before init, so every state change from the fields created there triggers
		// updateValidationVisuals.
		addValidationStateChangedListener(this);

		init(cols, maxEntrys, plist);

		valCont.startValidating();
	}

	private void init(double[] cols, Integer maxEntrys,
			List<ProtocolEntry> plist) {
		setOpaque(true);

		label = new JLabel();
		// The label must exist before this call because updateLabel writes to it; measureButton is
		// still null at this point, so updateButton returns early and is called again once the
		// button is created.
		updateValidationVisuals();
		// Ceiling division: a maxEntrys of 7 gives 7/5 = 1 plus one row for the remainder of 2,
		// which is 2 rows.
		int rowCount = maxEntrys / MAXIMUM_FIELDS_PER_LINE;
		if (maxEntrys % MAXIMUM_FIELDS_PER_LINE != 0) {
			rowCount++;
		}
		final double[] rows = new double[rowCount];
		for (int r = 0; r < rowCount; r++) {
			rows[r] = TableLayout.PREFERRED;
		}

		setLayout(new TableLayout(new double[][] { cols, rows }));

		int row = 0;
		add(label, createConstraints(1, row));

		final int lastEntryCol = maxEntrys * 2;

        if (plist != null) {
			// Entries with an explicit column keep it, and the others get consecutive numbers
			// after the largest explicit column; columns [2, null, 1, null] become [2, 3, 1, 4].
			final Integer[] colIdxes = new Integer[plist.size()];

			int max = 0;
			for (int i = 0; i < plist.size(); i++) {
				final Integer col = plist.get(i).getColumn();
				if (col != null) {
					colIdxes[i] = col;
					max = Math.max(max, col);
				}
			}
			int currentCol = max + 1;
			for (int i = 0; i < plist.size(); i++) {
				final Integer col = plist.get(i).getColumn();
				if (col == null) {
					colIdxes[i] = currentCol;
					currentCol++;
				}
			}

			for (int i = 0; i < plist.size(); i++) {
				final ProtocolEntry pe = plist.get(i);
				final int logCol = colIdxes[i];
				// Logical columns are 1-based and land on every second layout column, skipping the
				// gap columns; logical column 3 maps to layout column 6.
				int layCol = 2 + (logCol - 1) * 2;
				// A column past lastEntryCol restarts the line: with lastEntryCol 4, layout
				// columns 6 and 8 become 2 and 4 of row 1.
				row = (layCol - 2) / lastEntryCol;
				layCol = (layCol - 2) % lastEntryCol + 2;
				add(createProtocolFieldPanel(pe), createConstraints(layCol, row));
			}
		}

		// layout in last column
		row = 0;
		measureButton = new JButton();
		updateButton();
		measureButton.setActionCommand(MEASURE.getKey());
		// The main panel reads this name back to look up the definition.
		measureButton.setName(mod.getID());
		add(measureButton, createConstraints(cols.length - 1, row));
	}
	
	private void updateButton(){
		if(measureButton == null){
			return;
		}
		String bText = graph == null ? MEASURE.getTranslation() :  CORRECT.getTranslation();
		measureButton.setText(bText);
	}

	void updateValidationVisuals() {
		final Map<String, Graph> m = instrument.getGraphs();
		// A null graph map is handled the same way as a missing entry for this definition.
		graph = m == null ? null : m.get(mod.getID());
		
		// Changed states take their colours from the view config; otherwise the shade shows
		// whether a graph already exists.
		final ValidationState n = getValidationState();
		if (n == ValidationState.ValidChange) {
			setBackground(getValidChangeColor());
		} else if (n == ValidationState.Invalid) {
			setBackground(getInvalidChangeColor());
		} else {
			if(graph == null ){
				setBackground(ColorHelper.getBackgroundLightShadow());
			} else {
				setBackground(ColorHelper.getBackgroundShadow());
			}
		}
		updateLabel();
		updateButton();
	}
	
	
	private void updateLabel(){
		String mName = mod.getName();
		// Names longer than 15 characters are broken after ": " when that separator starts past
		// index 10; for "Measurement A: left" the separator is at 13, so "left" moves to a second
		// line.
		if(mName.length() > 15){
			int idx = mName.indexOf(": ");
			if(idx > 10){
				mName = mName.substring(0,idx+2) + "\n" + mName.substring(idx+2);
			}
		}
		final StringBuilder archingInfo = new StringBuilder(mName);
		if(graph != null){
			archingInfo.append("\n");
			// The placeholder receives the number of entries in the graph's map.
			archingInfo.append(ARCHING_INFO.getTranslation(graph.getMap().size()));
		}
		
		label.setText(IDAStringOperations.toHTML(archingInfo.toString()));
	}

	private Component createProtocolFieldPanel(ProtocolEntry pe) {

		// Each field is a 15-pixel label above a 30-pixel editor; editors that are
		// ValidatableElement join this row's container, so editing them changes the row's state.
		final JLabel label = protocolEditSupport.createLabel(pe, false);

		final JComponent editComp = protocolEditSupport.createEditComponent(pe,
				instrument);
		if (editComp instanceof ValidatableElement) {
			valCont.addValidatable((ValidatableElement) editComp);
		}

		final JPanel panel = new JPanel(new TableLayout(new double[][] {
				{ TableLayout.FILL }, { 15, 30 } }));

		panel.setOpaque(false);
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setHorizontalTextPosition(JLabel.CENTER);
		panel.add(label, createConstraints(0, 0));
		panel.add(editComp, createConstraints(0, 1));
		return panel;
	}

	private TableLayoutConstraints createConstraints(int col, int row) {
		final TableLayoutConstraints tlc = new TableLayoutConstraints();
		tlc.col2 = tlc.col1 = col;
		tlc.row1 = tlc.row2 = row;
		return tlc;
	}

	public JLabel getLabel() {
		return label;
	}

	public JButton getMeasureButton() {
		return measureButton;
	}

	@Override
	public void startValidating() {
		valCont.startValidating();
	}

	@Override
	public ValidationState getValidationState() {
		return valCont.getValidationState();
	}

	@Override
	public String getChangesInformationMessage() {
		return valCont.getChangesInformationMessage();
	}

	@Override
	public boolean undo() {
		return valCont.undo();
	}

	@Override
	public void addValidationStateChangedListener(
			PropertyChangeListener validationStateChangedListener) {
		valCont.addValidationStateChangedListener(validationStateChangedListener);
	}

	@Override
	public PropertyChangeListener removeValidationStateChangedListener(
			PropertyChangeListener validationStateChangedListener) {
		return valCont
				.removeValidationStateChangedListener(validationStateChangedListener);
	}

	@Override
	public String getValidationDisplayName() {
		return mod.getFullName();
	}

	/**
	 * The main panel uses this to attach a measurement model, so the model's changes count toward
	 * this row's state.
	 */
	public void addValidatable(Validatable v) {
		valCont.addValidatable(v);
	}

	@Override
	public Set<IDABean> saveToBeans() {
		// If writing the protocol edits fails, null is returned and the container is not saved.
		if (!protocolEditSupport.saveToInstrument()) {
			return null;
		}
		// The container's own result is not used; the instrument is returned as the single changed
		// bean.
		valCont.saveToBeans();
		final Set<IDABean> s = new HashSet<>();
		s.add(instrument);
		return s;
	}

	@Override
	public boolean checkLeaveOk() {
		return valCont.checkLeaveOk();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		final String pn = evt.getPropertyName();
		if (!pn.equals("validationState")) {
			return;
		}
		final Object nv = evt.getNewValue();
		final Object ov = evt.getOldValue();
		// Events with a missing value, a non-ValidationState value, or no actual change in state
		// are ignored.
		if ((nv == null) || (ov == null)) {
			return;
		}
		if (!(nv instanceof ValidationState && ov instanceof ValidationState)) {
			return;
		}
		final ValidationState o = (ValidationState) ov;
		final ValidationState n = (ValidationState) nv;
		if (o == n) {
			return;
		}
		updateValidationVisuals();
	}

	private Color getValidChangeColor() {
		return ViewConfig.get(VCKeys.VALID_CHANGE_COLOR);
	}

	private Color getInvalidChangeColor() {
		return ViewConfig.get(VCKeys.INVALID_CHANGE_COLOR);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " for " + mod.toString();
	}
}
