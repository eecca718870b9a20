/*
 * Builds one editor panel out of several child editors, driven by the view parts of a
 * CombinedIDAProperty: strings become labels for the next editor, and classes or property keys
 * become edit components. The constructor creates the components once, finds the validatable
 * element inside each one and registers it with the delegate container. setVal hands value i of a
 * combined value to child editor i, and getValue reads the children back, converts each reading to
 * the declared value class and stores it in the held instance. The expanded view lays the parts
 * out vertically in a label column and an editor column, or horizontally when a column layout
 * array is given. When a bean-link editor is among the children, the minimized view gets a hand
 * cursor and a click handler that opens the linked bean.
 */
package ida.gui.tools.valedit.editors;

import com.toedter.calendar.JYearChooser;

import ida.base.IDAIcons;
import ida.base.data.properties.IDAProperty;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.links.BeanLink;
import ida.data.links.BeanLinkHelper;
import ida.data.properties.CombinedIDAProperty;
import ida.gui.base_components.editors.EditorSupport;
import ida.gui.tools.refl.TypeConverter;
import ida.gui.tools.valedit.ExpandableVJPanel;
import ida.gui.tools.valedit.ValidatableContainer;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.tools.DefaultValidatableContainer;
import ida.properties.PropertyKey;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * a combined editor consisting of several JComponents; understands CombinedIDAProperty whose view parts
 * can be Strings (as labels), PropertyKeys (as editComponents) or Classes (as editComponents)
 * for Classes a matching editor is created by EditorSupport (a text area for String)
 * the editors are laid out in a TableLayout, either vertically with a label and an editor column
 * or horizontally
 */
public class VJCombinedEditor<T extends CombinedIDAProperty> extends ExpandableVJPanel {
	private final static Logger log=Logger.getLogger(VJCombinedEditor.class);
	private static final long serialVersionUID = 1L;
	
	/**
	 * Validatable elements found inside editorComponents, in view order; position i in this list
	 * is matched with position i of the property's values array by setEditorValues and getValue.
	 */
	protected final List<ValidatableElement> editors = new ArrayList<ValidatableElement>();
	/**
	 * One pair per editor part, or null for a null view part; each pair holds the wrapped
	 * component and the label text that came before it.
	 */
	protected final PropertyPair[] editorComponents;
	/**
	 * May stay null until setVal or getValue creates an instance through createInstance.
	 */
	private T val;
	private final Class<T> pClass;
	/**
	 * Column sizes for the horizontal TableLayout; null selects the vertical layout and is also
	 * what the super constructor receives as the expandable flag.
	 */
	private final double[] horizontalLayout;
	/**
	 * Set to the last bean-link editor found while the components are built; it drives the cursor
	 * and the click handling of the minimized view.
	 */
	private VJPanel linkEditor=null;
	private final PropertyKey<?> pk;

	public VJCombinedEditor(PropertyKey<?> key) {
		// The value is built from the key's combined parts, so pClass becomes CombinedIDAProperty
		// itself.
		this(key, (T) new CombinedIDAProperty(key.getCombinedParts()), key.getHorizontalLayout());
	}
	
	
	public VJCombinedEditor(Class<T> propertyClass) {
		// With no value and no key, createEditorComponents takes its view parts from a new
		// instance of propertyClass, so that class needs a no-argument constructor.
		this(null, null, propertyClass, null);
	}

	public VJCombinedEditor(PropertyKey<?> pk, T val, double[] horizontalLayout) {
		// pClass is taken from the runtime class of val; a null val leaves pClass null.
		this(pk, val, val == null ? null : (Class<T>) val.getClass(), horizontalLayout);
	}

