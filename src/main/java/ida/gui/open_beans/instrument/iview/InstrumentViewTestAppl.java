/*
 * Standalone entry point that opens one instrument view window. It prepares directories,
 * converters and an SQL-backed persistence instance, then loads the first configured view and the
 * instrument TD0 with its properties and measurement values, and shows the frame centred.
 */
package ida.gui.open_beans.instrument.iview;

import ida.base.config.PathResolver;
import ida.base.gui.basement.WindowTools;
import ida.data.BeanPart;
import ida.data.instrument.Instrument;
import ida.gui.tools.refl.ConverterRegister;
import ida.io.persistence.PersistenceMakros;
import ida.io.persistence.sql.SQLPersistence;
import ida.iview.InstrumentViewData;

public class InstrumentViewTestAppl {

	public static void main(String[] args) {
		PathResolver.initDirs();
		ConverterRegister.registerConverters();
		PersistenceMakros.initAllowed = true;
		PersistenceMakros.createInstance(SQLPersistence.getInstance());
		// Throws if no view data is configured.
		InstrumentViewData ad = InstrumentViewData.getAllViewData().get(0);
		ad.getDrawList();
		Instrument i = PersistenceMakros.getInstance().loadBean(Instrument.class, "TD0", BeanPart.PROPERTIES,
				BeanPart.MEASUREMENT_VALUES);
		InstrumentViewFrame frame = new InstrumentViewFrame(ad, i);
		WindowTools.centerWindow(frame);
		frame.setVisible(true);
	}
}
