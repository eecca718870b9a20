/*
 * Checks the input checks of setting keys against texts such as an editor shows. Each default
 * value, turned into text, must pass its own check. Number checks refuse zero, units, decimals and
 * values above 100 where required. Path checks look at the real file system in a temporary folder.
 */
package ida.base.gui.tools.valedit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.config.database.DBCKeys;
import ida.config.general.VRCKeys;
import ida.config.measurement.MCKeys;
import ida.gui.tools.refl.TypeConverter;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The input checks of the setting keys, applied to the texts their editors show.
 */
class ValidationTypeTest {

	@Test
	void numberTypesAcceptTheShownDefaultsAndRefuseOthers() {
		TestStart.start();
		ValidationType list = MCKeys.SMOOTHING_THRESHOLDS.getValidationType();
		// The default value is turned into its editor text first, and that text must pass.
		assertTrue(list.checkValid(TypeConverter.convertToString(MCKeys.SMOOTHING_THRESHOLDS.getDefaultValue())));
		assertTrue(list.checkValid("1.5, 2"));
		// "1.5, 2" passes as a list, while "1,0;-2" is refused.
		assertFalse(list.checkValid("1,0;-2"));
		ValidationType positive = MCKeys.X_ERROR.getValidationType();
		assertTrue(positive.checkValid(TypeConverter.convertToString(MCKeys.X_ERROR.getDefaultValue())));
		// Zero is refused, and so is a number followed by a unit.
		assertFalse(positive.checkValid("0"));
		assertFalse(positive.checkValid("0,6 mm"));
		assertFalse(ValidationType.DIGITS.checkValid("1.2"));
		// DIGITS refuses a decimal point, and PERCENT refuses values above 100.
		assertFalse(ValidationType.PERCENT.checkValid("101"));
	}

	@Test
	void pathTypesLookAtTheFileSystem(@TempDir Path dir) throws Exception {
		TestStart.start();
		File file = dir.resolve("f.txt").toFile();
		file.createNewFile();
		ValidationType dirName = VRCKeys.PHOTO_ROOT_DIRECTORY.getValidationType();
		// A folder that does not exist yet is accepted as a name, but an existing file is not.
		assertTrue(dirName.checkValid(dir.resolve("neu").toString()));
		assertFalse(dirName.checkValid(file.getPath()));
		ValidationType withParent = VRCKeys.MINI_PHOTO_DIR.getValidationType();
		assertTrue(withParent.checkValid(dir.resolve("neu").toString()));
		// Here the parent must exist: "neu" lies in an existing folder, but "a/b" does not.
		assertFalse(withParent.checkValid(dir.resolve("a/b").toString()));
		ValidationType fileOrUrl = DBCKeys.URL.getValidationType();
		assertTrue(fileOrUrl.checkValid(DBCKeys.URL.getDefaultValue().toString()));
		assertTrue(fileOrUrl.checkValid("dbhost:3050/ida"));
		// A missing file given as a plain path or a file URI is refused, while an existing file
		// URI and a host with a port pass.
		assertFalse(fileOrUrl.checkValid(dir.resolve("fehlt.sqlite").toString()));
		assertTrue(fileOrUrl.checkValid(file.toURI().toString()));
		assertFalse(fileOrUrl.checkValid(dir.resolve("fehlt.sqlite").toUri().toString()));
	}
}
