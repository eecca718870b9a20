/*
 * Opens a modal dialog in which the user picks a person record to represent themselves. It shows
 * an explanatory header and a person-link editor preset with the currently stored user. On OK, a
 * valid change is stored as the registered user and the user settings are written. A link given
 * only as text can first be turned into a new, persisted person. The main window title is then
 * refreshed.
 */
package ida.gui.basement;

import ida.base.IDAStringOperations;
import ida.base.ReleaseInfos;
import ida.base.gui.basement.UMH;
import ida.base.gui.basement.WindowTools;
import ida.config.user.UserData;
import ida.config.user.UserDataWriter;
import ida.core.Application;
import ida.data.BeanPart;
import ida.data.links.PersonLink;
import ida.data.person.Person;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.editors.VJBeanLinkEditor;
import ida.io.persistence.PersistenceMakros;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tf.base.Trans;

public class UserRegistrationDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private static final Trans REGISTERED_TO = new Trans("REGISTERED_TO", "Benutzer ist: ");
	private static final Trans REGISTRATION_TITLE = new Trans("REGISTRATION_TITLE", "Benutzerinformationen");
	private static final Trans REG_INFO = new Trans("REG_INFO",
			"Hier können Sie einen Personendatensatz auswählen, der Sie selbst repräsentiert.\nDieser wird im Feld Quelle bei neu angelegten Instrumenten und Personen sowie zur\nErmittlung einer Antwort-Emailadresse bei Supportanfragen verwendet.");
	private static final Trans OK = UMH.OK;
	private static final Trans ONLY_TEXT = new Trans("ONLY_TEXT", "Eine Registration kann nur über einen echten Personendatensatz erfolgen. Wollen Sie jetzt eine Person mit dem Namen '%s' anlegen?.");

	private final VJBeanLinkEditor<PersonLink, Person> linkEditor;

	public UserRegistrationDialog() {
		this(WindowTools.getAppWindow());
	}

	public UserRegistrationDialog(Window parent) {
		super(parent);
		setTitle(REGISTRATION_TITLE.getTranslation());
		StringBuilder h = new StringBuilder("<b>");
		h.append(REGISTRATION_TITLE.getTranslation());
		h.append("</b>\n");
		h.append(ReleaseInfos.SOFTWARE_NAME_EXTENDED.getTranslation());
		h.append("<br/>\n");
		String prefix = UserData.getUserPrefix();
		String regInfo = REG_INFO.getTranslation(prefix != null ? prefix : ProgramInfoDialog.NONE.getTranslation());
		h.append(regInfo);

		JLabel topInfoLabel = new JLabel(IDAStringOperations.toHTML(h.toString()));

		double[] cols = {
				TableLayout.FILL,
				TableLayout.PREFERRED,
				TableLayout.FILL
		};
		// Gap, header, gap, editor, fill spacer and button row, so the content sits at rows 1 and
		// 3 and the button at row 5.
		double[] rows = {
				20.0,
				TableLayout.PREFERRED,
				20.0,
				TableLayout.PREFERRED,
				TableLayout.FILL,
				TableLayout.PREFERRED
		};
		JPanel cp = new JPanel(new TableLayout(new double[][] {
				cols,
				rows
		}));
		int row = 1;
		cp.add(topInfoLabel, "1," + row);

		// Two steps move past the 20-pixel gap row to the editor row, 3.
		row++;
		row++;

		JPanel regPanel = new JPanel();
		regPanel.add(new JLabel(REGISTERED_TO.getTranslation()));
		linkEditor = new VJBeanLinkEditor<>(PersonLink.class, null);
		Person p = UserData.getRegUser();
		if (p != null) {
			linkEditor.setVal(p);
		}
		linkEditor.startValidating();
		regPanel.add(linkEditor);
		cp.add(regPanel, "1," + row);
		JButton okButton = new JButton(OK.getTranslation());
		okButton.addActionListener(e -> saveAndClose());

		// Two steps move past the fill row to the button row, 5.
		row++;
		row++;
		cp.add(okButton, "0," + row + ",2," + row);

		setContentPane(cp);
		Dimension size = new Dimension(550, 300);
		setPreferredSize(size);
		setSize(size);
		setResizable(false);
		WindowTools.centerWindow(this);
		// Set before showing, so the constructor does not return until the dialog is disposed.
		setModal(true);
		setVisible(true);
	}

	protected void saveAndClose() {
		// Anything other than a valid change, including no change at all, skips saving and only
		// closes the dialog.
		if (linkEditor.getValidationState() == ValidationState.ValidChange) {
			PersonLink pl = linkEditor.getVal();
			// A text-only link has no person record behind it; confirming creates one from the
			// editor and saves its properties before it is used.
			if ((pl != null) && (pl.isOnlyText())) {
				if (UMH.askBool(ONLY_TEXT.getTranslation(linkEditor.getVal().getText()))) {
					linkEditor.createNewBean(false);
					linkEditor.saveToBeans();
					pl = linkEditor.getVal();
					// persistieren!
					PersistenceMakros.getInstance().saveBean(pl.getLinkedBean(), true, new BeanPart[] {
							BeanPart.PROPERTIES
					});
				} else {
					// Returning here keeps the dialog open so the user can choose a different
					// person.
					return;
				}
			}
			// A cleared editor stores null, which removes the registered user.
			UserData.setRegUser((pl != null) ? pl.getLinkedBean() : null);
			UserDataWriter.save();
			// The title bar is refreshed so that it reflects the newly stored user.
			MainFrame mf = Application.getApp().getMainFrame();
			mf.updateTitleText();
		}
		dispose();
	}
}