	public VJCombinedEditor(PropertyKey<?> pk, T val, Class<T> pClass, double[] horizontalLayout) {
		super(horizontalLayout == null, new DefaultValidatableContainer(null, BeanPart.PROPERTIES));
		this.val = val;
		this.pk=pk;
		this.pClass = pClass;
		this.horizontalLayout = horizontalLayout;
		ValidatableContainer valCont = (DefaultValidatableContainer)super.getDelegate();
		// This call must come after val, pk and pClass are assigned, because
		// createEditorComponents reads all three.
		editorComponents = createEditorComponents();
		for (PropertyPair p : editorComponents) {
			if (p != null) {
				// Every non-null pair must yield a validatable element; a wrapper that has none
				// raises a NullPointerException.
				ValidatableElement ve = getValidatableElement(p.c);
				if (ve==null) throw new NullPointerException();
				if (ve!=null) {
					editors.add(ve);
				}
			}
		}
		// Registering each child with the container makes the container's validation cover all of
		// them.
		for (ValidatableElement e:editors) {
			valCont.addValidatable(e);
		}
	}

	/**
	 * Holds the wrapped editor component c and its label text s; s is null when the editor has no
	 * label.
	 */
	protected static class PropertyPair {
		protected final JComponent c;
		protected final String s;

		public PropertyPair(JComponent c, String s) {
			this.c = c;
			this.s = s;
		}
	}

	/**
	 * The pairs have no labels, so both layouts place these components without a label cell.
	 */
	protected PropertyPair[] toPropertyPairArray(JComponent[] components) {
		PropertyPair[] pairs = new PropertyPair[components.length];
		for (int i = 0; i < components.length; i++) {
			pairs[i] = new PropertyPair(components[i], null);
		}
		return pairs;
	}

	
	
	/**
	 * Walks the view parts in order. A String is kept as the label for the next editor, and a
	 * second String in a row replaces the first. A null part adds a null pair, which takes a
	 * layout row but no editor. Class and PropertyKey parts become components, and any other type
	 * is logged and skipped. Example: the parts {"Name", String.class, "Year", Integer.class} give
	 * two pairs, labelled "Name" and "Year".
	 */
	protected PropertyPair[] createEditorComponents() {
		// Without a value, the view parts come from a new instance of pClass.
		Object[] viewParts=val != null ? val.getViewParts() : createInstance().getViewParts();
		final List<PropertyPair> editList = new ArrayList<PropertyPair>(viewParts.length);
		String lastStr = null;
		JComponent c;
		int editNr=0;
		for (Object part : viewParts) {
			if (part == null) {
				editList.add(null);
			} else if (part instanceof String) {
				lastStr = part.toString();
			} else {
				if (part instanceof Class) {
					c=createComponent((Class<?>) part, pk);
				} else if (part instanceof PropertyKey) {
					c=createComponent((PropertyKey<?>) part);
				} else {
					log.warn("unknown combined part class:"+part.getClass().getName());
					continue;
				}
				// editNr counts editors from 1 and forms the config key suffix; for example, a
				// property named "photo" gives "photo_EDITOR1" for the first editor.
				editNr++;
				ValidatableElement ve=getValidatableElement(c);
				if (ve instanceof VJBeanLinkEditor) {
					linkEditor=(VJBeanLinkEditor<?,?>)ve;
				}
				// Resource and photo editors get a per-editor config key only when a property key
				// exists.
				if (pk!=null) {
					VResourceEditorPanel vr=null;
					if (ve instanceof VResourceEditorPanel) {
						vr=(VResourceEditorPanel)ve;
					} else if (ve instanceof VPhotoEditorPanel) {
						vr=((VPhotoEditorPanel)ve).getPhotoFileEditor();
					}
					if (vr != null) {
						vr.setFileKeyFromConfigKey(pk.getPropertyName()+"_EDITOR"+editNr);
					}
				}
				// The label also names the editor in validation messages; an editor without a
				// label gets a null name.
				if (ve!=null) {
					ve.setValidationDisplayName(lastStr);
				}
				if (lastStr == null) {
					editList.add(new PropertyPair(c, null));
				} else {
					editList.add(new PropertyPair(c, lastStr));
					lastStr = null;
				}
			}
		}
		return editList.toArray(new PropertyPair[0]);
	}
	
