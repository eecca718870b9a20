/*
 * Adjusts x-to-y curves held in sorted maps. smoothCurve runs one pass per threshold, and each
 * pass fits a quadratic by Levenberg–Marquardt to a window around every inner point.
 * fixGradientError replaces each pair of neighbouring points with their midpoint pushed sideways
 * by the radius. rotateCurve picks a left and a right local maximum, asking the user when their
 * count differs from the expected one, and turns the graph about the left one so both sit at the
 * requested heights. The first two rewrite the passed map in place; rotateCurve hands a new map to
 * the graph.
 */
package ida.math;

import ida.base.gui.basement.UMH;
import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;
import ida.data.synchronizer.InstrumentSynchronizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.math3.optimization.PointVectorValuePair;
import org.apache.commons.math3.optimization.general.LevenbergMarquardtOptimizer;
import org.apache.log4j.Logger;

import tf.base.Trans;

public class CurveAdjusterImpl implements CurveAdjuster {

    private static final Logger log = Logger.getLogger(InstrumentSynchronizer.class);

    private static final Trans ARGUMENT_RELATION_ERROR = new Trans("ARGUMENT_RELATION_ERROR",
	    "Die Anzahl unveränderter Randpunkte muss mehr als die Hälfte der Anzahl von Punkten pro quadratischer Funktion (%d) sein (siehe Konfiguration für Kurvenmessungen)");

    @Override
    public boolean smoothCurve(final TreeMap<Float, Float> curve, final Float[] thresholds, final int no_of_values_to_fit,
	    final int offset) {
	// With no_of_values_to_fit 5, 5/2 is 2, so offset must be at least 3; this keeps the fitting
	// window of every non-border point inside the list.
	if (no_of_values_to_fit / 2 >= offset) {
	    throw new IllegalArgumentException(ARGUMENT_RELATION_ERROR.getTranslation(no_of_values_to_fit / 2));
	}
	final ArrayList<Float> xList = new ArrayList<Float>(curve.size());
	ArrayList<Float> yList = new ArrayList<Float>(curve.size());
	for (final Float x : curve.keySet()) {
	    xList.add(x);
	    yList.add(curve.get(x));
	}
	// Each pass reads the previous pass's values from yList and collects new ones in yList_tmp, so
	// within one pass every fit sees neighbours that this pass has not yet changed.
	for (int t = 0; t < thresholds.length; t++) {
	    final float threshold = thresholds[t];
	    log.debug("Glättung " + (t + 1) + " mit threshold=" + threshold);
	    final ArrayList<Float> yList_tmp = new ArrayList<Float>(yList.size());
	    for (int idx = 0; idx < xList.size(); idx++) {
		// On failure the method returns before curve.clear(), so the caller's map stays as it was.
		if (!this.smooth(xList, yList, yList_tmp, idx, no_of_values_to_fit, offset, threshold)) {
		    return false;
		}
	    }
	    yList = yList_tmp;
	}

	// The keys are unchanged, so the map gets the same x values back with the final y values.
	curve.clear();
	for (int i = 0; i < xList.size(); i++) {
	    curve.put(xList.get(i), yList.get(i));
	}
	return true;
    }

