/*
 * Modal licence activation window. The constructor lays out a text area with an OK and a cancel
 * button and blocks until the dialog closes; OK passes the raw text to codeEntered. Subclasses
 * override codeEntered to handle other codes in the same window. On success the main frame title
 * is refreshed and the dialog disposes itself.
 */
package ida.gui.basement;

import ida.base.gui.basement.UMH;
import ida.base.gui.basement.WindowTools;
import ida.core.Application;
import ida.core.IDALicense;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Modal dialog that activates the full version with a pasted activation code; constructing it
 * builds, centres and shows it. The code is read like the stored licence and only
 * IDALicense.reset installs it. AddPrefixRightsDialog reuses the dialog for its own codes.
 */
public class ActivationDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(ActivationDialog.class);

	private static final Trans ACTIVATION_INFO = new Trans("ACTIVATION_INFO",
			"Bitte fügen Sie hier den Freischaltcode ein, den Sie zu Ihrer Bestellung erhalten haben:");
	private static final Trans ACTIVATE = new Trans("ACTIVATE", "Freischalten");
	private static final Trans INVALID_ACTIVATION_CODE = new Trans("INVALID_ACTIVATION_CODE",
			"Der Freischaltcode ist ungültig oder passt nicht zu diesem Rechner und Benutzerpräfix. Es wurde nichts geändert.");
	private static final Trans ACTIVATION_DONE = new Trans("ACTIVATION_DONE", "Die Vollversion wurde für das Präfix %s freigeschaltet.");

	public ActivationDialog() {
		// The public constructor uses the application window as owner and the full-licence menu
		// text as title.
		this(WindowTools.getAppWindow(), MainFrameMenu.ENABLE_FULL_LICENSE, ACTIVATION_INFO, ACTIVATE);
	}

	/**
	 * Builds, centres and shows a modal dialog in which a code is pasted; the button hands it to
	 * codeEntered.
	 */
	protected ActivationDialog(Window owner, Trans title, Trans info, Trans buttonText) {
		super(owner);
		setTitle(title.getTranslation());
		// Six rows by fifty columns with line wrap, so a long single-line code stays readable
		// without horizontal scrolling.
		JTextArea codeArea = new JTextArea(6, 50);
		codeArea.setLineWrap(true);
		JButton okButton = new JButton(buttonText.getTranslation());
		// The lambda reads the text when the button is clicked and passes it on untrimmed.
		okButton.addActionListener(e -> codeEntered(codeArea.getText()));
		JButton cancelButton = new JButton(UMH.CANCEL.getTranslation());
		cancelButton.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);

		// Ten-pixel gaps and border around the info label (top), the code area (centre) and the
		// buttons (bottom).
		JPanel cp = new JPanel(new BorderLayout(10, 10));
		cp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		cp.add(new JLabel(info.getTranslation()), BorderLayout.NORTH);
		cp.add(new JScrollPane(codeArea), BorderLayout.CENTER);
		cp.add(buttons, BorderLayout.SOUTH);
		setContentPane(cp);
		// The dialog is packed first so that centring works with its final size.
		pack();
		WindowTools.centerWindow(this);
		// Being modal, setVisible blocks the constructor until the dialog is disposed.
		setModal(true);
		setVisible(true);
	}

	/**
	 * A code that does not decode to a licence, or that reset refuses, changes nothing; the dialog
	 * stays open for another try.
	 */
	protected void codeEntered(String code) {
		// decode yields null for text that is no licence at all, and reset can still refuse a
		// decoded licence; both cases give the same message.
		IDALicense license = IDALicense.decode(code);
		if (license == null || !IDALicense.reset(license)) {
			// The log gets the log form of the text, the user the translated one.
			log.warn(INVALID_ACTIVATION_CODE.getTranslationLog());
			UMH.error(INVALID_ACTIVATION_CODE.getTranslation());
			return;
		}
		log.info("licence activated for prefix " + license.getUserPrefix());
		// the title drops "Testversion"; the help menu keeps its entry until restart
		MainFrame mf = Application.getApp().getMainFrame();
		// getMainFrame may return null here; the title refresh is then skipped.
		if (mf != null) {
			mf.updateTitleText();
		}
		UMH.info(ACTIVATION_DONE.getTranslation(license.getUserPrefix()));
		// Disposing ends the blocked setVisible call in the constructor.
		dispose();
	}
}
