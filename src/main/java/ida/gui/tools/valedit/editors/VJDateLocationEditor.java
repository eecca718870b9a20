/*
 * A combined editor for a DateLocation that shows a date chooser and a location text field side by
 * side. createEditorComponents supplies the two editors in a fixed order, and initLayout and
 * getDateEditor rely on index 0 being the date chooser and index 1 the location field.
 */
package ida.gui.tools.valedit.editors;

import ida.base.gui.tools.valedit.ValidationType;
import ida.data.properties.DateLocation;
import ida.expressions.Condition;

import info.clearthought.layout.TableLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import tf.base.Trans;

/**
 * 
 * A validating combined editor for date and location.
 * 
 * 
 */
public class VJDateLocationEditor extends VJCombinedEditor<DateLocation>
{
    private static final long serialVersionUID = 1L;

    static private final Trans LOCATION = new Trans("LOCATION", "Ort");

    public VJDateLocationEditor()
    {
        super(null, null, DateLocation.class, new double[0]);
        setExpanded(true);
    }

    @Override
    protected VJCombinedEditor.PropertyPair[] createEditorComponents()
    {
        VJDateChooser dateEditor = VJDateChooser.createDateChooser();
        VJTextField locationEditor = new VJTextField(ValidationType.ALL);
        locationEditor.setValidationDisplayName(LOCATION.getTranslation());

        return toPropertyPairArray(new JComponent[]
        { dateEditor, locationEditor });
    }

    @Override
    protected void initLayout(JPanel p)
    {
        // Values between 0 and 1 are fractions of the available width in TableLayout, so the date
        // takes 35% and the location 65%, in one row at preferred height.
        double[] cols = { 0.35f, 0.65f };

        double[] rows = { TableLayout.PREFERRED };
        p.setLayout(new TableLayout(new double[][]
        { cols, rows }));
        p.add(editorComponents[0].c, "0,0");
        p.add(editorComponents[1].c, "1,0");
    }

    /**
     * Sets the validation condition of the date editor.
     * 
     * @param condition
     *            The validation condition
     */
    public void setValidationCondition(Condition condition)
    {
        // Only the date editor receives the condition; the location field is unaffected.
        getDateEditor().setValidationCondition(condition);
    }

    /**
     * @return The date editor.
     */
    public VJDateChooser getDateEditor()
    {
        // This cast holds only while createEditorComponents puts the date chooser first.
        return (VJDateChooser) editorComponents[0].c;
    }
}
