/*
 * Enumerates the named fields that an instrument's data is expected to carry.
 */
package ida.data.instrument;

public enum ExpectedInstrumentKeys {
    NAME,
	SOURCE,
	TYPE,
	PHOTOS_COUNT,
	MEASURED_VALUES_COUNT,
	GRAPH_COUNT,
	BUILD_YEAR,
	GROUPS,
	ARCHIVE,
	MODEL,
	BUILDER,
	OWNER,
	MEASURE_DATE
}
