/*
 * Sorting IDs sorts by prefix first and then by number. Empty IDs go last, and a number too long
 * for an int falls back to text order. Instruments in their natural order must come out the same
 * as their ID strings.
 */
package ida.gui.base_components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ida.TestStart;
import ida.data.instrument.Instrument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The ID column of the bean tables sorts like the beans themselves.
 */
class IDStringNrComparableTest {

	@Test
	void idsSortByPrefixThenNumberAndEmptyLast() throws Exception {
		TestStart.start();
		List<String> ids = new ArrayList<>(Arrays.asList("ZB100", "", "ZB12", "AB7", "ZB9"));
		List<Instrument> beans = new ArrayList<>();
		for (String id : ids) {
			// An empty ID gets no instrument, so the bean list holds four entries while the string
			// list holds five.
			if (!id.isEmpty()) {
				Instrument i = new Instrument();
				i.setID(id);
				beans.add(i);
			}
		}
		ids.sort(new IDStringNrComparable());
		// A null comparator sorts by the natural order of Instrument, which must agree with
		// IDStringNrComparable.
		beans.sort(null);
		assertEquals(List.of("AB7", "ZB9", "ZB12", "ZB100", ""), ids);
		assertEquals(ids.subList(0, 4), beans.stream().map(Instrument::getID).collect(Collectors.toList()));
		// a number too long for an int falls back to the text order
		assertEquals(-1, Integer.signum(new IDStringNrComparable().compare("ZB12345678901", "ZB2")));
	}
}
