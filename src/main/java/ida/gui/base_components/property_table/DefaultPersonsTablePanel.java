/*
 * Person table panel built from the person definition; its filter settings come from the main
 * frame's persistent persons panel.
 */
package ida.gui.base_components.property_table;

import ida.core.Application;
import ida.data.person.Person;
import ida.data.person.PersonDefinition;

public class DefaultPersonsTablePanel extends DefaultPropertyObjectTablePanel<Person> {
	private static final long serialVersionUID = 1L;
	
	
	public DefaultPersonsTablePanel() {
		super(PersonDefinition.getInstance());
	}
	
	@Override
	public DefaultPersonsTablePanel getFilterSettingParent() {
		return Application.getApp().getMainFrame().getPersistentPersonsPanel();
	}

}
