/*
 * Shows the results of the link analysis in a sortable, multi-selectable table backed by
 * BeanLinkInfoTableModel. One shared renderer draws all four columns. A double-click opens the
 * bean that holds the selected link, positioned at the property where the link is stored.
 */
package ida.gui.processes.linkanalysis;

import ida.core.Application;
import ida.data.IDABean;
import ida.gui.base_components.BooleanCellEditor;
import ida.properties.PropertyKey;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class BeanLinkInfoTable extends JTable
{
	private static final long serialVersionUID = 1L;

	public BeanLinkInfoTable(List<BeanLinkInfo> l)
	{
		super(new BeanLinkInfoTableModel(l));
		BeanLinkInfoTableModel model = (BeanLinkInfoTableModel) getModel();
		
		BeanLinkInfoTableCellRenderer tr = new BeanLinkInfoTableCellRenderer(model);
		
		// Four matches the number of column names defined in BeanLinkInfoTableModel.
		for(int i = 0; i < 4; i++)
		{
			TableColumn tc = getColumnModel().getColumn(i);
			tc.setCellRenderer(tr);
		}
		
		TableColumn tc4 = getColumnModel().getColumn(3);
		tc4.setCellEditor(new BooleanCellEditor());
		
		// anklickbar
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		// Sortier-Marker
		TableRowSorter<TableModel> rowSorter = new TableRowSorter<>(getModel());
		setRowSorter(rowSorter);
		
		addMouseListener(new MouseAdapter()
		{
			
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Single clicks only select rows; two or more clicks open the selection.
				if(e.getClickCount() >= 2)
					openSelected();
			}

			@Override
			public void mousePressed(MouseEvent e)
			{
				
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				
			}
		});
	}

	/**
	 * Only the first selected row is opened.
	 */
	public void openSelected()
	{
		int sel = getSelectedRow();
		if(sel == -1)
			return;
		// The row sorter can reorder rows, so the view index must be converted before the model is
		// read.
		sel = convertRowIndexToModel(sel);
		
		BeanLinkInfoTableModel model = (BeanLinkInfoTableModel) getModel();
		BeanLinkInfo i = model.getRow(sel);
		
		if(i == null)
			return;
		
		openBeanLinkInfo(i);
	}
	
	/**
	 * Opens the linking bean in the main frame at the link's property key, not the linked target
	 * bean.
	 */
	private void openBeanLinkInfo(BeanLinkInfo i) {
		IDABean b = i.getLinkingBean();
		PropertyKey<?> key = i.getPropertyKey();
		Application.getApp().getMainFrame().openBean(b, key, null);
	}
}
