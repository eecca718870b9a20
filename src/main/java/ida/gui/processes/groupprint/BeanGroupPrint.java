/*
 * Prints postal and contact data for a set of persons as one text document. callProcess stores the
 * persons and passes them to printAddresses. printAddresses builds each person's block with
 * getPersonAddress, puts a dashed line between blocks and hands all lines to a FormularPrinter set
 * to the configured line width and font. getPersonAddress lays out two columns: salutation, name
 * and postal address on the left, and phone numbers, e-mail and specifics on the right, so that
 * each combined line fits charsPerLine. No UI component is returned; the printing itself is the
 * result.
 */
package ida.gui.processes.groupprint;

import ida.base.IDAIcons;
import ida.base.IDAStringOperations;
import ida.config.print.PCKeys;
import ida.config.print.PrintConfig;
import ida.core.Application;
import ida.data.BeanPart;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.data.properties.Address;
import ida.gui.base_components.editors.FormularPrinter;
import ida.gui.processes.BeansProcess;
import ida.gui.processes.BeansProcessParent;
import ida.gui.tools.valedit.ValidatableContainer;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class BeanGroupPrint implements BeansProcess<Person>
{
	private final static Logger log = Logger.getLogger(BeanGroupPrint.class);
	private static final Trans GROUP_PRINT_TITLE = new Trans("GROUP_PRINT_TITLE", "Adressdruck von %s Personen");
	private static final Trans OFFICE = new Trans("OFFICE", "B\u00fcro");
	private Person[] persons;

	/* PROZESS */

	public static ImageIcon getStaticImageIcon()
	{
		return IDAIcons.getIconLED("printer");
	}

	@Override
	public JComponent callProcess(Person[] persons)
	{
		log.debug("Call person group print process for " + persons.length + " people");
		// Stored so that getTitle can report the number of persons printed.
		this.persons = persons;
		printAddresses(persons);
		return null;
	}

	/* DRUCKEN */

	private final int charsPerLine = PrintConfig.get(PCKeys.MAXIMUM_CHARS_PER_ADRESS_LINE).intValue();
	private static final boolean alternatelyUseBusiness = Boolean.TRUE;

	/**
	 * Every block except the last is followed by a line of charsPerLine dashes; with charsPerLine
	 * 80 and three persons the output is block, 80 dashes, block, 80 dashes, block.
	 */
	private void printAddresses(Person[] persons)
	{
		List<String> toPrint = new ArrayList<>();
		char[] lineC = new char[charsPerLine];
		Arrays.fill(lineC, '-');
		String line = new String(lineC);
		for (int i = 0; i < persons.length; i++)
		{
			List<String> person = getPersonAddress(persons[i]);
			if (i < (persons.length - 1))
			{
				person.add(line);
			}
			toPrint.addAll(person);
		}
		// The title carries the person count; the two boolean flags are passed to FormularPrinter
		// unchanged.
		FormularPrinter fp = new FormularPrinter(GROUP_PRINT_TITLE.getTranslation(persons.length), true, false,
				toPrint);
		fp.setMaxCharsPerLine(charsPerLine);
		Font f = PrintConfig.get(PCKeys.PRINT_ADDRESS_FONT);
		fp.setPrintTextFont(f);
		// The bold font is derived from the same configured font, so both text styles share family
		// and size.
		fp.setPrintBTextFont(f.deriveFont(Font.BOLD));
		fp.printAll();
	}

	/**
	 * Returns the printed lines for one person, each at most charsPerLine characters long with
	 * tagged content not counted. Left column rows come from the name and postal address; right
	 * column rows come from phones, mail and specifics, and are shifted down when the first name
	 * lines are long.
	 */
	public List<String> getPersonAddress(Person p)
	{
		String anrede = getStr(p, ExpectedPersonKeys.ADDRESS);
		String title = getStr(p, ExpectedPersonKeys.TITLE);
		String telefon = getStr(p, ExpectedPersonKeys.TELEFON);
		String mobil = getStr(p, ExpectedPersonKeys.MOBIL);
		
		String telefonG = null;
		
		// The business phone is only looked up when the private phone or the mobile is missing,
		// and it gets the translated office label as a prefix.
		if(telefon == null || telefon.isEmpty() || mobil == null || mobil.isEmpty()) {
			telefonG = getStr(p, ExpectedPersonKeys.TELEFON_BUSINESS);
			if(telefonG != null && !telefonG.isEmpty())
				telefonG = OFFICE.getTranslation() + " " + telefonG;
		}					
			
		
		String name = p.getFullName();
		String eMail = getStr(p, ExpectedPersonKeys.MAIL_PRIVAT);
		
		// A private mail address is preferred; the business address is the fallback and gets the
		// same office prefix.
		if(eMail == null || eMail.isEmpty()) {
			eMail = getStr(p, ExpectedPersonKeys.MAIL_BUSINESS);
			if(eMail != null && !eMail.isEmpty()) {
				eMail = OFFICE.getTranslation() + " " + eMail;
			}	
		}
		
		Address adress = (Address) p.getPropertyValue(ExpectedPersonKeys.POST_ADDRESS);

		String street, hnr, addInfo, plz, ort, nation;

		// Missing address parts become empty strings, so the concatenations below never print
		// "null".
		if (adress != null)
		{
			street = adress.getStr(Address.STREET_INDEX);
			hnr = adress.getStr(Address.HOUSENR_INDEX);
			addInfo = adress.getStr(Address.ADDITIONALINFO_INDEX);
			plz = adress.getStr(Address.ZIP_INDEX);
			ort = adress.getStr(Address.CITY_INDEX);
			nation = adress.getNationVal();

			if (street == null)
				street = "";
			if (hnr == null)
				hnr = "";
			if (addInfo == null)
				addInfo = "";
			if (plz == null)
				plz = "";
			if (ort == null)
				ort = "";
			if (nation == null)
				nation = "";
		}
		else
		{
			street = hnr = addInfo = plz = ort = nation = "";
		}


		// Adresse erstellen
		// linke Seite: max Zeichenlaenge aller Werte wird bestimmt (ohne Stylebereiche). Dann
		// Auffuellung nach max Laenge + 2 Spaces fuer Telefonnummern
		// Kontaktinformationen werden auf Basis der Distanz zum oberen Rand ausgerichtet
		
		List<String> leftLines = new ArrayList<>();
		leftLines.add(anrede + " " + title);
		leftLines.add(name);
		leftLines.add(street + " " + hnr);
		leftLines.add(addInfo);
		leftLines.add(plz + " " + ort);
		leftLines.add(nation);
		// Removing empty rows moves later rows up; without additional info, for example, zip and
		// city follow the street directly.
		removeEmptyLines(leftLines);
		trim(leftLines);
		String lline1 = !leftLines.isEmpty() ? leftLines.get(0) : "";
		String lline2 = leftLines.size() > 1 ? leftLines.get(1) : "";
		
		// Each of the first two left rows that is longer than charsPerLine - 20 leaves an empty
		// right-hand row beside it. With charsPerLine 80, a 65-character name row gives rightEmpty
		// 1, so the contact data starts one row lower.
		int rightEmpty = 0;
		if(lline1.length() > charsPerLine - 20) {
			rightEmpty++;
		}
		if(lline2.length() > charsPerLine - 20) {
			rightEmpty++;
		}
		
		// Width of the left column, ignoring tagged content and the long top rows already skipped
		// by rightEmpty; at least 25.
		int leftMaxRight = 0; // maximale Zeichen
		for (int i = rightEmpty; i < leftLines.size(); i++)
		{
			String left = IDAStringOperations.removeTaggedContent(leftLines.get(i));
			leftMaxRight = Math.max(left.length(), leftMaxRight);
		}
		if (leftMaxRight < 25) // 25 Zeichen als Mindestabstand zur Telefonnummer
			leftMaxRight = 25;
		
		// With charsPerLine 80 and a widest left row of 30, padding is min(30, 48) = 30, the
		// format is "%-30s  %s" and maxCharsRight is 49.
		int padding = Math.min(leftMaxRight, charsPerLine - 32); // 32 Zeichen mindestens fuer den rechten Teil
		String adrLine = "%-" + (padding) + "s  %s"; // linke Seite aufgefuellt, dann rechte Seite
		int maxCharsRight = charsPerLine - (padding + 1);// +1 wegen Leerstelle

		// rechter Teil: alle nicht leeren Zeilen, die in den vorgegebenen Zeilenumbruch hineinpassen -> wenn nicht, aufteilen
		List<String> rightLines = new ArrayList<>();
		// Blank rows that match the long left rows counted in rightEmpty.
		for (int i = 0; i < rightEmpty; i++) {
			rightLines.add("");
		}
		

		// phoneNr counts private phone and mobile, so the business number is only added when fewer
		// than two of them exist.
		int phoneNr = 0;
		if (!telefon.isEmpty())
		{
			addContent(rightLines, telefon, maxCharsRight);
			phoneNr++;
		}

		if (!mobil.isEmpty())
		{
			addContent(rightLines, mobil, maxCharsRight);
			phoneNr++;
		}
		
		if(phoneNr < 2 && !telefonG.isEmpty())
			addContent(rightLines, telefonG, maxCharsRight);

		addContent(rightLines, eMail, maxCharsRight);
		
		
		String bes = (String) p.getPropertyValue(ExpectedPersonKeys.SPECIFICS);
		if (bes != null && !bes.trim().isEmpty()) {
			// Specifics may use the free rows beside the left column, but always at least two
			// lines. With 6 left rows and 3 right rows, max is 3: a 5-line text shows 3 lines and
			// the third ends with " [...]".
			addContent(rightLines, bes, maxCharsRight, 2, leftLines.size() - rightLines.size());
		}
		trim(rightLines);
		
		// Merges both columns row by row; the longer list sets the row count.
		int linesSize = Math.max(leftLines.size(), rightLines.size());
		List<String> lines = new ArrayList<>(linesSize);
		for (int i = 0; i < linesSize; i++)
		{
			boolean hasLeft = leftLines.size() > i;
			String left;
			if(hasLeft)
				left = leftLines.get(i);
			else left = "-";
			String right = rightLines.size() > i ? rightLines.get(i) : "";
			String line = String.format(adrLine, left, right).trim();
			if(!hasLeft) {
				// Platzhalter "-" wieder durch Leerzeichen ersetzen
				line = " " + line.substring(1);
			}
			if (!line.isEmpty())
			{
				// Overlong rows are broken up. Continuation lines of a two-column row are padded
				// again so they stay in the right column, while left-only rows continue at column
				// 0.
				if (IDAStringOperations.removeTaggedContent(line).length() <= charsPerLine)
				{
					lines.add(line);
				}
				else
				{
					List<String> broken = IDAStringOperations.breakLine(line, charsPerLine);
					lines.add(broken.get(0));
					if (right.isEmpty())
					{
						for (int j = 1; j < broken.size(); j++)
						{
							lines.add(broken.get(j));
						}
					}
					else
					{
						for (int j = 1; j < broken.size(); j++)
						{
							lines.add(String.format(adrLine, "", broken.get(j)));
						}
					}
				}
			}
		}

		return lines;
	}

	/**
	 * Adds the text with no line limit.
	 */
	private void addContent(List<String> all, String line, int maxCharsPerLine)
	{
		addContent(all, line, maxCharsPerLine, -1, -1);
	}

	/**
	 * Breaks the text into pieces of at most maxCharsPerLine and appends them to all. When min and
	 * max are both set, it stops at piece index max, but only after at least min pieces, and marks
	 * the previous line with " [...]"; -1 turns the limit off. Blank text adds nothing.
	 */
	private void addContent(List<String> all, String line, int maxCharsPerLine, int min, int max)
	{
		if (line.trim().isEmpty())
		{
			return;
		}
		List<String> lines = IDAStringOperations.breakLine(line, maxCharsPerLine);
		for (int i = 0; i < lines.size(); i++)
		{
			if (min != -1 && max != -1 && (i > (min - 1)) && i >= max)
			{
				// letzte Zeile: Max erreicht aber noch mehr Zeilen vorhanden
				int last = all.size() - 1;
				String lastLine = all.get(last);
				all.set(last, lastLine + " [...]");
				break;
			}
			all.add(lines.get(i));
		}
	}

	/**
	 * Runs backwards so that removing an entry does not shift entries still to be checked.
	 */
	private void removeEmptyLines(List<String> lines)
	{
		for (int i = lines.size() - 1; i >= 0; i--)
			if (lines.get(i).trim().isEmpty())
				lines.remove(i);
	}

	private void trim(List<String> lines)
	{
		for (int i = lines.size() - 1; i >= 0; i--)
			lines.set(i, lines.get(i).trim());
	}

	/**
	 * Maps null to "", so callers can call isEmpty and concatenate without null checks.
	 */
	private String getStr(Person p, ExpectedPersonKeys key)
	{
		String s = (String) p.getPropertyUserValue(key);
		if (s == null)
			return "";
		return s;
	}

	/* SONSTIGES */
	@Override
	public void setParent(BeansProcessParent parent)
	{
		
	}
	
	@Override
	public String getToolTipText()
	{
		return null;
	}

	@Override
	public String getTitle()
	{
		// Uses the persons from the last callProcess call.
		return GROUP_PRINT_TITLE.getTranslation(persons.length);
	}

	@Override
	public ImageIcon getImageIcon()
	{
		return getStaticImageIcon();
	}

	@Override
	public ValidatableContainer getParentValidatableContainer()
	{
		return Application.getApp().getMainFrame().getValidatableContainer();
	}

	@Override
	public BeanPart[] getNecessaryBeanParts()
	{
		return new BeanPart[] { BeanPart.PROPERTIES };
	}
}
