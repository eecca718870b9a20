/*
 * Mutable pair of a bean and one of its measured values, created once for each unknown protocol
 * entry and read by the table model.
 */
package ida.gui.processes.missingprotocoldata;

import ida.data.IDABean;
import ida.data.instrument.MeasuredValue;

public class InstrumentMissingDataInfo {
    IDABean bean;
    MeasuredValue mv;

    public IDABean getBean() {
        return bean;
    }

    public void setBean(IDABean bean) {
        this.bean = bean;
    }

    public MeasuredValue getMv() {
        return mv;
    }

    public void setMv(MeasuredValue mv) {
        this.mv = mv;
    }


}
