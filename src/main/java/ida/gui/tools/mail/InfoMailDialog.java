/*
 * Concrete mail dialog with a checkbox for using the local mail client, fields for sender, subject
 * and message, and a send button spanning both columns. The layout has 22 rows that alternate
 * between preferred height and 5-pixel spacers. Of its five columns, the two outer fill columns
 * center label column 1 and component column 3. addComponents places four pairs on rows 2 to 8 and
 * the button on row 10, and main shows the dialog on its own and exits the JVM when it closes.
 */
package ida.gui.tools.mail;

import info.clearthought.layout.TableLayout;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import tf.base.Trans;

/**
 *
 * simple Mail-Dialog mit den GUI Komponenten für versenden einer Mail
 * mit der Möglichkeit, den eigenen Mailclient zu verwenden
 */
public class InfoMailDialog extends AbstractMailDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Translations
	 */
	public static final Trans MAIL_TO_IDA = new Trans("MAIL_TO_IDA", "Nachricht an Beispielfirma");


	public static void main(String[] args) {
		InfoMailDialog dialog = new InfoMailDialog(null);
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			};
		});
		dialog.setVisible(true);
	}


	public InfoMailDialog(Window parent) {
		this(parent, null, null, null);
	}

	public InfoMailDialog(Window parent, String initialMailFrom, String initialSubject, String initialText) {
		super(parent, initialMailFrom, initialSubject, initialText);
		setTitle(MAIL_TO_IDA.getTranslation());
	}

	@Override
	protected TableLayout createTableLayout() {
		// create Table Layout
		double[] rows = new double[22];
		// The array length must stay even, because each step also writes row + 1.
		for (int row = 0; row < rows.length; row += 2) {
			rows[row] = TableLayout.PREFERRED;
			rows[row + 1] = 5;
		}
		double[] cols = {TableLayout.FILL, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL};
		// constants for defining position of Components in Table Layout
		LABEL_COL = 1;
		COMPONENT_COL = 3;
		return new TableLayout(new double[][] { cols, rows });
	}

	@Override
	protected void addComponents(JPanel cp, String initialMailFrom, String initialSubject, String initialText,
			boolean initialErrorInThisSession) {
		// INIT COMPONENTS
		rowIndex = 0;
		addPair(cp, USE_OWN_MAILCLIENT, USE_OWN_MAILCLIENT_TOOLTIP, getUseOwnMailClient());

		fromMailTextField = new JTextField(initialMailFrom);
		subjectTextField = new JTextField(initialSubject);

		textTextArea = new JTextArea(initialText);
		textTextArea.setColumns(70);
		textTextArea.setRows(15);

		addPair(cp, SupportMailDialog.FROM_ADDRESS, fromMailTextField);
		addPair(cp, SupportMailDialog.SUBJECT, subjectTextField);
		addPair(cp, SupportMailDialog.TEXT, new JScrollPane(textTextArea));

		// es bleibt eine komplette Zeile mit Platzhalter zwischen jeder Komponente
		rowIndex += 2;
		// The constraint "LABEL_COL,row,COMPONENT_COL,row" spans the button from column 1 to
		// column 3 on row 10.
		cp.add(getSendButton(), LABEL_COL + "," + rowIndex + ","	+ COMPONENT_COL + "," + rowIndex);
	}
}
