/*
 * Records x/y value pairs from an instrument into JFreeChart series, merges them into one result
 * line sorted by x, and marks runs of x gaps that are too wide with interval markers on a
 * SquarePlot. setInstrument loads the saved graph into resultMap and resultSeries through
 * setGraphActive. After that, each addPair call appends a point to the newest measurement series,
 * replaces result points the measurement has swept past, widens the chart axes and adjusts the
 * markers. Points that move backwards in x are buffered; once they span far enough they open a new
 * measurement series and are replayed into it. saveToBeans reduces the result and writes it into
 * the instrument's graph, while undo and deleteAll discard changes, and every state change is
 * reported through the Validatable listeners.
 */
package ida.gui.processes.graph_measurement;

import hp.ValueConverter;

import ida.base.Env;
import ida.config.measurement.MCKeys;
import ida.config.measurement.MeasurementConfig;
import ida.core.Application;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.ValueReducer;
import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;
import ida.gui.base_components.chart.ChartIntervals;
import ida.gui.base_components.chart.SquarePlot;
import ida.gui.tools.valedit.Validatable;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.tools.DefaultControlledCloseable;
import ida.gui.tools.valedit.tools.ValidationStateChangeSupport;
import ida.measurementObjects.MeasurementObjectDefinition;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.data.UnknownKeyException;
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;

import tf.base.Trans;

public class MeasurementModel implements Validatable {

    /**
     * When set, removeResultsInInverval ignores any range whose end is not right of its start, so
     * result points are only replaced while a measurement moves towards larger x.
     */
    private static final boolean LEFT_TO_RIGHT_FORCED = true;

    private static final boolean MARKER_TEST_MODE = false;

    private static final Stroke CROSSHAIR_STROKE = new BasicStroke(2.0f);

    private static final Logger log = Logger.getLogger(MeasurementModel.class);

    private static final Trans INACCURATE_MARKER = new Trans("INACCURATE_MARKER", "Ungenaue Intervalle für Nachmessung (∆>%.1f)");

    private static final Trans MEASUREMENT = new Trans("MEASUREMENT", "Messung %d");

    private static final Trans RESULT_LINE = new Trans("RESULT_LINE", "Ergebnislinie");

    private static final Trans SAVED_GRAPH = new Trans("SAVED_GRAPH", "Gespeicherte Linie");

    /**
     * The current series' largest x must lie at least this far right of the first buffered
     * backward point before a new series may start; for example, a maximum of 20 with a first
     * backward x of 16 gives 4, which is too small.
     */
    private static final Double X_DIFFERENCE_MINIMUM_NEW_MEASUREMENT = 5.0;

    private static final Trans X_MEASURED_VALUES = new Trans("X_MEASURED_VALUES", "%d gemessene Wertepaare");

    private static final Trans REALLY_DELETE_UNSAVED = new Trans("REALLY_DELETE_UNSAVED", "Wollen Sie wirklich alle ungespeicherten Messungen (%d Wertepaare) verwerfen?");

    private static final Trans REALLY_DELETE_ALL = new Trans("REALLY_DELETE_ALL", "Wollen Sie wirklich alle Messungen und die gespeicherte Wölbungslinie verwerfen?");

    private static final Trans REALLY_DELETE_TITLE = new Trans("REALLY_DELETE_TITLE", "Wirklich löschen?");

    private final ValidationStateChangeSupport changeSupport = new ValidationStateChangeSupport(this);

    private final DefaultControlledCloseable closeSupport = new DefaultControlledCloseable(null, this,
            BeanPart.MEASUREMENT_OBJECTS);

    private Instrument instrument;

    private boolean showCrosshair = true;

    private boolean showInaccurateIntervals = true;

    /**
     * Gap limit read from the configuration: two neighbouring x values count as accurate only when
     * their difference is strictly below it. It is re-read on construction and on every new
     * measurement.
     */
    private Double X_DIFFERENCE_MINIMUM_ACCURATE;

    private final XYSeriesCollection dataset;

    /**
     * Series in creation order, where the last one is the current measurement. Index 0 may hold
     * the saved graph series inserted by setGraphActive.
     */
    private final List<XYSeries> measurements = new ArrayList<>();

    private ValidationState validationState = ValidationState.NothingChanged;

    /**
     * Markers over runs of too-wide gaps in resultMap. They sit on the plot only while
     * showInaccurateIntervals is set, but the list is kept either way.
     */
    private final List<IDAIntervalMarker> markers = new ArrayList<>();

    /**
     * Chart copy of resultMap; both must change together, because removeResultsInInverval throws
     * when a key removed from the map is missing in the series. The series sorts by x and allows
     * no duplicates, so addOrUpdate replaces the y at an existing x.
     */
    private final XYSeries resultSeries;

    /**
     * Sorted by x, so the gap checks can find a point's neighbours with lowerKey and higherKey.
     */
    private final TreeMap<Double, Double> resultMap = new TreeMap<>();

    /**
     * Points of the current measurement only. addPair uses it to drop a repeated identical pair,
     * and it is cleared whenever a new measurement starts.
     */
    private final TreeMap<Double, Double> currentMeasurementMap = new TreeMap<>();

    /**
     * True shows only resultSeries in the dataset; false shows every series in measurements.
     */
    private boolean showResultOnly = true;

    private static final Color CROSSHAIR_COLOR = Color.RED;

    private final ValueMarker crosshairX = new ValueMarker(0.0);

    private final ValueMarker crosshairY = new ValueMarker(0.0);

    private GraphInfo active;

    /**
     * Number put into the next measurement's title, starting at 1.
     */
    private int count = 1;

    private final MeasurementPanel view;

    private final MeasurementObjectDefinition mod;

    private final String validationName;

    /**
     * Together with wrongDirectionY, a pair of parallel lists of buffered points whose x lies left
     * of the current measurement's largest x; both lists are always added to and cleared together.
     */
    private final List<Double> wrongDirectionX = new ArrayList<>();

    private final List<Double> wrongDirectionY = new ArrayList<>();

    /**
     * Count of pairs accepted by addPair, shown in the change message; saving or deleting does not
     * reset it.
     */
    private int newValues = 0;

    /**
     * Margin placed beyond a point that falls outside the chart intervals; it is also the upper
     * bound of both axes when no intervals exist yet.
     */
    private final Integer chartAxisExtensionInterval;

    /**
     * True while checkNewMeasurementSeries replays buffered points, so isRightDirection does not
     * empty the buffer that the replay loop is walking.
     */
    private boolean recall = false;

