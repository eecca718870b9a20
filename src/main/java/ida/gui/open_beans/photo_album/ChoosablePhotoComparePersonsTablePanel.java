/*
 * Shows every saved person who has at least one photo in a selectable table, preselects the given
 * persons and opens the table as a tab in the main frame. Its single action passes the photo
 * category and the chosen persons to PhotoAlbumsViewPanel.startPhotoCompare. The constructor must
 * run init, which stores the category and registers the action, before startUp, which fills rows
 * and selection; only after both is the panel marked initialized and added as a tab. The inner
 * controller ignores delete requests and handles only the compare command.
 */
package ida.gui.open_beans.photo_album;

import ida.base.IDAIcons;
import ida.base.gui.base_components.IDAActionSingle;
import ida.core.Application;
import ida.data.BeanPart;
import ida.data.person.Person;
import ida.data.photo.PhotoCategory;
import ida.gui.base_components.photo.PhotoAlbumsViewPanel;
import ida.gui.base_components.property_table.DefaultPersonsTablePanel;
import ida.gui.base_components.property_table.DefaultPersonsTablePanelController;
import ida.gui.base_components.property_table.DefaultPropertyObjectTablePanel;
import ida.gui.base_components.protocol.MatrixOperations;
import ida.gui.processes.ComparePhotos;
import ida.io.persistence.PersistenceMakros;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import tf.base.Trans;

// Table of all persons with photos, used to select the persons whose
// photos of one category are compared.
public class ChoosablePhotoComparePersonsTablePanel
extends DefaultPersonsTablePanel{
	private static final long serialVersionUID = 1L;

	// Fotokategorie, die betrachtet werden soll
	private PhotoCategory cat;

	public static final Trans COMPARE_PHOTOS = new Trans("COMPARE_PHOTOS",
		"Vergleiche Fotokategorie");
	public static final Trans PERSON_SELECTION_FOR_PHOTO_COMPARISON = new Trans(
		"PERSON_SELECTION_FOR_PHOTO_COMPARISON", "Auswahl der Personen für Fotovergleich (%s)");
	/**
	 * Instance field, formatted with the category definition's description to build the action's
	 * description text.
	 */
	public final Trans COMPARE_CATEGORY = new Trans("COMPARE_CATEGORY",
		"Vergleich der Fotokategorie '%s' bei allen selektierten Personen");

	private final Person[] preSelected;

	public ChoosablePhotoComparePersonsTablePanel(Person[] preSelected,
		PhotoCategory cat){
		super();
		// Rejected first because both init and the tab title dereference cat.getDefinition().
		if (cat == null)
			throw new IllegalArgumentException("Category must be not-null");
		this.preSelected = preSelected;
		this.init(cat);
		this.startUp();
		this.setInitialized(true);
		Application.getApp().getMainFrame().addTab(
			this,
			PERSON_SELECTION_FOR_PHOTO_COMPARISON.getTranslation(cat
				.getDefinition().getName()), ComparePhotos.getStaticImageIcon(),
			null, null);
	}

	private void init(PhotoCategory cat){
		this.cat = cat;
		IDAActionSingle action = new IDAActionSingle();
		action.setText(COMPARE_PHOTOS);
		action.setDescriptionStr(COMPARE_CATEGORY.getTranslation(cat
			.getDefinition().getDescription()));
		action.setIcon(IDAIcons.getIconLED("images"));
		action.setMnemonic(KeyEvent.VK_V);
		action.setMenuAction(false);
		// Wires the action to the panel's controller, whose actionPerformed matches the event
		// command against COMPARE_PHOTOS.getKey().
		action.setActionListener(this.controller);
		this.addAction(action);
	}

	@Override
	public void startUp(){
		PersistenceMakros pm = PersistenceMakros.getInstance();
		for (String id : pm.getAllSavedIDs(Person.class)) {
			Person p = pm.loadBean(Person.class, id, BeanPart.ALL);
			// Persons without photos get no row, so only they are left out of the choice.
			if (p.getPhotoCount() == 0)
				continue;
			this.getTable().getModel().addRow(p);
		}
		// Row indices of the preselected persons are gathered first, then sorted and applied one
		// by one as single-row intervals; for rows 5 and 2 the selection is built as 2, then 5.
		int[] idxList = new int[this.preSelected.length];
		for (int i = 0; i < this.preSelected.length; i++) {
			idxList[i] = this.getTable().getModel().getRowIndex(
				this.preSelected[i]);
		}
		Arrays.sort(idxList);
		for (int i : idxList) {
			this.getTable().getSelectionModel().addSelectionInterval(i, i);
		}
	}

	@Override
	protected boolean isSmallTable(){
		return true;
	}

	@Override
	protected boolean updateActionEnabilities(){
		boolean enabled = super.updateActionEnabilities();
		// The compare action is enabled exactly when the superclass reports its actions enabled,
		// and that result is passed on.
		super.setActionEnabled(COMPARE_PHOTOS.getKey(), enabled);
		return enabled;
	}

	private class ChoosablePhotoComparePersonsTablePanelController
	extends DefaultPersonsTablePanelController{

		public ChoosablePhotoComparePersonsTablePanelController(
			DefaultPropertyObjectTablePanel<Person> tablePanel){
			super(tablePanel);
		}

		@Override
		protected void deleteAllSelected(){
			// persons are not deleted from this selection table
		}

		@Override
		public void actionPerformed(ActionEvent event){
			String command = event.getActionCommand();
			// Any other command is ignored by this controller.
			if (COMPARE_PHOTOS.getKey().equals(command)) {
				PhotoAlbumsViewPanel.startPhotoCompare(
					ChoosablePhotoComparePersonsTablePanel.this.cat,
					ChoosablePhotoComparePersonsTablePanel.this
						.getSelectedObjects(),
					ChoosablePhotoComparePersonsTablePanel.this);
			}
		}
	}

	@Override
	public Person[] getSelectedObjects(){
		Person[] sel = super.getSelectedObjects();
		// Without preselected persons the plain table selection is returned; otherwise
		// MatrixOperations.addMissingElements merges the preselected persons into it.
		if (this.preSelected == null || this.preSelected.length == 0)
			return sel;
		else
			return MatrixOperations.addMissingElements(Person.class, sel,
				this.preSelected, false);
	}

	@Override
	protected ChoosablePhotoComparePersonsTablePanelController
		createController(){
		// Supplies the inner controller, which adds the compare handling and the empty delete.
		return new ChoosablePhotoComparePersonsTablePanelController(this);
	}

}
