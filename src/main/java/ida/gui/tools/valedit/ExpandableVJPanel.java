package ida.gui.tools.valedit;

import ida.base.IDAIcons;
import ida.base.IDAStringOperations;
import ida.gui.tools.Expandable;
import ida.gui.tools.valedit.editors.VJPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tf.base.Trans;

/**
 * VJPanels, that keep some smaller part of their information visible.<br/>
 * components of the left side of this panel are replaced if the state of this panel is flipped.<br/>
 * the right side of this panel enables the flipping.<br/>
 * 
 */
public abstract class ExpandableVJPanel extends VJPanel implements Expandable {

	private static final long serialVersionUID = 1L;

	private JButton expandIconButton;
	
	protected Icon  minimizedIcon;
	protected Icon  expandedIcon;
	
	/**
	 * Stays null until the first setExpanded call. Until then the flip button has no icon and the
	 * left panel is empty.
	 */
	private Boolean expanded = null;

	/**
	 * expanded component
	 */
	private Component expandedComponent;

	/**
	 * minimized component
	 */
	private Component miniComponent;
	
	/**
	 * Creates the expanded component to be used.
	 */
	abstract protected Component createExpandedComponent();
	
	private static final Trans EXPANDED_TOOL_TIP = new Trans("EXPANDED_TOOL_TIP", "Minimieren");
	private static final Trans MINIMIZED_TOOL_TIP = new Trans("MINIMIZED_TOOL_TIP", "Aufklappen und editieren");
	
	private static String expandedTT = null;
	private static String minimizedTT = null;
	
	private static String getMinimizedTT() {
		if (minimizedTT == null) {
			minimizedTT = MINIMIZED_TOOL_TIP.getTranslation();
		}
		
		return minimizedTT;
	}

	private static String getExpandedTT() {
		if (expandedTT == null) {
			expandedTT = EXPANDED_TOOL_TIP.getTranslation();
		}
		
		return expandedTT;
	}

	private JButton extraButton = null;
	/**
	 * Left Panel (main information)
	 */
	private JPanel leftPanel;
	
	/**
	 * Right panel (buttons)
	 */
	private JPanel rightPanel;

	protected JLabel mini;

	/**
	 * @param minimizable
	 *            <code>true</code> iff the panel gets a button to switch between minimized and expanded state.
	 * @param delegate
	 *            the validatable passed to the super class.
	 */
	public ExpandableVJPanel(boolean minimizable, Validatable delegate) {
		super(delegate);
		
		initBasicLayout(minimizable);
	}
	
	/**
	 * inits the basic layout of this, adds the flip button, if not deactivated.
	 * @param minimizable
	 *            <code>true</code> iff the flip button is added.
	 */
	private void initBasicLayout(boolean minimizable) {
		// Only the minimizable layout creates rightPanel. Without it, setExpanded never allows the
		// minimized state.
		if (minimizable) {
			leftPanel = new JPanel();
			
			// this specifies the overall layout: 2 columns, 1 row
			this.setLayout(new TableLayout(new double[][] {
				{TableLayout.FILL, 18.0}, {TableLayout.PREFERRED}
			}));

			add(leftPanel, "0,0");
			
			rightPanel = new JPanel();
			rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
			rightPanel.add(getExpandIconButton());
			
			add(rightPanel, "1,0");
		} else {
			// Content goes straight into this panel, and no flip button exists.
			leftPanel = this;
		}

		leftPanel.setLayout(new BorderLayout());
	}
	
	/**
	 * Adds the extra button if the right panel is present (not constrained to minimized only).
	 * @param button
	 *            the button to add.
	 * @return <code>true</code> iff the extra was added.
	 */
	public boolean addExtraButton(JButton button) {
		// extraButton is only assigned when rightPanel exists, so removing it here never touches a
		// null panel. Each call replaces the previous extra button.
		if (extraButton != null) {
			rightPanel.remove(extraButton);
		}
		
		if (rightPanel == null) {
			return false;
		}
		
		extraButton = button;
		
		// Index 0 puts the extra button above the flip button in the vertical box.
		rightPanel.add(extraButton, null, 0);
		return true;
	}
	
	/**
	 * Creates the mini component to be shown in minimized mode
	 * @return the mini component for this panel.
	 */
	protected Component createMinimizedComponent() {
		// Kept in mini so updateMiniComponent can set its text. An override that does not assign
		// mini turns updateMiniComponent into a no-op.
		mini = new JLabel();
		return mini;
	}
	
	/**
	 * Returns an abbreviated version of this panel, shown if minimized, see createMinimizedComponent().
	 * @return a short text for the display in the mini component
	 */
	protected abstract String getMiniCompText();

	/**
	 * Sets the mini text to the result of getMiniCompText()
	 */
	protected void updateMiniComponent() {
		if (mini == null) {
			return;
		}
		
		String text = getMiniCompText();
		
		mini.setText(IDAStringOperations.toHTML(text));
	}

