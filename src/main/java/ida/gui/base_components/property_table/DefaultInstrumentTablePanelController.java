/*
 * Gives the instrument table controller its export and open behaviour: export hands the selected
 * instruments to the bean exporter, and open passes them to the application's main frame.
 */
package ida.gui.base_components.property_table;

import ida.core.Application;
import ida.data.instrument.Instrument;
import ida.gui.tools.importexport.BeanExport;

public abstract class DefaultInstrumentTablePanelController extends DefaultPropertyObjectTablePanelController<Instrument> {


    public DefaultInstrumentTablePanelController(DefaultPropertyObjectTablePanel<Instrument> instrumentTablePanel) {
        super(instrumentTablePanel);
    }

    @Override
    protected void export(Instrument[] selected) {
        BeanExport.exportBeans(selected);
    }

    @Override
    protected void open(Instrument[] selected) {
        Application.getApp().getMainFrame().openBeans(selected);
    }
}
