/*
 * Immutable holder of the minimum and maximum x and y values of the shown graphs; note that the
 * constructor takes the maxima before the minima.
 */
package ida.gui.open_beans.instrument.iview;

/**
 * Value ranges (bounding box) of the graphs shown in a chart.
 */
class GraphIntervals {
    private final float maxX;
    private final float maxY;
    private final float minX;
    private final float minY;

    GraphIntervals(float maxX, float maxY, float minX, float minY) {
        this.maxX = maxX;
        this.maxY = maxY;
        this.minX = minX;
        this.minY = minY;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMaxY() {
        return maxY;
    }

    public float getMinX() {
        return minX;
    }

    public float getMinY() {
        return minY;
    }
}
