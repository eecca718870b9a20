/*
 * Checks the location measures on a column with a null. The mean is (2 + 10 + 3) / 3 = 5, the
 * median of 2, 3 and 10 is 3, and the central value is 6, which is (2 + 10) / 2.
 */
package ida.math.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The location measures the protocol export (J44) fills missing matrix values with.
 */
class StatisticHelperTest {

	@Test
	void locationMeasuresSkipMissingValues() {
		Double[] column = { 2.0, null, 10.0, 3.0 };
		assertEquals(6.0, StatisticHelper.getCentralValue(column), 1e-9);
		assertEquals(3.0, StatisticHelper.getMedian(column), 1e-9);
		assertEquals(5.0, StatisticHelper.getMean(column), 1e-9);
		assertEquals(10.0, StatisticHelper.getMaxGlobal(new Double[][] { { 1.0, null }, { null, 10.0 } }), 1e-9);
	}
}
