/*
 * Opens an InfoMailDialog and sends its contents when the send button is pressed. The full
 * constructor builds the dialog, wires the button to send and optionally shows the dialog. A
 * dialog without a parent is modal, so showing it blocks the constructor until the dialog closes.
 * send chooses a client-based or an automatic mailer from the checkbox, builds the body with
 * getMailText and reports the result to the user.
 */
package ida.gui.tools.mail;

import ida.base.gui.basement.UMH;
import ida.mail.AutomaticMailer;
import ida.mail.ClientMailer;
import ida.mail.IDAMailer;

import java.awt.Window;
import java.io.File;

import org.apache.log4j.Logger;

import tf.base.Trans;
import tf.tools.SendBack;

public class InfoMailService extends AbstractMailService<InfoMailDialog> {

	private static final Logger log				= Logger.getLogger(InfoMailService.class);

	private static final Trans SEND_MAIL_WITH_SUCCESS	= new Trans("SEND_MAIL_WITH_SUCCESS", "E-Mail erfolgreich verschickt.");

	public InfoMailService(Window parent) {
		this(parent, null, null, null);
	}

	public InfoMailService(Window parent, String initialMailFrom, String initialSubject, String initialText) {
		this(parent, initialMailFrom, initialSubject, initialText, true);
	}

	public InfoMailService(Window parent, String initialMailFrom, String initialSubject, String initialText, boolean visible) {
		super(new InfoMailDialog(parent, initialMailFrom, initialSubject, initialText));

		log.debug("initializing InfoMailService");
		// The listener must be attached before setVisible, since a modal dialog blocks at that
		// call.
		mailDialog.getSendButton().addActionListener(e -> send());

		if (visible) {
			log.debug("showing SupportMailView");
			mailDialog.setVisible(true);
		}
	}


	public void send() {

    	boolean useOwnMailClient = mailDialog.useOwnMailClient.isSelected();
		// A selected checkbox hands the mail to the local client with an attachment notice;
		// otherwise it is sent automatically.
		IDAMailer mailer = useOwnMailClient ? new ClientMailer(SendBack.ATTACH_ME_NOTICE.getTranslation()) : new AutomaticMailer();

        String text = getMailText(false);
        String subject = mailDialog.subjectTextField.getText();

        // An exception leaves send false, so after the dialog is disposed and the error is shown,
        // the else branch below still logs and reports the error.
        boolean send = false;
        try {
			send = mailer.mail("mail@vendor.example", text, subject, new File[0]);
		} catch (Exception e1) {
			mailDialog.dispose();
			UMH.error(SupportMailService.ERROR_SENDING_MAIL.getTranslation(), e1);
		}

        // The success message uses the dialog as its temporary parent, so the dialog is disposed
        // only after the message is raised.
        if (send) {
				UMH.info(UMH.msg(SEND_MAIL_WITH_SUCCESS.getTranslation()).tempParent(mailDialog).blockCurrentThread(true));
				mailDialog.dispose();
        } else {
			log.error(SupportMailService.ERROR_SENDING_MAIL.getTranslation());
			UMH.error(SupportMailService.ERROR_SENDING_MAIL.getTranslation());
        }
	}



    /**
     * The sender line is added when the sender field is enabled (own client not selected) or when
     * extended is true, and the subject line only when extended is true; for example, automatic
     * mode with extended false gives "Absender:" plus the address, a blank line, then the body,
     * while the subject travels separately in send.
     */
    String getMailText(boolean extended) {

        StringBuilder mt = new StringBuilder();

        if (mailDialog.fromMailTextField.isEnabled() || extended) {
        	mt.append("Absender:").append(mailDialog.fromMailTextField.getText()).append("\n\n");
        }

        if (extended) {
            mt.append("Betreff:").append(mailDialog.subjectTextField.getText()).append("\n\n");
        }

        mt.append(mailDialog.textTextArea.getText());

        return mt.toString();
    }

}
