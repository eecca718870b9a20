/*
 * Base dialog for writing a mail: subclasses supply the TableLayout and place the components,
 * while this class fills in null initial values, builds the content pane and centers the window.
 * The constructor calls createTableLayout before addComponents, so createTableLayout must set
 * LABEL_COL and COMPONENT_COL before any addPair call reads them. Both run during the super
 * constructor, before subclass field initializers have run. addPair advances rowIndex by two per
 * pair, leaving a spacer row between components. The send button and the own-client checkbox are
 * created lazily and reused, and the checkbox listener switches the button label and the sender
 * field.
 */
package ida.gui.tools.mail;

import ida.base.IDAIcons;
import ida.base.gui.basement.WindowTools;
import ida.config.user.UserData;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import tf.base.Trans;

/**
 * Base Class for Mailing GUI Forms.
 */
public abstract class AbstractMailDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	protected static final Trans SEND = new Trans("SEND", "Absenden");
	protected static final Trans USE_OWN_MAILCLIENT = new Trans("USE_OWN_MAILCLIENT", "Eigenen Mailclient verwenden?");
	protected static final Trans USE_OWN_MAILCLIENT_TOOLTIP = new Trans("USE_OWN_MAILCLIENT_TOOLTIP",
			"Falls selektiert wird die Mail nicht direkt bzw. automatisch abgeschickt,\n"
			+ "sondern an den Standardmailclient Ihres Computers übertragen\n"
			+ "(z.B. MS Outlook, Mozilla Thunderbird)");


	protected JTextField fromMailTextField;
	protected JTextField subjectTextField;

	protected JTextArea textTextArea;
	protected JCheckBox useOwnMailClient;
	private JButton sendButton;

	/**
	 * Layout column indices; they stay 0 until createTableLayout assigns them.
	 */
	protected int LABEL_COL;
	protected int COMPONENT_COL;

	// inkrementiere nach jeder neu hinzugefügten Zeile
	protected int rowIndex = 0;

	protected AbstractMailDialog(Window parent, String initialMailFrom, String initialSubject, String initialText) {
		super(parent);
		// A null sender falls back to the registered user's address, or to an empty string if
		// there is none.
		if (initialMailFrom == null) {
			initialMailFrom = getInitialMailAddress();
		}

		if (initialSubject == null) {
			initialSubject = "";
		}

		if (initialText == null) {
			initialText = "";
		}

		// createTableLayout must run first, because addComponents places components by the column
		// constants it sets.
		JPanel cp = new JPanel(createTableLayout());
		this.addComponents(cp, initialMailFrom, initialSubject, initialText, true);
		setContentPane(cp);

		boolean onTop = WindowTools.getAlwaysOnTopWindow() == null;
		this.setAlwaysOnTop(onTop);

		// Without a parent the dialog is modal, so setVisible blocks the caller until the dialog
		// closes.
		setModal(parent == null);
		pack();

		WindowTools.centerWindow(AbstractMailDialog.this);
	}


	protected abstract void addComponents(JPanel cp, String initialMailFrom, String initialSubject, String initialText,
			boolean initialErrorInThisSession);

	protected abstract TableLayout createTableLayout();


	/**
	 * @return Mail-Adresse des registrierten Users, leerer String falls keine vorhanden
	 */
	private String getInitialMailAddress() {
		// The business address wins over the private one; a user with neither, or no registered
		// user at all, yields an empty string.
		Person p = UserData.getRegUser();
		if (p != null) {
        	String mail = (String) p.getPropertyValue(ExpectedPersonKeys.MAIL_BUSINESS);
        	if (mail != null) {
        		return mail;
        	} else {
            	mail = (String) p.getPropertyValue(ExpectedPersonKeys.MAIL_PRIVAT);
            	if (mail != null) {
            		return mail;
            	}
        	}
        }

		return "";
	}


	protected JCheckBox getUseOwnMailClient() {
		if (useOwnMailClient == null) {
			useOwnMailClient = new JCheckBox();
			// Selecting the checkbox changes the button label to the open-mail-client text and
			// disables the sender field; deselecting restores both, and
			// InfoMailService.getMailText reads that enabled state to decide whether to include
			// the sender line.
			useOwnMailClient.addActionListener(e -> {
				boolean auto = !useOwnMailClient.isSelected();
				if (auto) {
					AbstractMailDialog.this.getSendButton().setText(SupportMailDialog.SEND.getTranslation());
				} else {
					AbstractMailDialog.this.getSendButton().setText(SupportMailDialog.OPEN_MAIL_CLIENT.getTranslation());
				}

				AbstractMailDialog.this.fromMailTextField.setEnabled(auto);
			});

			useOwnMailClient.setSelected(false);
		}

		return useOwnMailClient;
	}


	public JButton getSendButton() {
        // Created on the first call and reused afterwards, so a listener a service adds later acts
        // on the same button that sits in the layout.
        if (sendButton == null) {
            sendButton = new JButton(SEND.getTranslation());
            sendButton.setIcon(IDAIcons.getIcon("email_go.png"));
        }
        return sendButton;
    }

	protected void addPair(JPanel panel, Trans text, Component c) {
		addPair(panel, text, null, c);
	}

	/**
	 * Example: starting from rowIndex 0, the first pair lands on row 2 and the next on row 4, so
	 * row 0 and the odd rows hold no component.
	 */
	protected void addPair(JPanel panel, Trans text, Trans tooltip, Component c) {
		// es bleibt eine komplette Zeile mit Platzhalter zwischen jeder Komponente
		rowIndex += 2;
		addPair(panel, text.getTranslation(), tooltip != null ? tooltip.getTranslation() : null, c, rowIndex);
	}

	/**
	 * The tooltip is turned into HTML once, then set on the label, on the component and on any
	 * direct children that have no tooltip of their own; a component that is not a Container gets
	 * no tooltip, only its label does.
	 */
	protected void addPair(JPanel panel, String text, String tooltip, Component c, int row) {
		JLabel label = new JLabel(text);
		if (tooltip != null) {
			tooltip = prepareTooltip(tooltip);
			label.setToolTipText(tooltip);
			if (c instanceof Container) {
				addTooltipToSubcomponents(tooltip, (Container) c);
				if (c instanceof JComponent) {
					((JComponent) c).setToolTipText(tooltip);
				}
			}
		}
		// Cell constraints are "column,row" strings that TableLayout parses.
		panel.add(label, LABEL_COL + "," + row);
		panel.add(c, COMPONENT_COL + "," + row);
	}

	private void addTooltipToSubcomponents(String tooltip, Container cont) {
		// Only direct children are visited, not deeper descendants.
		for (int i = 0; i < cont.getComponentCount(); i++) {
			Component child = cont.getComponent(i);
			if (child instanceof JComponent) {
				JComponent jChild = (JComponent) child;
				if (jChild.getToolTipText() == null) {
					jChild.setToolTipText(tooltip);
				}
			}
		}
	}


	/**
	 * ersetzt alle Zeilenumbrüche im String durch html Äquivalente und wrappt html-Tags drum herum
	 * @param s Tooltip-Text
	 * @return html String
	 */
	private String prepareTooltip(String s) {
		// Example: "a\nb" becomes "<html>a<br/>b</html>", which Swing shows as a two-line tooltip.
		return "<html>" + s.replace("\n", "<br/>") + "</html>";
	}
}
