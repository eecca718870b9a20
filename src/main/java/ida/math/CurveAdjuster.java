package ida.math;

import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;

import java.util.TreeMap;

/**
 * methods for adjusting (smoothing, rotating, ...) curves before calculations
 * 
 * 
 */
public interface CurveAdjuster {

    /**
     * smoothes a curve by replacing every y value with the according value on the polynomial curve fitted to the
     * neighbouring points (done once per threshold). Furthermore only the smoothed value is taken if the absolute
     * difference of raw- and smoothed value is at least the threshold value.
     * 
     * @param curve
     *            the curve to smooth; it is replaced by the smoothed points
     * @param thresholds
     *            for every values fitting, one threshold value
     * @param no_of_values_to_fit
     *            the number of points per quadratic function; half of it must be less than offset
     * @param offset
     *            the number of constant values at the borders. The borders' function values are not warped!
     * @return false if the calculations were unsuccessful
     * @throws IllegalArgumentException
     *             if offset is not greater than half of no_of_values_to_fit
     */
    boolean smoothCurve(TreeMap<Float, Float> curve, Float[] thresholds, int no_of_values_to_fit, int offset);

    /**
     * fixes a gradient error of the sensor
     * 
     * @param curve
     *            the requested data
     * @param radius
     *            the radius of the gradientHead
     * @return false if the calculations were unsuccessful
     */
    boolean fixGradientError(TreeMap<Float, Float> curve, float radius);

    /**
     * @param measureObject
     *            the instrument shown in the extremum choice dialog
     * @param rl
     *            the border height on the left
     * @param rr
     *            the border height on the right
     * @param exl
     *            number of the left extremum, counted from the left
     * @param exr
     *            number of the right extremum, counted from the right
     * @param ext
     *            the expected total number of extremums; if it differs, the user is asked to choose
     * @return false if the calculations were unsuccessful
     */
    boolean rotateCurve(Instrument measureObject, Graph g, float rl, float rr, int exl, int exr, int ext);

}
