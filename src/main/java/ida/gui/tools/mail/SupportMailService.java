/*
 * Builds a support e-mail from a dialog and sends it, either through the user's own mail client or
 * automatically. The gathered attachments are packed into one zip file before sending. The
 * constructors create the dialog, wire its send button to send(), and may show it. send reads the
 * dialog fields, builds the body with getMailText, collects attachments through SupportMailFiles,
 * zips them into the support temp folder and hands everything to the chosen mailer.
 * reportToSupport opens a prefilled dialog for a warning or error, with a shortened message as the
 * subject and the message or stack trace as the text.
 */
package ida.gui.tools.mail;

import ida.base.ReleaseInfos;
import ida.base.gui.basement.UMH;
import ida.base.gui.tools.mail.SupportMessage;
import ida.folders.Zipper;
import ida.mail.AutomaticMailer;
import ida.mail.ClientMailer;
import ida.mail.IDAMailer;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import tf.base.HPLogManager;
import tf.base.Trans;
import tf.tools.SendBack;

/**
 * Supportmailtool
 */
public class SupportMailService extends AbstractMailService<SupportMailDialog> {

    private static final Logger log = Logger.getLogger(SupportMailService.class);

    /**
     * Both subject templates take the software short name and the shortened message, in that
     * order.
     */
    private static final Trans WARN_SUBJECT = new Trans("WARN_SUBJECT", "%s-Warnung '%s'");
    private static final Trans ERROR_SUBJECT = new Trans("EXCEPTION_SUBJECT", "%s-Fehlermeldung '%s'");
    protected static final Trans ERROR_SENDING_MAIL = new Trans("ERROR_SENDING_MAIL", "Fehler beim Sendeversuch der eMail");
    private static final Trans SEND_MAIL_WITH_SUCCESS = new Trans("SEND_MAIL_WITH_SUCCESS", "Supportmail erfolgreich verschickt.");

    // ===========================================/
    // Constructors
    // ===========================================/
    public SupportMailService(Window parent) {
        // No sender, subject or text is prefilled, and the dialog is shown.
        this(parent, null, null, null);
    }

    public SupportMailService(Window parent, String initialMailFrom, String initialSubject, String initialText) {
        this(parent, initialMailFrom, initialSubject, initialText, true);
    }

    public SupportMailService(Window parent, String initialMailFrom, String initialSubject, String initialText, boolean visible) {
        super(new SupportMailDialog(parent, initialMailFrom, initialSubject, initialText));
        log.debug("initializing SupportMailService");
        // The send listener is attached before the dialog can be shown, so the button works as
        // soon as the dialog is visible.
        init();

        if (visible) {
            log.debug("showing SupportMailView");
            mailDialog.setVisible(true);
        }
    }

    // ===========================================/
    // Other Methods
    // ===========================================/
    private void init() {
        mailDialog.getSendButton().addActionListener(e -> send());
    }

