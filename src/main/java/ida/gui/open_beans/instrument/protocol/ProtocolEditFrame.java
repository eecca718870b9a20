/*
 * Standalone 700×700 window, centred on screen, holding the ProtocolEditPanel for one definition
 * and instrument, titled with the panel's validation display name.
 */
package ida.gui.open_beans.instrument.protocol;

import ida.base.gui.basement.WindowTools;
import ida.data.instrument.Instrument;
import ida.gui.open_beans.BeanViewer;
import ida.protocols.definition.ProtocolDefinition;

import javax.swing.JFrame;

public class ProtocolEditFrame extends JFrame implements BeanViewer<Instrument> {

	private static final long serialVersionUID = 1L;
	private final ProtocolDefinition vpDef;
	private Instrument instrument;
	private ProtocolEditPanel editPanel;

	public ProtocolEditFrame(ProtocolDefinition vpDef, Instrument bean) {
		this.instrument = bean;
		this.vpDef = vpDef;
		init();
		// init must run first because it creates editPanel through getEditPanel, and the title
		// reads from that panel.
		setTitle(editPanel.getValidationDisplayName());
		WindowTools.centerWindow(this);
	}

	private void init() {
		setContentPane(getEditPanel());
		setSize(700, 700);
	}

	public ProtocolEditPanel getEditPanel() {
		if (editPanel == null) {
			// A null task group means the panel shows no Close button.
			editPanel = new ProtocolEditPanel(instrument, vpDef, null);
		}
		return editPanel;
	}

	@Override
	public Instrument getBean() {
		return instrument;
	}

	@Override
	public void setBean(Instrument bean) {
		this.instrument = bean;
	}

}
