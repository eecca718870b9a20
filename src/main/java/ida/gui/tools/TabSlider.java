/*
 * Moves the selection of a tabbed pane one tab at a time through back and next buttons, wrapping
 * from the last tab to the first and the other way round. The getters create the buttons lazily
 * and register this object as their action listener and key listener. actionPerformed tells the
 * two buttons apart by their action command. As a change listener on the pane, it hides and
 * disables a button when no tab lies in its direction, unless circle mode is set. Releasing an
 * arrow key on a button clicks the matching button, and TAB clicks next.
 */
package ida.gui.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tf.base.Trans;

public class TabSlider extends KeyAdapter implements ActionListener, ChangeListener {


	private static final Trans NEXT = new Trans("NEXT", "weiter");
	private static final Trans BACK = new Trans("BACK", "zurück");

	private final JTabbedPane tabPane;
	/**
	 * The labels are also the action commands that actionPerformed matches, so a button and these
	 * fields must carry the same text.
	 */
	private String nextStr = NEXT.getTranslation();
	private String backStr = BACK.getTranslation();
	private Icon backIcon = null;
	private Icon nextIcon = null;
	private boolean circle;

	public TabSlider(JTabbedPane tabPane, boolean circle) {
		this.tabPane = tabPane;
		tabPane.addChangeListener(this);
		this.circle = circle;
		
		tabPane.setFocusTraversalKeysEnabled(false);		// verhindert weiterschalten mit TAB - nutze stattdessen ALT+{-->, <--}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String ac = e.getActionCommand();
		if (ac.equals(nextStr)) {
			next();
		} else if (ac.equals(backStr)) {
			back();
		}
	}

	/**
	 * Steps one tab left. From the first tab, or with no selection (index -1), it jumps to the
	 * last tab.
	 */
	private void back() {
		int sel = tabPane.getSelectedIndex();
		if (sel - 1 < 0) {
			tabPane.setSelectedIndex(tabPane.getTabCount() - 1);
		} else {
			tabPane.setSelectedIndex(sel - 1);
		}
	}

	/**
	 * Steps one tab right. From the last tab, for example index 4 of 5, it jumps back to index 0.
	 */
	private void next() {
		int sel = tabPane.getSelectedIndex();
		if (sel + 1 >= tabPane.getTabCount()) {
			tabPane.setSelectedIndex(0);
		} else {
			tabPane.setSelectedIndex(sel + 1);
		}
	}

	private JButton backButton = null;
	private JButton nextButton = null;

	/**
	 * Builds the button on the first call and returns the same instance on later calls. The
	 * mnemonic binds the right arrow with the platform's mnemonic modifier.
	 */
	public JButton getNextButton() {
		if (nextButton == null) {
			nextButton = new JButton(nextStr);

			nextButton.setActionCommand(nextStr);
			nextButton.addKeyListener(this);
			
			nextButton.setMnemonic(KeyEvent.VK_RIGHT);
			
			nextButton.addActionListener(this);
		}

		return nextButton;
	}

	public JButton getBackButton() {
		if (backButton == null) {
			backButton = new JButton(backStr);
			backButton.setActionCommand(backStr);
			backButton.addKeyListener(this);
			
			backButton.setMnemonic(KeyEvent.VK_LEFT);

			backButton.addActionListener(this);
		}
		return backButton;
	}

	/**
	 * Both buttons must already exist through their getters, because both fields are used here
	 * without a null check.
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		int kc = e.getKeyCode();
		if (kc == KeyEvent.VK_LEFT) {
			backButton.doClick();
		} else if (kc == KeyEvent.VK_RIGHT || kc == KeyEvent.VK_TAB) {
			nextButton.doClick();
		}
	}

	// GETTER & SETTER

	public String getNextStr() {
		return nextStr;
	}

	public void setNextStr(String nextStr) {
		this.nextStr = nextStr;
	}

	public String getBackStr() {
		return backStr;
	}

	public void setBackStr(String backStr) {
		this.backStr = backStr;
	}

	public Icon getBackIcon() {
		return backIcon;
	}

	public void setBackIcon(Icon backIcon) {
		this.backIcon = backIcon;
	}

	public Icon getNextIcon() {
		return nextIcon;
	}

	public void setNextIcon(Icon nextIcon) {
		this.nextIcon = nextIcon;
	}

	public boolean isCircle() {
		return circle;
	}

	public void setCircle(boolean circle) {
		this.circle = circle;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Buttons are hidden at the ends only outside circle mode. With 5 tabs and index 3
		// selected, 5 - 3 = 2 > 1, so next stays shown; at index 4 the difference is 1, so next is
		// hidden. A button that does not exist yet is skipped and gets its state on the next
		// change.
		if (!circle) {
			int sel = tabPane.getSelectedIndex();
			int gesamt = tabPane.getTabCount();

			if (nextButton != null) {
				boolean hasNext = gesamt - sel > 1;
				nextButton.setEnabled(hasNext);
				nextButton.setVisible(hasNext);
			}
			if (backButton != null) {
				boolean hasLast = sel > 0;
				backButton.setEnabled(hasLast);
				backButton.setVisible(hasLast);
			}
		}
	}

}
