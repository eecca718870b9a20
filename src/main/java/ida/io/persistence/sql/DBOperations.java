/*
 * Runs SQL through the connection of one DBConnector and turns results into String matrices.
 * Prepared statements can be kept in two caches: one keyed by query text and one keyed by the SQL
 * file they were read from. Both are emptied by clearCache, which the connector calls before
 * closing. Static helpers execute a statement, fetch its result set and read every row, trimming
 * text and reading BLOB columns as text. SQL errors are logged and mostly shown to the user, and
 * callers get null or false instead of an SQLException.
 */
package ida.io.persistence.sql;

import ida.base.gui.basement.UMH;
import ida.base.io.IDAFileReader;

import java.io.File;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class DBOperations {

    private static final Logger log = Logger.getLogger(DBOperations.class);

    private static final Trans SQL_PREPARE_ERROR = new Trans("SQL_PREPARE_ERROR", "Fehler bei Vorkompilierung des SQL-Statements:\n%s");
    private static final Trans SQL_ERROR_EXECUTE_PREPARED = new Trans("SQL_ERROR_EXECUTE_PREPARED",
            "Fehler bei Ausführung eines vorkompilierten SQL-Statements:\n%s");

    private static final Trans ERROR_WHEN_ANALYSING_RESULT_SET = new Trans("ERROR_WHEN_ANALYSING_RESULT_SET",
            "Fehler beim Analysieren des Ergebnisses einer SQL-Anfrage (Zeile %d von %s):\n%s");
    private static final Trans UNKNOWN = new Trans("UNKNOWN", "unbekannt");

    private final DBConnector connector;

    public static String[][] executeToMatrix(PreparedStatement ps, String query) {
        // -1 means the expected row count is unknown, which turns off the row-count warning.
        return executeToMatrix(ps, query, -1);
    }

    /**
     * Returns null when execution fails, when the statement yields no result set, and when it
     * yields zero rows, because toMatrix maps an empty list to null.
     */
    public static String[][] executeToMatrix(PreparedStatement ps, String query, int expectedRowCount) {
        ResultSet rs = DBOperations.executeWithResult(ps, query);
        if (rs == null) {
            return null;
        }
        return resultAsMatrix(rs, expectedRowCount, query);
    }

    public DBOperations(DBConnector connector) {
        this.connector = connector;
    }

    /**
     * Keyed by exact query text; a cached statement is shared by every caller using that text, and
     * closeStatement removes it again when it is closed.
     */
    private final Map<String, PreparedStatement> psCache = new HashMap<>();

    /**
     * With useCache false, a new statement is prepared on every call and the caller owns it.
     * Returns null when there is no connection or when preparation fails, since s then stays null.
     */
    public PreparedStatement prepareStatement(String query, boolean useCache) {
        PreparedStatement s = null;
        if (useCache) {
            s = psCache.get(query);
        }
        if (s == null) {
            try {
                Connection c = connector.getConnection();
                if (c != null) {
                    s = c.prepareStatement(query);
                    if (useCache) {
                        psCache.put(query, s);
                    }
                } else {
                    return null;
                }
            } catch (SQLException e) {
                log.error(SQL_PREPARE_ERROR.getTranslationLog(query), e);
                UMH.error(SQL_PREPARE_ERROR.getTranslation(query), e);
            }
        }
        return s;
    }

    /**
     * Also returns null when the statement produced an update count, because JDBC getResultSet
     * gives null in that case.
     */
    public static ResultSet executeWithResult(PreparedStatement ps, String query) {
        if (execute(ps, query)) {
            try {
                return ps.getResultSet();
            } catch (SQLException e) {
                log.error(SQL_ERROR_EXECUTE_PREPARED.getTranslationLog(query), e);
                UMH.error(SQL_ERROR_EXECUTE_PREPARED.getTranslation(query), e);
                return null;
            }
        }
        return null;
    }

    public static boolean execute(PreparedStatement ps, String query) {
        // A null statement, for example from a failed prepare, quietly gives false without a
        // second error message.
        if (ps == null) {
            return false;
        }
        try {
            ps.execute();
            return true;
        } catch (Throwable e) {
            log.error(SQL_ERROR_EXECUTE_PREPARED.getTranslationLog(query), e);
            UMH.error(SQL_ERROR_EXECUTE_PREPARED.getTranslation(query), e);
            return false;
        }
    }

    /**
     * Reads all remaining rows into String arrays, one cell per column, until the result set ends
     * or is closed. Returns null when there are no rows or an SQLException occurs.
     */
    public static String[][] resultAsMatrix(ResultSet rs, int rowCount, String query) {
        int currentRow = -1;
        try {
            // Initial capacity of 5 when the row count is unknown.
            List<String[]> rowList = new ArrayList<>(rowCount != -1 ? rowCount : 5);

            int cols = rs.getMetaData().getColumnCount();

            ResultSetMetaData rsMetaData = rs.getMetaData();
            Set<Integer> blobColsSet = null;
            // BLOB columns are found by type names starting with "BLOB" and stored as zero-based
            // indexes to match the row arrays. For column types INTEGER, BLOB..., VARCHAR, the set
            // is {1}.
            for (int i = 1; i <= rsMetaData.getColumnCount(); i++) {
                String typeName = rsMetaData.getColumnTypeName(i);
                if (typeName != null && typeName.startsWith("BLOB")) {
                    if (blobColsSet == null) {
                        blobColsSet = new HashSet<>();
                    }
                    blobColsSet.add(i - 1);
                }
            }
            while (!rs.isClosed() && rs.next()) {
                currentRow = rs.getRow();
                String[] row = getRowFromResult(rs, blobColsSet, cols);
                if (row != null) {
                    rowList.add(row);
                }
            }

            // Warns when fewer rows than expected were read. For rowCount 10 with 7 rows,
            // currentRow 7 is below 10, so it warns. For -1 both tests fail, because a list size
            // is never below -1.
            if (((rowCount != -1 && rowCount != 0) && currentRow < rowCount) || rowList.size() < rowCount) {
                log.warn("Expected row count of " + rowCount + " was not reached when analysing result set. Abort at row " + currentRow);
            }

            return toMatrix(rowList);
        } catch (SQLException e) {
            // currentRow is still -1 when the failure happens before the first row.
            log.error(ERROR_WHEN_ANALYSING_RESULT_SET.getTranslationLog(currentRow,
                    (rowCount != -1 ? rowCount : UNKNOWN.getTranslationLog()), query), e);
            UMH.error(ERROR_WHEN_ANALYSING_RESULT_SET.getTranslation(currentRow,
                    (rowCount != -1 ? rowCount : UNKNOWN.getTranslation()), query), e);
            return null;
        }
    }

    /**
     * Returns null if the result set is already closed. If it closes partway through a row, the
     * remaining cells stay null. Text values are trimmed, and SQL NULL stays null.
     */
    private static String[] getRowFromResult(ResultSet rs, Set<Integer> blobCols, int colCount) throws SQLException {
        String[] row = new String[colCount];
        if (rs.isClosed()) {
            return null;
        }
        for (int c = 0; c < colCount && !rs.isClosed(); c++) {
            int rsIdx = c + 1;
            if (blobCols != null && blobCols.contains(c)) {
                if (rs.isClosed()) {
                    return row;
                }
                String blobStr = getBlob(rs, rsIdx);
                if (blobStr != null) {
                    row[c] = blobStr;
                }
            } else {
                String s = rs.getString(rsIdx);
                row[c] = s != null ? s.trim() : null;
            }
        }
        return row;
    }

    // set once the driver rejects getBlob, from then on blobs are read via getBytes
    private static boolean askBlobAsBytes = false;

    /**
     * The first SQLFeatureNotSupportedException switches the static flag and retries once with
     * getBytes. Any other failure, or a failure in byte mode, logs and gives null for that cell.
     * The bytes are decoded with the platform default charset and trimmed.
     */
    private static String getBlob(ResultSet rs, int rsIdx) {
        byte[] bytes = null;
        try {
            if (askBlobAsBytes) {
                bytes = rs.getBytes(rsIdx);
            } else {
                Blob b = rs.getBlob(rsIdx);
                if (b != null) {
                    bytes = b.getBytes(1, (int) b.length());
                }
            }
        } catch (SQLException e) {
            if (askBlobAsBytes || !(e instanceof SQLFeatureNotSupportedException)) {
                log.warn("", e);
                return null;
            }
            askBlobAsBytes = true;
            return getBlob(rs, rsIdx);
        }
        if (bytes != null) {
            return (new String(bytes)).trim();
        } else {
            return null;
        }
    }

    /**
     * An empty list gives null, so callers get the same value for "no rows" as for an error. The
     * second dimension comes from the first row, but each row is then replaced by the list's own
     * array.
     */
    private static String[][] toMatrix(List<String[]> rowList) {
        if (rowList == null) {
            return null;
        }
        if (rowList.isEmpty()) {
            return null;
        }
        String[][] m = new String[rowList.size()][rowList.get(0).length];
        for (int i = 0; i < m.length; i++) {
            m[i] = rowList.get(i);
        }
        return m;
    }

    /**
     * Closes the statement, then removes it from the query cache or else from the file cache,
     * matching by identity. Returns false only when close throws.
     */
    public boolean closeStatement(Statement s) {
        try {
            s.close();
            boolean deleted = deleteFromPsCache(s);
            if (!deleted) {
                for (File keyFile : preparedFileStatements.keySet()) {
                    PreparedStatementWithQuery psq = preparedFileStatements.get(keyFile);
                    if (psq.getPs() == s) {
                        preparedFileStatements.remove(keyFile);
                        // Leaving the loop right after remove avoids continuing to iterate over
                        // the changed key set.
                        break;
                    }
                }
            }
            return true;
        } catch (SQLException e) {
            log.error("error when trying to close result set", e);
        }
        return false;
    }

    private boolean deleteFromPsCache(Statement statement) {
        // Linear search by reference; returning right after remove keeps the loop from touching
        // the changed key set.
        for (String key : psCache.keySet()) {
            PreparedStatement ps = psCache.get(key);
            if (ps == statement) {
                psCache.remove(key);
                return true;
            }
        }
        return false;
    }

    /**
     * Only drops the references; the cached statements themselves are not closed here.
     */
    public void clearCache() {
        psCache.clear();
        preparedFileStatements.clear();
    }

    /**
     * Keeps the SQL text with its statement so error messages can name the query; rs is filled in
     * only by executeFileQueryWithResult.
     */
    public static class PreparedStatementWithQuery {
        private final PreparedStatement ps;
        private final String query;
        private ResultSet rs;

        public PreparedStatementWithQuery(PreparedStatement ps, String query) {
            this.ps = ps;
            this.query = query;
        }

        public PreparedStatement getPs() {
            return ps;
        }

        public String getQuery() {
            return query;
        }

        public ResultSet getRs() {
            return rs;
        }

        public void setRs(ResultSet rs) {
            this.rs = rs;
        }
    }

    /**
     * Holds only entries whose statement was prepared successfully.
     */
    private final Map<File, PreparedStatementWithQuery> preparedFileStatements = new HashMap<>();

    /**
     * The statement is always prepared without the query cache, so it belongs either to the file
     * cache or to the caller. Returns null when the file cannot be read, but the wrapper can hold
     * a null statement if preparation failed.
     */
    private PreparedStatementWithQuery prepareStatement(File sqlFile) {
        String query = IDAFileReader.read(sqlFile);
        if (query == null) {
            return null;
        }
        return new PreparedStatementWithQuery(prepareStatement(query, false), query);
    }

    private PreparedStatementWithQuery getPreparedStatementForFile(File sqlFile, boolean useCache) {
        // A null or missing file gives null without any message.
        if (sqlFile == null || !sqlFile.exists()) {
            return null;
        }
        PreparedStatementWithQuery ps = null;
        if (useCache) {
            ps = preparedFileStatements.get(sqlFile);
        }
        if (ps == null) {
            ps = prepareStatement(sqlFile);
            if (useCache && ps != null && ps.getPs() != null) {
                preparedFileStatements.put(sqlFile, ps);
            }
        }
        return ps;
    }

    public boolean executeFileQuery(File sqlFile, boolean closeAfter) {
        // Caching is the inverse of closeAfter: a statement closed right after use is not cached,
        // while a kept statement is reused on the next call for the same file.
        PreparedStatementWithQuery psq = getPreparedStatementForFile(sqlFile, !closeAfter);
        if (psq == null) {
            return false;
        }
        boolean ret = DBOperations.execute(psq.getPs(), psq.getQuery());
        if (closeAfter && psq.getPs() != null) {
            closeStatement(psq.getPs());
        }
        return ret;
    }

    /**
     * Always prepares a new uncached statement, so the caller owns the statement and its result
     * set and must close them; closeStatement simply closes it, because neither cache holds it.
     * Returns null when execution fails or the result set cannot be fetched.
     */
    public PreparedStatementWithQuery executeFileQueryWithResult(File sqlFile) {
        PreparedStatementWithQuery psq = getPreparedStatementForFile(sqlFile, false);
        if (psq == null) {
            return null;
        }
        if (DBOperations.execute(psq.getPs(), psq.getQuery())) {
            try {
                ResultSet rs = psq.getPs().getResultSet();
                psq.setRs(rs);
                return psq;
            } catch (SQLException e) {
                log.error("error when fetching result set from procompiled statement", e);
            }
        }
        return null;
    }
}