    private void updateErrorX() {
        X_DIFFERENCE_MINIMUM_ACCURATE = MeasurementConfig.get(MCKeys.X_ERROR);
    }

    /**
     * resultSeries and the crosshair styling must be in place before setInstrument, because
     * setInstrument goes through setGraphActive, which clears and refills resultSeries.
     */
    public MeasurementModel(final Instrument instrument, final MeasurementObjectDefinition mod, final MeasurementPanel view) {
        updateErrorX();
        validationName = mod.getFullName();
        dataset = new XYSeriesCollection();
        this.mod = mod;
        this.view = view;

        resultSeries = new XYSeries(RESULT_LINE.getTranslation(), true, false);

        // showResultOnly starts true, so only the result line is in the dataset at first.
        if (showResultOnly) {
            dataset.addSeries(resultSeries);
        }

        crosshairX.setPaint(CROSSHAIR_COLOR);
        crosshairX.setStroke(CROSSHAIR_STROKE);

        crosshairY.setPaint(CROSSHAIR_COLOR);
        crosshairY.setStroke(CROSSHAIR_STROKE);

        setInstrument(instrument);

        SquarePlot p = getPlot();
        if (showCrosshair) {
            addCrosshairToPlot(p);
        }
        chartAxisExtensionInterval = MeasurementConfig.get(MCKeys.CHART_AXIS_EXTENSION_INTERVAL);
    }

    private void addCrosshairToPlot(final SquarePlot p) {
        addDomainMarkerToPlot(crosshairX, p);
        addRangeMarkerToPlot(crosshairY, p);
    }

    private void removeCrosshairFromPlot(final SquarePlot p) {
        removeDomainMarkerFromPlot(crosshairX, p);
        removeRangeMarkerFromPlot(crosshairY, p);
    }

    /**
     * Makes a fresh series the current measurement by appending it to measurements, titled with
     * the running count. It joins the dataset only when all measurements are shown, and the view
     * is told its dataset index, which is the last one.
     */
    public XYSeries startNewMeasurement() {
        updateErrorX();
        final XYSeries newMeasurement = new XYSeries(MEASUREMENT.getTranslation(count),
                true, false);
        if (!showResultOnly) {
            dataset.addSeries(newMeasurement);
            view.measurementAdded(dataset.getSeriesCount() - 1);
        }
        measurements.add(newMeasurement);

        currentMeasurementMap.clear();

        count++;

        return newMeasurement;
    }

    public XYSeriesCollection getData() {
        return dataset;
    }

    public GraphInfo getActiveGraphInfo() {
        return active;
    }

    /**
     * Replaces the result contents with the given graph and swaps the saved graph series at the
     * front of measurements.
     */
    public void setGraphActive(final GraphInfo gi) {
        active = gi;

        // Result line and map are rebuilt from the graph alone, so any points previously held in
        // them are dropped here.
        resultSeries.clear();
        resultMap.clear();

        // a leading series not named like a measurement is the previously saved graph
        final XYSeries firstGraph = measurements.isEmpty() ? null : measurements.get(0);
        XYSeries savedGraph = null;
        if (null != firstGraph) {
            final Object key = firstGraph.getKey();
            if ((key != null) && !String.valueOf(key).startsWith(MEASUREMENT.getTranslation(0))) {
                savedGraph = firstGraph;
            }
        }

        // Removing the old saved graph first keeps repeated calls from stacking saved series.
        if (null != savedGraph) {
            dataset.removeSeries(savedGraph);
            measurements.remove(0);
        }

        final Graph g = gi.getGraph();

        // Each saved point goes into three places: a separate series for the all-measurements
        // view, plus resultSeries and resultMap, which stay in step. Float values are widened to
        // double.
        if (null != g) {
            savedGraph = new XYSeries(SAVED_GRAPH.getTranslation(), true, false);

            final Map<Float, Float> gMap = g.getMap();

            for (final Float x : gMap.keySet()) {
                final double xd = ValueConverter.toDouble(x);
                final double yd = ValueConverter.toDouble(gMap.get(x).floatValue());
                savedGraph.addOrUpdate(xd, yd);
                resultSeries.addOrUpdate(xd, yd);
                resultMap.put(xd, yd);
            }

            boolean containsResult;

            // dataset.getSeries throws UnknownKeyException for an unknown key, so the catch means
            // the result line is not in the dataset.
            try {
                containsResult = dataset.getSeries(resultSeries.getKey()) == null ? false : true;
            } catch (final UnknownKeyException e) {
                containsResult = false;
            }

            // The result-only view needs resultSeries in the dataset exactly once. In the full
            // view, the saved graph series takes its place.
            if (showResultOnly) {
                if (!containsResult) {
                    dataset.addSeries(resultSeries);
                }
            } else {
                if (containsResult) {
                    dataset.removeSeries(resultSeries);
                }
                dataset.addSeries(savedGraph);
            }

            // With no measurement started yet, the saved graph becomes the last entry, so
            // getCurrentMeasurement returns it until startNewMeasurement runs.
            measurements.add(0, savedGraph);
        }

        recalcuateMarkers();
    }

    /**
     * Returns null at the first missing link (view, panel, chart, or a plot that is not a
     * SquarePlot), so callers must handle null.
     */
    private SquarePlot getPlot() {
        if (view == null) {
            return null;
        }
        final ChartPanel cp = view.getChartPanel();
        if (cp == null) {
            return null;
        }

        final JFreeChart chart = cp.getChart();
        if (chart == null) {
            return null;
        }

        final Plot plot = chart.getPlot();
        if (!(plot instanceof SquarePlot)) {
            return null;
        }

        return (SquarePlot) plot;
    }

    /**
     * Does nothing before the view is initialized or when there is no SquarePlot. Otherwise it
     * walks the keys in ascending order: a too-wide gap either opens a marker from the left key to
     * the right key or stretches the open marker's end, and an accurate gap closes the run. For
     * example, with limit 2 and keys 0,1,4,7,8, the gaps 1,3,3,1 give one marker from 1 to 7.
     */
    public void recalcuateMarkers() {
        if (!view.isInitialized()) {
            return;
        }
        final SquarePlot plot = getPlot();

        if (plot == null) {
            return;
        }

        final List<IDAIntervalMarker> oldMarkers = new ArrayList<>(markers.size());
        oldMarkers.addAll(markers);

        // Old markers are only on the plot while showing is on, so they are taken off it only
        // then; the list is cleared in both cases.
        if (showInaccurateIntervals) {
            for (final IDAIntervalMarker marker : markers) {
                plot.removeDomainMarker(marker);
            }
        }

        markers.clear();

        // rebuild markers over consecutive x gaps that are too wide
        Double lastXLocal = null;
        IntervalMarker currentMarker = null;
        Double x;

        for (final Iterator<Double> iter = resultMap.keySet().iterator(); iter.hasNext();) {
            x = iter.next();

            if (lastXLocal == null) {
                lastXLocal = x;
                continue;
            }

            final boolean inaccurate = !isAccurate(lastXLocal, x);

            if (currentMarker == null) {
                if (inaccurate) {
                    currentMarker = addMarker(lastXLocal, x);
                }
            } else {
                if (inaccurate) {
                    currentMarker.setEndValue(x);
                } else {
                    currentMarker = null;
                }
            }

            lastXLocal = x;
        }
    }

