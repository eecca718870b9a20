/*
 * Lists every saved instrument, loaded with its properties only, and offers one accept action for
 * the selected rows. The constructor fills the table and preselects the given instruments through
 * startUp before it stores the dialog. The inner controller handles the accept command: it
 * collects the selected instruments, loads an optional extra bean part into each one, sorts them
 * and disposes the dialog. The table's row action clicks the same accept button.
 */
package ida.gui.tools.choosebeans;

import ida.base.gui.base_components.IDAAction;
import ida.base.gui.base_components.IDAActionSingle;
import ida.data.BeanPart;
import ida.data.instrument.Instrument;
import ida.gui.base_components.property_table.DefaultInstrumentTablePanelController;
import ida.gui.base_components.property_table.DefaultInstrumentsTablePanel;
import ida.gui.base_components.property_table.DefaultPropertyObjectTablePanel;
import ida.io.persistence.PersistenceMakros;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.ListSelectionModel;

import tf.base.Trans;

public class ChooseInstrumentsTablePanel extends DefaultInstrumentsTablePanel {

	private static final long serialVersionUID = 1L;
	
	public static final Trans INSTRUMENT_SELECTION_FOR_SUPPORT = new Trans("INSTRUMENT_SELECTION_FOR_SUPPORT", "Auswahl der Instrumente für Support");
	public static final Trans CHOOSE_INSTRUMENTS = new Trans("CHOOSE_INSTRUMENTS", "Auswahl übernehmen");
	
	/**
	 * Stays null until the accept action runs, so a dialog closed any other way reports null.
	 */
	private Instrument[] acceptedInstruments = null;
	
	private final ChooseInstrumentsDialog dialog;
	private final Instrument[] preSelected;
	/**
	 * An extra part loaded into every accepted instrument. When null, the instruments keep only
	 * their properties.
	 */
	private final BeanPart preloadPart;
	
	public ChooseInstrumentsTablePanel(Instrument preSelected, ChooseInstrumentsDialog dialog, BeanPart preloadPart) {
		this(preSelected != null ? new Instrument[] {preSelected} : null, dialog, ListSelectionModel.SINGLE_SELECTION, preloadPart);
	}
	

	public ChooseInstrumentsTablePanel(Instrument[] preSelected, ChooseInstrumentsDialog dialog, BeanPart preloadPart) {
		this(preSelected, dialog, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, preloadPart);
	}
	
	public ChooseInstrumentsTablePanel(Instrument[] preSelected, ChooseInstrumentsDialog dialog, int selectionMode, BeanPart preloadPart) {
		super();
		this.preSelected = preSelected;
		this.preloadPart = preloadPart;
		// startUp runs before dialog is assigned, so it must not use the dialog.
		startUp();
		this.dialog = dialog;
		
		table.getSelectionModel().setSelectionMode(selectionMode);
		setInitialized(true);
	}
	
	@Override
	protected boolean isSmallTable() {
		return true;
	}

	@Override
	protected List<IDAAction> getActions() {
		List<IDAAction> actions = new ArrayList<IDAAction>(1);
		
		
		IDAActionSingle ci = new IDAActionSingle();
		ci.setText(CHOOSE_INSTRUMENTS);
		ci.setMnemonic(KeyEvent.VK_V);
		ci.setMenuAction(false);
		// The controller receives this action and acts only when the command equals the
		// CHOOSE_INSTRUMENTS key.
		ci.setActionListener(controller);
		actions.add(ci);

		
		return actions;
	}
	
	@Override
	public void startUp(){

		PersistenceMakros pm = PersistenceMakros.getInstance();

		for(String id : pm.getAllSavedIDs(Instrument.class)){
			Instrument i = pm.loadBean(Instrument.class, id, BeanPart.PROPERTIES);
			getTable().getModel().addRow(i);
		}
		
		// Each preselected instrument is mapped to its row index. A null entry, or an index that
		// getRowIndex returns as null, leaves a null slot.
		if(preSelected != null && preSelected.length != 0){
			Integer[] idxList = new Integer[preSelected.length];
			
			for(int i = 0; i < preSelected.length; i++){
				Instrument preSel = preSelected[i];				
				if(preSel != null){
					idxList[i] = getTable().getModel().getRowIndex(preSelected[i]);
				}
			}

			// Null slots sort to the end and are then skipped, so {5, null, 2} selects row 2 and
			// then row 5.
			Arrays.sort(idxList, Comparator.nullsLast(Comparator.<Integer>naturalOrder()));	// sortiere aufsteigend nach Index
			
			for(Integer i : idxList){
				if(i != null){
					getTable().getSelectionModel().addSelectionInterval(i, i);
				}
			}
		}
	}
	
	@Override
	protected boolean updateActionEnabilities() {
		// The accept action is enabled exactly when the superclass reports its actions as enabled.
		boolean enabled = super.updateActionEnabilities();
		
		super.setActionEnabled(CHOOSE_INSTRUMENTS.getKey(), enabled);
		
		return enabled;
	}
	
	private class ChooseInstrumentsTablePanelController extends DefaultInstrumentTablePanelController{
		
		public ChooseInstrumentsTablePanelController(DefaultPropertyObjectTablePanel<Instrument> tablePanel){
			super(tablePanel);
		}
		
		
		@Override
		protected void deleteAllSelected() {
			// unused
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			String ac = e.getActionCommand();
			// Any command other than accept is ignored.
			if(CHOOSE_INSTRUMENTS.getKey().equals(ac)){
				acceptChoice();
			}
		}
		
		
		/**
		 * The selected rows are reloaded in place with preloadPart when one is set, then sorted by
		 * the instruments' natural order before the dialog closes.
		 */
		private void acceptChoice(){
			acceptedInstruments = ChooseInstrumentsTablePanel.this.getSelectedObjects();
			if(preloadPart != null){
				for(Instrument i : acceptedInstruments){
					PersistenceMakros.getInstance().loadToBean(i, new BeanPart[] {preloadPart});
				}
			}
			
			Arrays.sort(acceptedInstruments);
			
			dialog.dispose();
		}
		
	}
	
	@Override
	protected void rowAction(){
		JButton b = getButton(CHOOSE_INSTRUMENTS.getKey());
		if(b != null){
			b.doClick();
		}
	}

	@Override
	protected ChooseInstrumentsTablePanelController createController() {
		return new ChooseInstrumentsTablePanelController(this);
	}


	public Instrument[] getAcceptedInstruments() {
		return acceptedInstruments;
	}


}