	/**
	 * Unwraps what encapsulate returns. It gives the element itself, the view of a scroll pane,
	 * or, depth first, the first match among a panel's children; otherwise it returns null.
	 */
	private ValidatableElement getValidatableElement(Object e) {
		if (e instanceof ValidatableElement) return (ValidatableElement)e;
		if (e instanceof JScrollPane) {
			Component c=((JScrollPane)e).getViewport().getView();
			if (c instanceof ValidatableElement) return (ValidatableElement)c;
		} else if (e instanceof JPanel) {
			JPanel jp=(JPanel)e;
			for (int i=0; i<jp.getComponentCount(); i++) {
				ValidatableElement found=getValidatableElement(jp.getComponent(i));
				if (found!=null) return found;
			}
		}
		return null;
	}

	private JComponent createComponent(PropertyKey<?> pk) {
		return encapsulate(EditorSupport.createEditComponent(pk));
	}

	/**
	 * String parts get a two-row text area; every other class gets its editor from EditorSupport.
	 */
	private JComponent createComponent(Class<?> cl, PropertyKey<?> pk) {
		ValidatableElement ve;
		if (cl == String.class) {
			VJTextArea area=new VJTextArea();
			area.setRows(2);
			ve=area;
		} else {
			ve=EditorSupport.getEditCompForClass(cl, pk, false);
		}
		return encapsulate(ve);
	}

	/**
	 * Text areas go into a scroll pane and year choosers into the north of a BorderLayout panel,
	 * so getValidatableElement must unwrap both; any other element must already be a JComponent.
	 */
	private JComponent encapsulate(ValidatableElement ve) {
		JComponent c;
		if (ve instanceof VJTextArea) {
			c = new JScrollPane((VJTextArea) ve);
		} else if (ve instanceof JYearChooser) {
			c = new JPanel(new BorderLayout());
			c.add((JYearChooser) ve, BorderLayout.NORTH);
		} else {
			c = (JComponent) ve;
		}
		return c;
	}

	/**
	 * A label ending in the two literal characters backslash and n loses them and is left-aligned;
	 * in the vertical layout it sits on its own row above the editor. Other labels are centred.
	 * Example: "Notes" followed by backslash and n gives the label "Notes: " with the tooltip
	 * "Notes".
	 */
	private JComponent createLabelComponent(String s) {
		boolean top = s.endsWith("\\n");
		if (top)
			s = s.substring(0, s.length() - 2);
		final JLabel l = new JLabel(s + ": ");
		final JPanel jp = new JPanel(new BorderLayout());
		l.setHorizontalAlignment(top ? SwingConstants.LEFT : SwingConstants.CENTER);
		l.setToolTipText(s);
		jp.add(l, top ? BorderLayout.WEST : BorderLayout.CENTER);
		return jp;
	}

	/**
	 * The translated label and the editor are added with the given TableLayout constraints; both
	 * get the tooltip only when ttTrans is not null.
	 */
	protected void add(Container cont, String labelLayout, String editorLayout, Trans labelText, Trans ttTrans, JComponent editor) {
		final JLabel label = new JLabel(labelText.getTranslation());
		if (ttTrans != null) {
			final String tt = ttTrans.getTranslation();
			label.setToolTipText(tt);
			editor.setToolTipText(tt);
		}
		cont.add(label, labelLayout);
		cont.add(editor, editorLayout);
	}

	@Override
	public void setVal(Object o) {
		if (o == null) {
			for (ValidatableElement e : editors) {
				e.setVal(null);
			}
			return;
		}
		if (o instanceof CombinedIDAProperty) {
			if (o.getClass() == pClass) {
				val = (T) o;
			} else {
				val = convert((CombinedIDAProperty) o);
			}
		} else {
			if (val==null) val=createInstance();
			val.setAllFromStr(String.valueOf(o));
		}
		setEditorValues(val);
		updateMiniComponent();
	}
	

