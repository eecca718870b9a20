/*
 * Extends the XYPlot so the y axis can be kept in proportion to the x axis and the drawing area,
 * computes padded axis bounds from the data, and guards marker drawing and rendering calls. The
 * owning chart must be passed in through setChart and the area size through setDimensionSupplier,
 * because makeProportional reads the axes from that chart and the size from that supplier. While
 * proportional is on, data changes, setProportional(true) and setChartIntervals all call
 * makeProportional, so bounds set by calculateIntervals can have their y range replaced right
 * away. A real change of squareEnabled notifies listeners added through addPropertyChangeListener.
 */
package ida.gui.base_components.chart;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ConcurrentModificationException;
import java.util.function.Supplier;

import org.apache.log4j.Logger;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;

public class SquarePlot extends XYPlot {

    private static final Logger log = Logger.getLogger(SquarePlot.class);

    public static final String SQUARE_ENABLED_PROPERTY_NAME = "squareEnabled";

    private JFreeChart chart;

    private boolean stopEventProcessing = false;

    /**
     * Only setSquareEnabled changes this flag; it starts true, so a first setSquareEnabled(true)
     * fires nothing.
     */
    private boolean enabled = true;

    /**
     * Holds the last bounds passed to setChartIntervals, and stays null until then.
     */
    private ChartIntervals chartIntervals = null;

    private boolean proportional = true;

    /**
     * Gives the current pixel size used to scale the y range; while it is null, makeProportional
     * does nothing.
     */
    private Supplier<Dimension> dimensionSupplier;

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    private static final long serialVersionUID = 1L;

    /**
     * True only while drawDomainMarkers runs, so code called during marker drawing can tell
     * through isDrawingMarkers.
     */
    private boolean drawMarkers;

    public SquarePlot(XYDataset ds, ValueAxis domain, ValueAxis range, XYItemRenderer renderer) {
        super(ds, domain, range, renderer);

    }

    public boolean isDrawingMarkers() {
        return drawMarkers;
    };

    @Override
    protected void drawDomainMarkers(Graphics2D g2, Rectangle2D dataArea, int index, Layer layer) {
        drawMarkers = true;
        // A ConcurrentModificationException from marker drawing is logged and dropped instead of
        // stopping the paint, and the flag is reset afterwards.
        try {
            super.drawDomainMarkers(g2, dataArea, index, layer);
        } catch (ConcurrentModificationException e) {
            log.warn(e.toString());
        }
        drawMarkers = false;
    }

    @Override
    public void datasetChanged(DatasetChangeEvent event) {
        // The superclass handles the change first, then the y axis is rescaled to match.
        super.datasetChanged(event);
        if (proportional) {
            makeProportional();
        }
    };

    public void setProportional(boolean proportional) {
        this.proportional = proportional;
        if (proportional) {
            makeProportional();
        }
    }

    /**
     * Sets the y axis to start at 0 and to span as many data units per pixel as the x axis does.
     * Example: x from 0 to 100 on an area 400 wide and 200 high gives 100 * 200 / 400 = 50, so y
     * becomes 0 to 50. The current y lower bound is not kept.
     */
    public void makeProportional() {
        if ((dimensionSupplier != null) && proportional) {

            Dimension dim = dimensionSupplier.get();
            double width = dim.getWidth();
            double height = dim.getHeight();
            // Returns early while the area has no size yet, which also avoids dividing by a zero
            // width.
            if ((width < 1) || (height < 1)) {
                return;
            }

            stopEventProcessing = true;

            // Axes come from the stored chart's plot, so setChart must have been called first; a
            // null chart throws NullPointerException.
            ValueAxis xAxis = ((XYPlot) chart.getPlot()).getDomainAxis(0);
            ValueAxis yAxis = ((XYPlot) chart.getPlot()).getRangeAxis(0);
            double yLower = yAxis.getLowerBound();
            double yUpper = yAxis.getUpperBound();

            double xLower = xAxis.getLowerBound();
            double xUpper = xAxis.getUpperBound();

            double idealYRange = (((xUpper - xLower) * height) / (width));
            double currYRange = yUpper - yLower;

            // Leaves the axis unchanged when the current y span is below 1.1, for example 0 to 1.
            if (currYRange - 1 < .1) {
                return;
            }

            yAxis.setLowerBound(0.0);
            yAxis.setUpperBound(idealYRange);

            stopEventProcessing = false;
        }
    }

    /**
     * @param enabled the enabled to set
     */
    public void setSquareEnabled(boolean enabled) {
        boolean oldEnabled = this.enabled;
        this.enabled = enabled;

        // Fires only on a real change, passing the old and new values to listeners under
        // SQUARE_ENABLED_PROPERTY_NAME.
        if (enabled == oldEnabled) {
            return;
        }

        propertyChangeSupport.firePropertyChange(SQUARE_ENABLED_PROPERTY_NAME, oldEnabled, enabled);
    }

