/*
 * Creates a ChartPanel around a SquarePlot. The axes, renderer and chart are assembled by hand
 * rather than through ChartFactory, so that the plot class can be chosen; the chart theme is then
 * applied as ChartFactory would apply it.
 */
package ida.gui.base_components.chart;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;

/**
 * Builds XY line charts whose plot is a SquarePlot, so they can be shown proportionally.
 */
public final class SquareChartFactory {

	private SquareChartFactory() {
	}

	/**
	 * Like ChartFactory.createXYLineChart (vertical, with legend), but the plot is a SquarePlot
	 * that knows its chart. The caller still has to set the plot's dimension supplier.
	 */
	public static ChartPanel createSquareChartPanel(String title, XYDataset dataset, String xAxisLabel, String yAxisLabel,
			boolean antiAlias) {
		NumberAxis xAxis = new NumberAxis(xAxisLabel);
		// The x range may start away from zero, so a curve measured far from the origin fills the
		// plot; the y axis keeps the default.
		xAxis.setAutoRangeIncludesZero(false);
		NumberAxis yAxis = new NumberAxis(yAxisLabel);
		// Lines only, no shapes, as in createXYLineChart; MeasurementPanel.measurementAdded turns
		// shapes on per series later.
		SquarePlot plot = new SquarePlot(dataset, xAxis, yAxis, new XYLineAndShapeRenderer(true, false));
		JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		ChartFactory.getChartTheme().apply(chart);
		// The plot learns its chart only after the chart exists, because the chart constructor
		// takes the plot.
		plot.setChart(chart);
		chart.setAntiAlias(antiAlias);
		return new ChartPanel(chart);
	}
}