	/**
	 * The conversion works only if the target class can parse the string form that the source
	 * produces.
	 */
	private T convert(CombinedIDAProperty o) {
		final T ret = createInstance();
		ret.setAllFromStr(o.toString());
		return ret;
	}

	@SuppressWarnings("unchecked")
	private T createInstance() {
		if (pClass == CombinedIDAProperty.class && val != null) {
			return (T) new CombinedIDAProperty(val.getViewParts());
		}
		try {
			return pClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			log.error("", e);
			return null;
		}
	}

	@Override
	public T getVal() {
		return getValue();
	}

	/**
	 * Child i receives the value that getValForEdit gives for index i; subclasses can override
	 * getValForEdit to map indices differently.
	 */
	public void setEditorValues(T o) {
		for (int i = 0; i < editors.size(); i++) {
			ValidatableElement e = editors.get(i);
			e.setVal(getValForEdit(o, i));
		}
	}

	protected Object getValForEdit(T v, int idx) {
		return v.getValues()[idx];
	}
	
	/**
	 * For each value slot i, editor i is read, an empty IDAProperty is treated as null, and the
	 * result is converted with TypeConverter to the slot's declared class. Each call updates the
	 * same instance in place and returns it.
	 */
	public T getValue() {
		if (val == null) {
			val = createInstance();
		}
		Class<?> classes[] = val.getValueClasses();
		for (int i = 0; i < val.getValues().length; i++) {
			Object subValue = editors.get(i).getVal();
			if (subValue instanceof IDAProperty && ((IDAProperty)subValue).isEmpty()) {
				subValue=null;
			}
			Class<?> targetClass = classes[i];
			val.setToArray(TypeConverter.convert(subValue, targetClass), i);
		}
		return val;
	}
	
	/**
	 * Calls getValue first, so the text reflects the current edits.
	 */
	public String getDisplayString() {
		T val=getValue();
		if (val instanceof CombinedIDAProperty) {
			return val.getDisplayString(true, true);
		} else {
			return val.getDisplayString();
		}
	}
	
@Override
	protected String getMiniCompText() {
		updateMiniCursor();
		return getDisplayString();
	}
	
	/**
	 * The hand cursor shows only when the bean link has a database id, or when a file editor holds
	 * a file.
	 */
	private void updateMiniCursor() {
		if (linkEditor!=null && mini!=null) {
			boolean hand=false;
			if (linkEditor instanceof VJBeanLinkEditor) {
				BeanLink<?> link=((VJBeanLinkEditor<?,?>)linkEditor).getVal();
				hand=link!=null && link.getDBID()!=null;
			} else if (linkEditor instanceof VFileEditorPanel) {
				File f=((VFileEditorPanel)linkEditor).getVal();
				hand=f!=null;
			}
			if (hand) {
				mini.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			} else {
				mini.setCursor(Cursor.getDefaultCursor());
			}
		}
	}
	
