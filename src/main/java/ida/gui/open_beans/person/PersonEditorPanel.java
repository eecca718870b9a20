/*
 * Person editor that lays its property groups out as tabs and supplies the person-specific texts
 * for the print button, its tooltip and the notice for a new, unsaved person.
 */
package ida.gui.open_beans.person;

import ida.data.person.Person;
import ida.gui.base_components.editors.PropertyGroupsEditorPanel;
import ida.gui.open_beans.BeanEditorPanel;

import java.util.Set;

import tf.base.Trans;

public class PersonEditorPanel extends BeanEditorPanel<Person> {

    private static final long serialVersionUID = 1L;

    // Translations ...
    private static final Trans PRINT_PERSON = new Trans("PRINT_PERSON",
            "Person Drucken (Auswahl)");
    private static final Trans PRINT_PERSON_TOOL_TIP = new Trans(
            "PRINT_PERSON_TOOL_TIP",
            "Öffnet einen Dialog zur Auswahl der zu druckenden Elemente der Person");

    private static final Trans NEW_PERSON = new Trans("NEW_PERSON",
            "Die Person ist neu und ungespeichert.");

    // Constructors ...
    public PersonEditorPanel(PersonPanel pPanel, int beanIdx,
            Set<String> initFilter, boolean allowModeSwitch,
            boolean startWithEditMode, boolean onlyView) {
        // Only the layout is fixed here; every other argument goes to the base editor unchanged.
        super(pPanel, PropertyGroupsEditorPanel.PropertyGroupLayout.Tabs,
                beanIdx, initFilter, allowModeSwitch, startWithEditMode,
                onlyView);
    }

    /**
     * These three overrides return translation objects rather than strings, so the base editor can
     * look up the text for the current language.
     */
    @Override
    protected Trans getPrintButtonTrans() {
        return PRINT_PERSON;
    }

    @Override
    protected Trans getPrintButtonToolTipTrans() {
        return PRINT_PERSON_TOOL_TIP;
    }

    @Override
    protected Trans getNewObjectTrans() {
        return NEW_PERSON;
    }

}
