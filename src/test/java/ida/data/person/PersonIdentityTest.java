/*
 * Persons count as identical only when all match keys are equal. This test checks how
 * getRelatedPersons filters a candidate array by that rule. It leaves out the person itself, any
 * person already marked identical, and everyone when the first key is missing, and it stops at the
 * max count. A missing later key matches only another missing one.
 */
package ida.data.person;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ida.TestStart;
import ida.data.BeanFactory;

import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The identity matching the search for identical persons rests on: the match keys SURNAME, PRENAME
 * and BIRTH of the database settings must all be equal.
 */
public class PersonIdentityTest {

	/** An unsaved person with the given property values (key, value, key, value, ...). */
	public static Person person(String... keyValues) {
		// The argument count must be even: an odd count makes keyValues[k + 1] run past the end of
		// the array. IDs come from the factory, so every person is distinct even with equal
		// properties.
		Person p = BeanFactory.newPerson(false);
		Properties pr = new Properties();
		for (int k = 0; k < keyValues.length; k += 2) {
			pr.setProperty(keyValues[k], keyValues[k + 1]);
		}
		p.setProperties(pr);
		return p;
	}

	@Test
	void relatedPersonsAgreeInAllMatchKeys() {
		TestStart.mainFrame();
		// anna, twin and twin2 share surname and prename. twin2 also has a telephone number, which
		// is not a match key and does not keep it from matching.
		Person anna = person("SURNAME", "Abgleich", "PRENAME", "Anna");
		Person twin = person("SURNAME", "Abgleich", "PRENAME", "Anna");
		Person twin2 = person("SURNAME", "Abgleich", "PRENAME", "Anna", "TELEFON", "123");
		Person berta = person("SURNAME", "Abgleich", "PRENAME", "Berta");
		Person noPrename = person("SURNAME", "Abgleich");

		// the person itself and a different prename do not match; a missing later key matches only missing
		assertArrayEquals(new Person[] { twin, twin2 }, anna.getRelatedPersons(new Person[] { anna, twin, berta, noPrename, twin2 }, null));
		// Two persons without a prename match each other, but neither matches anna, who has one.
		Person noPrename2 = person("SURNAME", "Abgleich");
		assertArrayEquals(new Person[] { noPrename2 }, noPrename.getRelatedPersons(new Person[] { anna, noPrename, noPrename2 }, null));
		// max caps the result
		assertEquals(1, anna.getRelatedPersons(new Person[] { twin, twin2 }, 1).length);
		// without the first key there is no matching at all
		assertNull(person("PRENAME", "Anna").getRelatedPersons(new Person[] { anna }, null));
		// persons already marked identical are left out
		anna.addIdentity(twin);
		// After addIdentity(twin), only twin2 remains related, though twin still has the same
		// match keys.
		assertArrayEquals(new Person[] { twin2 }, anna.getRelatedPersons(new Person[] { twin, twin2 }, null));
	}
}
