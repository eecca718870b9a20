/*
 * Static statistics helpers over Double and double arrays and Double matrices. The Double[]
 * methods skip null entries, so gaps in the data do not enter the result. Derived measures such as
 * range, central value, ratios and distances combine getMin, getMax, getMean and getMedian.
 * Several methods accept empty or all-null input without complaint and return a sentinel value or
 * NaN instead.
 */
package ida.math.stats;

import ida.gui.base_components.protocol.MatrixOperations;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.stat.StatUtils;
import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class StatisticHelper
{

    /**
     * Keeps only values strictly greater than minValue, boxed; for example [0, 1.5, -2] with
     * minValue 0 gives [1.5].
     */
    public static Double[] filterArray(double[] arr, double minValue)
    {
        List<Double> list = new ArrayList<>(arr.length);
        for (double ev : arr)
        {
            if (ev > minValue)
            {
                list.add(ev);
            }
        }
        return list.toArray(new Double[0]);
    }

    public static Double getMaxGlobal(Double[][] globalDistribution)
    {
        if (globalDistribution == null)
        {
            return null;
        }
        // The first row's length is used as the length of every row, so the matrix must be
        // rectangular; when every cell is null the result stays -Double.MAX_VALUE.
        int zeilen = globalDistribution[0].length;
        double maxGlobal = -Double.MAX_VALUE;

        for (Double[] doubles : globalDistribution)
        {
            for (int z = 0; z < zeilen; z++)
            {
                Double val = doubles[z];
                if (val != null)
                {
                    if (val > maxGlobal)
                    {
                        maxGlobal = val;
                    }
                }
            }
        }
        return maxGlobal;
    }

    public static Double getMinGlobal(Double[][] globalDistribution)
    {
        if (globalDistribution == null)
        {
            return null;
        }
        int zeilen = globalDistribution[0].length;
        double minGlobal = Double.MAX_VALUE;
        for (Double[] doubles : globalDistribution)
        {
            for (int z = 0; z < zeilen; z++)
            {
                Double val = doubles[z];
                if (val != null)
                {
                    if (val < minGlobal)
                    {
                        minGlobal = val;
                    }
                }
            }
        }
        return minGlobal;
    }

    public static double getRange(Double[] values)
    {
        return getMax(values) - getMin(values);
    }

    private static double getRangePercent(Double[] values)
    {
        double range = getRange(values);
        double mean = getMean(values);
        // Range as a percentage of the mean; for example [2, 4, 9] has range 7 and mean 5, which
        // gives 140.
        return 100 * range / mean;
    }

    /**
     * Reduces to (max - mean) * mean / (2 * range); for [2, 4, 9] this is 4 * 100 / 140 / 2 ≈
     * 1.43.
     */
    public static double getDistanceMaxMW(Double[] values)
    {
        double mean = getMean(values);
        double max = getMax(values);
        double rangePer = getRangePercent(values);
        final double varDist = max - mean;
        double varDistPer = varDist * 100 / rangePer;
        return varDistPer / 2;
    }

    /**
     * Mirror of getDistanceMaxMW using min - mean, so the result is zero or negative; for [2, 4,
     * 9] it is -3 * 100 / 140 / 2 ≈ -1.07.
     */
    public static double getDistanceMinMW(Double[] values)
    {
        double mean = getMean(values);
        double min = getMin(values);
        double rangePer = getRangePercent(values);
        final double varDist = min - mean;
        double varDistPer = varDist * 100 / rangePer;
        return varDistPer / 2;
    }

    public static double getMean(Double[] values)
    {
        double sum = 0;
        int count = 0;
        for (Double d : values)
        {
            if (d != null)
            {
                sum += d;
                count++;
            }
        }
        // Divides by the count of non-null entries only; with none, 0 / 0 gives NaN.
        return sum / count;
    }

    public static double getMean(double[] values)
    {
        return getMean(MatrixOperations.toWrapperArray(values));
    }

    public static double getMin(Double[] values)
    {
        // Starts at Double.MAX_VALUE, which is returned unchanged when no entry is non-null.
        double min = Double.MAX_VALUE;
        for (Double d : values)
        {
            if (d != null)
            {
                if (d < min)
                {
                    min = d;
                }
            }
        }
        return min;
    }

    public static double getMin(double[] values)
    {
        double min = Double.MAX_VALUE;
        for (Double d : values)
        {
            if (d < min)
            {
                min = d;
            }
        }
        return min;
    }

    public static double getMax(Double[] values)
    {
        double max = -Double.MAX_VALUE;
        for (Double d : values)
        {
            if (d != null)
            {
                if (d > max)
                {
                    max = d;
                }
            }
        }
        return max;
    }

    public static double getMax(double[] values)
    {
        double max = -Double.MAX_VALUE;
        for (double d : values)
        {
            if (d > max)
            {
                max = d;
            }
        }
        return max;
    }

    /**
     * Counts, for each entry, how many entries equal it, in O(n²) time. Only a strictly higher
     * count replaces the mode, so ties keep the earliest value: [3, 1, 1, 3] gives 3. All-null
     * input returns 0.
     */
    public static double getMode(Double val[])
    {
        int count = 0;
        double mode = 0;
        int modeCount = 0;

        for (Double val_j : val)
        {
            count = 0;
            for (Double val_i : val)
            {
                if (val_j != null && val_i != null && val_j.equals(val_i))
                {
                    count++;
                }
            }

            if (modeCount < count)
            {
                mode = val_j;
                modeCount = count;
            }
        }
        return mode;
    }

    public static double getMedian(Double val[])
    {
        DescriptiveStatistics stats = new DescriptiveStatistics();
        for (Double d : val)
        {
            if (d != null)
            {
                stats.addValue(d);
            }
        }
        return stats.getPercentile(50);
    }

    /**
     * Ratio of how far the max lies above the mean to how far the min lies below it; [2, 4, 9]
     * gives 4 / 3 ≈ 1.33, and 1 means the extremes are symmetric around the mean.
     */
    public static double getRatioMean(Double[] values)
    {
        // Ratio
        double distMax = getMax(values) - getMean(values);
        double distMin = getMean(values) - getMin(values);
        return distMax / distMin;
    }

    /**
     * Same as getRatioMean but around the median; [2, 4, 9] gives 5 / 2 = 2.5.
     */
    public static double getRatioMedian(Double[] values)
    {
        double distMax = getMax(values) - getMedian(values);
        double distMin = getMedian(values) - getMin(values);
        return distMax / distMin;
    }

    /**
     * Midrange of the non-null entries; [2, null, 9] gives 5.5.
     * MeasureOfLocationMissingValuesApproximator uses this as its fill value.
     */
    public static double getCentralValue(Double[] values)
    {
        return (getMax(values) + getMin(values)) / 2;
    }

    /**
     * Nulls are removed first; StatUtils.variance is the bias-corrected sample variance (divisor n
     * - 1), and its square root is returned.
     */
    public static double getStandardDeviation(Double[] values)
    {
        Double[] filter = MatrixOperations.filterNullValues(values);
        double[] val = MatrixOperations.toPrimitiveArray(filter);
        return Math.sqrt(StatUtils.variance(val));
    }

    public static double getStandardDeviation(double[] values)
    {
        return getStandardDeviation(MatrixOperations.toWrapperArray(values));
    }

}
