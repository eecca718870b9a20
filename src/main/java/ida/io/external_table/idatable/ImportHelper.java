/*
 * Splits table cell text into parts and logs numbered import warnings. Callers in this package set
 * the static currentRowId and currentBeanId before logging, so each warning names the row and
 * instrument being processed. Both logWarn and logWarnings raise the shared warnings counter.
 * getWarn builds each logWarn message from the caller's file and line, the counter and the
 * non-null locators, and also counts warnings per column and protocol entry pair in warningsMap.
 */
package ida.io.external_table.idatable;

import ida.protocols.ProtocolEntry;
import ida.util.Pair;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class ImportHelper {

    private static final Logger log = Logger.getLogger(ImportHelper.class);
    static String currentRowId;
    static String currentBeanId;
    private static int warnings = 0;

    private static final Map<Pair<String, ProtocolEntry>, Integer> warningsMap  = new HashMap<>();



    /**
     * Each entry is written for use inside a regex character class: the hyphen is escaped to stay
     * literal, "\\n" matches a newline and the plus is escaped.
     */
    private static final String[] separators = {"/", "\\-", "x", "\\n", ";", "\\+"};

    /**
     * Example: "12/13 x 4" splits on the slash and the x into "12", "13", "4" after trimming. A
     * lowercase x splits anywhere, not only between numbers. A leading separator yields an empty
     * first element, while String.split drops trailing empty ones.
     */
    static List<String> split(final String str){

        final String seps = Arrays.stream(separators).map(o->String.valueOf(o)).collect(
                Collectors.joining(""));
        String splitRegex = "[" + seps +"]";

        return Arrays.stream(str.split(splitRegex)).map(String::trim)
                .collect(Collectors.toList());
    }

    static void logWarn(ProtocolEntry pe, String column, String warnMessage, Object... args) {
        warnings++;
        log.warn(getWarn(pe, column, warnMessage, args));
    }

    static void logWarnings(final List<String> warningMessages){
        for (String warn : warningMessages) {
            warnings++;
            log.warn(warn);
        }
    }

    static String getWarn(ProtocolEntry pe, String column, String warnMessage, Object... args) {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        // Frame 0 is getStackTrace and frame 1 is getWarn. The loop skips logWarn frames among
        // indices 2 to 4, so a call through logWarn reports frame 3, its caller, and a direct call
        // reports frame 2.
        StackTraceElement ste = sts[1];
        for (int i = 2; i < 5; i++) {
            ste = sts[i];
            if (!ste.getMethodName().startsWith("logWarn")) {
                break;
            }
        }
        sb.append("(").append(ste.getFileName()).append(":").append(ste.getLineNumber()).append(") ");

        // logWarn raises the counter before calling here, so the number shown is that warning's
        // ordinal.
        sb.append(warnings).append(".");
        final Map<String, String> problemLocators = new LinkedHashMap<>();

        problemLocators.put("row", currentRowId);
        problemLocators.put("column", column != null ? column.replace("\n", "\\n") : null);
        problemLocators.put("instrument", currentBeanId);
        problemLocators.put("protocolEntry", pe != null ? pe.getID() : null);

        // Only warnings that know both their column and their protocol entry are tallied;
        // computeIfAbsent seeds a new pair with 0 before it is raised to 1.
        if(column != null && pe != null){
            Pair<String,ProtocolEntry> key = Pair.of(column,pe);
            final Integer count = warningsMap.computeIfAbsent(key, e->0);
            warningsMap.put(key, count + 1);

        }

        String locators = problemLocators.entrySet().stream().
                filter(e -> e.getValue() != null).
                map(e -> e.getKey() + "=" + e.getValue()).
                collect(Collectors.joining(", "));

        if (locators != null) {
            sb.append(String.format("Problem in %s: ", locators));
        }

        // warnMessage is a String.format pattern, so a literal percent sign in it must be written
        // as %%.
        sb.append(String.format(warnMessage, args));
        return sb.toString();
    }

    public static int getWarnings() {
        return warnings;
    }

    public static Map<Pair<String,ProtocolEntry>, Integer> getWarningsMap() {
        return warningsMap;
    }
}
