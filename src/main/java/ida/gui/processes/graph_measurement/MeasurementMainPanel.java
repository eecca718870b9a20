/*
 * Builds a task-pane menu that lists, for each segment shown for the instrument's type, the
 * measurement object definitions in NEW state, each as a row panel with its protocol fields and a
 * measure button. The constructor first makes sure the instrument has measurement data, then init
 * collects the type-filtered protocol entries per definition into entryMap. initTaskPanel then
 * uses the largest entry count to size one column grid shared by every row. Pressing a row's
 * measure button goes through actionPerformed to startMeasurement, which creates or reuses a
 * MeasurementPanel and shows it in the process parent. A validatable container gathers the rows
 * and measurement models, and its state changes toggle a save button that writes the
 * measurement-object and measurement-value bean parts.
 */
package ida.gui.processes.graph_measurement;

import com.l2fprod.common.swing.JTaskPane;
import com.l2fprod.common.swing.JTaskPaneGroup;

import ida.base.gui.basement.UMH;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.data.instrument.InstrumentType;
import ida.gui.processes.BeansProcessParent;
import ida.gui.tools.valedit.Validatable;
import ida.gui.tools.valedit.ValidatableContainer;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.tools.DefaultControlledCloseable;
import ida.gui.tools.valedit.tools.DefaultValidatableContainer;
import ida.measurementObjects.MeasurementObjectDefinition;
import ida.measurementObjects.MeasurementObjectState;
import ida.measurementObjects.MeasurementObjectsDefinition;
import ida.measurementObjects.SegmentDefinition;
import ida.protocols.ProtocolConfigs;
import ida.protocols.ProtocolEntry;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * shows all available measurement possibilities for a {@link Instrument}.
 * Measurement possiblities will be coming from {@link MeasurementObjectsDefinition}
 *
 */