    private boolean compareMarkers(final List<IDAIntervalMarker> actual, final List<IDAIntervalMarker> expected) {
        if (actual.isEmpty() && expected.isEmpty()) {
            return true;
        }

        if (!Env.TEST_RUN && (actual.size() != expected.size())) {
            return false;
        }

        final Map<IDAIntervalMarker, IDAIntervalMarker> different = new TreeMap<>();
        final List<IDAIntervalMarker> tooMuch = new ArrayList<>();
        for (final IDAIntervalMarker actualMarker : actual) {
            int rem = -1;
            IDAIntervalMarker expectedMarker;
            i: for (int j = 0; j < expected.size(); j++) {
                expectedMarker = expected.get(j);
                final boolean sMatch = (actualMarker.getStartValue() == expectedMarker.getStartValue());
                final boolean eMatch = (actualMarker.getEndValue() == expectedMarker.getEndValue());
                if (sMatch && eMatch) {
                    rem = j;
                    break;
                } else if (sMatch || eMatch) {
                    different.put(actualMarker, expectedMarker);
                    rem = j;
                    break i;
                }
            }
            if (rem == -1) {
                tooMuch.add(actualMarker);
            } else {
                expected.remove(rem);
            }
        }
        boolean wrong = false;
        if (!different.isEmpty()) {
            IntervalMarker expectedMarker;

            for (final IDAIntervalMarker actualMarker : different.keySet()) {
                expectedMarker = different.get(actualMarker);
                log.trace("Marker difference: ACTUAL:" + getMarkerString(actualMarker)
                        + ";EXPECTED:" + getMarkerString(expectedMarker));
            }
            wrong = true;
        }
        if (!tooMuch.isEmpty()) {
            for (final IDAIntervalMarker actualMarker : toSortedArray(tooMuch)) {
                log.trace("Marker too much:" + getMarkerString(actualMarker));
            }
            wrong = true;
        }
        if (!expected.isEmpty()) {
            for (final IDAIntervalMarker missedMarker : toSortedArray(expected)) {
                log.trace("Marker missed:" + getMarkerString(missedMarker));
            }
            wrong = true;
        }
        return !wrong;
    }

    public IDAIntervalMarker[] toSortedArray(final List<IDAIntervalMarker> list) {
        final IDAIntervalMarker[] arr = list.toArray(new IDAIntervalMarker[0]);
        Arrays.sort(arr);
        return arr;
    }

    private String getMarkerString(final IntervalMarker marker) {
        return marker.getStartValue() + "-" + marker.getEndValue();
    }

    /**
     * Returns true when the pair was stored, or when buffered backward points opened a new series.
     * Null coordinates are rejected, and the crosshair moves even for a pair that is then
     * rejected.
     */
    public boolean addPair(final Double x, final Double y) {
        if (x == null || y == null) {
            return false;
        }
        setCrosshairPosition(x, y);
        // The same x with the same y in the current measurement is a repeat and changes nothing; a
        // different y at a known x goes on and overwrites it.
        final Double oldY = currentMeasurementMap.get(x);
        if (oldY != null && oldY.equals(y)) {
            return false;
        }
        XYSeries currentMeasurement = getCurrentMeasurement();

        // Only an empty measurements list gets here; a new series starts, and any backward buffer
        // is dropped.
        if (currentMeasurement == null) {

            log.warn("current measurement XYSeries for chart visualization is null, starting a new one");

            currentMeasurement = startNewMeasurement();

            wrongDirectionX.clear();
            wrongDirectionY.clear();
        } else if (!isRightDirection(x)) {
            // collect points moving backwards until they justify a new measurement series
            final Double lastWrongX = wrongDirectionX.isEmpty() ? null : wrongDirectionX.get(wrongDirectionX.size()
                    - 1);
            // The first backward point is only buffered.
            if (lastWrongX == null) {
                wrongDirectionX.add(x);
                wrongDirectionY.add(y);
                return false;
            }
            // Further backward points must not lie left of the last buffered one. Each such point
            // is buffered and may open a new series, while a point further left empties the buffer
            // and is itself discarded. For example, with a current maximum of 20, points 10 and 12
            // are buffered and a following 9 clears them.
            if (lastWrongX <= x) {

                wrongDirectionX.add(x);
                wrongDirectionY.add(y);
                return checkNewMeasurementSeries();
            } else {
                wrongDirectionX.clear();
                wrongDirectionY.clear();
                return false;
            }
        }

        // getMaxX is NaN for an empty series, and then nothing is removed. Otherwise, result
        // points strictly between the series' largest x and the new x are dropped because the
        // measurement has swept past them, and markers touching that range are then adjusted.
        final Double removeBegin = currentMeasurement.getMaxX();
        if (!removeBegin.equals(Double.NaN) && !x.equals(Double.NaN) && !x.equals(removeBegin)) {
            if (removeResultsInInverval(removeBegin, x)) {
                checkMarkerAfterRemove(removeBegin, x);
            }
        }

        updateIntervals(x, y);

        resultSeries.addOrUpdate(x, y);
        resultMap.put(x, y);
        currentMeasurementMap.put(x, y);
        currentMeasurement.addOrUpdate(x, y);

        // Runs after x is in resultMap, because it looks up x's neighbours there.
        updateInaccurateMarker(x);

        newValues++;

        // Only the first accepted pair changes the state and fires; later calls find the state
        // unchanged.
        changeValidationState(ValidationState.ValidChange);

        return true;
    }

    public void setCrosshairPosition(final Double x, final Double y) {
        crosshairX.setValue(x);
        crosshairY.setValue(y);
    }

