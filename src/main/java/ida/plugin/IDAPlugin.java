package ida.plugin;

import ida.base.gui.base_components.IDAAction;
import ida.data.BeanPart;
import ida.data.IDABeans;
import ida.gui.base_components.property_table.DefaultPropertyObjectTablePanel;

/**
 * An extension that adds an action to the tables of one kind of bean.
 */
public interface IDAPlugin {

	/**
	 * @return the kind of bean the plugin works on
	 */
	IDABeans getBeanType();

	/**
	 * @return the part of the bean the plugin works on; it decides the action group
	 */
	BeanPart getBeanPart();

	/**
	 * @param panel the table the action is added to
	 * @return the action, or null for none
	 */
	IDAAction getAction(DefaultPropertyObjectTablePanel<?> panel);
}
