package ida.io.persistence.sql;

import ida.base.gui.basement.WindowTools;
import ida.data.AbstractIDABean;
import ida.data.IDABean;

import java.sql.DataTruncation;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * kleine Hilfsfunktionen für den SQL-Zugriff
 *
 */
public class SQLHelper {

	/** Logger für diese Klasse */
	private static final Logger log = Logger.getLogger(SQLHelper.class);
	/** <i>translatable</i> Konstante */
	public static final Trans ERROR_SETTING_ARGS = new Trans(
			"ERROR_SETTING_ARGS",
			"Fehler bei Einfügung der Argumente in vorkompiliertes SQL-Statement '%s'");
	/** <i>translatable</i> Konstante */
	public static final Trans ERROR_CALLING_STATEMENT = new Trans(
			"ERROR_CALLING_STATEMENT",
			"Fehler bei Ausführung des vorkompiliertes SQL-Statements '%s'");
	/** <i>translatable</i> Konstante */
	private static final Trans DATA_TRUNCATION_EXCEPTION = new Trans(
			"DATA_TRUNCATION_EXCEPTION",
			"Beim Einfügen der Argumente (?) in den Datenbankbefehl\n"
			+ "'%s'\n"
			+ "trat ein Datenabbruchsproblem auf (DataTruncationException):\n"
			+ "Argument %d mit dem Wert '%s' ist %d Zeichen zu lang.\n"
			+ "Es wird abgeschnitten zu '%s'.\n"
			+ "Bitte wenden Sie sich an Ihren Datenbankadministrator.\n"
			+ "Soll das Statement trotzdem ausgeführt werden?");
	/** <i>translatable</i> Konstante */
	public static final Trans WRITE_ATTEMPT_IN_READ_ONLY_MODE = new Trans(
			"WRITE_ATTEMPT_IN_READ_ONLY_MODE",
			"Ein Versuch im Lesemodus in die Datenbank zu schreiben wurde zurückgewiesen");
	/** <i>translatable</i> Konstante */
	private static final Trans DATA_TRUNCATION_EXCEPTION_TITLE = new Trans(
			"DATA_TRUNCATION_EXCEPTION_TITLE", "Datenbankfeld zu klein");

	/**
	 * Platzhalter ? durch Parameter ersetzen. Setzt voraus, dass dieser Parameter ein String sein soll.
	 *
	 * @param ps           Vorkompiliertes Statement, in welchem Parameter ersetzt werden sollen
	 * @param idx          Index des Parameters
	 * @param value        Ein String, der uebergeben werden soll
	 * @param query        Der String, fuer den das Statement vorkompiliert wurde
	 * @return Den String, der tatsaechlich in die Datenbank geschickt wird,
	 *         abzueglich der Zeichen, die bei Datenbankfeldern von der Laenge eines varchar wg. zu grosser Laenge abgeschnitten werden muessen(!)
	 * @throws SQLException, wenn value zu lang ist und der Benutzer das Abschneiden ablehnt
	 */
	public static String setString(final PreparedStatement ps, final int idx,
			final String value, final String query) throws SQLException {
		try {
			ps.setString(idx, value);
			return value;
		} catch (final DataTruncation e) {
			String s = value;
			while (true) {
				// Shortens one character per attempt and rebinds until the driver accepts the
				// value, so s ends up as the longest prefix that fits.
				s = s.substring(0, s.length() - 1);
				try {
					ps.setString(idx, s);
				} catch (final DataTruncation e2) {
					// Still too long, so the loop tries the next shorter prefix.
					continue;
				}
				// The excess is the original length minus the accepted length. For example, a
				// 12-character value accepted at 10 characters is reported as 2 characters too
				// long.
				final String message = DATA_TRUNCATION_EXCEPTION
				.getTranslation(query, idx, value, value.length()
								- s.length(), s);
				final String messageLog = DATA_TRUNCATION_EXCEPTION
				.getTranslationLog(query, idx, value, value.length()
								- s.length(), s);
				final String title = DATA_TRUNCATION_EXCEPTION_TITLE
				.getTranslation();
				// Blocks until the user answers the modal yes/no dialog over the application
				// window.
				final int option = JOptionPane.showConfirmDialog(WindowTools
						.getAppWindow(), message, title,
						JOptionPane.YES_NO_OPTION);
				final boolean doit = option == JOptionPane.YES_OPTION;
				// Logs the log-language text together with the user's answer and the first
				// truncation exception.
				log
				.warn(
						"user message in his language: " + messageLog
						+ "; user answer: " + (doit ? "yes" : "no"),
								e);
				if (!doit) {
					// On refusal the caller gets the original truncation exception, not the one
					// from a shorter attempt.
					throw e;
				}
				// Callers should keep this returned value, since it can differ from the value
				// passed in.
				return s; // gekuerzter Wert passt und der Benutzer hat der Aenderung zugestimmt
			}
		}
	}

	/**
	 * IDA-Beans werden mit dem ersten Zeichen verbunden aus ihrem Klassennamen gespeichert. Hier wird ausgewertet.
	 *
	 * @param beanID ID der Bean
	 * @return Bean-Klasse zum ersten Zeichen der ID, sonst null
	 */
	public static Class<? extends IDABean> getBeanClass(final String beanID) {
		if (beanID == null) {
			return null;
		}
		if (beanID.isEmpty()) {
			return null;
		} else {
			final char c = beanID.charAt(0);
			// Only the first character selects the bean class. An ID starting with a digit or
			// other non-letter yields null.
			if (Character.isLetter(c)) {
				return AbstractIDABean.getClassForDBChar(c);
			}
		}
		return null;
	}
}
