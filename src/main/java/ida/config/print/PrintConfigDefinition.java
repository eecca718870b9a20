/*
 * Lazily creates one shared definition for the print group on the first getInstance call; the
 * definition names PCKeys as the class holding its keys and supplies the printer icon.
 */
package ida.config.print;

import ida.base.IDAIcons;
import ida.properties.AbstractPropertyGroupDefinition;

import javax.swing.ImageIcon;

public class PrintConfigDefinition extends AbstractPropertyGroupDefinition {
	
	private static PrintConfigDefinition instance;
	
	public static PrintConfigDefinition getInstance() {
		if (instance==null) {
			instance=new PrintConfigDefinition();
		}
		return instance;
	}

	
	@Override
	protected Class<?> getKeyDefinitionClass() {
		return PCKeys.class;
	}

	
	@Override
	public ImageIcon getIcon() {
		return IDAIcons.getIconLED("printer");
	}
}
