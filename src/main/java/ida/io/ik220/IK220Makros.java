/*
 * Wraps the IK220 counter card calls for a measurement run. loadDll must succeed before any native
 * call is made. initAxes then builds a map from card to axis to port address, and the other
 * methods take that map. activeLeds and deactiveLeds walk the map to switch the card and axis
 * LEDs, and readData reads one axis at a time. setCardLed records the last mode of each card in
 * cardLeds, and switchCardLedState reads it back to decide the toggle.
 */
package ida.io.ik220;

import hp.IK220;

import ida.base.gui.basement.UMH;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Steps of a measurement with the IK220 counter card: loading the driver, finding and
 * initializing the axes, reading values and switching the LEDs.
 */
public class IK220Makros {

	private static final Logger log = Logger.getLogger(IK220Makros.class);

	private static final Trans CANNOT_LOAD_DLL = new Trans("CANNOT_LOAD_DLL",
			"Der Treiber der Messkarte IK220 konnte nicht geladen werden. Ist die Karte mit ihrem Treiber installiert?");

	public static final LedMode CARD_LED_ACTIVE = LedMode.ON;
	public static final LedMode CARD_LED_INACTIVE = LedMode.OFF;
	public static final LedMode AXIS_LED_ACTIVE = LedMode.ON;
	public static final LedMode AXIS_LED_INACTIVE = LedMode.OFF;

	/** Bits of a port address that are shown. */
	public static final Long ADDRESS_MASK = 0xFFFFFFFFL;

	/**
	 * Signal periods of the connected gauges per mm (a period of 20 µm). The card counts in signal
	 * periods; readData divides by this value.
	 */
	public static final int SIGNAL_PERIODS_PER_MM = 50;

	/** Name of the library that binds the native methods of hp.IK220Wrapper. */
	private static final String DLL_NAME = "IK220Wrapper";

	/** The driver handles up to 8 cards with 2 axes each. */
	private static final int MAX_AXES = 16;

	/**
	 * Set to true only after a successful load, so after a failure the next call to loadDll tries
	 * again.
	 */
	private boolean dllLoaded = false;

	/**
	 * Holds the last mode sent to each card number. Cards that were never switched have no entry.
	 */
	private final Map<Integer, LedMode> cardLeds = new HashMap<>();

	/**
	 * Loads the driver library once.
	 *
	 * @return true if it is loaded
	 */
	public boolean loadDll() {
		if (!dllLoaded) {
			try {
				System.loadLibrary(DLL_NAME);
				dllLoaded = true;
			} catch (UnsatisfiedLinkError | SecurityException e) {
				// The error is logged with its cause and also shown to the user, so a missing
				// driver is visible without reading the log.
				log.error(CANNOT_LOAD_DLL.getTranslationLog(), e);
				UMH.error(CANNOT_LOAD_DLL.getTranslation());
			}
		}
		return dllLoaded;
	}

	/**
	 * Finds and initializes all axes.
	 *
	 * @return card → (axis → port address) in ascending order, or null if no card was found
	 */
	public Map<Integer, Map<Integer, Long>> initAxes(IK220 ik) {
		if (ik == null) return null;
		// The array is sized for the driver's maximum so that IK220Find can fill one slot per
		// possible axis.
		long[] addresses = new long[MAX_AXES];
		if (!ik.IK220Find(addresses)) {
			log.warn("no IK220 card found");
			return null;
		}
		Map<Integer, Map<Integer, Long>> axes = new LinkedHashMap<>();
		for (int axis = 0; axis < MAX_AXES; axis++) {
			// A slot left at zero holds no axis and is skipped.
			if (addresses[axis] == 0) continue;
			if (ik.IK220Init(axis)) {
				// Each card carries two axes, so the card number is axis / 2; for example, axes 4
				// and 5 both go to card 2. The loop runs in ascending order and LinkedHashMap
				// keeps that order.
				axes.computeIfAbsent(axis / 2, c -> new LinkedHashMap<>()).put(axis, addresses[axis]);
			} else {
				log.warn("cannot initialize IK220 axis " + axis);
			}
		}
		// If every axis failed to initialize, this is an empty map rather than null.
		return axes;
	}

	public void activeLeds(Map<Integer, Map<Integer, Long>> axes, IK220 ik) {
		setLeds(axes, ik, CARD_LED_ACTIVE, AXIS_LED_ACTIVE);
	}

	public void deactiveLeds(Map<Integer, Map<Integer, Long>> axes, IK220 ik) {
		setLeds(axes, ik, CARD_LED_INACTIVE, AXIS_LED_INACTIVE);
	}

	/**
	 * For each card, the card LED is switched before that card's axis LEDs.
	 */
	private void setLeds(Map<Integer, Map<Integer, Long>> axes, IK220 ik, LedMode cardMode, LedMode axisMode) {
		for (Map.Entry<Integer, Map<Integer, Long>> card : axes.entrySet()) {
			setCardLed(card.getKey(), cardMode, ik);
			for (Integer axis : card.getValue().keySet()) {
				ik.IK220Led(axis, axisMode.getMode());
			}
		}
	}

	private void setCardLed(int card, LedMode mode, IK220 ik) {
		ik.IK220SysLed(card, mode.getMode());
		cardLeds.put(card, mode);
	}

	/**
	 * Latches and reads one axis.
	 *
	 * @return the value in mm, or null if it could not be read
	 */
	public Double readData(int card, int axis, IK220 ik) {
		double[] data = new double[1];
		// The axis is latched before it is read. Because of the short-circuit, Read48 is skipped
		// when the latch fails.
		if (!ik.IK220Latch(axis, 0) || !ik.IK220Read48(axis, 0, data)) {
			log.warn("cannot read axis " + axis + " of IK220 card " + card);
			return null;
		}
		// Converts signal periods to mm; for example, 5000 periods / 50 = 100.0 mm.
		return data[0] / SIGNAL_PERIODS_PER_MM;
	}

	/**
	 * Toggles the card LED, which shows that data has been read.
	 *
	 * @return the new state
	 */
	public LedMode switchCardLedState(int card, IK220 ik) {
		// Only a recorded ON turns the LED OFF. A missing entry, OFF or BLINK all turn it ON.
		LedMode mode = cardLeds.get(card) == LedMode.ON ? LedMode.OFF : LedMode.ON;
		setCardLed(card, mode, ik);
		return mode;
	}
}
