/*
 * Runs a consistency check over beans the user picks and shows the findings as an editable table
 * in a tab. startCheck asks for the beans and starts the process, which calls callProcess.
 * callProcess passes every property value of each bean through link, future-date and condition
 * checks, and adds photo album checks. It then lays out a count label, the table and a row of
 * buttons that act on the table. Per-value checks return lists, or null when nothing applies, and
 * callers filter both cases.
 */
package ida.gui.processes.consistency;

import ida.base.IDAIcons;
import ida.base.gui.basement.UMH;
import ida.core.Application;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.links.BeanLink;
import ida.data.photo.Photo;
import ida.data.photo.PhotoAlbum;
import ida.data.photo.PhotoCategory;
import ida.gui.processes.BeanChooser;
import ida.gui.processes.BeansProcess;
import ida.gui.processes.BeansProcessParent;
import ida.gui.processes.ProcessStarter;
import ida.gui.tools.valedit.ValidatableContainer;
import ida.io.persistence.BacklinkSupport;
import ida.io.persistence.PersistenceMakros;
import ida.io.persistence.sql.tables.IDSeparator;
import ida.properties.PropertyGroup;
import ida.properties.PropertyKey;

import info.clearthought.layout.TableLayout;

import java.awt.print.PrinterException;
import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class DataConsistencyCheck implements BeansProcess<IDABean> {
    private final Logger log = Logger.getLogger(DataConsistencyCheck.class);
    private static final Trans DATA_CONSISTENCY_CHECK = new Trans("DATA_CONSISTENCY_CHECK", "Datenkonsistenzprüfung");
    private static final Trans BEANS_QUESTION = new Trans("BEANS_QUESTION", "Es wird empfohlen, alle Objekte vor der Konsistenzprüfung zu schließen.\nWelche Objekte sollen auf Datenkonsistenz geprüft werden?");
    private static final Trans INFO = new Trans("INFO", "Es wurden %d Inkonsistenzen gefunden:");
    private static final Trans PRINT = new Trans("PRINT", "Drucken");
    private static final Trans CORRECT = new Trans("CORRECT", "Korrigieren");
    public static final Trans MARK_ALL = new Trans("MARK_ALL", "Alle markieren");
    public static final Trans MARK_NONE = new Trans("MARK_NONE", "Nichts markieren");
    public static final Trans MARK_SELECTED = new Trans("MARK_SELECTED", "Selektierte markieren");
    private static final Trans OPEN = new Trans("OPEN", "Öffnen");
    private static final Trans PRINT_ERROR = new Trans("PRINT_ERROR", "Fehler beim Drucken der Tabelle inkonsistenter Daten");

    public static void startCheck() {
        String message = BEANS_QUESTION.getTranslation();
        String title = DATA_CONSISTENCY_CHECK.getTranslation();
        IDABean[] toCheck = BeanChooser.chooseIDABeans(message, title);
        // A null result means the chooser was cancelled, so no process is started.
        if (toCheck == null) {
            return;
        }
        new ProcessStarter<IDABean>(ProcessStarter.ProcessContainerType.TAB, new DataConsistencyCheck(), toCheck).startProcess();
    }

    @Override
    public JComponent callProcess(IDABean[] beans) {
        log.debug("Call data consistency check with " + beans.length + " beans");
        // The map holds only beans with at least one problem; it is a HashMap, so the flattened
        // rows follow no particular bean order.
        Map<IDABean, List<Inconsistency>> beanInconsistencyMap = getInconsistencies(beans);
        List<Inconsistency> all = new ArrayList<Inconsistency>();
        for (List<Inconsistency> list : beanInconsistencyMap.values()) {
            all.addAll(list);
        }
        // In TableLayout FILL takes the remaining space and PREFERRED uses the preferred size, so the
        // label and buttons keep their height and the table takes the rest.
        double[] cols = {TableLayout.FILL};
        double[] rows = {TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED};
        JPanel p = new JPanel(new TableLayout(new double[][]{cols, rows}));
        // The label receives the total number of problems and the number of affected beans as
        // format arguments.
        p.add(new JLabel(INFO.getTranslation(all.size(), beanInconsistencyMap.size())), "0,0");
        InconsistencyTable itable = new InconsistencyTable(all);
        p.add(new JScrollPane(itable), "0,1");
        p.add(getButtons(itable), "0,2");
        return p;
    }

    /**
     * Every key defined by each of the bean's property groups is checked, then the photo album;
     * keys whose value is null yield nothing.
     */
    private Map<IDABean, List<Inconsistency>> getInconsistencies(IDABean[] beans) {
        Map<IDABean, List<Inconsistency>> beanInconsistencyMap = new HashMap<IDABean, List<Inconsistency>>(10);
        for (IDABean bean : beans) {
            List<Inconsistency> list = new ArrayList<Inconsistency>();
            for (PropertyGroup group : bean.getPropertyGroups()) {
                for (PropertyKey<?> key : group.getDefinition().getPropertyKeys()) {
                    List<Inconsistency> bi = getInconsistencies(bean, group, key);
                    if (bi != null && !bi.isEmpty()) {
                        list.addAll(bi);
                    }
                }
            }
            List<Inconsistency> pai = getPhotoAlbumInconsistencies(bean);
            if (pai != null && !pai.isEmpty()) {
                list.addAll(pai);
            }

            if (!list.isEmpty()) {
                beanInconsistencyMap.put(bean, list);
            }
        }
        return beanInconsistencyMap;
    }

    /**
     * Each photo whose file is gone gives one missing-file problem, and existing files are counted
     * per parent directory. At most one wrong-search-dir problem is added. It points to the
     * busiest directory when the stored search directory is unset or differs from it. It carries
     * null when no existing photo decides a directory but the stored one no longer exists on disk.
     */
    private List<Inconsistency> getPhotoAlbumInconsistencies(IDABean bean) {
        PhotoAlbum pa = bean.getPhotoAlbum(true);
        if (pa == null) {
            return null;
        }
        List<Inconsistency> list = new ArrayList<Inconsistency>();

        Map<File, Integer> photoDirMap = new HashMap<File, Integer>();
        for (PhotoCategory pc : pa.getPhotoCategories()) {
            for (Photo p : pc.getPhotos()) {
                if (!p.getPhotoFile().exists()) {
                    list.add(new MissingPhotoFileInconsistency(bean, pc, p));
                } else {
                    File dir = p.getPhotoFile().getParentFile();
                    Integer amount = photoDirMap.get(dir);
                    if (amount == null) {
                        amount = 0;
                    }
                    amount++;
                    photoDirMap.put(dir, amount);
                }
            }
        }

        WrongPhotoSearchDirInconsistency wpsd = null;

        if (!photoDirMap.isEmpty()) {
            File realSearchDir = getSearchDir(photoDirMap);
            // Example: three photos in directory A and one in B make A the real search directory,
            // so a stored search directory of B is reported with A as the proposal.
            if (pa.getSearchDir() == null || !realSearchDir.equals(pa.getSearchDir())) {
                wpsd = new WrongPhotoSearchDirInconsistency(bean, realSearchDir);
            }
        }
        // This case is reached only when no mismatch was found above, for example for an album
        // whose photo files are all missing.
        if (wpsd == null && pa.getSearchDir() != null && !pa.getSearchDir().exists()) {
            wpsd = new WrongPhotoSearchDirInconsistency(bean, null);
        }
        if (wpsd != null) {
            list.add(wpsd);
        }
        return list;
    }

    /**
     * Returns the parent directory holding the most existing photos. The map is never empty here
     * and every count is at least one, so a directory is always returned. On a tie, the directory
     * met first in the HashMap's iteration order wins, because only a strictly higher count
     * replaces it.
     */
    private File getSearchDir(Map<File, Integer> photoDirMap) {
        File dirWithMost = null;
        int highestAmount = 0;
        for (File f : photoDirMap.keySet()) {
            int currentAmount = photoDirMap.get(f);
            if (currentAmount > highestAmount) {
                dirWithMost = f;
                highestAmount = currentAmount;
            }
        }
        return dirWithMost;
    }

    /**
     * Each button only delegates to the table, which keeps the selection and correction state;
     * printing errors are logged and shown to the user instead of propagating.
     */
    private JPanel getButtons(final InconsistencyTable itable) {
        JPanel buttons = new JPanel();
        JButton print = new JButton(PRINT.getTranslation());
        print.addActionListener(e -> {
            try {
                itable.print();
            } catch (PrinterException e1) {
                log.error(PRINT_ERROR.getTranslationLog(), e1);
                UMH.error(PRINT_ERROR.getTranslation(), e1);
            }
        });
        JButton open = new JButton(OPEN.getTranslation());
        open.addActionListener(e -> itable.openSelected());
        JButton correct = new JButton(CORRECT.getTranslation());
        correct.addActionListener(e -> itable.correct());
        JButton markAll = new JButton(MARK_ALL.getTranslation());
        markAll.addActionListener(e -> itable.selectAllForCorrection());
        JButton markNone = new JButton(MARK_NONE.getTranslation());
        markNone.addActionListener(e -> itable.markNone());
        JButton markSelected = new JButton(MARK_SELECTED.getTranslation());
        markSelected.addActionListener(e -> itable.markSelected());

        buttons.add(markAll);
        buttons.add(markNone);
        buttons.add(markSelected);
        buttons.add(open);
        buttons.add(print);
        buttons.add(correct);
        return buttons;
    }

    /**
     * Array values are checked element by element with their index, so a problem can point at one
     * entry; a single value uses index -1. Returns null rather than an empty list when nothing was
     * found.
     */
    public List<Inconsistency> getInconsistencies(IDABean bean, PropertyGroup group, PropertyKey<?> key) {
        Object v = group.getPropertyValue(key);
        if (v == null) {
            return null;
        }

        // Collect inconsistencies list for current key.
        List<Inconsistency> l = new ArrayList<Inconsistency>(10);

        // Calculate inconsistencies for value or array elements.
        if (v.getClass().isArray()) {
            Object[] va = (Object[]) v;
            for (int i = 0; i < va.length; i++) {
                Object velem = va[i];
                List<Inconsistency> inc = getInconsistencies(bean, group, key, velem, i);
                if (inc != null && !inc.isEmpty()) {
                    l.addAll(inc);
                }
            }
        } else {
            List<Inconsistency> inc = getInconsistencies(bean, group, key, v, -1);
            if (inc != null && !inc.isEmpty()) {
                l.addAll(inc);
            }
        }

        return (l.isEmpty()) ? null : l;
    }

    /**
     * Checks one value or array element. A resolved link is first tested for linking back to its
     * own bean. Only if it does not is the missing backlink check run, so a self link is never
     * also reported as a missing backlink. Future-date and condition checks run for every value,
     * link or not. The result is never null but may be empty.
     */
    public List<Inconsistency> getInconsistencies(IDABean bean, PropertyGroup group, PropertyKey<?> key, Object value, int idx) {
        BeanLink<?> bl = BacklinkSupport.getBeanLink(value);
        List<Inconsistency> list = new ArrayList<Inconsistency>(1);
        if (bl != null) {
            IDABean linkedBean = bl.getLinkedBean();
            if (linkedBean != null) {
                Inconsistency selfLink = SelfLinkInconsistency.checkSelfLink(linkedBean, bean, group, key, value, idx);
                if (selfLink != null) {
                    list.add(selfLink);
                } else {
                    Inconsistency missingBacklink = MissingBacklinkInconsistency.checkMissingBacklink(linkedBean, bean, group, key, value, idx);
                    if (missingBacklink != null) {
                        list.add(missingBacklink);
                    }
                }
            } else if (bl.getDBID() != null) {
                // Unresolved link: try to find the bean by its ID number.
                String dbID = bl.getDBID();
                // An unresolved link with a stored ID is always reported. Only an ID without a
                // prefix is looked up by its number in the linked class, and a bean found there
                // becomes the proposed correction; otherwise the proposal stays null.
                String prefix = IDSeparator.getPrefix(dbID);
                IDABean correct = null;
                if (prefix == null || prefix.isEmpty()) {
                    int nr = IDSeparator.getIDNR(dbID);
                    correct = PersistenceMakros.getInstance().findBean(bl.getLinkedClass(), nr);
                }
                UnresolvedLinkInconsistency uli = new UnresolvedLinkInconsistency(bean, key, bl, correct);
                list.add(uli);
            }
        }
        Inconsistency fdi = FutureDateInconsistency.checkFutureDate(bean, key, value);
        if (fdi != null) {
            list.add(fdi);
        }
        Inconsistency ci = ConditionInconsistency.checkConditions(bean, key, value);
        if (ci != null) {
            list.add(ci);
        }
        return list;
    }

    /**
     * Returns a copy of the array with the same component type, minus the element at idx, which
     * must be a valid index. Example: [a, b, c] with idx 1 gives [a, c]. When the copy would have
     * no elements, as for a one-element array, null is returned instead of an empty array.
     */
    public static Object[] removeIdx(Object[] oldArr, int idx) {
        int newLength = oldArr.length - 1;
        if (newLength > 0) {
            Object[] newArr = (Object[]) Array.newInstance(oldArr.getClass().getComponentType(), newLength);
            List<Object> newObjects = new ArrayList<Object>(newLength);
            for (int i = 0; i < oldArr.length; i++) {
                if (i != idx) {
                    newObjects.add(oldArr[i]);
                }
            }
            for (int i = 0; i < newObjects.size(); i++) {
                newArr[i] = newObjects.get(i);
            }
            return newArr;
        }
        return null;
    }

    @Override
    public void setParent(BeansProcessParent parent) {
        // Nothing to do here.
    }

    @Override
    public ImageIcon getImageIcon() {
        return IDAIcons.getIconLED("find");
    }

    @Override
    public String getToolTipText() {
        return null;
    }

    @Override
    public String getTitle() {
        return DATA_CONSISTENCY_CHECK.getTranslation();
    }

    @Override
    public ValidatableContainer getParentValidatableContainer() {
        return Application.getApp().getMainFrame().getValidatableContainer();
    }

    @Override
    public BeanPart[] getNecessaryBeanParts() {
        return new BeanPart[]{BeanPart.PROPERTIES};
    }
}
