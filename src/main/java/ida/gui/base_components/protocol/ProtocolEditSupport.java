/*
 * Builds Swing labels and edit components for protocol entries, and copies values between those
 * components and an instrument's map of measured values keyed by entry ID. Each edit component's
 * name starts with its entry ID. saveToInstrument and initFromBean recover that ID by cutting the
 * name at its first '.' and treating an "r*" prefix as marking a remark field. Both methods read
 * the valCont field, and initFromBean also reads the instrument field, so the setters must run
 * first. Saving writes only elements in ValidChange state. Loading refills every element and then
 * restarts validation on the whole container.
 */
package ida.gui.base_components.protocol;

import ida.base.IDAIcons;
import ida.base.IDAStringOperations;
import ida.base.gui.tools.valedit.ValidationType;
import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;
import ida.data.properties.CombinedIDAProperty;
import ida.gui.tools.valedit.Validatable;
import ida.gui.tools.valedit.ValidatableContainer;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.editors.VJCombinedEditor;
import ida.gui.tools.valedit.editors.VJComboBox;
import ida.gui.tools.valedit.editors.VJLabel;
import ida.gui.tools.valedit.editors.VJTextArea;
import ida.gui.tools.valedit.editors.VJTextField;
import ida.properties.PropertyKey;
import ida.protocols.ProtocolConfigs;
import ida.protocols.ProtocolEntry;
import ida.protocols.ProtocolEntryType;
import info.clearthought.layout.TableLayout;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.ToolTipManager;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class ProtocolEditSupport {

    private static final Logger log = Logger.getLogger(ProtocolEditSupport.class);

    /**
     * Target of saveToInstrument and source for initFromBean; a null value makes saving report
     * failure and makes loading throw.
     */
    private Instrument instrument;
    /**
     * Container of the validatable editors that both saving and loading walk; it must be set
     * before either method is called.
     */
    private ValidatableContainer valCont;

    /**
     * Translated caption placed before the entry ID in label tooltips.
     */
    public static final Trans ID = new Trans("ID", "ID");
    public static final Trans TYPE = new Trans("TYPE", "Typ");

    /**
     * BOOLEAN entries read as a question, so a boolean entry named "Cleaned" is shown as
     * "Cleaned?"; every other type ends in ':'.
     */
    private Character getLabelEndChar(ProtocolEntry pe) {
        return pe.getType() == ProtocolEntryType.BOOLEAN ? '?' : ':';
    }

    /**
     * With a name, the label shows it in bold, and showLabelEndChar decides whether the end
     * character is added; without a name, the ID plus end character is shown regardless of the
     * flag and no tooltip is set.
     */
    public JLabel createLabel(ProtocolEntry pe, boolean showLabelEndChar) {
        final JLabel label = new JLabel();

        if (pe.getName() != null) {
            String name = pe.getName() + (showLabelEndChar ? getLabelEndChar(pe) : "");
            label.setText(name);
            label.setFont(label.getFont().deriveFont(Font.BOLD));
            StringBuilder tooltip = new StringBuilder();
            String description = pe.getDescription();
            if (description != null) {
                // The info icon appears only when a description exists, and the text is put to its
                // left.
                label.setIcon(IDAIcons.getIconJLF("Information16"));
                label.setHorizontalTextPosition(JLabel.LEFT);
                tooltip.append(description);
                tooltip.append("\n");
            }
            // The ID line is always added, so the tooltip is never empty; with a description it
            // comes after a newline.
            tooltip.append(ProtocolEditSupport.ID.getTranslation());
            tooltip.append(": ");
            tooltip.append(pe.getID());
            label.setToolTipText(IDAStringOperations.toHTML(tooltip.toString()));

            //Set Tooltip to really long display time
            label.addMouseListener(new MouseAdapter() {
                // These start values are placeholders; mouseEntered overwrites them with the live
                // settings before mouseExited writes them back.
                private int oldDismissDelay = 60000;
                private int oldInitialDelay = 0;
                private int oldReshowDelay = 500;

                @Override
                public void mouseEntered(MouseEvent me) {
                    // ToolTipManager is one shared instance for the whole application, so the
                    // current delays are saved here and restored on exit; otherwise every tooltip
                    // would keep the near-instant, never-dismissing behaviour.
                    ToolTipManager ttm = ToolTipManager.sharedInstance();
                    oldDismissDelay = ttm.getDismissDelay();
                    oldInitialDelay = ttm.getInitialDelay();
                    oldReshowDelay = ttm.getReshowDelay();
                    ttm.setDismissDelay(Integer.MAX_VALUE);
                    ttm.setInitialDelay(1);
                    ttm.setReshowDelay(0);
                }

                @Override
                public void mouseExited(MouseEvent me) {
                    ToolTipManager ttm = ToolTipManager.sharedInstance();
                    ttm.setDismissDelay(oldDismissDelay);
                    ttm.setInitialDelay(oldInitialDelay);
                    ttm.setReshowDelay(oldReshowDelay);
                }
            });
            // These two calls change the shared manager for all components as soon as a named
            // label is built: 60000 * 100 = 6,000,000 ms, which is 100 minutes. Since mouseEntered
            // saves whatever is current, leaving a label restores these values, not the Swing
            // defaults.
            ToolTipManager.sharedInstance().setDismissDelay(60000 * 100);
            ToolTipManager.sharedInstance().setInitialDelay(0);
        } else {
            // A non-boolean entry with ID "12" and no name becomes "12:".
            label.setText(pe.getID() + getLabelEndChar(pe));
        }
        return label;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    /**
     * Returns null for unsupported types.
     */
    public JComponent createEditComponent(ProtocolEntry pe, Instrument instrument) {
        // The stored value is looked up in the instrument passed as a parameter, not in the field,
        // by the entry's ID.
        MeasuredValue initial = instrument.getMeasuredValues().get(pe.getID());
        ProtocolEntryType type = pe.getType();
        JComponent editComp;
        if (type.isEnumType()) {
            // The combo gets the display strings in the map's iteration order, and the integer
            // keys are dropped; enum types therefore need a non-null display map, and an empty map
            // gives an empty combo.
            Map<Integer, String> enumMap = pe.getDisplayMap();
            String[] values = new String[enumMap.size()];
            int i = 0;
            for (Integer key : enumMap.keySet()) {
                values[i] = enumMap.get(key);
                i++;
            }
            VJComboBox<String> box = new VJComboBox<>(values, null, null, true, true);
            box.setValidationDisplayName(pe.getName());
            editComp = box;
        } else if (type == ProtocolEntryType.TEXT) {
            final VJTextArea textArea = new VJTextArea();
            // Free text gets a five-row area; LINE below accepts any input, while FLOAT validates
            // as a number in an 8-column field.
            textArea.setRows(5);
            editComp = textArea;
            textArea.setValidationDisplayName(pe.getName());
        } else if (type == ProtocolEntryType.LINE) {
            final VJTextField lineField = new VJTextField(ValidationType.ALL, null, null, true, true);
            lineField.setValidationDisplayName(pe.getName());
            editComp = lineField;
        } else if (type == ProtocolEntryType.FLOAT) {
            final VJTextField floatField = new VJTextField(ValidationType.FLOAT, null, null, true, true);
            floatField.setColumns(8);
            floatField.setValidationDisplayName(pe.getName());
            editComp = floatField;
        } else if (type == ProtocolEntryType.FLOATS) {
            editComp = createEditorComponentForFloats(pe);
        } else if (type == ProtocolEntryType.LABEL) {
            // A LABEL entry gets a VJLabel with no validation display name.
            editComp = new VJLabel();
        } else {
            // Returning here skips naming and initial value, so callers must handle null for other
            // types.
            return null;
        }
        // A stored value takes priority over the entry's default string. The casts rely on every
        // component built above being a ValidatableElement.
        if (initial != null) {
            ((ValidatableElement) editComp).setVal(initial.getStringValue());
        } else if (pe.getDefaultString() != null) {
            ((ValidatableElement) editComp).setVal(pe.getDefaultString());
        }
        // The name must start with the ID for saving and loading to find the entry again; FLOAT
        // entry "7" named "Pressure" becomes "7. Pressure:". An ID containing '.' would not
        // survive that round trip.
        if (pe.getName() != null) {
            String name = pe.getName()+ getLabelEndChar(pe);
            editComp.setName(pe.getID() + ". " + name);
        } else {
            editComp.setName(pe.getID());
        }
        return editComp;
    }

    /**
     * Builds a combined editor from a PropertyKey whose parts alternate caption and Float field, 2
     * × amount parts in all, each column sized to its preferred width.
     */
    private JComponent createEditorComponentForFloats(ProtocolEntry pe) {
        //Create parts of the floats editor
        PropertyKey<?> floats = new PropertyKey<>();
        Object[] combinedParts = new Object[pe.getAmount() * 2];
        pe.getEnumMap();
        double[] horizontalLayout = new double[pe.getAmount() * 2];
        for (int i = 0; i < pe.getAmount(); i++) {
            //Every second part is the entry which represents the text field itself.
            String name = pe.getDisplayMap() != null ? pe.getDisplayMap().get(i + 1) : null;
            combinedParts[i * 2] = (name != null) ? name : (i + 1) + ".";
            combinedParts[(i * 2) + 1] = Float.class;
            horizontalLayout[i * 2] = TableLayout.PREFERRED;
            horizontalLayout[(i * 2) + 1] = TableLayout.PREFERRED;
        }

        floats.setCombinedParts(combinedParts);
        floats.setHorizontalLayout(horizontalLayout);

        VJCombinedEditor<CombinedIDAProperty> panel = new VJCombinedEditor<>(floats);
        panel.setExpanded(true);
        panel.setEditable(true);

        //set columns to 8
        for (int i = 0; i < pe.getAmount(); i++) {
            // getEditor is indexed by float position from 0 to amount - 1, and each part is cast
            // to VJTextField, marked as recommended, and named "<entry name> 1", "<entry name> 2"
            // and so on.
            VJTextField editor = (VJTextField) panel.getEditor(i);
            editor.getValidator().setEntryRecommended(true);
            editor.setColumns(8);
            editor.setValidationDisplayName(pe.getName() + " " + (i + 1));
        }
        return panel;
    }

    /**
     * Saves the changes done in the instrument edit panel in the instrument. Saves only valid values and does not
     * check for restrictions for the ProtocolEntries. Doesn't save changes which resulted in invalid values.
     *
     * @return succesful write to instrument.
     */
    public boolean saveToInstrument() {
        // An unchanged container counts as saved, even if no instrument is set.
        if (valCont.getValidationState() == ValidationState.NothingChanged) {
            return true;
        }
        // A single invalid element blocks the whole save; otherwise only elements in ValidChange
        // state are written, and the others are skipped without being counted.
        if (instrument != null && valCont.getValidationState() != ValidationState.Invalid) {
            int succeeded = 0, all = 0;
            for (Validatable val : valCont.getValidatables()) {
                if (val == null || val.getValidationState() != ValidationState.ValidChange) {
                    continue;
                }
                if (val instanceof ValidatableElement) {
                    ValidatableElement ve = (ValidatableElement) val;
                    // The ID is the component name up to its first '.', so "7. Pressure:" gives
                    // "7", while a name without a dot is used whole.
                    final String cname = ve.getMainComponent().getName();
                    int pointIndex = cname.indexOf('.');
                    String id;
                    if (pointIndex == -1) {
                        id = cname;
                    } else {
                        id = cname.substring(0, pointIndex);
                    }

                    final Object valObj = ve.getVal();
                    String value = valObj != null ? valObj.toString() : null;
                    all++;
                    //An ID with the prefix "r*" is a remark for the ProtocolEntry value. As the remark and the
                    //ProtocolEntry are both in different control elements, we "reunite"
                    //the remark with the ProtocolEntry.
                    boolean isRemark;
                    // The dot is already cut off, so "r*7. ..." has become "r*7" here, and this
                    // makes it the remark of entry "7".
                    if (id.startsWith("r*")) {
                        isRemark = true;
                        id = id.substring(2);
                    } else {
                        isRemark = false;
                    }
                    if (!isRemark && value != null) {
                        // Only values, not remarks, get a decimal comma turned into a point and
                        // are trimmed, so " 3,5 " is stored as "3.5".
                        value = value.replace(',', '.').trim();
                    }
                    MeasuredValue measuredValue = instrument.getMeasuredValues().get(id);
                    // Whitespace-only input counts as clearing the field, just like null.
                    boolean isNullValue = value == null || value.trim().isEmpty();
                    if (measuredValue == null) {
                        // Clearing a field that has no stored measured value leaves nothing to
                        // write.
                        if (isNullValue) {
                            succeeded++;
                            ve.startValidating();
                            continue;
                        }
                        // A new measured value holds only the half that was edited: the value or
                        // the remark.
                        measuredValue = new MeasuredValue();
                        measuredValue.setId(id);
                        if (isRemark) {
                            measuredValue.setRemarks(value);
                        } else {
                            measuredValue.setValue(value);
                        }
                        instrument.getMeasuredValues().put(id, measuredValue);
                    } else {
                        // Clearing one half removes the whole entry only when the other half is
                        // already empty; otherwise only the cleared half is set to null.
                        if (isNullValue) {
                            if (isRemark) {
                                if (measuredValue.getStringValue() == null) {
                                    //remove because entry has no value and no remark anymore.
                                    instrument.getMeasuredValues().remove(id);
                                } else {
                                    //Empty a remark.
                                    measuredValue.setRemarks(null);
                                }
                            } else {
                                if (measuredValue.getRemarks() == null) {
                                    //remove because entry is no remark and has no value anymore.
                                    instrument.getMeasuredValues().remove(id);
                                } else {
                                    //Erase a value.
                                    measuredValue.setValue(null);
                                }
                            }
                        } else {
                            if (isRemark) {
                                measuredValue.setRemarks(value);
                            } else {
                                measuredValue.setValue(value);
                            }
                        }
                    }

                    // Each written element restarts its own validation after its change reaches
                    // the instrument.
                    succeeded++;
                    ve.startValidating();
                }
            }
            log.debug(succeeded + " of " + all + " changed entry in measurement protocol succesfully saved in " + instrument.getDisplayName());
            // True only when every counted changed element was written.
            if (succeeded == all) {
                return true;
            } else {
                log.warn("Error when saving the instrument: Only " + succeeded + " of " + all + " valid Changed could be written to the instrument.");
                return false;
            }
        } else {
            // Reached when no instrument is set or the container is invalid.
            log.info("Save not possible");
            return false;
        }
    }

    public ValidatableContainer getValidatableContainer() {
        return valCont;
    }

    public void setValidatableContainer(ValidatableContainer valCont) {
        this.valCont = valCont;
    }

    /**
     * Reloads every validatable element from the instrument. Here the "r*" prefix is stripped
     * before cutting at the first '.'. Names whose ID ProtocolConfigs does not know are skipped.
     * An entry with no stored value gets its default string, which may be null. Otherwise a remark
     * field gets the remarks and a value field gets the string value.
     */
    public void initFromBean() {
        final Map<String, MeasuredValue> mv = instrument.getMeasuredValues();
        for (Validatable v : valCont.getValidatables()) {
            if (!(v instanceof ValidatableElement)) {
                continue;
            }
            final ValidatableElement ve = (ValidatableElement) v;
            final String cname = ve.getMainComponent().getName();
            boolean remarks = cname.startsWith("r*");
            String newID = remarks ? cname.substring(2) : cname;
            int dotIdx = newID.indexOf('.');
            if (dotIdx != -1) {
                newID = newID.substring(0, dotIdx);
            }

            ProtocolEntry entry = ProtocolConfigs.getInstance().getEntry(newID);
            if (entry == null) {
                continue;
            }
            MeasuredValue value = mv.get(entry.getID());
            if (value == null) {
                ve.setVal(entry.getDefaultString() != null ? entry.getDefaultString() : null);
                continue;                
            }
            if (remarks) {
                ve.setVal(value.getRemarks());
            } else {
                ve.setVal(value.getStringValue());
            }
        }
        // Validation restarts once, after all elements have been refilled.
        valCont.startValidating();
    }

}
