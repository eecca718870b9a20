package ida.math;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Only strict local maxima count. Minima, plateau points with an equal neighbour, and the first
 * and last points are never reported.
 */
public class NaiveExtremeValueCalculator implements ExtremeValueCalculator {

    @Override
    public Float[] calculateExtremeValues(final TreeMap<Float, Float> xyValues) {

	/*
	 * An extremum x0 is given if there is ...
	 * 
	 * 1) a previous point x-1
	 * 
	 * 2) the current y-value is higher than the previous y-value
	 * 
	 * 3) a successor point x+1
	 * 
	 * 4) the current y-value is higher than the successor y-value
	 */

	final List<Float> extremums = new ArrayList<>(3);

	// thinking of both paraphrases:
	// 1) "for every x value: get last x value (previously iterated over) and get next x value (next to be iterated over)"
	// or
	// 2) "iterate every consecutive x triple"
	// shouldn't bother...

	for (final Float currentX : xyValues.keySet()) {
	    // lowerKey and higherKey return null at the ends, which skips the first and last x.
	    final Float previousX = xyValues.lowerKey(currentX); 
	    final Float nextX = xyValues.higherKey(currentX);	

	    final Float currentY = xyValues.get(currentX);
	    if (previousX == null || nextX == null) {
		continue;
	    }

	    final Float nextY = xyValues.get(nextX);
	    final Float previousY = xyValues.get(previousX);

	    if (currentY > previousY && currentY > nextY) {
		extremums.add(currentX);
	    }
	}
	return extremums.toArray(new Float[0]);
    }
}
