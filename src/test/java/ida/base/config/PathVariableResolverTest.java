/*
 * Checks how path variables are resolved. IdaPathOrUrl turns a database text into a file only when
 * it names a path, and a photo path is stored with ${BEAN_FILE_PATH} while that variable is bound.
 * The bound variable is shared state of the resolver instance and is removed in finally, so other
 * tests see it unbound.
 */
package ida.base.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.data.photo.Photo;
import ida.gui.tools.importexport.BeanFileExporter;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Path variables in stored paths and the path-or-URL texts of the settings.
 */
class PathVariableResolverTest {

	@Test
	void databaseUrlTextNamesAFileOnlyForPaths() {
		Path exec = TestStart.start();
		// ${DB_PATH} resolves to the data folder of the started program's execution directory.
		assertEquals(exec.resolve("data/idadb.sqlite").toFile().getAbsoluteFile(),
				new IdaPathOrUrl("${DB_PATH}/idadb.sqlite").toFile().get().getAbsoluteFile());
		assertEquals(new File("/x/y.db"), new IdaPathOrUrl("file:/x/y.db").toFile().get());
		// A host with a port, and an https address, name no file and give an empty Optional.
		assertTrue(new IdaPathOrUrl("dbhost:3050/ida").toFile().isEmpty());
		assertTrue(new IdaPathOrUrl("https://example.org/ida").toFile().isEmpty());
		// toString keeps the text with the variable still unresolved.
		assertEquals("${DB_PATH}/idadb.sqlite", new IdaPathOrUrl("${DB_PATH}/idadb.sqlite").toString());
	}

	@Test
	void photoPathsAreStoredRelativeToABoundVariable(@TempDir File dir) {
		PathVariableResolver r = PathVariableResolver.getInstance();
		File photo = new File(dir, "fotos/a.jpg");
		// bound with ${}, removed without, as BeanExport does
		r.setSpecialPathVariable(dir, BeanFileExporter.BEAN_FILE_PATH_SR);
		try {
			// While the variable is bound, a photo inside the bound folder is stored as a path
			// relative to it.
			assertEquals("${BEAN_FILE_PATH}/fotos/a.jpg", new Photo(photo).getPhotoFileStr());
			assertEquals(photo.getAbsoluteFile(), PathVariableResolver.convertToPhotoFile("${BEAN_FILE_PATH}/fotos/a.jpg"));
		} finally {
			r.setSpecialPathVariable(null, BeanFileExporter.BEAN_FILE_PATH);
		}
		// Once the variable is removed, the static call returns the text unchanged, and the
		// instance call with true returns null.
		assertEquals("${BEAN_FILE_PATH}/a.jpg", PathVariableResolver.resolveVariables("${BEAN_FILE_PATH}/a.jpg"));
		assertNull(r.resolveVariables("${BEAN_FILE_PATH}/a.jpg", true));
	}
}
