/*
 * Builds a checkbox tree that summarises the beans about to be imported, then turns the user's
 * checks into the ImportOptions that the filter dialog applies. The constructor first counts, per
 * bean class, the beans, the non-null values of each property key and the photo albums, and counts
 * instruments with graphs or measured values. createTree then builds one node per class from those
 * counts and pre-checks every class node. Pressing the start button sets the public start flag,
 * turns the checked paths into a class-to-keys filter plus photo and measurement flags via
 * readNode, and disposes the parent window, which ends its modal display.
 */
package ida.gui.tools.importexport;

import ida.base.gui.basement.UMH;
import ida.data.IDABean;
import ida.data.IDABeans;
import ida.data.PropertyObjectDefinition;
import ida.data.instrument.Instrument;
import ida.gui.tools.checkBoxTree.CheckTreeManager;
import ida.gui.tools.checkBoxTree.CheckTreeSelectionModel;
import ida.gui.tools.refl.AutoEditMode;
import ida.properties.AbstractPropertyGroupDefinition;
import ida.properties.DefaultPropertyGroupDefinition;
import ida.properties.PropertyGroup;
import ida.properties.PropertyGroupDefinition;
import ida.properties.PropertyKey;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * panel with full tree info for import filter.
 */
public class ImportPropertyFilterPanel extends JPanel {

    /** logger */
    private final static Logger log =
            Logger.getLogger(ImportPropertyFilterPanel.class);

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;
    
    /** start import */
    private static final Trans START_IMPORT = new Trans("START_IMPORT", "Import starten");

    /** process cancelled */
    private static final Trans NO_CHOICE_PROCESS_CANCELLED = new Trans("NO_CHOICE_PROCESS_CANCELLED",
            "Keine Auswahl, Vorgang abgebrochen");

    /** options */
    private final ImportOptions options;

    /** import tree */
    private JTree tree;

    /** tree checker */
    
    private CheckTreeManager checkTreeManager;
    
    /** list of all import objects */
    private final List<Import<?>> beanImports;

    /** parent window, for disposing after "start" */
    private final Window parentWindow;

