/*
 * Supplies the view group's definition as a single lazily made instance that names VCKeys as its
 * key class and shows the LED icon "eye".
 */
package ida.config.view;

import ida.base.IDAIcons;
import ida.properties.AbstractPropertyGroupDefinition;

import javax.swing.ImageIcon;

/**
 * Definition of the view group, created on first call and then reused.
 */
public class ViewConfigDefinition extends AbstractPropertyGroupDefinition {

	private static ViewConfigDefinition instance;

	public static ViewConfigDefinition getInstance() {
		if (instance==null) {
			instance=new ViewConfigDefinition();
		}
		return instance;
	}


	/**
	 * The keys of this group are the fields declared in VCKeys.
	 */
	@Override
	protected Class<?> getKeyDefinitionClass() {
		return VCKeys.class;
	}


	@Override
	public ImageIcon getIcon() {
		return IDAIcons.getIconLED("eye");
	}

}
