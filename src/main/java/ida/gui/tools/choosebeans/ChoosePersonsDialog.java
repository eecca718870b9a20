/*
 * Wraps a ChoosePersonsTablePanel in a modal dialog for picking saved persons and logs the start
 * and end of its setup. The panel disposes the dialog once its accept action runs, and
 * getAcceptedPersons then returns the choice, or null if nothing was accepted. The single-person
 * constructor uses single selection and shows the dialog itself. The array constructor uses
 * multiple-interval selection and leaves showing it to the caller.
 */
package ida.gui.tools.choosebeans;

import ida.base.gui.basement.WindowTools;
import ida.data.BeanPart;
import ida.data.person.Person;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Logger;

public class ChoosePersonsDialog extends JDialog {

	private static final Logger log = Logger.getLogger(ChoosePersonsDialog.class);
	
	private static final long serialVersionUID = 1L;
	
	private final ChoosePersonsTablePanel panel;

	public ChoosePersonsDialog(Window owner, Person preSelected, BeanPart preloadPart) {
		this(owner, preSelected != null ? new Person[] {preSelected} : null, ListSelectionModel.SINGLE_SELECTION, preloadPart);
		
		// The delegated constructor has made the dialog modal, so this call blocks until the
		// dialog closes.
		setVisible(true);
	}
	
	public ChoosePersonsDialog(Window owner, Person[] preSelected, BeanPart preloadPart){
		this(owner, preSelected, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, preloadPart);
	}
	
	public ChoosePersonsDialog(Window owner, Person[] preSelected, int selectionMode, BeanPart preloadPart){
		super(owner);
		log.info("Start to initialize ChoosePersonsDialog");
		panel = new ChoosePersonsTablePanel(preSelected, this, selectionMode, preloadPart);
		
		setContentPane(panel);
		
		pack();
		
		// Breite auf Basis der Breite des Filterpanels anpassen:
		int filterPanelWidth = panel.getFilterPanel().getDefaultFilterPanel().getWidth();
		// A filter panel wider than the packed dialog widens it to the filter width plus 100
		// pixels (650 becomes 750), keeping the packed height.
		if(filterPanelWidth > getWidth()){
			Dimension size = new Dimension(filterPanelWidth+100, getPreferredSize().height);
			setPreferredSize(size);
			setSize(size);
		}
		
		WindowTools.centerWindow(this);
		// Modality is set last, so a caller's later setVisible(true) blocks until the dialog is
		// disposed.
		setModal(true);
		log.info("ChoosePersonsDialog initialized");
	}
	
	public Person[] getAcceptedPersons() {
		return panel.getAcceptedPersons();
	}
	
}
