package ida.gui.processes.graph_measurement;

import ida.base.IDAIcons;
import ida.core.Application;
import ida.data.BeanPart;
import ida.data.instrument.Instrument;
import ida.gui.processes.BeansProcess;
import ida.gui.processes.BeansProcessParent;
import ida.gui.tools.valedit.ValidatableContainer;
import ida.measurementObjects.MeasurementObjectDefinition;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * The main process for the "Wölbungsmessprozess".
 *
 */
public class GraphMeasurementProcess implements BeansProcess<Instrument> {

	private final Logger log = Logger.getLogger(GraphMeasurementProcess.class);

	/**
	 * Title: "Wölbungsmessung 1234". Parameter is the display name of the instrument.
	 */
	private static final Trans GRAPH_MEASUREMENT_TITLE = new Trans("GRAPH_MEASUREMENT_TITLE",
			"Wölbungsmessung %s");
	/**
	 * The instrument to measure.
	 */
	private Instrument instrument;
	/**
	 * The parent to set the process tab and panel.
	 */
	private BeansProcessParent parent;

	/**
	 * The main panel.
	 */
	private MeasurementMainPanel main;

	private JScrollPane mainScroll;

	@Override
	public ImageIcon getImageIcon() {
		return getStaticImageIcon();
	}

	public static ImageIcon getStaticImageIcon() {
		return IDAIcons.getIconLED("chart_curve");
	}

	@Override
	public JComponent callProcess(Instrument[] instruments) {
		log.debug("Call graph measurement process");
		// Only the first instrument is used, so a non-null array must hold at least one. A null
		// array leaves the instrument null, and the title then shows "?".
		instrument = (instruments != null) ? instruments[0] : null;
		// Create the main panel
		main = new MeasurementMainPanel(instrument, parent, this);
		mainScroll = new JScrollPane(main);
		JScrollBar vs = mainScroll.getVerticalScrollBar();
		// Scrolls 20 pixels per arrow step and 500 pixels per page step.
		vs.setUnitIncrement(20);
		vs.setBlockIncrement(500);

		// Add to the validatable container
		getParentValidatableContainer().addValidatable(main);

		return mainScroll;
	}

	@Override
	public void setParent(BeansProcessParent parent) {
		this.parent = parent;
	}

	@Override
	public String getToolTipText() {
		return null;
	}

	@Override
	public String getTitle() {
		return GRAPH_MEASUREMENT_TITLE.getTranslation((instrument != null) ? instrument
				.getDisplayName() : "?");
	}

	@Override
	public ValidatableContainer getParentValidatableContainer() {
		return Application.getApp().getMainFrame().getValidatableContainer();
	}

	@Override
	public BeanPart[] getNecessaryBeanParts() {
		return new BeanPart[] { BeanPart.MEASUREMENT_OBJECTS, BeanPart.MEASUREMENT_VALUES };
	}

	/**
	 * Switches back to the main panel.
	 *
	 * @param mod the measurement object definition whose validation visuals are updated
	 */
	public void backToMain(MeasurementObjectDefinition mod) {
		// Needs callProcess to have run first, so that mainScroll and main exist. The same scroll
		// pane is put back, not a new one.
		parent.setProcessPane(mainScroll, getImageIcon(), getToolTipText(), getTitle());
		main.updateValidationVisuals(mod);
	}

	/**
	 * Returns the main panel of this panel.
	 *
	 * @return the main panel
	 */
	public MeasurementMainPanel getMain() {
		return main;
	}

}
