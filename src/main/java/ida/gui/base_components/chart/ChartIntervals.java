package ida.gui.base_components.chart;

/**
 * This class is part of the chart plot. It models the value bounds of a chart.
 * 
 * 
 */
public class ChartIntervals {

    /** The y-coordinate of the lowest y value */
    private Double yLowest = null;

    /** The y-coordinate of the highest y value */
    private Double yHighest = null;

    /** The x-coordinate of the lowest x value */
    private Double xLowest = null;

    /** The x-coordinate of the highest x value */
    private Double xHighest = null;

    /**
     * Creates a new chart intervals object with the specified value for every interval bound
     * 
     * @param yLowest
     *            The y-coordinate of the lowest y value
     * @param yHighest
     *            The y-coordinate of the highest y value
     * @param xLowest
     *            The x-coordinate of the lowest x value
     * @param xHighest
     *            The x-coordinate of the highest x value
     */
    public ChartIntervals(Double yLowest, Double yHighest, Double xLowest, Double xHighest) {
        // Values are stored as given. Nothing checks that a lowest bound lies below its highest
        // bound, and any of them may be null.
        this.yLowest = yLowest;
        this.yHighest = yHighest;
        this.xLowest = xLowest;
        this.xHighest = xHighest;
    }

    /**
     * Creates a new empty chart intervals object model object that can be customized after wards
     */
    public ChartIntervals() {

    }

    /**
     * Gets the y-coordinate of the lowest y value
     * 
     * @return the y-coordinate of the lowest y value
     */
    public Double getyLowest() {
        // Null until set. SquarePlot.calculateIntervals treats null as "no series seen yet", and
        // SquarePlot.setChartIntervals unboxes all four, so every bound must be set before the
        // object is passed there.
        return yLowest;
    }

    /**
     * Sets the y-coordinate of the lowest y value
     * 
     * @param yLowest
     *            The y-coordinate of the lowest y value to set
     */
    public void setyLowest(Double yLowest) {
        // Any Double is accepted, including null, which marks the bound as unset again.
        this.yLowest = yLowest;
    }

    /**
     * Gets the y-coordinate of the highest y value
     * 
     * @return the y-coordinate of the highest y value
     */
    public Double getyHighest() {
        return yHighest;
    }

    /**
     * Sets the y-coordinate of the highest y value
     * 
     * @param yHighest
     *            The y-coordinate of the highest y value to set
     */
    public void setyHighest(Double yHighest) {
        this.yHighest = yHighest;
    }

    /**
     * Gets the x-coordinate of the lowest x value
     * 
     * @return the x-coordinate of the lowest x value
     */
    public Double getxLowest() {
        return xLowest;
    }

    /**
     * Sets the x-coordinate of the lowest x value
     * 
     * @param xLowest
     *            The x-coordinate of the lowest x value to set
     */
    public void setxLowest(Double xLowest) {
        this.xLowest = xLowest;
    }

    /**
     * Gets the x-coordinate of the highest x value
     * 
     * @return the x-coordinate of the highest x value
     */
    public Double getxHighest() {
        return xHighest;
    }

    /**
     * Sets the x-coordinate of the highest x value
     * 
     * @param xHighest
     *            The x-coordinate of the highest x value to set
     */
    public void setxHighest(Double xHighest) {
        this.xHighest = xHighest;
    }

}
