/*
 * Immutable pair of bounds; nothing checks that a is at most b.
 */
package ida.gui.tools;

/**
 * A run of consecutive ints from a to b, both included.
 */
public class Interval {

	private final int a;
	private final int b;

	public Interval(int a, int b) {
		this.a = a;
		this.b = b;
	}

	public int getA() {
		return a;
	}

	public int getB() {
		return b;
	}
}
