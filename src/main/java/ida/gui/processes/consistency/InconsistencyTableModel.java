/*
 * Shows a list of Inconsistency rows as a four-column table: the affected bean, the field name, a
 * description and a flag that chooses automatic correction. Only column 3 can be edited, and only
 * for rows that offer automatic correction and are not yet corrected. setValueAt writes the choice
 * straight back into the Inconsistency. correct() gathers the chosen rows, runs the self-link
 * corrections before all the others and reports the success count through UMH.info. All instances
 * share the translated column labels through one static list.
 */
package ida.gui.processes.consistency;

import ida.base.gui.basement.UMH;
import ida.base.gui.tools.RowTableModel;
import ida.data.IDABeans;

import java.util.ArrayList;
import java.util.List;

import tf.base.Trans;

public class InconsistencyTableModel extends RowTableModel<Inconsistency>
{
    /**
     * Filled lazily by getColNames and kept for as long as the class is loaded, so the labels
     * translated on first use are the ones every later model sees.
     */
    private static List<String> colNames = null;
    
    private static final Trans BEAN_COL = new Trans("BEAN_COL", "Objekt (Person/Instrument)");
    private static final Trans KEY_COL = new Trans("KEY_COL", "Feldname");
    private static final Trans DESC_COL = new Trans("DESC_COL", "Beschreibung");
    private static final Trans AUTO_CORRECT_COL = new Trans("AUTO_CORRECT_COL", "korrigieren?");
    private static final Trans NOTHING_CHOSEN = new Trans("NOTHING_CHOSEN", "Es sind keine inkonsistenten Daten zur Korrektur selektiert!");
    private static final Trans X_OF_X_CORRECTED = new Trans("X_OF_X_CORRECTED", "%d von %d gewählten inkonsistenten Daten wurden korrigiert");
  
    private static final long serialVersionUID = 1L;
    
    /**
     * The order of the labels must match the column indexes used by getValueAt, isCellEditable and
     * setValueAt: 0 bean, 1 field, 2 description, 3 correction flag.
     */
    private static List<String> getColNames()
    {
        if (colNames == null)
        {
            colNames = new ArrayList<String>(4);
            colNames.add(BEAN_COL.getTranslation());
            colNames.add(KEY_COL.getTranslation());
            colNames.add(DESC_COL.getTranslation());
            colNames.add(AUTO_CORRECT_COL.getTranslation());
        }
        return colNames;
    }
    
    protected InconsistencyTableModel(List<Inconsistency> modelData)
    {
        super(modelData, getColNames());
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        Inconsistency i = modelData.get(rowIndex);
        // A row that is already corrected is locked, so its flag can't be changed after correct()
        // has succeeded for it.
        return columnIndex == 3 && i.isAutomaticCorrectionAvailable()
               && !i.isCorrected();
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Inconsistency i = modelData.get(rowIndex);
        switch (columnIndex)
        {
            case 0:
                // Column 0 joins the bean's class name and its display name with one space.
                return IDABeans.getClassName(i.getBean()) + " "
                       + i.getBean().getDisplayName();
            case 1:
                return i.getPartName();
            case 2:
                return i.getDescription();
            case 3:
                return i.isAutomaticCorrectionChosen();
        }
        // Any column index outside 0 to 3 yields null.
        return null;
    }
    
    @Override
    public void setValueAt(Object value, int row, int col)
    {
        // Writes outside column 3 and values that are not Boolean are ignored. Ticking a row
        // without automatic correction is refused, but unticking is allowed for any row.
        if (col != 3) return;
        Inconsistency i = modelData.get(row);
        if (i == null) return;
        if (!(value instanceof Boolean)) return;
        boolean b = (Boolean) value;
        if (b && !i.isAutomaticCorrectionAvailable()) return;
        i.setAutomaticCorrectionChosen(b);
    }
    
    @SuppressWarnings("boxing")
    public void correct()
    {
        List<Integer> toCorrectSelfLinks = new ArrayList<Integer>();
        List<Integer> toCorrectBacklinks = new ArrayList<Integer>();
        
        // Row indexes are collected first, so the later loops can fetch each row again with getRow
        // and count the chosen rows for the final message.
        for (int r = 0; r < getRowCount(); r++)
        {
            Inconsistency i = getRow(r);
            if (i.isAutomaticCorrectionChosen())
            {
                // Self-link rows form the first list. Every other chosen row goes into the second
                // list, whatever its type, including unresolved links and photo problems, and that
                // list is corrected only after all self-links.
                if (i instanceof SelfLinkInconsistency)
                    toCorrectSelfLinks.add(r);
                else
                    toCorrectBacklinks.add(r);
            }
        }
        // With no row chosen, the user gets a notice and no correction runs.
        if (toCorrectSelfLinks.isEmpty() && toCorrectBacklinks.isEmpty())
        {
            UMH.info(NOTHING_CHOSEN.getTranslation());
            return;
        }
        List<Integer> corrected = new ArrayList<Integer>(toCorrectSelfLinks.size()
                                                         + toCorrectBacklinks.size());
        for (Integer r : toCorrectSelfLinks)
        {
            Inconsistency i = getRow(r);
            if (i.performCorrection())
                corrected.add(r);
        }
        for (Integer r : toCorrectBacklinks)
        {
            Inconsistency i = getRow(r);
            if (i.performCorrection())
                corrected.add(r);
        }
        
        // The first number is the count of rows whose performCorrection returned true; the second
        // is the count of chosen rows. For example, with three rows chosen and two succeeding, the
        // message reports 2 of 3.
        UMH.info(X_OF_X_CORRECTED.getTranslation(corrected.size(), toCorrectSelfLinks.size()
                                                                   + toCorrectBacklinks.size()));
    }
}
