/*
 * Provides a dialog for editing property groups, built around an inner editor panel that supplies
 * the OK, Apply, Back and Cancel buttons and passes saving on to the subclass's saveToPersistence.
 * Nearly every Validatable call on the dialog is handed straight to that panel. The dialog also
 * listens to the panel's validation state and marks the title with stars while unsaved changes
 * exist. Closing through the window frame goes through a ControlledCloseListener instead of
 * disposing directly, and endedOk tells the caller afterwards whether the dialog ended through OK.
 */
package ida.gui.base_components.editors;

import ida.base.gui.basement.UMH;
import ida.data.BeanPart;
import ida.gui.tools.refl.BeanReflector;
import ida.gui.tools.valedit.Validatable;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.tools.ControlledCloseListener;
import ida.gui.tools.valedit.tools.DefaultControlledCloseable;
import ida.properties.PropertyGroup;
import ida.properties.PropertyKey;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;

import org.apache.log4j.Logger;

import tf.base.Trans;

public abstract class AbstractPropertyGroupEditorDialog<B> extends JDialog implements Validatable, PropertyChangeListener {

    private static final Logger log = Logger.getLogger(AbstractPropertyGroupEditorDialog.class);

    private static final long serialVersionUID = 1L;

    public static final Trans APPLY = new Trans("APPLY", "Übernehmen");

    public static final Trans OK = UMH.OK;

    public static final Trans CANCEL = UMH.CANCEL;

    /**
     * Set true only by the OK button after a save that leaves nothing pending, and set false by
     * Cancel; read through endedOk.
     */
    private boolean endOk = false;

    /**
     * Editor panel variant used as this dialog's content; as an inner class it can reach the
     * dialog's fields and methods.
     */
    private class DialogPropertyGroupEditorPanel<B2> extends PropertyGroupsEditorPanel<B2> {

        private static final long serialVersionUID = 1L;

        private final String validationName;

        public DialogPropertyGroupEditorPanel(PropertyGroup[] groups, boolean scroll, PropertyGroupLayout pgl, String validationName) {
            super(groups, scroll, pgl, true, null, true);
            this.validationName = validationName;
            init(scroll);
        }

        @Override
        protected boolean showNothingToSaveMessage() {
            return true;
        }

        @Override
        protected LinkedList<JButton> createButtons() {

            LinkedList<JButton> ll = new LinkedList<>();
            // The panel's own save button is reused and renamed Apply, so Apply and OK share one
            // save path.
            final JButton saveButton = getSaveButton();
            saveButton.setText(APPLY.getTranslation());
            final JButton ok = new JButton(OK.getTranslation());
            ok.addActionListener(e -> {
                // OK saves through the Apply button's own handler, then, if no changes remain
                // pending, records the OK result before disposing, so endedOk is true once the
                // window is gone.
                if (isOk()) {
                    // doClick runs the save listeners at once, so the validation state checked
                    // next already reflects the save; if changes are still pending, the dialog
                    // stays open.
                    saveButton.doClick();
                    if (getValidationState() == ValidationState.NothingChanged) {
                        endOk = true;
                        dispose();
                    }
                }
            });
            // Cancel disposes without saving and without asking about changes here.
            JButton close = new JButton(CANCEL.getTranslation());
            close.addActionListener(e -> {
                endOk = false;
                dispose();
            });

            ll.add(ok);
            ll.add(saveButton);
            ll.add(getBackButton());
            ll.add(close);
            return ll;
        }

        @Override
        public boolean saveToPersistence(B2 bean) {
            // Passes the bean on to the outer dialog; the cast is unchecked because the panel is
            // created with B as its type argument.
            return AbstractPropertyGroupEditorDialog.this.saveToPersistence((B) bean);
        }

        @Override
        public String getValidationDisplayName() {
            return validationName;
        }

        @Override
        protected BeanPart getRelevantBeanPart() {
            return BeanPart.PROPERTIES;
        }

    }

    /**
     * Hook that lets subclasses block the OK button; by default OK always proceeds.
     */
    protected boolean isOk() {
        return true;
    }

    private String title;

