/*
 * Pairs a mail dialog with the logic that acts on it; subclasses reach the dialog through the
 * shared field.
 */
package ida.gui.tools.mail;

/**
 *
 *
 * @param <V> Mail Dialog Type
 */
public abstract class AbstractMailService<V extends AbstractMailDialog> {

	protected final V mailDialog;

	public AbstractMailService(V mailDialog) {
		this.mailDialog = mailDialog;
	}

	public V getMailDialog() {
		return mailDialog;
	}

}
