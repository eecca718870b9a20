/*
 * Swing view of a measurement. The east side holds the IK220 status panel above a single column of
 * buttons, check boxes and a speed slider; setData later puts a proportional chart in the centre.
 * The panel only builds and exposes components: the controller fetches them through the getters
 * and recognises events by their action command. Chart methods do nothing, or fail, before
 * setData. The IK220 setters move their updates onto the event thread.
 */
package ida.gui.processes.graph_measurement;

import ida.config.view.VCKeys;
import ida.config.view.ViewConfig;
import ida.data.IDABean;
import ida.gui.base_components.chart.SquareChartFactory;
import ida.gui.base_components.chart.SquarePlot;
import ida.gui.tools.valedit.Validatable;
import ida.gui.tools.valedit.ValidationState;
import ida.io.ik220.LedMode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeriesCollection;

import tf.base.Trans;

/**
 * View of the measurement of one arching line: the chart of the model's data, the IK220 status
 * and the controls, whose action commands are the keys of the Trans constants below. The
 * MeasurementController does the work. Leave checks are passed to the close support.
 */
public class MeasurementPanel extends JPanel implements Validatable {

	private static final long serialVersionUID = 1L;

	/**
	 * Public so that a listener can compare getActionCommand with these keys.
	 */
	public static final Trans START_MEASUREMENT = new Trans("START_MEASUREMENT", "Messung starten");
	public static final Trans STOP_MEASUREMENT = new Trans("STOP_MEASUREMENT", "Messung anhalten");
	public static final Trans SAVE_MEASUREMENT = new Trans("SAVE_MEASUREMENT", "Messung speichern");
	public static final Trans DELETE_UNSAVED = new Trans("DELETE_UNSAVED", "Ungespeicherte Messungen verwerfen");
	public static final Trans DELETE = new Trans("DELETE_MEASUREMENT", "Wölbungslinie löschen");
	public static final Trans RESET_X = new Trans("RESET_X", "X-Achse nullen");
	public static final Trans RESET_Y = new Trans("RESET_Y", "Y-Achse nullen");
	public static final Trans BACK_TO_MAIN = new Trans("BACK_TO_MAIN", "Zurück zur Übersicht");
	public static final Trans SQUARE = new Trans("SQUARE", "Proportional");
	public static final Trans SQUARE_TOOL_TIP = new Trans("SQUARE_TOOL_TIP", "Beide Achsen im gleichen Maßstab darstellen");
	public static final Trans RESULT = new Trans("RESULT", "Nur Ergebnislinie");
	public static final Trans SHOW_CROSSHAIR = new Trans("SHOW_CROSSHAIR", "Fadenkreuz");
	public static final Trans SHOW_INACCURATE = new Trans("SHOW_INACCURATE", "Ungenaue Intervalle");
	public static final Trans SHOW_INACCURATE_TOOLTIP = new Trans("SHOW_INACCURATE_TOOLTIP",
			"Intervalle markieren, in denen die Messpunkte zu weit auseinander liegen");
	public static final Trans X_AXIS = new Trans("X_AXIS", "X-Achse");
	public static final Trans Y_AXIS = new Trans("Y_AXIS", "Y-Achse");
	/**
	 * Used only as the slider's border title, so it stays private.
	 */
	private static final Trans MEASUREMENT_SPEED = new Trans("MEASUREMENT_SPEED", "Messungen pro Sekunde");

	private final JButton startMeasurementButton = createButton(START_MEASUREMENT);
	private final JButton stopMeasurementButton = createButton(STOP_MEASUREMENT);
	private final JButton saveMeasurementButton = createButton(SAVE_MEASUREMENT);
	private final JButton deleteUnsavedMeasurementButton = createButton(DELETE_UNSAVED);
	private final JButton deleteMeasurementButton = createButton(DELETE);
	private final JButton resetXButton = createButton(RESET_X);
	private final JButton resetYButton = createButton(RESET_Y);
	private final JButton backToMainButton = createButton(BACK_TO_MAIN);
	// the model starts showing the result only, with crosshair and inaccurate intervals
	private final JCheckBox proportionalCheckBox = createCheckBox(SQUARE, SQUARE_TOOL_TIP);
	private final JCheckBox showResultCheckBox = createCheckBox(RESULT, null);
	private final JCheckBox showCrosshairCheckBox = createCheckBox(SHOW_CROSSHAIR, null);
	private final JCheckBox showInaccurateCheckBox = createCheckBox(SHOW_INACCURATE, SHOW_INACCURATE_TOOLTIP);
	/**
	 * From 1 to 50 measurements per second, starting at 20.
	 */
	private final JSlider measurementSpeedSlider = new JSlider(1, 50, 20);
	private final IK220Panel ik220Panel = new IK220Panel();

