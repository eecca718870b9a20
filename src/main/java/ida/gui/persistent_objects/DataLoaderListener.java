package ida.gui.persistent_objects;

/**
 * Receives a loader's progress: initialised once, incremented per item, then finished.
 */
public interface DataLoaderListener {
	/**
	 * increments the progress-value by one
	 */
	void incrementProgressValue(String note);

	/**
	 * finishes the progress
	 */
	void finishProgress();

	/**
	 * initializes the progress with the given name and value
	 * @param name
	 * @param value
	 */
	void initProgress(String name,int value);
}
