package ida.io.persistence;

import ida.io.persistence.sql.DBConnector;

import org.apache.log4j.Logger;

/**
 * POJO for transfer of save results (changes etc.).
 *
 */
public class SaveOperation {

	private static final Logger log = Logger.getLogger(SaveOperation.class);

	// constants
	/** instance for the case that no changes are made and no exceptions thrown. */
	public final static SaveOperation NO_CHANGE = new SaveOperation(false, false, false);
	/** operation for the case no changes were made, bean was saved as old beans are replaced by new instances */
	public static SaveOperation NO_CHANGE_UPDATE = new SaveOperation(false, false, true);
	/** Instance if new records are generated */
	public final static SaveOperation NEW = new SaveOperation(false, true, false);

	/** instance in case of update operation */
	public final static SaveOperation UPDATE = new SaveOperation(false, true, true);
	/** instance for the case that no changes are made and exceptions have been thrown. */
	public final static SaveOperation NONE_ERR = new SaveOperation(true, false, false);
	public static  SaveOperation NONE_ERR_UPDATE = new SaveOperation(true, false, true);

	/** Instance if new records are generated and error is thrown*/
	public static SaveOperation NEW_ERR = new SaveOperation(true, true, false);
	/** instance in case of update operation and errors are thrown */
	public static SaveOperation UPDATE_ERR = new SaveOperation(true, true, true);

	// internal state
	private boolean error;
	private boolean change;
	private boolean update;



	/**
	 * Constructor.
	 * @param error true, if an error occured during the save operation
	 * @param change true, if db changes were made (transaction is open) and have not been committed jet
	 * @param update true if beans are replaced by new instances
	 */
	public SaveOperation(boolean error, boolean change, boolean update) {
		this.error = error;
		this.change = change;
		this.update = update;
	}

	/**
	 * Adds the results of the sub-operation to the current operation.
	 * Method should be called after each partial save operation.
	 * This is necessary as operations like insert or update may set the change flag back to false.
	 * @param sub the suboperation. If null nothing happens.
	 */
	public void addSubSave(SaveOperation sub) {
		// Merging is a logical OR per flag: a sub-result can set a flag but never clear it, so one
		// failing or changing step marks the whole operation.
		if (sub == null) {
			return;
		}
		if (sub.change) {
			this.change = true;
		}
		if (sub.error) {
			this.error = true;
		}
		if (sub.update) {
			this.update = true;
		}
	}

	/**
	 * Indicates if an error occured during the save operation.
	 * @return true, if an error occured
	 */
	public boolean isError() {
		return error;
	}

	/** Sets the error flag to true. */
	public void error() {
		this.error = true;
	}


	/**
	 * Set the error state.
	 * @param error
	 */
	public void setError(boolean error) {
		this.error = error;
	}


	/**
	 * Indicates if a transaction is open.
	 * @return true, if db changes have been made .
	 */
	public boolean isChange() {
		return change;
	}

	/** Sets the change flag to true.*/
	public void change() {
		this.change = true;
	}

	/**
	 * Sets the changed state.
	 * @param changed
	 */
	public void setChange(boolean changed) {
		this.change = changed;
	}

	/**
	 * returns true if the bean was replaced by a new instance.
	 * @return
	 */
	public boolean isUpdate() {
		return update;
	}

	/** Sets the update flag to true */
	public void update() {
		this.update = true;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses, so the hash depends only on the
		// three flags that equals compares.
		result = prime * result + (change ? 1231 : 1237);
		result = prime * result + (error ? 1231 : 1237);
		result = prime * result + (update ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SaveOperation other = (SaveOperation) obj;
		if (change != other.change)
			return false;
		if (error != other.error)
			return false;
		if (update != other.update)
			return false;
		return true;
	}

	/**
	 * Finishes a save operation. depending on if error was thrown, db actions are commited or rolled back.
	 * @param con
	 */
	public void finish(DBConnector con) {
		// The connector is used only when changes were made. Then an error leads to rollback and
		// anything else to commit; with no changes, neither is called.
		if (this.isChange()) {
			if (this.isError()) {
				log.warn("begin rollback of save operation after error");
				con.rollback();
			} else {
				con.commit();
			}
		}
	}



}
