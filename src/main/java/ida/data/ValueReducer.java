/*
 * Thins out sorted numbers by dropping values that lie close between their neighbours, while
 * always keeping the first and last values. The map and array variants convert their input to a
 * TreeSet, reduce it and convert the result back.
 */
package ida.data;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Utility class that thins out sorted values, dropping values whose neighbours lie within a minimal distance.
 *
 */
public class ValueReducer {

	public static TreeMap<Double, Double> reduce(TreeMap<Double, Double> input, double minDelta) {
		// Only the keys are reduced, and each kept key gets its value copied from the input map.
		TreeSet<Double> outputKeys = reduce(toTreeSet(input.keySet()), minDelta);
		TreeMap<Double, Double> output = new TreeMap<>();
		for (Double currentKey : outputKeys) {
			output.put(currentKey, input.get(currentKey));
		}
		return output;
	}

	private static TreeSet<Double> toTreeSet(Set<Double> set) {
		if (set instanceof TreeSet<?>) {
			return (TreeSet) set;
		} else {
			TreeSet<Double> output = new TreeSet<>();
			output.addAll(set);
			return output;
		}
	}

	/**
	 * Walks the input in ascending order. It keeps a value if no kept value lies below it, if no
	 * input value lies above it, or if the gap from the last kept value to the next input value
	 * exceeds minDelta. For example, with {0, 1, 2, 5} and minDelta 2: 0 is kept; 1 is dropped
	 * because 2 - 0 = 2 is not greater; 2 is kept because 5 - 0 = 5; and 5 is kept as the last
	 * value.
	 */
	public static TreeSet<Double> reduce(TreeSet<Double> input, double minDelta) {
		TreeSet<Double> output = new TreeSet<>();
		for (Double currentKey : input) {
			Double lower = output.lower(currentKey); // throws NullPointerException when currentKey is null
			if (lower == null)
				output.add(currentKey);
			else {
				Double higher = input.higher(currentKey);
				if (higher == null)
					output.add(currentKey);
				else {
					if ((higher - lower) > minDelta) {
						output.add(currentKey);
					}
				}
			}
		}
		return output;
	}

	public static Double[] reduce(Double[] inputs, double minDelta) {
		return toArray(reduce(toTreeSet(inputs), minDelta));
	}

	private static TreeSet<Double> toTreeSet(Double[] arr) {
		TreeSet<Double> set = new TreeSet<>();
		// Duplicate values in the array collapse into a single entry of the set.
		set.addAll(Arrays.asList(arr));
		return set;
	}

	public static Double[] toArray(Collection<Double> list) {
		return list.toArray(new Double[0]);
	}
}
