/*
 * Builds a Swing panel that displays one or more graph lines, each described by a LineDrawInfo.
 * The constructor groups the lines by their group key. More than one group gives a tabbed pane
 * with one chart per group, plus back and next buttons. A single group gives one chart under the
 * given title. When a chart holds exactly one line, createChartPanel adds an info panel below it.
 * That panel shows the value-pair count, the axis intervals, measured values for protocol entries
 * tied to the line's measurement-object definition, and, with the "corr" option, correction
 * states.
 */
package ida.gui.open_beans.instrument.iview;

import ida.ApplicationArguments;
import ida.base.gui.ColorHelper;
import ida.base.gui.basement.UMH;
import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;
import ida.gui.tools.TabSlider;
import ida.iview.LineDrawInfo;
import ida.measurementObjects.CurveCorrection;
import ida.measurementObjects.MeasurementObjectDefinition;
import ida.protocols.ProtocolConfigs;
import ida.protocols.ProtocolEntry;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import tf.base.Trans;

public class GraphViewPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private static final Trans INTERVAL = new Trans("INTERVAL", "Intervall");

    private static final Trans VALUE_PAIRS = new Trans("VALUE_PAIRS", "%d Wertepaare");

    private static final Trans CORRECTION_STATE = new Trans("CORRECTION_STATE", "Korrekturstatus: ");

    private static final Trans YES = UMH.YES;

    private static final Trans NO = UMH.NO;

    /**
     * Each createChartPanel call overwrites this field. With several tabs, getChartPanel therefore
     * returns the chart of the last group in key order.
     */
    private IDAChartPanel chartPanel;

    public GraphViewPanel(String title, LineDrawInfo... lineDrawInfos) {
        setLayout(new BorderLayout());
        // The TreeMap keeps group IDs sorted, so tabs appear in key order. With natural ordering
        // it rejects null keys, so every getGroup result must be non-null.
        TreeMap<String, List<LineDrawInfo>> groups = new TreeMap<String, List<LineDrawInfo>>();

        for (LineDrawInfo info : lineDrawInfos) {
            List<LineDrawInfo> group = groups.computeIfAbsent(info.getGroup(), k -> new ArrayList<>(1));
            group.add(info);
        }

        // With a single group that holds several lines, one chart is shown under the title. At
        // least one LineDrawInfo is needed, because the single-chart path reads element 0.
        if (groups.size() > 1) {
            JTabbedPane tabPane = new JTabbedPane();
            for (String groupID : groups.keySet()) {
                List<LineDrawInfo> groupInfos = groups.get(groupID);
                LineDrawInfo[] groupInfosArray = new LineDrawInfo[groupInfos.size()];
                for (int i = 0; i < groupInfos.size(); i++) {
                    groupInfosArray[i] = groupInfos.get(i);
                }
                // A single-line group is titled by its line's name, other groups by their ID. For
                // example, group "A" with line L1 gives the tab "L1", and group "B" with two lines
                // gives "B".
                String name = groupInfos.size() == 1 ? groupInfos.get(0).getName() : groupID;
                JPanel cp = createChartPanel(name, groupInfosArray);
                tabPane.addTab(name, cp);
            }
            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());
            // The TabSlider supplies the back and next buttons, which are laid out below the tabs.
            TabSlider ts = new TabSlider(tabPane, true);
            JPanel buttonPanel = new JPanel();
            buttonPanel.add(ts.getBackButton());
            buttonPanel.add(ts.getNextButton());
            panel.add(tabPane, BorderLayout.CENTER);
            panel.add(buttonPanel, BorderLayout.SOUTH);
            add(panel, BorderLayout.CENTER);
        } else {
            add(createChartPanel(title, lineDrawInfos), BorderLayout.CENTER);
        }
    }

    public IDAChartPanel getChartPanel() {
        return chartPanel;
    }

    /**
     * A chart with several lines is returned bare. A single line gets a two-row TableLayout, with
     * the chart filling row 0 and the info panel at its preferred height in row 1.
     */
    private JPanel createChartPanel(String name, LineDrawInfo... lineDrawInfos) {
        chartPanel = new IDAChartPanel(name, lineDrawInfos);
        if (lineDrawInfos.length > 1) {
            return chartPanel;
        } else {
            LineDrawInfo lineDrawInfo = lineDrawInfos[0];
            double[] cols = { TableLayout.FILL };
            double[] rows = { TableLayout.FILL, TableLayout.PREFERRED };
            JPanel jp = new JPanel(new TableLayout(new double[][] { cols, rows }));
            jp.add(chartPanel, "0,0");
            jp.add(createInfoPanel(lineDrawInfo.getInstrument(), lineDrawInfo.getLine()), "0,1");
            return jp;
        }
    }

    /**
     * Content sits in the middle PREFERRED column, centred between two FILL columns. The four rows
     * hold value pairs, measured values, intervals and correction state. A row stays empty when
     * its label is not added.
     */
    private JPanel createInfoPanel(Instrument instrument, Graph graph) {
        JPanel infoPanel = new JPanel();
        double[] cols = { TableLayout.FILL, TableLayout.PREFERRED, TableLayout.FILL };
        double[] rows = { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED };
        infoPanel.setLayout(new TableLayout(new double[][] { cols, rows }));
        infoPanel.setOpaque(true);
        infoPanel.setBackground(ColorHelper.getSelectionBackground1());
        JLabel valuePairsLabel = new JLabel(VALUE_PAIRS.getTranslation(graph.getMap().size()));
        valuePairsLabel.setHorizontalAlignment(SwingConstants.CENTER);
        infoPanel.add(valuePairsLabel, "1,0");

        MeasurementObjectDefinition mod = graph.getMeasurementObjectDefinition();
        // Without a definition there is no ID, so no relevant protocol entries are looked up.
        String modID = mod != null ? mod.getID() : null;

        ProtocolConfigs pc = ProtocolConfigs.getInstance();
        List<ProtocolEntry> list;
        if (modID != null) {
            list = pc.relevantForObject(modID);
        } else {
            list = new ArrayList<>(2);
        }

        // A null result is replaced by an empty list, so tryAdd can still append edge entries.
        if (list == null) {
            list = new ArrayList<>(2);
        }

        // add kanten information
        if (mod != null) {
            // The left and right edge-thickness entries are appended after the relevant entries.
            // tryAdd skips IDs already present.
            tryAdd(mod.getEdgeThicknessLeft(), list);
            tryAdd(mod.getEdgeThicknessRight(), list);
        }

        // The measured-value row is added only when there are entries and the instrument has a
        // measured-value map.
        if (!list.isEmpty()) {
            Map<String, MeasuredValue> mvMap = instrument.getMeasuredValues();
            if (mvMap != null) {
                JLabel mwLabel = createMeasureValueInfoLabel(list, mvMap);
                infoPanel.add(mwLabel, "1,1");
            }
        }

        JLabel intervalle = new JLabel("X-" + INTERVAL.getTranslation() + " [" + graph.getLowestX() + ","
                + graph.getHighestX() + "]" + " - " + "Y-" + INTERVAL.getTranslation() + ":" + "["
                + graph.getLowestY() + "," + graph.getHighestY() + "]");
        intervalle.setHorizontalTextPosition(SwingConstants.CENTER);
        infoPanel.add(intervalle, "1,2");
        intervalle.setHorizontalAlignment(SwingConstants.CENTER);

        // The correction row appears only when the "corr" application option is given. It lists
        // every CurveCorrection value with yes or no from isDone(graph), separated by commas, with
        // none after the last.
        if (ApplicationArguments.hasOption("corr")) {
            StringBuilder correctionInfo = new StringBuilder("<html>");
            correctionInfo.append(CORRECTION_STATE.getTranslation());
            CurveCorrection[] archingCorrections = CurveCorrection.values();
            for (int i = 0; i < archingCorrections.length; i++) {
                CurveCorrection ac = archingCorrections[i];
                correctionInfo.append("<i>");
                correctionInfo.append(ac.getName().getTranslation());
                correctionInfo.append("</i>:<b>");
                correctionInfo.append(ac.isDone(graph) ? YES.getTranslation() : NO.getTranslation());
                correctionInfo.append("</b>");
                if (i < archingCorrections.length - 1) {
                    correctionInfo.append(", ");
                }
            }
            correctionInfo.append("</html>");
            JLabel correctionInfoLabel = new JLabel(correctionInfo.toString());
            correctionInfoLabel.setHorizontalAlignment(SwingConstants.CENTER);
            infoPanel.add(correctionInfoLabel, "1,3");
        }
        return infoPanel;
    }

    /**
     * Entries with no value in mvMap are skipped. For entries A and B where only B has value v,
     * the result is "<html><i>B</i>:<b>v</b></html>". If nothing matches, the label reads
     * "<html></html>".
     */
    private JLabel createMeasureValueInfoLabel(List<ProtocolEntry> list, Map<String, MeasuredValue> mvMap) {
        StringBuilder mwInfos = new StringBuilder("<html>");
        for (ProtocolEntry pe : list) {
            MeasuredValue mv = mvMap.get(pe.getID());
            if (mv == null) {
                continue;
            }
            String value = mv.getStringValue();
            mwInfos.append("<i>").append(pe.getName()).append("</i>:<b>").append(value).append("</b>");
            mwInfos.append(", ");
        }
        // strip the trailing separator, if any value was appended
        if (mwInfos.length() > "<html>".length()) {
            // Removes the last two characters, which are the ", " appended after the final value.
            mwInfos = mwInfos.replace(mwInfos.length() - 2, mwInfos.length(), "");
        }
        mwInfos.append("</html>");

        JLabel mwLabel = new JLabel(mwInfos.toString());
        mwLabel.setHorizontalAlignment(SwingConstants.CENTER);
        return mwLabel;
    }

    /**
     * Adds the protocol entry for eID unless eID is null, an entry with that ID is already in the
     * list, or ProtocolConfigs knows no such entry.
     */
    private void tryAdd(String eID, List<ProtocolEntry> list) {
        if (eID == null) {
            return;
        }
        for (ProtocolEntry pe : list) {
            String peID = pe.getID();
            if (peID != null && peID.equals(eID)) {
                return;
            }
        }
        ProtocolEntry pe = ProtocolConfigs.getInstance().getEntry(eID);
        if (pe == null) {
            return;
        }
        list.add(pe);
    }
}
