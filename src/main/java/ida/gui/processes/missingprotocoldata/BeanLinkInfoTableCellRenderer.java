/*
 * Subclass that only narrows the constructor to this package's table model; rendering is inherited
 * unchanged.
 */
package ida.gui.processes.missingprotocoldata;

/**
 * The link table renderer for the table of missing protocol data.
 */
public class BeanLinkInfoTableCellRenderer extends ida.gui.processes.linkanalysis.BeanLinkInfoTableCellRenderer {

	private static final long serialVersionUID = 1L;

	public BeanLinkInfoTableCellRenderer(BeanLinkInfoTableModel model) {
		super(model);
	}
}
