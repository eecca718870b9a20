/*
 * Writes small workbooks with Apache POI and checks the String table that ExcelReader.read returns
 * for them. One workbook is .xls and one is .xlsx, and both hold the same content. ExcelReader
 * reads only the active sheet. Each row of that sheet becomes one array, padded to the widest row
 * and holding null for a cell that is missing. A missing row becomes a null entry.
 */
package ida.io.external_table;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The active sheet of an .xls file, or of an .xlsx file read after the .xls try, becomes a table
 * of texts; whole numbers lose their fraction, empty cells stay null.
 */
class ExcelReaderTest {

	@Test
	void activeSheetBecomesTextTable(@TempDir Path dir) throws Exception {
		// The same content is written once as HSSF and once as XSSF, and the reader must give the
		// same table for both.
		for (Workbook wb : new Workbook[] { new HSSFWorkbook(), new XSSFWorkbook() }) {
			File f = dir.resolve(wb instanceof HSSFWorkbook ? "liste.xls" : "liste.xlsx").toFile();
			// The workbook already declared in the loop is closed, together with the stream, after
			// writing.
			try (wb; OutputStream out = new FileOutputStream(f)) {
				// An empty first sheet makes sure the reader follows the active sheet rather than
				// the first one.
				wb.createSheet("leer");
				Row head = wb.createSheet("Personen").createRow(0);
				head.createCell(0).setCellValue("Name");
				head.createCell(2).setCellValue("Jahr");
				Row row = wb.getSheet("Personen").createRow(1);
				row.createCell(0).setCellValue("Stainer");
				// 1617.0 is a whole number and must come back as "1617", while 2.5 keeps its
				// fraction. Cell 1 is created after cell 2, so the column order must follow the
				// index and not the order of creation.
				row.createCell(2).setCellValue(1617.0);
				row.createCell(1).setCellValue(2.5);
				// Index 1 is the "Personen" sheet, the second one created.
				wb.setActiveSheet(1);
				wb.write(out);
			}
			assertArrayEquals(new String[][] { { "Name", null, "Jahr" }, { "Stainer", "2.5", "1617" } }, ExcelReader.read(f));
		}
	}

	@Test
	void gapsKeepTrailingRowsAndColumns(@TempDir Path dir) throws Exception {
		File f = dir.resolve("luecken.xls").toFile();
		try (Workbook wb = new HSSFWorkbook(); OutputStream out = new FileOutputStream(f)) {
			wb.createSheet("Personen").createRow(0).createCell(0).setCellValue("A");
			Row row = wb.getSheet("Personen").createRow(2);
			row.createCell(0).setCellValue("B");
			row.createCell(2).setCellValue("C");
			wb.write(out);
		}
		// Row 0 has one cell but is widened to the three columns of row 2. Row 1 was never created
		// and stays null.
		assertArrayEquals(new String[][] { { "A", null, null }, null, { "B", null, "C" } }, ExcelReader.read(f));
	}
}
