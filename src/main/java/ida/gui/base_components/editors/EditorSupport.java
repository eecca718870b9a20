/*
 * Builds validating Swing editor components for property keys or for plain value classes.
 * createEditComponent chooses a component from the key's edit mode and EditorType, using helpers
 * for text areas, choice lists and the slider, and otherwise falls back to getEditCompForClass. It
 * then names the component, sets its tooltip and validation display name, adds a copy/paste popup
 * and applies the column count. getEditCompForClass picks an editor by the value class and falls
 * back to a label. getDefinition finds the bean definition that owns a key, which the PropertyKey
 * combo box needs, and getParentBean walks up the component tree to the bean being edited.
 */
package ida.gui.base_components.editors;

import ida.base.config.IdaPathOrUrl;
import ida.base.gui.basement.UMH;
import ida.base.gui.tools.valedit.ValidationType;
import ida.data.IDABean;
import ida.data.IDABeans;
import ida.data.PropertyObjectDefinition;
import ida.data.links.BeanLink;
import ida.data.photo.Photo;
import ida.data.properties.Address;
import ida.data.properties.CalendarInterval;
import ida.data.properties.CombinedIDAProperty;
import ida.data.properties.DateLocation;
import ida.data.properties.IDADate;
import ida.data.properties.Year;
import ida.gui.base_components.property_table.PropertyKeyListCellRenderer;
import ida.gui.open_beans.BeanEditorPanel;
import ida.gui.open_beans.BeanPanel;
import ida.gui.tools.LocaleListCellRenderer;
import ida.gui.tools.refl.AutoEditMode;
import ida.gui.tools.refl.EnumReflector;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.editors.VFileEditorPanel;
import ida.gui.tools.valedit.editors.VJAddressEditor;
import ida.gui.tools.valedit.editors.VJArrayEditor;
import ida.gui.tools.valedit.editors.VJBeanLinkEditor;
import ida.gui.tools.valedit.editors.VJCalendarIntervalEditor;
import ida.gui.tools.valedit.editors.VJCheckBox;
import ida.gui.tools.valedit.editors.VJColorChooser;
import ida.gui.tools.valedit.editors.VJCombinedEditor;
import ida.gui.tools.valedit.editors.VJComboBox;
import ida.gui.tools.valedit.editors.VJDateChooser;
import ida.gui.tools.valedit.editors.VJDateLocationEditor;
import ida.gui.tools.valedit.editors.VJFontChooser;
import ida.gui.tools.valedit.editors.VJLabel;
import ida.gui.tools.valedit.editors.VJPasswordField;
import ida.gui.tools.valedit.editors.VJRadioButtons;
import ida.gui.tools.valedit.editors.VJSlider;
import ida.gui.tools.valedit.editors.VJTextArea;
import ida.gui.tools.valedit.editors.VJTextField;
import ida.gui.tools.valedit.editors.VJTextFieldAndButton;
import ida.gui.tools.valedit.editors.VJTextPane;
import ida.gui.tools.valedit.editors.VJYearChooser;
import ida.gui.tools.valedit.editors.VPhotoEditorPanel;
import ida.gui.tools.valedit.editors.VResourceEditorPanel;
import ida.gui.tools.valedit.editors.VURLEditorPanel;
import ida.properties.DefaultPropertyGroupDefinition;
import ida.properties.PropertyGroupDefinition;
import ida.properties.PropertyKey;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class EditorSupport
{
	/**
	 * Message template with two placeholders, the element's translated name and the value class;
	 * it is used when the created element is not a JComponent.
	 */
	public static final Trans CANNOT_FIND_MATCHING_EDITOR_COMPONENT = new Trans("CANNOT_FIND_MATCHING_EDITOR_COMPONENT", "Keine passende Editierkomponente gefunden für Element '%s' der Klasse '%s'");

	private final static Logger log = org.apache.log4j.Logger.getLogger(EditorSupport.class);

	public EditorSupport()
	{
	}

	/**
	 * Without a key, the class lookup uses its defaults: ValidationType.ALL, no error or empty
	 * messages, and the value is optional.
	 */
	public static ValidatableElement getEditCompForClass(Class<?> clazz, boolean viewMode)
	{
		return getEditCompForClass(clazz, null, viewMode);
	}

	public static ValidatableElement createEditComponent(PropertyKey<?> pk)
	{
		return createEditComponent(pk, false);
	}

	public static ValidatableElement createEditComponent(PropertyKey<?> pk, boolean viewMode)
	{
		// The key's own property class decides the editor here; the overload below lets a caller
		// substitute another class.
		Class<?> pClass = pk.getPropertyClass();
		return createEditComponent(pk, pClass, viewMode);
	}

	/**
	 * Creates the edit component for the key, using the given class
	 * instead of the key's own property class
	 * 
	 * @param pk key
	 * @param pClass class to use
	 * @return
	 */
	public static ValidatableElement createEditComponent(PropertyKey<?> pk, Class<?> pClass)
	{
		return createEditComponent(pk, pClass, false);
	}

	@SuppressWarnings("unchecked")
	public static ValidatableElement createEditComponent(PropertyKey<?> pk, Class<?> pClass, boolean viewMode)
	{
		ValidatableElement valEditComp;
		// A key in SHOW mode gets a read-only label whatever its EditorType, so none of the
		// validation settings below are read for it.
		if (pk.getEditMode() == AutoEditMode.SHOW)
		{
			valEditComp = new VJLabel();
		}
		else
		{
			ida.base.gui.base_components.editors.EditorType editorType = pk.getEditorType();

			ValidationType validationType = pk.getValidationType();
			String errorMsg = pk.getErrorMessage();
			String emptyMsg = pk.getEmptyMessage();
			boolean opt = pk.isOptional();

			if (editorType == ida.base.gui.base_components.editors.EditorType.FIELD)
			{
				valEditComp = new VJTextField(pk, false);
			}
			else if (editorType == ida.base.gui.base_components.editors.EditorType.AREA && !pClass.isArray())
			{
				// AREA applies only to non-array classes; an array class with AREA falls through
				// to the final else, where the class lookup returns an array editor.
				valEditComp = createTextAreaOrPane(pk, viewMode, validationType, errorMsg, emptyMsg, opt);
			}
			else if (editorType == ida.base.gui.base_components.editors.EditorType.ENUM || editorType == ida.base.gui.base_components.editors.EditorType.CHOICE || editorType == ida.base.gui.base_components.editors.EditorType.ENUM_RADIO
					|| editorType == ida.base.gui.base_components.editors.EditorType.ENUM_EDITABLE || editorType == ida.base.gui.base_components.editors.EditorType.CHOICE_EDITABLE)
			{
				// All five list-style types share one builder, which decides between radio buttons
				// and a combo box.
				valEditComp = createEnumComponent(pk, editorType, errorMsg, emptyMsg, opt);
			}
			else if (editorType == ida.base.gui.base_components.editors.EditorType.PASSWORD)
			{
				valEditComp = new VJPasswordField(validationType, errorMsg, emptyMsg, opt);
			}
			else if (editorType == ida.base.gui.base_components.editors.EditorType.SPINNER)
			{
				valEditComp = createSlider(validationType, errorMsg, emptyMsg, opt);
			}
			else if (editorType == ida.base.gui.base_components.editors.EditorType.SELF)
			{
				// SELF and the final else (which also catches a null editor type) both resolve the
				// editor from the value class.
				valEditComp = getEditCompForClass(pClass, pk, viewMode);
			}
			else if (editorType == ida.base.gui.base_components.editors.EditorType.SPECIAL_ACTION)
			{
				valEditComp = new VJTextFieldAndButton(validationType, errorMsg, emptyMsg, opt, false, pk.getSpecialAction());
			}
			else
			{
				valEditComp = getEditCompForClass(pClass, pk, viewMode);
			}
		}
		// The setup below needs a component, so a null result goes straight back to the caller.
		if (valEditComp == null)
		{
			return null;
		}
		valEditComp.getMainComponent().setName(pk.getPropertyName());
		// Suchmodus für Ressourcen anhand des Property-Namens setzen
		if (valEditComp instanceof VResourceEditorPanel)
		{
			// The search mode is guessed from the lowercased property name: "outputDir" or
			// "bildOrdner" selects DIR, and "sdaPath" selects SDA_FILE. Directory words are
			// checked first, so "sdaDir" gives DIR; other names keep the panel's own mode.
			String ln = pk.getPropertyName().toLowerCase();
			if (ln.contains("dir") || ln.contains("verzeichnis") || ln.contains("ordner"))
			{
				((VResourceEditorPanel) valEditComp).setFileSearchMode(VResourceEditorPanel.FileSearchMode.DIR);
			}
			else if (ln.contains("sda"))
			{
				((VResourceEditorPanel) valEditComp).setFileSearchMode(VResourceEditorPanel.FileSearchMode.SDA_FILE);
			}

		}
		// The translated name serves as validation display name, tooltip and, for non-JComponent
		// elements, in the warning.
		String name = pk.getName().getTranslation();
		valEditComp.setValidationDisplayName(name);

		// Only JComponent elements receive the property name and tooltip; any other element
		// triggers a log entry plus a UMH.warn message naming the element and class, and the
		// method still returns it.
		if (valEditComp instanceof JComponent)
		{
			((JComponent) valEditComp).setName(pk.getPropertyName());
			((JComponent) valEditComp).setToolTipText(name);
		}
		else
		{
			log.warn(CANNOT_FIND_MATCHING_EDITOR_COMPONENT.getTranslationLog(name, pClass));
			UMH.warn(CANNOT_FIND_MATCHING_EDITOR_COMPONENT.getTranslation(name, pClass));
		}
		// das copy, cut, paste-pupup einfügen, wenn JTextfield oder JTextArea
		addCCPPopup(valEditComp);

		// Zur Angabe der Spaltenzahl
		if (valEditComp.getMainComponent() instanceof JTextField)
		{
			JTextField tc = (JTextField) valEditComp.getMainComponent();
			// A column count of -1 means the key sets none, so the text field keeps its own width;
			// only a JTextField main component is affected.
			if (pk.getColumns().intValue() != -1)
			{
				tc.setColumns(pk.getColumns());
			}
		}

		return valEditComp;
	}

	private static ValidatableElement createSlider(ValidationType validationType, String errorMsg, String emptyMsg, boolean opt)
	{
		// Builds a 0 to 100 slider labelled only at its ends ("niedrig", "hoch"), with major ticks
		// every 20 and minor ticks every 5; snapping makes 5 the smallest step.
		VJSlider sl = new VJSlider(validationType, errorMsg, emptyMsg, opt);
		sl.createStandardLabels(2, 0);

		Hashtable<Integer, JComponent> t = new Hashtable<Integer, JComponent>();
		t.put(new Integer(0), new JLabel("niedrig"));
		t.put(new Integer(100), new JLabel("hoch"));
		sl.setLabelTable(t);
		sl.setPaintTicks(true);
		sl.setPaintLabels(true);
		sl.setPaintTrack(true);
		sl.setMajorTickSpacing(20);
		sl.setMinorTickSpacing(5);
		sl.setSnapToTicks(true);
		sl.setMaximum(100);
		sl.setMinimum(0);
		return sl;
	}

	private static ValidatableElement createEnumComponent(PropertyKey<?> pk, ida.base.gui.base_components.editors.EditorType editorType, String errorMsg, String emptyMsg, boolean opt)
	{
		ValidatableElement valEditComp;
		// ENUM and ENUM_RADIO reflect the constants of the key's enum restriction class, while the
		// CHOICE variants ask for a choice list, which may be null. With no restriction class, or
		// with no values found, the key's possible-value strings are used instead.
		Class<?> enumClass = pk.getEnumRestrictionClass();
		Object[] values = null;
		if (enumClass != null)
		{
			if (editorType == ida.base.gui.base_components.editors.EditorType.ENUM || editorType == ida.base.gui.base_components.editors.EditorType.ENUM_RADIO)
			{
				List<Object> reflectedEnumValues = EnumReflector.analyseEnumClass(enumClass);
				values = reflectedEnumValues.toArray();
			}
			else
			{
				List<Object> choices = EnumReflector.analyseChoiceClass(enumClass);
				if (choices != null)
					values = choices.toArray();
			}
		}
		if (values != null && values.length > 0)
		{
			if (editorType == ida.base.gui.base_components.editors.EditorType.ENUM_RADIO)
			{
				valEditComp = new VJRadioButtons(values, errorMsg, emptyMsg, opt);
			}
			else
			{
				VJComboBox comboBox = new VJComboBox(values, errorMsg, emptyMsg, opt);
				// Only the first value is inspected, so the locale renderer is chosen when the
				// list starts with a Locale.
				if (values[0] instanceof Locale)
				{
					comboBox.setRenderer(new LocaleListCellRenderer());
				}

				valEditComp = comboBox;
			}
		}
		else
		{
			if (editorType == ida.base.gui.base_components.editors.EditorType.ENUM_RADIO)
			{
				valEditComp = new VJRadioButtons(pk.getPossibleValuesStr(), errorMsg, emptyMsg, opt);
			}
			else
			{
				valEditComp = new VJComboBox(pk.getPossibleValuesStr(), errorMsg, emptyMsg, opt);
			}
		}
		// The cast holds because the editable types never take the radio-button branch, so they
		// always end up as a VJComboBox.
		if (editorType == ida.base.gui.base_components.editors.EditorType.ENUM_EDITABLE || editorType == ida.base.gui.base_components.editors.EditorType.CHOICE_EDITABLE)
		{
			((VJComboBox) valEditComp).setSuperEditable(true);
		}
		return valEditComp;
	}

	/**
	 * A JTextPane or a JTextArea, depending on viewMode
	 * 
	 * @param pk
	 * @param viewMode
	 * @param validationType
	 * @param errorMsg
	 * @param emptyMsg
	 * @param opt
	 * @return
	 */
	private static ValidatableElement createTextAreaOrPane(PropertyKey<?> pk, boolean viewMode, ValidationType validationType, String errorMsg, String emptyMsg, boolean opt)
	{
		ValidatableElement valEditComp;
		// In view mode a text pane is sized from the key with floors of 20 columns and 2 rows at
		// 10 by 19 pixels each; for columns -1 and rows 5 that gives 20*10 = 200 by 5*19 = 95
		// pixels.
		if (viewMode)
		{
			VJTextPane tp = new VJTextPane();
			int cols = Math.max(20, pk.getColumns().intValue());
			int rows = Math.max(2, pk.getRows().intValue());
			tp.setPreferredSize(new Dimension(cols * 10, rows * 19));
			valEditComp = tp;
		}
		else
		{
			VJTextArea ta = new VJTextArea(validationType, errorMsg, emptyMsg, opt);
			// In edit mode the columns are applied only when they are not -1, while the rows are
			// always taken from the key.
			int cols = pk.getColumns();
			if (cols != -1)
			{
				ta.setColumns(cols);
			}
			ta.setRows(pk.getRows());
			valEditComp = ta;
		}
		return valEditComp;
	}

	/**
	 * Fügt das copy, paste, cut - PopupMenu
	 * 
	 * @param valEditComp
	 */
	private static void addCCPPopup(ValidatableElement valEditComp)
	{
		// The popup goes on the element itself if it is a text component, otherwise on its main
		// component only if that is a JTextField; other elements get no popup.
		JTextComponent text = null;
		if (valEditComp instanceof JTextComponent)
		{
			text = (JTextComponent) valEditComp;
		}
		else if (valEditComp.getMainComponent() instanceof JTextField)
		{
			text = (JTextComponent) valEditComp.getMainComponent();
		}
		if (text == null)
		{
			return;
		}

		text.addMouseListener(new CopyAndPastePopupListener(text));

	}

	public static ValidatableElement getEditCompForPropertyKey(PropertyKey<?> key, boolean viewMode)
	{
		Class<?> cl = key.getPropertyClass();
		// Array keys are unwrapped to their component type, so this returns an editor for a single
		// element rather than an array editor.
		if (cl.isArray())
		{
			cl = cl.getComponentType();
		}
		return getEditCompForClass(cl, key, viewMode);
	}

	public static ValidatableElement getEditCompForClass(Class<?> clazz, PropertyKey<?> pk, boolean viewMode)
	{
		// Without a key, validation is ALL, there are no messages, and the value counts as
		// optional.
		ValidationType validationType = pk != null ? pk.getValidationType() : ValidationType.ALL;
		String er = pk != null ? pk.getErrorMessage() : null;
		String em = pk != null ? pk.getEmptyMessage() : null;
		boolean opt = pk == null || pk.isOptional();

		if (Boolean.class == clazz || boolean.class == clazz)
		{
			return new VJCheckBox(null, null, opt);
		}
		if (String.class == clazz)
		{
			return pk != null ? new VJTextField(pk, false) : new VJTextField(ValidationType.ALL, null, null, true, false);
		}
		// Checked after Boolean, so the remaining primitives such as int or char and every Number
		// subclass get a text field; without a key it validates as FLOAT.
		if (clazz.isPrimitive() || Number.class.isAssignableFrom(clazz))
		{
			return pk != null ? new VJTextField(pk, false) : new VJTextField(ValidationType.FLOAT, null, null, true, false);
		}

		if (IDADate.class == clazz)
		{
			return VJDateChooser.createDateChooser(er, em, opt);
		}
		if (File.class == clazz)
		{
			// For a file editor with a key, the key's property name is passed on as the config
			// key.
			VFileEditorPanel fe = new VFileEditorPanel(validationType, er, em, opt, false, true);
			if (pk != null)
				fe.setFileKeyFromConfigKey(pk.getPropertyName());
			return fe;
		}
		if (Photo.class == clazz)
		{
			return new VPhotoEditorPanel(pk);
		}

		if (URL.class == clazz || IdaPathOrUrl.class == clazz)
		{
			return new VURLEditorPanel(validationType, er, em, opt);
		}
		if (Color.class == clazz)
		{
			return new VJColorChooser(er, em, opt);
		}

		if (Year.class == clazz)
		{
			return new VJYearChooser(ValidationType.ALL, er, em, opt);
		}

		if (Font.class == clazz)
		{
			return new VJFontChooser(er, em, opt);
		}
		if (Address.class == clazz)
		{
			return new VJAddressEditor();
		}
		if (CalendarInterval.class == clazz)
		{
			return new VJCalendarIntervalEditor();
		}
		if (BeanLink.class.isAssignableFrom(clazz))
		{
			Class<? extends BeanLink<?>> cl = (Class) clazz;
			VJBeanLinkEditor e = new VJBeanLinkEditor(cl, pk);
			if (pk != null && pk.getNameElements() != null)
			{
				e.setNameElements(pk.getNameElements());
			}
			return e;
		}
		if (DateLocation.class.isAssignableFrom(clazz))
		{
			return new VJDateLocationEditor();
		}
		// Without a key the combined editor is built from the class alone. With a key it starts
		// expanded unless the key's own property class is an array, so an element reached through
		// getEditCompForPropertyKey stays collapsed.
		if (CombinedIDAProperty.class.isAssignableFrom(clazz))
		{
			if (pk == null)
			{
				Class<? extends CombinedIDAProperty> cl = (Class<? extends CombinedIDAProperty>) clazz;
				return createCombinedEditor(cl);
			}
			else
			{
				PropertyKey<CombinedIDAProperty> pkc = (PropertyKey<CombinedIDAProperty>) pk;
				VJCombinedEditor<CombinedIDAProperty> editComp = createCombinedEditor(pkc);
				if (!pk.getPropertyClass().isArray())
				{
					editComp.setExpanded(true);
				}
				return editComp;
			}
		}
		if (PropertyKey.class.isAssignableFrom(clazz))
		{
			// A PropertyKey-valued property needs the owning definition to list its choices; with
			// no key getDefinition gives null, and the method then ends at the label. Because of
			// the else-if, such a class never reaches the array branch.
			PropertyObjectDefinition d = getDefinition(pk);
			if (d != null)
			{
				return createPropertyKeyEditor(d, pk != null && pk.isOptional());
			}
		}
		else if (clazz.isArray())
		{
			VJArrayEditor ae;
			if (pk != null)
			{
				ae = new VJArrayEditor(pk);
			}
			else
			{
				ae = new VJArrayEditor(clazz);
			}
			// Arrays are editable only outside view mode.
			ae.setEditable(!viewMode);
			return ae;
		}
		// Any class not matched above is shown as a label that still carries the validation
		// settings.
		return new VJLabel(validationType, er, em, opt);
	}

	/**
	 * Liefert die PropertyObjectDefinition, die vermuetlich zum PropertyKey gehört. Kann null ergeben.
	 * 
	 * @param pk
	 * @return
	 */
	public static PropertyObjectDefinition getDefinition(PropertyKey<?> pk)
	{
		if (pk == null)
		{
			return null;
		}
		// The first pass looks for the very same key instance (identity, not equality) in every
		// group of every registered definition and returns the first owner found.
		PropertyObjectDefinition[] defs = IDABeans.getDefinitions();
		for (PropertyObjectDefinition def : defs)
		{
			if (def != null && null != def.getPropertyGroups())
			{
				for (PropertyGroupDefinition pg : def.getPropertyGroups())
				{
					for (PropertyKey<?> pkDef : pg.getPropertyKeys())
					{
						if (pkDef == pk)
						{
							return def;
						}
					}
				}
			}
		}
		// If no definition owns the key and its class is PropertyKey or PropertyKey[], its default
		// key or keys are resolved recursively, and the first one that yields a definition wins.
		List<PropertyKey<?>> defaults = new ArrayList<PropertyKey<?>>(3);
		Class<?> pc = pk.getPropertyClass();
		if (pc == PropertyKey.class)
		{
			Object pkDefObj = pk.getDefaultValue();
			if (pkDefObj instanceof PropertyKey)
			{
				defaults.add((PropertyKey) pkDefObj);
			}
		}
		else if (pc.isArray() && pc.getComponentType() == PropertyKey.class)
		{
			Object pkDefObj = pk.getDefaultValue();
			if (pkDefObj instanceof PropertyKey[])
			{
				PropertyKey<?>[] keys = (PropertyKey[]) pkDefObj;
				defaults.addAll(Arrays.asList(keys));
			}
		}
		if (!defaults.isEmpty())
		{
			for (PropertyKey<?> pkDef : defaults)
			{
				PropertyObjectDefinition def = getDefinition(pkDef);
				if (def != null)
				{
					return def;
				}
			}
		}
		// As a last resort the first registered definition is returned, so a non-null key yields
		// null only when that entry is null.
		return defs[0];
	}

	/**
	 * Erstellt eine Editierkomponente für den Typ PropertyKey (und Array) falls vorhanden. Zur eindeutigen Zuordnung muss
	 * eine passende (entsprechende)PropertyObject definition existieren.
	 * 
	 * @param def
	 * @param optional
	 * @return
	 */
	public static VJComboBox<PropertyKey<?>> createPropertyKeyEditor(PropertyObjectDefinition def, boolean optional)
	{
		// The TreeMap sorts the keys by name string; when two keys share a name, the one put last
		// replaces the earlier one.
		Map<String, PropertyKey<?>> kmap = new TreeMap<String, PropertyKey<?>>();
		List<DefaultPropertyGroupDefinition> l = def.getPropertyGroups();
		if (l != null)
		{
			for (DefaultPropertyGroupDefinition dpgd : l)
			{
				for (PropertyKey<?> key : dpgd.getPropertyKeys())
				{
					kmap.put(key.getNameStr(), key);
				}

			}
		}
		List<PropertyKey<?>> kl = new ArrayList<PropertyKey<?>>(kmap.size() + 1);
		if (optional)
		{
			// For optional values a null entry heads the list, which leaves a way to choose no
			// key.
			kl.add(null);
		}
		kl.addAll(kmap.values());
		PropertyKey<?>[] keys = kl.toArray(new PropertyKey[0]);
		// The combo box gets empty messages and false for both flags, so it does not use the
		// caller's validation settings.
		VJComboBox<PropertyKey<?>> pkComboBox = new VJComboBox<PropertyKey<?>>(keys, "", "", false, false);
		pkComboBox.setRenderer(new PropertyKeyListCellRenderer());
		return pkComboBox;
	}

	/**
	 * Erzeugt einen VAF-Editor für die übergebene Klasse.
	 * 
	 * @param clazz
	 * @return
	 */
	private static <T extends CombinedIDAProperty> VJCombinedEditor<T> createCombinedEditor(Class<T> clazz)
	{
		return new VJCombinedEditor<T>(clazz);
	}

	/**
	 * Erzeugt einen VAF-Editor für den übergebenen PropertyKey.
	 * 
	 * @param pk PropertyKey
	 * @return
	 */
	private static <T extends CombinedIDAProperty> VJCombinedEditor<T> createCombinedEditor(PropertyKey<T> pk)
	{
		return new VJCombinedEditor<T>(pk);
	}

	public static IDABean getParentBean(Component c)
	{
		// Starting with the component itself, parents are checked until the first BeanEditorPanel
		// (its bean) or BeanPanel (the first of its beans); null is returned when neither is an
		// ancestor.
		Component parent = c;
		while (parent != null)
		{
			if (parent instanceof BeanEditorPanel)
			{
				BeanEditorPanel<IDABean> p = (BeanEditorPanel) parent;
				return p.getBean();
			}
			if (parent instanceof BeanPanel)
			{
				BeanPanel<IDABean> p = (BeanPanel) parent;
				return p.getBeans()[0];
			}

			parent = parent.getParent();
		}
		return null;
	}
}
