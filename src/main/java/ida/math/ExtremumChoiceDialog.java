/*
 * Lets the user pick the left and right extremum for a curve rotation. The static entry turns the
 * preselected numbers into indices and opens a modal dialog whose plot shows one vertical marker
 * per extremum, blue for the two chosen and black for the rest. When the dialog closes, it returns
 * the indices the dialog holds. Two text fields take one-based numbers; each edit is parsed,
 * recolours the markers and updates the stored index, and OK only disposes the window.
 */
package ida.math;

import ida.base.gui.basement.UMH;
import ida.base.gui.basement.WindowTools;
import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;
import ida.gui.base_components.chart.SquarePlot;
import ida.gui.open_beans.instrument.iview.GraphViewPanel;
import ida.iview.LineDrawInfo;
import ida.measurementObjects.MeasurementObjectDefinition;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.ui.Layer;

import tf.base.Trans;

/**
 * choice dialog for receiving markers that cut the curve
 * 
 */
public class ExtremumChoiceDialog extends JDialog {

    private static final Logger log = Logger.getLogger(ExtremumChoiceDialog.class);

    private static final Trans EXTREMUM_CHOICE_DIALOG_TITLE = new Trans("EXTREMUM_CHOICE_DIALOG_TITLE",
	    "Extremwertauswahl %s");
    private static final Trans OK = UMH.OK;

    /**
     * @param measureObject
     *            for graph view
     * @param g
     *            for graph view
     * @param eLeft
     *            number of the preselected left extremum, counted from the left
     * @param eRight
     *            number of the preselected right extremum, counted from the right
     * @param allExtremums
     *            for graph marker
     * @return markers: idx 0=left, 1=right.
     */
    public static Integer[] showExtremumChoiceDialog(final Instrument measureObject, final Graph g, final int eLeft,
	    final int eRight, final int eTotal, final Float[] allExtremums) {

	final int all = allExtremums.length;

	// left extrema is counted from left (start with 1).
	// -> position in list = index = number - 1 (if size is big enough)
	final int eLeftIdx;
	// With 3 extrema, eLeft 2 gives index 1, while eLeft 5 falls back to the last index 2; with no
	// extrema the index becomes −1.
	if (all >= eLeft) {
	    eLeftIdx = eLeft - 1;
	} else {
	    eLeftIdx = all - 1;
	}

	// right extrema is counted from right, i.e., from end of the list (start with 1).
	// ->position in list = index = all - number (if size is big enough)
	final int eRightIdx;
	// Counting from the end, eRight 1 with 3 extrema gives index 2; a number larger than the list
	// also falls back to the last index, not the first.
	if (all >= eRight) {
	    eRightIdx = all - eRight;
	} else {
	    eRightIdx = all - 1;
	}

	final MeasurementObjectDefinition mod = g.getMeasurementObjectDefinition();

	final LineDrawInfo ldi = new LineDrawInfo(g, mod.getName(), mod.getSegmentDefinition().getName(), measureObject);
	final ExtremumChoiceDialog gd = new ExtremumChoiceDialog(
		EXTREMUM_CHOICE_DIALOG_TITLE.getTranslation(mod.getFullName()), eLeftIdx, eRightIdx, allExtremums, ldi);
	gd.setModal(true);
	// modal: blocks until the dialog is closed or okay is clicked
	gd.setVisible(true);
	// The getters return the last accepted indices, also when the window is closed without OK,
	// because setVisible returns once the modal dialog is hidden or disposed.
	return new Integer[] { gd.getLeftMarkerIdx(), gd.getRightMarkerIdx() };
    }

    private static final long serialVersionUID = 1L;
    /**
     * Keyed by zero-based extremum index, so a typed number can be turned into the marker to
     * recolour.
     */
    private final Map<Integer, ValueMarker> markerMap = new HashMap<Integer, ValueMarker>();
    private static final Trans LEFT_LABEL = new Trans("LEFT_LABEL", "Linker Randindex:");
    private static final Trans RIGHT_LABEL = new Trans("RIGHT_LABEL", "Rechter Randindex:");
    private JPanel inputPanel;
    /**
     * Zero-based indices that stay −1 until the constructor stores the preselection; the text
     * fields show them one-based.
     */
    private int currentLeftMarkerIdx = -1;
    private int currentRightMarkerIdx = -1;

    private final static Color unmarkedExtremum = Color.black;
    private final static Color markedExtremum = Color.blue;

    /**
     * @param title
     *            the dialog title
     * @param eLeftIdx
     *            index of the preselected left extremum
     * @param eRightIdx
     *            index of the preselected right extremum
     * @param allExtremums
     *            x-values of all extremums, shown as markers
     * @param lineDrawInfos
     *            the graphs to draw
     */
    public ExtremumChoiceDialog(final String title, final int eLeftIdx, final int eRightIdx, final Float[] allExtremums,
	    final LineDrawInfo... lineDrawInfos) {

	// Without graphs the dialog is disposed before anything is built, and both indices stay −1.
	if (lineDrawInfos == null || lineDrawInfos.length == 0) {
	    log.warn("To draw graphs at least one graph is necessary...");
	    this.dispose();
	    return;
	}

	this.currentLeftMarkerIdx = eLeftIdx;
	this.currentRightMarkerIdx = eRightIdx;

	this.setTitle(title);
	final GraphViewPanel gvp = new GraphViewPanel(title, lineDrawInfos);
	final SquarePlot sp = gvp.getChartPanel().getPlot();

	// Each extremum x becomes a foreground domain marker; only the two preselected indices start
	// blue.
	for (int i = 0; i < allExtremums.length; i++) {
	    final Float extremumF = allExtremums[i];
	    Color c = unmarkedExtremum;
	    if (i == eLeftIdx || i == eRightIdx) {
		c = markedExtremum;
	    }
	    final ValueMarker marker = new ValueMarker(extremumF, c, new BasicStroke());
	    this.markerMap.put(i, marker);
	    sp.addDomainMarker(marker, Layer.FOREGROUND);
	}

	final JPanel cp = new JPanel(new BorderLayout());
	cp.add(gvp, BorderLayout.CENTER);
	cp.add(this.getInputFieldPanel(), BorderLayout.SOUTH);

	this.setContentPane(cp);
	this.pack();

	WindowTools.centerWindow(this);
    }