    private boolean smooth(final List<Float> xdata, final List<Float> ydata, final List<Float> ydata_tmp, final int idx_center,
	    final int no_of_values_to_fit, final int offset, final float threshold) {
	final int length = xdata.size();
	final QuadraticProblem problem = new QuadraticProblem();
	final LevenbergMarquardtOptimizer optimizer = new LevenbergMarquardtOptimizer();

	// Border points are copied unchanged: with offset 3 and 10 points, indices 0 to 2 and 8 to 9
	// are kept, while index 7 is still fitted.
	if (idx_center < offset || idx_center > length - offset) {
	    // border points
	    ydata_tmp.add(ydata.get(idx_center));
	    return true;
	}
	// The window runs from idx_low up to idx_high exclusive. With no_of_values_to_fit=5 and centre
	// 5 it holds indices 3 to 7.
	final int idx_low = idx_center - no_of_values_to_fit / 2;
	final int idx_high = idx_low + no_of_values_to_fit;
	for (int i = idx_low; i < idx_high; i++) {
	    problem.addPoint(xdata.get(i), ydata.get(i));
	}

	final double[] weights = new double[no_of_values_to_fit];
	Arrays.fill(weights, 1.0);

	double[] initialSolution = { 1, 1, 1 }; // a=b=c=1

	// Fits a·x²+b·x+c to the window points with equal weights, starting from a=b=c=1 and allowing
	// at most 100 evaluations; getPoint yields the coefficients in the order evaluate_polynomial
	// reads them.
	final PointVectorValuePair optimum = optimizer.optimize(100, problem, problem.calculateTarget(), weights, initialSolution);
	final double[] optimalValues = optimum.getPoint();

	final double y_optimal = evaluate_polynomial(optimalValues, xdata.get(idx_center));

	// Only large deviations are replaced: with threshold 0.5 and raw value 2.0, a fitted 1.7
	// differs by 0.3 and 2.0 is kept, whereas a fitted 1.4 would be taken.
	if (Math.abs(ydata.get(idx_center) - y_optimal) >= threshold) {
	    ydata_tmp.add((float) y_optimal);
	} else {
	    ydata_tmp.add(ydata.get(idx_center));
	}
	return true;
    }

    private double evaluate_polynomial(final double[] par, final double x) {
	return par[0] * x * x + par[1] * x + par[2];
    }

    @Override
    public boolean fixGradientError(final TreeMap<Float, Float> curve, final float radius) {
	final ArrayList<Float> xList_old = new ArrayList<Float>(curve.size());
	final ArrayList<Float> yList_old = new ArrayList<Float>(curve.size());
	final ArrayList<Float> xList_new = new ArrayList<Float>(curve.size());
	final ArrayList<Float> yList_new = new ArrayList<Float>(curve.size());
	for (final Float x : curve.keySet()) {
	    xList_old.add(x);
	    yList_old.add(curve.get(x));
	}
	// fixing
	for (int idx = 0; idx < xList_old.size() - 1; idx++) {
	    final double deltax = xList_old.get(idx + 1) - xList_old.get(idx);
	    final double deltay = yList_old.get(idx + 1) - yList_old.get(idx);
	    final double alpha = Math.atan(deltay / deltax);
	    final double xnew = xList_old.get(idx) + 0.5 * deltax + radius * Math.sin(alpha);
	    final double ynew = yList_old.get(idx) + 0.5 * deltay - radius * Math.cos(alpha);
	    xList_new.add((float) xnew);
	    yList_new.add((float) ynew);
	}
	xList_new.add(xList_old.get(xList_old.size() - 1));
	yList_new.add(yList_old.get(yList_old.size() - 1));
	// writing to new curve
	curve.clear();
	for (int i = 0; i < xList_new.size(); i++) {
	    curve.put(xList_new.get(i), yList_new.get(i));
	}

	return true;
    }

    private static final Trans CANNOT_SHIFT_GRAPH_ERROR = new Trans("CANNOT_SHIFT_GRAPH_ERROR",
	    "Die Wölbung %s kann nicht gedreht werden, da die nötigen Extremwerte nicht ermittelt werden konnten.");

