package ida.io.external_table.idatable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Wandelt in txt tabulator-getrennte Tabellen in csv-ähnliche Formate.
 *
 * Erzeugt quasi eine csv-Datei, welche jedoch anders als csv Zeilenumbrüche als Umbruch in der Zelle übernimmt.
 */
public class TxtToCSVTransformer
{
    private static final Logger log = Logger.getLogger(TxtToCSVTransformer.class);

    /**
     * Wandelt eine .txt-Datei ins .csv-Format, wobei jede Person in einer Zeile zusammengefasst wird
     * @param unicodeTxtFile Quelldatei in UTF-16
     * @param csvTargetFile Zieldatei in UTF-8
     * @param maxLines maximale Anzahl zu lesender Zeilen, null für alle
     * @return true wenn erfolgreich, false sonst
     */
    public static boolean toCSV(File unicodeTxtFile, File csvTargetFile, Integer maxLines)
    {
        List<String> orig = readFile(unicodeTxtFile, maxLines);
        if (orig == null || orig.isEmpty())
            return false;

        List<String> target = new ArrayList<String>(orig.size());
        // The first line is the header and always opens the first record, so continuation lines
        // before the first person line are appended to it.
        StringBuilder targetLine = new StringBuilder(orig.get(0).replace('\t', ';'));

        for (int i = 1; i < orig.size(); i++)
        {
            String origLine = orig.get(i);
            String semiLine = origLine.replace('\t', ';');

            if (isNewPersonLine(semiLine))
            {
                target.add(targetLine.toString());
                targetLine = new StringBuilder();
            }
            else
                targetLine.append("\\n");

            targetLine.append(semiLine);
        }
        target.add(targetLine.toString());

        return writeFile(csvTargetFile, target);
    }

    /**
     * A line starts a new person when its first two cells consist of digits only, e.g.
     * "12;3;Name". Empty cells also pass, so a line starting with ";;" starts a record.
     */
    private static boolean isNewPersonLine(String semiLine)
    {
        int first = semiLine.indexOf(';');
        if (first == -1)
            return false;

        String cell1 = semiLine.substring(0, first);
        if (!isDigitsOnly(cell1))
            return false;

        int second = semiLine.indexOf(';', first + 1);
        if (second == -1)
            return false;

        String cell2 = semiLine.substring(first + 1, second);
        return isDigitsOnly(cell2);
    }

    private static boolean isDigitsOnly(String s)
    {
        for (int i = 0; i < s.length(); i++)
            if (!Character.isDigit(s.charAt(i)))
                return false;

        return true;
    }

    private static boolean writeFile(File file, List<String> lines)
    {
        BufferedWriter writer = null;

        try
        {
            FileOutputStream fos = new FileOutputStream(file);
            // Output is UTF-8 with "\n" line endings regardless of platform.
            writer = new BufferedWriter(new OutputStreamWriter(fos, StandardCharsets.UTF_8));
            for (String line : lines)
            {
                writer.write(line);
                writer.write("\n");
            }
            return true;
        }
        catch (Throwable t)
        {
            log.error("error writing luetgendorff csv file", t);
        }
        finally
        {
            if (writer != null) try { writer.close(); } catch (IOException e) { log.error("cannot close file writer", e); }
        }

        return false;
    }

    /**
     * liest zeilenweise ein File ein und speichert alles in einer String-ArrayList
     * bricht bei maxLines ab
     * Bei Exceptions wird null geliefert
     * @param file
     * @param maxLines
     * @return
     */
    private static List<String> readFile(File file, Integer maxLines)
    {
        BufferedReader reader = null;

        try
        {
            FileInputStream fis = new FileInputStream(file);
            // Java's UTF_16 charset reads a byte-order mark and assumes big-endian when there is
            // none.
            reader = new BufferedReader(new InputStreamReader(fis, StandardCharsets.UTF_16));
            // A negative maxLines makes the ArrayList constructor throw, which is caught and
            // yields null.
            List<String> strList = new ArrayList<String>(maxLines != null ? maxLines : 9000);
            String line;

            int lineIdx = 0;
            while ((line = reader.readLine()) != null)
            {
                strList.add(line);
                lineIdx++;
                // The limit is checked after adding, so a maxLines of 0 still returns one line.
                if (maxLines != null && lineIdx >= maxLines)
                    break;
            }

            return strList;
        }
        catch (Throwable t)
        {
            log.error("error reading luetgendorff unicode txt file", t);
        }
        finally
        {
            if (reader != null) try { reader.close(); } catch (IOException e) { log.error("cannot close file reader", e); }
        }

        return null;
    }


}
