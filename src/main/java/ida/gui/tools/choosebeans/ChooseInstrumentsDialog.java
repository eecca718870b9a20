/*
 * Wraps a ChooseInstrumentsTablePanel in a modal dialog for picking saved instruments. The panel
 * disposes the dialog once its accept action runs, and getAcceptedInstruments then returns the
 * choice, or null if nothing was accepted. The single-instrument constructor uses single selection
 * and shows the dialog itself. The array constructor uses multiple-interval selection and leaves
 * showing it to the caller.
 */
package ida.gui.tools.choosebeans;

import ida.base.gui.basement.WindowTools;
import ida.data.BeanPart;
import ida.data.instrument.Instrument;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.ListSelectionModel;

public class ChooseInstrumentsDialog extends JDialog{

	private static final long serialVersionUID = 1L;
	
	private final ChooseInstrumentsTablePanel panel;
	
	public ChooseInstrumentsDialog(Window owner, Instrument preSelected, BeanPart preloadPart) {
		this(owner, preSelected != null ? new Instrument[] {preSelected} : null, ListSelectionModel.SINGLE_SELECTION, preloadPart);
		
		// Because the delegated constructor made the dialog modal, this call blocks until the
		// dialog closes.
		setVisible(true);
	}
	
	public ChooseInstrumentsDialog(Window owner, Instrument[] preSelected, BeanPart preloadPart) {
		this(owner, preSelected, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, preloadPart);
	}

	public ChooseInstrumentsDialog(Window owner, Instrument[] preSelected, int selectionMode, BeanPart preloadPart){
		super(owner);
		
		panel = new ChooseInstrumentsTablePanel(preSelected, this, selectionMode, preloadPart);
		
		setContentPane(panel);
		
		pack();

		// Breite auf Basis der Breite des Filterpanels anpassen:
		int filterPanelWidth = panel.getFilterPanel().getDefaultFilterPanel().getWidth();
		// When the filter panel is wider than the packed dialog, the width becomes the filter
		// width plus 100 pixels (700 becomes 800) and the packed height is kept.
		if(filterPanelWidth > getWidth()){
			Dimension size = new Dimension(filterPanelWidth+100, getPreferredSize().height);
			setPreferredSize(size);
			setSize(size);
		}
		
		WindowTools.centerWindow(this);
		// Modality is set last, so a caller's later setVisible(true) blocks until the dialog is
		// disposed.
		setModal(true);
	}

	
	public Instrument[] getAcceptedInstruments() {
		return panel.getAcceptedInstruments();
	}

}