    @Override
    public boolean rotateCurve(final Instrument measureObject, final Graph g, final float rl, final float rr, final int exl,
	    final int exr, final int ext) {
	final TreeMap<Float, Float> curve = g.getMap();
	final ExtremeValueCalculator calc = new NaiveExtremeValueCalculator();
	Float maxLeftX = null; // absolute values!
	Float maxRightX = null; // absolute values!
	final Float[] extremums = calc.calculateExtremeValues(curve);
	// When the count matches, exl counts from the left and exr from the right: with 4 maxima and
	// exl=exr=1 the chosen indices are 0 and 3.
	if (extremums.length != ext) {
	    final Integer[] useExtremas = ExtremumChoiceDialog.showExtremumChoiceDialog(measureObject, g, exl, exr, ext, extremums);
	    // The dialog yields zero-based indices that the user may have set outside the array
	    // (entering 0 gives −1), so they are range-checked here.
	    if (useExtremas == null || useExtremas.length != 2 || useExtremas[0] < 0 || useExtremas[0] >= extremums.length
		    || useExtremas[1] < 0 || useExtremas[1] >= extremums.length) {
		log.warn(CANNOT_SHIFT_GRAPH_ERROR.getTranslationLog(g.getMeasurementObjectDefinition().getFullName()));
		UMH.warn(CANNOT_SHIFT_GRAPH_ERROR.getTranslation(g.getMeasurementObjectDefinition().getFullName()));
		return false;
	    } else {
		maxLeftX = extremums[useExtremas[0]];
		maxRightX = extremums[useExtremas[1]];
	    }
	} else {
	    maxLeftX = extremums[exl - 1];
	    maxRightX = extremums[extremums.length - exr];
	}

	final Float maxLeftY = curve.get(maxLeftX);
	final Float maxRightY = curve.get(maxRightX);

	// shift point A (maxLeft) to origin
	// angle alpha gives the value by which the whole curve is to rotate around origin
	final double angleAM = this.calculateAngle(maxLeftX, maxLeftY, maxRightX, maxRightY, rl, rr);
	final TreeMap<Float, Float> newCurve = new TreeMap<Float, Float>();
	for (final Float oldX : curve.keySet()) {
	    final Float oldY = curve.get(oldX);
	    newCurve.put(oldX - maxLeftX, oldY - maxLeftY);
	}
	Float c = Double.valueOf(Math.cos(angleAM)).floatValue();
	// calculateAngle gives only the size of the angle. The sign depends on whether the right point
	// must rise relative to the left one by more than it does now. The matrix below turns
	// clockwise for positive s, so −angle raises the right point.
	Float s = Double.valueOf(Math.sin(rr - rl > maxRightY - maxLeftY ? -angleAM : angleAM)).floatValue();

	final TreeMap<Float, Float> newCurve2 = new TreeMap<Float, Float>();
	for (final Float x : newCurve.keySet()) {
	    final Float y = newCurve.get(x);
	    final Float xRot = (x * c + y * s);
	    final Float yRot = (-x * s + y * c);
	    newCurve2.put(xRot, yRot);
	}
	final TreeMap<Float, Float> newCurve3 = new TreeMap<Float, Float>();
	for (final Float x : newCurve2.keySet()) {
	    final Float y = newCurve2.get(x);
	    // Rotation about the origin keeps the left maximum at the origin, so this shift puts it at
	    // (maxLeftX|rl).
	    newCurve3.put(x + maxLeftX, y + rl);
	}
	g.setMap(newCurve3);
	return true;
    }

    /**
     * Builds point C at the same distance from A as B, but with height difference rr−rl, always to
     * the right of A, and returns the angle BAC by the law of cosines. For A=(0|0), B=(4|0), rl=0
     * and rr=3 this gives C=(2.646|3), a2=3.291, b2=c2=4, cos=0.661 and an angle of about 0.848
     * rad. |rr−rl| must not exceed |AB|, or Math.sqrt returns NaN.
     */
    private Double calculateAngle(final float Ax, final float Ay, final float Bx, final float By, final float rl, final float rr) {

	// C = (Cx|Cy)
	final float rrDiff = rr - rl;
	final float Cy = Ay + rrDiff;

	final float c1 = this.getLength(Ax, Ay, Bx, By);
	final float a1 = rrDiff;
	final float b1 = (float) Math.sqrt(Math.pow(c1, 2) - Math.pow(a1, 2));

	final float Cx = Ax + b1;

	final float a2 = this.getLength(Cx, Cy, Bx, By);
	final float b2 = this.getLength(Ax, Ay, Cx, Cy);
	final Float c2 = c1;

	final Double part1 = Math.pow(a2, 2) - Math.pow(b2, 2) - Math.pow(c2.floatValue(), 2);
	final Float part2 = -2f * b2 * c2;

	return Math.acos(part1 / part2);
    }

    private float getLength(final float ax, final float ay, final float bx, final float by) {
	return (float) Math.sqrt(Math.pow(bx - ax, 2) + Math.pow(by - ay, 2));
    }

}
