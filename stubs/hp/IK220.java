/*
 * Stand-in for the Java interface of the IK220 library, the bridge to HEIDENHAIN's driver of the
 * IK220 counter card (IK220Dll). The methods carry the driver's function names; each returns true
 * when the driver call succeeded. Axes are numbered 0..15 over all cards (card = axis / 2).
 */
package hp;

public interface IK220 {

	/** Fills the port addresses of all axes found (0 = no axis there); 16 entries for 8 cards. */
	boolean IK220Find(long[] addresses);

	boolean IK220Init(int axis);

	/** Sets the counter of the axis to 0. */
	boolean IK220Reset(int axis);

	/** Writes a card parameter; parameter 2 is the signal type (0 = 11 µAss, 1 = 1 Vss). */
	boolean IK220WritePar(int axis, int parNum, int value);

	/** Stores the counter value of the axis in the given latch register. */
	boolean IK220Latch(int axis, int latch);

	/** Reads the latched counter value in signal periods into data[0]. */
	boolean IK220Read48(int axis, int latch, double[] data);

	/** Mode 0 = off, 1 = on, 2 = blink. */
	boolean IK220Led(int axis, int mode);

	/** Mode 0 = off, 1 = on, 2 = blink. */
	boolean IK220SysLed(int card, int mode);
}
