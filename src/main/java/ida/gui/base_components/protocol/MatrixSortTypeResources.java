/*
 * Defines the Trans label constants that MatrixSortType builds its names from, each with a lookup
 * key equal to its field name and a German default text. INCREASING and DECREASING begin with a
 * space and are in parentheses, unlike the criterion texts.
 */
package ida.gui.base_components.protocol;

import tf.base.Trans;

public class MatrixSortTypeResources {
	public static final Trans LIKE_MEASUREMENT_PROTOCOL = new Trans("LIKE_MEASUREMENT_PROTOCOL", "Wie im Vermessungsprotokoll");
	public static final Trans INCREASING = new Trans("INCREASING", " (aufsteigend)");
	public static final Trans DECREASING = new Trans("DECREASING", " (absteigend)");
	public static final Trans BY_MAXIMUM=new Trans("BY_MAXIMUM", "Nach Maximum");
	public static final Trans BY_MINIMUM=new Trans("BY_MINIMUM", "Nach Minimum");
	public static final Trans BY_MEAN=new Trans("BY_MEAN", "Nach Mittelwert");
	public static final Trans BY_MEDIAN=new Trans("BY_MEDIAN", "Nach Median");
	public static final Trans BY_MODE=new Trans("BY_MODE", "Nach Modus");
	public static final Trans BY_RANGE=new Trans("BY_RANGE", "Nach Spannweite");
	public static final Trans BY_RATIO_MW=new Trans("BY_RATIO_MW", "Nach Verhältnis MW");
	public static final Trans BY_RATIO_MEDIAN=new Trans("BY_RATIO_MEDIAN", "Nach Verhältnis Median");
	public static final Trans BY_RATIO_DIST_MAX=new Trans("BY_RATIO_DIST_MAX", "Nach Verhältnis DistMax");

}
