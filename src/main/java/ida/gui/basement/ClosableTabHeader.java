/*
 * Header component for a JTabbedPane tab: a left-aligned row of icon, title, hidden busy icon and
 * borderless close button. One propertyChange method listens to two sources, the tab component's
 * validation state and the pane's "indexForTitle" property, which carries the index of a retitled
 * tab. Both lead to updateLabelTextValidationState, which recomputes the label text and then the
 * width. Closing asks for leave permission, detaches the pane listener and removes the tab.
 */
package ida.gui.basement;

import ida.base.IDAIcons;
import ida.gui.tools.valedit.Validatable;
import ida.gui.tools.valedit.ValidatableContainer;
import ida.gui.tools.valedit.ValidationState;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import tf.base.Trans;

/**
 * Tab component with icon, title, busy indicator and close button. The title is marked with
 * "*" while the tab's component (if Validatable) has unsaved changes, and follows title changes
 * made on the tabbed pane.
 */
public class ClosableTabHeader extends JPanel implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	private static final Trans CLOSE_TAB = new Trans("CLOSE_TAB", "Schließen");

	/**
	 * The component shown in this tab: used to find the tab and, if Validatable, asked before
	 * closing.
	 */
	private final Component tabComponent;
	private final JTabbedPane parent;
	private final ValidatableContainer valCont;
	/**
	 * Unmarked title; the "*" marking exists only in the label text.
	 */
	private String title;

	private final JLabel iconLabel = new JLabel();
	private final JLabel titleLabel = new JLabel();
	private final JLabel waitLabel = new JLabel();

	/**
	 * @param valCont optional container asked before closing a component that is not Validatable
	 *            itself; a closed Validatable component is removed from it
	 */
	public ClosableTabHeader(Component tabComponent, JTabbedPane parent, String title, ValidatableContainer valCont) {
		this(tabComponent, parent, title, true, valCont, null);
	}

	/**
	 * @param initNow false if the subclass calls init() itself once its own fields are set
	 */
	public ClosableTabHeader(Component tabComponent, JTabbedPane parent, String title, boolean initNow,
			ValidatableContainer valCont, Icon icon) {
		// Two-pixel horizontal gaps and no vertical gap keep the header compact.
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		this.tabComponent = tabComponent;
		this.parent = parent;
		this.title = title;
		this.valCont = valCont;
		iconLabel.setIcon(icon);
		// init registers this header as a listener on the pane and the component, and it may use
		// subclass state, so a subclass passes false and calls it after its own fields are set.
		if (initNow) {
			init();
		}
	}

	protected void init() {
		setOpaque(false);
		// The busy icon is added now but hidden; showWaitLabel only toggles its visibility.
		waitLabel.setIcon(IDAIcons.getIcon("ajax-loader2.gif"));
		waitLabel.setVisible(false);
		JButton closeButton = new JButton(IDAIcons.getIcon("cross-icon.gif"));
		closeButton.setToolTipText(CLOSE_TAB.getTranslation());
		closeButton.setMargin(new Insets(0, 0, 0, 0));
		closeButton.setBorderPainted(false);
		closeButton.setContentAreaFilled(false);
		// Not focusable, so clicking the cross leaves the keyboard focus where it was.
		closeButton.setFocusable(false);
		closeButton.addActionListener(e -> close());
		add(iconLabel);
		add(titleLabel);
		add(waitLabel);
		add(closeButton);
		if (tabComponent instanceof Validatable) {
			((Validatable) tabComponent).addValidationStateChangedListener(this);
		}
		// The listener is removed again in close, because the pane outlives its tabs.
		parent.addPropertyChangeListener("indexForTitle", this);
		updateLabelTextValidationState();
	}

	/**
	 * Asks the component (or else the container) for leave permission, then removes the tab.
	 *
	 * @return whether the tab was closed
	 */
	protected boolean close() {
		// A Validatable component answers for itself; otherwise the container, if any, is asked;
		// with neither the tab closes unconditionally.
		Validatable v = tabComponent instanceof Validatable ? (Validatable) tabComponent : valCont;
		if (v != null && !v.checkLeaveOk()) {
			return false;
		}
		// Detaching happens only after the leave check has passed, so a refused close leaves the
		// header fully working.
		parent.removePropertyChangeListener("indexForTitle", this);
		parent.remove(tabComponent);
		if (valCont != null && tabComponent instanceof Validatable) {
			valCont.removeValidatable((Validatable) tabComponent);
		}
		return true;
	}

	public void setIcon(Icon icon) {
		iconLabel.setIcon(icon);
		ensureWidth();
	}

	public JLabel getIconLabel() {
		return iconLabel;
	}

	public void setTitle(String title) {
		this.title = title;
		updateLabelTextValidationState();
	}

	public void updateLabelTextValidationState() {
		String text = title;
		// a title already marked by its owner (as the open beans tab) is not marked twice
		if (tabComponent instanceof Validatable && title != null && !title.startsWith("*")
				&& ((Validatable) tabComponent).getValidationState() != ValidationState.NothingChanged) {
			// Example: the title "Foo" with changes pending shows as "*Foo*"; a component that is
			// not Validatable never gets stars.
			text = "*" + title + "*";
		}
		titleLabel.setText(text);
		ensureWidth();
	}

	public void showWaitLabel(boolean show) {
		waitLabel.setVisible(show);
		ensureWidth();
	}

	/**
	 * Fits the preferred width to the current contents; a height set by the caller is kept.
	 */
	public void ensureWidth() {
		// The current preferred height is saved, then the preferred size is cleared so it is
		// recomputed from the children, and only the new width is taken. A 120x20 header whose
		// title grows keeps height 20 and gets the wider width.
		int height = getPreferredSize().height;
		setPreferredSize(null);
		setPreferredSize(new Dimension(getPreferredSize().width, height));
		// revalidate makes the tabbed pane lay out its tab area again.
		revalidate();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("indexForTitle".equals(evt.getPropertyName())) {
			// Every header on the pane receives every title event; only the one whose tab index
			// equals the event's new value takes over the pane's title.
			int idx = parent.indexOfTabComponent(this);
			if (idx == -1 || !Integer.valueOf(idx).equals(evt.getNewValue())) {
				return;
			}
			title = parent.getTitleAt(idx);
		}
		// Validation state events and the matching title event both end here to refresh the label.
		updateLabelTextValidationState();
	}
}
