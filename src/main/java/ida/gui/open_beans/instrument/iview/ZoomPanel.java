/*
 * Provides the zoom bar: increase and decrease buttons that step through a fixed list of
 * percentages, a text field for a typed factor, and an apply button. Each button can be mirrored
 * as an entry in a popup menu handed in by the owner, and all of them dispatch through
 * actionPerformed by the Trans key set as action command. Every effective change of the integer
 * percent is published as a "zoomFactor" property change through a private PropertyChangeSupport.
 */
package ida.gui.open_beans.instrument.iview;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import tf.base.Trans;

public class ZoomPanel extends JPanel implements ActionListener {

	/**
	 * 
	 * This is a list of standard zoom factors (in percent)
	 */
	private final int[] standardZoomFactors = new int[] { 1, 2, 5, 10, 20, 33, 50, 65, 75, 90, 100, 110, 125, 150, 200, 500, 750, 1000, 1500,
			2500, 5000 };

	private static final long serialVersionUID = 1L;

	private final JPopupMenu popup;

	private static final Trans INCREASE_25_PERCENT = new Trans("INCREASE_25_PERCENT", "Um 25% vergrößern");

	private static final Trans DECREASE_25_PERCENT = new Trans("DECREASE_25_PERCENT", "Um 25% verkleinern");

	private static final Trans APPLY_ZOOM_FACTOR = new Trans("APPLY_ZOOM_FACTOR", "Eingetragenen Zoomfaktor anwenden");

	protected static final Trans INCREASE = new Trans("INCREASE", "Vergrößern (+)");
	protected static final Trans DECREASE = new Trans("DECREASE", "Verkleinern (-)");
	protected static final Trans APPLY = new Trans("APPLY", "Anwenden");

	private Integer zoomFactor = 100;

	protected final JTextField zoomFactorField;
	private final JButton applyButton;

	/**
	 * Kept separate from JComponent's own listener support; the overridden
	 * addPropertyChangeListener methods decide which one a listener joins.
	 */
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	public ZoomPanel(JPopupMenu popup) {
		this.popup = popup;
		add(addAction(INCREASE, INCREASE_25_PERCENT.getTranslation(),
				null, KeyEvent.VK_PLUS));
		add(addAction(DECREASE, DECREASE_25_PERCENT.getTranslation(), null,
				KeyEvent.VK_MINUS));
		zoomFactorField = new JTextField();
		zoomFactorField.setText(zoomFactor.toString() + "%");
		zoomFactorField.setColumns(5);
		add(zoomFactorField);
		applyButton = addAction(APPLY, APPLY_ZOOM_FACTOR.getTranslation(), null, KeyEvent.VK_PLUS);
		add(applyButton);
	}

	public Integer getZoomFactor() {
		return zoomFactor;
	}

	/**
	 * Updates the field text and then announces the change. zoom() compares with equals, so
	 * listeners are notified only if the value really differs.
	 */
	public void setZoomFactor(Integer zoomFactor) {
		if (this.zoomFactor == zoomFactor)
			return;// stop recursion
		Integer oldFactor = this.zoomFactor;
		this.zoomFactor = zoomFactor;
		zoomFactorField.setText(zoomFactor.toString() + "%");
		zoom(oldFactor);
	}

	public JButton getApplyButton() {
		return applyButton;
	}

	public JButton addAction(Trans tr, String desc, Icon i, Integer mnemonic) {
		String name = tr.getTranslation();
		// With a null popup only the button is created.
		if (popup != null) {
			JMenuItem actionMenuItem = new JMenuItem(name);
			actionMenuItem.addActionListener(this);
			// The Trans key, not the translated label, is the action command, so dispatch works in
			// any language.
			actionMenuItem.setActionCommand(tr.getKey());
			actionMenuItem.setIcon(i);
			popup.add(actionMenuItem);
		}
		JButton button = new JButton();
		button.setText(name);
		if (mnemonic != null)
			button.setMnemonic(mnemonic);
		button.setToolTipText(desc);
		button.setIcon(i);
		button.setActionCommand(tr.getKey());
		button.addActionListener(this);
		return button;
	}

	@Override
	public void addKeyListener(KeyListener kl) {
		super.addKeyListener(kl);
		for (int c = 0; c < getComponentCount(); c++) {
			Component comp = getComponent(c);
			if (comp instanceof JButton) {
				comp.addKeyListener(kl);
			}
		}
	}

