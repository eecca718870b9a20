/*
 * Contract for panels listing an instrument's protocols: validatable, bound to an Instrument, able
 * to return edit panels by name and rebuild.
 */
package ida.gui.open_beans.instrument.protocol;

import ida.data.instrument.Instrument;
import ida.gui.open_beans.BeanViewer;
import ida.gui.tools.valedit.Validatable;

public interface ProtocolOverviewPanel extends Validatable,
		BeanViewer<Instrument> {

	void updateParentTitle();

	void setName(String name);

	ProtocolEditPanel getEditPanel(String vpName);

	boolean reinitialize();

}
