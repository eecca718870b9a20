package ida.gui.tools.importexport;

import ida.base.gui.basement.WindowTools;
import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.data.synchronizer.Difference;
import ida.data.synchronizer.GraphDifference;
import ida.data.synchronizer.MVDifference;
import ida.data.synchronizer.PhotoDifference;
import ida.data.synchronizer.PropertyDifference;
import ida.gui.tools.refl.AutoEditMode;
import ida.properties.PropertyGroup;
import ida.properties.PropertyKey;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Smaller dialog to filter the read beans before import.
 *
 * Dialog shows only options for groups, keys, photos and measurement objects that are
 * relevant in matches.
 */
public class ImportPropertyFilterDialog extends JDialog {

    /** logger */
    private final static Logger log =
            Logger.getLogger(ImportPropertyFilterDialog.class);

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /** title */
    public static final Trans IMPORT_OPTIONS_TITLE =
            new Trans("IMPORT_OPTIONS_TITLE", "Import - Filter");

    /** import options panel */
    private ImportPropertyFilterPanel importOptionsPanel;

    /** list of all import objects */
    private final List<Import<?>> beanImports;

    /** infotext when check found identical objects  */
    private static final Trans FILTER_TEXT_IDENT = new Trans("FILTER_TEXT_IDENT",
            "Von %d gelesenen Objekten sind %d in allen Eigenschaften identisch zu bestehenden Objekten in der Datenbank.");

    /** infotext */
    private static final Trans FILTER_TEXT = new Trans("FILTER_TEXT",
            "Hier können Sie die %d zu importierenden Objekte nach Eigenschaften filtern.");

    /**
     * constructor
     * 
     * @param beanImports list of imports
     * @param all number of all objects read
     */
    public ImportPropertyFilterDialog(final List<Import<?>> beanImports, final int all) {
        super();

        this.beanImports = beanImports;

        setTitle(IMPORT_OPTIONS_TITLE.getTranslation());
        final JPanel cp = new JPanel(new BorderLayout());
        final StringBuilder text = new StringBuilder();
        final JTextArea ta = new JTextArea();
        // Fewer imports than objects read means the rest matched database objects in every
        // property; e.g. all=10 with 7 imports reports 3 identical objects and gets a second text
        // row.
        if (beanImports.size() < all) {
            final String line = FILTER_TEXT_IDENT.getTranslation(all, all - beanImports.size());
            text.append(line);
            // Keeps the filter hint on its own line, whatever the translated text ends with.
            if (!line.endsWith("\n")) {
                text.append("\n");
            }
            ta.setRows(2);
        }
        else {
            ta.setRows(1);
        }
        text.append(FILTER_TEXT.getTranslation(beanImports.size()));
        ta.setText(text.toString());
        ta.setEditable(false);
        cp.add(new JScrollPane(ta), BorderLayout.NORTH);
        cp.add(getImportOptionsPanel(), BorderLayout.CENTER);
        setContentPane(cp);
        // Width follows the info text plus 50 pixels of margin; the height is fixed at 500.
        setSize(new Dimension(ta.getPreferredSize().width + 50, 500));

        WindowTools.centerWindow(this);
    }

    /**
     * 
     * @return the panel with the tree
     */
    private ImportPropertyFilterPanel getImportOptionsPanel() {
        // Created lazily so the constructor and getOptions share one panel and therefore one
        // options object.
        if (importOptionsPanel == null) {
            importOptionsPanel = new ImportPropertyFilterPanel(beanImports, this);
        }
        return importOptionsPanel;
    }

    /**
     * 
     * @return the import options (only valid, if dialog returned OK)
     */
    public ImportOptions getOptions() {
        return getImportOptionsPanel().getOptions();
    }