    /**
     * constructor
     * 
     * @param beanImports  all data objects for import
     * @param parentWindow parent dialog of panel
     */
    public ImportPropertyFilterPanel(final List<Import<?>> beanImports, final Window parentWindow) {
        super();

        this.beanImports = beanImports;
        this.parentWindow = parentWindow;

        // The count maps are field initializers, which Java runs before this constructor body, so
        // they already exist here. Counting must come before createTree, because the tree's nodes
        // and labels are built from these counts.
        createImportInfoMap();

        // Assigned before the button exists, so startImport and readNode always find a non-null
        // options object to fill.
        options = new ImportOptions();

        setLayout(new BorderLayout());

        // createTree also creates checkTreeManager and applies the initial checks, so
        // getCheckedPaths can only work after this line.
        final JScrollPane sp = new JScrollPane(createTree());

        // enlarge speed for scroll wheel (a little)
        sp.getVerticalScrollBar().setUnitIncrement(30);
        sp.getVerticalScrollBar().setBlockIncrement(300);

        add(sp, BorderLayout.CENTER);

        final JButton ok = new JButton(START_IMPORT.getTranslation());
        // This button leads to startImport; closing the window any other way leaves start false,
        // which the dialog treats as cancellation.
        ok.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(final ActionEvent e) {
                startImport();
            }});

        add(ok, BorderLayout.SOUTH);
    }

    /** tree node map: Class &rarr; Count  */
    private final Map<Class<? extends IDABean>, Integer> beanCount =
            new HashMap<>();

    /** map: class &rarr; map: key &rarr; count */
    private final Map<Class<? extends IDABean>, Map<PropertyKey<?>, Integer>> importInfoMap =
            new HashMap<>();

    /** photo album map count  */
    private final Map<Class<? extends IDABean>, Integer> paCount = new HashMap<>();

    /** measured values count */
    private Integer mvCount = 0;

    /** measured objects count */
    private Integer moCount = 0;

    /**
     * create map from beans to maps
     */
    private void createImportInfoMap() {
        // Null imports and imports without a bean are skipped, so counts cover real beans only.
        // Every class counted in beanCount also gets an entry in importInfoMap, which createTree
        // and createBeanNode rely on.
        for (final Import<?> imp: beanImports) {
            if (imp == null) {
                continue;
            }
            final IDABean bean = imp.getBean();
            if (bean == null) {
                continue;
            }
            final Class<? extends IDABean> beanClass = bean.getClass();
            Integer bc = beanCount.get(beanClass);
            if (bc == null) {
                bc = 0;
            }
            bc++;
            beanCount.put(beanClass, bc);

            // Created even for a bean with no values, so its class still gets a map, possibly
            // empty, and createBeanNode does not return null for it.
            final Map<PropertyKey<?>, Integer> biMap =
                    importInfoMap.computeIfAbsent(beanClass, k -> new HashMap<>());

            for (final PropertyGroup pg: bean.getPropertyGroups()) {
                for (final PropertyKey<?> key: pg.getDefinition().getPropertyKeys()) {
                    // A key is counted once per bean holding a non-null value. For example, three
                    // beans of a class where two set a key give that key the count 2; the count is
                    // shown in its label and a key with no count gets no node.
                    final Object val = pg.getPropertyValue(key);
                    if (val == null) {
                        continue;
                    }

                    Integer count = biMap.get(key);
                    if (count == null) {
                        count = 0;
                    }
                    count++;
                    biMap.put(key, count);
                }
            }

            // Photo albums are counted per class, so only classes whose beans carry an album get a
            // photo album node.
            if (bean.getPhotoAlbum(false) != null) {
                Integer pac = paCount.get(beanClass);
                if (pac == null) {
                    pac = 0;
                }
                pac++;
                paCount.put(beanClass, pac);

            }

            // Graph and measured-value counts are totals across all Instrument beans, subclasses
            // included, not per class; createBeanNode shows them only under the node for exactly
            // Instrument.class.
            if (bean instanceof Instrument) {
                final Instrument i = (Instrument) bean;
                if (i.getGraphs() != null) {
                    moCount++;
                }
                if (i.getMeasuredValues() != null) {
                    mvCount++;
                }
            }
        }
    }

    /** started flag  */
    public boolean start = false;

    /**
     * the import will start.
     */
    protected void startImport() {
        // start is set before the tree is read, so the dialog sees it true even when the filter
        // ends up empty; the dialog then decides on cancellation from the filter. Disposing the
        // parent ends the dialog's modal setVisible call, after which the dialog reads start and
        // getOptions.
        start = true;
        readOptionsFromTree();
        parentWindow.dispose();
    }

    /**
     * calculate choices in tree and collect into {@link #options}. 
     * For an empty choice the user is warned.
     */
    private void readOptionsFromTree() {
        // With nothing checked the filter is set empty and the user is warned.
        final TreePath[] selectedPaths = getCheckedPaths();
        // With nothing checked the filter becomes an empty map; unless isOther is set, the dialog
        // then returns null instead of a list. The warning appears before the window closes.
        if (selectedPaths == null || selectedPaths.length == 0) {
            options.setFilter(new HashMap<>());
            log.warn(NO_CHOICE_PROCESS_CANCELLED.getTranslationLog());
            UMH.warn(NO_CHOICE_PROCESS_CANCELLED.getTranslation());
            return;
        }

        final Map<Class<? extends IDABean>, Set<PropertyKey<?>>> chosenFilter =
                new HashMap<>();

        for (final TreePath path: selectedPaths) {
            final DefaultMutableTreeNode node =
                    (DefaultMutableTreeNode) path.getLastPathComponent();

            // When the check model reports the root as the single path, everything is wanted. The
            // method returns without calling setFilter, so options keeps the filter it had when
            // constructed, and no photo or measurement flag is set here.
            if (selectedPaths.length == 1) {
                final Object userObj = node.getUserObject();
                if (userObj instanceof String) {
                    if (userObj.equals(ROOT_NAME)) {
                        return; // complete list
                    }
                }
            }

            // inner node selected
            readNode(node, chosenFilter);
        }
        // The filter is stored even when empty. Photo and measurement flags were already set on
        // options by readNode as it walked the nodes.
        options.setFilter(chosenFilter);

        // if nothing chosen -> provide log/message
        if (chosenFilter.isEmpty() && !options.isOther()) {
            // chosenFilter stays empty when every checked node is a photo album or measurement
            // node, because readNode adds no class entry for those.
            log.warn(NO_CHOICE_PROCESS_CANCELLED.getTranslationLog());
            UMH.warn(NO_CHOICE_PROCESS_CANCELLED.getTranslation());
        }
    }

    /**
     * 
     * @param node node 
     * @param chosenFilter map to collect
     */
    public void readNode(final DefaultMutableTreeNode node,
            final Map<Class<? extends IDABean>, Set<PropertyKey<?>>> chosenFilter) {
        

        // Content nodes only set flags on options and add nothing to chosenFilter. Their key is a
        // Trans key and is compared with the keys of the three constants below.
        final Object userObj = node.getUserObject();
        if (userObj instanceof ImportBeanNodeContentObject) {
            final ImportBeanNodeContentObject ibo =
                    (ImportBeanNodeContentObject) userObj;
            if (ibo.key.equals(PHOTO_ALBUM.getKey())) {
                options.setPhotos(ibo.getBeanClass(), true);
            }
            else
            if (ibo.key.equals(MEASUREMENT_VALUES.getKey())) {
                options.setMeasuredValues(true);
            }
            else
            if (ibo.key.equals(MEASUREMENT_OBJECTS.getKey())) {
                options.setMeasuredObjects(true);
            }
            return;
        }


        // Any other node reaching here is taken to carry an ImportBeanNodePKObject. The three
        // kinds of node are told apart by which of key and groupDef are null.
        final ImportBeanNodePKObject no = (ImportBeanNodePKObject) userObj;

        // The class entry is created before any key is added, so checking a bean node registers
        // its class in the filter.
        final Set<PropertyKey<?>> set =
                    chosenFilter.computeIfAbsent(no.beanClass, k -> new HashSet<>());

        if (no.key != null) {
            // leaf node
            set.add(no.key);
        }
        else
            if (no.groupDef != null) {
                // Checking a group node adds every key of its definition, including keys
                // createBeanNode hid (edit mode NEVER or ONLY_XML, or named ID) and keys with no
                // values.
                set.addAll(no.groupDef.getPropertyKeys());
            }
            else {
                // bean node -> collect its children
                for (int i = 0; i < node.getChildCount(); i++) {
                    // A bean node's children can be key nodes of an unnamed group, group nodes and
                    // content nodes, so this recursion collects keys and also sets the photo and
                    // measurement flags.
                    final DefaultMutableTreeNode childNode =
                            (DefaultMutableTreeNode) node.getChildAt(i);
                    readNode(childNode, chosenFilter);
                }
            }
    }
    
    /** photo album */
    private final static Trans PHOTO_ALBUM =
            new Trans("PHOTO_ALBUM", "Fotoalben (%d)");
    /** measurement values */
    private final static Trans MEASUREMENT_VALUES =
            new Trans("MEASUREMENT_VALUES", "Vermessungsprotokolle (%d)");
    /** measurement graphes */
    private final static Trans MEASUREMENT_OBJECTS =
            new Trans("MEASUREMENT_OBJECTS", "Wölbungslinien-Sets (%d)");

    /** name of root node */
    private final static String ROOT_NAME = "Import";
    
    /** 
     * @return the selected tree nodes
     */
    public TreePath[] getCheckedPaths() {
        // The result may be null; readOptionsFromTree treats null and an empty array alike.
        return checkTreeManager.getSelectionModel().getSelectionPaths();
    }

    /**
     * create tree
     * @return new tree
     */
    public JTree createTree() {
        final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        final Set<String> toSelect = new HashSet<>();

        // ROOT_NAME labels the hidden root and is also the value readOptionsFromTree compares
        // against to detect a fully checked tree.
        root.setUserObject(ROOT_NAME);

        // for each class create bean node
        for (final Class<? extends IDABean> beanClass: beanCount.keySet()) {
            final Integer c = beanCount.get(beanClass);
            // Each string is built to equal the label of the class's bean node, which is the
            // simple name plus beanCount, e.g. "Instrument (3)". This lets selectElements find and
            // pre-check every class node by its text.
            toSelect.add(beanClass.getSimpleName() + " (" + c + ")");
            // createBeanNode returns null only for a class missing from importInfoMap, which
            // cannot happen here because createImportInfoMap fills both maps together.
            root.add(createBeanNode(beanClass));
        }


        tree = new JTree(root);
        // A hidden root with handles makes the class nodes appear as the top-level entries.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);

        // The manager must exist before selectElements, which writes into its selection model.
        checkTreeManager = new CheckTreeManager(tree);

        selectElements(toSelect);

        return tree;
    }

    /**
     * 
     * @param beanClass bean class
     * @return node for Bean (as root). Inner nodes for each property group and 
     *   leaf nodes for keys.<br>
     *   Empty keys and groups are left out.
     */
    public DefaultMutableTreeNode createBeanNode(final Class<? extends IDABean> beanClass) {

        final Map<PropertyKey<?>, Integer> biMap = importInfoMap.get(beanClass);
        if (biMap == null) {
            return null;
        }

        final PropertyObjectDefinition def = IDABeans.getDefinition(beanClass);


        final DefaultMutableTreeNode beanNode = new DefaultMutableTreeNode();

        // for each group
        for (final PropertyGroupDefinition defGroup: def.getPropertyGroups()) {
            DefaultMutableTreeNode groupNode = null;
            // A DefaultPropertyGroupDefinition without a name puts its keys directly below the
            // bean node instead of under a separate group node.
            if (defGroup instanceof DefaultPropertyGroupDefinition) {
                final DefaultPropertyGroupDefinition ddef = (DefaultPropertyGroupDefinition) defGroup;
                if (ddef.getName() == null) {
                    groupNode = beanNode;
                }
            }

            if (groupNode == null) {
                groupNode = new DefaultMutableTreeNode();
                // The group node holds groupDef with null key and null count, so its label is the
                // group name without a count.
                groupNode.setUserObject(new ImportBeanNodePKObject(beanClass, defGroup, null, null));
            }

            final Collection<PropertyKey<?>> keys;
            // Sorted keys are used when the definition offers them, so leaf order follows that
            // sorting; other definitions keep the order of getPropertyKeys.
            if (defGroup instanceof AbstractPropertyGroupDefinition) {
                keys = ((AbstractPropertyGroupDefinition) defGroup).getSortedPropertyKeys();
            }
            else {
                keys = defGroup.getPropertyKeys();
            }

            // for each key
            for (final PropertyKey<?> key: keys) {

                final AutoEditMode aem = key.getEditMode();
                // This is the same edit-mode and ID rule that the dialog uses when resetting
                // unchecked keys, so keys the dialog never resets are not offered here.
                if (aem == AutoEditMode.NEVER || aem == AutoEditMode.ONLY_XML
                || key.getPropertyName().equals("ID")) {
                   continue;
                }

                final Integer c = biMap.get(key);
                // A key that no imported bean of this class has a value for is left out.
                if (c == null || c == 0) {
                    continue;
                }

                final DefaultMutableTreeNode keyNode = 
                        new DefaultMutableTreeNode();
                groupNode.add(keyNode);
                keyNode.setUserObject(new ImportBeanNodePKObject(beanClass,
                                defGroup, key, c));
            }
            // A named group node is attached only if at least one of its keys passed the checks
            // above; empty groups are dropped.
            if (groupNode != null && groupNode != beanNode && !groupNode.isLeaf()) {
                beanNode.add(groupNode);
            }
        }

        // Set after the children are built. Its count is the number of beans of the class, which
        // matches the string createTree uses to pre-check this node.
        beanNode.setUserObject(new ImportBeanNodePKObject(beanClass, null, null, beanCount.get(beanClass)));

        // also add photo album if any
        Integer i = paCount.get(beanClass);
        if (i != null && i > 0) {
            beanNode.add(new DefaultMutableTreeNode(
                    new ImportBeanNodeContentObject(beanClass, PHOTO_ALBUM.getKey(), 
                            PHOTO_ALBUM.getTranslation(i))));
        }

        // or for instruments -> measument values 
        if (beanClass == Instrument.class) {
            // These nodes appear only when the class is exactly Instrument, and they show the
            // totals across all instrument beans.
            if (mvCount > 0) {
                beanNode.add(new DefaultMutableTreeNode(
                        new ImportBeanNodeContentObject(beanClass, 
                                MEASUREMENT_VALUES.getKey(), 
                        MEASUREMENT_VALUES.getTranslation(mvCount))));
            }
            if (moCount > 0) {
                beanNode.add(new DefaultMutableTreeNode(
                        new ImportBeanNodeContentObject(beanClass, 
                                MEASUREMENT_OBJECTS.getKey(), 
                        MEASUREMENT_OBJECTS.getTranslation(moCount))));
            }
        }

        return beanNode;
    }

    /**
     * 
     * @param toSelect set of node names to mark as selected
     */
    private void selectElements(final Set<String> toSelect) {
        // The names are copied into a separate list because replaceNodes removes each name once it
        // is matched.
        final List<String> newSelectionListNames = new ArrayList<>(toSelect.size());
        newSelectionListNames.addAll(toSelect);

        final Object root = tree.getModel().getRoot();
        final List<TreePath> newSelectionList = new ArrayList<>(toSelect.size());
        
        if (root != null && root instanceof DefaultMutableTreeNode) {
            replaceNodes(newSelectionListNames, newSelectionList, (DefaultMutableTreeNode) root);
        }

        final TreePath[] newSelection = new TreePath[newSelectionList.size()];
        for (int i=0; i < newSelection.length; i++) {
            newSelection[i] = newSelectionList.get(i);
        }

        final CheckTreeSelectionModel m = checkTreeManager.getSelectionModel();
        
        // Clearing first makes these paths the only initial checks, so each class node found by
        // name starts out checked.
        m.clearSelection();
        m.addSelectionPaths(newSelection);
    }

    /**
     * recursive search for matching node names
     * 
     * @param searchedElements list of node names to search
     * @param replacedPaths replaced path list (results)
     * @param node where to search
     */
    private void replaceNodes(final List<String> searchedElements,
            final List<TreePath> replacedPaths,
            final DefaultMutableTreeNode node) {
        
        final Object checkedElement = node.getUserObject();
        boolean checked = false;
        // The loop runs backwards so that removing index i does not shift entries not yet visited;
        // a match compares the node's label text.
        for (int i=searchedElements.size()-1; i >= 0; i--) {
            final String searchedElement = searchedElements.get(i);
            if (searchedElement.equals(checkedElement.toString())) {
                checked = true;
                // Removing the name means it matches at most one node, the first one met in
                // depth-first order.
                searchedElements.remove(i);

                final List<Object> pathList = new ArrayList<>(2);
                {
                    // Collects the node and its ancestors up to the root, then reverses them. For
                    // example, a class node under the root gives [class, root], which becomes
                    // [root, class].
                    TreeNode cNode = node;
                    pathList.add(cNode);
                    while (cNode.getParent() != null) {
                        cNode = cNode.getParent();
                        pathList.add(cNode);
                    }
                }

                final Object[] path = new Object[pathList.size()];
                for (int j=pathList.size()-1; j >= 0; j--) {
                    path[pathList.size()-j-1] = pathList.get(j);
                }

                final TreePath newTP= new TreePath(path);

                replacedPaths.add(newTP);

                break;
            }
        }
        // if not matched => check all children for match
        if ((!checked) && !searchedElements.isEmpty()) {
            // Only unmatched nodes are searched further down, and the loop stops once every name
            // is found, so the descendants of a matched class node are never examined.
            for (int c=0; c < node.getChildCount() && !searchedElements.isEmpty(); c++) {
                final DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(c);
                replaceNodes(searchedElements, replacedPaths, childNode);
            }
        }
    }


    /**
     * special content objects: photo album, measurement values, measurement objects
     */
    static class ImportBeanNodeContentObject {
        /** bean class */
        private final Class<? extends IDABean> beanClass;
        /** key */
        private final String key;
        /** name */
        private final String name;

        /**
         * constructor
         * @param beanClass bean class
         * @param key key
         * @param name name 
         */
        public ImportBeanNodeContentObject(final Class<? extends IDABean> beanClass,
                final String key, final String name) {
            super();
            this.key = key;
            this.name = name;
            this.beanClass = beanClass;
        }

        /**
         * @return the beanClass
         */
        public Class<? extends IDABean> getBeanClass() {
            return beanClass;
        }

        /**
         * @return the key
         */
        public String getKey() {
            return key;
        }

        /**
         * @return the name
         */
        public String getName() {
            return name;
        }

        /** to string -> returns name */
        @Override
        public String toString() {
            // The tree renders a node by its toString, so the label is the translated text with
            // its count already filled in.
            return name;
        }
    }

    /**
     *  tree node object
     */
    static class ImportBeanNodePKObject {
        /** bean class */
        private final Class<? extends IDABean> beanClass;
        /** property group, or null for bean nodes */
        private final PropertyGroupDefinition groupDef;
        /** property key, or null for inner nodes */
        private final PropertyKey<?> key;
        /** object count */
        private final Integer count;

        /**
         * constructor
         * 
         * @param beanClass bean class
         * @param groupDef property group def or null
         * @param key key or null
         * @param count object count or null
         */
        public ImportBeanNodePKObject(final Class<? extends IDABean> beanClass,
                final PropertyGroupDefinition groupDef, final PropertyKey<?> key,
                final Integer count) {
            super();
            this.beanClass = beanClass;
            this.groupDef = groupDef;
            this.key = key;
            this.count = count;
        }

        /** @return node-text (toString) */
        @Override
        public String toString() {
            return getName();
        }

        /**
         * @return node name 
         */
        public String getName() {
            // Key nodes show the key name, plus the count when one is set. Group nodes show the
            // group name without a count. Bean nodes show the simple class name plus the bean
            // count, e.g. "Instrument (3)".
            if (key != null) {
                final String name = key.getNameStr();
                if (count != null) {
                    return name + " (" + count + ")";
                }
                return name;
            }

            if (groupDef != null) {
                return getName(groupDef);
            }

            final String clName = beanClass.getSimpleName();
            if (count != null) {
                return clName + " (" + count + ")";
            }
            return clName;
        }

        /**
         * retrieves name of a group
         * 
         * @param def the group definition
         * @return the name of group
         */
        private String getName(final PropertyGroupDefinition def) {
            if (def instanceof DefaultPropertyGroupDefinition) {
                final DefaultPropertyGroupDefinition ddef = (DefaultPropertyGroupDefinition) def;
                if (ddef.getName() != null) {
                    return ddef.getName().getTranslation();
                }
                else {
                    // createBeanNode places the keys of unnamed groups straight under the bean
                    // node, so it never builds a group node that would fall back to this label.
                    return "unbenannte Gruppe";
                }
            }
            return def.toString();
        }
    }

    /**
     * 
     * @return import options
     */
    public ImportOptions getOptions() {
        // Returns the same object that readOptionsFromTree and readNode write into, so its
        // contents reflect the user's choice only after startImport.
        return options;
    }
}
