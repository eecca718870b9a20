/*
 * Shows graph lines in a chart with a control row for inaccurate-interval markers, square scaling
 * and, for a single line, CSV export. Construction runs init, which lazily builds the chart:
 * bounds, then dataset, then chart panel. Init also builds the controls. After that the
 * constructor applies the proportional flag, and calcuateMarkers scans the merged points for x
 * gaps not below the configured X error. Created markers are kept in a list so the show-inaccurate
 * checkbox can add them to or remove them from the plot. The proportional choice is stored in the
 * application state flag map.
 */
package ida.gui.open_beans.instrument.iview;

import ida.config.measurement.MCKeys;
import ida.config.measurement.MeasurementConfig;
import ida.config.view.VCKeys;
import ida.config.view.ViewConfig;
import ida.core.Application;
import ida.core.ResourceManager;
import ida.data.instrument.Graph;
import ida.gui.base_components.chart.SquareChartFactory;
import ida.gui.base_components.chart.SquarePlot;
import ida.gui.processes.graph_measurement.IDAIntervalMarker;
import ida.gui.processes.graph_measurement.MeasurementPanel;
import ida.io.appstate.ApplicationState;
import ida.iview.LineDrawInfo;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;

import tf.base.Trans;

public class IDAChartPanel extends JPanel implements ActionListener {

    private static final long serialVersionUID = 1L;

    private static final Trans SAVE_CSV = new Trans("SAVE_CSV", "CSV speichern");

    private static final Trans CSV_FILE_FORMAT = new Trans("CSV_FILE_FORMAT", "CSV-Datei (*.csv)");

    private static final Trans NORMALIZATION_LINE = new Trans("NORMALIZATION_LINE_", "Normierungsgerade");

    private static final Trans POSITION = new Trans("POSITION", "Position");

    private static final Trans HEIGHT = new Trans("HEIGHT", "Höhe");

    static final Trans EXPORT_TO_CSV = new Trans("EXPORT_TO_CSV", "exportieren");

    private static final Logger log = Logger.getLogger(IDAChartPanel.class);

    private static final Trans INACCURATE_MARKER = new Trans("INACCURATE_MARKER",
            "Ungenaue Intervalle für Nachmessung (∆>%.1f)");

    /**
     * Created lazily by getChartPanel. Because getPlot goes through that method, the first getPlot
     * call also builds the dataset.
     */
    private ChartPanel chartPanel;

    private final String name;

    private JPanel controlPanel;

    private JCheckBox showInaccuratesCheckBox;

    /**
     * Holds every marker made by calcuateMarkers, whether or not it is currently on the plot.
     */
    private final List<IDAIntervalMarker> markers = new ArrayList<>();

    private JCheckBox proportionalCheckBox;

    private final LineDrawInfo[] lineDrawInfos;

    private boolean showInaccurateIntervals = true;

    /**
     * Reread from MeasurementConfig on each calcuateMarkers call. isAccurate unboxes it, so it
     * must be non-null when gaps are compared.
     */
    private Double X_DIFFERENCE_MINIMUM_ACCURATE;

    private void updateErrorX() {
        X_DIFFERENCE_MINIMUM_ACCURATE = MeasurementConfig.get(MCKeys.X_ERROR);
    }

    /**
     * Order matters. init creates proportionalCheckBox and fills resultMap, so setProportional and
     * calcuateMarkers must run after it.
     */
    public IDAChartPanel(String name, LineDrawInfo... lineDrawInfos) {
        this.name = name;
        this.lineDrawInfos = lineDrawInfos;
        init();
        setProportional(proportionalCheckBox.isSelected());
        calcuateMarkers();
    }

    /**
     * Walks consecutive x values of resultMap in ascending order and merges runs of inaccurate
     * gaps into one marker. For example, with threshold 1.0 and x = 0, 0.5, 2, 4, 4.3, the gap
     * 0.5→2 starts [0.5,2], the gap 2→4 extends it to [0.5,4], and the gap 4→4.3 closes it. The
     * markers list is not cleared, so each call appends markers for the current data.
     */
    public void calcuateMarkers() {
        updateErrorX();
        SquarePlot plot = getPlot();
        if (plot == null) {
            return;
        }
        Double lastXLocal = null;
        IntervalMarker currentMarker = null;
        // resultMap merges all lines, so gaps are measured across the combined x values of every
        // series.
        for (Double x : resultMap.keySet()) {
            if (lastXLocal == null) {
                lastXLocal = x;
                continue;
            }
            boolean inaccurate = !isAccurate(lastXLocal, x);
            if (currentMarker == null) {
                if (inaccurate) {
                    currentMarker = addMarker(lastXLocal, x);
                }
            } else {
                if (inaccurate) {
                    currentMarker.setEndValue(x);
                } else {
                    currentMarker = null;
                }
            }
            lastXLocal = x;
        }
    }

