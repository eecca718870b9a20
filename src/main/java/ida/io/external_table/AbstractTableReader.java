/*
 * Base for readers that turn an external table file into beans of type B. A subclass supplies the
 * file, the CSV column separator, the bean class and how one row becomes a bean. readTable picks a
 * parser by file ending and returns rows of strings in which null marks an empty cell. readBeans
 * passes that array, together with this reader, to ParseBeansDataLoader. The remaining methods are
 * hooks with neutral defaults for subclasses to override.
 */
package ida.io.external_table;

import com.Ostermiller.util.CSVParser;

import ida.base.IDAStringOperations;
import ida.data.IDABean;
import ida.gui.persistent_objects.instruments.ParseBeansDataLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public abstract class AbstractTableReader<B extends IDABean> {

  private static final Logger log = Logger.getLogger(AbstractTableReader.class);

  public abstract File getFile();

  protected abstract char getColumnSeparator();

  /**
   * Reads the whole file as UTF-8 into memory, one entry per line. Returns null if the file is
   * missing or any exception occurs, including the one thrown below when no line contains a
   * checked umlaut, since that RuntimeException is caught and logged here too.
   */
  protected List<String> getLines() {
    File file = getFile();
    if (!file.exists()) {
      log.error("table file " + file.getAbsolutePath()
          + " not found");
      return null;
    }

    boolean umlauts = false;

    try {
      BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file),
          StandardCharsets.UTF_8));

      String line;
      List<String> lines = new ArrayList<>();
      while((line = r.readLine()) != null) {
        lines.add(line);
        // Once one line has matched, later lines are not tested.
        if(!umlauts) {
          // Testen, ob Umlaute korrekt eingelesen werden
          umlauts = line.contains("ö") || line.contains("ä") || line.contains("ü") || line.contains("Ü") || line.contains("Ä");
        }
        int s = lines.size();
        if(s % 500 == 0) {
          log.trace(s + " lines read");
        }
      }
      r.close();

      if(!umlauts) {
        throw new RuntimeException("no umlauts detected");
      }
      return lines;
    } catch (Exception e) {
      log.error("error when reading table file " + file.getAbsolutePath(),
          e);
      return null;
    }
  }

  public String getPrefix() {
    return "";
  }


  /**
   * Dispatch rests on the lowercased name's ending, so "DATA.CSV" goes to the CSV path and
   * "x.xlsx" to ExcelReader; any other ending, such as ".txt", yields null.
   */
  public String[][] readTable() {
    File f = getFile();
    String[][] table = null;
    String fn = f.getName().toLowerCase();
    if(fn.endsWith("csv")) {
      table = readTableCSV();
    } else if(fn.endsWith("xls") || fn.endsWith("xlsx")) {
      table = ExcelReader.read(f);
    }
    return table;
  }

  /**
   * Splits each line with the subclass separator outside quotes and keeps trimmed cells, leaving
   * blank ones null. The first line fixes the width; a longer later row throws, shorter rows keep
   * their own length. With ';', first line "a;b;c" sets width 3, "x;;z" becomes {"x", null, "z"},
   * and "1;2;3;4" throws IllegalArgumentException.
   */
  public String[][] readTableCSV() {
    List<String> lines = getLines();
    if(lines == null) {
      return null;
    }
    String[][] arr = new String[lines.size()][];

    int cols = -1;
    // Counts non-empty cells for trace logging only.
    int elemSize = 0;
    int colSize = -1;

    for(int i = 0; i < lines.size(); i++) {
      if(i != 0 && (i % 500 == 0)) {
        log.trace(elemSize + " elements read" + " in " + i + " lines");
      }
      String line = lines.get(i);
      String[] elements = IDAStringOperations.splitStringOutsideQuotes(line,getColumnSeparator());

      if(colSize == -1) {
        colSize = elements.length;
      } else if(colSize < elements.length) {
        throw new IllegalArgumentException("illegal columns size " + elements.length + " in row " + (i + 1) + " (expected columns by header:" + colSize + ")");
      }

      if(cols == -1) {
        cols = elements.length;
      } else if(elements.length > cols) {
        throw new IllegalArgumentException("Row/line " + (i + 1) + "has wrong column count"
            + elements.length
            + " (expected:" + cols + "), row:" + line);
      }
      int ec = elements.length;
      arr[i] = new String[ec];
      for(int j = 0; j < ec; j++) {
        String trimmed = elements[j].trim();
        if(!trimmed.isEmpty()) {
          arr[i][j] = trimmed;
          elemSize++;
        }
      }
    }

    return arr;
  }

  /**
   * Uses the Ostermiller CSVParser with a tab delimiter, so quoting follows that parser rather
   * than splitStringOutsideQuotes. Returns null when the file is missing or parsing throws.
   */
  public String[][] readTableTabSeparated() {
    File file = getFile();
    if (!file.exists()) {
      log.error("table file " + file.getAbsolutePath()
          + " not found");
      return null;
    }

    try {
      CSVParser cp = new CSVParser(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
      cp.changeDelimiter('\t');

      return cp.getAllValues();
    } catch (Exception e) {
      log.error("error when reading table file " + file.getAbsolutePath(), e);
      return null;
    }
  }



  /**
   * Wenn mehr als ein Header, wird immer der Spaltenname der
   * nächsten Header-Zeile übernommen, der nicht null ist
   */
  public String[] getHeader(final String[][] tableHeaders) {
    // The width comes from the first header row. At most the first ten rows are merged column by
    // column, later non-null names replacing earlier ones.
    String[] finalHeader = new String[tableHeaders[0].length];
    for (int rowIdx = 0; rowIdx < Math.min(tableHeaders.length, 10); rowIdx++) {
      String[] row = tableHeaders[rowIdx];
      for (int i = 0; i < row.length; i++) {
        String col = row[i];
        if (col != null) {
          String newValue = col.trim();
          // A name starting or ending with "Neu" only fills an empty column, never replacing an
          // earlier name.
          if (finalHeader[i] == null || (!newValue.startsWith("Neu") && !newValue.endsWith("Neu"))) {
            if (newValue != null) {
              newValue = newValue.replace("  ", " ").replace('\u2028', ' ');
            }
            finalHeader[i] = newValue;
          }
        }
      }
    }

    // Equal names are numbered in column order: {"A","B","A"} becomes {"A1","B","A2"}. Renamed
    // later columns no longer match, so each group is numbered once.
    for (int i = 0; i < finalHeader.length; i++) {
      String col = finalHeader[i];
      if (col != null) {
        Set<Integer> indizedWithSameColName = new TreeSet<>();
        for (int j = i + 1; j < finalHeader.length; j++) {
          String fh = finalHeader[j];
          if (fh != null && fh.equals(col)) {
            indizedWithSameColName.add(j);
          }
        }
        if (!indizedWithSameColName.isEmpty()) {
          indizedWithSameColName.add(i);
          int counter = 1;
          for (int sameColIdx : indizedWithSameColName) {
            finalHeader[sameColIdx] = finalHeader[sameColIdx] + counter;
            counter++;
          }
        }
      }
    }
    validateHeaderColumns(finalHeader);
    return finalHeader;
  }

  /**
   * Returns null when no table could be read; the cast is unchecked.
   */
  public List<B> readBeans() {
    String[][] table = readTable();
    if(table == null) {
      return null;
    }
    ParseBeansDataLoader dl = new ParseBeansDataLoader(null);
    List<IDABean> beans = dl.parseTable(table, this);
    return (List<B>) (List) beans;
  }

  /**
   * Maps header names to row r's values in column order. Columns beyond the header are dropped
   * with a warning listing them. Null, blank and "-" values get no entry.
   */
  public Map<String, String> readBeanMap(int r, String[] header, String[] columns) {
    Map<String, String> beanMap = new LinkedHashMap<>();
    int max = columns.length;
    if(columns.length > header.length) {
      max = header.length;
      StringBuilder sb = new StringBuilder();
      for(int i = header.length; i < columns.length; i++) {
        sb.append(columns[i]).append(";");
      }
      log.warn("cutting off " + (columns.length - header.length)
          + " columns in row " + r + ":" + sb.toString());
    }
    for(int c = 0; c < max; c++) {
      String val = columns[c];
      if(val != null && !val.trim().isEmpty() && !val.trim().equals("-")) {
        String head = header[c];
        // When two columns share a name the later value wins; differing values only log a warning.
        if(beanMap.containsKey(head)) {
          if(!beanMap.get(head).equals(val)) {
            log.warn("Problem in Zeile " + r + ": Zwei gleichnamige Spalten (" + head + ") enthalten unterschiedliche Werte");
          }
        }
        beanMap.put(head, val);
      }
    }
    return beanMap;
  }

  public abstract Class<B> getBeanClass();

  public abstract B readBean(Map<String,String> beanMap, int r);

  public void linkAll() {
  }

  public void logResult() {
  }

  public boolean isInitialized() {
    return false;
  }

  public abstract int getNrOfHeaderColumns();

  /**
   * Called at the end of getHeader with the final names; the default accepts any header.
   */
  protected boolean validateHeaderColumns(String[] header) {
    return true;
  }
}
