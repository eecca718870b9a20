package ida.base;

/**
 * Flags for the whole run.
 */
public class StaticContext {

	/** create a missing config folder (and its standard files) instead of failing */
	public static boolean CREATE_STD_PROPERTY_FILES_WHEN_MISSING = false;

}
