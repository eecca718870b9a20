/*
 * Builds and shows an information message for a DBID whose bean is not in the database.
 * IDSeparator splits the DBID into bean ID, database character and prefix, and the character
 * selects the object wording. If PrefixInfo knows the prefix, the prefix owner's name is added,
 * plus the purchase note when isPurchaseBook is true. The text is converted to HTML and shown
 * through UMH.info.
 */
package ida.data.links;

import ida.base.IDAStringOperations;
import ida.base.gui.basement.UMH;
import ida.data.IDABeans;
import ida.data.PrefixInfo;
import ida.io.persistence.sql.tables.IDSeparator;

import tf.base.Trans;

public class BeanLinkHelper {

	private static final Trans MISSING_LINK = new Trans("MISSING_LINK",
			"%s mit der ID <b>%s</b> ist nicht in der Datenbank hinterlegt.");

	private static final Trans BELONGS_TO = new Trans("BELONGS_TO", "Das ID-Präfix <b>%s</b> gehört zu %s.");

	private static final Trans PURCHASE = new Trans("PURCHASE",
			"Diese Datensammlung können Sie bei Musterfirma bestellen.\nInfos auf <u>www.musterfirma.example/#bestellen</u>");

	public static void showMissingLinkInfo(String dbID) {
		String beanID = IDSeparator.getBeanIDFromDBID(dbID);
		char dbChar = IDSeparator.getDBChar(dbID);
		String object = IDABeans.getTheObjectText(dbChar);

		StringBuilder message = new StringBuilder(MISSING_LINK.getTranslation(object, beanID));
		String prefix = IDSeparator.getPrefix(dbID);
		PrefixInfo pi = PrefixInfo.getInfo(prefix);
		if (pi != null) {
			String name = pi.getName();
			message.append("\n");
			message.append(BELONGS_TO.getTranslation(prefix, name));
			if (pi.isPurchaseBook()) {
				message.append("\n");
				message.append(PURCHASE.getTranslation());
			}
		}

		String msg = IDAStringOperations.toHTML(message.toString());
		UMH.info(msg);

	}
}
