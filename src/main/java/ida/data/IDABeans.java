/*
 * Maps the two bean kinds, instruments and persons, to their classes and supplies per-kind
 * helpers: definitions, translated names and texts, icons, photo categories, view panels and the
 * bean class a link points to. Most helpers look up the constant by exact class through
 * getIDABeans, switch on it, and return null for a class that is not listed, so subclasses do not
 * match. getDefinition and getLinkedClass throw for unknown classes instead.
 */
package ida.data;

import ida.data.instrument.Instrument;
import ida.data.instrument.InstrumentDefinition;
import ida.data.instrument.InstrumentType;
import ida.data.links.BeanLink;
import ida.data.links.InstrumentLink;
import ida.data.links.PersonLink;
import ida.data.person.Person;
import ida.data.person.PersonDefinition;
import ida.data.photo.InstrumentStandardCategories;
import ida.data.photo.PersonStandardCategories;
import ida.data.photo.StandardCategories;
import ida.data.properties.CombinedIDAProperty;
import ida.gui.base_components.BeanIcons;
import ida.gui.open_beans.BeanPanel;
import ida.gui.open_beans.instrument.InstrumentPanel;
import ida.gui.open_beans.person.PersonPanel;
import ida.properties.PropertyKey;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import tf.base.Trans;

 public enum IDABeans {
    INSTRUMENT(Instrument.class),
    PERSON(Person.class);

    private static final Trans CREATE_INSTRUMENT = new Trans("CREATE_INSTRUMENT", "Instrument anlegen");
    private static final Trans CREATE_PERSON = new Trans("CREATE_PERSON", "Person anlegen");

    private static final Trans OPEN_INSTRUMENT = new Trans("OPEN_INSTRUMENT", "Instrument öffnen");
    private static final Trans OPEN_PERSON     = new Trans("OPEN_PERSON", "Person öffnen");
    private static final Trans THE_PERSON      = new Trans("THE_PERSON", "Die Person");
    private static final Trans THE_INSTRUMENT  = new Trans("THE_INSTRUMENT", "Das Instrument");





    /**
     * The exact class that getIDABeans compares by identity, not by assignability.
     */
    private final Class<? extends IDABean> beanClass;

    private IDABeans(Class<? extends IDABean> beanClass) {
        this.beanClass = beanClass;
    }

    public Class<? extends IDABean> getBeanClass() {
        return beanClass;
    }

    /**
     * Chooses the text by the one-character database code: 'P' gives the person text, 'I' the
     * instrument text, and any other character null.
     */
    public static String getTheObjectText(char dbChar){
        if(dbChar == 'P'){
            return THE_PERSON.getTranslation();
        }else
        if(dbChar == 'I'){
            return THE_INSTRUMENT.getTranslation();
        }else
        return null;

    }



    /**
     * returns definition for given {@link IDABean} class
     */
    public static PropertyObjectDefinition getDefinition(Class<? extends IDABean> cl){
        IDABeans beans = getIDABeans(cl);
        // An unlisted class is treated as an error here, unlike the null returns of the other
        // lookups.
        if(beans==null)  throw new RuntimeException("IDABean undefined in IDABeans: "+cl.toString()); 

        switch (beans){
                case INSTRUMENT:  return InstrumentDefinition.getInstance();
                case PERSON:  return PersonDefinition.getInstance();
            }
        // Reached only for a constant without a case in the switch above.
        throw new IllegalArgumentException("unknown definition of bean "+cl.toString());
    }

    /**
     * Linear search over the constants; a subclass of Instrument or Person, or null, matches
     * nothing and yields null.
     */
    public static IDABeans getIDABeans(Class<? extends IDABean> cl) {
        for(IDABeans bean: IDABeans.values()){
            if(bean.getBeanClass() == cl){
                return bean;
            }
        }

        return null;
    }

    /**
     * Persons come before instruments here, the reverse of the constant order.
     */
    public static PropertyObjectDefinition[] getDefinitions(){
        return new PropertyObjectDefinition[]{
                PersonDefinition.getInstance(),
                InstrumentDefinition.getInstance()
        };
    }

    public static String getClassName(IDABean targetBean) {
        return getClassName(targetBean.getClass());
    }

    public static String getClassNamePlural(IDABean targetBean) {
        IDABeans beans = getIDABeans(targetBean.getClass());

        if(beans==null) return null;

        switch (beans){
            case INSTRUMENT:  return Instrument.INSTRUMENTS.getTranslation();
            case PERSON:  return Person.PERSONS.getTranslation();
        }
        // Fallback for a constant without a case; the simple class name is returned untranslated.
        return targetBean.getClass().getSimpleName();

    }

    public static String getClassName(Class<? extends IDABean> beanClass){
        IDABeans beans = getIDABeans(beanClass);
        if(beans==null) return null;

        switch (beans){
            case INSTRUMENT:  return Instrument.INSTRUMENT.getTranslation();
            case PERSON:  return Person.PERSON.getTranslation();
        }

        return beanClass.getSimpleName();
    }

    /**
     * Only small add icons exist: a size of 24 or more gives null, as does an unlisted class; e.g.
     * size 16 with Person.class returns ADD_PERSON_ICON16.
     */
    public static ImageIcon getAddIcon(Class<? extends IDABean> beanClass, int size){
        if(size < 24){
            IDABeans beans = getIDABeans(beanClass);
            if(beans==null) return null;

            switch (beans){
                case INSTRUMENT:  return BeanIcons.ADD_INSTRUMENT_ICON16;
                case PERSON:  return BeanIcons.ADD_PERSON_ICON16;
            }

            return null;
        }else
            return null;
    }

    /**
     * Returns the shared Trans constant itself, or null for an unlisted class.
     */
    public static Trans getCreateText(Class<? extends IDABean> beanClass){
        IDABeans beans = getIDABeans(beanClass);
        if(beans==null) return null;

        switch (beans){
            case INSTRUMENT:  return CREATE_INSTRUMENT;
            case PERSON:  return CREATE_PERSON;
        }
        return null;
    }

    public static Trans getOpenText(Class<? extends IDABean> beanClass) {
        IDABeans beans = getIDABeans(beanClass);
        if(beans==null) return null;

        switch (beans){
            case INSTRUMENT:  return OPEN_INSTRUMENT;
            case PERSON:  return OPEN_PERSON;
        }
        return null;
    }

    public static List<Class<? extends IDABean>> getBeanClasses(){
        // Returns an unmodifiable list in the same order as the constants.
        return List.of(Instrument.class, Person.class);

    }

    public static StandardCategories getStandardPhotoCategories(IDABean object){
        // Instrument categories depend on the instrument's type, so an instrument without a type
        // gets null.
        if (object instanceof Instrument){
            InstrumentType type = ((Instrument) object).getType();
            return type != null
                ? InstrumentStandardCategories.getInstance(type)
                : null;
        }
        else if (object instanceof Person){
            return PersonStandardCategories.getInstance();
        }
        else{
            return null;
        }
    }

    /**
     * Class-based lookup works only for person categories; instrument categories need an instance
     * because they depend on its type, so that class throws, and any other class gives null.
     */
    public static StandardCategories getStandardPhotoCategories(Class<? extends StandardCategories> stdCatsClass){
        if (stdCatsClass == InstrumentStandardCategories.class){
            throw new IllegalArgumentException("instance needed to determine " +
                    "instrument standard categories");
        }
        if (stdCatsClass == PersonStandardCategories.class){
            return PersonStandardCategories.getInstance();
        }
        else{
            return null;
        }
    }

    /**
     * creates a non editable view of given {@link IDABean}
     */
    public static JComponent createViewPanel(IDABean bean){
        return createViewPanel(bean, null);
    }

    public static JComponent createViewPanel(IDABean bean, PropertyKey<?> key) {
        BeanPanel<?> panel = null;
        // Both checks run; a bean that is neither a Person nor an Instrument leaves the panel
        // null, and null is returned.
        if(bean instanceof Person) panel = new PersonPanel(true,(Person)bean);
        if(bean instanceof Instrument) panel = new InstrumentPanel(true, (Instrument)bean);
        // The read-only panel is opened on the PROPERTIES part.
        if(panel!=null) panel.openTasks(BeanPart.PROPERTIES);

        // When a key is given, each bean editor of the panel is asked to show that key.
        if (key != null && panel != null){
            for (int i=0; i<panel.getBeans().length; i++){
                panel.getInfosBeanEditorPanel(i).showKey(key, null);
            }
        }
        return panel;
    }


    /**
     * Maps a link class to its target bean class by exact identity; any other class, a subclass
     * included, throws.
     */
    public static Class<? extends IDABean> getLinkedClass(Class<? extends BeanLink> linkClass) {
        IDABeans bean = null;
        if (linkClass == PersonLink.class){
            bean = PERSON;
        }
        if (linkClass == InstrumentLink.class){
            bean = INSTRUMENT;
        }
        if (bean == null){
            throw new IllegalArgumentException("unknown bean link class " + linkClass
                    .getName());
        }
        return bean.getBeanClass();
    }

    public static Class<? extends IDABean> getLinkedClass(PropertyKey<?> key) {
        Class<?> pcl = key.getPropertyClass();
        // For a combined property, or an array of them, the first combined part that is a BeanLink
        // class decides the target; a combination without such a part falls through to null.
        if (     CombinedIDAProperty.class.isAssignableFrom(pcl)
                || (pcl.isArray()
                    && CombinedIDAProperty.class.isAssignableFrom(pcl.getComponentType())))
                {
            Object[] combined = key.getCombinedParts();
            for (Object comb: combined){
                if (    comb instanceof Class
                        && BeanLink.class.isAssignableFrom((Class<?>)comb)){
                    return getLinkedClass((Class<? extends BeanLink>) comb);
                }
            }
        }
        else if (     BeanLink.class.isAssignableFrom(pcl)){
            return getLinkedClass((Class<? extends BeanLink>) pcl);
        }
        else if (     pcl.isArray()
                && BeanLink.class.isAssignableFrom(pcl.getComponentType())){
            return getLinkedClass((Class<? extends BeanLink>) pcl.getComponentType());
        }
        return null;
    }
}
