/*
 * Lays out labelled editor rows in a JPanel on a TableLayout grid. initTableLayout builds a grid
 * of alternating gap rows and preferred-height rows, with labels in column 1 and editors in column
 * 3. The add methods then place components at a shared row counter. That counter starts at 1 and
 * advances by 2 for each line, so every component lands on a preferred row after a gap row. Call
 * initTableLayout before adding anything, with zeilen at least the number of lines to be added.
 */
package ida.gui.base_components.editors;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class PropertyTableLayoutTools {

	/**
	 * Grid row for the next line; odd values are content rows, even values are the gap rows
	 * between them.
	 */
	int row = 1;
	private final JPanel jp;

	public PropertyTableLayoutTools(JPanel jp) {
		this.jp = jp;
	}

	public void addLineComponent(JComponent lineComp) {
		if (jp != null) {
			TableLayoutConstraints tlc = new TableLayoutConstraints();
			// Spanning columns 1 to 3 covers the label column, the gap column and the editor
			// column.
			tlc.col1 = 1;
			tlc.col2 = 3;
			tlc.row1 = row;
			tlc.row2 = row;
			jp.add(lineComp, tlc);
			row += 2;
		}
	}

	public JComponent[] addPropertyPair(String name, JComponent propertyComp) {
		return addPropertyPair(new JLabel(name), propertyComp);
	}

	public JComponent[] addPropertyPair(JLabel label, JComponent propertyComp) {
		return addPropertyPair(label, propertyComp, null);
	}

	public JComponent[] addPropertyPair(JLabel label, JComponent propertyComp, JLabel underLabel) {
		if (label != null) {
			jp.add(label, ("1," + row + ",R,T"));
		}
		JPanel propPanel = new JPanel();
		propPanel.setLayout(new BorderLayout());
		if (propertyComp != null) {
			propertyComp.setAlignmentX(0f);
			propPanel.add(propertyComp, BorderLayout.CENTER);
			propPanel.setOpaque(true);
		}
		if (underLabel != null) {
			propPanel.add(underLabel, BorderLayout.SOUTH);
		}
		// Text fields and areas with a nonzero column count keep their preferred width and are
		// anchored left and top; any other editor stretches to fill column 3.
		boolean fixedWidth = false;
		if (propertyComp instanceof JTextField) {
			fixedWidth = ((JTextField) propertyComp).getColumns() != 0;
		} else if (propertyComp instanceof JTextArea) {
			fixedWidth = ((JTextArea) propertyComp).getColumns() != 0;
		}
		if (fixedWidth) {
			jp.add(propPanel, ("3," + row + ",l,t"));
		} else {
			jp.add(propPanel, ("3," + row));
		}
		row += 2;
		// The label slot is null when a null label was passed in.
		return new JComponent[] { propPanel, label };
	}

	public void initTableLayout(int zeilen, int hgap, int vgap, boolean fixedLabelSizes) {
		// With zeilen = 2 the rows are {vgap, PREFERRED, vgap, PREFERRED, FILL}; the final FILL
		// row takes up the leftover height.
		double[] rows = new double[zeilen * 2 + 1];
		rows[rows.length - 1] = TableLayout.FILL;
		for (int i = 0; i < rows.length - 1; i += 2) {
			rows[i] = vgap;
			rows[i + 1] = TableLayout.PREFERRED;
		}
		// Columns are a left margin of 10 + hgap, the label column, an hgap gap and the editor
		// column that fills the remaining width.
		double[][] size
				= {
						{ 10 + hgap, fixedLabelSizes ? TableLayout.PREFERRED : TableLayout.FILL, hgap, TableLayout.FILL },
						rows
				};
		jp.setLayout(new TableLayout(size));
	}
}