	/**
	 * Returns the smallest standard factor above the current one: 100 gives 110 and 120 gives 125.
	 * At 5000 the last entry pairs with itself and stays 5000, and factors below 1 or above 5000
	 * match nothing and are returned unchanged.
	 */
	private int getNextZoomFactor() {
		for (int i = 0; i < standardZoomFactors.length; i++) {
			int z1 = standardZoomFactors[i];
			int z2 = standardZoomFactors.length > i + 1 ? standardZoomFactors[i + 1] : z1;
			if (zoomFactor == z1)// if z1 == zoomfaktor : return z2
				return z2;
			if (zoomFactor > z1 && zoomFactor < z2)// z1 < zoomFaktor < z2 :
													// return z2
				return z2;
		}
		return zoomFactor;
	}

	/**
	 * Returns the largest standard factor below the current one by finding the first entry not
	 * smaller: 100 gives 90, 120 gives 110 and 1 stays 1. Anything below 1 becomes 1, and above
	 * 5000 no entry matches, so the value is kept.
	 */
	private int getLastZoomFactor() {
		for (int i = 0; i < standardZoomFactors.length; i++) {
			int z1 = standardZoomFactors[i];

			if (zoomFactor <= z1)// zoomFaktor <= z1 : return previous factor
				return i > 0 ? standardZoomFactors[i - 1] : z1;
		}
		return zoomFactor;
	}

	@Override
	public void addPropertyChangeListener(
			PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		// Only the zoomFactor name is routed to the private support; any other name keeps Swing's
		// normal behaviour.
		if (propertyName.equals("zoomFactor"))
			propertyChangeSupport.addPropertyChangeListener(propertyName,
					listener);
		else
			super.addPropertyChangeListener(propertyName, listener);
	}

	@Override
	public
	void actionPerformed(ActionEvent e) {
		// Commands are compared with the Trans keys set in addAction; unknown commands are
		// ignored.
		String ac = e.getActionCommand();
		if (ac.equals(INCREASE.getKey())) {
			setZoomFactor(getNextZoomFactor());
			return;
		}
		if(ac.equals(DECREASE.getKey())) {
			setZoomFactor(getLastZoomFactor());
			return;
		}
		if(ac.equals(APPLY.getKey())) {
			applyZoom();
			return;
		}
	}

	public void applyZoom() {
		Integer oldFactor = zoomFactor;
		try {
			// Parses the typed text leniently and truncates it to int, so "150%" gives 150 and
			// "12,5 %" gives 12. The field keeps what was typed.
			zoomFactor = (int) getFloat(zoomFactorField.getText().trim());
		} catch (NumberFormatException e1) {
			zoomFactorField.setText(zoomFactor.toString()+"%");
		}
		zoom(oldFactor);
	}

	/**
	 * Keeps only digits and turns each '.' or ',' into a decimal point, dropping signs, spaces and
	 * the percent sign, so "-50%" reads as 50. An empty result or several points make parseFloat
	 * throw NumberFormatException.
	 */
	public float getFloat(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char curChar = str.charAt(i);
			if (Character.isDigit(curChar))
				sb.append(curChar);
			if (curChar == '.' || curChar == ',')
				sb.append(".");
		}
		return Float.parseFloat(sb.toString());
	}

	/**
	 * Meldet die Änderung des Zoomfaktors an die registrierten Listener.
	 * Erfolgt keine Meldung, wenn der neue Zoomfaktor dem oldValue
	 * entspricht, sodass keine Rekursion entsteht
	 * 
	 * @param oldValue der vorherige Zoomfaktor
	 */
	private void zoom(Integer oldValue) {
		if (oldValue != null && oldValue.equals(zoomFactor))
			return;
		propertyChangeSupport.firePropertyChange("zoomFactor", oldValue, zoomFactor);
	}

	/**
	 * The returned listener is not registered here; callers add it wherever key presses should
	 * zoom.
	 */
	public KeyListener createZoomKeyListener() {
		return new ZoomKeyListener();
	}

	private class ZoomKeyListener extends KeyAdapter {
		@Override
		public void keyReleased(KeyEvent e) {
			// Reacts to the typed characters '+' and '-' on key release and replays them as
			// INCREASE or DECREASE action events, so keys and buttons share one path. The event id
			// 1 is not inspected by actionPerformed.
			if (e.getKeyChar() == '+') {
				actionPerformed(new ActionEvent(ZoomPanel.this, 1, INCREASE.getKey()));
				return;
			}
			if (e.getKeyChar() == '-') {
				actionPerformed(new ActionEvent(ZoomPanel.this, 1, DECREASE.getKey()));
				return;
			}
		}
	}
}
