/*
 * Collects persons' e-mail addresses and hands them as one recipient string to the mail client
 * through ClientMailer. circularMail keeps the persons with a private or business address; if both
 * kinds occur, it asks the user which kind to prefer or restrict to. It passes the resulting key
 * order to startMail, which picks each person's first non-null address in that order and joins
 * them with semicolons before mail hands the string over. As a BeansProcess the class supplies a
 * title, an icon and the properties part it needs.
 */
package ida.gui.processes.circularMail;

import ida.base.IDAIcons;
import ida.base.gui.basement.UMH;
import ida.base.gui.basement.WindowTools;
import ida.data.BeanPart;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.gui.processes.BeansProcess;
import ida.gui.processes.BeansProcessParent;
import ida.gui.tools.valedit.ValidatableContainer;
import ida.mail.ClientMailer;

import java.awt.Font;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Funktion zum Mailen an eine Personengruppe über den eingetragenen
 * Email-Client.
 */
public class CircularEMail implements BeansProcess<Person> {

	private static final Trans CIRCULAR_EMAIL_TITLE = new Trans(
			"CIRCULAR_EMAIL_TITLE", "Rundmail");
	private static final Trans ERROR_SENDING_MAIL = new Trans(
			"ERROR_SENDING_MAIL",
			"Fehler beim Übertragen der Rundmail an Mailclient");
	private static final Trans NO_MAIL_PERSONS_CHOSEN = new Trans(
			"NO_MAIL_PERSONS_CHOSEN",
			"Abbruch: Für keine der %d selektierten Personen ist eine eMail-Adresse hinterlegt!");
	private static final Trans PERSON_HAS_NO_MAIL = new Trans(
			"PERSON_HAS_NO_MAIL",
			"Abbruch: Für die gewählte Person %s ist keine eMail-Adresse hinterlegt!");

	/**
	 * The three %d placeholders are filled in this order: only private, only business, both.
	 */
	private static final Trans CIRCULAR_MAIL_MESSAGE = new Trans(
			"CIRCULAR_MAIL_MESSAGE",
			"Es sind verschiedene Typen von Mailadressen hinterlegt:\n"
					+ "Anzahl Personen nur mit privater Mailadresse: %d\n"
					+ "Anzahl Personen nur mit geschäftlicher Mailadresse: %d\n"
					+ "Anzahl Personen mit beiden Mailadressen: %d\n\n"
					+ "Welche Mailadressen sollen"
					+ " jeweils ausgewählt werden?");

	private static final Trans ONLY_PRIVAT = new Trans("ONLY_PRIVAT", "nur privat");
	private static final Trans ONLY_BUSINESS = new Trans("ONLY_BUSINESS", "nur geschäftlich");
	private static final Trans FIRST_PRIVATE = new Trans("FIRST_PRIVATE", "bevorzugt privat");
	private static final Trans FIRST_BUSINESS = new Trans("FIRST_BUSINESS", "bevorzugt geschäftlich");

	@Override
	public JComponent callProcess(Person[] persons) {
		JLabel l = new JLabel(
				"Die Funktion Rundmail ist leider noch nicht implementiert!");
		l.setHorizontalTextPosition(SwingConstants.CENTER);
		l.setHorizontalAlignment(SwingConstants.CENTER);
		l.setFont(new Font("Verdana",Font.BOLD,25));
		return l;
	}

	@Override
	public void setParent(BeansProcessParent parent) {
	}

	@Override
	public ImageIcon getImageIcon() {
		return getStaticImageIcon();
	}

	@Override
	public String getToolTipText() {
		return null;
	}

	@Override
	public String getTitle() {
		return CIRCULAR_EMAIL_TITLE.getTranslation();
	}

	@Override
	public ValidatableContainer getParentValidatableContainer() {
		return null;
	}

	public static ImageIcon getStaticImageIcon() {
		return IDAIcons.getIcon("email_go.png");
	}

	/**
	 * Only the properties part is required, since all addresses are read as person properties.
	 */
	@Override
	public BeanPart[] getNecessaryBeanParts() {
		return new BeanPart[] { BeanPart.PROPERTIES };
	}

	/**
	 * Persons that yield no address under the given keys add nothing, so the recipient string can
	 * end up empty and is still handed to mail.
	 */
	public static void startMail(Person[] persons, ExpectedPersonKeys... mailKeys) {
		StringBuilder sb = new StringBuilder();
		for (Person p : persons) {
			String email = null;
			// The keys are tried in order and the first non-null value wins, so a person with both
			// addresses contributes only one.
			for (ExpectedPersonKeys mailKey : mailKeys) {
				email = (String) p.getPropertyValue(mailKey);
				if (email != null)
					break;
			}
			if (email == null)
				continue;
			// Example: addresses a and b give "a;b", with no leading or trailing separator.
			if (sb.length() > 0)
				sb.append(";");
			sb.append(email);
		}
		mail(sb.toString());
	}

	private static final Logger log = Logger.getLogger(CircularEMail.class);

