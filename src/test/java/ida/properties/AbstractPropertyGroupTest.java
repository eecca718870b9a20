/*
 * Tests setting groups in two ways. DatabaseConfig values written by saveToFile must come back
 * after clearInstance forces a new instance. An anonymous group over MeasurementConfigDefinition
 * must turn raw texts with decimal commas into typed values and must leave a value untouched when
 * a veto listener refuses it. The first test restores the old values and saves them again in
 * finally, because the config file is shared with other tests.
 */
package ida.properties;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.config.database.DBCKeys;
import ida.config.database.DatabaseConfig;
import ida.config.measurement.MCKeys;
import ida.config.measurement.MeasurementConfigDefinition;
import ida.config.measurement.MeasurementHardware;

import java.beans.PropertyVetoException;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tf.base.Trans;

/**
 * Setting groups: their file, the conversion of raw texts and vetoes.
 */
class AbstractPropertyGroupTest {

	@Test
	void savedValuesComeBackFromTheGroupFile(@TempDir File dir) throws Exception {
		TestStart.start();
		DatabaseConfig config = DatabaseConfig.getInstance();
		Boolean oldBackup = config.getPropertyValue(DBCKeys.DATABASE_BACKUP_ON_EXIT);
		File oldDir = config.getPropertyValue(DBCKeys.DATABASE_BACKUP_DIRECTORY);
		try {
			// Storing the negation of the old flag makes sure the value really changes; a null old
			// value counts as false, so TRUE is stored then.
			config.setPropertyValue(DBCKeys.DATABASE_BACKUP_ON_EXIT, !Boolean.TRUE.equals(oldBackup));
			config.setPropertyValue(DBCKeys.DATABASE_BACKUP_DIRECTORY, dir);
			assertTrue(config.saveToFile());
			// Dropping the singleton makes DatabaseConfig.get take the values from a fresh
			// instance rather than the one just changed.
			DatabaseConfig.clearInstance();
			assertEquals(!Boolean.TRUE.equals(oldBackup), DatabaseConfig.get(DBCKeys.DATABASE_BACKUP_ON_EXIT));
			assertEquals(dir.getAbsoluteFile(), DatabaseConfig.get(DBCKeys.DATABASE_BACKUP_DIRECTORY).getAbsoluteFile());
		} finally {
			DatabaseConfig.getInstance().setPropertyValue(DBCKeys.DATABASE_BACKUP_ON_EXIT, oldBackup);
			DatabaseConfig.getInstance().setPropertyValue(DBCKeys.DATABASE_BACKUP_DIRECTORY, oldDir);
			DatabaseConfig.getInstance().saveToFile();
		}
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void rawTextsAreConvertedAndVetoedValuesNotStored() throws Exception {
		TestStart.start();
		// This group has no file and no name; only setProperties and the value accessors are used
		// on it.
		AbstractPropertyGroup group = new AbstractPropertyGroup(MeasurementConfigDefinition.getInstance()) {
			@Override
			public File getGroupFile() {
				return null;
			}

			@Override
			public Trans getGroupName() {
				return null;
			}
		};
		Properties file = new Properties();
		// Decimal commas: "2,5" becomes 2.5f, and "1,0;0,1" becomes a Float array split at the
		// semicolon.
		file.setProperty("BALL_RADIUS", "2,5");
		file.setProperty("SMOOTHING_THRESHOLDS", "1,0;0,1");
		file.setProperty("MEASUREMENT_HARDWARE", "VIRTUAL");
		group.setProperties(file);
		assertEquals(2.5f, group.getPropertyValue(MCKeys.BALL_RADIUS));
		assertArrayEquals(new Float[] { 1f, 0.1f }, group.getPropertyValue(MCKeys.SMOOTHING_THRESHOLDS));
		assertEquals(MeasurementHardware.VIRTUAL, group.getPropertyValue(MCKeys.MEASUREMENT_HARDWARE));

		// The raw cast passes the text "0,7" as the value; it is converted like file text, to the
		// Double 0.7.
		group.setPropertyValue((PropertyKey) MCKeys.X_ERROR, "0,7");
		assertEquals(0.7, group.getPropertyValue(MCKeys.X_ERROR));

		List<Object> changes = new ArrayList<>();
		group.getChangesSupport().addPropertyChangeListener(e -> changes.add(e.getNewValue()));
		group.getVetoSupport().addVetoableChangeListener(e -> {
			throw new PropertyVetoException("nein", e);
		});
		// The vetoed 0.9 is neither stored nor reported to change listeners.
		assertThrows(PropertyVetoException.class, () -> group.setPropertyValue(MCKeys.X_ERROR, 0.9));
		assertEquals(0.7, group.getPropertyValue(MCKeys.X_ERROR));
		assertEquals(List.of(), changes);
	}
}
