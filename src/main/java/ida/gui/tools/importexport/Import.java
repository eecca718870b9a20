/*
 * Wraps one parsed bean as a BeanSynchro whose source is that bean and whose target is its stored
 * or related counterpart, together with their differences. The constructor picks a default
 * operation from the import type and from whether the pair can be compared. getAllowedOperations
 * lists the choices a user may switch to, and setOperation stores the choice.
 */
package ida.gui.tools.importexport;

import ida.data.IDABean;
import ida.data.person.Person;
import ida.data.synchronizer.Difference;
import ida.gui.persistent_objects.instruments.ImportOperation;
import ida.gui.tools.BeanSynchro;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One parsed bean with its stored counterpart (target) and the operation chosen for its import.
 * As a synchronisation unit the parsed bean is the source and the stored or related bean the
 * target; the name is the origin file's name, or the bean's display name for table rows.
 */
public class Import<B extends IDABean> extends BeanSynchro<B> {

	private final ImportType type;
	private ImportOperation operation;

	public Import(B bean, ImportType type, File originFile, B relatedOrSaved, List<Difference> differences) {
		super(relatedOrSaved, bean, originFile != null ? originFile.getName() : bean.getDisplayName(), differences);
		this.type = type;
		// new beans are imported as new objects; for the others the user compares each difference
		operation = type == ImportType.NEW ? ImportOperation.NEW_OBJECT
				: isComparable() ? ImportOperation.MANUAL_OVERTAKE : ImportOperation.NO_IMPORT;
	}

	public B getBean() {
		return getSourceBean();
	}

	public B getRelatedOrSaved() {
		return getTargetBean();
	}

	public ImportType getType() {
		return type;
	}

	public ImportOperation getOperation() {
		return operation;
	}

	public void setOperation(ImportOperation operation) {
		this.operation = operation;
	}

	/**
	 * What ImportBeansDataLoader can do with this import: a bean whose ID is already stored cannot
	 * become a new object, the identity link exists only for persons, and the operations that
	 * transfer differences need a counterpart with differences (overwrite-if-newer also both
	 * last-change dates).
	 */
	public ImportOperation[] getAllowedOperations() {
		List<ImportOperation> ops = new ArrayList<>();
		ops.add(ImportOperation.NO_IMPORT);
		// A PERSISTENT bean may only be skipped or merged into its counterpart.
		if (type != ImportType.PERSISTENT) {
			ops.add(ImportOperation.NEW_OBJECT);
			if (getBean() instanceof Person && getRelatedOrSaved() instanceof Person) {
				ops.add(ImportOperation.NEW_AND_IDENTICAL);
			}
		}
		if (isComparable()) {
			ops.add(ImportOperation.MANUAL_OVERTAKE);
			ops.add(ImportOperation.OVERTAKE_DATA);
			ops.add(ImportOperation.OVERWRITE_EXISTING);
			// Without both dates the newer test cannot be made, so only the other three transfer
			// operations are offered.
			if (getBean().getLastChange() != null && getRelatedOrSaved().getLastChange() != null) {
				ops.add(ImportOperation.OVERWRITE_IFNEWER);
			}
		}
		// NO_IMPORT is always present and always first.
		return ops.toArray(new ImportOperation[0]);
	}

	private boolean isComparable() {
		// A null difference list counts as no differences.
		return getRelatedOrSaved() != null && getDifferences() != null && !getDifferences().isEmpty();
	}
}
