/*
 * Runs a BeansProcess as a tab in the main frame's tabbed pane. The constructor loads the needed
 * bean parts, registers itself as the process's parent and calls the process. A non-null result
 * goes through setProcessPane, which tracks the current tab component in pane, removes the
 * previous one and adds the new one with the process's title, icon, tooltip and validatable
 * container.
 */
package ida.gui.processes;

import ida.core.Application;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.gui.basement.MainFrame;
import ida.io.persistence.PersistenceMakros;

import java.awt.Component;
import java.awt.Container;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Realisiert eine Anzeige des Prozessreiters. Kann direkt mit einem
 * BeansProcess gestartet werden.
 *
 * @param <B>
 */
public class ProcessBeansTab<B extends IDABean> extends JPanel implements
		BeansProcessParent {

	private final static Logger log = Logger.getLogger(ProcessBeansTab.class);

	private static final long serialVersionUID = 7023366483232952128L;

	public final B[] beans;

	protected Container pane = null;

	public static final Trans PROCESS_TITLE = new Trans("PROCESS_TITLE",
			"Verarbeitung der ausgewählten Instrumente");

	private final BeansProcess<B> process;

	public ProcessBeansTab(BeansProcess<B> process, B[] beans) {

		this.process = process;

		this.beans = beans;

		// With no beans nothing is loaded, the process is never called and no tab appears.
		if (beans.length == 0)
			return;

		{
			BeanPart[] nParts = process.getNecessaryBeanParts();
			if (nParts != null) {
				for (B i : beans) {
					PersistenceMakros.getInstance().loadToBean(i, nParts);
				}
			}
		}

		process.setParent(this);
		callProcess(process);

		setVisible(true);
	}

	/**
	 * Unlike ProcessBeansFrame.callProcess, exceptions from the process are not caught here and
	 * reach the constructor's caller.
	 */
	public void callProcess(BeansProcess<B> p) {
		JComponent comp = p.callProcess(this.beans);
		if (comp != null) {
			this.setProcessPane(comp, p.getImageIcon(), p.getToolTipText(),
					p.getTitle());
		}
	}

	@Override
	public void setProcessPane(Container newPane, ImageIcon icon, String tip,
			String title) {
		Component oldPane = pane;
		// pane is updated before the checks, so passing the same component again returns early
		// without adding a second tab.
		pane = newPane;

		if (oldPane == null && newPane == null)
			return;

		MainFrame mf = Application.getApp().getMainFrame();

		if (oldPane != null) {
			if (oldPane.equals(newPane))
				return;
			else {
				log.debug("Removed instrument process tab");
				mf.getMainTabbedPane().remove(oldPane);
			}
		}

		mf.addTab(pane, title, icon, tip, process.getParentValidatableContainer());
	}

	@Override
	public Container getProcessPane() {
		return this.pane;
	}
}
