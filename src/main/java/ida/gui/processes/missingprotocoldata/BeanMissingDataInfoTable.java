/*
 * Shows InstrumentMissingDataInfo rows through a BeanLinkInfoTableModel. One renderer serves every
 * column, several rows can be selected, and clicking a header sorts the rows. A double click opens
 * the bean of the first selected row at its measurement values. Because the rows can be sorted, a
 * view index is converted to a model index before the row is read.
 */
package ida.gui.processes.missingprotocoldata;

import ida.core.Application;
import ida.data.BeanPart;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class BeanMissingDataInfoTable extends JTable
{

	/**
	 * Generated UID.
	 */
	private static final long	serialVersionUID	= 1L;

	public BeanMissingDataInfoTable(List<InstrumentMissingDataInfo> infos)
	{
        super(new BeanLinkInfoTableModel(infos));

		// renderer
		BeanLinkInfoTableModel model  = (BeanLinkInfoTableModel) getModel();
		// A single renderer instance receives the model and is shared by all four columns.
		BeanLinkInfoTableCellRenderer tr = new BeanLinkInfoTableCellRenderer(model);
		// set renderer for all columns
		for (int i = 0; i < 4; i++)
		{
			// The loop bound of 4 must match the model's column count, or getColumn fails for a
			// missing index.
			TableColumn tc = getColumnModel().getColumn(i);
			tc.setCellRenderer(tr);
		}

		// enable multiple row selection
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// enable sorting by clicking on column header
		TableRowSorter<TableModel> rowSorter = new TableRowSorter<TableModel>(getModel());
		// From here on, view row order can differ from model order, so openSelected converts the
		// index before it reads a row.
		setRowSorter(rowSorter);

		// react on 2-click
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() >= 2)
				{
                    // With several rows selected, getSelectedRow returns only the lowest selected
                    // index, so only that row is opened.
                    openSelected();
				}
			}

			@Override
			public void mousePressed(MouseEvent e)
			{ /* */
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{ /* */
			}
		});

	}

    public void openSelected()
    {
        int sel = getSelectedRow();
        // Nothing is selected.
        if (sel == -1)
        {
            return;
        }
        // convert view index to model index
        sel = convertRowIndexToModel(sel);
        BeanLinkInfoTableModel model = (BeanLinkInfoTableModel) getModel();

        InstrumentMissingDataInfo i = model.getRow(sel);
        if (i == null)
        {
            return;
        }
        openBeanLinkInfo(i);
    }

    private void openBeanLinkInfo(InstrumentMissingDataInfo i)
    {
        // The bean opens directly at its measurement values part, where the unknown entries are
        // stored.
        Application.getApp().getMainFrame().openBean(i.getBean(), BeanPart.MEASUREMENT_VALUES);
    }
}
