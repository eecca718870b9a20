/*
 * Extends the protocol chooser panel with two more filters: a checkbox that hides float-type
 * entries, and a text field that keeps only entries whose full name or ID contains the typed text.
 * getFilterPanel lazily adds both controls to the inherited filter panel and registers this panel
 * as a listener, so each edit of the search text calls filter(). filterChanged compares the
 * controls with the values last stored by updateProperties, and filterByType and createNodeObject
 * apply those stored values. The north component also gets a small close button, which
 * getCloseButton exposes to callers.
 */
package ida.gui.base_components.protocol;

import ida.base.IDAIcons;
import ida.data.instrument.Instrument;
import ida.protocols.ProtocolEntry;
import ida.protocols.ProtocolEntryType;

import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import tf.base.Trans;

public class ChooseProtocolSearchPanel extends ChooseProtocolPanel implements DocumentListener
{

	private static final long serialVersionUID = 1L;

	private static final Trans SHOW_FLOATS = new Trans("SHOW_FLOATS", "Zahlenfelder");
	private static final Trans SHOW_FLOATS_TOOLTIP = new Trans("SHOW_FLOATS_TOOLTIP",
					"Einblenden von Feldern, die Zahlenwerte enthalten");

	private static final Trans SEARCH_WORD = new Trans("SEARCH_WORD", "Suche:");
	private static final Trans SEARCH_WORD_TOOLTIP = new Trans("SEARCH_WORD_TOOLTIP",
					"Suche nach Messwerten mit bestimmten Namensinhalten");

	/**
	 * Null until first read; isShowFloats then sets it from showFloatsInitial, which returns true.
	 */
	private Boolean filter_showFloats;

	private static boolean showFloatsInitial()
	{
		// TODO: systemabhängig?
		return true;
	}

	/**
	 * Null means there is no search term; updateProperties stores empty text as null.
	 */
	private String filter_searchWord = null;
	private JCheckBox showFloatsBox;
	private JTextField searchWordTextField;

	private JButton closeButton;

	public ChooseProtocolSearchPanel(Trans northLabelText, Trans... actions)
	{
		// Passes null instruments to the superclass, whereas the other constructor passes a null
		// label.
		super(null, northLabelText, actions);
	}

	@Override
	protected JComponent createNorthComponent()
	{
		JPanel northPanel = new JPanel(new BorderLayout());

		JComponent c = super.createNorthComponent();
		northPanel.add(c, BorderLayout.CENTER);

		northPanel.add(getCloseButton(), BorderLayout.EAST);

		return northPanel;
	}

	public JButton getCloseButton()
	{
		if (closeButton == null)
		{
			closeButton = new JButton();
			closeButton.setIcon(IDAIcons.getIcon("cross-icon.gif"));
			closeButton.setPreferredSize(new Dimension(18, 18));
		}
		return closeButton;
	}

	public ChooseProtocolSearchPanel(Instrument[] instruments, Trans... actions)
	{
		super(instruments, null, actions);
	}