    public void send() {
        // The checkbox picks the mailer: ClientMailer gets the translated attach notice, and
        // AutomaticMailer sends without the user's client.
        boolean useOwnMailclient = mailDialog.useOwnMailClient.isSelected();
        log.info("Prepare sending support mail, useOwnMailclient sending: " + useOwnMailclient);
        IDAMailer mailer = useOwnMailclient
                ? new ClientMailer(SendBack.ATTACH_ME_NOTICE.getTranslation())
                : new AutomaticMailer();

        // One timestamp is passed to gatherAttachments and also names the zip, so both refer to
        // the same moment.
        String dateTimeStr = HPLogManager.getDateTime();

        // SupportMailFiles receives the extended text, which includes sender and subject. The mail
        // body itself is built later with getMailText(false).
        SupportMailFiles smf = new SupportMailFiles(mailDialog, getMailText(true));
        List<Object> attachments = smf.gatherAttachments(dateTimeStr);
        File[] attachmentArray = null;
        if (attachments != null && !attachments.isEmpty()) {
            File zipFolder = SupportMailFiles.getSupportMailTmpPath();
            // For example, a timestamp T gives the file "<support tmp folder>/T_ATTACHMENT.zip".
            File zip = new File(zipFolder.getAbsolutePath() + File.separatorChar + dateTimeStr + "_ATTACHMENT.zip");
            try {
                // If packFiles returns false, attachmentArray stays null and the mail goes out
                // without attachments. An IOException aborts the whole send and leaves the dialog
                // open.
                if (Zipper.packFiles(zip, attachments)) {
                    attachmentArray = new File[]{zip};
                }
            } catch (IOException e) {
                log.error("cannot compress support mail attachments into zip. Abort.", e);
                UMH.error("problem when compressing mail attachments");
                return;
            }
        }

        String subject = mailDialog.subjectTextField.getText();

        boolean send = false;
        try {
            log.trace("Calling " + mailer.getClass().getSimpleName() + " for sending support mail, attachments: " + (attachments != null ? attachments.size() : 0));
            // The recipient is fixed. The body omits the subject line, which travels as the real
            // subject.
            send = mailer.mail("support@mailhost.example", getMailText(false), subject, attachmentArray);
        } catch (Exception e) {
            // On an exception the dialog is closed first. send stays false, so the else branch
            // below also logs and shows the generic error.
            mailDialog.dispose();
            UMH.error(ERROR_SENDING_MAIL.getTranslation(), e);
        }
        if (send) {
            // Only automatic sending shows the success message, which blocks the current thread,
            // parented to the dialog, before the dialog is disposed.
            if (!useOwnMailclient) {
                UMH.info(UMH.msg(SEND_MAIL_WITH_SUCCESS.getTranslation()).tempParent(mailDialog).blockCurrentThread(true));
            }
            mailDialog.dispose();
        } else {
            log.error(ERROR_SENDING_MAIL.getTranslation());
            UMH.error(ERROR_SENDING_MAIL.getTranslation());
        }
    }

    /**
     * Builds the body line by line. With extended true, sender "a@b", subject "X" and text "T",
     * the result is "Absender:a@b\n\nBetreff:X\nVersion:<version>\nText:\nT". With extended false
     * and a disabled sender field, only the Version and Text parts remain.
     */
    String getMailText(boolean extended) {
        StringBuilder mt = new StringBuilder();
        // Absender nur, wenn das Feld aktiv ist oder extended gesetzt ist
        if (mailDialog.fromMailTextField.isEnabled() || extended) {
            mt.append("Absender:").append(mailDialog.fromMailTextField.getText()).append("\n\n");
        }

        if (extended) {
            mt.append("Betreff:").append(mailDialog.subjectTextField.getText()).append("\n");
        }

        mt.append("Version:").append(ReleaseInfos.getVersion()).append("\n");

        mt.append("Text:\n").append(mailDialog.textTextArea.getText());
        return mt.toString();
    }

    public static void reportToSupport(SupportMessage sm) {
        reportToSupport(sm.getLevel(), sm.getMessage(), sm.getError());
    }

    public static void reportToSupport(Level l, String message, Throwable t) {
        String softwareShort = "IDA";

        // Messages over 50 characters are cut. A 60-character message becomes its first 50
        // characters plus "...", 53 in total.
        String subjectMsg = message.length() > 50 ? message.substring(0, 50) + "..." : message;
        // Only Level.WARN selects the warning subject; every other level gets the error subject.
        String subject = l == Level.WARN ? WARN_SUBJECT.getTranslation(softwareShort, subjectMsg) : ERROR_SUBJECT.getTranslation(softwareShort, subjectMsg);
        String text = "";
        // With a throwable, the text holds only its stack trace; the message then appears only in
        // the subject.
        if (t == null) {
            text = message + "\n";
        } else {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            text += sw.toString();
        }

        // The constructor already shows the dialog, with no parent and no prefilled sender;
        // always-on-top is switched off afterwards.
        new SupportMailService(null, null, subject, text).getMailDialog().setAlwaysOnTop(false);
    }
}
