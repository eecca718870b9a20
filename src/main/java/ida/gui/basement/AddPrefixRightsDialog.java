/*
 * Reuses ActivationDialog's window with its own texts and overrides codeEntered. A code must pass
 * four checks, then its trimmed prefix is added to the user data and saved at once. When the owner
 * is the ProgramInfoDialog, that dialog is replaced by a new one so that the added right appears
 * there.
 */
package ida.gui.basement;

import ida.base.gui.basement.UMH;
import ida.config.user.UserData;
import ida.config.user.UserDataWriter;
import ida.core.IDALicense;
import ida.io.persistence.sql.tables.IDSeparator;

import java.awt.Window;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Modal dialog that adds the right to edit (and so to export) the objects of another ID prefix;
 * constructing it shows it. The right comes only from a code that is read like the stored
 * licence, is bound to this computer, carries a valid prefix and does not expire. Any other input
 * changes nothing.
 */
public class AddPrefixRightsDialog extends ActivationDialog {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(AddPrefixRightsDialog.class);

	private static final Trans RIGHTS_INFO = new Trans("RIGHTS_INFO",
			"Bitte fügen Sie hier den Code ein, den Sie für die Rechte an einem weiteren Präfix erhalten haben:");
	private static final Trans INVALID_RIGHTS_CODE = new Trans("INVALID_RIGHTS_CODE",
			"Der Code ist ungültig oder passt nicht zu diesem Rechner. Es wurden keine Rechte hinzugefügt.");
	private static final Trans RIGHTS_ADDED = new Trans("RIGHTS_ADDED", "Objekte mit dem Präfix %s sind jetzt editierbar und exportierbar.");

	public AddPrefixRightsDialog(Window owner) {
		// ADD_RIGHTS serves as both the title and the button text.
		super(owner, ProgramInfoDialog.ADD_RIGHTS, RIGHTS_INFO, ProgramInfoDialog.ADD_RIGHTS);
	}

	@Override
	protected void codeEntered(String text) {
		IDALicense code = IDALicense.decode(text);
		// the stored rights do not expire, so neither may the code
		if (code == null || code.getDaysRemain() != null || !IDSeparator.isPrefix(code.getUserPrefix())
				|| !IDALicense.matchingMacAddress(code.getMacAddress())) {
			log.warn(INVALID_RIGHTS_CODE.getTranslationLog());
			UMH.error(INVALID_RIGHTS_CODE.getTranslation());
			return;
		}
		// The prefix is trimmed before it is stored and reported, so surrounding blanks from the
		// code are not kept.
		String prefix = code.getUserPrefix().trim();
		UserData.addOtherEditPrefix(prefix);
		// Saved immediately, so the right stays even if the program is closed without a further
		// save.
		UserDataWriter.save();
		log.info("edit rights added for prefix " + prefix);
		UMH.info(RIGHTS_ADDED.getTranslation(prefix));
		dispose();
		// the program info lists the rights; it is built once, so it is reopened
		if (getOwner() instanceof ProgramInfoDialog) {
			getOwner().dispose();
			// Only the construction is needed; the new dialog is not kept in a variable.
			new ProgramInfoDialog();
		}
	}
}
