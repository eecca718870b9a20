package ida.data;

import ida.base.gui.basement.UMH;
import ida.config.general.VariousConfig;
import ida.config.user.UserData;
import ida.core.Application;
import ida.data.instrument.ExpectedInstrumentKeys;
import ida.data.instrument.Instrument;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.data.properties.IDADate;
import ida.gui.basement.MainFrame;
import ida.io.persistence.PersistenceMakros;

import java.beans.PropertyVetoException;
import java.util.Date;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * create new storageEntities
 */
public class BeanFactory {

    private static final Logger log = Logger.getLogger(BeanFactory.class);

    private static final Trans COULD_NOT_SET_NEW_BEAN_ID = new Trans("COULD_NOT_SET_NEW_PERSON_ID", "Neue Objekt-ID %s konnte nicht gesetzt werden");


    /**
     * Opens the new bean in a tab; use the boolean overload to create it without opening one.
     */
    public static Instrument newInstrument(){
        return newInstrument(true);
    }

    /**
     * create new Instrument
     * @return created inst.
     */
    public static Instrument newInstrument(boolean open) {
        // prepare Instrument
        Instrument neu = new Instrument();
        // The measurement part is set up before newBean marks every part as loaded.
        neu.initMeasurement();
        newBean(neu, open);

        return neu;
    }

    public static Person newPerson(){
        return newPerson(true);
    }
    /**
     * Only persons get a creation date here; instruments get none from this factory.
     */
    public static Person newPerson(boolean open){
        // prepare Person
        Person neu = new Person();
        neu.setCreationDate(new IDADate(new java.util.Date()));
        newBean(neu, open);


        return neu;
    }

    /**
     * Fills the fields common to every new bean in a fixed order: internal flag, last-change time,
     * loaded parts, source, ID, then the tab. If no object prefix is configured, the bean keeps its
     * ID.
     */
    private static void newBean(AbstractIDABean neu, boolean open){
        neu.setInternal(true);

        // determine and set the lastChange-Time
        IDADate now = new IDADate(new Date());
        neu.setLastChange(now);

        // A new bean has nothing to load from storage, so all parts count as loaded.
        neu.addLoadedPart(BeanPart.ALL);

        Person ru   = UserData.getRegUser();
        String source = ru != null ? ru.getFullName() : null;


        // Without a registered user the SOURCE property stays unset. Bean types other than
        // Instrument and Person get no source.
        if(source!=null){
             if(neu instanceof Instrument){ //set source
                 Instrument i = (Instrument)neu;
                i.setPropertyValue(ExpectedInstrumentKeys.SOURCE, source);
            }else
            if(neu instanceof Person){
                Person p = (Person)neu;
                p.setPropertyValue(ExpectedPersonKeys.SOURCE, source);
            }
        }
        //set ID prefix:
        String prefix = VariousConfig.getNewObjectPrefix();
        if(prefix!=null){ //else no change in ID
            String nid = PersistenceMakros.getInstance().getNewID(neu.getClass(), prefix);
            // If the ID is vetoed, the error is shown and logged, and the bean still goes on to be
            // opened.
            try {
                neu.setID(nid);
            } catch (PropertyVetoException e) {
                log.error(COULD_NOT_SET_NEW_BEAN_ID.getTranslationLog(nid),e);
               UMH.error(COULD_NOT_SET_NEW_BEAN_ID.getTranslation(nid),e);
            }
        }

        // add bean as open tab
        if(open){
            MainFrame mf = Application.getApp().getMainFrame();
            // Without a main frame no tab is opened.
            if(mf!=null) mf.openBeans(neu);
        }
    }

}
