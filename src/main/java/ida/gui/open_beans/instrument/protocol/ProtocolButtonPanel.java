/*
 * Shows one button per protocol definition from ProtocolConfigs that applies to the instrument's
 * type. Clicking a button opens that definition's ProtocolEditFrame, or reuses it. Every edit
 * panel created this way is registered with one shared validatable container. Validation state,
 * undo, leave checks and saving for all opened protocols go through that container. reinitialize
 * rebuilds the buttons only while nothing has changed.
 */
package ida.gui.open_beans.instrument.protocol;

import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.data.instrument.InstrumentType;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.tools.DefaultValidatableContainer;
import ida.protocols.ProtocolConfigs;
import ida.protocols.definition.ProtocolDefinition;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ProtocolButtonPanel extends JPanel implements ActionListener, ProtocolOverviewPanel {

	private static final long serialVersionUID = 1L;
	private Instrument instrument;
	private final DefaultValidatableContainer valCont;
	/**
	 * Each button is mapped to its definition; getProtocolNames, getEditFrame and getEditPanel all
	 * look definitions up through these keys.
	 */
	private final Map<JButton, ProtocolDefinition> buttonMap = new HashMap<JButton, ProtocolDefinition>();
	/**
	 * Holds one frame per definition, so repeated clicks bring back the same frame while it is
	 * still usable.
	 */
	private final Map<ProtocolDefinition, ProtocolEditFrame> dialoge = new HashMap<ProtocolDefinition, ProtocolEditFrame>();

	public ProtocolButtonPanel(Instrument bean) {
		// Collects the edit panels created in getEditFrame, so the validation methods below report
		// on every protocol opened from this panel.
		this.valCont = new DefaultValidatableContainer(this,
				BeanPart.MEASUREMENT_VALUES);
		this.instrument = bean;
		initialize();
	}

	@Override
	public boolean reinitialize() {
		// Returns false without touching anything when some edit is pending, so unsaved input is
		// not thrown away; otherwise all maps and child components are cleared before the buttons
		// are rebuilt.
		if (valCont.getValidationState() != ValidationState.NothingChanged)
			return false;
		valCont.clear();
		buttonMap.clear();
		dialoge.clear();
		removeAll();
		initialize();
		return true;
	}

	/**
	 * The names are the button names, which equal the definition names; their order follows
	 * HashMap iteration, not the order on screen.
	 */
	public List<String> getProtocolNames() {
		List<String> list = new LinkedList<String>();
		if (buttonMap != null) {
			for (JButton key : buttonMap.keySet()) {
				list.add(key.getName());
			}
		}
		return list;
	}

	@Override
	public Instrument getBean() {
		return instrument;
	}

	private void initialize() {

		// Zero rows lets the grid add rows as needed with five columns and 10 px gaps, e.g. 12
		// buttons fill three rows.
		setLayout(new GridLayout(0, 5, 10, 10));
		loadButtons();
	}

	private void loadButtons() {
		InstrumentType type = instrument.getType();
		Map<String, ProtocolDefinition> defs = ProtocolConfigs.getInstance()
				.getDefinitions();
		for (String defStr : defs.keySet()) {
			ProtocolDefinition def = defs.get(defStr);
			// With no instrument type set, every definition gets a button.
			if (type != null && !def.showForType(type)) {
				continue;
			}
			JButton vpButton = new JButton(def.getName());
			// The component name is what getProtocolNames returns and what getEditPanel matches
			// against.
			vpButton.setName(def.getName());
			vpButton.addActionListener(this);
			buttonMap.put(vpButton, def);
			add(vpButton);
		}
	}

	@Override
	public void setBean(Instrument bean) {
		// Only the field changes: buttons and frames built earlier keep the previous instrument,
		// and frames created later get the new one.
		this.instrument = bean;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The cast relies on this listener being attached only to the buttons created in
		// loadButtons.
		ProtocolEditFrame vpef = getEditFrame((JButton) e.getSource());
		if (vpef != null) {
			vpef.setVisible(true);
		}
	}

	private ProtocolEditFrame getEditFrame(JButton jb) {
		ProtocolDefinition vpDef = buttonMap.get(jb);
		if (vpDef != null) {
			ProtocolEditFrame vorhandener = dialoge.get(vpDef);
			// A cached frame is reused only while it is displayable, enabled and focusable;
			// otherwise a new frame is built and replaces the cache entry.
			if (vorhandener != null && vorhandener.isDisplayable()
					&& vorhandener.isEnabled() && vorhandener.isFocusable()) {
				vorhandener.requestFocus();
				return vorhandener;
			}
			ProtocolEditFrame vef = new ProtocolEditFrame(vpDef, instrument);
			// Registering the new panel makes its changes count in getValidationState, undo,
			// checkLeaveOk and saveToBeans.
			valCont.addValidatable(vef.getEditPanel());
			dialoge.put(vpDef, vef);
			return vef;
		}
		return null;
	}

	@Override
	public ProtocolEditPanel getEditPanel(String vpname) {
		for (JButton jb : buttonMap.keySet()) {
			// Names match case-insensitively, and a frame is created if needed but not made
			// visible.
			if (jb.getName().equalsIgnoreCase(vpname)) {
				ProtocolEditFrame vpef = getEditFrame(jb);
				if (vpef != null) {
					return vpef.getEditPanel();
				}
			}
		}
		return null;
	}

	@Override
	public void startValidating() {
		valCont.startValidating();
	}

	@Override
	public void updateParentTitle() {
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
		return valCont.removeValidationStateChangedListener(validationStateChangedListener);
	}

	@Override
	public String getValidationDisplayName() {
		return ProtocolTaskPanel.MEASUREMENT_PROTOCOL.getTranslation();
	}

	@Override
	public Set<IDABean> saveToBeans() {
		return valCont.saveToBeans();
	}

	@Override
	public boolean checkLeaveOk() {
		return valCont.checkLeaveOk();
	}

}
