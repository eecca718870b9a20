/*
 * Formats the current local time as year-month-day_hour-minute-second. Every field is zero-padded
 * and no colons are used.
 */
package tf.base;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers around log and file names.
 */
public class HPLogManager {

	/**
	 * @return The current date and time as text that is safe in file names and sorts by time.
	 */
	public static String getDateTime() {
		// Fixed-width fields in order from largest to smallest make sorting the text by letters
		// the same as sorting by time.
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
	}

}