	/**
	 * Returns the expanded component (lazy created)
	 * @return the expanded component.
	 */
	private Component getExpandedComp() {
		// createExpandedComponent may return null; initExpanded and initMinimized tolerate that.
		if (expandedComponent == null) {
			expandedComponent = createExpandedComponent();
		}
		
		return expandedComponent;
	}

	/**
	 * Returns the minimized component (lazy created)
	 * @return the minimized component.
	 */
	private Component getMinimizedComp() {
		if (miniComponent == null) {
			miniComponent = createMinimizedComponent();
		}
		
		return miniComponent;
	}

	/**
	 * The button to press to switch from mini to expanded and vice versa.
	 * @return the flip button.
	 */
	protected JButton getExpandIconButton() {
		if (expandIconButton == null) {
			expandIconButton = new JButton();
			Icon expIcon = getExpandedIcon();
			Icon miniIcon = getMinimizedIcon();
			// The size fits the larger icon, at least 12, plus 2. Example: 16x16 icons give 18x18,
			// and 8x10 icons give 14x14.
			int height = Math.max(12, Math.max(expIcon.getIconHeight(), miniIcon.getIconHeight()))+2;
			int width = Math.max(12, Math.max(expIcon.getIconWidth(), miniIcon.getIconWidth()))+2;
			
			expandIconButton.setPreferredSize(new Dimension(width, height));
			// Does nothing while expanded is still null.
			updateExpandButton();
			expandIconButton.addActionListener((ae) -> setExpanded(!expanded));
		}
		
		return expandIconButton;
	}

	/**
	 * Updates the icon of the flip button.
	 */
	private void updateExpandButton() {
		if (expanded == null) {
			return;
		}
		
		if (expandIconButton == null) {
			return;
		}
		
		expandIconButton.setIcon(expanded ? getExpandedIcon() : getMinimizedIcon());
		expandIconButton.setToolTipText(expanded ? getExpandedTT() : getMinimizedTT());
	}

	/**
	 * Returns the minimized icon.
	 * @return an icon.
	 */
	protected Icon getMinimizedIcon() {
		if (minimizedIcon == null) {
			minimizedIcon = IDAIcons.getIcon("expand-small-gold.png");
		}
		
		return minimizedIcon;
	}

	/**
	 * Returns the expanded icon.
	 * @return an icon.
	 */
	protected Icon getExpandedIcon() {
		if (expandedIcon == null) {
			expandedIcon = IDAIcons.getIcon("collapse-small-gold.png");
		}
		
		return expandedIcon;
	}

	@Override
	public void setExpanded(boolean newExpanded) {
		// without the right panel there is no way back, so stay expanded
		if (!newExpanded && rightPanel == null) {
			newExpanded = true;
		}
		
		Boolean oldExpanded = expanded;
		// return, iff nothing is changed
		if (oldExpanded != null && oldExpanded == newExpanded) {
			return;
		}
		
		// perform the changes
		expanded = newExpanded;
		updateExpandButton();
		
		if (expanded) {
			initExpanded();
		} else {
			initMinimized();
		}
		
		// Runs after the left component was swapped, so the new content is laid out.
		validateLayoutParent();
	}

	/**
	 * Leaves the expanded component alone in CENTER of leftPanel. It is added only if not already
	 * present, and the mini component is created even if never shown.
	 */
	protected void initExpanded() {
		Component expandedComp = getExpandedComp();
		boolean found = false;

		Component miniComp = getMinimizedComp();
		for (int c = 0; c < leftPanel.getComponentCount(); c++) {
			Component comp = leftPanel.getComponent(c);
			if (expandedComp != null && comp == expandedComp) {
				found = true;
			} else if (comp == miniComp) {
				leftPanel.remove(miniComp);
			}
		}
		
		if (!found && expandedComp != null) {
			leftPanel.add(expandedComp, BorderLayout.CENTER);
		}
	}
	
	protected void initMinimized() {
		Component miniComp = getMinimizedComp();
		// Refreshes the text before the mini component becomes visible.
		updateMiniComponent();
		boolean found = false;

		Component expandedComp = getExpandedComp();
		for (int c = 0; c < leftPanel.getComponentCount(); c++) {
			Component comp = leftPanel.getComponent(c);
			if (miniComp != null && comp == miniComp) {
				found = true;
			} else if (comp == expandedComp) {
				leftPanel.remove(expandedComp);
			}
		}
		
		if (!found && miniComp != null) {
			leftPanel.add(miniComp, BorderLayout.CENTER);
		}
	}

	@Override
	public boolean isExpanded() {
		return expanded;
	}

	@Override
	public void setEditable(boolean editable) {
		// Only the flip button follows the editable flag; the left content is not touched.
		getExpandIconButton().setEnabled(editable);
	}

}
