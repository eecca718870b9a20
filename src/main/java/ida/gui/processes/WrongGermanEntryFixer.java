/*
 * Lets the user pick beans and keeps only the Person instances. It clears nationality and language
 * for those whose nationality is "Deutschland" and whose language value is a single
 * CombinedIDAProperty rendering as "de;1". Changes are made in memory first; after a confirmation
 * only the properties part of each changed person is saved, and the number of successful saves is
 * reported.
 */
package ida.gui.processes;

import ida.base.gui.basement.UMH;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.data.properties.CombinedIDAProperty;
import ida.io.persistence.PersistenceMakros;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

/**
 * Entfernt Nationalität und Muttersprache für alle ausgewählten Personen, die
 * als Deutschland/deutsch eingetragen sind.
 */

public class WrongGermanEntryFixer {

	/**
	 * Fragt die Personen ab, korrigiert die Einträge und speichert nach
	 * Rückfrage.
	 */
	public WrongGermanEntryFixer() {
		IDABean[] toFix = BeanChooser
				.chooseIDABeans("Bei welchen Personen sollen unnötige Deutschland-Nationalitäten und Spracheinträge entfernt werden?", "Korrektur Deutschlandeinträge");

		if (toFix == null || toFix.length == 0) {
			UMH.info("Keine Personen ausgewählt: Abbruch");
			return;
		} else {
			List<Person> list = new ArrayList<Person>();

			for (IDABean b : toFix) {
				if (b instanceof Person) {
					list.add((Person) b);
				}
			}

			if (list.isEmpty()) {
				UMH.info("Keine Personen ausgewählt: Abbruch");
				return;
			}

			List<Person> toSave = new ArrayList<Person>();
			// Persons with any other nationality, several language entries or a language value of
			// another type are left untouched.
			for (Person p : list) {
				Object nation = p
						.getPropertyUserValue(ExpectedPersonKeys.NATIONALITY);

				if (nation != null && nation.equals("Deutschland")) {
					Object langs = p
							.getPropertyUserValue(ExpectedPersonKeys.LANGUAGE);
					if (langs != null && langs instanceof CombinedIDAProperty[]) {
						CombinedIDAProperty[] l = (CombinedIDAProperty[]) langs;
						if (l.length == 1) {
							CombinedIDAProperty lang = l[0];
							if (lang.toString().equals("de;1")) {
								p.setPropertyValue(ExpectedPersonKeys.LANGUAGE,
										null);
								p.setPropertyValue(
										ExpectedPersonKeys.NATIONALITY, null);
								toSave.add(p);
							}
						}
					}
				}
			}
			if (toSave.isEmpty()) {
				UMH.info("Keine Vorkommnisse");
				return;
			}

			String question = toSave.size()
					+ " Personen wurden verändert: Entfernung von Nationalität und"
					+ " Muttersprache deutsch.\nJetzt speichern?";
			// Cancelling (null) or any answer other than the translated YES leaves the cleared
			// values only in memory.
			String result = UMH.ask(Level.INFO, question, null, true);
			if (result == null)
				return;
			if (!result.equals(UMH.YES.getTranslation()))
				return;

			PersistenceMakros pk = PersistenceMakros.getInstance();
			int saved = 0;
			for (Person p : toSave) {
				// saveBean's boolean result is counted, so the final message shows, for example,
				// "3 von 4" when one of four saves fails.
				if (pk.saveBean(p, false, false, BeanPart.PROPERTIES))
					saved++;
			}
			UMH.info(saved + " von " + toSave.size() + " erfolgreich gespeichert.");
		}
	}
}
