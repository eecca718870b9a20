/*
 * Applies a list of prepared imports to the persistence layer in a SwingWorker background thread
 * and collects the SynchronizeInformation results, which it returns sorted. Null and NO_IMPORT
 * entries are skipped first. MANUAL_OVERTAKE entries are held back unless there is exactly one.
 * The rest run one at a time through importBean, which picks saving, synchronizing, overtaking or
 * overwriting by operation and then publishes the import for progress. The held-back manual
 * imports are afterwards synchronized together per bean category. All writes happen inside one
 * prepareMassChange/stopMassChange bracket, and registered listeners get progress initialisation,
 * steps and completion.
 */
package ida.gui.persistent_objects.instruments;

import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.data.person.Person;
import ida.data.photo.PhotoAlbum;
import ida.data.properties.IDADate;
import ida.data.synchronizer.Difference;
import ida.data.synchronizer.IDABeanSynchronizer;
import ida.data.synchronizer.InstrumentSynchronizer;
import ida.gui.persistent_objects.DataLoaderListener;
import ida.gui.tools.BeanSynchronisationUnit;
import ida.gui.tools.SynchronizeInformation;
import ida.gui.tools.importexport.Import;
import ida.io.persistence.PersistenceMakros;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * import the {@link Import}'s into the persistence layer according to their
 * {@link ImportOperation}, in a seperate thread
 *
 */
