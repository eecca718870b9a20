/*
 * Stand-in for the value conversion of the IK220 library: turns a stored float into the double
 * with the same decimal text (0.1f gives 0.1, not 0.10000000149011612).
 */
package hp;

public class ValueConverter {

	public static double toDouble(float f) {
		return Double.parseDouble(Float.toString(f));
	}
}
