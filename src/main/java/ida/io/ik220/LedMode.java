/*
 * Lists the LED states, each with the integer code that IK220Makros passes to the driver's LED
 * calls.
 */
package ida.io.ik220;

/**
 * States of the LEDs of the IK220 card and its axes, with the mode code of the card driver.
 */
public enum LedMode {
	ON(1),
	OFF(0),
	BLINK(2);

	private final int mode;

	private LedMode(int mode) {
		this.mode = mode;
	}

	/**
	 * @return the mode code the driver takes (0 = off, 1 = on, 2 = blink)
	 */
	public int getMode() {
		return mode;
	}
}
