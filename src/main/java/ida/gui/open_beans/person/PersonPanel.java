/*
 * Panel for one or more persons that creates an editor for each bean and decides per bean whether
 * editing is allowed and whether it opens in edit mode.
 */
package ida.gui.open_beans.person;

import ida.config.user.UserData;
import ida.data.IDABean;
import ida.data.person.Person;
import ida.gui.open_beans.BeanEditorPanel;
import ida.gui.open_beans.BeanPanel;

public class PersonPanel extends BeanPanel<Person> {

    /**
     * Serialization-ID.
     *
     */
    private static final long serialVersionUID = 1L;

    // Constructors ...
    public PersonPanel(boolean onlyView, Person... persons) {
        super(onlyView, persons);
    }

    /**
     * Editing is allowed only outside view-only mode and when UserData permits it for the bean.
     * Edit mode is entered at start only when exactly one person is shown, so two editable persons
     * both open in view mode. The filter flag is true when view mode is forced only by missing
     * rights.
     */
    @Override
    public BeanEditorPanel<Person> createInfoPanel(int beanIdx) {
        IDABean[] beans = super.getBeans();
        IDABean bean = beans[beanIdx];
        boolean ea = !isOnlyView() && UserData.isAllowedEdit(bean);
        boolean startEdit = !isOnlyView() && (beans.length == 1 && ea);
        return new PersonEditorPanel(this, beanIdx,
                getInitFilter(beanIdx, !ea && !isOnlyView()), ea, startEdit,
                isOnlyView());
    }
}
