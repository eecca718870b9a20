/*
 * Drives VJBeanLinkEditor through two paths that both end in an opened bean tab of the main frame.
 * In the first, the editor for the OWNER link creates a person from the typed text. The new person
 * is opened in a tab, and the link then points to it. In the second, the static openBean opens a
 * given person for the BUILDER key. Both results are read back through openedPanel, which depends
 * on the selected tabs.
 */
package ida.gui.tools.valedit.editors;

import static ida.TestUi.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import ida.TestStart;
import ida.data.BeanFactory;
import ida.data.instrument.Instrument;
import ida.data.links.PersonLink;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.gui.basement.MainFrame;
import ida.gui.open_beans.BeanPanel;
import ida.gui.open_beans.OpenBeansPanel;
import ida.gui.tools.valedit.ValidationState;

import org.junit.jupiter.api.Test;

/** J28: a link field creates the linked person from the typed name, and a link opens its target. */
class VJBeanLinkEditorTest {

	/**
	 * The main tabbed pane must show the OpenBeansPanel, and that panel's selected tab is the bean
	 * panel opened last.
	 */
	private static BeanPanel<?> openedPanel(MainFrame mf) {
		OpenBeansPanel open = (OpenBeansPanel) mf.getMainTabbedPane().getSelectedComponent();
		return (BeanPanel<?>) open.getTabbedPane().getSelectedComponent();
	}

	@Test
	void j28TypedNameBecomesANewLinkedPersonAndTheLinkOpensIt() {
		MainFrame mf = TestStart.mainFrame();
		Instrument i = BeanFactory.newInstrument(false);
		Person[] linked = new Person[1];
		onEdt(() -> {
			VJBeanLinkEditor<PersonLink, Person> owner = new VJBeanLinkEditor<>(PersonLink.class, i.getPropertyKey("OWNER"));
			// The typed name is split at the first blank: "Anna" becomes the prename and "Maria
			// Geigerin" the surname.
			owner.getTextField().setText("Anna Maria Geigerin");
			owner.createNewBean(true);
			// The link value is read inside the same event-thread task that created the bean.
			linked[0] = owner.getVal().getLinkedBean();
		});
		assertEquals("Anna", linked[0].getPropertyValue(ExpectedPersonKeys.PRENAME));
		assertEquals("Maria Geigerin", linked[0].getPropertyValue(ExpectedPersonKeys.SURNAME));
		// Creating the bean also opens it, so the selected tab holds that very object, not a copy.
		assertSame(linked[0], openedPanel(mf).getBean(0));
		// the new person is marked new, so its tab offers saving at once
		assertEquals(ValidationState.ValidChange, openedPanel(mf).getValidationState());

		Person other = BeanFactory.newPerson(false);
		// openBean uses the same main-frame tabs, so the newly selected panel shows the given
		// person.
		onEdt(() -> VJBeanLinkEditor.openBean(mf, other, i.getPropertyKey("BUILDER")));
		assertSame(other, openedPanel(mf).getBean(0));
	}
}
