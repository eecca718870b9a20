/*
 * Checks the open-objects tab of the shared main frame: its title counts the opened beans, and its
 * header close button removes the tab together with every bean tab inside it.
 */
package ida.gui.open_beans;

import static ida.TestUi.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ida.TestStart;
import ida.TestUi;
import ida.data.instrument.Instrument;
import ida.gui.basement.MainFrame;

import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

class OpenBeansPanelTest {

	/**
	 * Closes the open objects tab through the close button of its header; new objects other tests
	 * left open unsaved are not saved ("Nein").
	 */
	private static void closeOpenObjectsTab(JTabbedPane tabs) {
		// Closes every open-objects tab through the first button in its header, and answers any
		// save question with No.
		for (int k = 0; k < tabs.getTabCount(); k++) {
			if (tabs.getComponentAt(k) instanceof OpenBeansPanel) {
				Container header = (Container) tabs.getTabComponentAt(k);
				TestUi.runAnswering(() -> TestUi.find(header, JButton.class, b -> true).doClick(),
						d -> TestUi.find(d, JOptionPane.class, p -> true).setValue(JOptionPane.NO_OPTION));
			}
		}
	}

	@Test
	void j26OpenObjectsTabCountsTheOpenedAndItsCloseClosesAll() {
		MainFrame mf = TestStart.mainFrame();
		JTabbedPane tabs = mf.getMainTabbedPane();
		closeOpenObjectsTab(tabs);
		Instrument i = TestUi.savedInstrument("Tab");
		onEdt(() -> mf.openBeans(i));
		OpenBeansPanel open = (OpenBeansPanel) tabs.getSelectedComponent();
		// One opened bean gives a count of 1 in the title.
		assertEquals("Geöffnete Objekte (1)", tabs.getTitleAt(tabs.indexOfComponent(open)));
		closeOpenObjectsTab(tabs);
		assertEquals(-1, tabs.indexOfComponent(open));
		// Closing must also empty the inner tabbed pane, not only detach it.
		assertEquals(0, open.getTabbedPane().getTabCount());
	}
}
