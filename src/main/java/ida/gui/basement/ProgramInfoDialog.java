package ida.gui.basement;

import ida.base.ReleaseInfos;
import ida.base.data.links.ExternalLink;
import ida.base.data.links.LinkType;
import ida.base.gui.basement.UMH;
import ida.base.gui.basement.WindowTools;
import ida.config.user.UserData;
import ida.core.IDALicense;
import ida.data.person.Person;
import ida.gui.tools.LinkLabel;

import info.clearthought.layout.TableLayout;

import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tf.base.Trans;

public class ProgramInfoDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public static final Trans TEST_VERSION = new Trans("TEST_VERSION", "Testversion");
	public static final Trans DAYS_REMAIN = new Trans("DAYS_REMAIN", "%d Tage verbleiben");

	private static final Trans REGISTERED = new Trans("REGISTERED", "registriert auf Benutzerpräfix %s");
	private static final Trans PREFIX = new Trans("PREFIX", "Globales Benutzer ID-Präfix: %s");
	private static final Trans ADDITIONAL_PREFIX_RIGHTS = new Trans("ADDITIONAL_PREFIX_RIGHTS", "Zusätzliche Präfix-gebundene Rechte:");
	private static final Trans EDIT_PREFIXES = new Trans("EDIT_PREFIXES", "Editierbar: %s");
	private static final Trans EXPORT_PREFIXES = new Trans("EXPORT_PREFIXES", "Exportierbar: %s");
	static final Trans ADD_RIGHTS = new Trans("ADD_RIGHTS", "Rechte hinzufügen");
	private static final Trans PROGRAM_INFO = new Trans("PROGRAM_INFO", "Programminfo");
	private static final Trans OK = UMH.OK;

	/**
	 * Shared with UserRegistrationDialog as the text shown when no user prefix is set.
	 */
	protected static final Trans NONE = new Trans("NONE", "Keines");

	private static final String NAME = "Jan Beispiel";
	public static final String EMAIL = "contact@software-vendor.example";
	private static final Trans WEB = new Trans("IDA_WEB", "https://www.software-vendor.example");

	public ProgramInfoDialog() {
		super(WindowTools.getAppWindow());
		setModal(false);
		setTitle(PROGRAM_INFO.getTranslation());
		// The two outer fill columns share the spare width, which keeps the preferred-width middle
		// column centred.
		double[] cols = {
				TableLayout.FILL,
				TableLayout.PREFERRED,
				TableLayout.FILL
		};
		// A 20-pixel top gap, five content rows, a fill row that pushes the OK button down, and a
		// last row for the button.
		double[] rows = {
				20.0,
				TableLayout.PREFERRED,
				TableLayout.PREFERRED,
				TableLayout.PREFERRED,
				TableLayout.PREFERRED,
				TableLayout.PREFERRED,
				TableLayout.FILL,
				TableLayout.PREFERRED
		};
		JPanel cp = new JPanel(new TableLayout(new double[][] {
				cols,
				rows
		}));
		int row = 1;
		cp.add(new JLabel(getText()), "1," + row);
		row++;
		cp.add(getRightAddButton(), "1," + row);
		row++;
		cp.add(new JLabel(getCopyrightText()), "1," + row);
		row++;

		// Mailto Link
		LinkLabel mailLabel = new LinkLabel(new ExternalLink(LinkType.MAILTO, new Trans("IDA_EMAIL", "contact@software-vendor.example")), null);
		mailLabel.setText("contact@software-vendor.example");
		LinkLabel webLabel = new LinkLabel(new ExternalLink(LinkType.BROWSE, WEB), null);
		webLabel.setText(WEB.getDefaultTranslation());

		cp.add(mailLabel, "1," + row);
		row++;
		cp.add(webLabel, "1," + row);
		row++;

		JButton okButton = new JButton(OK.getTranslation());
		okButton.addActionListener(e -> dispose());
		// After the web link the counter is 6, the fill row. This extra step puts the button at 7,
		// and "0,7,2,7" stretches it across all three columns.
		row++;
		cp.add(okButton, "0," + row + ",2," + row);

		setContentPane(cp);
		pack();
		// pack gives the tight preferred size; the extra 40 by 20 pixels add a margin around it.
		setSize(getWidth() + 40, getHeight() + 20);
		setResizable(false);
		WindowTools.centerWindow(this);
		setVisible(true);
	}

	private JButton getRightAddButton() {
		JButton button = new JButton(ADD_RIGHTS.getTranslation());
		// Each click creates a new dialog owned by this window.
		button.addActionListener(e -> new AddPrefixRightsDialog(this));
		return button;
	}

	private String getText() {
		String version = ReleaseInfos.getVersion();
		StringBuilder h = new StringBuilder("<html><b>");
		h.append(ReleaseInfos.SOFTWARE_NAME_EXTENDED.getTranslation());
		h.append("</b><br/>");
		h.append(version);
		Integer rd = IDALicense.getInstance().getDaysRemain();
		// A non-null count marks a trial licence, so the trial notice and the remaining days
		// appear only then.
		if (rd != null) {
			h.append("<br/>");
			h.append(TEST_VERSION.getTranslation());
			h.append(", ");
			h.append(DAYS_REMAIN.getTranslation(rd));
		}
		h.append("<br/><br/>");
		h.append(getRegInfoString());
		h.append("<br/>");
		String prefix = UserData.getUserPrefix();
		h.append(PREFIX.getTranslation((prefix == null) ? NONE : prefix));
		// Collected apart from the main text so that the heading is added only when at least one
		// set has entries. Example: edit prefixes {A, B} and no export prefixes gives the heading
		// followed by one editable line listing "A, B".
		StringBuilder additionalPrefix = new StringBuilder();
		Set<String> sp = UserData.getOtherEditPrefixes();
		if ((sp != null) && (!sp.isEmpty())) {
			additionalPrefix.append("<br/>");
			additionalPrefix.append(EDIT_PREFIXES.getTranslation(getCommaSeparated(sp)));
		}
		sp = UserData.getExportPrefixes();
		if ((sp != null) && (!sp.isEmpty())) {
			additionalPrefix.append("<br/>");
			additionalPrefix.append(EXPORT_PREFIXES.getTranslation(getCommaSeparated(sp)));
		}
		if (additionalPrefix.length() > 0) {
			h.append("<br/>");
			h.append(ADDITIONAL_PREFIX_RIGHTS.getTranslation());
			h.append(additionalPrefix.toString());
		}
		h.append("<br/>");
		return h.toString();
	}

	private String getCopyrightText() {
		return "<html><b><br/><br/>Copyright © " + ReleaseInfos.RELEASE_DATE.getYear() + " " + NAME;
	}

	/**
	 * Appends ", " after every entry and then cuts the last two characters; {"X", "Y"} gives "X,
	 * Y, " and then "X, Y". Order follows the set's iteration. The set must not be null.
	 */
	public String getCommaSeparated(Set<String> set) {
		if (set.isEmpty()) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			for (String s : set) {
				sb.append(s);
				sb.append(", ");
			}
			return sb.substring(0, sb.length() - 2);
		}
	}

	/**
	 * The registered-prefix text appears only without a trial count, and a registered user's full
	 * name is added in parentheses. A trial with a user gives just " (name)", and a trial without
	 * one gives "".
	 */
	public static String getRegInfoString() {
		String ret = "";
		String prefix = UserData.getUserPrefix();
		if (IDALicense.getInstance().getDaysRemain() == null) {
			ret = REGISTERED.getTranslation(prefix);
		}
		Person p = UserData.getRegUser();
		if (p != null) {
			ret += " (" + p.getFullName() + ")";
		}
		return ret;
	}
}
