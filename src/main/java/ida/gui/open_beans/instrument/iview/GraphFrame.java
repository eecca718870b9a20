/*
 * Opens a window that draws the given lines in a GraphViewPanel with a proportional plot, sized to
 * its content and centered. Without any line infos it logs a warning and disposes itself.
 */
package ida.gui.open_beans.instrument.iview;

import ida.base.IDAIcons;
import ida.base.gui.basement.WindowTools;
import ida.iview.LineDrawInfo;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

public class GraphFrame extends JFrame {
    private static final long serialVersionUID = 1L;
    private static final Logger log = Logger.getLogger(GraphFrame.class);

    public GraphFrame(String title, LineDrawInfo... lineDrawInfos) {
        if (lineDrawInfos == null || lineDrawInfos.length == 0) {
            log.warn("To draw graphs at least one graph is necessary...");
            // The constructor then returns early, so the frame gets no content and is never made
            // visible.
            dispose();
            return;
        }
        log.debug("GraphFrame opened with " + lineDrawInfos.length + " graphs");
        setIconImage(IDAIcons.getIconImage("icons/led/chart_curve.png"));
        setTitle(title);
        GraphViewPanel graphViewPanel = new GraphViewPanel(title, lineDrawInfos);
        setContentPane(graphViewPanel);
        pack();
        WindowTools.centerWindow(this);
        // Proportional scaling is set after pack and centering, just before the frame is shown.
        graphViewPanel.getChartPanel().getPlot().setProportional(true);
        setVisible(true);
    }
}
