/*
 * Runs an interactive text search over the properties of beans the user has chosen. showSearchTab
 * asks for the beans and starts the process in a tab, and callProcess stores them and builds a
 * panel with the input row, an info label and a result area. Each search compiles the entered
 * regular expression, optionally case-insensitive, and scans every non-null property value of
 * every bean, descending into array elements. Each hit carries one-line and multi-line HTML with
 * the matches in bold. Cell "0,2" of the panel is swapped between a blank white scroller and a
 * SearchResultTable scroller, and tableScroller always holds whichever of the two is currently
 * placed there.
 */
package ida.gui.processes.search;

import ida.base.IDAIcons;
import ida.core.Application;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.gui.processes.BeanChooser;
import ida.gui.processes.BeansProcess;
import ida.gui.processes.BeansProcessParent;
import ida.gui.processes.ProcessStarter;
import ida.gui.processes.linkanalysis.LinkAnalysis;
import ida.gui.tools.refl.TypeConverter;
import ida.gui.tools.valedit.ValidatableContainer;
import ida.gui.tools.valedit.editors.VJTextField;
import ida.properties.PropertyGroup;
import ida.properties.PropertyKey;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class Search implements BeansProcess<IDABean> {
    private final Logger log = Logger.getLogger(LinkAnalysis.class);


    private static final Trans BEANS_QUESTION = new Trans("BEANS_QUESTION", "Welche Objekte sollen durchsucht werden?");
    private static final Trans SEARCH_TITLE = new Trans("SEARCH_TITLE", "Suche");
    private static final Trans SEARCH_TITLE2 = new Trans("SEARCH_TITLE2", "Suche in %d Objekten");
    private static final Trans INFO = new Trans("INFO", "Es wurden %d Vorkommnisse von '%s' in %d Objekt(en) gefunden:");
    private static final Trans NO_RESULTS = new Trans("NO_RESULTS", "Keine Funde");
    private static final Trans START_SEARCH = new Trans("START_SEARCH", "Suchen");
    private static final Trans SEARCH_EXPRESSION = new Trans("SEARCH_EXPRESSION", "Suchausdruck:");
    private static final Trans CASE_SENSITIVE_DESCRIPTION = new Trans("CASE_SENSITIVE_DESCRIPTION", "Bestimmt ob bei der Suche zwischen Groß/Kleinschreibung unterschieden werden soll");
    private static final Trans CASE_SENSITIVE_NAME = new Trans("CASE_SENSITIVE_NAME", "Gk?");

    private static final Trans NO_SEARCH_EXP = new Trans("NO_SEARCH_EXP", "Kein Suchbegriff");
    private static final Trans WRONG_SYNTAX = new Trans("WRONG_SYNTAX", "Falsche Syntax des Suchbegriffs");


    private JLabel infoLabel;
    /**
     * Set by callProcess; getTitle and searchInBeans read it, so they depend on callProcess having
     * run first.
     */
    private IDABean[] beans;

    public static void showSearchTab() {
        // call bean chooser
        String message = BEANS_QUESTION.getTranslation();
        String title = SEARCH_TITLE.getTranslation();
        IDABean[] toAnalyse = BeanChooser.chooseIDABeans(message, title);

        if (toAnalyse == null) {
            return;
        }

        (new ProcessStarter<IDABean>(ProcessStarter.ProcessContainerType.TAB, new Search(),
                toAnalyse)).startProcess();
    }

    /**
     * Replaced on each search that passes the empty check; the info label quotes it.
     */
    private String searchExpression = null;
    /**
     * Compiled anew on each search and used by getTextPositionInfos and insertBold.
     */
    private Pattern searchPattern = null;
    private JPanel processPanel;
    private JScrollPane whitePanelScroller;
    private JPanel searchInputPanel;
    private VJTextField searchField;
    private JCheckBox csBox;
    /**
     * The component currently in cell "0,2"; startSearchAction removes it before placing new
     * content.
     */
    private JScrollPane tableScroller;


    @Override
    public JComponent callProcess(IDABean[] beans) {
        // do analysis
        log.debug("Call search with " + beans.length + " beans");

        this.beans = beans;

        double[] cols = {TableLayout.FILL};
        double[] rows = {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL};
        // Rows: input panel, info label, and the result area taking the remaining height.
        processPanel = new JPanel(new TableLayout(new double[][] {cols, rows}));

        infoLabel = new JLabel();

        processPanel.add(getSearchInputPanel(), "0,0");
        processPanel.add(infoLabel, "0,1");
        JPanel whitePanel = new JPanel();
        whitePanelScroller = new JScrollPane(whitePanel);
        whitePanel.setOpaque(true);
        whitePanel.setBackground(Color.white);
        // The blank white area stays in place until the first successful search.
        tableScroller = whitePanelScroller;
        processPanel.add(tableScroller, "0,2");

        return processPanel;
    }


    private JPanel getSearchInputPanel() {
        // Built once, so later calls return the same panel and the listeners are registered only
        // once.
        if (searchInputPanel == null) {
            searchInputPanel = new JPanel();
            searchInputPanel.setBorder(BorderFactory.createLineBorder(Color.black));
            csBox = new JCheckBox(CASE_SENSITIVE_NAME.getTranslation());
            csBox.setToolTipText(CASE_SENSITIVE_DESCRIPTION.getTranslation());
            searchInputPanel.add(csBox);
            csBox.setSelected(false);
            JLabel searchLabel = new JLabel(SEARCH_EXPRESSION.getTranslation());
            searchInputPanel.add(searchLabel);
            searchField = new VJTextField();
            searchField.setColumns(20);
            searchInputPanel.add(searchField);
            searchField.startValidating();


            final JButton startSearchButton = new JButton(START_SEARCH.getTranslation());
            startSearchButton.setIcon(IDAIcons.getIconLED("find"));
            startSearchButton.addActionListener(e -> {
                // A failed search has already removed the old result table, so the blank scroller
                // is put back to keep cell "0,2" filled.
                if(!startSearchAction()){
                    tableScroller = whitePanelScroller;
                    processPanel.add(tableScroller, "0,2");
                }
            });
            searchField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyTyped(KeyEvent e) {
                    // Pressing Enter in the field runs the same path as the button.
                    if (e.getKeyChar() == '\n')
                        startSearchButton.doClick();
                }
            });
            searchInputPanel.add(startSearchButton);
        }
        return searchInputPanel;
    }

    /**
     * Returns true only when a new result table has been placed. Every false path first writes a
     * reason into the info label. The previous content of cell "0,2" is removed in every case.
     */
    private boolean startSearchAction() {
        if (tableScroller != null) {
            processPanel.remove(tableScroller);

        }
        searchField.startValidating();
        String searchStr = searchField.getText();
        // Only an empty string is rejected; a string of spaces is still compiled and searched as a
        // pattern.
        if (searchStr.isEmpty()) {
            infoLabel.setText(NO_SEARCH_EXP.getTranslation());
            return false;
        }
        searchExpression = searchStr;
        boolean caseSensitive = csBox.isSelected();
        try {
            // Pattern.CASE_INSENSITIVE alone folds case only for US-ASCII letters.
            if (caseSensitive)
                searchPattern = Pattern.compile(searchExpression);
            else
                searchPattern = Pattern.compile(searchExpression, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException e1) {
            // For example, an unbalanced "(" fails to compile and ends the search here.
            infoLabel.setText(WRONG_SYNTAX.getTranslation());
            return false;
        }
        // searchInBeans has already set the info label with the hit counts.
        List<TextPositionInfo> list = searchInBeans();
        if (list == null || list.isEmpty()) {
            // Replaces the count text that searchInBeans set with the no-results message.
            infoLabel.setText(NO_RESULTS.getTranslation());
            return false;
        }
        SearchResultTable itable = new SearchResultTable(list);
        tableScroller = new JScrollPane(itable);
        processPanel.add(tableScroller, "0,2");
        return true;
    }

    /**
     * Checks every property key of every property group of each bean. Null values are skipped, and
     * each remaining value is searched as a top-level value with index 1.
     */
    private List<TextPositionInfo> searchInBeans() {
        List<TextPositionInfo> list = new ArrayList<>(10);

        int beansAmount = 0;
        for (IDABean b : beans) {
            // Reset for each bean, so beansAmount counts beans with at least one hit.
            boolean found = false;
            for (PropertyGroup g : b.getPropertyGroups()) {
                for (PropertyKey<?> key : g.getDefinition().getPropertyKeys()) {
                    Object val = g.getPropertyValue(key);
                    if (val == null)
                        continue;
                    // Top-level values get index 1; only array elements receive their own
                    // positions.
                    List<TextPositionInfo> bi = getTextPositionInfos(b, g, key, val, 1);
                    if (bi != null && !bi.isEmpty()) {
                        found = true;
                        list.addAll(bi);
                    }
                }
            }
            if (found) {
                beansAmount++;
            }
        }

        // For example, 3 hits of "abc" spread over 2 beans fill the placeholders as 3, "abc", 2.
        infoLabel.setText(INFO.getTranslation(list.size(), searchExpression, beansAmount));
        return list;
    }

    /**
     * Generates text position info objects for the occurrences of the search pattern in a value.
     *
     * @param linkingBean
     *            bean the value belongs to
     * @param pg
     *            PropertyGroup of the value
     * @param pk
     *            PropertyKey of the value
     * @param val
     *            value to search in
     * @param idx
     *            index of the value (for array values)
     * @return list of TextPositionInfo objects if an occurrence was found, null otherwise
     */
    private List<TextPositionInfo> getTextPositionInfos(IDABean linkingBean, PropertyGroup pg,
                                                        PropertyKey<?> pk, Object val, int idx) {
        // Values that TypeConverter treats as empty produce no hits.
        if (val == null || TypeConverter.isEmptyOrNull(val))
            return null;
        List<TextPositionInfo> list = new ArrayList<TextPositionInfo>(1);

        if (val.getClass().isArray()) {
            Object[] valArr = (Object[]) val;

            // for each element in array check it and add corresponding
            // TextPositionInfo
            // objects to list
            List<TextPositionInfo> subList = getTextPositionInfos(linkingBean, pg, pk, valArr, searchExpression);
            // The array overload gives each element its own index starting at 1, so the idx passed
            // in for an array is not used. For example, ["a","b","ab"] searched for "b" yields
            // entries with indices 2 and 3.
            if (subList != null && !subList.isEmpty())
                list.addAll(subList);

        } else {
            // A hit counts only if the pattern matches this comma-joined form; the newline-joined
            // form below only supplies the multi-line text.
            String strOneLine = TypeConverter.convertToDisplayString(val, ",");
            Matcher matcher = searchPattern.matcher(strOneLine);
            if (!matcher.find())
                return null;
            // This one-line HTML becomes the cell text.
            String text = insertBold(strOneLine, matcher);
            String strMoreLine = TypeConverter.convertToDisplayString(val, "\n");
            matcher = searchPattern.matcher(strMoreLine);
            // The newline form can fail to match even when the comma form matched, for example
            // when the pattern "a,b" crosses the separator. The text is then wrapped in html tags
            // without bold marks.
            boolean mlFound = matcher.find();

            String mlText = mlFound ? insertBold(strMoreLine, matcher) : "<html>" + strMoreLine + "</html>";
            // Newlines are replaced only after the bold tags are inserted, so the match offsets
            // still refer to the unaltered string.
            mlText = mlText.replace("\n", "<br/>");
            // found occurrence -> add new TextPositionInfo
            TextPositionInfo i = new TextPositionInfo();
            i.setBean(linkingBean);
            i.setPropertyKey(pk);
            i.setIndex(idx);
            i.setOneLineText(text);
            i.setMoreLineText(mlText);
            list.add(i);
        }
        // The non-array branch adds at most one entry, so a scalar value yields one entry or null.
        return list.isEmpty() ? null : list;
    }

    /**
     * Surrounds all matches with bold tags and wraps the text in html tags.
     *
     * @param source
     *            text to mark
     * @param matcher
     *            matcher positioned at the first match
     * @return html text with marked matches
     */
    private String insertBold(String source, Matcher matcher) {
        // All match positions are collected first, and the tags are inserted from the last match
        // backwards so that earlier offsets stay valid. For example, "abab" with pattern "b"
        // matches at 1–2 and 3–4 and becomes "a<b>b</b>a<b>b</b>".
        StringBuilder text = new StringBuilder(source);
        List<Integer> startList = new ArrayList<>(1);
        List<Integer> endList = new ArrayList<>(1);
        // insert bold tags
        do {
            // A do-while is used because the caller has already called find once, so the first
            // match is current on entry.
            startList.add(matcher.start());
            endList.add(matcher.end());
        } while (matcher.find());
        for (int i = endList.size() - 1; i >= 0; i--) {
            int end = endList.get(i), start = startList.get(i);
            text.insert(end, "</b>");
            text.insert(start, "<b>");
        }
        text.insert(0, "<html>");
        text.append("</html>");
        return text.toString();
    }

    /**
     * Walks the elements of an array value back through the single-value overload, which recurses
     * again for elements that are themselves arrays.
     */
    private List<TextPositionInfo> getTextPositionInfos(IDABean linkingBean, PropertyGroup pg,
                                                        PropertyKey<?> pk, Object[] valArr, String searchExpression) {
        List<TextPositionInfo> list = new ArrayList<TextPositionInfo>(1);
        // collect occurrences of all array elements, indices start at 1
        for (int i = 0; i < valArr.length; i++) {
            // An element that is null or empty returns null and adds nothing.
            List<TextPositionInfo> subList = getTextPositionInfos(linkingBean, pg, pk, valArr[i], i + 1);
            if (subList != null && !subList.isEmpty())
                list.addAll(subList);
        }
        return list.isEmpty() ? null : list;
    }

    @Override
    public void setParent(BeansProcessParent parent) {
    }

    @Override
    public ImageIcon getImageIcon() {
        return IDAIcons.getIconLED("find");
    }

    @Override
    public String getToolTipText() {
        return null;
    }

    @Override
    public String getTitle() {
        // For example, four chosen beans give a title with 4 in place of %d.
        return SEARCH_TITLE2.getTranslation(beans.length);
    }

    @Override
    public ValidatableContainer getParentValidatableContainer() {
        return Application.getApp().getMainFrame().getValidatableContainer();
    }

    @Override
    public BeanPart[] getNecessaryBeanParts() {
        // Declares that the processed beans need their properties part, which searchInBeans reads.
        return new BeanPart[] {BeanPart.PROPERTIES};
    }


}