public class MeasurementMainPanel extends JTaskPane implements ActionListener, Validatable,
		PropertyChangeListener {

    private static final Logger log = Logger.getLogger(MeasurementMainPanel.class);
    /**
     * The %s placeholder receives the instrument's display name, both in the log text and in the
     * message shown to the user.
     */
    private static final Trans INIT_ERRROR = new Trans("INIT_ERRROR",
			"Fehler bei Initialisierung des Messungs-Men\u00fcs bei Instrument %s");

	private static final long serialVersionUID = 1L;

	private final Instrument instrument;
	/**
	 * This panel is both the owner and a state listener of this container; it collects every row
	 * panel, plus any measurement model that has no row panel to attach to.
	 */
	private final ValidatableContainer valCont = new DefaultValidatableContainer(
			this, BeanPart.MEASUREMENT_OBJECTS, BeanPart.MEASUREMENT_VALUES);
	private JButton saveButton = null;

	/**
	 * Filled by init with only those definitions that passed the state and type filters and had a
	 * non-null protocol list; a definition missing here yields null from get, and its row then
	 * shows no fields.
	 */
	private Map<MeasurementObjectDefinition, List<ProtocolEntry>> entryMap;
	private Map<MeasurementObjectDefinition, MeasurementObjectDefinitionRowPanel> modPanelMap;
	/**
	 * Caches one view per definition, so pressing measure again for the same definition reuses the
	 * existing view and model instead of building new ones.
	 */
	private final Map<MeasurementObjectDefinition, MeasurementPanel> measurementMap = new HashMap<>();
	private final MeasurementObjectsDefinition mods = MeasurementObjectsDefinition
			.getInstance();

	private final BeansProcessParent processParent;
	private final GraphMeasurementProcess process;

    public MeasurementMainPanel(Instrument instrument,
                                BeansProcessParent processParent,
                                GraphMeasurementProcess process) {
		super();
		this.instrument = instrument;
		// Runs before init, because the row panels built there read getGraphs to choose their
		// colours, label text and button text.
		if ((instrument.getMeasuredValues() == null)
				|| (instrument.getGraphs() == null)) {
			instrument.initMeasurement();
		}
		this.processParent = processParent;
		this.process = process;
		// Any exception from building the menu is logged and reported to the user, and the panel
		// is still constructed, possibly with only part of its content.
		try {
			init();
		} catch (Exception e) {
            log.error(INIT_ERRROR.getTranslationLog(instrument.getDisplayName()), e);
			UMH.error(INIT_ERRROR.getTranslation(instrument.getDisplayName()), e);
		}
		valCont.addValidationStateChangedListener(this);
	}

	private void init() {
		final List<SegmentDefinition> slist = mods.getSegmentList();

		// Total number of protocol entries kept across all definitions; it is used only for the
		// debug log.
		int entries = 0;

		entryMap = new HashMap<>();
		final InstrumentType type = instrument.getType();
		for (final SegmentDefinition sd : slist) {
			// A null instrument type disables every type filter, so all segments, definitions and
			// protocol entries are shown.
			if ((type != null) && !sd.showForType(type)) {
				continue;
			}
			final List<MeasurementObjectDefinition> mlist = sd
					.getMeasurementObjectDefinitions();

			for (final MeasurementObjectDefinition mod : mlist) {
				if (mod.getState() != MeasurementObjectState.NEW) {
					continue;
				}
				if ((type != null) && !mod.showForType(type)) {
					continue;
				}
				final List<ProtocolEntry> plist = ProtocolConfigs.getInstance()
						.relevantForObject(mod.getID());
				if (plist == null) {
					continue;
				}
				if (type != null) {
					// Walks backwards so that removing index i does not shift the elements still
					// to be checked; for example, removing index 2 of 4 leaves indexes 0 and 1
					// untouched.
					for (int i = plist.size() - 1; i >= 0; i--) {
						final ProtocolEntry pe = plist.get(i);
						if (!pe.showForType(type)) {
							plist.remove(i);
						}
					}
				}

				entries += plist.size();
				entryMap.put(mod, plist);
			}
		}

		log.debug("initialized measurement main panel entryMap with " + entries
				+ " entries");

		// Must run after entryMap is complete, since the column grid and the row panels are both
		// derived from it.
		initTaskPanel();
	}

	/**
	 * to use the widest component of that column for every component in that
	 * column!
	 */
	private void initTaskPanel() {
		modPanelMap = new HashMap<>();

		// The widest definition sets the field count shared by all rows; for example, protocol
		// lists of sizes 1, 3 and 2 give 3.
		int maxEntrys = 0;
		for (final MeasurementObjectDefinition mod : entryMap.keySet()) {
			final List<ProtocolEntry> plist = entryMap.get(mod);
			if (plist == null) {
				continue;
			}
			maxEntrys = Math.max(maxEntrys, plist.size());
		}
		if (maxEntrys == 0) {
			maxEntrys = 2; // just make it visual ok
		}

		final double[] cols = calculateModCols(maxEntrys);
		// The save button is added first, so it sits above all segment groups; it stays hidden
		// until propertyChange sees a ValidChange.
		add(getSaveButton());
		final InstrumentType type = instrument.getType();
		for (final SegmentDefinition sd : mods.getSegmentList()) {
			if ((type != null) && !sd.showForType(type)) {
				continue;
			}
			final JTaskPaneGroup g = new JTaskPaneGroup();

			// Segments with a priority above 1 start collapsed; priorities 0 and 1 start expanded.
			if (sd.getPriority() > 1) {
				g.setExpanded(false);
			}

			g.setTitle(sd.getName());
			g.setSpecial(false);
			g.setAnimated(false);
			g.add(getSegmentPanel(sd, cols, maxEntrys));
			add(g);
		}
	}

    private static final Trans SAVE = new Trans("SAVE","Speichern");

	private JButton getSaveButton() {
		if (saveButton == null) {
            // Created lazily on first use, disabled and hidden, and registers this panel so that
            // validation changes can show it.
            saveButton = new JButton(SAVE.getTranslation());
			saveButton.setEnabled(false);
			saveButton.setVisible(false);
			addValidationStateChangedListener(this);
			saveButton.addActionListener(e -> {
                save();
            });
		}
		return saveButton;
	}

	private JPanel getSegmentPanel(SegmentDefinition sd, double[] cols,
			int maxEntrys) {
		final JPanel segmentPanel = new JPanel();
		final List<MeasurementObjectDefinition> ml = sd
				.getMeasurementObjectDefinitions(MeasurementObjectState.NEW);
		// Each definition takes two rows: a preferred-height row and a 5-pixel gap. The last gap
		// is then turned into FILL to absorb the spare height, so 3 definitions give
		// [P,5,P,5,P,FILL].
		final double[] rows = new double[(ml.size() * 2)];
		for (int i = 0; i < rows.length - 1; i += 2) {
			rows[i] = TableLayout.PREFERRED;
			rows[i + 1] = 5;
		}
		// An empty definition list gives a zero-length array, so the guard prevents writing to
		// index -1.
		if (rows.length > 0)
			rows[rows.length - 1] = TableLayout.FILL;

		segmentPanel.setLayout(new TableLayout(new double[][] { { TableLayout.FILL },
				rows }));
		int row = 0;
		final InstrumentType type = instrument.getType();
		for (final MeasurementObjectDefinition mod : ml) {
			if ((type != null) && !mod.showForType(type)) {
				continue;
			}
			final MeasurementObjectDefinitionRowPanel modPanel = new MeasurementObjectDefinitionRowPanel(
					instrument, mod, entryMap.get(mod), cols, maxEntrys);
			// Every row's button reports to this panel's actionPerformed, which tells the rows
			// apart by the button's name.
			modPanel.getMeasureButton().addActionListener(this);
			valCont.addValidatable(modPanel);
			modPanelMap.put(mod, modPanel);

			segmentPanel.add(modPanel, createConstraints(0, row));
			// Advances by two to skip the gap row that follows each content row.
			row += 2;
		}

		return segmentPanel;
	}

	/**
	 * Layout: a 10-pixel margin, a 200-pixel label column, then one fractional-width field column
	 * plus a 5-pixel gap per field, then FILL and a 100-pixel button column. For maxEntrys 3 this
	 * gives [10,200,1/3,5,1/3,5,1/3,5,FILL,100]; counts above MAXIMUM_FIELDS_PER_LINE are capped.
	 */
	private double[] calculateModCols(Integer maxEntrys) {
		final int maxPerLine = Math.min(maxEntrys,
				MeasurementObjectDefinitionRowPanel.MAXIMUM_FIELDS_PER_LINE);
		final float fw = 1f / maxPerLine;
		final int colCount = maxPerLine * 2 + 4;
		final double[] cols = new double[colCount];
		cols[0] = 10;
		cols[1] = 200;

		cols[colCount - 2] = TableLayout.FILL;
		cols[colCount - 1] = 100;
		for (int c = 2; c < colCount - 2; c += 2) {
			cols[c] = fw;
			cols[c + 1] = 5;
		}

		return cols;
	}

	/**
	 * 
	 * @param col
	 * @param row
	 * @return constraints for the single cell at col/row
	 */
	private TableLayoutConstraints createConstraints(int col, int row) {
		final TableLayoutConstraints tlc = new TableLayoutConstraints();
		tlc.col2 = tlc.col1 = col;
		tlc.row1 = tlc.row2 = row;

		return tlc;
	}

	/**
	 * This and the following Validatable methods forward directly to valCont, so the panel's state
	 * is the combined state of its rows and models.
	 */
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

	/**
	 * 
	 * reacts on measure pressed!
	 * 
	 * @param e
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the measure command matters here; the row panel sets each button's name to its
		// definition ID, and that name is read back below.
		final String ac = e.getActionCommand();
		if (!ac.equals(MeasurementObjectDefinitionRowPanel.MEASURE.getKey())) {
			return;
		}
		final Object src = e.getSource();
		if (!(src instanceof JButton)) {
			return;
		}
		final JButton b = (JButton) src;
		final String archingID = b.getName();
		// Throwables are caught and logged so that a failed start does not propagate into the
		// Swing event handling.
		try {
			startMeasurement(archingID);
		} catch (final Throwable t) {
			log.error("cannot start measurement", t);
		}
	}

	private void startMeasurement(String archingID) {
		log.debug("Initialiting measurement for " + archingID
				+ " after button action");
		final MeasurementObjectDefinition mod = mods.getDefinition(archingID);
		if (mod == null) {
			log.warn("No measurement definition found: Abort");
			return;
		}
		MeasurementPanel view = measurementMap.get(mod);

		// On the first press the view, model and controller are wired together and the markers are
		// computed. The model joins its row panel's container, so its changes show up in that
		// row's state and, through it, in this panel's state.
		if (view == null) {
			log.warn("generating new measurement view");
			view = new MeasurementPanel(process != null);
			final MeasurementModel model = new MeasurementModel(instrument,
					mod, view);
			view.setCloseSupport(this);
			log.trace("new controller instance");
			new MeasurementController(model, view, process);
			model.recalcuateMarkers();

			measurementMap.put(mod, view);
			final MeasurementObjectDefinitionRowPanel rowPanel = modPanelMap
					.get(mod);
			if (rowPanel != null) {
				rowPanel.addValidatable(model);
			} else {
				valCont.addValidatable(model);
			}
		}

		final MeasurementPanel view2 = view;
		// Proportional scaling is reapplied each time the view is shown, because the plot's size
		// is only final once the view is displayed.
		view2.addComponentListener(new ComponentAdapter() {
			@Override
            public void componentShown(ComponentEvent e) {
				updateSquare(view2);
			}
		});

		processParent.setProcessPane(view, process.getImageIcon(),
				process.getToolTipText(), process.getTitle());

		// Also applied right away, since a view that is already visible fires no componentShown
		// event.
		updateSquare(view2);
	}

	private void updateSquare(MeasurementPanel view) {
		if (view.getProportionalCheckBox().isSelected()) {
			view.getSquarePlot().makeProportional();
		}
	}

	@Override
	public String getValidationDisplayName() {
		return process.getTitle();
	}

	@Override
	public boolean checkLeaveOk() {
		return valCont.checkLeaveOk();
	}

	/**
	 * Collects the changed beans from all rows and models and saves them under the same two bean
	 * parts that valCont was created with.
	 */
	public void save() {
		DefaultControlledCloseable.saveBeans(saveToBeans(),
				BeanPart.MEASUREMENT_OBJECTS, BeanPart.MEASUREMENT_VALUES);
	}

	@Override
	public Set<IDABean> saveToBeans() {
		return valCont.saveToBeans();
	}

	// called from valCont
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only validationState events count here; a null new value is treated as NothingChanged,
		// and the save button is enabled and shown only for ValidChange, so an Invalid state hides
		// it too.
		final String pn = evt.getPropertyName();
		if (pn.equals("validationState")) {
			Object newVal = evt.getNewValue();
			if (newVal == null) {
				newVal = ValidationState.NothingChanged;
			}
			final ValidationState st = (ValidationState) newVal;
			final boolean on = st.equals(ValidationState.ValidChange);
			getSaveButton().setEnabled(on);
			getSaveButton().setVisible(on);
		}
	}

	public void updateValidationVisuals(MeasurementObjectDefinition mod) {
		// Null or unknown definitions are ignored; otherwise the matching row recolours itself and
		// refreshes its label and button.
		if (mod == null) {
			return;
		}
		final MeasurementObjectDefinitionRowPanel p = modPanelMap.get(mod);
		if (p != null) {
			p.updateValidationVisuals();
		}
	}
}
