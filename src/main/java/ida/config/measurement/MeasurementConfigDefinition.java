/*
 * Lazily creates one shared definition for the measurement group, which names MCKeys as the class
 * holding its keys and supplies the chart_curve icon.
 */
package ida.config.measurement;

import ida.base.IDAIcons;
import ida.properties.AbstractPropertyGroupDefinition;

import javax.swing.ImageIcon;

public class MeasurementConfigDefinition extends AbstractPropertyGroupDefinition {

	private static MeasurementConfigDefinition instance;

	public static MeasurementConfigDefinition getInstance() {
		if (instance==null) {
			instance=new MeasurementConfigDefinition();
		}
		return instance;
	}


	@Override
	protected Class<?> getKeyDefinitionClass() {
		return MCKeys.class;
	}


	@Override
	public ImageIcon getIcon() {
		return IDAIcons.getIconLED("chart_curve");
	}

}