	@Override
	protected Component createMinimizedComponent() {
		final Component l=super.createMinimizedComponent();
		if (linkEditor!=null) {
			updateMiniCursor();
			l.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (linkEditor instanceof VJBeanLinkEditor) {
						VJBeanLinkEditor<?,?> le=(VJBeanLinkEditor<?,?>)linkEditor;
						BeanLink<?> link=le.getVal();
						if (link!=null) {
							performLink(link);
						}
					}
				}
			});
		}
		return l;
	}
	
	/**
	 * A link that cannot be resolved to a bean but has a database id shows the missing-link info;
	 * a link with neither does nothing.
	 */
	private void performLink(BeanLink<? extends IDABean> link) {
		IDABean bean=link.getLinkedBean();
		if (bean==null) {
			String dbID=link.getDBID();
			if (dbID!=null) {
				BeanLinkHelper.showMissingLinkInfo(dbID);
			}
		} else {
			VJBeanLinkEditor.openBean(this, bean, pk);
		}
	}
	
	@Override
	protected Icon getMinimizedIcon() {
		// The icon is loaded on first use and cached in the inherited field.
		if (minimizedIcon==null) {
			minimizedIcon=IDAIcons.getIcon("form_edit.png");
		}
		return minimizedIcon;
	}

	protected void initLayout(JPanel container) {
		if (horizontalLayout == null) {
			initVLayout(container);
		} else {
			initHLayout(container);
		}
	}

	/**
	 * Uses two columns: a preferred-width label column and a filling editor column. Each pair
	 * takes one row, and a backslash-n label adds one more row, where the label sits in the editor
	 * column above its editor. Example: pairs labelled "A" and "B" plus backslash-n give three
	 * rows, with "A" at 0,0 and its editor at 1,0, the "B" label at 1,1 and its editor at 1,2. A
	 * null pair leaves its row empty.
	 */
	protected void initVLayout(JPanel container) {
		final double cols[] = { TableLayout.PREFERRED, TableLayout.FILL };
		int rowCount = editorComponents.length;
		for (PropertyPair editorComponent : editorComponents) {
			String s = editorComponent == null ? null : editorComponent.s;
			if (s != null && s.endsWith("\\n"))
				rowCount++;
		}
		double rows[] = new double[rowCount];
		Arrays.fill(rows, TableLayout.PREFERRED);
		container.setLayout(new TableLayout(new double[][] { cols, rows }));
		JComponent l;
		for (int i = 0, row = 0; i < editorComponents.length; i++, row++) {
			PropertyPair pp = editorComponents[i];
			if (pp!=null) {
				if (pp.s != null) {
					l = createLabelComponent(pp.s);
					if (pp.s.endsWith("\\n")) {
						container.add(l, "1," + row);
						row++;
					} else
						container.add(l, "0," + row);
				}
				container.add(pp.c, "1," + row);
			}
		}
	}



	/**
	 * Column i of horizontalLayout holds pair i, so a null pair leaves its column empty. Each pair
	 * gets a nested panel with the label on the left and the editor on the right, centred
	 * vertically between two filling rows.
	 */
	protected void initHLayout(JPanel container) {
		final double rows[] = { TableLayout.PREFERRED };
		container.setLayout(new TableLayout(new double[][] { horizontalLayout, rows }));
		for (int i = 0; i < editorComponents.length; i++) {
			PropertyPair pp = editorComponents[i];
			if (pp != null) {
				JPanel jp = new JPanel();
				jp.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, TableLayout.FILL }, { TableLayout.FILL, TableLayout.PREFERRED, TableLayout.FILL } }));
				if (pp.s != null) {
					jp.add(createLabelComponent(pp.s), "0,1");
				}
				jp.add(pp.c, "1,1");
				container.add(jp, i + ",0");
			}
		}
	}

	@Override
	protected Component createExpandedComponent() {
		JPanel panel = new JPanel();
		initLayout(panel);
		return panel;
	}

	@Override
	public JComponent getMainComponent() {
		return this;
	}
	
	/**
	 * Returns the first bean-link editor in view order.
	 */
	public VJBeanLinkEditor<?,?> getLinkEditor() {
		if (editors==null) return null;
		for (ValidatableElement e:editors) {
			if (e instanceof VJBeanLinkEditor) {
				return (VJBeanLinkEditor<?,?>)e;
			}
		}
		return null;
	}
	
	/**
	 * The index counts editors only, in view order; labels and null parts are not counted.
	 */
	public ValidatableElement getEditor(int idx) {
		return editors.get(idx);
	}

	@Override
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		for (ValidatableElement v:editors) {
			v.setEditable(editable);
		}
	}
}