	/**
	 * A mail client failure, whether thrown or reported by a false return, is logged and shown to
	 * the user as the same error.
	 */
	public static void mail(String to) {
		boolean send;
		try {
			send = new ClientMailer(null).mail(to, null, null, (File[]) null);
		} catch (Exception e1) {
			log.error(ERROR_SENDING_MAIL.getTranslationLog(), e1);
			UMH.error(ERROR_SENDING_MAIL.getTranslation(), e1);
			return;
		}
		if (send)
			log.info("circular mail transferred to mail client");
		else {
			log.error(ERROR_SENDING_MAIL.getTranslationLog());
			UMH.error(ERROR_SENDING_MAIL.getTranslation());
		}
	}

	/**
	 * Rundmail an die Personen mit eingetragener Mailadresse. Wenn sowohl
	 * geschäftliche als auch private Mailadressen vorkommen, wird nachgefragt.
	 * 
	 * @param persons
	 */
	public static void circularMail(Person[] persons) {
		List<Person> restList = new ArrayList<Person>(persons.length);
		boolean containsPrivat = false;
		boolean containsBusiness = false;
		// First pass: keeps every person with at least one address and notes whether private and
		// business addresses occur at all.
		for (Person p : persons) {
			int mails = 0;
			if (p.getPropertyValue(ExpectedPersonKeys.MAIL_PRIVAT) != null) {
				mails++;
				containsPrivat = true;
			}
			if (p.getPropertyValue(ExpectedPersonKeys.MAIL_BUSINESS) != null) {
				mails++;
				containsBusiness = true;
			}
			if (mails > 0) {
				restList.add(p);
			}
		}
		Person[] rest = restList.toArray(new Person[0]);
		// When no one has an address, the message names the single selected person, or gives the
		// count of selected persons.
		if (rest == null || rest.length == 0) {
			if (persons.length == 1)
				UMH.info(PERSON_HAS_NO_MAIL.getTranslation(persons[0]
						.getDisplayName()));
			else
				UMH.info(NO_MAIL_PERSONS_CHOSEN.getTranslation(persons.length));
			return;
		} else {
			if (containsPrivat && containsBusiness) {
				// stelle Rangfolge der Default Mail Verwendung ein
				Trans[] transOptionsArr = new Trans[] { FIRST_BUSINESS, 
						FIRST_PRIVATE, ONLY_BUSINESS, ONLY_PRIVAT };
				String[] options = new String[transOptionsArr.length];
				for (int i = 0; i < transOptionsArr.length; i++)
					options[i] = transOptionsArr[i].getTranslation();
				CircularEMail process = new CircularEMail();
				String title = process.getTitle();
				int onlyPrivat = 0;
				int onlyBusiness = 0;
				int both = 0;
				// The second pass over all selected persons only counts address kinds for the
				// message; persons without an address fall into no counter.
				for (Person p : persons) {
					boolean hasPrivat = false;
					if (p.getPropertyValue(ExpectedPersonKeys.MAIL_PRIVAT) != null) {
						hasPrivat = true;
					}
					boolean hasBusiness = false;
					if (p.getPropertyValue(ExpectedPersonKeys.MAIL_BUSINESS) != null) {
						hasBusiness = true;
					}
					if (hasPrivat && hasBusiness) {
						both++;
					} else if (hasPrivat) {
						onlyPrivat++;
					} else if (hasBusiness) {
						onlyBusiness++;
					}
				}
				String message = CIRCULAR_MAIL_MESSAGE.getTranslation(
						onlyPrivat, onlyBusiness, both);
				Window parentComponent = WindowTools.getAppWindow();
				int optionType = JOptionPane.YES_NO_CANCEL_OPTION;
				int messageType = JOptionPane.QUESTION_MESSAGE;
				Icon icon = null;

				// options[0], prefer business, is the preselected default button.
				int op = JOptionPane.showOptionDialog(parentComponent, message,
						title, optionType, messageType, icon, options,
						options[0]);

				// Closing the dialog without a choice aborts without mailing.
				if (op == JOptionPane.CLOSED_OPTION)
					return;

				ExpectedPersonKeys[] mailKeys = null;

				if (op == 0) {
					mailKeys = new ExpectedPersonKeys[] {
							ExpectedPersonKeys.MAIL_BUSINESS,
							ExpectedPersonKeys.MAIL_PRIVAT };
				} else if (op == 1) {
					mailKeys = new ExpectedPersonKeys[] {
							ExpectedPersonKeys.MAIL_PRIVAT,
							ExpectedPersonKeys.MAIL_BUSINESS };
				} else if (op == 2) {
					mailKeys = new ExpectedPersonKeys[] {
							ExpectedPersonKeys.MAIL_BUSINESS };
				} else if (op == 3) {
					mailKeys = new ExpectedPersonKeys[] {
							ExpectedPersonKeys.MAIL_PRIVAT };
				}

				startMail(rest, mailKeys);
			} else if (containsPrivat) {
				startMail(rest, ExpectedPersonKeys.MAIL_PRIVAT);
			} else if (containsBusiness) {
				startMail(rest, ExpectedPersonKeys.MAIL_BUSINESS);
			}
		}
	}

}
