package ida;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.config.user.UserData;
import ida.core.IDALicense;
import ida.io.persistence.PersistenceMakros;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class IDAStartTest {

	@Test
	void startCreatesDatabaseTablesAndTestLicence() throws Exception {
		Path exec = TestStart.start();

		assertTrue(PersistenceMakros.getInstance().isInitialized());
		Set<String> tables = new HashSet<>();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + exec.resolve("data/idadb.sqlite"));
				ResultSet rs = c.getMetaData().getTables(null, null, "%", null)) {
			while (rs.next()) {
				tables.add(rs.getString("TABLE_NAME").toUpperCase());
			}
		}
		assertTrue(tables.containsAll(Set.of("APPLICATION_INFO", "BEANS", "PROPERTIES", "MEASUREMENT_VALUES",
				"MEASUREMENT_OBJECTS", "PHOTO_CATEGORIES", "PHOTOS")), tables.toString());

		IDALicense license = IDALicense.getInstance();
		assertEquals("TEST", license.getUserPrefix());
		assertEquals(60, license.getDaysRemain());
		assertEquals("TEST", UserData.getUserPrefix());
	}
}
