/*
 * Swing panel for one detail filter row: the user picks a property key, an operator and a compare
 * value, and getVal turns those choices into a GIFilter. The value editor is swapped whenever the
 * key or operator changes. A plain text field is used for CONTAINS, array or free-text String
 * keys, and a type-specific editor is used otherwise. Any value already typed is carried over to
 * the new editor where possible. Every edit calls the main filter panel's filterChange, and editor
 * swaps also ask it to update its height, so the panel depends on that owner for refiltering and
 * layout.
 */
package ida.gui.base_components.property_table;

import ida.data.IDABean;
import ida.data.properties.CombinedIDAProperty;
import ida.expressions.Operator;
import ida.gui.base_components.editors.EditorSupport;
import ida.gui.tools.refl.AutoEditMode;
import ida.gui.tools.refl.TypeConverter;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.editors.VJCombinedEditor;
import ida.gui.tools.valedit.editors.VJComboBox;
import ida.gui.tools.valedit.editors.VJPanel;
import ida.gui.tools.valedit.editors.VPhotoEditorPanel;
import ida.properties.PropertyKey;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class GeneralInfosFilterPanel extends VJPanel
{
    private static final Logger log = Logger.getLogger(GeneralInfosFilterPanel.class);

    private final static int DETAIL_FILTER_COMP_HEIGHT = 28;
    private static final long serialVersionUID = 1L;
    private static final Trans DETAIL_GENERAL_INFOS = new Trans("DETAIL_GENERAL_INFOS", "Detailfilter allg. Informationen (%s):");
    private static final Trans GENERAL_INFO_COMBOBOX_TOOLTIP = new Trans("GENERAL_INFO_COMBOBOX_TOOLTIP", "Auswahl der Vergleichskategorie");
    private static final Trans GI_SECOND_VALUE_TEXTFIELD_TOOLTIP = new Trans("GI_SECOND_VALUE_TEXTFIELD_TOOLTIP", "Vergleichswert: Zahl, Text");
    
    
    
    private JPanel giOperatorChoicePanel;

    private JComboBox<Operator> giOperatorComboBox;

    private VJComboBox<PropertyKey<?>> generalInfoComboBox;

    private JTextField secondValueTextField;
    private JComponent secondValueEditComponent;

    
    private final AbstractPropertyObjectTableFilterPanel mainFilterPanel;

    private final TableLayout layout;
    /**
     * Six layout columns: column 1 holds the label, 2 the key box, 3 the operator, and 4 the value
     * editor, with fill columns on both sides.
     */
    public static final double[] cols = {
    		TableLayout.FILL
    		, 200
    		, 200
    		, TableLayout.PREFERRED
    		, 200
    		, TableLayout.FILL};
    /**
     * nr is only inserted into the label text, for example "(2)" for the second detail filter.
     */
    public GeneralInfosFilterPanel(AbstractPropertyObjectTableFilterPanel mainFilterPanel, int nr)
    {
    	this.mainFilterPanel = mainFilterPanel;

    	double[] rows = {
    			TableLayout.FILL
    			, TableLayout.PREFERRED
    			, TableLayout.FILL};
        layout = new TableLayout(new double[][]
        {
          cols, 
          rows,
        });
        setLayout(layout);
        
		add(new JLabel(DETAIL_GENERAL_INFOS.getTranslation(nr)), "1,1");
        JPanel giPanel = new JPanel(new TableLayout(new double[][] {
        	{TableLayout.PREFERRED}
        	, {TableLayout.FILL, TableLayout.PREFERRED, TableLayout.FILL}}));
		giPanel.add(getGeneralInfoComboBox(), "0,1");
		add(giPanel, "2,1");
        JPanel opPanel = new JPanel(new TableLayout(new double[][] {
        	{TableLayout.FILL}
        	, {TableLayout.FILL, TableLayout.PREFERRED, TableLayout.FILL}}));
		opPanel.add(getGIOperatorChoicePanel(), "0,1");
        add(opPanel, "3,1");
        // Starts with the text field as the value editor, so secondValueEditComponent is never
        // null after construction.
        setSecondValueEditComp(getSecondValueTextField());
	}

    
    @Override
    public void setVal(Object val)
    {
    	// A null value resets the panel; the instanceof check below is then false, so nothing else
    	// happens.
    	if(val == null)
    		clearFilter();
		
		if(val instanceof GIFilter<?>)
    	{
			@SuppressWarnings("unchecked")
			GIFilter<? extends IDABean> gf = (GIFilter<? extends IDABean>) val;
    		PropertyKey<?>[] keys = gf.getKeys();
    		// Only the first key is shown, because this panel edits just one key.
    		getGeneralInfoComboBox().setSelectedItem(keys != null && keys.length > 0 ? keys[0] : null);
    		giOperatorComboBox.setSelectedItem(gf.getComparisonType());
    		
		    Object compareValue = gf.getC2();
		    if (secondValueEditComponent instanceof ValidatableElement)
		    {
		    	ValidatableElement ve = (ValidatableElement) secondValueEditComponent;
		    	ve.setVal(compareValue);
		    }
		    else if (secondValueEditComponent instanceof JTextComponent)
			{
				((JTextComponent) secondValueEditComponent).setText(compareValue != null ? compareValue.toString() : null);
			}
    	}
	}

	private void clearFilter()
    {
		getGeneralInfoComboBox().setSelectedItem(null);
		JTextField stf = getSecondValueTextField();
		stf.setText("");
		giOperatorComboBox.setSelectedItem(Operator.CONTAINS);
		// Puts the text field back in case a type-specific editor was active.
		setSecondValueEditComp(stf);
    }

 

	@Override
	public Object getVal()
	{
		// Builds a new filter on each call, using the case setting of the main panel; it is null
		// when the key or operator is unset.
		return getGIDetailFilter(mainFilterPanel.isCaseSensitive());
	}

	@Override
	public JComponent getMainComponent()
	{
		return this;
	}

	/**
	 * Created lazily and once; the single document listener added here is why
	 * updateSecondValueEditComp does not add another one to this field.
	 */
	private JTextField getSecondValueTextField()
	{
		if(secondValueTextField == null)
		{
			secondValueTextField = new JTextField();
			mainFilterPanel.assignEnterToFilter(secondValueTextField);
			secondValueTextField.setColumns(10);
			secondValueTextField.setToolTipText(GI_SECOND_VALUE_TEXTFIELD_TOOLTIP.getTranslation());
			
			secondValueTextField.getDocument().addDocumentListener(new FilterDocumentListener());
			
			Dimension size = new Dimension(100, DETAIL_FILTER_COMP_HEIGHT);
			secondValueTextField.setMaximumSize(size);
			secondValueTextField.setPreferredSize(size);
		}
		return secondValueTextField;
	}
	
    /**
     * Replaces the value editor in layout column 4. The old component must be removed from both
     * the TableLayout and the container, or it would stay in the layout. The old editor's value is
     * copied into the new one only when the two differ, and failed conversions are just logged.
     */
    private void setSecondValueEditComp(JComponent newEditComp)
	{
		JComponent oldEditComp = secondValueEditComponent;
		if(newEditComp == null && oldEditComp == null)
			return;
		if(newEditComp.equals(oldEditComp))
			return;
		
		if(oldEditComp != null)
		{
			layout.removeLayoutComponent(oldEditComp);
			remove(oldEditComp);
		}
		secondValueEditComponent = newEditComp;
		
		Object valOld = getVal(oldEditComp);
		Object valNew = getVal(newEditComp);
		if(isDifferent(valOld, valNew))
		{
			try
			{
				setVal(newEditComp, valOld);
			}
			catch(Exception e)
			{
				log.warn("error settings value '" + valOld + "' of type '" + (valOld != null? valOld.getClass() : "") + "' to editor of type " + newEditComp.getClass(), e);
			}
		}	
		int pref = secondValueEditComponent.getPreferredSize().height;
		// Row 1 takes the new editor's preferred height, so taller editors enlarge the panel, and
		// the main panel is then told to resize.
		layout.setRow(1, pref);
		add(secondValueEditComponent, "4,1");
		updateUI();
		mainFilterPanel.updateHeight(true);
	}

	/**
	 * Null-safe inequality: two nulls count as equal.
	 */
	private boolean isDifferent(Object valOld, Object valNew)
	{
		if(valOld == null)
    		return valNew != null;
    	return !valOld.equals(valNew);
	}


	@SuppressWarnings("unchecked")
	private void setVal(JComponent editComp, Object val)
	{
		if(editComp instanceof JTextComponent)
		{
			// Text components receive the display-string form of the value, or an empty string for
			// null.
			String str = val != null ? TypeConverter.convertToDisplayString(val) : "";
			((JTextComponent) editComp).setText(str);
		}
		else if (editComp instanceof ValidatableElement)
		{
			// A combined property goes whole to a VJCombinedEditor; any other validatable editor
			// receives its display string instead.
			if (val != null && val instanceof CombinedIDAProperty)
			{
				CombinedIDAProperty cp = (CombinedIDAProperty)val;
				
				
				if (editComp instanceof VJCombinedEditor)
				{
					VJCombinedEditor editor = (VJCombinedEditor)editComp;
					editor.setVal(cp);
				}
				else
				{
					ValidatableElement ve = (ValidatableElement) editComp;
					ve.setVal(val != null ? TypeConverter.convertToDisplayString(val) : "");
				}
			}
			else 
			{
				ValidatableElement ve = (ValidatableElement) editComp;
				ve.setVal(val);
			}
		}
		
	}
	

	/**
	 * Text components return their text and validatable editors their value; any other component
	 * returns null.
	 */
	private Object getVal(JComponent editComp)
	{
		if(editComp instanceof JTextComponent)
		{
			return ((JTextComponent)editComp).getText();
		}
		else if(editComp instanceof ValidatableElement)
		{
			ValidatableElement ve = (ValidatableElement) editComp;
			return ve.getVal();
		}
		return null;
	}
    
    /**
     * Every document change, including attribute changes, triggers a refilter.
     */
    class FilterDocumentListener implements DocumentListener
	{
		@Override
		public void changedUpdate(DocumentEvent e)
		{
			filterChange();
		}

		@Override
		public void insertUpdate(DocumentEvent e)
		{
			filterChange();
		}

		@Override
		public void removeUpdate(DocumentEvent e)
		{
			filterChange();
		}
	}
    
    
	private VJComboBox<PropertyKey<?>> getGeneralInfoComboBox()
	{
		if(generalInfoComboBox == null)
		{
			// The key choices come from the table panel's property definition; a key change
			// rebuilds the value editor.
			generalInfoComboBox = EditorSupport.createPropertyKeyEditor(mainFilterPanel.getTablePanel().getPropertyObjectDefinition(), true); 
			generalInfoComboBox.setPreferredSize(new Dimension(200, DETAIL_FILTER_COMP_HEIGHT));
			generalInfoComboBox.setToolTipText(GENERAL_INFO_COMBOBOX_TOOLTIP.getTranslation());
			generalInfoComboBox.addActionListener(e -> updateSecondValueEditComp());
		}
		return generalInfoComboBox;
	}
	
	protected void updateSecondValueEditComp()
    {
        JComponent newEditor;
        // Reads the item at the selected index, which gives null when nothing is selected.
        PropertyKey<?> chosenKey = generalInfoComboBox.getItemAt(generalInfoComboBox.getSelectedIndex());
        // With no key or the CONTAINS operator, free text is entered, so the text field is used.
        if(chosenKey == null || getOperator() == Operator.CONTAINS)
        {
        	newEditor = getSecondValueTextField();
        }
        else
        {
	        Class<?> pc = chosenKey.getPropertyClass();
			if(pc.isArray())
			{
				newEditor = getSecondValueTextField();
			}
	        else if(pc == String.class && !chosenKey.isEnumeration())
	        {
				newEditor = getSecondValueTextField();
	        }
	        else
	        {
		        // A key in SHOW mode gets a generic editor for its class instead of the
		        // key-specific one.
		        if(chosenKey.getEditMode() == AutoEditMode.SHOW)
		        {
		        	newEditor = (JComponent) EditorSupport.getEditCompForClass(pc, false); 
		        }
		        else
		        {
		        	newEditor = (JComponent) EditorSupport.createEditComponent(chosenKey);
		        }
				if(newEditor instanceof VPhotoEditorPanel)
					((VPhotoEditorPanel) newEditor).setPhotoLabelVisible(false);
	        }
        }
        // Type-specific editors are new components, so they need filter listeners; the shared text
        // field already has one.
        if(newEditor != getSecondValueTextField())
        {
			addDocumentListener(newEditor);
        }
		setSecondValueEditComp(newEditor);
		filterChange(); 
    }

	/**
	 * Walks the component tree and attaches a listener to each text component it finds, so
	 * composite editors also refilter while typing.
	 */
	private void addDocumentListener(Component editor)
	{
		if (editor instanceof JComponent)
		{
			JComponent jeditor = (JComponent) editor;
			if (jeditor instanceof JTextComponent)
			{
				addDocumentListener((JTextComponent) jeditor);
				if (jeditor instanceof JTextField)
				{
					JTextField editorField = (JTextField) jeditor;
					mainFilterPanel.assignEnterToFilter(editorField);
				}
			}
			else
			{
				for (int i = 0; i < jeditor.getComponentCount(); i++)
					addDocumentListener(jeditor.getComponent(i));
			}
		}
	}

	private void addDocumentListener(JTextComponent editor)
	{
		editor.getDocument().addDocumentListener(new FilterDocumentListener());
	}
	
	
	public void filterChange()
	{
		mainFilterPanel.filterChange();
	}

	private Component getGIOperatorChoicePanel()
	{
		if(giOperatorChoicePanel == null)
		{
			giOperatorChoicePanel = new JPanel(new BorderLayout());
			giOperatorComboBox = AbstractPropertyObjectTableFilterPanel.createOperatorComboBox(true);
			
			giOperatorComboBox.setSelectedItem(Operator.CONTAINS);
			giOperatorChoicePanel.add(giOperatorComboBox, BorderLayout.CENTER);
			giOperatorChoicePanel.setPreferredSize(new Dimension(giOperatorComboBox.getPreferredSize().width, DETAIL_FILTER_COMP_HEIGHT));
			// An operator change may switch editors, for example away from the text field when
			// leaving CONTAINS.
			giOperatorComboBox.addActionListener(e -> {updateSecondValueEditComp(); filterChange();});
		}
		return giOperatorChoicePanel;
	}



	@Override
	public void setEditable(boolean editable)
	{
	}



	/**
	 * Copies the key, operator and text-field content from another panel and returns true when at
	 * least one of them was set. A value held in a type-specific editor is not copied.
	 */
	public boolean overtakeFilterSettings(GeneralInfosFilterPanel from)
	{
		boolean overtaken = false;
		Object val = from.getGeneralInfoComboBox().getSelectedItem();
		if(val != null)
		{
			overtaken = true;
			getGeneralInfoComboBox().setSelectedItem(val);
		}
		
		if(giOperatorComboBox != null && from.giOperatorComboBox != null)
		{
			val = from.giOperatorComboBox.getSelectedItem();
			if(val != null)
			{
				overtaken = true;
				giOperatorComboBox.setSelectedItem(val);
			}
		}
		
		String t = from.getSecondValueTextField().getText();
		if(t != null && !t.isEmpty())
		{
			overtaken = true;
			getSecondValueTextField().setText(t);
		}
		return overtaken;
	}


	
	private Operator getOperator()
	{
		return giOperatorComboBox.getItemAt(giOperatorComboBox.getSelectedIndex());
	}
	

	/**
	 * Text input is converted according to the key type. For array keys, numeric text such as "3"
	 * becomes Integer 3. Other text is converted to the key type unless the operator is CONTAINS,
	 * in which case it stays a String. For non-array keys, the text is always converted. Empty
	 * text and non-String values are passed through as they are.
	 */
	protected GIFilter<IDABean> getGIDetailFilter(boolean caseSensitive)
	{
		Operator operator = getOperator();
		if(operator == null)
			return null;
		Object selPK = generalInfoComboBox.getSelectedItem();
		if(!(selPK instanceof PropertyKey<?>))
			return null;
		PropertyKey<?> pk = (PropertyKey<?>) selPK;
		Object val = getVal(secondValueEditComponent);
		if(val instanceof String)
		{
			String text = (String) val;
			if(!text.isEmpty())
			{
				if(pk.getPropertyClass().isArray())
				{
					try
					{
						val = Integer.parseInt(text);
					}
					catch(NumberFormatException e)
					{
						if (operator != Operator.CONTAINS)
							val = TypeConverter.convert(text, pk);
					}
				}
				else
				{
					val = TypeConverter.convert(text, pk, false);
				}
			}
		}
		PropertyObjectTableModel<IDABean> model = (PropertyObjectTableModel<IDABean>) mainFilterPanel.getTablePanel().getTable().getModel();
		// The filter always has one key, so the AND flag has no effect here.
		return new GIFilter<>(model, operator, val, caseSensitive, true, pk);
	}
}