    /**
     * Created in the constructor before initialize, which registers listeners on it.
     */
    protected final DialogPropertyGroupEditorPanel<B> beanEditorPanel;

    private final DefaultControlledCloseable closeSupport = new DefaultControlledCloseable(this, this, BeanPart.PROPERTIES);

    /**
     * Takes the property groups from the bean class through BeanReflector, then continues in the
     * other constructor.
     */
    public AbstractPropertyGroupEditorDialog(Frame owner, Class<?> beanClass, boolean scroll, PropertyGroupsEditorPanel.PropertyGroupLayout pgl, String title) {
        this(owner, BeanReflector.getInstance(beanClass).getPropertyGroupArray(), scroll, pgl, title);
    }

    public AbstractPropertyGroupEditorDialog(Frame owner, PropertyGroup[] groupDefinitions, boolean scroll, PropertyGroupsEditorPanel.PropertyGroupLayout pgl, String title) {
        super(owner);
        this.title = title;
        log.info("Opening new dialog with title '" + title + "' and class='" + getClass().getSimpleName() + "'");
        setTitle(title);
        // The panel must exist before initialize, because addValidationStateChangedListener
        // forwards to it and would throw NullPointerException on a null field.
        this.beanEditorPanel = new DialogPropertyGroupEditorPanel<>(groupDefinitions, scroll, pgl, title);
        initialize();
    }

    protected Object getValueOfEditor(PropertyKey<?> key) {
        return beanEditorPanel.getValueOfEditor(key);
    }

    protected ValidatableElement getEditorOfKey(PropertyKey<?> key) {
        return beanEditorPanel.getEditorOfKey(key);
    }

    public abstract boolean saveToPersistence(B bean);

    public boolean save() {
        return beanEditorPanel.save();
    }

    private void initialize() {

        // The window close button does nothing by itself; the ControlledCloseListener added next
        // decides whether to close.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new ControlledCloseListener(this, this, true));

        addValidationStateChangedListener(this);

        setContentPane(beanEditorPanel);

    }

    @Override
    public void startValidating() {
        beanEditorPanel.startValidating();
    }

    @Override
    public ValidationState getValidationState() {
        return beanEditorPanel.getValidationState();
    }

    @Override
    public String getChangesInformationMessage() {
        return beanEditorPanel.getChangesInformationMessage();
    }

    protected void onSave() {

    }

    public B getBean() {
        return beanEditorPanel.getBean();
    }

    public void setBean(B bean) {
        beanEditorPanel.setBean(bean);
    }

    @Override
    public boolean undo() {
        return beanEditorPanel.undo();
    }

    @Override
    public void addValidationStateChangedListener(PropertyChangeListener validationStateChangedListener) {
        beanEditorPanel.addValidationStateChangedListener(validationStateChangedListener);
    }

    @Override
    public PropertyChangeListener removeValidationStateChangedListener(PropertyChangeListener validationStateChangedListener) {
        return beanEditorPanel.removeValidationStateChangedListener(validationStateChangedListener);
    }

    @Override
    public String getValidationDisplayName() {
        return title;
    }

    @Override
    public boolean checkLeaveOk() {
        return closeSupport.checkLeaveOk();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only validation state changes from a Validatable are handled. The title shows stars for
        // any state other than NothingChanged, so Settings becomes *Settings*, and it returns to
        // plain text once nothing is changed.
        if (evt.getSource() instanceof Validatable && "validationState".equals(evt.getPropertyName())) {
            ValidationState oldState = (ValidationState) evt.getOldValue();
            ValidationState newState = (ValidationState) evt.getNewValue();
            if (!oldState.equals(newState)) {
                String title = this.title;
                if (newState != ValidationState.NothingChanged) {
                    title = "*" + title + "*";
                }
                setTitle(title);
            }
        }
    }

    /**
     * @return true if the dialog was closed with the OK button
     */
    public boolean endedOk() {
        return endOk;
    }

    /**
     * Stores the new plain title for later star updates and shows it at once without stars.
     */
    public void setValidationDisplayName(String validationDisplayName) {
        title = validationDisplayName;
        setTitle(title);
    }

}
