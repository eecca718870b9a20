/*
 * Builds a start screen on a three-column TableLayout grid, with a bold title, a centered column
 * of status labels and buttons, an optional opt-out checkbox and an optional photo strip across
 * the bottom. The constructor first reads the trial day count from IDALicense. A null count
 * selects the purchase text and the checkbox, and any number selects the trial text and an order
 * button. It then counts the saved instrument and person IDs, splits off those starting with the
 * user prefix through filterByPrefix, and turns each count into a phrase with getInstrumentStr or
 * getPersonStr.
 */
package ida.core;

import ida.base.IDAStringOperations;
import ida.base.ReleaseInfos;
import ida.base.data.links.ExternalLink;
import ida.base.data.links.LinkType;
import ida.config.user.UserData;
import ida.data.BeanFactory;
import ida.data.instrument.Instrument;
import ida.data.person.Person;
import ida.gui.base_components.BeanIcons;
import ida.gui.tools.LinkLabel;
import ida.io.appstate.ApplicationState;
import ida.io.image.ImageReader;
import ida.io.persistence.PersistenceMakros;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class WelcomePanel extends JPanel {

	private final static Logger log = Logger.getLogger(WelcomePanel.class);
	private static final long serialVersionUID = 1L;

	private static final Trans WELCOME_TITLE = new Trans("WELCOME_TITLE",
			"Willkommen im %s");
	private static final Trans TEST_VERSION_SENTENCE = new Trans(
			"TEST_VERSION_SENTENCE",
			"Sie haben noch %s Tage übrig, um %s zu testen.");
	private static final Trans ONE_DAY_REMAINS = new Trans("ONE_DAY_REMAINS",
			"Heute ist der letzte Tag, an dem Sie IDA testen können.");
	private static final Trans FULL_VERSION_SENTENCE = new Trans(
			"FULL_VERSION_SENTENCE",
			"Vielen Dank, dass Sie sich für den Kauf unserer Software %s entschieden haben.\n");
	public static final Trans FIRST_STEPS = new Trans("FIRST_STEPS",
			"Erste Schritte");
	private static final Trans DONT_SHOW_AGAIN = new Trans("DONT_SHOW_AGAIN",
			"Diesen Startbildschirm in Zukunft nicht mehr einblenden.");

	private static final Trans REGISTER_USER = new Trans("REGISTER_USER",
			"Jetzt Benutzerinformationen angeben");

	private static final Trans DOCU_INFO = new Trans("DOCU_INFO",
			"Falls Sie Fragen zur Bedienung und Funktionalität haben benutzen Sie bitte die");
	private static final Trans DOCU_BUTTON = new Trans("DOCU_BUTTON",
			"Dokumentation");

	private static final Trans DB_INFO = new Trans("DB_INFO",
			"Initial wurden %s und %s in der Datenbank hinterlegt.");
	private static final Trans USER_DB_INFO = new Trans("USER_DB_INFO",
			"Sie haben bisher %s und %s mit Ihrem Benutzerpräfix %s angelegt.");
	private static final Trans NO_PERSONS = new Trans("NOTHING",
			"keine Personen");
	private static final Trans NO_INSTRUMENTS = new Trans("NO_INSTRUMENTS",
			"keine Instrumente");
	private static final Trans ONE_PERSON = new Trans("ONE_PERSON",
			"eine Person");
	private static final Trans ONE_INSTRUMENTS = new Trans("ONE_INSTRUMENTS",
			"ein Instrument");
	private static final Trans X_PERSONS = new Trans("X_PERSONS", "%d Personen");
	private static final Trans X_INSTRUMENTS = new Trans("X_INSTRUMENTS",
			"%d Instrumente");

	private static final Trans NEW_INSTRUMENT = new Trans("NEW_INSTRUMENT",
			"Neues Instrument anlegen");
	private static final Trans NEW_PERSON = new Trans("NEW_PERSON",
			"Neue Person anlegen");

	private static final Trans ORDER_LICENSE = new Trans("ORDER_LICENSE",
			"Lizenz bestellen");

	public WelcomePanel() {
		String idaName = ReleaseInfos.SOFTWARE_NAME.getTranslation();

		double col1 = TableLayout.FILL;
		double col2 = TableLayout.PREFERRED;
		// FILL on both outer columns around a PREFERRED middle column centers the content
		// horizontally. Single cells use column 1, while the border and the photo span columns 0
		// to 2.
		double[] cols = new double[] { col1, col2, col1 };

		// Row indices used in add(): 0 is a 20px top gap, 1 the title, 2 topRowsPanel, 4
		// centerRowsPanel, 6 the checkbox, 7 a 2px border and 8 the photo; rows 3 and 5 absorb
		// spare height.
		double row1 = 20;
		double row2 = TableLayout.PREFERRED;
		double row3 = TableLayout.PREFERRED;
		double row4 = TableLayout.FILL;
		double row5 = TableLayout.PREFERRED;
		double row6 = TableLayout.FILL;
		double row7 = TableLayout.PREFERRED;
		double row8 = 2;
		double row9 = TableLayout.PREFERRED;
		double[] rows = new double[] { row1, row2, row3, row4, row5, row6,
				row7, row8, row9 };

		setLayout(new TableLayout(new double[][] { cols, rows }));
		setOpaque(true);

		JLabel welcomeLabel = new JLabel(WELCOME_TITLE
				.getTranslation(new Object[] { idaName }));
		welcomeLabel.setFont(new Font("Verdana", Font.BOLD, 16));

		JPanel topRowsPanel = new JPanel();
		topRowsPanel.setLayout(new BoxLayout(topRowsPanel, BoxLayout.Y_AXIS));

		JPanel centerRowsPanel = new JPanel();
		centerRowsPanel
				.setLayout(new BoxLayout(centerRowsPanel, BoxLayout.Y_AXIS));
		centerRowsPanel.setAlignmentY(JComponent.CENTER_ALIGNMENT);

		// A null count stands for a full license and any value for a running trial. The check at
		// the end of the constructor repeats this test to decide on the checkbox.
		Integer rem = IDALicense.getInstance().getDaysRemain();
		String idaShort = ReleaseInfos.SOFTWARE_SHORT.getTranslation();

		if (rem == null) {

			JLabel fullVersionLabel = new JLabel(
					FULL_VERSION_SENTENCE.getTranslation(new Object[] { idaShort }));
			centerRowsPanel.add(fullVersionLabel);

		} else {

			String text;
			// Exactly one remaining day gets its own sentence. Any other value, for example 5, is
			// wrapped in size-5 underlined markup and inserted as the first %s of the trial
			// sentence, followed by the short software name.
			if (rem.intValue() == 1) {
				text = "<font size=\"5\">" + ONE_DAY_REMAINS.getTranslation()
						+ "</font>";
			} else {
				String arg = "<font size=\"5\"><u>" + rem.toString()
						+ "</u></font>";
				text = TEST_VERSION_SENTENCE.getTranslation(new Object[] { arg,
						idaShort });
			}
			// The text carries font tags, so it goes through IDAStringOperations.toHTML before it
			// reaches the JLabel.
			text = IDAStringOperations.toHTML(text);

			JLabel testVersionLabel = new JLabel(text);
			centerRowsPanel.add(testVersionLabel);

			JButton orderLicense = new JButton(ORDER_LICENSE.getTranslation());
			centerRowsPanel.add(orderLicense);
			// The panel itself is passed to the order service, which lets that call relate its
			// action to this component.
			orderLicense.addActionListener(e -> OrderService.openOrderLicenseMail(WelcomePanel.this));

		}

		PersistenceMakros pm = PersistenceMakros.getInstance();
		Set<String> instrumentIDs = pm.getAllSavedIDs(Instrument.class);
		Set<String> personIDs = pm.getAllSavedIDs(Person.class);

		// A null result from persistence is treated as an empty set, so the size() calls and the
		// prefix filtering below still work.
		if (instrumentIDs == null)
			instrumentIDs = new HashSet<String>();
		if (personIDs == null)
			personIDs = new HashSet<String>();

		int pSize = personIDs.size();
		int iSize = instrumentIDs.size();

		String userPrefix = UserData.getUserPrefix();
		int ownISize = filterByPrefix(userPrefix, instrumentIDs).size();
		int ownPSize = filterByPrefix(userPrefix, personIDs).size();

		// the user's own entries are reported separately from the initial ones
		pSize -= ownPSize;
		iSize -= ownISize;

		String pStr = getPersonStr(pSize);
		String iStr = getInstrumentStr(iSize);

		centerRowsPanel.add(new JLabel(" "));

		JLabel initInfo = new JLabel(DB_INFO.getTranslation(new Object[] {
				pStr, iStr }));
		centerRowsPanel.add(initInfo);

		String ownIStr = getInstrumentStr(ownISize);
		String ownPStr = getPersonStr(ownPSize);

		// The sentence about the user's own entries appears only when a prefix exists, although
		// the two phrases are built in every case.
		if (userPrefix != null) {
			JLabel initUserInfo = new JLabel(USER_DB_INFO.getTranslation(
					new Object[] { ownIStr, ownPStr, userPrefix }));
			centerRowsPanel.add(initUserInfo);
		}

		// A creation button is offered for each kind the user has no entries of. With a null
		// prefix, both own counts are 0, so both buttons appear.
		if (ownISize == 0 || ownPSize == 0) {
			if (ownISize == 0) {
				JButton newInstrumentButton = new JButton(
						NEW_INSTRUMENT.getTranslation());
				newInstrumentButton.setIcon(BeanIcons.ADD_INSTRUMENT_ICON16);
				newInstrumentButton
						.addActionListener(e -> BeanFactory.newInstrument());
				newInstrumentButton.setMinimumSize(new Dimension(300, 20));
				centerRowsPanel.add(newInstrumentButton);
			}

			if (ownPSize == 0) {
				// The blank label separates the two buttons only when both are shown.
				if (ownISize == 0)
					centerRowsPanel.add(new JLabel(" "));
				JButton newPersonButton = new JButton(
						NEW_PERSON.getTranslation());
				newPersonButton.setIcon(BeanIcons.ADD_PERSON_ICON16);
				newPersonButton
						.addActionListener(e -> BeanFactory.newPerson());
				newPersonButton.setMinimumSize(new Dimension(300, 20));
				centerRowsPanel.add(newPersonButton);
			}
		}

		File localDocuIndex = DocumentationFolderInfo
				.getDocumentationIndexFile();

		centerRowsPanel.add(new JLabel(" "));

		JLabel docuInfoLabel = new JLabel(DOCU_INFO.getTranslation());
		centerRowsPanel.add(docuInfoLabel);

		final ExternalLink el;
		// The link opens the local documentation index if that file exists. Otherwise it browses
		// to the documentation link given by DocumentationFolderInfo.
		if (localDocuIndex.exists()) {
			el = new ExternalLink(LinkType.FILE, new Trans("NOT_TRANSLATABLE",
					localDocuIndex.getAbsolutePath()));
		} else {
			el = new ExternalLink(LinkType.BROWSE, new Trans(
					"NOT_TRANSLATABLE",
					DocumentationFolderInfo.getDocumentationLink()));
		}
		// The link label's visible text is replaced by the translated button caption, so the path
		// or address is not shown.
		final LinkLabel ll = new LinkLabel(el, null);
		ll.setText(DOCU_BUTTON.getTranslation());
		centerRowsPanel.add(ll);

		// The empty label fills the 2-pixel row 7 across all three columns as a separator above
		// the photo.
		JLabel border = new JLabel();
		JLabel instrumentPhotoRowLabel = null;
		File photoFile = ConfigFolderInfo.getInfo().getInstrumentPhotoRowFile();
		// If there is no photo file, the image reads as null, or loading throws OutOfMemoryError
		// or FileNotFoundException, the label stays null and row 8 remains empty. Loading errors
		// are logged rather than propagated, so the screen still opens.
		if (photoFile != null) {
			try {
				Image irImage = ImageReader.getImage(photoFile, null,
						false);
				if (irImage != null) {
					ImageIcon irIcon = new ImageIcon(irImage);
					instrumentPhotoRowLabel = new JLabel(irIcon);
					// The preferred size is set to the image's own size, so the PREFERRED height
					// of row 8 matches the image.
					instrumentPhotoRowLabel.setPreferredSize(new Dimension(
							irIcon.getIconWidth(), irIcon.getIconHeight()));
				}
			} catch (OutOfMemoryError | FileNotFoundException e) {
				log.error(
						"problem when trying to open WelcomePanel instrument image",
						e);
			}
		}

		// The opt-out box appears only with a full license. Its change listener stores the inverse
		// of the selection on every change, so a ticked box turns the welcome screen off.
		if (rem == null) {

			final JCheckBox notShowThisAgainBox = new JCheckBox();
			notShowThisAgainBox.setSelected(false);
			notShowThisAgainBox.setText(DONT_SHOW_AGAIN.getTranslation());
			notShowThisAgainBox
					.addChangeListener(e -> ApplicationState.getInstance()
							.setShowWelcomePanel(!notShowThisAgainBox.isSelected()));
			add(notShowThisAgainBox, "1,6");
		}

		// Constraint strings name a single cell as "column,row" or a span as
		// "col1,row1,col2,row2".
		add(welcomeLabel, "1,1");
		add(topRowsPanel, "1,2");
		add(centerRowsPanel, "1,4");
		add(border, "0,7,2,7");
		if (instrumentPhotoRowLabel != null)
			add(instrumentPhotoRowLabel, "0,8,2,8");

	}

	/**
	 * Returns a new set of the IDs that begin with the prefix, matched case-sensitively by
	 * startsWith, and leaves the input set unchanged. A null prefix yields an empty set, which
	 * makes every ID count as an initial entry.
	 */
	private Set<String> filterByPrefix(String userPrefix, Set<String> all) {
		Set<String> result = new HashSet<String>();
		if (userPrefix == null)
			return result;
		for (String s : all) {
			if (s.startsWith(userPrefix)) {
				result.add(s);
			}
		}
		return result;
	}

	/**
	 * Picks a phrase by count: 0 and 1 have fixed wording, and larger counts fill the %d pattern.
	 * For example, 7 gives the seven-instruments phrase.
	 */
	private String getInstrumentStr(int iSize) {
		String iStr;
		if (iSize == 0) {
			iStr = NO_INSTRUMENTS.getTranslation();
		} else if (iSize == 1) {
			iStr = ONE_INSTRUMENTS.getTranslation();
		} else {
			iStr = X_INSTRUMENTS.getTranslation(new Object[] { Integer.valueOf(iSize) });
		}
		return iStr;
	}

	/**
	 * Uses the same three-way choice as getInstrumentStr, with the person phrases.
	 */
	private String getPersonStr(int pSize) {
		String pStr;
		if (pSize == 0) {
			pStr = NO_PERSONS.getTranslation();
		} else if (pSize == 1) {
			pStr = ONE_PERSON.getTranslation();
		} else {
			pStr = X_PERSONS.getTranslation(new Object[] { Integer.valueOf(pSize) });
		}
		return pStr;
	}

}
