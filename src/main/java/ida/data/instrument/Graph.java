/*
 * Holds one measured line as x-to-y points in a TreeMap ordered by x, with a key that also selects
 * its measurement object definition. Points come in through addPoint or either setMap, and go out
 * as a semicolon-separated string, a two-column array or a deep copy. The lowest and highest x and
 * y are transient caches that computeProperties fills on first getter use, or when a processing
 * flag first turns true. The definition is also transient and is looked up by key on demand, so
 * serialization keeps only the key, the points and the flags.
 */
package ida.data.instrument;

import ida.measurementObjects.MeasurementObjectDefinition;
import ida.measurementObjects.MeasurementObjectsDefinition;

import java.io.Serializable;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import tf.base.Trans;

/**
 * This class represents a single curvature line (Wölbungslinie) as a sorted map of x/y points.
 *
 */
public class Graph implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public static final String ARGUMENT_CURVE_CORRECTION = "corr";
	
	protected static final Trans UNKNOWN_GRAPH = new Trans("UNKNOWN_GRAPH", "Unbekannte Wölbungslinie");
	protected static final Trans CORRECTION_AVAILABLE_ONLY_FOR_OUTER_GRAPH = new Trans("CORRECTION_AVAILABLE_ONLY_FOR_OUTER_GRAPH", "Korrektur ist nur für Aussenwölbungen verfügbar");
	protected static final Trans CORRECTION_FOR_LATERAL_CEILING_NOT_AVAILABLE = new Trans("CORRECTION_FOR_LATERAL_CEILING_NOT_AVAILABLE", "Korrektur für Längswölbung Decke derzeit nicht verfügbar");
	protected static final Trans VALUES = new Trans("VALUES", "Werte");
	protected static final Trans HASH = new Trans("HASH", "Hash");

	/**
	 * Transient, so these are null after deserialization and the getters then recompute them from
	 * the map.
	 */
	private transient Float highestX = null;
	private transient Float highestY = null;

	private String key;
	private TreeMap<Float, Float> map = new TreeMap<>();
	/**
	 * Transient; getMeasurementObjectDefinition reloads it from the key whenever it is null.
	 */
	private transient MeasurementObjectDefinition mod = null;
	private transient Float lowestX = null;
	private transient Float lowestY = null;
	/**
	 * Boxed flags; the is-methods treat null as false.
	 */
	private Boolean shifted = false;
	private Boolean smoothed = false;
	private Boolean gradientErrorFixed = false;
		
	public Graph() {
		
	}
	
	public Graph(MeasurementObjectDefinition mod) {
		// The key is taken from the definition's ID, so mod must not be null.
		this.key = mod.getID();
		this.mod = mod;
	}
	
	public String getAsString() {
		// Writes points in ascending x as "x,y" joined by ";" and cuts the trailing separator,
		// e.g. {1->2, 3->4.5} gives "1.0,2.0;3.0,4.5"; an empty map gives null, not an empty
		// string.
		if (map != null && !map.isEmpty()) {
			StringBuilder xy = new StringBuilder();
			for (Float x : map.keySet()) {
				Float y = map.get(x);
				xy.append(x).append(',').append(y).append(';');
			}
			return xy.substring(0, xy.length() - 1);
		}
		return null;
	}
	
	public Graph(String key) {
		this.key = key;
	}
	
	/**
	 * Caches the lowest and highest x- and y-values of the graph.
	 */
	public void computeProperties() {
		// These are the first and last of the sorted keys; an empty map throws
		// NoSuchElementException here.
		SortedSet<Float> xValues = map.navigableKeySet();
		this.highestX = xValues.last();
		this.lowestX = xValues.first();
		// The map is not ordered by y, so the values are copied into a TreeSet; duplicates
		// collapse there, which leaves min and max unchanged.
		SortedSet<Float> yValues = new TreeSet<Float>(map.values());
		this.highestY = yValues.last();
		this.lowestY = yValues.first();
	}
	
	/**
	 * Returns the highest x-value of the graph. The value is computed on first access.
	 * @return a Float containing the highest x-value of the graph
	 */
	public Float getHighestX() {
		if (highestX == null) 
			computeProperties();
		
		return highestX;
	}
	
	public Float getMiddle() {
		if (highestX == null || lowestX == null)
			computeProperties();
		
		// For x running from 2 to 10 this gives 2 + 8/2 = 6; getMitte computes the same value
		// through the getters.
		return lowestX + (highestX - lowestX) / 2.0F;
	}
	
	/**
	 * Returns the highest y-value of the graph. The value is computed on first access.
	 * @return a Float containing the highest y-value of the graph
	 */
	public Float getHighestY() {
		if (highestY == null)
			computeProperties();
		
		return highestY;
	}

	public String getKey() {
		return this.key;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public Float getLowestX() {
		if (lowestX == null) 
			computeProperties();

		return this.lowestX;
	}

	public Float getLowestY() {
		if (lowestY == null)
			computeProperties();
		return lowestY;
	}

	public Float getMitte() {
		return ((this.getHighestX() - this.getLowestX()) / 2) + this.getLowestX();
	}

	public boolean isSmoothed() {
		return this.smoothed != null && this.smoothed;
	}
	
	public void setSmoothed(boolean smoothed) {
		// Extremes are recomputed only when the flag goes from false or null to true, so the
		// points must already be in the map by then.
		if ((this.smoothed == null || !this.smoothed) && smoothed) {
			this.computeProperties();
		}
		this.smoothed = smoothed;
	}
	
	public boolean isShifted() {
		return shifted != null && shifted;
	}

	public void setShifted(boolean shifted) {
		if ((this.shifted == null || !this.shifted) && shifted) {
			this.computeProperties();
		}
		this.shifted = shifted;
	}

	public boolean isGradientErrorFixed() {
		return gradientErrorFixed != null && gradientErrorFixed;
	}

	public void setGradientErrorFixed(boolean gradientErrorFixed) {
		if ((this.gradientErrorFixed == null || !this.gradientErrorFixed) && gradientErrorFixed) {
			this.computeProperties();
		}
		this.gradientErrorFixed = gradientErrorFixed;
	}
	
	public String getUserComparatorString() {
		// Gives users a way to tell graphs apart by point count and the map's hash.
		return map.size() + " " + VALUES.getTranslation() + ", " + HASH.getTranslation() + ":" + map.hashCode();
	}
	
	/**
	 * Equality and hashing use only the key and the points; flags and cached values are ignored.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		result = prime * result + ((map == null) ? 0 : map.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Graph other = (Graph) obj;
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		if (map == null) {
			if (other.map != null)
				return false;
		} else if (!map.equals(other.map))
			return false;
		return true;
	}

	public TreeMap<Float, Float> getMap() {
		return map;
	}
	
	public void setMap(String s) {
		// The old map is replaced before parsing, so it is lost even if parsing fails; a null
		// string throws NullPointerException at isEmpty.
		map = new TreeMap<Float, Float>();
		if (s.isEmpty())
			return;
		// StringTokenizer skips empty tokens, so ";;" or a trailing ";" is tolerated. Each pair
		// needs both x and y, or an ArrayIndexOutOfBoundsException follows; fields after the
		// second are ignored, and a repeated x keeps the last y.
		StringTokenizer st = new StringTokenizer(s, ";");

		while (st.hasMoreTokens()) {
			String pair = st.nextToken();
			String[] xy = pair.split(",");
			Float x = Float.parseFloat(xy[0]);
			Float y = Float.parseFloat(xy[1]);
			map.put(x,y);
		}
	}
	
	public void setMap(TreeMap<Float, Float> map) {
		// Keeps the given map itself, so later changes by the caller show through.
		this.map = map;
	}
	
	public void addPoint(float x, float y) {
		map.put(x, y);
	}
	
	public MeasurementObjectDefinition getMeasurementObjectDefinition() {
		if (mod == null) {
			mod = MeasurementObjectsDefinition.getInstance().getDefinition(getKey());
		}
		return mod;
	}
	
	@Override
	public String toString() {
		return key + "(" + map.size() + " " + VALUES.getTranslation() + ")";
	}
	
	public Graph copy() {
		// The copy gets its key from the definition's ID. Points go into a new map entry by entry,
		// and the map is set before the flags because a true flag makes its setter compute
		// extremes from the points.
		Graph c = new Graph(getMeasurementObjectDefinition());
		TreeMap<Float, Float> origLine = this.getMap();
		TreeMap<Float, Float> copiedLine = new TreeMap<Float, Float>();
		for (Float x : origLine.keySet()) {
			Float y = origLine.get(x);
			copiedLine.put(x, y);
		}
		c.setMap(copiedLine);
		c.setSmoothed(isSmoothed());
		c.setShifted(isShifted());
		c.setGradientErrorFixed(isGradientErrorFixed());
		return c;
	}
	
	public float[][] getAsArray() {
		Map<Float, Float> m = getMap();
		
		int idx = 0;
		// Row i holds the i-th point in ascending x, with x in column 0 and y in column 1.
		float[][] arr = new float[m.size()][2];
		for (Float x : m.keySet()) {
			Float y = m.get(x);
			arr[idx][0] = x;
			arr[idx][1] = y;
			idx++;
		}
		return arr;
	}

}
