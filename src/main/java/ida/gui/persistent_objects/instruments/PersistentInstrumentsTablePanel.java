/*
 * Builds the instrument table panel's actions and keeps its table in step with stored instruments.
 * getActions puts together the instrument-specific actions and the inherited ones. Each action's
 * listener reads the current table selection through getSelectedObjects and either works on those
 * instruments directly or hands them to a ProcessStarter with this panel. startUp fills the table
 * model from a header loader on a separate thread. persistenceChanged then adds, removes or
 * re-filters rows as instruments are added, deleted or updated.
 */
package ida.gui.persistent_objects.instruments;

import ida.base.IDAIcons;
import ida.base.gui.base_components.IDAAction;
import ida.base.gui.base_components.IDAActionGroup;
import ida.base.gui.base_components.IDAActionSingle;
import ida.base.gui.basement.UMH;
import ida.config.user.UserData;
import ida.core.ApplicationServices;
import ida.data.BeanFactory;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.IDABeans;
import ida.data.instrument.ExpectedInstrumentKeys;
import ida.data.instrument.Instrument;
import ida.data.instrument.InstrumentDefinition;
import ida.gui.base_components.BeanIcons;
import ida.gui.base_components.property_table.DefaultInstrumentsTablePanel;
import ida.gui.base_components.property_table.DefaultPropertyObjectTablePanel;
import ida.gui.base_components.property_table.DefaultPropertyObjectTablePanelController;
import ida.gui.persistent_objects.PropertyObjectHeaderDataLoader;
import ida.gui.persistent_objects.SwingWorkerRunnable;
import ida.gui.processes.BeansProcess;
import ida.gui.processes.ComparePhotos;
import ida.gui.processes.ExportProtocol;
import ida.gui.processes.ProcessStarter;
import ida.gui.processes.ProcessStarter.ProcessContainerType;
import ida.gui.processes.graph_measurement.GraphMeasurementProcess;
import ida.gui.processes.searchUndefined.SearchUndefined;
import ida.io.ExternalFileToInstrumentSynchronizer;
import ida.io.persistence.PersistenceEvent;
import ida.io.persistence.PersistenceEvent.PEventType;
import ida.io.persistence.PersistenceListener;
import ida.io.persistence.PersistenceMakros;
import ida.measurementObjects.MeasurementObjectsDefinition;
import ida.plugin.IDAPlugin;
import ida.plugin.PluginLoader;
import ida.properties.PropertyKey;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class PersistentInstrumentsTablePanel extends DefaultInstrumentsTablePanel implements PersistenceListener {

    private static final Logger log = Logger.getLogger(PersistentInstrumentsTablePanel.class);

    private static final long serialVersionUID = 1L;
    /**
     * Each Trans pairs a key with German default text. The keys of the action texts are reused in
     * updateActionEnabilities, so a key changed here must stay the same as the key used to look
     * the action up there.
     */
    private static final Trans T_SYNCHRONIZE = new Trans("SYNCHRONIZE", "Synchronisieren");
    private static final Trans T_PROCESS_CURVE_MEASUREMENT = new Trans("T_PROCESS_CURVE_MEASUREMENT", "Kurvenmessung");
    private static final Trans T_PROCESS_SEARCH_UNDEFINED = new Trans("T_PROCESS_SEARCH_UNDEFINED", "Undefinierte Daten suchen");
    private static final Trans T_NEW_INSTRUMENT = new Trans("T_NEW_INSTRUMENT", "Neu");
    private static final Trans T_PROCESS_EXPORT_VP = new Trans("PROCESS_EXPORT_VP", "Protokollexport");
    private static final Trans SYNCHRONIZE_WITH_SDA_DESCRIPTION = new Trans("SYNCHRONIZE_WITH_SDA_DESCRIPTION", "Alle selektierten Instrumente werden ggf. mit neuem Datenbestand aus dem SDA ergänzt");
    private static final Trans SEARCH_UNDEFINED_DESCRIPTION = new Trans("SEARCH_UNDEFINED_DESCRIPTION", "Suchen nach nicht in Konfiguration definierten Wölbungslinien und Messdaten");
    private static final Trans NEW_INSTRUMENT_DESCRIPTION = new Trans("NEW_INSTRUMENT_DESCRIPTION", "Neues Instrument mit freier ID öffnen");
    private static final Trans CURVE_MEASUREMENT_DESCRIPTION = new Trans("CURVE_MEASUREMENT_DESCRIPTION", "Aufnahme neuer oder Ergänzung existierender Wölbungslinien");
    private static final Trans EXPORT_MEASUREMENT_PROTOCOL_DESCRIPTION = new Trans("EXPORT_MEASUREMENT_PROTOCOL_DESCRIPTION", "Export ausgewählter Teile des Vermessungsprotokolls für ausgewählte Instrumente");
    private static final Trans PROCESS_PHOTO_COMPARE_DESCRIPTION = new Trans("PROCESS_PHOTO_COMPARE_DESCRIPTION", "Gemeinsame Ansicht bestimmter Fotokategorien über alle ausgewählten Instrumente");
    private static final Trans T_PROCESS_PHOTO_COMPARE = new Trans("PROCESS_PHOTO_COMPARE", "Fotovergleich");
    private static final Trans T_GROUP_ACTIONS = new Trans("T_GROUP_ACTIONS", "Gruppe");
    private static final Trans T_GROUP_ADD = new Trans("T_GROUP_ADD", "Gruppe hinzufügen");
    private static final Trans SET_PREFIX = new Trans("SET_PREFIX", "ID-Präfix setzen");
    private static final Trans ADD_ID_NR = new Trans("ADD_ID_NR", "ID-Wert addieren");
    private static final Trans MEASUREMENT_DATA_GROUP_TEXT = new Trans("MEASUREMENT_DATA_GROUP_TEXT", "Messdaten");
    private static final Trans MEASUREMENT_DATA_GROUP_DESCRIPTION = new Trans("MEASUREMENT_DATA_GROUP_DESCRIPTION", "Operationen mit Vermessungsprotokollen und Wölbungslinien");
    private static final Trans PROCESS_GROUP_ASSIGNMENT = new Trans("PROCESS_GROUP_ASSIGNMENT", "Zuweisung einer Gruppe zu allen markierten Instrumenten");
    private static final Trans INSTRUMENT = new Trans("INSTRUMENT", "Instrument");

    @Override
    public DefaultInstrumentsTablePanel getFilterSettingParent() {
        // Returns null, so this panel has no parent panel that supplies filter settings.
        return null;
    }

    @Override
    protected String getObjectName() {
        return INSTRUMENT.getTranslation();
    }

    @Override
    protected List<IDAAction> getActions() {
        // The capacity of 6 is only a starting size; the list grows with whatever the superclass
        // returns. The actions are appended in this order: new instrument, the inherited actions,
        // synchronize, the measurement-data group, photo compare, the group actions.
        List<IDAAction> actions = new ArrayList<>(6);
        //neu
        IDAActionSingle newInstrument = new IDAActionSingle();
        newInstrument.setText(T_NEW_INSTRUMENT);
        newInstrument.setDescriptionStr(NEW_INSTRUMENT_DESCRIPTION.getTranslation());
        newInstrument.setIcon(BeanIcons.ADD_INSTRUMENT_ICON16);
        newInstrument.setMnemonic(KeyEvent.VK_N);
        newInstrument.setMenuAction(true);
        newInstrument.setActionListener((e) -> {
            // Creating the instrument is left entirely to BeanFactory. No row is added here; a row
            // appears only if a BeansAdded persistence event reaches persistenceChanged.
            BeanFactory.newInstrument();
        });
        actions.add(newInstrument);

        //super
        List<IDAAction> superActions = super.getActions();
        // A null result from the superclass is tolerated and simply contributes no actions.
        if (superActions != null) {
            actions.addAll(superActions);
        }

        //sync sda
        IDAActionSingle synchronize = new IDAActionSingle();
        synchronize.setText(T_SYNCHRONIZE);
        synchronize.setDescriptionStr(SYNCHRONIZE_WITH_SDA_DESCRIPTION.getTranslation());
        synchronize.setIcon(IDAIcons.getIconLED("databases"));
        synchronize.setMnemonic(KeyEvent.VK_Y);
        synchronize.setMenuAction(true);
        synchronize.setActionListener((e) -> {
            // An empty selection ends the action without work. Otherwise each selected instrument
            // gets its own new synchronizer instance and is synchronized one after another on the
            // calling thread.
            Instrument[] instruments = getSelectedObjects();
            if (instruments.length == 0) {
                return;
            }
            for (Instrument instrument : instruments) {
                new ExternalFileToInstrumentSynchronizer().synchronizeWithExternalFile(instrument);
            }

        });

        //photo compare
        IDAActionSingle photoCompare = new IDAActionSingle();
        photoCompare.setText(T_PROCESS_PHOTO_COMPARE);
        photoCompare.setDescriptionStr(PROCESS_PHOTO_COMPARE_DESCRIPTION.getTranslation());
        photoCompare.setIcon(ComparePhotos.getStaticImageIcon());
        photoCompare.setMnemonic(KeyEvent.VK_F);
        photoCompare.setMenuAction(true);
        photoCompare.setActionListener((e) -> {
            // Unlike synchronize, there is no empty-selection check here. The whole selection goes
            // to a ComparePhotos process opened in a tab, with this panel as the load panel.
            ProcessContainerType cType = ProcessContainerType.TAB;
            Instrument[] instruments = getSelectedObjects();
            BeansProcess process = new ComparePhotos();
            DefaultPropertyObjectTablePanel loadPanel = this;
            // The raw process is cast to its Instrument typed form so that the ProcessStarter can be
            // typed on Instrument.
            ProcessStarter<Instrument> starter = new ProcessStarter<>(cType, (BeansProcess<Instrument>) process, instruments, loadPanel);
            starter.startProcess();
        });

        IDAActionGroup measurementDataGroup = getMeasurementDataGroup();
        actions.add(synchronize);
        actions.add(measurementDataGroup);
        actions.add(photoCompare);
        actions.add(getGroupGroup());
        return actions;
    }

    private IDAActionGroup getGroupGroup() {
        IDAActionGroup groupGroup = new IDAActionGroup();
        groupGroup.setIcon(IDAIcons.getIconLED("connect"));
        groupGroup.setMnemonic(KeyEvent.VK_G);
        groupGroup.setText(T_GROUP_ACTIONS);

        @SuppressWarnings("unchecked")
        PropertyKey<String> groupsKey = (PropertyKey<String>) InstrumentDefinition.getInstance().getPropertyKey(ExpectedInstrumentKeys.GROUPS.toString());
        if (groupsKey != null) {
            //Group assignment
            IDAActionSingle groupAssignement = new IDAActionSingle();
            groupAssignement.setText(T_GROUP_ADD);
            groupAssignement.setDescriptionStr(PROCESS_GROUP_ASSIGNMENT.getTranslation());
            groupAssignement.setIcon(IDAIcons.getIconLED("connect"));
            groupAssignement.setMnemonic(KeyEvent.VK_G);
            groupAssignement.setMenuAction(true);
            groupAssignement.setActionListener((e) -> {
                // The listener captures the key found at build time, so assignment always uses
                // that key object.
                groupAssignment(groupsKey);
            });
            groupGroup.addAction(groupAssignement);

        }

        // The ID-prefix and ID-number actions exist only at admin level 1 or higher. Below that
        // level, and when the groups key is missing, the returned group contains no actions. These
        // two actions get neither icon nor mnemonic.
        if (ApplicationServices.getAdminLevel() >= 1) {
            //setPrefix
            IDAActionSingle setPrefix = new IDAActionSingle();
            setPrefix.setText(SET_PREFIX);
            setPrefix.setMenuAction(true);
            setPrefix.setActionListener((e) -> {
                setPrefix();
            });

            //adjust number
            IDAActionSingle addIDNr = new IDAActionSingle();
            addIDNr.setText(ADD_ID_NR);
            addIDNr.setMenuAction(true);
            addIDNr.setActionListener((e) -> {
                addIDNr();
            });

            // They are added in the reverse of the order they were built: the number action comes
            // before the prefix action.
            groupGroup.addAction(addIDNr);
            groupGroup.addAction(setPrefix);
        }
        return groupGroup;
    }

    private IDAActionGroup getMeasurementDataGroup() {
        //undefined search
        IDAActionSingle searchUndefined = new IDAActionSingle();
        searchUndefined.setText(T_PROCESS_SEARCH_UNDEFINED);
        searchUndefined.setDescriptionStr(SEARCH_UNDEFINED_DESCRIPTION.getTranslation());
        searchUndefined.setIcon(SearchUndefined.getStaticImageIcon());
        searchUndefined.setMnemonic(KeyEvent.VK_U);
        searchUndefined.setMenuAction(true);
        searchUndefined.setActionListener((e) -> {
            // The whole selection goes to SearchUndefined in its own frame, with no empty check
            // before the process starts.
            new ProcessStarter<>(ProcessContainerType.FRAME, new SearchUndefined(), getSelectedObjects(), this).startProcess();
        });

        //curve measurement
        IDAActionSingle curveMeasurement = new IDAActionSingle();
        curveMeasurement.setText(T_PROCESS_CURVE_MEASUREMENT);
        curveMeasurement.setDescriptionStr(CURVE_MEASUREMENT_DESCRIPTION.getTranslation());
        curveMeasurement.setIcon(GraphMeasurementProcess.getStaticImageIcon());
        curveMeasurement.setMnemonic(KeyEvent.VK_M);
        curveMeasurement.setMenuAction(true);
        curveMeasurement.setActionListener((e) -> {
            Instrument[] selected = getSelectedObjects();
            // Only the first selected instrument is measured; any further selected instruments are
            // ignored. A null or empty selection, or a null first element, ends the action
            // silently.
            if (selected == null || selected.length == 0) {
                return;
            }
            Instrument instrument = selected[0];
            if (instrument == null) {
                return;
            }
            // Editing permission is checked before the measurement-object check. A read-only
            // instrument therefore triggers only the edit warning, even if its type also has no
            // measurement objects.
            if (!UserData.isAllowedEdit(instrument)) {
                UMH.warn(PersistenceMakros.EDIT_NOT_ALLOWED.getTranslation(new Object[]{instrument.getDisplayName()}));
                return;
            }

            // Curve measurement needs measurement objects defined for the instrument's type;
            // without them the user is warned with the type's name and no process starts.
            if (!MeasurementObjectsDefinition.getInstance().hasMeasurementObjects(instrument.getType())) {
                UMH.warn(PersistenceMakros.NO_MEASUREMENT_OBJECTS.getTranslation(new Object[]{instrument.getType().getName()}));
                return;
            }
            new ProcessStarter<>(ProcessContainerType.TAB, new GraphMeasurementProcess(), new Instrument[]{instrument}, this).startProcess();
        });

        //export protocol
        IDAActionSingle exportProtocol = new IDAActionSingle();
        exportProtocol.setText(T_PROCESS_EXPORT_VP);
        exportProtocol.setDescriptionStr(EXPORT_MEASUREMENT_PROTOCOL_DESCRIPTION.getTranslation());
        exportProtocol.setIcon(ExportProtocol.getStaticImageIcon());
        exportProtocol.setMnemonic(KeyEvent.VK_P);
        exportProtocol.setMenuAction(true);
        exportProtocol.setActionListener(e -> {
            Instrument[] instruments = getSelectedObjects();
            // The selection is first passed through the user's export filter and only then
            // checked. If the filter leaves nothing (for example, 3 selected instruments with none
            // allowed for export), the action ends without any message.
            instruments = UserData.filterExportBeans(Instrument.class, instruments);
            if (instruments == null || instruments.length == 0) {
                return;
            }
            new ProcessStarter<>(ProcessContainerType.FRAME, new ExportProtocol(), instruments, this).startProcess();
        });

        IDAActionGroup measurementDataGroup;
        IDAAction[] actions = new IDAAction[]{//
            curveMeasurement, //
            exportProtocol,//
            searchUndefined//
        };
        // The group starts with the three fixed actions; plugin actions are appended after them,
        // so the fixed ones always come first.
        measurementDataGroup = new IDAActionGroup(actions);
        //plugin actions
        for (IDAPlugin plugin : PluginLoader.getPlugins()) {
            // A plugin contributes only if its bean type is INSTRUMENT and its bean part is
            // MEASUREMENT_OBJECTS or MEASUREMENT_VALUES. A plugin that returns a null action is
            // skipped.
            if (IDABeans.INSTRUMENT == plugin.getBeanType()) {
                BeanPart beanPart = plugin.getBeanPart();
                if (beanPart == BeanPart.MEASUREMENT_OBJECTS ||//
                        beanPart == BeanPart.MEASUREMENT_VALUES) {
                    IDAAction action = plugin.getAction(this);
                    if (action != null) {
                        measurementDataGroup.addAction(action);
                        //note plugin actions
                        if (action instanceof IDAActionSingle) {
                            String key = ((IDAActionSingle) action).getActionCommand();
                            getPluginActionKeys().add(key);
                        }
                    }
                }
            }
        }

        measurementDataGroup.setIcon(ExportProtocol.getStaticImageIcon());
        measurementDataGroup.setMnemonic(KeyEvent.VK_M);
        measurementDataGroup.setDescription(MEASUREMENT_DATA_GROUP_DESCRIPTION);
        measurementDataGroup.setText(MEASUREMENT_DATA_GROUP_TEXT);
        return measurementDataGroup;
    }

    @Override
    protected DefaultPropertyObjectTablePanelController<Instrument> createController() {
        // Supplies the persistence-aware controller that the superclass uses for this panel's
        // table.
        return new PersistentInstrumentTablePanelController(this);
    }

    @Override
    public void startUp() {
        // The loader writes instrument headers into this table's own model. It runs on a newly
        // started plain thread, so startUp returns before loading finishes.
        PropertyObjectHeaderDataLoader<Instrument> loader = new PropertyObjectHeaderDataLoader<>(getTable().getModel(), Instrument.class);
        log.info("Starting to load instrument headers.");
        // This panel is registered as a listener before the thread starts, so nothing the loader
        // reports can happen before the listener is attached.
        loader.addListener(this);

        SwingWorkerRunnable sw = new SwingWorkerRunnable(loader, "PropertyObjectHeaderDataLoader-Instrument");
        new Thread(sw).start();

    }

    @Override
    public boolean updateActionEnabilities() {
        // The superclass decides whether actions are enabled, and that one flag is applied to
        // these five instrument actions. The new-instrument action, the group actions and plugin
        // actions are not changed here.
        boolean enabled = super.updateActionEnabilities();
        setActionEnabled(T_SYNCHRONIZE.getKey(), enabled);
        setActionEnabled(T_PROCESS_EXPORT_VP.getKey(), enabled);
        setActionEnabled(T_PROCESS_PHOTO_COMPARE.getKey(), enabled);
        setActionEnabled(T_PROCESS_CURVE_MEASUREMENT.getKey(), enabled);
        setActionEnabled(T_PROCESS_SEARCH_UNDEFINED.getKey(), enabled);
        return enabled;
    }

    @Override
    public void persistenceChanged(PersistenceEvent e) {
        // For BeansAdded, every bean that is an Instrument becomes a new row, any other beans are
        // skipped, and the method returns right away. The deletion and update branches below are
        // separate event types, so at most one branch does work for an event.
        if (e.getEventType() == PEventType.BeansAdded) {
            for (IDABean b : e.getBeans()) {
                if (b instanceof Instrument) {
                    getTable().getModel().addRow((Instrument) b);
                }
            }
            return;
        }
        if (e.getEventType() == PEventType.BeansDeleted) {
            // Deleted beans are narrowed to instruments before removal. A false result from
            // removeObjects is only logged; the table is left as removeObjects left it.
            if (!getTable().getModel().removeObjects(getInstruments(e.getBeans()))) {
                log.warn("Algorithmic error Not all instruments could be removed");
            }
        }
        if (e.getEventType() == PEventType.BeansUpdated) {
            //repaint only if visible properties have changed
            if (repaint(e.getParts())) {
                filterAll();
                // This call takes no argument, so it reaches the inherited repaint and not the
                // BeanPart[] overload below.
                repaint();
            }
        }
    }

    /**
     * Decides whether an update can affect visible row data. A null parts array counts as a change
     * to everything. For example, {MEASUREMENT_VALUES} gives false and {MEASUREMENT_VALUES,
     * PROPERTIES} gives true, because PROPERTIES matches on the second pass of the loop.
     */
    private boolean repaint(BeanPart[] parts) {
        if (parts == null) {
            return true;
        }
        for (BeanPart part : parts) {
            if (part == BeanPart.ALL || part == BeanPart.PROPERTIES) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only the Instrument beans, in their original order. Null input gives null, empty input
     * gives an empty array, and three beans of which one is not an Instrument give an array of
     * length 2.
     */
    private ida.data.instrument.Instrument[] getInstruments(IDABean... beans) {
        if (beans == null) {
            return null;
        }
        if (beans.length == 0) {
            return new ida.data.instrument.Instrument[]{};
        }
        List<ida.data.instrument.Instrument> list = new ArrayList<>(beans.length);
        for (IDABean bean : beans) {
            if (bean instanceof ida.data.instrument.Instrument) {
                list.add((ida.data.instrument.Instrument) bean);
            }
        }
        return list.toArray(new ida.data.instrument.Instrument[]{});
    }

}