    private JPanel getInputFieldPanel() {
	// Built once and cached in inputPanel, so the listeners are attached only once.
	if (this.inputPanel == null) {

	    this.inputPanel = new JPanel();
	    final double rows[] = { TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED };
	    // Four equal columns and two rows sized to their content; labels and fields share row 0,
	    // and the OK button spans all four columns of row 1.
	    final double cols[] = { 0.25, 0.25, 0.25, 0.25 };
	    this.inputPanel.setLayout(new TableLayout(new double[][] { cols, rows }));

	    final JLabel leftLabel = new JLabel(LEFT_LABEL.getTranslation());
	    final JTextField tfLeft = new JTextField();
	    tfLeft.setText(String.valueOf(this.currentLeftMarkerIdx + 1));
	    this.inputPanel.add(leftLabel, "0,0");
	    this.inputPanel.add(tfLeft, "1,0");

	    final JLabel rightLabel = new JLabel(RIGHT_LABEL.getTranslation());
	    final JTextField tfRight = new JTextField();
	    tfRight.setText(String.valueOf(this.currentRightMarkerIdx + 1));
	    this.inputPanel.add(rightLabel, "2,0");
	    this.inputPanel.add(tfRight, "3,0");

	    final JButton ok = new JButton(OK.getTranslation());
	    this.inputPanel.add(ok, "0,1,3,1");
	    // OK stores nothing, because the listeners already keep the indices current; it only
	    // closes the window, which ends the modal wait in showExtremumChoiceDialog.
	    ok.addActionListener(e -> {
		    this.dispose();
		});
	    // Any edit reparses the whole field; text that is not a number, such as an empty field
	    // during typing, is ignored and the last index stays.
	    tfLeft.getDocument().addDocumentListener(new DocumentListener() {

		@Override
		public void insertUpdate(final DocumentEvent e) {
		    this.change(e);
		}

		@Override
		public void removeUpdate(final DocumentEvent e) {
		    this.change(e);
		}

		@Override
		public void changedUpdate(final DocumentEvent e) {
		    this.change(e);
		}

		private void change(@SuppressWarnings("unused") final DocumentEvent e) {
		    final Integer newIdx = ExtremumChoiceDialog.this.getIdx(tfLeft);
		    if (newIdx == null) {
			return;
		    }
		    // Passing null for the right side leaves its marker and index untouched.
		    ExtremumChoiceDialog.this.updateExtremumColors(newIdx, null);
		}

	    });

	    tfRight.getDocument().addDocumentListener(new DocumentListener() {

		@Override
		public void insertUpdate(final DocumentEvent e) {
		    this.change(e);
		}

		@Override
		public void removeUpdate(final DocumentEvent e) {
		    this.change(e);
		}

		@Override
		public void changedUpdate(final DocumentEvent e) {
		    this.change(e);
		}

		private void change(@SuppressWarnings("unused") final DocumentEvent e) {
		    final Integer newIdx = ExtremumChoiceDialog.this.getIdx(tfRight);
		    if (newIdx == null) {
			return;
		    }
		    ExtremumChoiceDialog.this.updateExtremumColors(null, newIdx);
		}

	    });
	}
	return this.inputPanel;
    }

    private Integer getIdx(final JTextField tf) {

	final Integer entered;
	try {
	    entered = Integer.parseInt(tf.getText());
	} catch (final NumberFormatException e1) {
	    return null;
	}
	// Converts the typed one-based number: "3" gives 2 and "0" gives −1, with no range check here.
	return entered - 1;
    }

    private void updateExtremumColors(final Integer newLeft, final Integer newRight) {

	// A number equal to the other side's current index is ignored, so left and right never hold
	// the same extremum, though the field keeps showing the typed text. Missing markers are
	// skipped but the index is still stored: with 4 extrema, typing 9 stores 8, turns the old left
	// marker black and colours none.
	if (newLeft != null && newLeft != this.currentLeftMarkerIdx && newLeft != this.currentRightMarkerIdx) {

	    final ValueMarker m = this.markerMap.get(this.currentLeftMarkerIdx);
	    if (m != null) {
		m.setPaint(unmarkedExtremum);
	    }
	    final ValueMarker newMarker = this.markerMap.get(newLeft);
	    if (newMarker != null) {
		newMarker.setPaint(markedExtremum);
	    }

	    this.currentLeftMarkerIdx = newLeft;
	}

	// Same rules as for the left side, with the roles swapped.
	if (newRight != null && newRight != this.currentRightMarkerIdx && newRight != this.currentLeftMarkerIdx) {
	    final ValueMarker m = this.markerMap.get(this.currentRightMarkerIdx);
	    if (m != null) {
		m.setPaint(unmarkedExtremum);
	    }
	    final ValueMarker newMarker = this.markerMap.get(newRight);
	    if (newMarker != null) {
		newMarker.setPaint(markedExtremum);
	    }

	    this.currentRightMarkerIdx = newRight;
	}
    }

    /**
     * Zero-based; it may be −1 or beyond the extremum count, which the caller has to check.
     */
    public int getLeftMarkerIdx() {
	return this.currentLeftMarkerIdx;
    }

    public int getRightMarkerIdx() {
	return this.currentRightMarkerIdx;
    }

}