    /**
     * Brings the plot in line with showCrosshair: both lines are removed only when both are
     * present, and added only when both are absent.
     */
    public void checkCrosshairPresent() {
        final SquarePlot plot = getPlot();
        if (plot != null) {
            final Collection<?> cx = plot.getDomainMarkers(Layer.FOREGROUND);
            final Collection<?> cy = plot.getRangeMarkers(Layer.FOREGROUND);

            final boolean xPresent = cx == null ? false : cx.contains(crosshairX);
            final boolean yPresent = cy == null ? false : cy.contains(crosshairY);

            if (xPresent && yPresent && !showCrosshair) {
                removeCrosshairFromPlot(plot);
            } else if (!xPresent && !yPresent && showCrosshair) {
                addCrosshairToPlot(plot);
            }
        }
    }

    /**
     * Runs after result points strictly between removeBegin and removeEnd were removed. It gathers
     * markers that start or end inside that range or span it, and merges them into one marker
     * stretched over the range. Returns the marker that changed or was created, or null.
     */
    private IntervalMarker checkMarkerAfterRemove(final Double removeBegin, final Double removeEnd) {
        double start, end;
        final List<IDAIntervalMarker> inInterval = new ArrayList<>();

        for (final IDAIntervalMarker marker : markers) {
            start = marker.getStartValue();

            if (start > removeBegin && start < removeEnd) {
                inInterval.add(marker);
                continue;
            }

            end = marker.getEndValue();

            if (end > removeBegin && end < removeEnd) {
                inInterval.add(marker);
                continue;
            }

            if (start < removeBegin && end > removeEnd) {
                inInterval.add(marker);
            }
        }

        // With no marker affected, only the gap left by the removal is checked. The small offsets
        // make lowerKey and higherKey also accept keys equal to the range ends.
        if (inInterval.isEmpty()) {
            final Double lowerX = resultMap.lowerKey(removeBegin + 0.00001);
            final Double higherX = resultMap.higherKey(removeEnd - 0.00001);

            if ((higherX != null) && (lowerX != null)) {
                final boolean accurate = isAccurate(lowerX, higherX);

                if (!accurate) {
                    return addOrResizeMarker(lowerX, higherX);
                }
            }

            return null;
        }

        // Outer bounds of all affected markers.
        double maxLeft = Double.MAX_VALUE;
        double maxRight = Double.MIN_VALUE;

        for (final IDAIntervalMarker marker : inInterval) {
            maxLeft = Math.min(maxLeft, marker.getStartValue());
            maxRight = Math.max(maxRight, marker.getEndValue());
        }

        // keep the first affected marker and merge the others into it
        final IDAIntervalMarker m = inInterval.get(0);

        IDAIntervalMarker toRemove;
        for (int i = 1; i < inInterval.size(); i++) {
            toRemove = inInterval.get(i);
            if (showInaccurateIntervals) {
                removeMarkerFromPlot(toRemove, null);
            }
            markers.remove(toRemove);
        }

        boolean change = false;
        // The kept marker is stretched to cover both the removed range and the outer bounds, with
        // each edge snapped by the OrUnite helpers.
        if (maxLeft != removeBegin) {
            if (setNewMarkerStartOrUnite(m, Math.min(maxLeft, removeBegin))) {
                change = true;
            }
        }

        if (removeEnd != maxRight) {
            if (setNewMarkerEndOrUnite(m, Math.max(removeEnd, maxRight))) {
                change = true;
            }
        }

        return change ? m : null;
    }

    /**
     * Looks for a marker containing start or end; without one a new marker is added. A found
     * marker starting at or right of start has its start moved; otherwise, one ending at or left
     * of end has its end moved.
     */
    private IntervalMarker addOrResizeMarker(final Double start, final Double end) {
        final IDAIntervalMarker marker = getMarkerAt(start, end);

        if (marker == null) {
            return addMarker(start, end);
        } else if (marker.getStartValue() >= start) {
            setNewMarkerStartOrUnite(marker, start);
        } else if (marker.getEndValue() <= end) {
            setNewMarkerEndOrUnite(marker, end);
        }
        return marker;
    }

    /**
     * A requested end left of the current end is snapped by walking left over accurate gaps; an
     * end at or right of it is snapped by walking right over wide gaps. If the snapped end lies in
     * another marker, that marker is removed and its end taken over. Returns true when the end
     * moved.
     */
    private boolean setNewMarkerEndOrUnite(final IDAIntervalMarker m, Double newEnd) {
        if (newEnd < m.getEndValue()) {
            newEnd = getLastXInaccurate(newEnd);
        } else {
            newEnd = getNextXAccurate(newEnd);
        }

        if (m.getEndValue() != newEnd) {
            final IDAIntervalMarker other = getOtherMarkerAt(m, newEnd);

            if (other == null) {
                m.setEndValue(newEnd);
            } else {
                if (showInaccurateIntervals) {
                    removeMarkerFromPlot(other, null);
                }
                markers.remove(other);

                m.setEndValue(other.getEndValue());
            }

            return true;
        }
        return false;
    }

    /**
     * A requested start left of the current start is snapped by walking left over wide gaps;
     * otherwise by walking right over accurate gaps. A start landing in another marker absorbs
     * that marker's start. Returns true when the start moved.
     */
    private boolean setNewMarkerStartOrUnite(final IDAIntervalMarker m, double newStart) {
        if (newStart < m.getStartValue()) {
            newStart = getLastXAccurate(newStart);
        } else {
            newStart = getNextXInaccurate(newStart);
        }

        if (m.getStartValue() != newStart) {
            final IDAIntervalMarker other = getOtherMarkerAt(m, newStart);

            if (other == null) {
                m.setStartValue(newStart);
            } else {

                if (showInaccurateIntervals) {
                    removeMarkerFromPlot(other, null);
                }
                markers.remove(other);

                m.setStartValue(other.getStartValue());
            }

            return true;
        }
        return false;
    }

    /**
     * The comparison is strict, so a gap equal to the limit is inaccurate; with limit 2, the gap
     * from 3 to 5 is inaccurate.
     */
    private boolean isAccurate(final double lower, final double higher) {
        return ((higher - lower) < X_DIFFERENCE_MINIMUM_ACCURATE);
    }

    /**
     * Walks left over gaps below the limit and returns the first key whose left neighbour is too
     * far away, or the smallest key reached. For example, with limit 2 and keys 1,5,6,7, starting
     * from 7 it passes 6 and 5 and stops at 5, because the gap to 1 is 4.
     */
    private double getLastXInaccurate(double currentX) {
        Double last;
        while (true) {
            last = resultMap.lowerKey(currentX);
            if (last != null) {
                final boolean accurate = isAccurate(last, currentX);

                if (!accurate) {
                    return currentX;
                }

                currentX = last;
                continue;
            }
            break;
        }
        return currentX;
    }

