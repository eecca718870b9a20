/*
 * Editor panel for one Instrument, built on the generic bean editor. It lays out property groups
 * in columns and supplies the print button label, its tooltip and the notice for an unsaved
 * instrument. After each reinitialization it starts loading every part, and it reports that groups
 * may load in parallel.
 */
package ida.gui.open_beans.instrument;

import ida.data.instrument.Instrument;
import ida.gui.base_components.editors.PropertyGroupsEditorPanel;
import ida.gui.open_beans.BeanEditorPanel;

import java.util.Set;

import tf.base.Trans;

public class InstrumentEditorPanel extends BeanEditorPanel<Instrument> {
    private static final long serialVersionUID = 1L;
    private static final Trans PRINT_INSTRUMENT = new Trans("PRINT_INSTRUMENT", "Instrument Drucken (Auswahl)");
    private static final Trans PRINT_INSTRUMENT_TOOL_TIP = new Trans("PRINT_INSTRUMENT_TOOL_TIP", "Öffnet einen Dialog zur Auswahl der zu druckenden Elemente des Instruments");
    private static final Trans NEW_INSTRUMENT = new Trans("NEW_INSTRUMENT", "Das Instrument ist neu und ungespeichert.");

    public InstrumentEditorPanel(InstrumentPanel iPanel, Set<String> initFilter, boolean allowEditSwitch, boolean startWithEditMode, boolean onlyView) {
        // Property groups are laid out in columns. The filter and the three mode flags are passed
        // through unchanged, as InstrumentPanel.createInfoPanel computes them.
        super(iPanel, PropertyGroupsEditorPanel.PropertyGroupLayout.Cols, 0, initFilter, allowEditSwitch, startWithEditMode, onlyView);
    }

    @Override
    protected void reinit() {
        super.reinit();
        // Loading of all parts starts only after the base reinit has run, so it works on whatever
        // state the base has just set up.
        this.startLoadAllParts();
    }

    @Override
    protected Trans getPrintButtonTrans() {
        return PRINT_INSTRUMENT;
    }

    @Override
    protected Trans getPrintButtonToolTipTrans() {
        return PRINT_INSTRUMENT_TOOL_TIP;
    }

    @Override
    protected Trans getNewObjectTrans() {
        return NEW_INSTRUMENT;
    }

    @Override
    public boolean loadAllGroupsParallel() {
        return true;
    }
}
