/*
 * Opens a tab listing saved instruments that have photos, from which the user picks those whose
 * photos in one category are compared. When instruments are preselected, only instruments sharing
 * the first one's standard category object are listed, the preselected rows start selected, and
 * they are part of the selection the comparison uses. Deleting rows is turned off through the
 * inner controller.
 */
package ida.gui.open_beans.photo_album;

import ida.base.IDAIcons;
import ida.base.gui.base_components.IDAActionSingle;
import ida.core.Application;
import ida.data.BeanPart;
import ida.data.IDABeans;
import ida.data.instrument.Instrument;
import ida.data.photo.PhotoCategory;
import ida.data.photo.StandardCategories;
import ida.gui.base_components.photo.PhotoAlbumsViewPanel;
import ida.gui.base_components.property_table.DefaultInstrumentTablePanelController;
import ida.gui.base_components.property_table.DefaultInstrumentsTablePanel;
import ida.gui.base_components.property_table.DefaultPropertyObjectTablePanel;
import ida.gui.base_components.protocol.MatrixOperations;
import ida.gui.processes.ComparePhotos;
import ida.io.persistence.PersistenceMakros;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import tf.base.Trans;

public class ChoosablePhotoCompareInstrumentsTablePanel extends DefaultInstrumentsTablePanel {

    /**
     * Serialization-ID.
     *
     */
    private static final long serialVersionUID = 1L;

    private PhotoCategory cat;

    public static final Trans COMPARE_PHOTOS = new Trans("COMPARE_PHOTOS",
            "Vergleiche Fotokategorie");

    public static final Trans INSTRUMENT_SELECTION_FOR_PHOTO_COMPARISON = new Trans(
            "INSTRUMENT_SELECTION_FOR_PHOTO_COMPARISON",
            "Auswahl der Instrumente für Fotovergleich (%s)");

    public final Trans COMPARE_CATEGORY = new Trans("COMPARE_CATEGORY",
            "Vergleich der Fotokategorie '%s' bei allen selektierten Instrumenten");

    private final Instrument[] preSelected;

    /**
     * A null category is rejected with IllegalArgumentException. The table is filled by startUp
     * before the panel is marked initialized and opened as a tab titled with the category's name;
     * preSelected may be null.
     */
    public ChoosablePhotoCompareInstrumentsTablePanel(Instrument[] preSelected,
            PhotoCategory cat) {
        super();
        if (cat == null) {
            throw new IllegalArgumentException("Category must be not-null");
        }
        this.preSelected = preSelected;
        init(cat);
        startUp();
        setInitialized(true);
        Application
                .getApp()
                .getMainFrame()
                .addTab(
                        this,
                        INSTRUMENT_SELECTION_FOR_PHOTO_COMPARISON
                                .getTranslation(cat.getDefinition().getName()),
                        ComparePhotos.getStaticImageIcon(), null, null);

    }

    /**
     * The action's description uses the category's description, while the tab title uses its name.
     */
    private void init(PhotoCategory cat) {
        this.cat = cat;
        IDAActionSingle as = new IDAActionSingle();
        as.setText(COMPARE_PHOTOS);
        as.setDescriptionStr(COMPARE_CATEGORY.getTranslation(cat
                .getDefinition().getDescription()));
        as.setIcon(IDAIcons.getIconLED("images"));
        as.setMnemonic(KeyEvent.VK_V);
        as.setMenuAction(false);

        as.setActionListener(controller);
        addAction(as);
    }

    /**
     * Loads only the properties part of every saved instrument. Because && binds tighter than ||,
     * a row is skipped when a category set is fixed and differs by reference, when there is no
     * photo album, or when the photo count is 0.
     */
    @Override
    public void startUp() {
        PersistenceMakros pm = PersistenceMakros.getInstance();
        StandardCategories sc = preSelected != null && preSelected.length > 0 ? IDABeans
                .getStandardPhotoCategories(preSelected[0]) : null;
        for (String id : pm.getAllSavedIDs(Instrument.class)) {
            Instrument i = pm.loadBean(Instrument.class, id,
                    BeanPart.PROPERTIES);
            if (sc != null && sc != IDABeans.getStandardPhotoCategories(i)
                    || i.getPhotoAlbum(true) == null
                    || i.getPhotoCount() == 0) {
                continue;
            }
            getTable().getModel().addRow(i);
        }
        // Without preselection the table starts with no rows selected.
        if (preSelected == null) {
            return;
        }
        // Row indexes of the preselected instruments are sorted and then each one is added as a
        // single-row selection.
        int[] idxList = new int[preSelected.length];
        for (int i = 0; i < preSelected.length; i++) {
            idxList[i] = getTable().getModel().getRowIndex(preSelected[i]);
        }
        Arrays.sort(idxList);
        for (int i : idxList) {
            getTable().getSelectionModel().addSelectionInterval(i, i);
        }
    }

    @Override
    protected boolean isSmallTable() {
        return true;
    }

    /**
     * The compare action is enabled exactly when the base class reports its actions enabled.
     */
    @Override
    protected boolean updateActionEnabilities() {
        boolean enabled = super.updateActionEnabilities();
        super.setActionEnabled(COMPARE_PHOTOS.getKey(), enabled);
        return enabled;
    }

    /**
     * Preselected instruments are merged into the user's selection, so they take part in the
     * comparison even after being deselected.
     */
    @Override
    public Instrument[] getSelectedObjects() {
        Instrument[] sel = super.getSelectedObjects();
        if (preSelected == null || preSelected.length == 0) {
            return sel;
        }
        return MatrixOperations.addMissingElements(Instrument.class, sel,
                preSelected, false);
    }

    /**
     * Deleting selected rows does nothing in this table, and only the compare action key starts a
     * comparison, using the outer panel's selection including preselected instruments.
     */
    private class ChoosablePhotoCompareInstrumentsTablePanelController
            extends DefaultInstrumentTablePanelController {

        public ChoosablePhotoCompareInstrumentsTablePanelController(
                DefaultPropertyObjectTablePanel<Instrument> tablePanel) {
            super(tablePanel);
        }

        @Override
        protected void deleteAllSelected() {
        }

        @Override
        public void actionPerformed            ( ActionEvent e
                ) {
            String ac = e.getActionCommand();
            if (COMPARE_PHOTOS.getKey().equals(ac)) {
                PhotoAlbumsViewPanel.startPhotoCompare(cat, ChoosablePhotoCompareInstrumentsTablePanel.this.getSelectedObjects(), ChoosablePhotoCompareInstrumentsTablePanel.this);
            }
        }

    }

    /**
     * The base panel gets this inner controller, so delete requests and the compare action go
     * through it.
     */
    @Override
    protected ChoosablePhotoCompareInstrumentsTablePanelController createController() {
        return new ChoosablePhotoCompareInstrumentsTablePanelController(this);
    }
}