    /**
     * Walks right over gaps below the limit and returns the first key whose right neighbour is too
     * far away, or the largest key reached. For example, with limit 2 and keys 1,2,6, starting
     * from 1 it returns 2.
     */
    private double getNextXInaccurate(double currentX) {
        Double next;
        do {
            next = resultMap.higherKey(currentX);
            if (next != null) {
                final boolean accurate = isAccurate(currentX, next);

                if (!accurate) {
                    return currentX;
                }

                currentX = next;
            }
        } while (next != null);
        return currentX;
    }

    /**
     * Walks left over too-wide gaps and returns the first key whose left gap is accurate, or the
     * smallest key reached. For example, with limit 2 and keys 1,2,6,10, starting from 10 it
     * passes 6 and returns 2.
     */
    private double getLastXAccurate(double currentX) {
        Double last;
        do {
            last = resultMap.lowerKey(currentX);
            if (last != null) {
                final boolean accurate = isAccurate(last, currentX);

                if (accurate) {
                    return currentX;
                }

                currentX = last;
            }
        } while (last != null);
        return currentX;
    }

    /**
     * Walks right over too-wide gaps and returns the first key whose right gap is accurate, or the
     * largest key reached.
     */
    private double getNextXAccurate(double currentX) {
        Double next;
        do {
            next = resultMap.higherKey(currentX);
            if (next != null) {
                final boolean accurate = isAccurate(currentX, next);

                if (accurate) {
                    return currentX;
                }

                currentX = next;
            }
        } while (next != null);
        return currentX;
    }

    /**
     * Widens the plot's ChartIntervals so the point fits with a margin; for example, with a margin
     * of 10 and an x range of 0–10, x=12 makes xHighest 22. Missing intervals start from 0 up to
     * the margin on both axes, and they are written back only when something changed.
     */
    private void updateIntervals(final double x, final double y) {

        boolean intervalsChanged = false;

        Optional<SquarePlot> sp = getSquarePlot();
        if (sp.isPresent()) {
            ChartIntervals chartIntervals = sp.get().getChartIntervals();

            if (chartIntervals == null) {
                chartIntervals = new ChartIntervals(0d, chartAxisExtensionInterval.doubleValue(), 0d,
                        chartAxisExtensionInterval.doubleValue());
                intervalsChanged = true;
            }

            if (chartIntervals.getxLowest() > x) {
                chartIntervals.setxLowest(x - chartAxisExtensionInterval);
                intervalsChanged = true;
            }

            if (chartIntervals.getyLowest() > y) {
                chartIntervals.setyLowest(y - chartAxisExtensionInterval);
                intervalsChanged = true;
            }

            if (chartIntervals.getxHighest() < x) {
                chartIntervals.setxHighest(x + chartAxisExtensionInterval);
                intervalsChanged = true;
            }

            if (chartIntervals.getyHighest() < y) {
                chartIntervals.setyHighest(y + chartAxisExtensionInterval);
                intervalsChanged = true;
            }

            if (intervalsChanged) {
                log.info(
                        String.format("Increasing plot intervals by %d, because point x=%.2f,y=%.2f. " +
                                        "Taken measurements: %d, New intervals: xl:%.2f,xh:%.2f,yl:%.2f,yh:%.2f",
                                chartAxisExtensionInterval, x, y, newValues, chartIntervals.getxLowest(),
                                chartIntervals.getxHighest(), chartIntervals.getyLowest(), chartIntervals.getyHighest()));

                // The lambda needs an effectively final local, and chartIntervals is reassigned
                // above.
                final ChartIntervals chartIntervals1 = chartIntervals;
                getSquarePlot().ifPresent(squarePlot -> squarePlot.setChartIntervals(chartIntervals1));
            }
        }
    }

    public void calculateIntervals() {
        getSquarePlot().ifPresent(SquarePlot::calculateIntervals);
    }

    /**
     * Does the same as getPlot but returns an Optional; unlike getPlot it expects view to be
     * non-null.
     */
    private Optional<SquarePlot> getSquarePlot() {
        ChartPanel cp = view.getChartPanel();
        if (cp == null) {
            return Optional.empty();
        }

        JFreeChart chart = cp.getChart();
        if (chart == null) {
            return Optional.empty();
        }

        Plot plot = chart.getPlot();
        if (!(plot instanceof SquarePlot)) {
            return Optional.empty();
        }

        return Optional.of((SquarePlot) plot);
    }

    /**
     * Returns true only when at least one key strictly between x1 and x2 was removed from both
     * resultMap and resultSeries. When x1 is already the result's largest x, no key can lie right
     * of it.
     */
    private boolean removeResultsInInverval(final Double x1, final Double x2) {
        final double rsMax = resultSeries.getMaxX();
        if (rsMax == x1) {
            return false;
        }

        if (x1.equals(Double.NaN) || Double.isNaN(x2)) {
            return false;
        }

        if (LEFT_TO_RIGHT_FORCED && (x2 <= x1)) {
            return false;
        }

        final Set<Double> toRemove = removeInResultMap(x1, x2);

        if (toRemove == null) {
            return false;
        }

        XYDataItem removed;
        for (final Double x : toRemove) {
            removed = resultSeries.remove(x);
            if (removed == null) {
                throw new IllegalStateException("value pair on " + x
                        + " removed in map, but not found in series");
            }
        }

        return true;
    }

    /**
     * Removes the keys strictly greater than x1 and strictly less than x2, returning them, or null
     * when the map is empty or no key matched. For example, keys 1,3,5,7 with x1=3 and x2=7 remove
     * only 5.
     */
    private Set<Double> removeInResultMap(final Double x1, final Double x2) {
        Double current;
        if (resultMap.isEmpty()) {
            return null;
        }

        final Set<Double> toRemove = new HashSet<>();

        current = resultMap.higherKey(x1);
        while ((current != null) && !(current >= x2)) {
            toRemove.add(current);
            current = resultMap.higherKey(current);
        }

        for (final Double r : toRemove) {
            resultMap.remove(r);
        }

        return toRemove.isEmpty() ? null : toRemove;
    }

    /**
     * Listeners are notified only on an actual change of state.
     */
    private void changeValidationState(final ValidationState newState) {
        if (validationState != newState) {
            final ValidationState oldState = validationState;
            validationState = newState;
            changeSupport.fireValidationStateChanged(oldState, newState);
        }
    }

    private XYSeries getCurrentMeasurement() {
        return measurements.isEmpty() ? null : measurements.get(measurements.size() - 1);
    }

