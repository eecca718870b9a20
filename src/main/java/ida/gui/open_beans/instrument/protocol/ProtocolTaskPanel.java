/*
 * Builds a task pane with one collapsible group per protocol definition that applies to the
 * instrument's type, each titled with how many of its entries have recorded values. Groups start
 * collapsed with a loading label, and their edit panels are built only when a group is first
 * expanded. Each loaded panel joins the shared validation container, to which all validation calls
 * are delegated, and reports its state changes back to this pane. When a panel's state goes from
 * ValidChange to NothingChanged, the matching group title and the parent's overview title are
 * recounted. Per-group counts live in entrieCounts and are summed for the parent title.
 */
package ida.gui.open_beans.instrument.protocol;

import com.l2fprod.common.swing.JTaskPane;
import com.l2fprod.common.swing.JTaskPaneGroup;

import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.data.instrument.InstrumentType;
import ida.data.instrument.MeasuredValue;
import ida.gui.open_beans.instrument.InstrumentPanel;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.tools.DefaultValidatableContainer;
import ida.protocols.ProtocolConfigs;
import ida.protocols.ProtocolDefinitionFile;
import ida.protocols.definition.ProtocolDefinition;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JLabel;

import tf.base.Trans;

public class ProtocolTaskPanel extends JTaskPane
        implements PropertyChangeListener, ProtocolOverviewPanel {

    private static final Trans CHOOSE_INSTRUMENT_TYPE_FIRST = new Trans("CHOOSE_INSTRUMENT_TYPE_FIRST", "Erst Instrumenttyp in 'Allgemeine Informationen' auswählen");

    public static final Trans IS_LOADING = new Trans("IS_LOADING", "wird geladen...");

    public static final Trans MEASUREMENT_PROTOCOL = new Trans("MEASUREMENT_PROTOCOL", "Vermessungsprotokoll");

    /**
     * Maps each group to its definition; loadEditPanel uses it to build the edit panel, and
     * propertyChange uses it to find the group whose title must be recounted.
     */
    private final Map<JTaskPaneGroup, ProtocolDefinition> taskGroups = new HashMap<>();

    /**
     * Serialization-ID.
     *
     */
    private static final long serialVersionUID = 1L;

    private Instrument instrument;

    /**
     * Holds every edit panel loaded so far, so validation, undo and saving cover only groups that
     * have been expanded.
     */
    private final DefaultValidatableContainer valCont;

    private final boolean editable;

    /**
     * ip may be null, in which case parent title updates are skipped. initialize must run after
     * instrument is set, because titles and counts read its type and measured values.
     */
    public ProtocolTaskPanel(Instrument i, InstrumentPanel ip, boolean editable) {
        super();
        valCont = new DefaultValidatableContainer(this, BeanPart.MEASUREMENT_VALUES);

        this.ip = ip;
        this.instrument = i;
        this.editable = editable;

        initialize();
    }

    /**
     * Refuses with false while any loaded panel has pending changes, so unsaved edits are not
     * thrown away. Otherwise every cache is cleared before rebuilding; if loadedTaskPaneGroups
     * kept its names, the new groups with the same names would never load their panels.
     */
    @Override
    public boolean reinitialize() {
        if (valCont.getValidationState() != ValidationState.NothingChanged) {
            return false;
        }
        valCont.clear();
        taskGroups.clear();
        loadedTaskPaneGroups.clear();
        loadedEditPanels.clear();
        entrieCounts.clear();
        removeAll();
        initialize();
        return true;
    }

    /**
     * Groups are added in the key order of the definitions map. Each group is non-animated and
     * collapsed, and its "expanded" listener triggers lazy loading in propertyChange.
     */
    private void initialize() {
        Map<String, ProtocolDefinition> defs = ProtocolConfigs.getInstance().getDefinitions();
        InstrumentType type = instrument.getType();

        JTaskPaneGroup taskGroup;

        int added = 0;

        for (String defStr : defs.keySet()) {
            ProtocolDefinition def = defs.get(defStr);
            if (def.showForType(type)) {
                taskGroup = new JTaskPaneGroup();
                taskGroup.setName(def.getName());

                // The name must be set first, because updateTitle builds the title from getName.
                updateTitle(def.getFilename(), taskGroup);

                taskGroup.setAnimated(false);
                taskGroup.setExpanded(false);
                taskGroup.addPropertyChangeListener("expanded", this);

                taskGroups.put(taskGroup, def);

                taskGroup.add(new JLabel(IS_LOADING.getTranslation()));
                added++;
                add(taskGroup);
            }
        }
        // The hint appears only when no group was added and no type is set; with a type that
        // matches no definition the pane stays empty.
        if (added == 0 && type == null) {
            add(new JLabel(CHOOSE_INSTRUMENT_TYPE_FIRST.getTranslation()));
        }
        updateParentTitle();
    }

    /**
     * Recorded-entry count per group, written by updateTitle and summed by updateParentTitle.
     */
    private final Map<JTaskPaneGroup, Integer> entrieCounts = new HashMap<>();

    private final InstrumentPanel ip;

    /**
     * The denominator comes from ProtocolConfigs for the type, not from the group sizes. For
     * example, groups with 3 and 5 recorded entries and a config count of 20 give the translated
     * title followed by " (8/20)".
     */
    @Override
    public void updateParentTitle() {
        if (ip != null) {
            int allRecs = 0;
            for (Integer i : entrieCounts.values()) {
                allRecs += i;
            }
            ip.setVPOverviewTitle(MEASUREMENT_PROTOCOL.getTranslation() + " (" + allRecs + "/" + ProtocolConfigs.getInstance().getProtocolDataCount(instrument.getType()) + ")");
        }
    }

    /**
     * Title and count are left unchanged when the file's definition does not apply to the type.
     * For example, 4 recorded values out of 12 IDs give "Name (4/12)".
     */
    private void updateTitle(String filename, JTaskPaneGroup taskGroup) {
        ProtocolDefinitionFile defFile = ProtocolConfigs.getInstance().getProtocolDefinitionFileMap().get(filename);
        InstrumentType type = instrument.getType();

        if (!defFile.getDefinition().showForType(type)) {
            return;
        }

        List<String> ids = defFile.getIDList();

        int recorded = countEntries(ids);
        entrieCounts.put(taskGroup, recorded);

        int all = ids.size();
        taskGroup.setTitle(taskGroup.getName() + " (" + recorded + "/" + all + ")");
    }

    /**
     * Counts IDs whose measured value exists and is non-null and whose protocol entry applies to
     * the type; with no type, every present value counts. The result is 0 when there is no
     * instrument or no value map, and a duplicate ID is counted each time it occurs.
     */
    private int countEntries(List<String> ids) {
        int count = 0;

        if (instrument != null && instrument.getMeasuredValues() != null) {
            Map<String, MeasuredValue> im = instrument.getMeasuredValues();
            InstrumentType type = instrument.getType();

            for (String idToCheck : ids) {

                MeasuredValue mw = im.get(idToCheck);

                if (mw != null && mw.getValue() != null && (type == null || mw.getProtocolEntry().showForType(type))) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Only the reference changes; groups, titles and counts keep reflecting the previous
     * instrument until reinitialize rebuilds them.
     */
    @Override
    public void setBean(Instrument bean) {
        this.instrument = bean;
    }

    @Override
    public Instrument getBean() {
        return instrument;
    }

    /**
     * The cache is keyed by group name, while a missing panel is loaded through a substring search
     * on group titles. Returns null when no title contains vpname.
     */
    @Override
    public ProtocolEditPanel getEditPanel(String vpname) {
        ProtocolEditPanel ep = loadedEditPanels.get(vpname);
        if (ep == null) {
            loadEditPanel(vpname);
            ep = loadedEditPanels.get(vpname);
        }
        return ep;
    }

    private final Map<String, ProtocolEditPanel> loadedEditPanels = new TreeMap<>();

    /**
     * Titles carry counts, e.g. "Basis (2/10)" contains "Basis". The groups are iterated in
     * HashMap order, so when several titles contain vpname, which one is returned is not fixed.
     */
    private JTaskPaneGroup getTaskForName(String vpname) {
        for (JTaskPaneGroup tg : taskGroups.keySet()) {
            if (tg.getTitle().contains(vpname)) {
                return tg;
            }
        }
        return null;
    }

    private void loadEditPanel(String vpname) {
        loadEditPanel(getTaskForName(vpname));
    }

    /**
     * Names of groups already loaded, so expanding a group again does not build a second edit
     * panel.
     */
    private final Set<String> loadedTaskPaneGroups = new HashSet<>();

    /**
     * The name is recorded before the definition is checked, so a group without a definition is
     * not retried. The placeholder label is replaced by the panel, which is registered with this
     * pane and with valCont; validate and repaint are needed because the children change after the
     * group is shown.
     */
    private ProtocolEditPanel loadEditPanel(JTaskPaneGroup tg) {
        if (tg == null || loadedTaskPaneGroups.contains(tg.getName())) {
            return null;
        }
        loadedTaskPaneGroups.add(tg.getName());
        ProtocolDefinition vppart = taskGroups.get(tg);
        if (vppart != null) {
            ProtocolEditPanel vep = new ProtocolEditPanel(instrument, vppart, tg, false, editable);
            loadedEditPanels.put(tg.getName(), vep);
            vep.addValidationStateChangedListener(this);
            valCont.addValidatable(vep);
            tg.removeAll();
            tg.add(vep);
            tg.validate();
            tg.repaint();
            return vep;
        }
        return null;
    }

    /**
     * Handles two kinds of events: "expanded" from groups, where only a change to true loads a
     * panel, and "validationState" from edit panels. Titles are recounted only on the ValidChange
     * to NothingChanged transition, for the first group whose definition has the same filename.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("expanded") && evt.getSource() instanceof JTaskPaneGroup && evt.getNewValue() == Boolean.TRUE) {
            JTaskPaneGroup tg = (JTaskPaneGroup) evt.getSource();
            loadEditPanel(tg);
        } else if (evt.getPropertyName().equals("validationState")) {
            Object src = evt.getSource();
            if (src instanceof ProtocolEditPanel && evt.getNewValue().equals(ValidationState.NothingChanged) && evt.getOldValue().equals(ValidationState.ValidChange)) {
                ProtocolEditPanel vpPanel = (ProtocolEditPanel) src;
                ProtocolDefinition vpDef = vpPanel.getVPDefinition();
                String filename = vpDef.getFilename();
                if (filename != null) {
                    for (JTaskPaneGroup taskGroup : taskGroups.keySet()) {
                        ProtocolDefinition vppart = taskGroups.get(taskGroup);
                        if (vppart.getFilename().equals(filename)) {
                            updateTitle(filename, taskGroup);
                            updateParentTitle();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * This method and the ones below pass straight through to valCont, apart from the display
     * name, which is the translated protocol title.
     */
    @Override
    public void startValidating() {
        valCont.startValidating();
    }

    @Override
    public ValidationState getValidationState() {
        return valCont.getValidationState();
    }

    @Override
    public String getChangesInformationMessage() {
        return valCont.getChangesInformationMessage();
    }

    @Override
    public boolean undo() {
        return valCont.undo();
    }

    @Override
    public void addValidationStateChangedListener(PropertyChangeListener validationStateChangedListener) {
        valCont.addValidationStateChangedListener(validationStateChangedListener);
    }

    @Override
    public PropertyChangeListener removeValidationStateChangedListener(PropertyChangeListener validationStateChangedListener) {
        return valCont.removeValidationStateChangedListener(validationStateChangedListener);
    }

    @Override
    public String getValidationDisplayName() {
        return MEASUREMENT_PROTOCOL.getTranslation();
    }

    @Override
    public Set<IDABean> saveToBeans() {
        return valCont.saveToBeans();
    }

    @Override
    public boolean checkLeaveOk() {
        return valCont.checkLeaveOk();
    }

}
