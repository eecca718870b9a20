/*
 * Lets the user pick beans and then searches every chosen Instrument for measured values whose id
 * no longer has an entry in the protocol configuration. startAnalysis asks for the beans and hands
 * a new instance to ProcessStarter, which shows the component returned by callProcess in a tab.
 * Beans that are not instruments are skipped without notice. The result is a panel with a summary
 * label above a BeanMissingDataInfoTable, in which a double click opens an instrument.
 */
package ida.gui.processes.missingprotocoldata;

import ida.base.IDAIcons;
import ida.core.Application;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;
import ida.gui.processes.BeanChooser;
import ida.gui.processes.BeansProcess;
import ida.gui.processes.BeansProcessParent;
import ida.gui.processes.ProcessStarter;
import ida.gui.tools.valedit.ValidatableContainer;
import ida.protocols.ProtocolConfigs;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class MissingProtocolDataSearch implements BeansProcess<IDABean> {
    private final Logger log = Logger.getLogger(MissingProtocolDataSearch.class);
    
    private static final Trans BEANS_QUESTION = new Trans("BEANS_QUESTION",
            "Bei Änderungen der Vermessungsprotokolle können früher eingetragene Daten in der Datenbank verbleiben, die dann nicht mehr angezeigt werden.\nWelche Objekte sollen geprüft werden?");
    private static final Trans DATA_LIST = new Trans("DATA_LIST", "Unbekannte Protokolldaten");
    private static final Trans INFO = new Trans("INFO", "Es wurden %d unbekannte Protokolldaten in %d Objekt(en) gefunden:");

    public static void startAnalysis() {
        // call bean chooser
        String message = BEANS_QUESTION.getTranslation();
        String title = DATA_LIST.getTranslation();
        // A null result ends the analysis without starting a process.
        IDABean[] toAnalyse = BeanChooser.chooseIDABeans(message, title, true);

        if (toAnalyse == null) {
            return;
        }


        (new ProcessStarter<IDABean>(ProcessStarter.ProcessContainerType.TAB,
                new MissingProtocolDataSearch(), toAnalyse)).startProcess();

    }

    @Override
    public JComponent callProcess(IDABean[] beans) {
        // do analysis
        log.debug("Call missing data search on " + beans.length + " instruments");

        List<InstrumentMissingDataInfo> l = new ArrayList<InstrumentMissingDataInfo>(10);

        // Counts instruments with at least one unknown id, not the unknown values themselves.
        int beansAmount = 0;
        for (IDABean b : beans) {
            // Reset for each bean so that an instrument is counted once, however many of its
            // values are unknown.
            boolean found = false;
            if (b instanceof Instrument) {
                Instrument i = (Instrument) b;
                TreeMap<String, MeasuredValue> mValues = i.getMeasuredValues(true);
                if (mValues != null) {
                    // The map is a TreeMap, so one instrument's rows come in ascending id order.
                    for (String id : mValues.keySet()) {
                        // A non-null configuration entry means the id is still defined, so its
                        // data are still shown.
                        if (ProtocolConfigs.getInstance().getEntry(id) != null) {
                            // protocol data still used -> no problem
                            continue;
                        }
                        // protocol data not found anymore -> error
                        InstrumentMissingDataInfo info = new InstrumentMissingDataInfo();
                        info.setBean(i);
                        info.setMv(mValues.get(id));
                        l.add(info);
                        found = true;
                    }
                    if (found) {
                        beansAmount++;
                    }
                }
            }
        }

        // add table
        double[] cols = { TableLayout.FILL };
        // Three rows: the summary label, the table filling the remaining height, and a third
        // preferred-size row that holds no component.
        double[] rows = { TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED };
        JPanel p = new JPanel(new TableLayout(new double[][] { cols, rows }));
        // The value count comes first, then the instrument count; for example, 5 unknown values
        // across 2 instruments fill the two %d placeholders in that order.
        p.add(new JLabel(INFO.getTranslation(l.size(), beansAmount)), "0,0");
        BeanMissingDataInfoTable itable = new BeanMissingDataInfoTable(l);
        p.add(new JScrollPane(itable), "0,1");
        return p;
    }

    @Override
    public void setParent(BeansProcessParent parent) { /* */
    }

    @Override
    public ImageIcon getImageIcon() {
        return IDAIcons.getIconLED("find");
    }

    @Override
    public String getToolTipText() {
        // No tooltip is offered for this process.
        return null;
    }

    @Override
    public String getTitle() {
        return DATA_LIST.getTranslation();
    }

    @Override
    public ValidatableContainer getParentValidatableContainer() {
        return Application.getApp().getMainFrame().getValidatableContainer();
    }

    @Override
    public BeanPart[] getNecessaryBeanParts() {
        // Declares that the processed beans need their measurement values part, which callProcess
        // reads.
        return new BeanPart[] {BeanPart.MEASUREMENT_VALUES};
    }
}