    /**
     * Called after each buffered backward point. A missing or empty current series simply gets
     * replaced by a new one. Otherwise, it needs at least two buffered points, a current maximum
     * at least 5.0 right of the first buffered x, and a buffered span that is not accurate. For
     * example, with limit 2, a maximum of 20 and buffered points 10, 11, 13, the span of 3 opens a
     * new series.
     */
    private boolean checkNewMeasurementSeries() {
        final XYSeries currentMeasurement = getCurrentMeasurement();

        if (currentMeasurement == null || currentMeasurement.getItemCount() == 0) {
            startNewMeasurement();
            return true;
        }

        if (wrongDirectionX.size() < 2) {
            return false;
        }

        final Double begin = wrongDirectionX.get(0);
        final double diff = currentMeasurement.getMaxX() - begin;

        if (diff < X_DIFFERENCE_MINIMUM_NEW_MEASUREMENT) {
            return false;
        }

        final Double end = wrongDirectionX.get(wrongDirectionX.size() - 1);

        final boolean accurate = isAccurate(begin, end);

        if (accurate) {
            return false;
        }

        startNewMeasurement();

        // replay the collected points into the new series
        recall = true;

        Double xOld, yOld;
        // The replay goes through addPair, so result points between the buffered x values are
        // replaced; the new series is empty at first, so its NaN maximum lets the first point pass
        // the direction check.
        for (int j = 0; j < wrongDirectionX.size(); j++) {
            xOld = wrongDirectionX.get(j);
            yOld = wrongDirectionY.get(j);
            addPair(xOld, yOld);
        }

        recall = false;

        wrongDirectionX.clear();
        wrongDirectionY.clear();

        return true;
    }

    /**
     * True when there is no series, or when x is at or right of the current series' largest x; an
     * empty series has a NaN maximum, so the comparison fails and the point counts as right.
     * Outside a replay, a forward point empties the backward buffer.
     */
    private boolean isRightDirection(final Double x) {
        if (getCurrentMeasurement() == null) {
            return true;
        }

        final double lastX = getCurrentMeasurement().getMaxX();
        if (lastX > x) {
            return false;
        }

        if (!recall) {
            wrongDirectionX.clear();
            wrongDirectionY.clear();
        }

        return true;
    }

    /**
     * Called after x is stored, to keep the markers in line with x's neighbours. With fewer than
     * two keys nothing happens. When x lies between two keys whose gap is too wide, the marker
     * holding x is trimmed, split or removed. When x is the first or last key, the gap to its
     * single neighbour is checked instead.
     */
    private IntervalMarker updateInaccurateMarker(final Double x) {
        if (resultMap.size() < 2) {
            return null;
        }

        final Double lower = resultMap.lowerKey(x);
        final Double higher = resultMap.higherKey(x);

        if ((higher != null) && (lower != null)) {
            final boolean accurate = isAccurate(lower, higher);

            if (!accurate) {
                final IDAIntervalMarker marker = getMarkerAt(x);

                if (marker == null) {
                    log.warn("missing marker at " + x);

                } else {
                    final double markerStart = marker.getStartValue();
                    final double markerEnd = marker.getEndValue();

                    // The left part needs no marking if the whole stretch from the marker start to
                    // x, or else to lower when lower lies right of the start, is under the limit.
                    boolean beginToRight = isAccurate(markerStart, x);
                    if (!beginToRight && (markerStart < lower)) {
                        final double lowerDiffToLeft = lower - markerStart;
                        if (lowerDiffToLeft != 0) {
                            beginToRight = isAccurate(markerStart, lower);
                        }
                    }

                    // Same test for the right part, from x, or else from higher, to the marker
                    // end.
                    boolean endToLeft = isAccurate(x, markerEnd);
                    if (!endToLeft & (higher < markerEnd)) {
                        final double higherDiffToRight = markerEnd - higher;
                        if (higherDiffToRight != 0) {
                            endToLeft = isAccurate(higher, markerEnd);
                        }
                    }

                    // the new point lies inside the marker: split it
                    if (!beginToRight && !endToLeft) {
                        // Close to lower: the marker ends at lower, and a new one runs from higher
                        // (if x is also close to higher) or from x. Close only to higher: the
                        // marker ends at x, and a new one starts at higher. For example, with
                        // limit 2, marker 0–10, lower 4, x 5 and higher 8, the result is 0–4 and
                        // 5–10.
                        final boolean takeLower = isAccurate(lower, x);
                        final boolean takeHigher = isAccurate(x, higher);

                        if (takeLower) {
                            marker.setEndValue(lower);
                            addMarker(takeHigher ? higher : x, markerEnd);

                        } else if (takeHigher) {
                            marker.setEndValue(x);
                            addMarker(higher, markerEnd);
                        }
                        return marker;
                    }

                    // With both sides now accurate the marker is removed; otherwise, the side that
                    // became accurate is pulled towards x.
                    if (beginToRight) {
                        if (endToLeft) {
                            if (showInaccurateIntervals) {
                                removeMarkerFromPlot(marker, null);
                            }
                            markers.remove(marker);
                            return null;
                        }
                        setNewMarkerStartOrUnite(marker, x);
                    } else {
                        setNewMarkerEndOrUnite(marker, x);
                    }

                    return marker;
                }

            }

        } else {
            // x is the first or last key, so lastVal is its only neighbour. A too-wide gap extends
            // a marker holding either value, or else a marker spanning the two in ascending order
            // is added or resized; for example, with limit 2, keys 1,2 and a new x of 6, a marker
            // from 2 to 6 appears.
            final Double lastVal = higher == null ? lower : higher;
            final boolean accurate =
                    lastVal > x ? isAccurate(x, lastVal) : isAccurate(lastVal, x);
            if (!accurate) {
                final IDAIntervalMarker marker = getMarkerAt(lastVal, x);
                if (marker != null) {
                    final double beginX = marker.getStartValue();
                    if (x < beginX) {
                        setNewMarkerStartOrUnite(marker, x);
                    } else {
                        setNewMarkerEndOrUnite(marker, x);
                    }
                    return marker;
                }

                if (lastVal > x) {
                    return addOrResizeMarker(x, lastVal);
                }

                return addOrResizeMarker(lastVal, x);
            }
        }

        return null;
    }

    private boolean checkMarker(final IntervalMarker marker) {
        return checkMarker2(marker);
    }

