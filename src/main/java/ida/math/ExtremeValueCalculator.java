package ida.math;

import java.util.TreeMap;

/**
 * Interface for calculating extreme values of a curve
 * 
 * 
 */
public interface ExtremeValueCalculator {

    /**
     * @param xyValues
     *            the curve as x- to y-values
     * @return x-values where extreme values occur (sorted ascending by x-value)
     */
    public Float[] calculateExtremeValues(TreeMap<Float, Float> xyValues);

}
