/*
 * BeanLink fixed to Person; the second constructor links the person and stores its display name as
 * text.
 */
package ida.data.links;

import ida.data.person.Person;

public class PersonLink extends BeanLink<Person> {
	private static final long serialVersionUID = 1L;

	public PersonLink() {
		super(Person.class);
	}

	public PersonLink(Person person) {
		this();
		setBean(person);
		setText(person.getDisplayName());
	}
}