	private ChartPanel chartPanel;
	private Validatable closeSupport;

	/**
	 * @param inProcess false hides the back button, as there is no process to go back to
	 */
	public MeasurementPanel(boolean inProcess) {
		super(new BorderLayout());
		measurementSpeedSlider.setMajorTickSpacing(10);
		// Standard labels start at 10 with step 10, so 10, 20, 30, 40 and 50 are labelled and the
		// minimum 1 is not.
		measurementSpeedSlider.setLabelTable(measurementSpeedSlider.createStandardLabels(10, 10));
		measurementSpeedSlider.setPaintLabels(true);
		measurementSpeedSlider.setBorder(BorderFactory.createTitledBorder(MEASUREMENT_SPEED.getTranslation()));
		backToMainButton.setVisible(inProcess);

		// Zero rows and one column: each control gets its own row, and every row gets the same
		// height.
		JPanel controls = new JPanel(new GridLayout(0, 1, 5, 5));
		for (AbstractButton b : new AbstractButton[] { startMeasurementButton, stopMeasurementButton, saveMeasurementButton,
				deleteUnsavedMeasurementButton, deleteMeasurementButton, resetXButton, resetYButton, proportionalCheckBox,
				showResultCheckBox, showCrosshairCheckBox, showInaccurateCheckBox }) {
			controls.add(b);
		}
		controls.add(measurementSpeedSlider);
		// The back button is added after the slider so that it ends up last in the column.
		controls.add(backToMainButton);
		JPanel east = new JPanel(new BorderLayout());
		east.add(ik220Panel, BorderLayout.NORTH);
		east.add(controls, BorderLayout.CENTER);
		add(east, BorderLayout.EAST);
	}

	private static JButton createButton(Trans text) {
		JButton b = new JButton(text.getTranslation());
		// The Trans key, not the translated text, becomes the action command, so handlers work in
		// every language.
		b.setActionCommand(text.getKey());
		return b;
	}

	private static JCheckBox createCheckBox(Trans text, Trans toolTip) {
		// Every check box starts selected; without a tooltip Trans, the tooltip is cleared.
		JCheckBox c = new JCheckBox(text.getTranslation(), true);
		c.setActionCommand(text.getKey());
		c.setToolTipText(toolTip != null ? toolTip.getTranslation() : null);
		return c;
	}

