/*
 * The filter bar of the instruments table works on saved instruments, and these tests drive it on
 * the event thread. Text filters with and without case, hiding selected rows, and the
 * measured-value filter are checked. The filter must load stored values before comparing them. Its
 * settings must carry over to the external tab and into the saved application state. Each test
 * builds its own panel, except the last, which uses the shared main frame and clears its filter
 * again.
 */
package ida.gui.base_components.property_table;

import static ida.TestUi.onEdt;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.TestUi;
import ida.core.Application;
import ida.core.ConfigFolderInfo;
import ida.data.BeanPart;
import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;
import ida.gui.external_instruments.ExternalInstrumentsTablePanel;
import ida.gui.persistent_objects.instruments.PersistentInstrumentsTablePanel;
import ida.io.persistence.PersistenceMakros;
import ida.protocols.ProtocolConfigs;
import ida.protocols.ProtocolEntry;

import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The filter bar of the instruments table (J17): text filters, hiding rows and the measured value
 * filter over stored instruments.
 */
class InstrumentsTableFilterTest {

	/**
	 * Building the panel and adding rows has to happen on the event thread. The AtomicReference
	 * carries the panel back out to the calling thread.
	 */
	private static PersistentInstrumentsTablePanel table(Instrument... rows) {
		AtomicReference<PersistentInstrumentsTablePanel> p = new AtomicReference<>();
		onEdt(() -> {
			p.set(new PersistentInstrumentsTablePanel());
			for (Instrument i : rows) {
				p.get().getTable().getModel().addRow(i);
			}
		});
		return p.get();
	}

	/**
	 * A row is shown when the model holds the instrument and the sorter maps its model index to a
	 * view index. A filtered-out row maps to -1, and an instrument missing from the model gives a
	 * null index.
	 */
	private static boolean shown(PersistentInstrumentsTablePanel p, Instrument i) {
		Integer row = p.getTable().getModel().getRowIndex(i);
		return row != null && p.getTable().convertRowIndexToView(row) != -1;
	}

	@Test
	void j17TextFilterShowsMatchingRowsWithOrWithoutCase() {
		PersistentInstrumentsTablePanel p = table(TestUi.savedInstrument("Geige Filter"), TestUi.savedInstrument("Bratsche Filter"));
		AbstractPropertyObjectTableFilterPanel f = p.getFilterPanel();
		onEdt(() -> {
			TestUi.find(f.getDefaultFilterPanel(), JTextField.class, c -> true).setText("geige");
			// Lowercase "geige" still finds "Geige Filter", so the text filter ignores case by
			// default and one of two rows stays.
			p.filterAll();
		});
		assertEquals(1, p.getTable().getRowCount());
		onEdt(() -> {
			// The checkbox makes case count. After refiltering, "geige" no longer matches "Geige
			// Filter" and the table is empty.
			TestUi.find(f.getDefaultFilterPanel(), JCheckBox.class, c -> true).doClick();
			p.filterAll();
		});
		assertEquals(0, p.getTable().getRowCount());
	}

	@Test
	void hiddenRowsStayHiddenUntilShownAgain() {
		Instrument a = TestUi.savedInstrument("Hide A");
		PersistentInstrumentsTablePanel p = table(a, TestUi.savedInstrument("Hide B"));
		onEdt(() -> {
			p.setSelectedObjects(new Object[] { a });
			p.getFilterPanel().getHideSelectedButton().doClick();
		});
		assertEquals(1, p.getTable().getRowCount());
		onEdt(() -> p.getFilterPanel().getShowHiddenButton().doClick());
		assertEquals(2, p.getTable().getRowCount());
	}

	@Test
	void measuredValueFilterLoadsTheValuesOfStoredInstruments() {
		Instrument big = withKorpus("MV big", "350");
		Instrument small = withKorpus("MV small", "50");
		PersistentInstrumentsTablePanel p = table();
		// The panel starts empty and startUp loads the stored instruments, which arrive later.
		// Hence the waitFor before the filter is set.
		p.startUp();
		// Other tests save instruments too, so the panel is checked for these two rows rather than
		// for a row count.
		TestUi.waitFor(() -> shown(p, big) && shown(p, small));
		POFilterSettings.DetailFilterProperties mv = new POFilterSettings.DetailFilterProperties();
		mv.setKeys(new String[] { "L_KORPUS" });
		mv.setCompType("GREATER");
		mv.setC2("100");
		POFilterSettings s = new POFilterSettings();
		s.setExpanded(true);
		s.setMvDetailFilter(mv);
		onEdt(() -> {
			p.getFilterPanel().setFilterSettings(s);
			p.filterAll();
		});
		// The values are loaded in the background, so the test polls. With "350 > 100" and "50 >
		// 100", only the big instrument passes.
		TestUi.waitFor(() -> shown(p, big) && !shown(p, small));
	}

	@Test
	void collapsedMeasuredValueFilterGoesToTheExternalTabAndTheSavedState() throws Exception {
		AbstractInstrumentsTableFilterPanel f = TestStart.mainFrame().getPersistentInstrumentsPanel().getFilterPanel();
		ProtocolEntry[] korpus = { ProtocolConfigs.getInstance().getUniqueEntrysMap().get("L_KORPUS") };
		AtomicReference<ExternalInstrumentsTablePanel> ext = new AtomicReference<>();
		try {
			onEdt(() -> {
				// The entries are set while the filter is expanded and then collapsed. A new
				// external table opened afterwards must still show the same entries once expanded.
				f.setFilterExpanded(true);
				f.getMVFilterPanel().setMV1Entries(korpus);
				f.setFilterExpanded(false);
				ext.set(new ExternalInstrumentsTablePanel(false));
				ext.get().getFilterPanel().setFilterExpanded(true);
			});
			assertArrayEquals(korpus, ext.get().getFilterPanel().getMV1Entries());
			Application.getApp().getShutdownService().saveApplicationState();
			assertTrue(Files.readString(ConfigFolderInfo.getInfo().getApplicationStateConfigFile().toPath()).contains("L_KORPUS"));
		} finally {
			// The main frame is shared by later tests, so its measured-value entries are cleared
			// again.
			onEdt(() -> f.getMVFilterPanel().setMV1Entries(null));
		}
	}

	/**
	 * The instrument is saved first to get a stored ID, then saved again with only the
	 * measured-value part. The L_KORPUS value is written without rewriting the rest of the bean.
	 */
	private static Instrument withKorpus(String name, String value) {
		Instrument i = TestUi.savedInstrument(name);
		MeasuredValue mv = new MeasuredValue();
		mv.setId("L_KORPUS");
		mv.setValue(value);
		i.getMeasuredValues().put("L_KORPUS", mv);
		PersistenceMakros.getInstance().saveBean(i, false, BeanPart.MEASUREMENT_VALUES);
		return i;
	}
}