    private boolean checkMarker2(final IntervalMarker marker) {
        if (marker == null) {
            return true;
        }

        double start = marker.getStartValue();
        double end = marker.getEndValue();

        double nextAccurate = getNextXAccurate(end);

        if (end != nextAccurate) {
            return false;
        }

        double lastAccurate = getLastXAccurate(start);

        if (start != lastAccurate) {
            return false;
        }

        double accurateInside = getNextXAccurate(start);

        if (accurateInside < end) {
            return false;
        }

        double otherStart;
        double otherEnd;
        boolean ret;
        for (final IntervalMarker other : markers) {
            if (other == marker) {
                continue;
            }

            otherStart = other.getStartValue();
            otherEnd = other.getEndValue();

            ret = true;

            if (otherEnd == start) {
                ret = false;

            } else if (otherStart == end) {
                ret = false;

            } else if ((otherStart >= start) && (otherStart <= end)) {
                ret = false;

            } else if ((otherEnd >= start) && (otherEnd <= end)) {
                ret = false;

            } else if (otherStart <= start && otherEnd >= end) {
                ret = false;
            } else if (start < otherStart && end > otherEnd) {
                ret = false;
            }

            if (!ret) {
                return false;
            }
        }

        return true;
    }

    /**
     * A null plot is looked up again, and any failure of the plot call is logged as a warning
     * instead of thrown.
     */
    private void removeDomainMarkerFromPlot(final Marker marker, SquarePlot plot) {
        if (plot == null) {
            plot = getPlot();
        }

        if (plot != null) {

            try {
                plot.removeDomainMarker(marker, Layer.FOREGROUND);
            } catch (final Exception e) {
                log.warn("cannot add new domain marker", e);
            }
        }
    }

    private void removeRangeMarkerFromPlot(final Marker marker, SquarePlot plot) {
        if (plot == null) {
            plot = getPlot();
        }

        if (plot != null) {

            try {
                plot.removeRangeMarker(marker, Layer.FOREGROUND);
            } catch (final Exception e) {
                log.warn("cannot add new range marker.", e);
            }
        }
    }

    /**
     * No null check follows the lookup, so a missing plot ends in a NullPointerException, which
     * the catch logs like any other failure; the constructor relies on this when the chart is not
     * ready.
     */
    private void addDomainMarkerToPlot(final Marker marker, SquarePlot plot) {
        if (plot == null) {
            plot = getPlot();
        }

        try {
            plot.addDomainMarker(marker, Layer.FOREGROUND);
        } catch (final Exception e) {
            log.warn("cannot add new domain marker", e);
        }
    }

    private void addRangeMarkerToPlot(final Marker marker, SquarePlot plot) {
        if (plot == null) {
            plot = getPlot();
        }

        try {
            plot.addRangeMarker(marker, Layer.FOREGROUND);
        } catch (final Exception e) {
            log.warn("cannot add new range marker.", e);
        }
    }

    /**
     * Polls the plot every millisecond until it is not drawing markers, then removes the domain
     * marker from the foreground layer. Interrupts are ignored and the loop keeps waiting.
     */
    private void removeMarkerFromPlot(final Marker marker, SquarePlot plot) {
        if (plot == null) {
            plot = getPlot();
        }

        // wait until the plot has finished drawing its markers
        while (true) {
            if (!plot.isDrawingMarkers()) {
                plot.removeDomainMarker(marker, Layer.FOREGROUND);
                return;
            }
            try {
                Thread.sleep(1);
            } catch (final InterruptedException e) {
            }
        }
    }

    /**
     * The marker always joins the list, but joins the plot only while showing is on.
     */
    private IntervalMarker addMarker(final double begin, final double end) {
        final IDAIntervalMarker marker = new IDAIntervalMarker(begin, end);

        if (showInaccurateIntervals) {
            addDomainMarkerToPlot(marker, null);
        }
        markers.add(marker);

        return marker;
    }

    /**
     * Returns the first marker other than notThis whose closed range holds any of the given x
     * values; with overlaps, list order decides.
     */
    private IDAIntervalMarker getOtherMarkerAt(final IDAIntervalMarker notThis, final Double... xVals) {
        double min, max;

        for (final IDAIntervalMarker marker : markers) {
            if (marker == notThis) {
                continue;
            }

            min = marker.getStartValue();
            max = marker.getEndValue();

            for (final Double x : xVals) {
                if ((min <= x) && (max >= x)) {
                    return marker;
                }
            }
        }

        return null;
    }

    /**
     * Ranges are closed, so a value equal to a marker's start or end counts as inside it.
     */
    private IDAIntervalMarker getMarkerAt(final Double... xVals) {
        double min, max;

        for (final IDAIntervalMarker marker : markers) {
            min = marker.getStartValue();
            max = marker.getEndValue();

            for (final Double x : xVals) {
                if ((min <= x) && (max >= x)) {
                    return marker;
                }
            }
        }

        return null;
    }

    /**
     * The graph stored under the definition's ID may be null, and then the result is left empty.
     */
    public void setInstrument(final Instrument instrument) {
        this.instrument = instrument;

        final Graph graph = instrument.getMeasurementObject(mod.getID());

        final GraphInfo gi = new GraphInfo(mod);
        gi.setGraph(graph);

        setGraphActive(gi);
    }

    /**
     * Number of distinct x values in the result.
     */
    public Integer getXValueSize() {
        return resultMap.size();
    }

    @Override
    public void startValidating() {
    }

    @Override
    public ValidationState getValidationState() {
        return validationState;
    }

    @Override
    public String getChangesInformationMessage() {
        return X_MEASURED_VALUES.getTranslation(newValues);
    }

    /**
     * Asks for confirmation before discarding unsaved measurements.
     */
    @Override
    public boolean undo() {
        return deleteMeasurement(true);
    }

    @Override
    public void addValidationStateChangedListener(final PropertyChangeListener validationStateChangedListener) {
        changeSupport.addValidationStateChangedListener(validationStateChangedListener);
    }

    @Override
    public PropertyChangeListener removeValidationStateChangedListener(final PropertyChangeListener validationStateChangedListener) {
        return changeSupport.removeValidationStateChangedListener(validationStateChangedListener);
    }

    @Override
    public String getValidationDisplayName() {
        return validationName;
    }

    public MeasurementObjectDefinition getMOD() {
        return mod;
    }