	/**
	 * Shows the data in a proportional chart.
	 */
	public void setData(String title, XYSeriesCollection data) {
		// Antialiasing follows the view configuration at the time setData is called.
		chartPanel = SquareChartFactory.createSquareChartPanel(title, data, X_AXIS.getTranslation(), Y_AXIS.getTranslation(),
				ViewConfig.get(VCKeys.GRAPH_ANTI_ALIAS));
		// The plot asks for the panel's size whenever it needs it, so the proportion matches the
		// size at that moment.
		getSquarePlot().setDimensionSupplier(() -> new Dimension(chartPanel.getWidth(), chartPanel.getHeight()));
		chartPanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// A resize re-proportions the plot only while the proportional box is checked;
				// unchecked, the axes stay as they are.
				if (proportionalCheckBox.isSelected()) {
					getSquarePlot().makeProportional();
				}
			}
		});
		add(chartPanel, BorderLayout.CENTER);
		// revalidate is needed because the chart is added after the panel may already be on
		// screen.
		revalidate();
	}

	public boolean isInitialized() {
		return chartPanel != null;
	}

	/**
	 * @return the chart panel, null before setData
	 */
	public ChartPanel getChartPanel() {
		return chartPanel;
	}

	public SquarePlot getSquarePlot() {
		// The cast holds because setData always builds a SquarePlot; before setData this throws,
		// as chartPanel is null.
		return (SquarePlot) chartPanel.getChart().getPlot();
	}

	/**
	 * Draws the series at that index (which may not be added yet) as a line with its measured
	 * points.
	 */
	public void measurementAdded(int seriesIndex) {
		// Calls made before setData are ignored.
		if (chartPanel == null) {
			return;
		}
		// Renderer settings are stored per series index, so they take effect once the series is
		// added.
		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) getSquarePlot().getRenderer();
		renderer.setSeriesLinesVisible(seriesIndex, true);
		renderer.setSeriesShapesVisible(seriesIndex, true);
	}

	/**
	 * Drops the styling of all series, after the model removed them.
	 */
	public void reset() {
		if (chartPanel != null) {
			// A fresh renderer in the default style (lines, no shapes) drops all per-series
			// settings at once.
			getSquarePlot().setRenderer(new XYLineAndShapeRenderer(true, false));
		}
	}

	public JButton getStartMeasurementButton() {
		return startMeasurementButton;
	}

	public JButton getStopMeasurementButton() {
		return stopMeasurementButton;
	}

	public JButton getSaveMeasurementButton() {
		return saveMeasurementButton;
	}

	public JButton getDeleteMeasurementButton() {
		return deleteMeasurementButton;
	}

	public JButton getDeleteUnsavedMeasurementButton() {
		return deleteUnsavedMeasurementButton;
	}

	public JButton getBackToMainButton() {
		return backToMainButton;
	}

	public JButton getResetXButton() {
		return resetXButton;
	}

	public JButton getResetYButton() {
		return resetYButton;
	}

	public JSlider getMeasurementSpeedSlider() {
		return measurementSpeedSlider;
	}

	public JCheckBox getProportionalCheckBox() {
		return proportionalCheckBox;
	}

	public JCheckBox getShowResultCheckBox() {
		return showResultCheckBox;
	}

	public JCheckBox getShowCrosshairCheckBox() {
		return showCrosshairCheckBox;
	}

	public JCheckBox getShowInaccurateCheckBox() {
		return showInaccurateCheckBox;
	}

	public IK220Panel getIk220Panel() {
		return ik220Panel;
	}

	/**
	 * The count label belongs to the IK220 panel and is only passed through.
	 */
	public JLabel getCountLabel() {
		return ik220Panel.getCountLabel();
	}

	// The LED and value setters are called from the reader thread.

	public void setCardLedState(LedMode state) {
		// invokeLater queues the update on the event thread, so the reader thread never touches
		// Swing directly, and updates appear in the order they were called.
		SwingUtilities.invokeLater(() -> ik220Panel.setCardLedState(state));
	}

	public void setXAxisLedState(LedMode state) {
		SwingUtilities.invokeLater(() -> ik220Panel.setXAxisLedState(state));
	}

	public void setYAxisLedState(LedMode state) {
		SwingUtilities.invokeLater(() -> ik220Panel.setYAxisLedState(state));
	}

	public void setXValue(Double x) {
		SwingUtilities.invokeLater(() -> ik220Panel.setXValue(x));
	}

	public void setYValue(Double y) {
		SwingUtilities.invokeLater(() -> ik220Panel.setYValue(y));
	}

	/**
	 * @param closeSupport the Validatable that answers for this view, e.g. when its tab is closed
	 */
	public void setCloseSupport(Validatable closeSupport) {
		// Must be set before any Validatable method is called, as all of them use it without a
		// null check.
		this.closeSupport = closeSupport;
	}

	@Override
	public void startValidating() {
		// Every Validatable method delegates, so validation state and listeners belong to the
		// close support; a listener added here is registered there.
		closeSupport.startValidating();
	}

	@Override
	public ValidationState getValidationState() {
		return closeSupport.getValidationState();
	}

	@Override
	public String getChangesInformationMessage() {
		return closeSupport.getChangesInformationMessage();
	}

	@Override
	public boolean undo() {
		return closeSupport.undo();
	}

	@Override
	public void addValidationStateChangedListener(PropertyChangeListener listener) {
		closeSupport.addValidationStateChangedListener(listener);
	}

	@Override
	public PropertyChangeListener removeValidationStateChangedListener(PropertyChangeListener listener) {
		return closeSupport.removeValidationStateChangedListener(listener);
	}

	@Override
	public String getValidationDisplayName() {
		return closeSupport.getValidationDisplayName();
	}

	@Override
	public Set<IDABean> saveToBeans() {
		return closeSupport.saveToBeans();
	}

	@Override
	public boolean checkLeaveOk() {
		// ClosableTabHeader.close asks this when the tab is closed, because the panel is
		// Validatable.
		return closeSupport.checkLeaveOk();
	}
}
