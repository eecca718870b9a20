/*
 * Supplies the person table controller's export and open behaviour: export passes the selected
 * persons to the bean exporter, and open hands them to the main frame.
 */
package ida.gui.base_components.property_table;

import ida.core.Application;
import ida.data.person.Person;
import ida.gui.tools.importexport.BeanExport;

public abstract class DefaultPersonsTablePanelController extends DefaultPropertyObjectTablePanelController<Person> {

	public DefaultPersonsTablePanelController(DefaultPropertyObjectTablePanel<Person> personTablePanel) {
		super(personTablePanel);
	}

	@Override
	protected void export(Person[] selected) {
		BeanExport.exportBeans(selected);
	}

	@Override
	protected void open(Person[] selected) {
		Application.getApp().getMainFrame().openBeans(selected);
	}

}
