/*
 * Converts the active sheet of an Excel workbook into rows of strings. getWorkbook opens the
 * binary format first and falls back to the XML format. read sizes the rows and columns, then
 * readRow turns each cell into text, leaving blank and absent cells null.
 */
package ida.io.external_table;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelReader {

	private static final Logger log = Logger.getLogger(ExcelReader.class);
  /**
   * Reads a fixed relative path only when it exists and discards the result.
   */
  public static void main(String[] args) {
    File f = new File("importe/luetgendorff/Lütgendorff in Excel Version 30.xls");
    if(f.exists()) {
    	read(f);
    }
  }


  /**
   * HSSFWorkbook throws OfficeXmlFileException on an XML workbook; the stream is reopened because
   * that attempt has already consumed part of it.
   */
  private static Workbook getWorkbook(File file) throws IOException {
    FileInputStream fiStream = new FileInputStream(file);
    try{
        return new HSSFWorkbook(fiStream);
    }
    catch(OfficeXmlFileException e2){
        fiStream.close();
        fiStream = new FileInputStream(file);
        return new XSSFWorkbook(fiStream);
    }
}


  /**
   * Any exception is logged and gives null; an opened workbook is closed in every case.
   */
  public static String[][] read(File file) {
	  log.debug("start reading excel table from file " + file.getAbsolutePath());
    Workbook wb = null;
    try {
      wb = getWorkbook(file);
      wb.getAllNames();
      Sheet sheet = wb.getSheetAt(wb.getActiveSheetIndex());
      // Rows run up to the last row index, so gaps leave null entries; a sheet without physical
      // rows yields an empty array.
      int rows = sheet.getPhysicalNumberOfRows() == 0 ? 0 : sheet.getLastRowNum() + 1;
      int cols = 0;
      // Scans max(10, rows) rows. getRow gives null for absent rows. The width is the largest
      // last cell number found.
      for(int i = 0; i < 10 || i < rows; i++) {
        Row row = sheet.getRow(i);
        if(row != null) {
          int tmp = row.getLastCellNum();
          if(tmp > cols) {
            cols = tmp;
          }
        }
      }

      // Read the Row
      String[][] res = new String[rows][];
      for (int r=0; r<rows; r++) {
        Row row = sheet.getRow(r);
        if (row != null) {
        	res[r] = readRow(row, cols);
        }
      }
      return res;
    } catch (Exception ioe) {
      log.error("error reading excel file " + file.getAbsolutePath(), ioe);
      return null;
    } finally {
      if(wb != null) {
        try {
          wb.close();
        } catch(IOException e) {
          log.error("error closing work book of excel file " 
            + file.getAbsolutePath(), e);
        }
      }
    }
  }

  /**
   * Each row array has width cols, even when the row itself is shorter.
   */
  private static String[] readRow(Row row, int cols) {
	  String[] res = new String[cols];
      int rn = row.getRowNum();
      for (int c=0;c<cols;c++) {
    	if(rn == 1120 && c == 10) {
    		new Object();
    	}
    	Cell cell = row.getCell(c);
    	if(cell != null) {
	        CellType ct = cell.getCellType();
	        String s;
	        switch (ct){
	        case STRING:
	            s = cell.getStringCellValue();
	            break;
	        case NUMERIC:
	            double d = cell.getNumericCellValue();
	            // Whole numbers drop the fraction: 42.0 gives "42", 3.5 gives "3.5".
	            if(d%1 == 0){
	                s = Integer.toString((int)d);
	            }
	            else{
	                s = Double.toString(d);
	            }
	            // If the cell's own text lacks that number, as for a date-formatted cell, the
	            // cell's text is used instead.
	            String str = cell.toString();
	            if(!str.contains(s)) {
	            	s= cell.toString();
	            }
	            if(s.contains("[")) {
	            	new Object();
	            }
	            break;
	        case BLANK:
	        	continue; // null will be the default result
	        default:
	            // Other types, such as formula and boolean cells, use the cell's text.
	            s = cell.toString();
	            break;
	        }
	        try {
	        	res[c] = s;
	        } catch(Throwable t) {
	        	log.error("error reading row " + row.getRowNum() + ", col " + (c + 1), t);
	        }
    	}
      }
      return res;
  }
}