	@Override
	protected JPanel getFilterPanel()
	{
		// Built only on the first call; later calls return the cached panel.
		if (fPanel == null)
		{
			fPanel = super.getFilterPanel();
			// filterPosIdx continues from where the superclass left it, so each added control
			// takes the next free slot; two slots are used here.
			FLP[] filterPos = super.getFilterPositions();

			showFloatsBox = new JCheckBox();
			JLabel showFloatsFilterLabel = new JLabel(SHOW_FLOATS.getTranslation() + ":");
			String showFloatsToolTip = SHOW_FLOATS_TOOLTIP.getTranslation();
			showFloatsBox.setToolTipText(showFloatsToolTip);
			showFloatsFilterLabel.setToolTipText(showFloatsToolTip);

			fPanel.add(showFloatsFilterLabel, filterPos[filterPosIdx].label);
			fPanel.add(showFloatsBox, filterPos[filterPosIdx].comp);
			filterPosIdx++;

			searchWordTextField = new JTextField();
			JLabel searchWordLabel = new JLabel(SEARCH_WORD.getTranslation());
			String searchWordToolTip = SEARCH_WORD_TOOLTIP.getTranslation();
			searchWordTextField.setToolTipText(searchWordToolTip);
			searchWordLabel.setToolTipText(searchWordToolTip);

			JPanel searchPanel = new JPanel(new BorderLayout());
			searchPanel.add(searchWordLabel, BorderLayout.WEST);
			searchPanel.add(searchWordTextField, BorderLayout.CENTER);
			TableLayoutConstraints label = filterPos[filterPosIdx].label;
			TableLayoutConstraints comp = filterPos[filterPosIdx].comp;
			// The search panel spans from the label's first column to the component's first
			// column, and from the label's first row to the component's last row, merging both
			// slots into one cell.
			TableLayoutConstraints all = new TableLayoutConstraints();
			all.col1 = label.col1;
			all.col2 = comp.col1;
			all.row1 = label.row1;
			all.row2 = comp.row2;
			fPanel.add(searchPanel, all);
			filterPosIdx++;

			// The selection is set before the listeners are added, so this initial value does not
			// trigger a filter pass.
			showFloatsBox.setSelected(isShowFloats());
			showFloatsBox.addChangeListener(this);
			searchWordTextField.getDocument().addDocumentListener(this);
		}
		return fPanel;
	}

	@Override
	protected boolean filterChanged()
	{
		// True when the inherited filters, the checkbox or the search text differ from the values
		// last stored by updateProperties.
		return super.filterChanged() || showFloatsBox.isSelected() != filter_showFloats
						|| searchChanged();
	}

	protected boolean searchChanged()
	{
		String newS = searchWordTextField.getText();
		// A null stored term with an empty field counts as unchanged; any other difference counts
		// as a change, so clearing a stored "ab" to "" returns true.
		if (filter_searchWord == null)
		{
			if (newS == null || newS.isEmpty())
			{
				return false;
			}
		}

		return newS == null || !newS.equals(filter_searchWord);
	}

	@Override
	protected void updateProperties()
	{
		super.updateProperties();
		filter_showFloats = showFloatsBox.isSelected();
		filter_searchWord = searchWordTextField.getText();
		// Empty text is stored as null so that createNodeObject skips the search test.
		if (filter_searchWord.isEmpty())
		{
			filter_searchWord = null;
		}
	}

	@Override
	protected boolean filterByType(ProtocolEntryType type)
	{
		// Float entries are rejected here only when the flag is off; every other decision is left
		// to the superclass.
		if (!isShowFloats() && type == ProtocolEntryType.FLOAT)
		{
			return false;
		}
		return super.filterByType(type);
	}

	protected boolean isShowFloats()
	{
		if (filter_showFloats == null)
		{
			filter_showFloats = showFloatsInitial();
		}
		return filter_showFloats;
	}

	/**
	 * All three document events call filter(), so typing, deleting and attribute changes each run
	 * the filtering again.
	 */
	@Override
	public void insertUpdate(DocumentEvent e)
	{
		filter();
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		filter();
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		filter();
	}

	@Override
	protected ProtocolNodeObject createNodeObject(ProtocolEntry vpEntry, int[] count)
	{
		if (filter_searchWord != null && !filter_searchWord.isEmpty())
		{
			// The term is matched case-sensitively against the full name joined directly to the
			// ID, so a match can also span the join between them.
			StringBuilder searchIn = new StringBuilder(vpEntry.getFullName(true));
			searchIn.append(vpEntry.getID());
			if (!searchIn.toString().contains(filter_searchWord))
			{
				// Entries that do not match yield null instead of a node; only matching entries
				// reach the superclass.
				return null;
			}
		}
		return super.createNodeObject(vpEntry, count);
	}
}
