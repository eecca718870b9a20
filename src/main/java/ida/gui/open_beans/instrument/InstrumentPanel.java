/*
 * Builds the tabbed view of a single Instrument. Besides the base bean components, it lazily
 * creates a view-button panel, a measurement protocol overview and an archings panel, and adds
 * them as tabs only when editing is allowed or the instrument already has measured values or
 * graphs. A listener on the instrument's type property rebuilds the protocol overview and the view
 * buttons when the type changes; the constructor registers it and close() removes it.
 * setBeanToComponents pushes the bean into whichever of these panels exist. The print hooks add
 * one checkbox per matching protocol definition and map print names back to protocol edit panels
 * or view frames.
 */
package ida.gui.open_beans.instrument;

import com.l2fprod.common.swing.JTaskPane;
import com.l2fprod.common.swing.JTaskPaneGroup;

import ida.base.gui.basement.UMH;
import ida.config.user.UserData;
import ida.config.view.VCKeys;
import ida.config.view.ViewConfig;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.ExpectedInstrumentKeys;
import ida.data.instrument.Instrument;
import ida.data.instrument.InstrumentType;
import ida.gui.open_beans.BeanEditorPanel;
import ida.gui.open_beans.BeanPanel;
import ida.gui.open_beans.instrument.iview.DrawImagesButtonPanel;
import ida.gui.open_beans.instrument.protocol.ProtocolButtonPanel;
import ida.gui.open_beans.instrument.protocol.ProtocolOverviewPanel;
import ida.gui.open_beans.instrument.protocol.ProtocolTaskPanel;
import ida.measurementObjects.MeasurementObjectsDefinition;
import ida.protocols.ProtocolConfigs;
import ida.protocols.definition.ProtocolDefinition;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class InstrumentPanel extends BeanPanel<Instrument> {
    private static final Logger log = Logger.getLogger(InstrumentPanel.class);
    private static final long serialVersionUID = 1L;
    private static final Trans GENERATE_VIEWS = new Trans("GENERATE_VIEWS", "Ansichten generieren");
    private static final Trans ERROR_WHEN_LOADING_TASK_PANEL_FOR_MEASUREMENT_PROTOCOLS = new Trans("ERROR_WHEN_LOADING_TASK_PANEL_FOR_MEASUREMENT_PROTOCOLS", "Fehler beim Laden des Task-Panels für Vermessungsprotokolle");
    private static final Trans GRAPHS = new Trans("GRAPHS", "Wölbungslinien");
    private static final Trans VIEW = new Trans("VIEW", "Ansicht");
    private DrawImagesButtonPanel drawButtons;
    /**
     * Holds either a ProtocolButtonPanel or a ProtocolTaskPanel, chosen once in
     * getMeasurementProtocolOverviewPanel; it stays null until first requested.
     */
    private ProtocolOverviewPanel measurementProtocolOverview;
    // meas obj
    private ArchingsPanel moPanel;
    /**
     * Going through the getters creates the panels if they do not exist yet, then each is
     * reinitialized, because the protocols and views offered are filtered by instrument type.
     */
    private final PropertyChangeListener typeListener = evt -> {
        Object oldT = evt.getOldValue();
        Object newT = evt.getNewValue();
        InstrumentPanel.log.debug("type changed from " + oldT + " to " + newT);
        this.getMeasurementProtocolOverviewPanel().reinitialize();
        this.getDrawButtons().reinitialize();
    };

    public InstrumentPanel(boolean onlyView, Instrument i) {
        // The panel holds exactly one bean, which the index 0 accesses and getBean below rely on.
        super(onlyView, new Instrument[]{i});
        i.addPropertyChangeListener(ExpectedInstrumentKeys.TYPE, typeListener);
    }

    @Override
    public void close() {
        // Detaches the type listener that the constructor added to bean 0, so the instrument stops
        // calling back into this panel.
        if (typeListener != null) {
            Instrument i = super.getBean(0);
            i.removePropertyChangeListener(ExpectedInstrumentKeys.TYPE, typeListener);
        }
    }

    @Override
    public JTaskPane getBeanTaskPane() {
        // The task pane is built once and cached. When it is first created and the protocol
        // overview already exists, the overview is told to update its parent's title.
        if (beanTasks == null) {
            beanTasks = super.getBeanTaskPane();
            if (beanTasks != null && measurementProtocolOverview != null)
                measurementProtocolOverview.updateParentTitle();
        }
        return beanTasks;
    }

    @Override
    protected void addListener(JTaskPaneGroup g, JComponent comp, final int beanIdx) {
        super.addListener(g, comp, beanIdx);
        // Only the archings panel also listens to its group's "expanded" property, so it is
        // notified when its task group opens or collapses.
        if (getMeasurementObjectsPanel() == comp) {
            g.addPropertyChangeListener("expanded", getMeasurementObjectsPanel());
        }
    }

    @Override
    protected void initializeComponents(int amount, boolean onlyView) {
        super.initializeComponents(amount, onlyView);

        Instrument b = beans[0];
        // ea is true only when the panel is not view-only and the user may edit this instrument.
        boolean ea = !isOnlyView() && UserData.isAllowedEdit(b);

        // The views and measurement-value tabs appear when editing is allowed or measured values
        // exist. A read-only instrument without measured values gets neither tab.
        if (ea || b.getMeasuredValues(true) != null) {
            // create result tab
            beanComponentsArray[0].put(BeanPart.VIEWS, getDrawButtons());
            beanComponentsArray[0].put(BeanPart.MEASUREMENT_VALUES, (JComponent) getMeasurementProtocolOverviewPanel());
        }

        // The graph tab needs editing rights or existing graphs, and also a measurement-objects
        // definition for the instrument's type.
        if (ea || b.getGraphs(true) != null) {
            // create graph tab if necessary
            if (MeasurementObjectsDefinition.getInstance().hasMeasurementObjects(b.getType())) {
                beanComponentsArray[0].put(BeanPart.MEASUREMENT_OBJECTS, getMeasurementObjectsPanel());
            }
        }
    }

    @Override
    public void setBeanToComponents(Instrument instrument, int beanIdx) {
        // Only panels already created are updated. The archings panel is also locked against
        // editing in view-only mode.
        super.setBeanToComponents(instrument, beanIdx);

        if (drawButtons != null)
            drawButtons.setBean(instrument);
        if (moPanel != null) {
            moPanel.setBean(instrument);
            if (isOnlyView()) {
                moPanel.setEditable(false);
            }
        }
        if (measurementProtocolOverview != null) {
            measurementProtocolOverview.setBean(instrument);
        }
    }

    @Override
    public BeanEditorPanel<Instrument> createInfoPanel(int beanIdx) {
        IDABean[] beans = super.getBeans();
        IDABean bean = beans[beanIdx];
        boolean editAllowed = !isOnlyView() && UserData.isAllowedEdit(bean);
        // Starting in edit mode also requires that the panel holds a single bean. The filter flag
        // is true only for a user without edit rights in a panel that is not view-only. For
        // example, in view-only mode editAllowed, startWithEditMode and the flag are all false.
        boolean startWithEditMode = !isOnlyView() && beans.length == 1 && editAllowed;
        return new InstrumentEditorPanel(this, getInitFilter(beanIdx, !editAllowed && !isOnlyView()), editAllowed, startWithEditMode, isOnlyView());
    }

    private DrawImagesButtonPanel getDrawButtons() {
        if (drawButtons == null) {
            drawButtons = new DrawImagesButtonPanel();
            drawButtons.setName(GENERATE_VIEWS.getTranslation());
        }
        return drawButtons;
    }

    private ProtocolOverviewPanel getMeasurementProtocolOverviewPanel() {
        if (measurementProtocolOverview == null) {
            Instrument instrument = getBean();
            // The view config chooses between a dialog-based button panel and an embedded task
            // panel. If building the task panel throws, the user is warned and the button panel is
            // used, so every branch assigns the field.
            if (ViewConfig.get(VCKeys.PROTOCOLS_IN_DIALOG).booleanValue()) {
                measurementProtocolOverview = new ProtocolButtonPanel(instrument);
            } else {
                try {
                    boolean ea = !isOnlyView() && UserData.isAllowedEdit(instrument);
                    measurementProtocolOverview = new ProtocolTaskPanel(instrument, this, ea);
                } catch (Exception e) {
                    log.warn(ERROR_WHEN_LOADING_TASK_PANEL_FOR_MEASUREMENT_PROTOCOLS.getTranslationLog(), e);
                    UMH.warn(ERROR_WHEN_LOADING_TASK_PANEL_FOR_MEASUREMENT_PROTOCOLS.getTranslation(), e);
                    // fallBack, only buttons without task panes
                    measurementProtocolOverview = new ProtocolButtonPanel(instrument);
                }
            }
            // This protocol label is the same prefix that getPrintCheckElements puts in checkbox
            // names and getPrintObject strips off.
            measurementProtocolOverview.setName(ProtocolTaskPanel.MEASUREMENT_PROTOCOL.getTranslation());
        }
        return measurementProtocolOverview;
    }

    private ArchingsPanel getMeasurementObjectsPanel() {
        if (moPanel == null) {
            // The controller and the panel reference each other, so the view is handed to the
            // controller right after the panel is built.
            ArchingsController controller = new ArchingsController();
            moPanel = new ArchingsPanel(controller);
            controller.setView(moPanel);
            moPanel.setName(GRAPHS.getTranslation());
        }
        return moPanel;
    }

    @Override
    protected List<JCheckBox> getPrintCheckElements() {
        // For each protocol definition that matches the instrument's type, or for every definition
        // when the type is null, a checkbox named "protocol label + space + definition name" is
        // added. It is preselected according to the definition's print default.
        List<JCheckBox> elements = super.getPrintCheckElements();
        if (getMeasurementProtocolOverviewPanel() != null) {
            Map<String, ProtocolDefinition> protocolMap = ProtocolConfigs.getInstance().getDefinitions();
            InstrumentType type = beans[0].getType();
            for (String key : protocolMap.keySet()) {
                ProtocolDefinition def = protocolMap.get(key);
                if (def != null && (type == null || def.showForType(type))) {
                    JCheckBox cb = new JCheckBox();
                    cb.setName(ProtocolTaskPanel.MEASUREMENT_PROTOCOL.getTranslation() + " " + def.getName());
                    cb.setSelected(def.isPrintDefault());
                    elements.add(cb);
                }
            }
        }
        return elements;
    }

    @Override
    protected Object getPrintObject(String logicalName, int beanIdx) {
        // Names that the base class resolves take precedence. Otherwise the protocol label prefix,
        // then the view label prefix, is stripped and the rest is looked up. For example, "label
        // ~Foo" becomes " ~Foo", then "~Foo" after trim, then "Foo".
        Object o = super.getPrintObject(logicalName, beanIdx);
        if (o != null)
            return o;
        if (logicalName.startsWith(ProtocolTaskPanel.MEASUREMENT_PROTOCOL.getTranslation())) {

            String vpname = logicalName.substring(ProtocolTaskPanel.MEASUREMENT_PROTOCOL.getTranslation().length()).trim();
            if (vpname.startsWith("~"))
                vpname = vpname.substring(1);
            return getMeasurementProtocolOverviewPanel().getEditPanel(vpname);
        } else if (logicalName.startsWith(VIEW.getTranslation())) {
            String aname = logicalName.substring(VIEW.getTranslation().length()).trim();
            // The view frame is found by button name, ignoring case; the result is null when no
            // button matches.
            return getDrawButtons().getViewFrame(aname);
        }
        return null;
    }

    /**
     * Returns the single instrument at index 0.
     */
    public Instrument getBean() {
        return beans[0];
    }
}