    /**
     * shows the import options dialog (modal).<br>
     * the imports are modified according the filter options (some values are deleted). Objects without values
     * are removed from list.
     *
     * @param beanImports
     *            See here for all created objects.
     * @param all number of all objects read
     * @return import objects
     */
    public static List<Import<?>> filterImport(final List<Import<?>>  beanImports, final int all) {
        // Returns null when the window is closed without "start" or nothing was chosen; otherwise
        // the given list is modified in place and that same list is returned.
        final ImportPropertyFilterDialog d =
                new ImportPropertyFilterDialog(beanImports, all);
        d.setModal(true);
        // Blocks because the dialog is modal, until the panel disposes it after "start" or the
        // user closes it.
        d.setVisible(true);

        // was "start" pressed?
        if (!d.getImportOptionsPanel().start) {
            return null;
        }

        final ImportOptions options = d.getOptions();
        if (options == null) {
            return null;
        }
        final Map<Class<? extends IDABean>, Set<PropertyKey<?>>> filter =
                options.getPropertyKeyFilter();
        // A null filter keeps every import untouched, including its differences.
        if (filter == null) {
            return beanImports; // no filter -> leave original list
        }
        // An empty filter without the "other" option means no choice; the panel has already
        // warned, so the whole import is dropped.
        if (filter.isEmpty() && !options.isOther()) {
            return null;
        }

        final Set<Import<?>> toRemove = new HashSet<>();


        // modify values in imported objects before import
        for (final Import<?> imp : beanImports) {
            if (imp == null) {
                continue;
            }
            final IDABean bean = imp.getBean();
            final Class<? extends IDABean> bc = bean.getClass();
            final Set<PropertyKey<?>> allowedKeys = filter.get(bc);

            // With the "other" option for this class the bean keeps all its properties and still
            // goes through the photo, instrument and difference steps.
            if (allowedKeys == null || allowedKeys.isEmpty()) {
                // the complete bean has not to be imported
                if (!options.isOther(bc)) {
                    // remove bean from import objects
                    toRemove.add(imp);
                    continue;
                }
            }
            else {
                // now test each property key for resetting to empty value
                for (final PropertyGroup pg: bean.getPropertyGroups()) {
                    for (final PropertyKey<?> key: pg.getDefinition().getPropertyKeys()) {
                        if (allowedKeys != null && allowedKeys.contains(key)) {
                            continue;
                        }
                        final Object old = pg.getPropertyValue(key);
                        if (old == null) {
                            continue;
                        }
                        // Primitive-typed properties cannot hold null, so they are kept.
                        if (key.getPropertyClass().isPrimitive()) {
                            continue;
                        }
                        final AutoEditMode aem = key.getEditMode();
                        // These keys never appear in the filter tree, so they can never be in
                        // allowedKeys; without this skip they would always be cleared.
                        if (aem == AutoEditMode.NEVER || aem == AutoEditMode.ONLY_XML
                        || key.getPropertyName().equals("ID")) {
                           continue;
                        }
                        try {
                            pg.setPropertyValue(key, null);
                        }
                        catch (final Exception e) {
                            log.error("error when setting key '"+key.getPropertyName()+"' to null in bean "+bean.getDisplayName());
                        }
                    }
                }
            }

            // now check for photos and others (only for instruments)
            if (!options.isPhotos(bc)) {
                bean.setPhotoAlbum(null);
            }
            if (bean instanceof Instrument) {
                final Instrument i = (Instrument) bean;
                if (!options.isMeasuredValues()) {
                    i.setMeasuredValues(null);
                }
                if (!options.isMeasuredObjects()) {
                    i.setGraphs(null);
                }
            }

            // when now the bean is empty, remove it
            if (bean.isEmpty()) {
                toRemove.add(imp);
                continue;
            }


            // now check and remove diffs
            final List<Difference> importDiffs = imp.getDifferences();
            // An import that had no differences to begin with is never removed by this step.
            if (importDiffs != null && !importDiffs.isEmpty()) {
                final List<Difference> toRemoveDiffs = new ArrayList<>();
                for (final Difference diff: importDiffs) {
                    if (diff instanceof PropertyDifference) {
                        final PropertyDifference pd = (PropertyDifference) diff;
                        final PropertyKey<?> key = pd.getPropertyKey();
                        // When allowedKeys is null (class kept through the "other" option) every
                        // property difference is dropped.
                        if (allowedKeys != null && allowedKeys.contains(key)) {
                            continue;
                        }
                        toRemoveDiffs.add(diff);
                        continue;
                    }
                    // Differences of the other kinds stay unless their option is switched off.
                    if (!options.isPhotos(bc) && diff instanceof PhotoDifference) {
                        toRemoveDiffs.add(diff);
                        continue;
                    }
                    if (!options.isMeasuredValues() && diff instanceof MVDifference) {
                        toRemoveDiffs.add(diff);
                        continue;
                    }
                    if (!options.isMeasuredObjects() && diff instanceof GraphDifference) {
                        toRemoveDiffs.add(diff);
                        continue;
                    }
                }
                if (toRemoveDiffs != null && !toRemoveDiffs.isEmpty()) {
                    importDiffs.removeAll(toRemoveDiffs);
                    if (importDiffs.isEmpty()) {
                        toRemove.add(imp); // identical with DB object
                    }
                }
            }

        }
        if (toRemove != null && !toRemove.isEmpty()) {
            // Removal is done after the loop so the list is not modified while it is iterated; it
            // relies on the equality of Import.
            beanImports.removeAll(toRemove);
        }
        return beanImports;
    }

}
