/*
 * Shows a modal dialog in which the user chooses the data prefix, source text, image encryption,
 * the zettel and bm path schemes, a root directory for extra files and ID generation, and turns
 * the choices into ImportSettings. readImportSettings builds the dialog, whose constructor blocks
 * in setVisible because the dialog is made modal first; only after the window closes does
 * getImportSettings read the editors. Just the OK button sets closedOK, so any other way of
 * closing yields null. The Validatable methods forward to one container holding the seven editors,
 * and getDefaultImportSettings yields comparable settings without any dialog.
 */
package ida.io.external_table.idatable;

import ida.base.IDAStringOperations;
import ida.base.gui.basement.UMH;
import ida.base.gui.basement.WindowTools;
import ida.base.gui.tools.valedit.ValidationType;
import ida.config.user.UserData;
import ida.data.IDABean;
import ida.gui.tools.valedit.Validatable;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.editors.VFileEditorPanel;
import ida.gui.tools.valedit.editors.VJCheckBox;
import ida.gui.tools.valedit.editors.VJComboBox;
import ida.gui.tools.valedit.editors.VJTextField;
import ida.gui.tools.valedit.editors.VResourceEditorPanel;
import ida.gui.tools.valedit.tools.DefaultValidatableContainer;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class ImportSettingsDialog extends JDialog implements Validatable {

    private static final long serialVersionUID = 1L;

    private static final Logger log = Logger.getLogger(ImportSettingsDialog.class);

    /**
     * The %s is filled with the data file's absolute path when the constructor sets the title.
     */
    private static final Trans DIALOG_TITLE = new Trans("DIALOG_TITLE", "Importeinstellungen '%s'");
    private static final Trans PREFIX_LABEL = new Trans("PREFIX_LABEL", "Daten-Präfix:");
    private static final Trans SOURCE_LABEL = new Trans("SOURCE_LABEL", "Quelle:");
    private static final Trans ENCRYPT_LABEL = new Trans("ENCRYPT_LABEL", "Bilder verschlüsseln?");
    private static final Trans ZETTEL_LABEL = new Trans("ZETTEL_LABEL", "Pfadschema Zettelgrafiken:");
    private static final Trans BM_LABEL = new Trans("BM_LABEL", "Pfadschema Brandstempelgrafiken:");
    private static final Trans DATAPATH_LABEL = new Trans("DATAPATH_LABEL", "Wurzelpfad der Zusatzdateien:");
    private static final Trans NO_IMPORT_WITHOUT_PREFIX
            = new Trans("NO_IMPORT_WITHOUT_PREFIX", "Import abgebrochen: Kein Prefix");

    private static final Trans GENERATE_IDS = new Trans("GENERATE_IDS", "ID generieren");

    private static final Trans DIALOG_INFO = new Trans("DIALOG_INFO",
            "Bitte legen Sie hier die Importeinstellungen fest.");

    private static final Trans OK = UMH.OK;

    /**
     * Holds all seven editors; the Validatable methods of this dialog forward to it.
     */
    private final DefaultValidatableContainer valCont;

    /**
     * Liest die Importeinstellungen ein.
     * Wenn der Benutzer den Dialog nicht durch den OK-Button, sondern durch Schließen
     * des Fensters beendet, oder kein Präfix gewählt ist, wird null zurückgegeben.
     *
     * @return die eingelesenen Einstellungen,
     *         oder null wenn der Dialog nicht über OK verlassen wurde.
     */
    public static ImportSettings readImportSettings(final File dataPathDefault, final File dataFile) {
        // The constructor does not return until the user closes the dialog, so the editors already
        // hold the final input when getImportSettings reads them.
        final ImportSettingsDialog dialog
                = new ImportSettingsDialog(dataPathDefault, dataFile);
        return dialog.getImportSettings();
    }

    /**
     * Default source text per prefix, used both to preselect a prefix in the dialog and by
     * getDefaultImportSettings; the LD text still carries a %s placeholder that nothing in this
     * class fills.
     */
    private static final Map<String, String> prefixSourceDefaultMap;
    static{
        prefixSourceDefaultMap = new HashMap<>();
        prefixSourceDefaultMap.put("LD", "Lütgendorff, Seite %s (Die Geigen und Lautenmacher vom Mittelalter bis zur Gegenwart, 6. Auflage 1922)");
        prefixSourceDefaultMap.put("CH", "Konrad Brenner");
    }


    /**
     * Set only by the OK button's listener, right before dispose; stays false when the window is
     * closed any other way.
     */
    private boolean closedOK = false;
    private final VJComboBox<String> prefixEditor;
    private final VJTextField sourceEditor;
    private final VJCheckBox encryptEditor;
    private final VJTextField zettelEditor;
    private final VJTextField brandmarkeEditor;
    private final VFileEditorPanel dataPathEditor;
    private final VJCheckBox generateIDsEditor;

    /**
     * Returns null in two cases: the dialog was not left via OK, or no prefix is selected, which
     * also logs an error and shows it to the user. Otherwise each field is read from its editor as
     * it stands.
     */
    private ImportSettings getImportSettings(){
        if(!closedOK){
            return null;
        }
        final Object prefix = prefixEditor.getSelectedItem();
        if(prefix == null){
            log.error(NO_IMPORT_WITHOUT_PREFIX.getTranslationLog());
            UMH.error(NO_IMPORT_WITHOUT_PREFIX.getTranslation());
            return null;
        }
        return ImportSettings.builder()
                .prefix(prefixEditor.getSelectedItem().toString())
                .source(sourceEditor.getVal())
                .encryptImages(encryptEditor.isSelected())
                .bmPathScheme(brandmarkeEditor.getVal())
                .zettelPathScheme(zettelEditor.getVal())
                .dataPath(dataPathEditor.getVal())
                .generateID(generateIDsEditor.getVal())
                .build();
    }

    /**
     * Builds settings without showing the dialog. Both path schemes match the dialog's initial
     * values. With a null prefix, prefix and source stay null, and a prefix missing from
     * prefixSourceDefaultMap gets a null source. Unlike in the dialog, encryptImages is left false
     * here; generateID is false and dataPath null.
     */
    public static ImportSettings getDefaultImportSettings(final String prefix){
        final ImportSettings.ImportSettingsBuilder builder = ImportSettings.builder()
                .zettelPathScheme("zettel/zettel_%04d.jpg")
                .bmPathScheme("brandmarken/brandmarke_%d.jpg");
        if(prefix != null){
            final String src = prefixSourceDefaultMap.get(prefix);
            builder.prefix(prefix).source(src);
        }
        return builder.build();
    }

    /**
     * Builds and shows the dialog, owned by the current user window, and blocks until it closes.
     * dataFile supplies the title, the fallback start directory of the directory chooser and the
     * file name that picks the defaults.
     */
    public ImportSettingsDialog(final File dataPathDefault, final File dataFile) {
        super(WindowTools.getCurrentUserWindow());

        final String identifier = dataFile.getName();
        setTitle(DIALOG_TITLE.getTranslation(dataFile.getAbsolutePath()));

        final StringBuilder info = new StringBuilder("<b>");
        info.append(DIALOG_INFO.getTranslation());
        final JLabel topInfoLabel = new JLabel(IDAStringOperations.toHTML(info.toString()));
        final JPanel all = new JPanel(new BorderLayout());
        final JPanel content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.add(topInfoLabel);

        // Offered prefixes are the user's other edit prefixes followed by the user's own prefix
        // when one is set; the capacity leaves room for that last entry.
        final Set<String> editPrefs = UserData.getOtherEditPrefixes();
        final List<String> prefList = new ArrayList<>(editPrefs.size()+1);
        prefList.addAll(editPrefs);
        final String userPrefix = UserData.getUserPrefix();
        if (userPrefix != null)
            prefList.add(userPrefix);

        // eingabefelder
        prefixEditor = new VJComboBox<>(prefList.toArray(new String[0]), null, null, false, true);
        prefixEditor.setValidationDisplayName(PREFIX_LABEL.getTranslation());
        sourceEditor = new VJTextField(ValidationType.ALL, null, null, false);
        sourceEditor.setValidationDisplayName(SOURCE_LABEL.getTranslation());
        sourceEditor.setColumns(70);
        encryptEditor = new VJCheckBox();
        // Encryption starts selected, while ID generation starts off unless the file name check
        // below turns it on.
        encryptEditor.setSelected(true);
        encryptEditor.setValidationDisplayName(ENCRYPT_LABEL.getTranslation());
        zettelEditor = new VJTextField(ValidationType.ALL, null, null, false);
        zettelEditor.setValidationDisplayName(ZETTEL_LABEL.getTranslation());
        zettelEditor.setColumns(20);
        // Same pattern as in getDefaultImportSettings, so keep both in step. Formatted with 7,
        // %04d zero-pads to zettel/zettel_0007.jpg, while the bm scheme below gives
        // brandmarken/brandmarke_7.jpg.
        zettelEditor.setVal("zettel/zettel_%04d.jpg");
        brandmarkeEditor = new VJTextField(ValidationType.ALL, null, null, false);
        brandmarkeEditor.setValidationDisplayName(BM_LABEL.getTranslation());
        brandmarkeEditor.setColumns(20);
        brandmarkeEditor.setVal("brandmarken/brandmarke_%d.jpg");
        // Anonymous subclass so the directory chooser opens, in order of preference, in the input
        // dir, then the data file's parent directory, then the config dir; getParentFile is null
        // when the file has no parent part.
        dataPathEditor = new VFileEditorPanel(ValidationType.EXISTING_DIRECTORY, null, null, false, false, false){

            private static final long serialVersionUID = 1L;

            @Override
            protected File getCurrentDir() {
                File currentDir = getInputDir();
                if (currentDir == null) {
                    currentDir = dataFile.getParentFile();
                }
                if (currentDir == null) {
                    currentDir = getConfigDir();
                }
                return currentDir;
            }
        };
        dataPathEditor.setFileSearchMode(VResourceEditorPanel.FileSearchMode.DIR);
        dataPathEditor.setValidationDisplayName(DATAPATH_LABEL.getTranslation());
        dataPathEditor.setVal(dataPathDefault);
        generateIDsEditor = new VJCheckBox();
        generateIDsEditor.setVal(false);
        generateIDsEditor.setValidationDisplayName(GENERATE_IDS.getTranslation());

        // If the file name lacks GeigenbauerDACH, the first offered prefix in list order that has
        // a default source is selected and that source is filled in; with prefixes [XY, CH, LD]
        // the CH entry wins. If none matches, this block sets neither editor. A name containing
        // GeigenbauerDACH instead gets a fixed source and ID generation on, leaving the prefix
        // choice to the user.
        if(!identifier.contains("GeigenbauerDACH")) {
            lookup:
            for (String prefix : prefList) {
                if (prefixSourceDefaultMap.containsKey(prefix)) {
                    final String sourceDef = prefixSourceDefaultMap.get(prefix);
                    prefixEditor.setSelectedItem(prefix);
                    sourceEditor.setVal(sourceDef);
                    break lookup;
                }
            }
        }else{
            sourceEditor.setVal("Falkner");
            generateIDsEditor.setVal(true);
        }


        // Registering the editors and starting validation must happen before setVisible below,
        // which blocks until the dialog closes.
        valCont = new DefaultValidatableContainer(this);
        valCont.addValidatable(prefixEditor);
        valCont.addValidatable(sourceEditor);
        valCont.addValidatable(encryptEditor);
        valCont.addValidatable(zettelEditor);
        valCont.addValidatable(brandmarkeEditor);
        valCont.addValidatable(dataPathEditor);
        valCont.addValidatable(generateIDsEditor);
        valCont.startValidating();


        // Two columns by seven rows; each constraint reads column,row, with the label in column 0
        // and its editor in column 1, so a new field needs another row entry.
        final double cols2[] = { TableLayout.PREFERRED, TableLayout.PREFERRED };
        final double rows2[] = { TableLayout.PREFERRED, TableLayout.PREFERRED,
                TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,  TableLayout.PREFERRED };
        final JPanel fieldPanel = new JPanel(new TableLayout(new double[][] { cols2, rows2 }));
        fieldPanel.add(new JLabel(IDAStringOperations.toHTML("<b>" + PREFIX_LABEL.getTranslation() + "</b>")), "0,0");
        fieldPanel.add(prefixEditor, "1,0");
        fieldPanel.add(new JLabel(IDAStringOperations.toHTML("<b>" + SOURCE_LABEL.getTranslation() + "</b>")), "0,1");
        fieldPanel.add(sourceEditor, "1,1");
        fieldPanel.add(new JLabel(IDAStringOperations.toHTML("<b>" + ENCRYPT_LABEL.getTranslation() + "</b>")), "0,2");
        fieldPanel.add(encryptEditor, "1,2");
        fieldPanel.add(new JLabel(IDAStringOperations.toHTML("<b>" + ZETTEL_LABEL.getTranslation() + "</b>")), "0,3");
        fieldPanel.add(zettelEditor, "1,3");
        fieldPanel.add(new JLabel(IDAStringOperations.toHTML("<b>" + BM_LABEL.getTranslation() + "</b>")), "0,4");
        fieldPanel.add(brandmarkeEditor, "1,4");
        fieldPanel.add(new JLabel(IDAStringOperations.toHTML("<b>" + DATAPATH_LABEL.getTranslation() + "</b>")), "0,5");
        fieldPanel.add(dataPathEditor, "1,5");
        fieldPanel.add(new JLabel(IDAStringOperations.toHTML("<b>" + GENERATE_IDS.getTranslation() + "</b>")), "0,6");
        fieldPanel.add(generateIDsEditor, "1,6");
        content.add(fieldPanel);

        final JButton okButton = new JButton(OK.getTranslation());
        // Marks the OK exit before dispose, which ends the modal wait and lets readImportSettings
        // read the editors.
        okButton.addActionListener(e -> { closedOK = true; dispose(); });
        all.add(content, BorderLayout.CENTER);
        all.add(okButton,BorderLayout.SOUTH);
        setContentPane(all);
        pack();
        WindowTools.centerWindow(this);
        // Modality has to be set before setVisible, otherwise setVisible would return at once and
        // getImportSettings would see closedOK still false.
        setModal(true);
        setVisible(true);
    }

    @Override
    public void startValidating() {
        valCont.startValidating();
    }

    @Override
    public ValidationState getValidationState() {
        return valCont.getValidationState();
    }

    @Override
    public String getChangesInformationMessage() {
        return valCont.getChangesInformationMessage();
    }

    @Override
    public boolean undo() {
        return valCont.undo();
    }

    @Override
    public void addValidationStateChangedListener(PropertyChangeListener validationStateChangedListener) {
        valCont.addValidationStateChangedListener(validationStateChangedListener);
    }

    @Override
    public PropertyChangeListener removeValidationStateChangedListener(
            PropertyChangeListener validationStateChangedListener) {
        return valCont.removeValidationStateChangedListener(validationStateChangedListener);
    }

    @Override
    public String getValidationDisplayName() {
        // Here the title pattern's %s gets no argument, unlike in the constructor.
        return DIALOG_TITLE.getTranslation();
    }

    @Override
    public Set<IDABean> saveToBeans() {
        return valCont.saveToBeans();
    }

    @Override
    public boolean checkLeaveOk() {
        return valCont.checkLeaveOk();
    }

}