    /**
     * Switches automatic range on or off for the first domain axis and the first range axis of the
     * stored chart.
     */
    public void setAutoRangeEnabled(boolean enabled) {

        ValueAxis xAxis = ((XYPlot) chart.getPlot()).getDomainAxis(0);
        ValueAxis yAxis = ((XYPlot) chart.getPlot()).getRangeAxis(0);

        stopEventProcessing = true;

        xAxis.setAutoRange(enabled);
        yAxis.setAutoRange(enabled);

        stopEventProcessing = false;
    }

    /**
     * Sets new interval bounds for the chart
     * 
     * @param ci
     *            The interval bounds
     */
    public void setChartIntervals(ChartIntervals ci) {
        // All four bounds must be non-null, because each is unboxed into a double for the axis and
        // a null throws NullPointerException. With proportional on, the y bounds set here may then
        // be replaced by makeProportional.
        this.chartIntervals = ci;
        ValueAxis xAxis = ((XYPlot) chart.getPlot()).getDomainAxis(0);
        ValueAxis yAxis = ((XYPlot) chart.getPlot()).getRangeAxis(0);
        xAxis.setLowerBound(this.chartIntervals.getxLowest());
        xAxis.setUpperBound(this.chartIntervals.getxHighest());
        yAxis.setLowerBound(this.chartIntervals.getyLowest());
        yAxis.setUpperBound(this.chartIntervals.getyHighest());
        if (proportional) {
            makeProportional();
        }
    }

    /**
     * Calculates the chart interval bounds for the current chart data
     */
    public void calculateIntervals() {
        ChartIntervals chartIntervals = new ChartIntervals();

        // The dataset must be an XYSeriesCollection; any other type fails with ClassCastException.
        XYSeriesCollection ds = (XYSeriesCollection) this.getDataset();
        // With no dataset or no series, the bounds fall back to x from 0 to 50 and y from 0 to 20.
        if (ds == null || ds.getSeriesCount() == 0) {
            chartIntervals.setxLowest(0D);
            chartIntervals.setyLowest(0D);
            chartIntervals.setxHighest(50D);
            chartIntervals.setyHighest(20D);
        } else {

            // Each bound starts null and is widened by the extremes of every series, so the result
            // covers all series together.
            for (int i = 0; i < ds.getSeriesCount(); i++) {
                XYSeries s = ds.getSeries(i);

                if (chartIntervals.getyLowest() == null) {
                    chartIntervals.setyLowest(s.getMinY());
                } else {
                    chartIntervals.setyLowest(Math.min(s.getMinY(), chartIntervals.getyLowest()));
                }
                if (chartIntervals.getxLowest() == null) {
                    chartIntervals.setxLowest(s.getMinX());
                } else {
                    chartIntervals.setxLowest(Math.min(s.getMinX(), chartIntervals.getxLowest()));
                }
                if (chartIntervals.getyHighest() == null) {
                    chartIntervals.setyHighest(s.getMaxY());
                } else {
                    chartIntervals.setyHighest(Math.max(s.getMaxY(), chartIntervals.getyHighest()));
                }
                if (chartIntervals.getxHighest() == null) {
                    chartIntervals.setxHighest(s.getMaxX());
                } else {
                    chartIntervals.setxHighest(Math.max(s.getMaxX(), chartIntervals.getxHighest()));
                }
            }

            // Pads x by 10 on both sides and the top of y by 5, while the y floor stays at the
            // data minimum. Example: series spanning x 0 to 30 and y 2 to 8 give x -10 to 40 and y
            // 2 to 13.
            chartIntervals.setxHighest(chartIntervals.getxHighest() + 10);
            chartIntervals.setxLowest(chartIntervals.getxLowest() - 10);
            chartIntervals.setyHighest(chartIntervals.getyHighest() + 5);
        }
        this.setChartIntervals(chartIntervals);
    }

    public ChartIntervals getChartIntervals() {
        return chartIntervals;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public boolean render(Graphics2D g2, Rectangle2D dataArea, int index, PlotRenderingInfo info, CrosshairState crosshairState) {
        // An IndexOutOfBoundsException during rendering is logged, and the pass returns false
        // instead of failing the paint.
        try {
            return super.render(g2, dataArea, index, info, crosshairState);
        } catch (IndexOutOfBoundsException e) {
            log.warn("Square plot render exception: " + e.toString());
            return false;
        }
    }

    public JFreeChart getChart() {
        return chart;
    }

    public void setChart(JFreeChart chart) {
        this.chart = chart;
    }

    public boolean isProportional() {
        return proportional;
    }

    public void setDimensionSupplier(Supplier<Dimension> dimensionSupplier) {
        this.dimensionSupplier = dimensionSupplier;
    }
}