    /**
     * Writes the result into the instrument's graph for this definition, creating and registering
     * that graph when absent. The map is refilled from ValueReducer.reduce(resultMap, 0.1),
     * narrowed to float. Measurements and markers are then dropped, and the stored graph is
     * activated again, so the result shows exactly what was saved. Returns a set holding only the
     * instrument.
     */
    @Override
    public Set<IDABean> saveToBeans() {
        final String id = mod.getID();

        Graph g = instrument.getMeasurementObject(id);
        if (g == null) {
            g = new Graph(id);
            instrument.getGraphs().put(id, g);
        }

        final Map<Float, Float> map = g.getMap();
        map.clear();
        Float x, y;

        resultMap.keySet();
        TreeMap<Double, Double> filteredResultMap = ValueReducer.reduce(resultMap, 0.1);
        for (Double xd : filteredResultMap.keySet()) {
            x = xd.floatValue();
            y = filteredResultMap.get(xd).floatValue();
            map.put(x, y);
        }

        // Series and markers leave the view before the lists are cleared.
        removeAllFromView();

        measurements.clear();
        markers.clear();

        final GraphInfo gi = new GraphInfo(id);
        gi.setGraph(g);

        // Reloads the reduced graph into resultMap and rebuilds the markers from it.
        setGraphActive(gi);

        changeValidationState(ValidationState.NothingChanged);

        final Set<IDABean> changedBeans = new HashSet<>();
        changedBeans.add(instrument);
        return changedBeans;
    }

    @Override
    public boolean checkLeaveOk() {
        return closeSupport.checkLeaveOk();
    }

    /**
     * Rebuilds the dataset only when the mode actually changes.
     */
    public void setShowResult(final boolean newShowResultOnly) {
        if (showResultOnly == newShowResultOnly) {
            return;
        }
        showResultOnly = newShowResultOnly;
        update();
    }

    /**
     * Takes every foreground domain marker off the plot except the crosshair's x marker.
     */
    private void removeAllFromView() {
        // Besides the markers, every series leaves the dataset and the view is reset; the markers
        // list itself is kept, so update can put the markers back.
        final SquarePlot plot = getPlot();

        dataset.removeAllSeries();

        final Marker[] markersForeground;
        Collection<Marker> markersForegroundColl = plot.getDomainMarkers(Layer.FOREGROUND);

        if (markersForegroundColl != null) {
            markersForeground = markersForegroundColl.toArray(new Marker[0]);

            for (final Marker markerForeground : markersForeground) {
                if (markerForeground != crosshairX) {
                    removeMarkerFromPlot(markerForeground, plot);
                }
            }
        }

        view.reset();
    }

    /**
     * The dataset is rebuilt for the current mode. In the full view each series is announced to
     * the view with the index it is about to get, and markers return only while showing is on.
     */
    private void update() {
        removeAllFromView();

        final SquarePlot plot = getPlot();

        if (showResultOnly) {
            dataset.addSeries(resultSeries);

        } else {
            for (final XYSeries measurement : measurements) {
                view.measurementAdded(dataset.getSeriesCount());
                dataset.addSeries(measurement);
            }
        }

        addMarkers(plot);
    }

    private void addMarkers(final SquarePlot plot) {
        if (!markers.isEmpty() && showInaccurateIntervals) {
            for (final IntervalMarker marker : markers) {
                addDomainMarkerToPlot(marker, plot);
            }
        }
    }

    /**
     * Acts only when showing is off, so callers must clear the flag first.
     */
    private void removeMarkers(final SquarePlot plot) {
        if (!markers.isEmpty() && !showInaccurateIntervals) {
            for (final IntervalMarker marker : markers) {
                removeDomainMarkerFromPlot(marker, plot);
            }
        }
    }

    /**
     * Modal OK/Cancel dialog over the main frame; only OK returns true, so closing the dialog
     * counts as a refusal.
     */
    private boolean askIfSure(final String message) {
        final Window parentComponent = Application.getApp().getMainFrame();
        final String title = REALLY_DELETE_TITLE.getTranslation();
        final int optionType = JOptionPane.OK_CANCEL_OPTION;
        final int option = JOptionPane.showConfirmDialog(parentComponent, message, title,
                optionType);
        return option == JOptionPane.OK_OPTION;
    }

    /**
     * Does nothing when there are no changes. Otherwise, all recorded data is cleared, the saved
     * graph is reloaded through setInstrument, update rebuilds the dataset, and the state returns
     * to NothingChanged.
     */
    private boolean deleteMeasurement(final boolean ask) {
        if (getValidationState() == ValidationState.NothingChanged) {
            return false;
        }

        if (ask) {
            if (!askIfSure(REALLY_DELETE_UNSAVED.getTranslation(resultSeries.getItemCount()))) {
                return false;
            }
        }

        measurements.clear();
        markers.clear();
        resultMap.clear();
        resultSeries.clear();
        currentMeasurementMap.clear();

        setInstrument(instrument);
        update();
        changeValidationState(ValidationState.NothingChanged);

        return true;
    }

    /**
     * After confirmation, removes the active graph from the instrument's graph map by key, so the
     * reload inside deleteMeasurement finds no graph and the result stays empty. Without unsaved
     * changes deleteMeasurement returns false, and the view and instrument are refreshed directly.
     * The ValidChange state afterwards marks the removal as a change still to be saved.
     */
    public boolean deleteAll() {
        if (!askIfSure(REALLY_DELETE_ALL.getTranslation(resultSeries.getItemCount()))) {
            return false;
        }

        if (active != null && active.getGraph() != null) {
            instrument.getGraphs().remove(active.getGraph().getKey());
        }

        if (!deleteMeasurement(false)) {
            update();
            setInstrument(instrument);
        }

        changeValidationState(ValidationState.ValidChange);

        return true;
    }

    public boolean isShowCrosshair() {
        return showCrosshair;
    }

    /**
     * Plot markers are synced only when the flag actually changes.
     */
    public void setShowCrosshair(final boolean newShowCrosshair) {
        final boolean oldShorCrosshair = showCrosshair;
        showCrosshair = newShowCrosshair;
        if (oldShorCrosshair != newShowCrosshair) {
            checkCrosshairPresent();
        }
    }

    public boolean isShowInaccurateIntervals() {
        return showInaccurateIntervals;
    }

    /**
     * The flag is set before markers are added or removed, because removeMarkers acts only when it
     * is already off.
     */
    public void setShowInaccurateIntervals(final boolean newShowInaccurateIntervals) {
        final boolean oldShowInaccurateIntervals = showInaccurateIntervals;
        showInaccurateIntervals = newShowInaccurateIntervals;

        if (oldShowInaccurateIntervals != newShowInaccurateIntervals) {
            if (newShowInaccurateIntervals) {
                addMarkers(getPlot());

            } else {
                removeMarkers(getPlot());
            }
        }
    }

    public int getNewValues() {
        return newValues;
    }

}
