/*
 * Lists every saved person, loaded with properties only, and offers one accept action for the
 * selected rows. The constructor fills the table and preselects the given persons through startUp
 * before it stores the dialog. The inner controller handles the accept command: it collects the
 * selected persons, loads all bean parts into each one when a preload part was given, sorts them
 * and disposes the dialog. The table's row action clicks the same accept button.
 */
package ida.gui.tools.choosebeans;

import ida.base.gui.base_components.IDAAction;
import ida.base.gui.base_components.IDAActionSingle;
import ida.data.BeanPart;
import ida.data.person.Person;
import ida.gui.base_components.property_table.DefaultPersonsTablePanel;
import ida.gui.base_components.property_table.DefaultPersonsTablePanelController;
import ida.gui.base_components.property_table.DefaultPropertyObjectTablePanel;
import ida.io.persistence.PersistenceMakros;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.ListSelectionModel;

import tf.base.Trans;

public class ChoosePersonsTablePanel extends DefaultPersonsTablePanel {

	
	private static final long serialVersionUID = 1L;
	
	public static final Trans PERSON_SELECTION_FOR_SUPPORT = new Trans("PERSON_SELECTION_FOR_SUPPORT", "Auswahl der Personen für Support");
	public static final Trans CHOOSE_PERSONS = new Trans("CHOOSE_PERSONS", "Auswahl übernehmen");
	
	/**
	 * Remains null until the accept action runs, so closing the dialog another way yields null.
	 */
	private Person[] acceptedPersons = null;
	
	private final ChoosePersonsDialog dialog;
	private final Person[] preSelected;
	private final BeanPart preloadPart;
	
	public ChoosePersonsTablePanel(Person preSelected, ChoosePersonsDialog dialog, BeanPart preloadPart) {
		this(preSelected != null ? new Person[] {preSelected} : null, dialog, ListSelectionModel.SINGLE_SELECTION, preloadPart);
	}
	
	public ChoosePersonsTablePanel(Person[] preSelected, ChoosePersonsDialog dialog, BeanPart preloadPart) {
		this(preSelected, dialog, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, preloadPart);
	}
	
	public ChoosePersonsTablePanel(Person[] preSelected, ChoosePersonsDialog dialog, int selectionMode, BeanPart preloadPart) {
		super();
		this.preSelected = preSelected;
		this.preloadPart = preloadPart;
		// startUp runs while dialog is still unassigned, so it must not use the dialog.
		startUp();
		this.dialog = dialog;
		
		table.getSelectionModel().setSelectionMode(selectionMode);
		setInitialized(true);
	}
	
	@Override
	protected List<IDAAction> getActions() {
		List<IDAAction> actions = new ArrayList<IDAAction>(1);
		
		
		IDAActionSingle as = new IDAActionSingle();
		as.setText(CHOOSE_PERSONS);
		as.setMnemonic(KeyEvent.VK_V);
		as.setMenuAction(false);
		// The controller receives this action and reacts only to the CHOOSE_PERSONS key as
		// command.
		as.setActionListener(controller);
		actions.add(as);

		
		return actions;
	}
	
	@Override
	protected boolean isSmallTable() {
		return true;
	}
	
	@Override
	public void startUp(){

		PersistenceMakros pm = PersistenceMakros.getInstance();

		for(String id : pm.getAllSavedIDs(Person.class)){
			Person p = pm.loadBean(Person.class, id, BeanPart.PROPERTIES);
			getTable().getModel().addRow(p);
		}
		
		if(preSelected != null && preSelected.length != 0){
			List<Integer> idxList = new ArrayList<Integer>(preSelected.length);
			
			// Persons for which getRowIndex returns null are dropped rather than kept as empty
			// slots.
			for(Person person : preSelected){
				Integer idx = getTable().getModel().getRowIndex(person);
				if(idx != null){
					idxList.add(idx);
				}
			}
			
			int[] idxArr = new int[idxList.size()];
			for(int i = 0; i < idxList.size(); i++){
				idxArr[i] = idxList.get(i);
			}
			
			// Copying into an int array allows a primitive sort: {7, 1} becomes {1, 7}, so row 1
			// is selected first.
			Arrays.sort(idxArr);	// sortiere aufsteigend nach Index
			
			for(int i : idxArr){
				getTable().getSelectionModel().addSelectionInterval(i, i);
			}
		}
	}
	
	@Override
	protected boolean updateActionEnabilities() {
		// The accept action follows the superclass's enabled state exactly.
		boolean enabled = super.updateActionEnabilities();
		
		super.setActionEnabled(CHOOSE_PERSONS.getKey(), enabled);
		
		return enabled;
	}
	

	private class PreloadingChoosePersonTablePanelController extends DefaultPersonsTablePanelController {

		/**
		 * Only tested for null. When it is set, acceptChoice loads BeanPart.ALL into every
		 * accepted person.
		 */
		private final BeanPart part;
		
		public PreloadingChoosePersonTablePanelController(DefaultPropertyObjectTablePanel<Person> tablePanel, BeanPart part) {
			super(tablePanel);
			this.part = part;
		}

		@Override
		protected void deleteAllSelected() {
			// unused
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			String ac = e.getActionCommand();
			// Any other command is ignored.
			if(CHOOSE_PERSONS.getKey().equals(ac)){
				acceptChoice();
			}
		}
		
		
		/**
		 * The selected persons are reloaded in place when a part is set, then sorted by their
		 * natural order before the dialog closes.
		 */
		private void acceptChoice(){
			acceptedPersons = ChoosePersonsTablePanel.this.getSelectedObjects();
			if(part != null){
				for(Person p : acceptedPersons){
					PersistenceMakros.getInstance().loadToBean(p, new BeanPart[] {BeanPart.ALL});
				}
			}
			Arrays.sort(acceptedPersons);
			dialog.dispose();
		}
		
	}
	
	@Override
	protected void rowAction(){
		JButton b = getButton(CHOOSE_PERSONS.getKey());
		if(b != null){
			b.doClick();
		}
	}
	
	@Override
	protected PreloadingChoosePersonTablePanelController createController() {
		return new PreloadingChoosePersonTablePanelController(this, preloadPart);
	}
	
	public Person[] getAcceptedPersons() {
		return acceptedPersons;
	}
	
}