public class ImportBeansDataLoader
        extends SwingWorker<List<SynchronizeInformation>, Import<?>> {

    /**
     * Labels the progress; its key string is PARSE_INSTRUMENTS, so translations are looked up
     * under that key.
     */
    private static final Trans IMPORT_INSTRUMENTS = new Trans(
            "PARSE_INSTRUMENTS", "Importiere Objekte");

    private final static Logger log = Logger
            .getLogger(ImportBeansDataLoader.class);

    /**
     * Incremented in process once per published import; manual imports synchronized together are
     * never published and so are not counted.
     */
    int loaded = 0;

    /**
     * Size of the list as passed in, including null and NO_IMPORT entries; used as the progress
     * maximum.
     */
    private final int all;

    private long begin;

    private final List<Import<?>> imports;

    /**
     * Filled by the import helpers during doInBackground and returned as the worker's result.
     */
    private List<SynchronizeInformation> synInfos = null;

    public ImportBeansDataLoader(List<Import<?>> imports) {
        this.all = imports.size();
        this.imports = imports;
    }

    @Override
    protected List<SynchronizeInformation> doInBackground() {
        // Listeners must be added before the worker is executed to receive this initialisation.
        initProgress(IMPORT_INSTRUMENTS.getTranslation(), all);
        begin = System.currentTimeMillis();
        // synInfos is created here; getSynInfos returns null until the worker has started.
        this.synInfos = new ArrayList<SynchronizeInformation>(imports.size());
        // An empty list returns the empty result without opening a mass change.
        if (imports.isEmpty()) {
            log.debug("No objects to import");
            return synInfos;
        }
        log.debug("Import objects, Sum:" + imports.size());
        List<Import<?>> manualOvertakeImports = new ArrayList<Import<?>>();
        List<Import<?>> allOtherImports = new ArrayList<Import<?>>();
        PersistenceMakros pm = PersistenceMakros.getInstance();
        // The finally block pairs this with stopMassChange, so the mass change ends even when an
        // import throws or the loop is cancelled.
        pm.prepareMassChange();
        try {
            for (Import<?> i : imports) {
                if (i == null) {
                    continue;
                }
                if (i.getOperation() == ImportOperation.NO_IMPORT) {
                    continue;
                }
                if (i.getOperation() == ImportOperation.MANUAL_OVERTAKE) {
                    manualOvertakeImports.add(i);
                } else {
                    allOtherImports.add(i);
                }
            }
            // A single manual import is treated like any other and synchronized alone through
            // importBean. Only two or more are reconciled together, and the null marks that none
            // remain.
            if (manualOvertakeImports.size() == 1) {
                allOtherImports.add(manualOvertakeImports.get(0));
                manualOvertakeImports = null;
            }
            if (!allOtherImports.isEmpty()) {
                for (Import<?> i : allOtherImports) {
                    if (i == null) {
                        continue;
                    }
                    // On cancellation the remaining imports are left out, but the results gathered
                    // so far are still sorted and returned.
                    if (isCancelled()) {
                        break;
                    }
                    importBean(i);
                    // Published after the import is applied, so each progress step stands for a
                    // finished import.
                    publish(i);
                }
            }
            if (manualOvertakeImports != null
                    && !manualOvertakeImports.isEmpty()) {
                @SuppressWarnings("unchecked")
                Import<?>[] moiArr = manualOvertakeImports
                        .toArray(new Import[] {});
                log.debug("starting manual overtake of "
                        + manualOvertakeImports.size() + " imports");
                manualOvertakeTogether(moiArr);
            }
            log.debug("finished imports, start event sending, db commit and protocol preparation");
            // Sorts by the natural order of SynchronizeInformation.
            if (!synInfos.isEmpty()) {
                Collections.sort(synInfos);
            } else {
                log.info("No imports done");
            }
        } finally {
            pm.stopMassChange();
        }
        return synInfos;
    }

    @Override
    protected void process(List<Import<?>> chunks) {
        // Runs on the event dispatch thread with the imports published since the last call; each
        // one yields one progress step per listener.
        for (int i = 0; i < chunks.size(); i++) {
            for (DataLoaderListener listener : listeners) {
                listener.incrementProgressValue(null);
            }
            loaded++;
        }
    }

    private void initProgress(String name, int allCount) {
        for (DataLoaderListener listener : listeners) {
            listener.initProgress(name, allCount);
        }
    }

    private void importBean(Import<?> beanImport) {
        log.trace("start to Import " + beanImport.getName());
        ImportOperation op = beanImport.getOperation();
        // Marks every part of the source bean as loaded before the bean is read and saved.
        beanImport.getSourceBean().addLoadedPart(BeanPart.ALL);
        IDABean bean = beanImport.getBean();
        if (op == ImportOperation.NEW_OBJECT
                || op == ImportOperation.NEW_AND_IDENTICAL) {
            Set<Person> changed = null;
            // For NEW_AND_IDENTICAL, the new bean is first linked with its related or saved
            // counterpart; changed is non-null only when both are Person instances.
            if (op == ImportOperation.NEW_AND_IDENTICAL) {
                changed = addIdentity(bean, beanImport.getRelatedOrSaved());
            }
            saveImport(beanImport);
            // After the new person is saved, every other person whose identities changed through
            // the link gets its identities saved too. The imported person is removed from the set
            // because its own save already happened.
            if (changed != null && bean instanceof Person) {
                Person p = (Person) bean;
                changed.remove(p);
                for (Person b : changed) {
                    PersistenceMakros.getInstance().saveBeanIdentities(b, false);
                }
            }
        } else if (op == ImportOperation.MANUAL_OVERTAKE) {
            synchronizeImport(beanImport);
        } else if (op == ImportOperation.OVERTAKE_DATA) {
            overtakeData(beanImport);
        } else if (op == ImportOperation.OVERWRITE_EXISTING) {
            overwrite(beanImport);
        } else if (op == ImportOperation.OVERWRITE_IFNEWER) {
            IDADate lcImp = bean.getLastChange();
            IDADate lcSaved = beanImport.getRelatedOrSaved().getLastChange();
            // Overwrites only when the imported last change is strictly later; equal timestamps
            // keep the saved bean and add no result.
            if (lcImp.getDate().after(lcSaved.getDate())) {
                overwrite(beanImport);
            }
        }
    }

    /**
     * Copies each listed difference from the imported bean onto the saved one and saves that bean
     * with all parts. It then records a whole-bean result built from the imported bean.
     */
    private void overwrite(Import<?> beanImport) {
        IDABean target = beanImport.getRelatedOrSaved();
        IDABean source = beanImport.getBean();
        for (Difference d : beanImport.getDifferences()) {
            d.overtakeToInternal(source, target);
        }
        PersistenceMakros
                .getInstance()
                .saveBean(target, false, false, false,
                        new BeanPart[] { BeanPart.ALL });
        synInfos.add(getWholeBeanSynchronizeInfo(beanImport.getOperation(),
                beanImport.getBean()));
    }

    /**
     * The choice of data to take over is left to InstrumentSynchronizer; a null result records
     * nothing.
     */
    private void overtakeData(Import<?> beanImport) {
        SynchronizeInformation synInfo = InstrumentSynchronizer
                .overtakeRecommendedData(beanImport.getBean(),
                        beanImport.getRelatedOrSaved(),
                        beanImport.getDifferences());
        if (synInfo != null) {
            synInfos.add(synInfo);
        }
    }

    /**
     * Saves the imported bean itself with all parts and records a whole-bean result for it.
     */
    private void saveImport(Import<?> beanImport) {
        PersistenceMakros.getInstance().saveBean(beanImport.getBean(), false,
                false, new BeanPart[] { BeanPart.ALL });
        synInfos.add(getWholeBeanSynchronizeInfo(beanImport.getOperation(),
                beanImport.getBean()));
    }

    private void synchronizeImport(Import<?> beanImport) {
        SynchronizeInformation synInfo = IDABeanSynchronizer
                .synchronizeBeans(beanImport, BeanPart.ALL);
        if (synInfo != null) {
            synInfos.add(synInfo);
        }
    }

    /**
     * gleicht die manuell zu übernehmenden Imports gemeinsam ab, getrennt
     * nach Instrumenten und Personen
     */
    private void manualOvertakeTogether(Import<?>... imports) {
        List<Import<Instrument>> instrumentImports = new ArrayList<Import<Instrument>>();
        List<Import<Person>> personImports = new ArrayList<Import<Person>>();
        for (Import<?> i : imports) {
            // Matches the exact class, so source beans of any other class, subclasses included,
            // are not passed on to synchronization.
            if (i.getSourceBean().getClass() == Instrument.class) {
                @SuppressWarnings("unchecked")
                Import<Instrument> ii = (Import<Instrument>) i;
                instrumentImports.add(ii);
            } else if (i.getSourceBean().getClass() == Person.class) {
                @SuppressWarnings("unchecked")
                Import<Person> pi = (Import<Person>) i;
                personImports.add(pi);
            }
        }
        // Instruments are reconciled before persons; each category goes as one array into a joint
        // synchronization.
        if (!instrumentImports.isEmpty()) {
            manualOvertakeTogetherCategory(instrumentImports);
        }
        if (!personImports.isEmpty()) {
            manualOvertakeTogetherCategory(personImports);
        }
    }

    private <B extends IDABean> void manualOvertakeTogetherCategory(
            List<Import<B>> imps) {
        if (imps == null || imps.isEmpty()) {
            return;
        }
        @SuppressWarnings("unchecked")
        Import<B>[] pArr = new Import[imps.size()];

        // The array of imports is handed over as synchronisation units.
        @SuppressWarnings("unchecked")
        BeanSynchronisationUnit<B>[] units = imps.toArray(pArr);
        List<SynchronizeInformation> sis = IDABeanSynchronizer
                .synchronizeBeansArray(units, null);
        if (sis != null) {
            synInfos.addAll(sis);
        }
    }

    /**
     * Returns the set reported by Person.addIdentity when both beans are persons, otherwise null.
     */
    private Set<Person> addIdentity(IDABean bean1, IDABean bean2) {
        if (bean1 instanceof Person && bean2 instanceof Person) {
            Person p1 = (Person) bean1;
            Person p2 = (Person) bean2;
            return p1.addIdentity(p2);
        }
        return null;
    }

    /**
     * Counts properties and photos for any bean, plus graphs and measured values for instruments;
     * other beans get 0 for those two, and a bean without a photo album counts 0 photos. A person
     * with 12 properties and 3 photos gives 12, 0, 0, 3.
     */
    private SynchronizeInformation getWholeBeanSynchronizeInfo(
            ImportOperation operation, IDABean bean) {
        PhotoAlbum pa = bean.getPhotoAlbum(false);
        if (bean instanceof Instrument) {
            Instrument i = (Instrument) bean;
            return new SynchronizeInformation(operation, bean.getDisplayName(),
                    bean.getClass(), bean.getID(), bean.getProperties(true)
                            .size(), i.getGraphsCount(),
                    i.getMeasuredValuesCount(), pa == null ? 0 : pa
                            .getPhotoCount());
        } else {
            return new SynchronizeInformation(operation, bean.getDisplayName(),
                    bean.getClass(), bean.getID(), bean.getProperties(true)
                            .size(), 0, 0, pa == null ? 0 : pa.getPhotoCount());
        }
    }

    @Override
    protected void done() {
        // Runs on the event dispatch thread after doInBackground ends, also after cancellation,
        // and closes the progress of every listener.
        log.debug(loaded + " of " + all
                + " loaded objects imported in "
                + (System.currentTimeMillis() - begin) + "ms");
        for (DataLoaderListener listener : listeners) {
            listener.finishProgress();
        }
        cancel(true);
    }

    /**
     * Starts empty; addListener appends, and every entry receives initProgress, steps and
     * finishProgress.
     */
    private final List<DataLoaderListener> listeners = new ArrayList<DataLoaderListener>(
            1);

    public void addListener(DataLoaderListener listener) {
        listeners.add(listener);
    }

    public int getAllCount() {
        return all;
    }

    /**
     * Same list the worker returns from doInBackground; it grows while imports run.
     */
    public List<SynchronizeInformation> getSynInfos() {
        return synInfos;
    }
}