    /**
     * The marker is always stored, but it is placed on the plot only while inaccurate intervals
     * are shown. The null plot argument makes addDomainMarkerToPlot look the plot up.
     */
    private IntervalMarker addMarker(double begin, double end) {
        IDAIntervalMarker marker = new IDAIntervalMarker(begin, end);
        if (showInaccurateIntervals) {
            addDomainMarkerToPlot(marker, null);
        }
        markers.add(marker);
        return marker;
    }

    /**
     * Only a gap strictly below the threshold counts as accurate. A gap exactly equal to it is
     * inaccurate.
     */
    private boolean isAccurate(double lower, double higher) {
        return higher - lower < X_DIFFERENCE_MINIMUM_ACCURATE;
    }

    private void init() {
        setLayout(new BorderLayout());
        add(getChartPanel(), BorderLayout.CENTER);
        add(getControlPanel(), BorderLayout.SOUTH);

        SquarePlot plot = getPlot();
        // The plot reads its target size from the chart panel's current width and height. getPlot
        // must return a SquarePlot here, because the result is used without a null check.
        plot.setDimensionSupplier(() -> new Dimension(getChartPanel().getWidth(), getChartPanel().getHeight()));

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Proportional scaling is reapplied on every resize, so square mode keeps matching
                // the new panel size.
                if (plot.isProportional()) {
                    plot.makeProportional();
                }
            }
        });

    }

    /**
     * Built once. The proportional checkbox has two listeners: this panel applies the mode through
     * actionPerformed, and the lambda writes the choice to the shared flag map.
     */
    private JPanel getControlPanel() {
        if (controlPanel == null) {
            double[] cols = { TableLayout.FILL, TableLayout.FILL, TableLayout.PREFERRED };
            double[] rows = { TableLayout.PREFERRED };
            controlPanel = new JPanel(new TableLayout(new double[][] { cols, rows }));
            JLabel showInaccuratesLabel = new JLabel(MeasurementPanel.SHOW_INACCURATE.getTranslation());
            String siTT = MeasurementPanel.SHOW_INACCURATE_TOOLTIP.getTranslation();
            showInaccuratesLabel.setToolTipText(siTT);
            showInaccuratesCheckBox = new JCheckBox();
            showInaccuratesCheckBox.setSelected(showInaccurateIntervals);
            showInaccuratesCheckBox.setToolTipText(siTT);
            showInaccuratesCheckBox.addActionListener(this);

            JLabel proportionalLabel = new JLabel(MeasurementPanel.SQUARE.getTranslation());
            String sqTT = MeasurementPanel.SQUARE_TOOL_TIP.getTranslation();
            proportionalLabel.setToolTipText(sqTT);
            proportionalCheckBox = new JCheckBox();
            proportionalCheckBox.setToolTipText(sqTT);
            proportionalCheckBox.addActionListener(this);
            Map<String, Boolean> flagMap = ApplicationState.getInstance().getFlagMap();
            Boolean proportional = flagMap.get(APPLICATION_STATE_PROPORTIONAL_KEY);
            // A missing flag defaults to proportional.
            if (proportional == null) {
                proportional = true;
            }
            proportionalCheckBox.setSelected(proportional);
            proportionalCheckBox.addActionListener(e -> {
                flagMap.put(APPLICATION_STATE_PROPORTIONAL_KEY, proportionalCheckBox.isSelected());
            });

            controlPanel.add(createPropertPair(showInaccuratesLabel, showInaccuratesCheckBox), "0,0");
            controlPanel.add(createPropertPair(proportionalLabel, proportionalCheckBox), "1,0");

            // Export is offered only for exactly one line, since exportToCSV writes that line's
            // Graph.
            if (lineDrawInfos != null && lineDrawInfos.length == 1) {
                JButton exportToCSVButton = new JButton(EXPORT_TO_CSV.getTranslation());
                exportToCSVButton.setEnabled(true);
                exportToCSVButton.addActionListener(e -> {
                    exportToCSV(lineDrawInfos[0]);
                });
                controlPanel.add(exportToCSVButton, "2,0");
            }

        }
        return controlPanel;
    }

    /**
     * Clears always-on-top on the enclosing window while the save dialog is open and restores it
     * afterwards, so the dialog is not covered. The suggested file name replaces ':' in the chart
     * name, so "A:B" becomes "A - B.csv".
     */
    private void exportToCSV(LineDrawInfo info) {
        Window w = getWindow();
        boolean top = false;
        if (w != null) {
            top = w.isAlwaysOnTop();
            if (top) {
                w.setAlwaysOnTop(false);
            }
        }
        if (info == null) {
            return;
        }
        Graph g = info.getLine();
        JFileChooser fc = ResourceManager.getFileChooser();
        fc.setSelectedFile(new File(name.replace(":", " - ") + ".csv"));
        fc.setApproveButtonText(SAVE_CSV.getTranslation());
        FileNameExtensionFilter csvFilter = new FileNameExtensionFilter(CSV_FILE_FORMAT.getTranslation(), "CSV");
        fc.setFileFilter(csvFilter);
        int state = fc.showSaveDialog(Application.getApp().getMainFrame());
        if (top) {
            w.setAlwaysOnTop(true);
        }
        if (state == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            if (f != null) {
                ResourceManager.writeCSVFile(g, f);
            }
        }
    }

    /**
     * Climbs the parent chain to the first Window. It returns null when the panel is not inside a
     * window.
     */
    private Window getWindow() {
        Container w = getParent();
        if (w == null) {
            return null;
        }
        while (!(w instanceof Window)) {
            w = w.getParent();
            if (w == null) {
                return null;
            }
        }
        return (Window) w;
    }

    private JPanel createPropertPair(JLabel label, Component editComp) {
        JPanel panel = new JPanel();
        panel.add(label);
        panel.add(editComp);
        return panel;
    }

    /**
     * Finds overall bounds across all lines. The maxima start at 0, so they never fall below 0;
     * for example, a line whose y values are all negative still yields maxY 0. The minima start at
     * Float.MAX_VALUE. Arguments are passed as max x, max y, min x, min y.
     */
    private GraphIntervals getGraphIntervals(LineDrawInfo[] lineDrawInfos) {
        // Erstelle Interval für alle Linien
        float gx = 0;
        float sx = Float.MAX_VALUE;
        float gy = 0;
        float sy = Float.MAX_VALUE;
        for (LineDrawInfo dp : lineDrawInfos) {
            Graph wl = dp.getLine();
            if (wl.getHighestX() > gx) {
                gx = wl.getHighestX();
            }
            if (wl.getLowestX() < sx) {
                sx = wl.getLowestX();
            }
            if (wl.getHighestY() > gy) {
                gy = wl.getHighestY();
            }
            if (wl.getLowestY() < sy) {
                sy = wl.getLowestY();
            }
        }
        return new GraphIntervals(gx, gy, sx, sy);
    }

    private ChartPanel getChartPanel() {
        if (chartPanel == null) {
            GraphIntervals gi = getGraphIntervals(lineDrawInfos);
            XYSeriesCollection dataset = createDataSet(gi, lineDrawInfos);
            chartPanel = createChartPanel(name, dataset, gi);
        }
        return chartPanel;
    }

    /**
     * Sorted x to y map of every plotted point after shifting, filled by createDataSet and scanned
     * by calcuateMarkers. On equal x, the value added later replaces the earlier one.
     */
    private final TreeMap<Double, Double> resultMap = new TreeMap<>();

    private XYSeriesCollection createDataSet(GraphIntervals gi, LineDrawInfo... lineDrawInfos) {
        XYSeriesCollection dataset = new XYSeriesCollection();

        // Normalization applies only with several lines. normMiddle is the centre of the overall x
        // range. A vertical series from min y to max y at that x is added first, so it becomes
        // series 0.
        boolean normalize = lineDrawInfos.length > 1;
        float normMiddle = 0;
        if (normalize) {
            normMiddle = ((gi.getMaxX() - gi.getMinX()) / 2) + gi.getMinX();
            log.debug("All graphs are shifted to a middle-x-value of " + normMiddle);
            XYSeries ng = new XYSeries(NORMALIZATION_LINE.getTranslation());
            ng.add(normMiddle, gi.getMinY());
            ng.add(normMiddle, gi.getMaxY());
            dataset.addSeries(ng);
        }

        for (LineDrawInfo dp : lineDrawInfos) {
            Graph wl = dp.getLine();
            XYSeries function = new XYSeries(dp.getName());
            // The shift that moves this line's getMitte onto normMiddle. For example, with an
            // overall x range of 0..10, normMiddle is 5, and a line with middle 3 moves by +2.
            float normierung = normMiddle - wl.getMitte();
            for (Float x : wl.getMap().keySet()) {
                double xd = x.doubleValue();
                Double yd = wl.getMap().get(x).doubleValue();
                if (normalize) {
                    xd += normierung;
                }
                function.add(xd, yd);
                resultMap.put(xd, yd);
            }
            dataset.addSeries(function);
        }
        return dataset;
    }

    private ChartPanel createChartPanel(String name, XYSeriesCollection dataset, GraphIntervals gi) {

        ChartPanel chartPanel = SquareChartFactory.createSquareChartPanel(name, dataset,
                "X" + " (" + POSITION.getTranslation() + ")", "Y" + " (" + HEIGHT.getTranslation() + ")",
                ViewConfig.get(VCKeys.GRAPH_ANTI_ALIAS));

        JFreeChart chart = chartPanel.getChart();

        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();

        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            // Hides point shapes for all series, so only the connecting lines are drawn.
            renderer.setSeriesShapesVisible(i, false);
        }

        chart.getXYPlot().setRenderer(renderer);

        // The legend is hidden only for one series. Several lines always add the normalization
        // series, so their legend stays visible.
        if (dataset.getSeriesCount() == 1) {
            chart.getLegend().setVisible(false);
        }

        return chartPanel;
    }

    /**
     * Square mode and auto-range are switched opposite to each other.
     */
    private void setProportional(boolean proportional) {
        SquarePlot plot = getPlot();
        if (plot != null) {
            log.debug("setting plot propertional: " + proportional);
            plot.setSquareEnabled(proportional);
            plot.setAutoRangeEnabled(!proportional);
            plot.setProportional(proportional);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == proportionalCheckBox) {
            boolean proportional = proportionalCheckBox.isSelected();
            setProportional(proportional);
        } else if (e.getSource() == showInaccuratesCheckBox) {
            setShowInaccurateIntervals(showInaccuratesCheckBox.isSelected());
        }
    }

    /**
     * Acts only on a change. The field is set first because addMarkers and removeMarkers check it
     * before touching the plot.
     */
    public void setShowInaccurateIntervals(boolean newShowInaccurateIntervals) {
        boolean oldShowInaccurateIntervals = this.showInaccurateIntervals;
        this.showInaccurateIntervals = newShowInaccurateIntervals;
        if (oldShowInaccurateIntervals != newShowInaccurateIntervals) {
            if (newShowInaccurateIntervals) {
                addMarkers(getPlot());
            } else {
                removeMarkers(getPlot());
            }
        }
    }

    private void addMarkers(SquarePlot plot) {
        if (markers != null && !markers.isEmpty() && showInaccurateIntervals) {
            for (IntervalMarker marker : markers) {
                addDomainMarkerToPlot(marker, plot);
            }
        }
    }

    private void removeMarkers(SquarePlot plot) {
        if (markers != null && !markers.isEmpty() && !showInaccurateIntervals) {
            for (IntervalMarker marker : markers) {
                removeDomainMarkerFromPlot(marker, plot);
            }
        }
    }

    /**
     * Plot exceptions are logged rather than propagated. A null plot is resolved through getPlot.
     */
    private void addDomainMarkerToPlot(Marker marker, SquarePlot plot) {
        if (plot == null) {
            plot = getPlot();
        }
        try {
            plot.addDomainMarker(marker, Layer.FOREGROUND);
        } catch (Exception e) {
            log.warn("cannot add new domain marker", e); // NO I18N
        }
    }

    public SquarePlot getPlot() {
        ChartPanel cp = getChartPanel();
        if (cp == null) {
            return null;
        }
        JFreeChart chart = cp.getChart();
        if (chart == null) {
            return null;
        }
        Plot plot = chart.getPlot();
        if (plot instanceof SquarePlot) {
            return (SquarePlot) plot;
        }
        return null;
    }

    private void removeDomainMarkerFromPlot(Marker marker, SquarePlot plot) {
        if (plot == null) {
            plot = getPlot();
        }
        try {
            plot.removeDomainMarker(marker, Layer.FOREGROUND);
        } catch (Exception e) {
            log.warn("cannot add new domain marker", e); // NO I18N
        }
    }

    /**
     * Key in the ApplicationState flag map shared by all instances, so the last toggled value
     * becomes the default for panels created later.
     */
    public static final String APPLICATION_STATE_PROPORTIONAL_KEY = "IDAChartPanel.proportional"; // NO I18N
}
