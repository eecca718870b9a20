/*
 * Renumbers or re-prefixes the IDs of a set of beans and repoints links in other beans that
 * referred to them. addNr and setPrefix ask the user for a value, build a map from each bean to
 * its new ID, and pass it to changeID. changeID loads each bean fully, sets its new ID, collects
 * the instruments and persons whose links changed, and saves the bean with its old ID passed
 * along. The collected link holders are then saved in one pass, with only their properties part.
 */
package ida.data;

import ida.base.gui.basement.UMH;
import ida.data.instrument.Instrument;
import ida.data.links.BeanLink;
import ida.data.person.Person;
import ida.io.persistence.BacklinkSupport;
import ida.io.persistence.PersistenceMakros;
import ida.io.persistence.sql.tables.IDSeparator;
import ida.properties.PropertyGroup;
import ida.properties.PropertyKey;

import java.beans.PropertyVetoException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class IDChanger {

    private static final Logger log = Logger.getLogger(IDChanger.class);

    private final IDABean[] beans;

    public IDChanger(IDABean[] beans){
        this.beans = beans;
    }

    public void addNr(){

        if(beans==null || beans.length == 0) return;

        String addStr = JOptionPane.showInputDialog("Add value to ID's of "+beans.length+" objects:");

        // A cancelled dialog returns null and ends without changes.
        if(addStr==null) return;

        // A non-numeric entry makes parseInt throw NumberFormatException, which is not caught
        // here.
        int add= Integer.parseInt(addStr);

        Map<IDABean,String> newIDMap = new HashMap<>();
        for(IDABean bean:beans){
            String oldID = bean.getID();
            int    numericID= IDSeparator.getIDNR(oldID);
            String prefix    = IDSeparator.getPrefix(oldID);
            // E.g. prefix "X" and number 41 with 10 added gives "X51"; a negative entry lowers the
            // number.
            int newNumericID = numericID + add;
            String newID     = prefix+newNumericID;
            newIDMap.put(bean,newID);

        }

        changeID(newIDMap);

    }

    public void changeID(Map<IDABean,String> newIDMap){

        Set<IDABean> beansToSave = new HashSet<>();

        PersistenceMakros pm = PersistenceMakros.getInstance();

        int done=0;
        for(IDABean bean: newIDMap.keySet()){

           // Loading happens while the bean still carries its old ID.
           pm.loadToBean(bean,false,BeanPart.ALL);

           String oldID = bean.getID();
           String newID = newIDMap.get(bean);

            try {
                bean.setID(newID);
            } catch (PropertyVetoException e) {
                log.error("cannot set bean prefix of bean "+bean.getDisplayName(), e);
                UMH.error("cannot set bean prefix of bean "+bean.getDisplayName(), e);
                // A vetoed ID skips the bean entirely: its links stay unchanged and it is not
                // saved.
                continue;
            }


            // Each renamed bean triggers a scan of every instrument and person; a holder found for
            // several beans is kept once, since the set drops duplicates.
            beansToSave.addAll(changeLinks(bean, oldID, newID));

            // The bean already has its new ID, so the old one is passed separately.
            pm.saveAfterIdChange(bean, oldID);
            done++;

            if(done % 100 == 0){
                log.info("change ID of "+done+" beans done");
            }

        }

        if(!beansToSave.isEmpty()){
            log.info("start save of "+beansToSave.size()+"changed link beans");

            done=0;
            for(IDABean bean:beansToSave){
                // Link holders are saved with only their PROPERTIES part, the part whose values
                // were scanned for links.
                pm.saveBean(bean,false, false, BeanPart.PROPERTIES);

                done++;
                if(done % 100 ==0){
                    log.info("save of "+done+ " changed beans done");
                }
            }


        }



    }

    public void setPrefix(){

        if(beans==null || beans.length == 0) return;

        String prefix = JOptionPane.showInputDialog("Prefix for "+beans.length+" objects:");

        // IDSeparator.isPrefix decides whether the entry is usable; a rejected entry, including a
        // cancel, ends without changes.
        if(!IDSeparator.isPrefix(prefix)) return;

        Map<IDABean,String> newIDMap = new HashMap<>();
        for(IDABean bean:beans){
           String oldID = bean.getID();
           int    numbericID= IDSeparator.getIDNR(oldID);
           // The numeric part is kept and only the prefix replaced, e.g. number 7 with new prefix
           // "P" gives "P7".
           String newID     = prefix+numbericID;
           newIDMap.put(bean,newID);

        }

       changeID(newIDMap);

    }

    private Collection<? extends IDABean> changeLinks(IDABean linkedBean, String oldID, String newID) {
        Set<IDABean> changed = new HashSet<>();

        PersistenceMakros pm = PersistenceMakros.getInstance();

        // All instruments and persons are fetched again for each renamed bean.
        Collection<Instrument> allInstruments = pm.getAllInstruments();
        Collection<Person>     allPersons     = pm.getAllPersons();

        changed.addAll( changeLinks(allInstruments,linkedBean, oldID, newID));
        changed.addAll( changeLinks(allPersons,linkedBean, oldID, newID) );

        return changed;
    }

    private Set<? extends IDABean> changeLinks(Collection<? extends IDABean> beansToCheck, IDABean linkedBean, String oldID, String newID) {
        Set<IDABean> changedBeans = new HashSet<>();

        for (IDABean bean: beansToCheck){
            boolean beanChanged = false;

            // Every non-null value of every group is checked; a bean counts as changed if any
            // value held a matching link.
            for (PropertyGroup pg: bean.getPropertyGroups()){
                for (PropertyKey<?> pk: pg.getDefinition().getPropertyKeys()){
                    Object val = pg.getPropertyValue(pk);
                    if (val == null) continue;
                    if(changeLink(linkedBean,val,oldID,newID)){
                        beanChanged=true;
                    }
                }
            }
            if(beanChanged){
                changedBeans.add(bean);
            }
        }
        return changedBeans;
     }

    /**
     * Links to a bean of the linked bean's class that match the old ID, or that point to the linked
     * bean itself, are repointed. A value without a bean link, or a link without a linked bean, gives false.
     */
    public boolean changeLink(IDABean linkedBean, Object val, String oldID, String newID) {
        // An array is handled element by element through the overload below.
        if (val.getClass().isArray()){
            return changeLink(linkedBean, (Object[]) val, oldID, newID);
        }
        else{
            BeanLink<?> bl = BacklinkSupport.getBeanLink(val);
            if (bl == null){
                return false;
            }
            IDABean linkedBean2 = bl.getLinkedBean();
            // Only links to a bean of the same class can match, so an instrument and a person
            // sharing an ID stay independent.
            if(linkedBean2 == null || linkedBean2.getClass() != linkedBean.getClass()) return false;
            String linkID = linkedBean2.getID();
            // A link matches by the old ID, or by referring to the very same object, whose ID has
            // already been set to the new one.
            if (    !linkID.equals(oldID)
                    && linkedBean2 != linkedBean){
                return false;
            }
            // The link is pointed at the renamed bean, and its text is refreshed from the bean's
            // display name.
            bl.setBean2(linkedBean);
            bl.setText(linkedBean.getDisplayName());
            return true;
        }
    }

    public boolean changeLink(IDABean linkedBean, Object[] val, String oldID, String newID) {
        boolean changed = false;
        // No early exit: every element is visited so that all matching links in the array are
        // changed.
        for (Object obj: val){
            if (changeLink(linkedBean, obj, oldID, newID)){
                changed = true;
            }
        }
        return changed;
    }
}
