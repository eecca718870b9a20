package ida.gui.tools.valedit.editors;

import ida.base.IDAIcons;
import ida.base.IDAStringOperations;
import ida.base.gui.ColorHelper;
import ida.base.gui.basement.WindowTools;
import ida.core.Application;
import ida.data.AbstractIDABean;
import ida.data.BeanFactory;
import ida.data.FormattedNamePart;
import ida.data.IDABean;
import ida.data.IDABeans;
import ida.data.instrument.ExpectedInstrumentKeys;
import ida.data.instrument.Instrument;
import ida.data.links.BeanLink;
import ida.data.links.BeanLinkHelper;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.expressions.Expression;
import ida.gui.basement.MainFrame;
import ida.gui.open_beans.BeanEditorPanel;
import ida.gui.tools.choosebeans.ChooseInstrumentsDialog;
import ida.gui.tools.choosebeans.ChoosePersonsDialog;
import ida.io.persistence.BacklinkSupport;
import ida.properties.PropertyKey;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Editor for a link to a bean represented by a {@link BeanLink} instance.
 * 
 */
public class VJBeanLinkEditor<T extends BeanLink<B>, B extends IDABean> extends VJPanel implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(VJBeanLinkEditor.class);
	
	private static final Trans CHOOSE_INSTRUMENT = new Trans("CHOOSE_INSTRUMENT", "Instrument aus Tabelle auswählen");
	private static final Trans CHOOSE_PERSON = new Trans("CHOOSE_PERSON", "Person aus Tabelle auswählen");
	private static final Trans REMOVE_INSTRUMENT = new Trans("REMOVE_INSTRUMENT", "Instrumentlink aufheben (Textfeld statt Link)");
	private static final Trans REMOVE_PERSON = new Trans("REMOVE_PERSON", "Personenlink aufheben (Textfeld statt Link)");
    private static final Trans CREATE_INSTRUMENT_QUESTION = new Trans("CREATE_INSTRUMENT_QUESTION", "Soll ein neues Instrument angelegt und verlinkt werden?");
    private static final Trans CREATE_PERSON_QUESTION = new Trans("CREATE_PERSON_QUESTION", "Soll eine neue Person angelegt und verlinkt werden?");
    private static final Trans CREATE_INSTRUMENT_QUESTION_TITLE = new Trans("CREATE_INSTRUMENT_QUESTION_TITLE", "Neues Instrument?");
    private static final Trans CREATE_PERSON_QUESTION_TITLE = new Trans("CREATE_PERSON_QUESTION_TITLE", "Neue Person?");
    
    private final Class<B> beanClass;
    private final Class<T> beanLinkClass;
    
    private VJTextField textField;
    private final JButton deleteButton = new JButton();
    private final JButton linkButton = new JButton();
    private final JButton choiceButton = new JButton();

    private T value;
    private final PropertyKey<?> pk;
    private final boolean multiSelection;
    
    /**
     * Create a bean link editor.
     * 
     * @param beanLinkClass the type of the link
     * @param pk the property key of the bean link property or the array bean property containing this link editor, may be null
     */
    public VJBeanLinkEditor (Class<T> beanLinkClass, PropertyKey<?> pk) {
    	// The bean class is derived from the link class.
    	this ((Class<B>) IDABeans.getLinkedClass(beanLinkClass), beanLinkClass, pk);
    }

    private void chooseBean() {
		log.info("Received user command to open bean table for link selection." + 
				" Beanclass: " + beanClass.getSimpleName());
    	// Any bean class other than Instrument is handled by the person chooser.
    	if (beanClass == Instrument.class) {
			chooseInstruments();
		}
		else choosePersons();
	}
    
    /**
     * Create a bean link editor.
     * 
     * @param beanClass the class of the bean being linked to
     * @param beanLinkClass the type of the link
     * @param pk the property key of the bean link property or the array bean property containing this link editor, may be null
     */
	public VJBeanLinkEditor (Class<B> beanClass, Class<T> beanLinkClass, PropertyKey<?> pk) {
        this.beanClass = beanClass;
        this.beanLinkClass = beanLinkClass;
        this.pk = pk;
        // Multi-selection is on only when the edited property is an array. Extra beans picked in
        // the chooser are then added as further array entries.
        multiSelection = pk != null && pk.getPropertyClass().isArray();
        // TableLayout: the text field fills the remaining width, the three buttons get 18
        // pixels each, and the row uses its preferred height.
        setLayout(new TableLayout(new double[][] {{TableLayout.FILL, 18, 18, 18}, {TableLayout.PREFERRED}}));
        choiceButton.addActionListener(e -> chooseBean());
        choiceButton.setIcon(IDAIcons.getIconLED("table"));
    	Trans tt = beanClass == Instrument.class ? CHOOSE_INSTRUMENT : CHOOSE_PERSON;
        choiceButton.setToolTipText(tt.getTranslation());
        // This also creates the text field, so it already exists when it is added below.
        setLinkEnabled (false, true);
        deleteButton.setIcon(IDAIcons.getIconLED("disconnect"));
    	tt = beanClass == Instrument.class ? REMOVE_INSTRUMENT : REMOVE_PERSON;
    	deleteButton.setToolTipText(tt.getTranslation());
        deleteButton.setEnabled(false);
        add(getTextField(), "0,0");
        add(linkButton, "1,0");
        add(choiceButton, "2,0");
        add(deleteButton, "3,0");
        linkButton.addActionListener(e -> openLink());
        deleteButton.addActionListener(e -> removeLink());
        getValidator().addTextValidationListener(getTextField());
	}

    @Override
	public void setBackground (Color bg) {
		super.setBackground(bg);
		// getTextField is used so the field exists even if this runs before the constructor has
		// added it.
		VJTextField textField = getTextField();
		textField.setBackground(bg);
		// The foreground is recomputed against the new background so link and plain text stay
		// readable.
		if (linkOnTextField) textField.setForeground(ColorHelper.getLinkColor(bg));
		else textField.setForeground(ColorHelper.getForeground(bg));
	}
	
	public VJTextField getTextField() {
        if (textField == null) {
        	textField = new VJTextField();
        	textField.setColumns(20);
        	textField.addMouseListener(new LinkOpener());
        }
        return textField;
    }

	@Override
    @SuppressWarnings("unchecked")
    public void setVal (Object o) {
    	// old and new bean for changing listener
    	B oldBean = value != null ? value.getLinkedBean() : null;
    	
    	// A null value keeps the existing link object and clears its bean and text instead of
    	// dropping the link, so getVal can still build on it.
    	if (o == null) {
    		if (value == null) value = createLink();
    		else {
    			value.setBean(null);
    			value.setText(null);
    		}
    	}
    	else if (o instanceof BeanLink) {
    		// The link class must match exactly; a subclass of beanLinkClass is rejected as well.
    		if (beanLinkClass != o.getClass())
    			throw new IllegalArgumentException ("illegal attempt to set link of class "+o.getClass().getName()+" to link editor of link class "+beanLinkClass.getName());
    		// The link is cloned so that later edits here never change the caller's instance.
    		value = (T) ((BeanLink<?>)o).clone();
    	}
    	else if (o instanceof IDABean) {
    		if (beanClass != o.getClass())
    			throw new IllegalArgumentException ("illegal attempt to set object of bean class "+o.getClass().getName()+" to link editor of bean class "+beanClass.getName());
    		if (value == null) value = createLink();
    		B bean = (B) o;
    		value.setBean(bean);
    	}
    	else if (o instanceof String) {
    		if (value == null) value = createLink();
    		// Setting a String changes only the text; a bean already linked stays linked.
    		value.setText((String) o);
    	}
    	B newBean = value.getLinkedBean();
    	boolean hasBean = newBean != null;
    	// This moves the property listener from the old bean to the new one, so the text refreshes
    	// when the linked bean is renamed.
    	listening (oldBean, newBean);
    	
    	deleteButton.setEnabled(hasBean);
    	// The link button opens a bean only when the link has a DBID. The text field stays
    	// editable only while no bean is linked.
    	setLinkEnabled (value.getDBID() != null, !hasBean);
    	String text = hasBean ? getDisplayName(value.getLinkedBean()) : value.getText();
    	// This falls back to the bean's own display name when the name elements yield null.
    	if (text == null && hasBean) text = value.getLinkedBean().getDisplayName(); 
    	textField.setVal(text);
    }
    
    private void listening (B oldBean, B newBean) {
    	// Returning early when the bean is unchanged keeps the listener from being registered
    	// twice on the same bean.
    	if (newBean == oldBean) return;
    	if (oldBean != null && oldBean instanceof AbstractIDABean) {
    		AbstractIDABean oldB = (AbstractIDABean) oldBean;
    		oldB.getPropertyChangeSupport().removePropertyChangeListener(this);
    	}
    	if (newBean != null && newBean instanceof AbstractIDABean) {
    		AbstractIDABean newB = (AbstractIDABean) newBean;
    		newB.getPropertyChangeSupport().addPropertyChangeListener(this);
    	}
    }

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (value == null) return;
		IDABean linked = value.getLinkedBean();
		if (linked != null)
			textField.setVal(linked.getDisplayName());		
	}

	private boolean linkOnTextField = false;
    private Font linkFont = null;
    private Font noLinkFont = null;
    private boolean textFieldEditable = true;
    private PropertyChangeListener linkChangeListener;
    private Object[] nameElements; // potentially override display name functionality

    /**
     * The enabled flag switches the field between link mode (underlined, hand cursor, read-only)
     * and plain text mode. textFieldEditable is remembered so that setEditable does not make a
     * linked field editable again.
     */
    private void setLinkEnabled (boolean enabled, boolean textFieldEditable) {
    	this.textFieldEditable = textFieldEditable;
    	this.linkOnTextField = enabled;
        getTextField();
       	if (enabled) {
       		linkButton.setIcon(IDAIcons.getIcon("open16px.png"));
       		Trans tt = IDABeans.getOpenText(beanClass);
       		String tts = tt.getTranslation();
       		linkButton.setToolTipText(tts);
       		textField.setToolTipText(tts);
       		textField.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
       		textField.setForeground(ColorHelper.getLinkColor(textField.getBackground()));
       		// The underlined font is derived only once, from the font in place at the first call,
       		// and that font is kept as noLinkFont.
       		if (linkFont == null) {
       			Map<TextAttribute,Integer> fontAttributes = new HashMap<>();
       			fontAttributes.put (TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
       			noLinkFont = textField.getFont();
       			linkFont = noLinkFont.deriveFont(fontAttributes);
       		}
       		textField.setFont(linkFont);
       	}
       	else {
       		Icon addIcon = IDABeans.getAddIcon(beanClass, 16);
       		if (addIcon != null) linkButton.setIcon(addIcon);
       		Trans tt = IDABeans.getCreateText(beanClass);
       		linkButton.setToolTipText(tt.getTranslation());
       		textField.setToolTipText(null);
       		textField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
       		textField.setForeground(ColorHelper.getForeground(textField.getBackground()));
       		// If link mode was never entered, the plain font is taken from the default JTextField
       		// font.
       		if (noLinkFont == null) noLinkFont = new JTextField().getFont();
       		textField.setFont(noLinkFont);
       	}
    	textField.setEditable(!enabled);
    }

    @SuppressWarnings("unchecked")
	@Override
    public T getVal() {
    	if (value == null) value = createLink();
        // The text field content is copied into the link first, so text the user typed counts
        // toward isEmpty.
        value.setText(textField.getVal());
    	// An empty link is reported as null. Otherwise a clone is returned, so callers cannot
    	// change the editor's state.
    	if (value.isEmpty()) return null;
    	return (T) value.clone();
    }
    
	private T createLink() {
    	T link = null;
		try {
			// Link classes need a no-argument constructor. If creating one fails, the error is
			// logged and null is returned.
			link = beanLinkClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			log.error("cannot create bean link instance", e);
		}
    	return link;
    }
    
    @Override
    public JComponent getMainComponent() {
        return this;
    }

    @Override
    public String getValidationDisplayName() {
        return validationDisplayName != null ? validationDisplayName : IDABeans.getClassName(beanClass); 
    }

    @Override
	public void addValueChangeListener(PropertyChangeListener vc) {
	}
    
    @SuppressWarnings("unchecked")
	private void choosePersons() {
    	Person preSelected = null;
    	if (value != null)
    		preSelected = (Person) value.getLinkedBean();
       	int selMode = multiSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION;
        ChoosePersonsDialog dialog = new ChoosePersonsDialog (WindowTools.getAppWindow(), new Person[] {preSelected}, selMode, null);
        dialog.setVisible(true);
        // The cast relies on beanClass being Person whenever it is not Instrument.
        B[] choice = (B[]) dialog.getAcceptedPersons();
        if (choice != null)
        	setChoice (choice);
    }
    
    @SuppressWarnings("unchecked")
	private void chooseInstruments() {
    	Instrument preSelected = null;
    	if (value != null)
    		preSelected = (Instrument) value.getLinkedBean();
    	int selMode = multiSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION;
        ChooseInstrumentsDialog dialog = new ChooseInstrumentsDialog (WindowTools.getAppWindow(), preSelected != null ? new Instrument[] {preSelected} : null, 
        		selMode, null);
        dialog.setVisible(true);
        B[] choice = (B[]) dialog.getAcceptedInstruments();
        if (choice != null)
        	setChoice (choice);
    }

	public void setLinkChangeListener(PropertyChangeListener linkChangeListener) {
		this.linkChangeListener = linkChangeListener;
	}
    
	/**
	 * Only the first bean goes into this editor; any further beans become new entries of the
	 * enclosing array editor. A null or empty array removes the link, which is how removeLink
	 * works.
	 */
	private void setChoice (B[] beans) { // note: choice may be null :-)
    	B bean = null;
    	if (beans != null && beans.length > 0) bean = beans[0];    	
    	if (value == null) value = createLink();
    	else if (linkChangeListener != null && value.getLinkedBean() != null && bean != null && !value.getLinkedBean().equals(bean)){
    		BeanLinkChangeEvent evt = new BeanLinkChangeEvent(this, value.getLinkedBean(), bean);
    		linkChangeListener.propertyChange(evt);
    		if (evt.isConsumed()) return;
    	}
    	value.setBean(bean);
    	if (bean != null) {
    		deleteButton.setEnabled(true);
    		textField.setText(getDisplayName(bean));
    		setLinkEnabled(true, false);
    	}
    	else {
    		deleteButton.setEnabled(false);
    		setLinkEnabled(false, true);
    	}
    	getValidator().validateContent();
    	if (beans != null && beans.length > 1)
    		addNewEditors(new ArrayList<>(Arrays.asList(beans).subList(1, beans.length)));
    }

	/**
	 * This walks up to the nearest enclosing VJArrayEditor and does nothing if there is none.
	 * Beans whose ID is already linked somewhere in the array are skipped, so picking a bean twice
	 * adds no duplicate entry.
	 */
	private void addNewEditors (List<B> newLinks) {
		Container parent = getParent();
		while (parent != null && !(parent instanceof VJArrayEditor))
			parent = parent.getParent();
		if (parent == null) return;
		VJArrayEditor ae = (VJArrayEditor) parent;
    	Object values = ae.getVal();
    	if (values != null) {
    		Object[] vals = (Object[]) values;
    		Set<String> present = new HashSet<>();
    		for (Object val : vals) {
    			IDABean alreadyLinked = BacklinkSupport.getBean(val);
    			if (alreadyLinked != null) 
    				present.add(alreadyLinked.getID());
    		}
    		if (!present.isEmpty()) {
       			// drop new elements that are already linked
       			List<B> rem = new ArrayList<>(1);
    			for (B b : newLinks) {
    				if (present.contains(b.getID())) 
    					rem.add(b);
    			}
    			if (!rem.isEmpty()) {
    				// avoid modification during iteration
    				for (B b : rem)
    					newLinks.remove(b);
    			}
    		}
    	}
    	for (B b : newLinks)
    		ae.createNewEntry(b);
   	}
    
    private class LinkOpener extends MouseAdapter {
    	@Override
		public void mouseClicked (MouseEvent e) {
    		// Clicks open the link only while the field is in link mode; otherwise they are
    		// ordinary text clicks.
    		if (linkOnTextField) openLink();
    	}
    }

	protected void removeLink() {
    	setChoice (null);
    }

    protected void openLink() {
    	// A link without a DBID cannot be opened, so the user is offered to create a new bean or
    	// choose one instead.
    	if (value == null || value.getDBID() == null) {
    		askForLinkCreation();
    		return;
    	}
    	B bean = value.getLinkedBean();
    	// The DBID is set but no bean could be resolved, so the user is told the target is
    	// missing.
    	if (bean == null) {
    		String dbID = value.getDBID();
    		if (dbID != null) BeanLinkHelper.showMissingLinkInfo(dbID);
    		return;
    	}
    	openBean (this, bean, pk);
    }

	/**
	 * Open the given bean in a suitable editor.
	 * 
	 * @param c a component, preferably a dialog containing it, to open the editor in
	 * @param bean the bean to edit
	 * @param key the key of the property in the bean being edited that bean belongs to
	 */
	public static void openBean (Component c, IDABean bean, PropertyKey<?> key) {
    	Window w = WindowTools.getWindowOf(c);
    	MainFrame mf = Application.getApp().getMainFrame();
    	PropertyKey<?> targetKey = getTargetKey (bean, key);
    	// Inside a dialog, the dialog's content is replaced by a view of the bean. It is hidden
    	// and shown again so the new content is laid out. Outside any window, or in the main
    	// frame, the bean opens in the main frame.
    	if (w != null && w != mf) {
    		if (w instanceof JDialog) {
    			JDialog d = (JDialog) w;
    			JComponent c2 = IDABeans.createViewPanel(bean, targetKey);
    			d.setVisible(false);
    			d.setContentPane(c2);
    			d.setVisible(true);
    			d.setTitle(bean.getDisplayName());
			}
    	}
    	else Application.getApp().getMainFrame().openBean(bean, targetKey, null);
    }
    
	/**
	 * Get the property key the given target bean may be edited in given that
	 * the given key refers (may be the same or a backlink) to it. 
	 * 
	 * @param targetBean a backlink target bean
	 * @param pk the property key of the bean link property or the array bean property in the bean that contains the link
	 * @return the given key, its backlink or null if suitable info does not exist
	 */
	public static PropertyKey<?> getTargetKey (IDABean targetBean, PropertyKey<?> pk) {
    	// A backlink key on pk takes precedence. An Expression backlink falls back to pk itself,
    	// and any other backlink type yields null.
    	if (pk == null) return null;
		Object targetObject = pk.getBacklink();
		if (targetObject == null) targetObject = pk;
		if (targetObject instanceof PropertyKey) 
			return (PropertyKey<?>) targetObject;
		if (targetObject instanceof Expression)
			return pk;
		return null;
	}
	

	private void askForLinkCreation() {
		boolean instrument = beanClass == Instrument.class;
		String question = instrument ? CREATE_INSTRUMENT_QUESTION.getTranslation() : CREATE_PERSON_QUESTION.getTranslation();
		String title = instrument ? CREATE_INSTRUMENT_QUESTION_TITLE.getTranslation() : CREATE_PERSON_QUESTION_TITLE.getTranslation();
		int optionType = JOptionPane.YES_NO_CANCEL_OPTION;
		int option = JOptionPane.showConfirmDialog(WindowTools.getAppWindow(), question, title, optionType, JOptionPane.QUESTION_MESSAGE);
		// Yes creates and opens a new bean, No opens the chooser, and Cancel or closing the dialog
		// does nothing.
		if (option == JOptionPane.YES_OPTION) 
			createNewBean(true);
		else if (option == JOptionPane.NO_OPTION) 
			chooseBean();
	}

	/**
	 * Create a new bean of type instrument or person and set it as link target.
	 * Put any String in our text box into the name property (instrument) or the person properties.
	 * Optionally open the bean in the main frame.
	 * @param open if yes, open the bean in the main frame
	 */
	@SuppressWarnings("unchecked")
	public void createNewBean (boolean open) {
		boolean instrument = beanClass == Instrument.class;
		B bean = instrument ? (B) BeanFactory.newInstrument(false) : (B) BeanFactory.newPerson(false);
		String text = textField.getText();
		// With an empty text field under the IDENTICAL property, the new person takes over the
		// identical-criteria properties of the bean being edited.
		if (text == null || text.trim().isEmpty()) {
			if (pk != null && pk.getPropertyName().equals(ExpectedPersonKeys.IDENTICAL.toString())) {
				IDABean b = getParentBean();
				if (b != null)
					overtakeIdenticCritProps(b, bean);
			}				
		}
		else {
			setTextToBean(text, bean);
		}
		// Passing a single-element array links the new bean without adding any array entries.
		setChoice((B[]) new IDABean[] {bean});
		if (open) Application.getApp().getMainFrame().openBeans(bean);
	}

	private void overtakeIdenticCritProps (IDABean b, B bean) {
    	if (b instanceof Person && bean instanceof Person)
    		((Person)bean).overtakeIdenticalCriteriaProperties((Person)b);
	}
	
	private IDABean getParentBean() {
		// should be one parent only strictly speaking, but we never know what happens next...
		Container parent = getParent();
		// The nearest BeanEditorPanel holding an IDABean wins. Panels holding anything else are
		// passed over.
		while (parent != null) {
			if (parent instanceof BeanEditorPanel) {
				BeanEditorPanel<?> bep = (BeanEditorPanel<?>) parent;
				Object o = bep.getBean();
				if (o instanceof IDABean)
					return (IDABean) o;
			}
			parent = parent.getParent();
		}
		return null;
	}

	private void setTextToBean(String text, B bean) {
		if (bean instanceof Instrument) setTextToInstrument(text, (Instrument) bean);
		else if (bean instanceof Person) setTextToPerson(text, (Person) bean);	
	}

	private void setTextToInstrument(String text, Instrument i) {
		i.setPropertyValue(ExpectedInstrumentKeys.NAME, text);
	}
	
	private void setTextToPerson(String text, Person p) {
		String prename = null;
		String surname;

		// The text is split into name parts in this order: a comma means "surname, prename", e.g.
		// "Smith, John Paul" gives surname "Smith" and prename "John Paul". Otherwise the first
		// space splits "prename surname", e.g. "John Paul Smith" gives prename "John" and surname
		// "Paul Smith". With neither, the whole text is the surname.
		int sep = text.indexOf(',');
		if (sep != -1) {
			surname = text.substring(0,sep).trim();
			prename = text.substring(sep + 1).trim();
		}
		else {
			sep = text.indexOf(' ');
			if (sep != -1) {
				prename = text.substring(0,sep).trim();
				surname = text.substring(sep + 1).trim();
			}
			else 
				surname = text;
		}
		boolean pName = isName(prename);
		boolean sName = isName(surname);
		// if neither part looks like a name, keep the whole text as specifics
		if (!pName && !sName) {
			p.setPropertyValue(ExpectedPersonKeys.SPECIFICS, text);
			return;
		}
		if (prename != null) {
			if (pName) {
				p.setPropertyValue(ExpectedPersonKeys.PRENAME, prename);
				// FIRST_NAME is the first word of the prename, e.g. "John" for "John Paul". The
				// address is tried from that word first and then from the full prename.
				String firstName = IDAStringOperations.getFirstWord(prename);
				p.setPropertyValue(ExpectedPersonKeys.FIRST_NAME, firstName);
				if (!p.trySetAddressFromName(firstName))
					p.trySetAddressFromName(prename);
			}
			else
				p.setPropertyValue(ExpectedPersonKeys.SPECIFICS, prename);
		}
		if (surname != null) {
			p.setPropertyValue(sName ? ExpectedPersonKeys.SURNAME : ExpectedPersonKeys.SPECIFICS, surname);
		}
	}
	
	/**
	 * A missing part (null) counts as a name, so an absent prename never forces the text into
	 * SPECIFICS. Any digit or the substring "Kund" disqualifies a part. For example, "12 Smith"
	 * stores "12" in SPECIFICS and "Smith" as SURNAME.
	 */
	private boolean isName (String s) {
		if (s == null) return true;
		for (int i = 0; i < s.length(); i++)
			if (Character.isDigit(s.charAt(i)))
				return false;
		return !s.contains("Kund");
	}

    /**
     * Get the name elements used to build the display name of the linked bean.
     * If not set, the method getDisplayName of the bean is used instead.
     * 
     * @return an array of property keys or Strings combines to form the display name of the bean
     * @see FormattedNamePart
     */
	public Object[] getNameElements() {
		return nameElements;
	}

	/**
	 * Set the name elements used to build the display name of the linked bean.
     * 
	 * @param nameElements name elements to set
     * @see FormattedNamePart
	 */
    public void setNameElements(Object[] nameElements) {
		this.nameElements = nameElements;
	}


	/**
	 * Get the display name for the given bean, taking into account special {@link FormattedNamePart} name elements if set.
	 * 
	 * @param bean the bean to get a name for 
	 * @return the display name
	 * @see FormattedNamePart
	 */
    public String getDisplayName (IDABean bean) {
    	// When name elements are set, they replace the bean's own display name.
    	if (nameElements != null) return FormattedNamePart.getDisplayName(nameElements, bean);
    	return bean.getDisplayName();		
	}


	@Override
	public void startValidating() {
		super.startValidating();
	}


	@Override
	public void setEditable(boolean editable) {
		// A linked field stays read-only even when the editor is made editable.
		textField.setEditable(editable && textFieldEditable);
		choiceButton.setEnabled(editable);
		deleteButton.setEnabled(editable);
		linkButton.setEnabled(editable);
	}

}
