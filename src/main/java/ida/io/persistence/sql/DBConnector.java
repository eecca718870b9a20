/*
 * Opens and holds a single JDBC connection whose location is read from a supplier on every
 * attempt, building the JDBC URL and connection properties from DatabaseConfig. openConnection
 * resolves the path, loads the driver class and connects. Any failure goes to
 * handleConnectionError, which may retry once with a fallback login or show a dialog that can open
 * the settings and try again. The connection runs with auto-commit off, so changes stay pending
 * until commit or rollback. A lazily created DBOperations shares this connector, and
 * closeConnection empties its statement caches before closing.
 */
package ida.io.persistence.sql;

import ida.base.config.IdaPathOrUrl;
import ida.base.config.PathVariableResolver;
import ida.base.gui.basement.UMH;
import ida.base.gui.basement.WindowTools;
import ida.config.database.DBCKeys;
import ida.config.database.DatabaseConfig;
import ida.gui.basement.MainFrameControl;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import tf.base.Trans;

public final class DBConnector {

    private static final Logger log = Logger.getLogger(DBConnector.class);

    private static final Trans DB_SETTINGS = new Trans("DB_SETTINGS", "Verbindungseinstellungen öffnen");

    private static final Trans ERROR_IN_DATABASE_CONNECTION = new Trans("ERROR_IN_DATABASE_CONNECTION", "Problem mit Datenbank");
    private static final Trans DISCONNECT_UNSUCCESSFUL = new Trans("DISCONNECT_UNSUCCESSFUL", "Verbindungstrennung fehlgeschlagen!");
    private static final Trans COULD_NOT_OPEN_DB_CONNECTION = new Trans("COULD_NOT_OPEN_DB_CONNECTION", "Konnte Datenbankverbindung nicht öffnen");
    private static final Trans CONNECTION_WITH_X_FAILED = new Trans("CONNECTION_FAILED", "Verbindung mit '%s' fehlgeschlagen");
    private static final Trans DRIVER_CLASS_NOT_FOUND = new Trans("DRIVER_CLASS_NOT_FOUND", "Datenbanktreiberklasse '%s' wurde nicht gefunden");
    public static final Trans CANNOT_FIND_DB_FILE = new Trans("CANNOT_FIND_DB_FILE", "Datenbankdatei unter %s nicht gefunden.");

    private static final Trans COULD_NOT_REACH_FIREBIRD = new Trans("COULD_NOT_REACH_FIREBIRD", "Der Datenbankserver Firebird konnte nicht unter %s erreicht werden.");
    private static final Trans DATABASE_FILE_PRESENT = new Trans("DATABASE_FILE_PRESENT",
            "Die lokale Datenbankdatei '%s' wurde auf dem Dateisystem gefunden.");
    private static final Trans DATABASE_FILE_NOT_PRESENT = new Trans("DATABASE_FILE_NOT_PRESENT",
            "Die lokale Datenbankdatei '%s' wurde nicht auf dem Dateisystem gefunden.");

    private static final Trans LOCAL_COMPUTER = new Trans("LOCAL_COMPUTER",
            "Bitte stellen Sie sicher, dass er auf diesem Rechner installiert ist und läuft.");
    private static final Trans TARGET_COMPUTER = new Trans("TARGET_COMPUTER",
            "Bitte stellen Sie sicher, dass er auf dem Zielrechner installiert ist und läuft.");

    /**
     * Static, so the mode is shared by every connector instance, while the connection field below
     * belongs to each instance.
     */
    private static boolean readOnly = false;

    /**
     * Queried on every getPathOrUrl call, so a changed configuration takes effect on the next
     * connection attempt without building a new connector.
     */
    private final Supplier<IdaPathOrUrl> pathOrUrlSupplier;

    /**
     * Stays null until the first successful open; getConnection reopens a closed connection into
     * this same field.
     */
    private Connection con = null;

    public IdaPathOrUrl getPathOrUrl() {
        return pathOrUrlSupplier.get();
    }

    /**
     * Before the driver flag changes, pending work is rolled back when switching to read-only and
     * committed when switching to read-write, so uncommitted changes never carry over into the new
     * mode. The commit is skipped while commits are blocked. SQL errors are logged and shown
     * rather than thrown.
     */
    public void setReadOnly(boolean newReadOnly) {
        boolean old = readOnly;
        readOnly = newReadOnly;
        if (old != newReadOnly) {
            log.info("Changed DB connection mode from '" + getDBConnectionModeStr(old) + "' to '" +
                    getDBConnectionModeStr(newReadOnly) + "'");
        }
        if (con != null) {
            try {
                if (readOnly) {
                    rollback();
                } else {
                    commit();
                }
                con.setReadOnly(readOnly);
            } catch (SQLException e) {
                log.error("", e);
                UMH.error("", e);
            }
        }
    }

    public static boolean isReadOnly() {
        return readOnly;
    }

    public static String getDBConnectionModeStr() {
        return readOnly ? "read only" : "read and write";
    }

    public static String getDBConnectionModeStr(boolean readOnly) {
        return readOnly ? "read only" : "read and write";
    }

    /**
     * Passing null for both makes the private overload take user and password from DatabaseConfig.
     */
    public boolean openConnection() {
        return openConnection(null, null);
    }

    public String getConnectionURL() {
        return getPathOrUrl().getValue();
    }

    /**
     * @return the database file on the local file system, or null
     */
    public File getLocalDBFile() {
        return getPathOrUrl().toFile().orElse(null);
    }

    /**
     * Builds "jdbc:" + sub-protocol + ":" + resolved path and connects with the configured
     * properties. It returns true when a connection is already open or has just been opened.
     * Otherwise the return value comes from handleConnectionError, which can recurse back into
     * this method through a login retry or the settings dialog.
     */
    private boolean openConnection(String user, String pw) {
        // Backslashes become forward slashes before path variables are replaced, so "C:\data\x.db"
        // is handled as "C:/data/x.db".
        String urlStr = PathVariableResolver.getInstance().replaceDBIDAPath(getPathOrUrl().getValue().replace("\\", "/"));
        Matcher matcher = IdaPathOrUrl.hostAndPortWithoutProtocolPattern.matcher(urlStr);
        if (matcher.find()) {
            // The "//" prefix is added only when the host-and-port match begins at position 0; a
            // value already starting with "//", or a match later in the string, is left unchanged.
            if (matcher.start() == 0 && !urlStr.startsWith("//")) {
                urlStr = "//" + urlStr;
            }
        }

        String dClassName = DatabaseConfig.get(DBCKeys.DRIVER_CLASS);

        try {
            // Loading the class by name lets the driver register itself with DriverManager; if it
            // is missing, the error is reported and false is returned without touching the current
            // connection.
            Class.forName(dClassName);
        } catch (ClassNotFoundException e) {
            log.error(DRIVER_CLASS_NOT_FOUND.getTranslationLog(dClassName));
            UMH.error(DRIVER_CLASS_NOT_FOUND.getTranslation(dClassName));
            return false;
        }

        String subProt = DatabaseConfig.get(DBCKeys.SUB_PROTOCOL);

        // For example, sub-protocol "sqlite" and path "/data/x.db" give "jdbc:sqlite:/data/x.db".
        String connectionString = "jdbc:" + subProt + ":" + urlStr;

        Properties properties = new Properties();
        // Explicit arguments take precedence; this is how the fallback login retry replaces the
        // configured user and password.
        if (user == null) {
            user = DatabaseConfig.get(DBCKeys.USER);
        }
        properties.setProperty("user", user);
        if (pw == null) {
            pw = DatabaseConfig.get(DBCKeys.PASSWORD);
        }
        properties.setProperty("password", pw);

        // OTHERS is a ";"-separated list of key=value pairs applied after user and password, so it
        // can override them. Entries without exactly one "=" are skipped: "a=1;b;c=x=y" sets only
        // a=1.
        String others = DatabaseConfig.get(DBCKeys.OTHERS);
        if (others != null && !others.trim().isEmpty()) {
            for (String propertyString : others.split(";")) {
                String[] props = propertyString.split("=");
                if (props.length == 2) {
                    properties.setProperty(props[0], props[1]);
                }
            }
        }

        String encoding = properties.getProperty("encoding");
        // UTF8 is used only when OTHERS did not set an encoding.
        if (encoding == null) {
            properties.setProperty("encoding", "UTF8");
        }
        try {
            // With sqlite, the file must exist or the user must agree to create it. Otherwise an
            // SQLException is thrown and handled like any failed connect. The dialog appears only
            // when a file was derived and is missing.
            if (subProt.equals("sqlite")) {
                File dbFile = new IdaPathOrUrl(urlStr).toFile().orElse(null);
                if (dbFile == null || !dbFile.exists() && !doesUserAgreeToCreateNewDbFile(dbFile)) {
                    throw new SQLException("Database file '" + (dbFile == null ? urlStr : dbFile.getAbsolutePath()) + "' not found.");
                }
            }
            // An open connection is reused, so repeated calls never open a second one.
            if (con == null || con.isClosed()) {
                log.info("opening database connection to " + connectionString +
                        " with properties: {" + hidePassword(properties) + "}");
                con = DriverManager.getConnection(connectionString, properties);
                // With auto-commit off, changes become visible to other sessions only after
                // commit().
                con.setAutoCommit(false);
            }
            log.debug("established database connection to '" + connectionString + "', mode:" + getDBConnectionModeStr(readOnly));
            return true;
        } catch (RuntimeException | SQLException e) {
            return handleConnectionError(e, connectionString, urlStr, user, pw);
        }
    }

    private static final Trans CREATE_DB_QUESTION = new Trans("CREATE_TABLES_QUESTION",
            "Es wurde keine Datenbank im Pfad '%s' gefunden.\nSoll dort eine leere Datenbank angelegt werden?");
    private static final Trans CREATE_DB_QUESTION_TITLE = new Trans("CREATE_TABLES_QUESTION_TITLE", "Anlage von neuer Datenbankinstanz?");

    /**
     * Blocks on a modal yes/no dialog; closing it without choosing counts as no.
     */
    private boolean doesUserAgreeToCreateNewDbFile(File f) {
        String message = CREATE_DB_QUESTION.getTranslation(f.getAbsolutePath());
        String title = CREATE_DB_QUESTION_TITLE.getTranslation();
        int optionType = JOptionPane.YES_NO_OPTION;
        int option = JOptionPane.showConfirmDialog(WindowTools.getCurrentUserWindow(), message, title, optionType);
        return option == JOptionPane.YES_OPTION;
    }

    /**
     * Joins "key=value" pairs with ", " for the log and masks only the value of "password", giving
     * for example "user=admin, password=*****, encoding=UTF8".
     */
    private String hidePassword(Properties properties) {
        return properties.keySet().stream()
                .map(String::valueOf)
                .map(key -> hidePassword(key, properties.getProperty(key)))
                .collect(Collectors.joining(", "));
    }

    private String hidePassword(String key, String value) {
        if (key.equals("password")) {
            value = "*****";
        }
        return key + "=" + value;
    }

    /**
     * Decision order: a login failure is first retried with a fixed fallback login, unless that
     * login was already used, which stops the recursion after one retry. An open-file failure adds
     * whether the local file exists. A connection failure gets its own message. Anything else gets
     * the generic message. Every branch except a successful retry can end in askUserSettings.
     */
    private boolean handleConnectionError(Exception e, String connectionString, String url, String user, String pw) {
        if (e instanceof SQLException && isLoginException((SQLException) e)) {
            if (!(user.toLowerCase().equals("sysdba") && pw.equals("masterkey"))) {
                log.debug("configured login not defined, trying standard login SYSDBA/masterkey");
                return openConnection("SYSDBA", "masterkey");
            }
        }

        log.warn(ERROR_IN_DATABASE_CONNECTION.getTranslationLog() + ": "
                + CONNECTION_WITH_X_FAILED.getTranslationLog(connectionString), e);

        StringBuilder msg = new StringBuilder();
        msg.append(ERROR_IN_DATABASE_CONNECTION.getTranslation());
        msg.append(": ");
        msg.append(CONNECTION_WITH_X_FAILED.getTranslation(connectionString));

        if (e instanceof SQLException) {
            SQLException sqlException = (SQLException) e;
            if (isOpenFileException(sqlException)) {
                log.debug("Detected open file exception");
                File f = getLocalDBFile();
                // The file note is added only when the configured location maps to a local file.
                if (f != null) {
                    msg.append("\n");
                    if (!f.exists()) {
                        msg.append(DATABASE_FILE_NOT_PRESENT.getTranslation(f.getAbsolutePath()));
                    } else {
                        msg.append(DATABASE_FILE_PRESENT.getTranslation(f.getAbsolutePath()));
                    }
                }
            } else if (isConnectionException(sqlException)) {
                log.debug("Detected connection exception");
                // This replaces the generic message built above rather than adding to it.
                return handleConnectionException(url, e);
            }
        }
        return askUserSettings(msg.toString(), e);
    }

    private boolean handleConnectionException(String url, Exception e) {
        StringBuilder sb = new StringBuilder();
        sb.append(COULD_NOT_REACH_FIREBIRD.getTranslation(url));
        sb.append("\n");
        if (url.contains("localhost") || url.contains("127.0.0.1")) {
            sb.append(LOCAL_COMPUTER.getTranslation());
        } else {
            sb.append(TARGET_COMPUTER.getTranslation());
        }
        sb.append("\n");

        return askUserSettings(sb.toString(), e);
    }

    /**
     * Shows the error with one extra option. Only when the user picks it is the database config
     * dialog opened and a new connection attempted with the saved values, and that result is
     * returned. Any other answer or dismissal gives false. Because the new attempt can fail and
     * come back here, the user can loop through the settings until it connects or they give up.
     */
    private boolean askUserSettings(String msg, Exception e) {
        String openDBSettings = DB_SETTINGS.getTranslation();
        String opt = UMH.ask(Level.ERROR, msg, e, false, openDBSettings);
        if (opt != null && opt.equals(openDBSettings)) {
            MainFrameControl.openConfigDialog(DatabaseConfig.getInstance(), true, true);
            return openConnection();
        }
        return false;
    }

    /**
     * Each of the three checks compares the driver's vendor error code with one fixed value;
     * exceptions with other codes get the generic message.
     */
    private boolean isConnectionException(SQLException e) {
        return e.getErrorCode() == 335544721;
    }

    private boolean isLoginException(SQLException e) {
        return e.getErrorCode() == 335544472;
    }

    private boolean isOpenFileException(SQLException e) {
        return e.getErrorCode() == 335544344;
    }

    /**
     * Opens lazily and reopens a closed connection. It may return null when opening fails or is
     * cancelled. If the isClosed check itself throws, it returns the existing connection after
     * warning.
     */
    public Connection getConnection() {
        if (con == null) {
            openConnection();
        } else {
            try {
                if (con.isClosed()) {
                    openConnection();
                }
            } catch (SQLException e) {
                log.warn(COULD_NOT_OPEN_DB_CONNECTION.getTranslationLog(), e);
                UMH.warn(COULD_NOT_OPEN_DB_CONNECTION.getTranslation(), e);
            }
        }
        return con;
    }

    /**
     * The statement caches are emptied first because their statements were prepared on this
     * connection. The field is not reset, and getConnection later detects the closed state and
     * reopens. Returns true when nothing was open.
     */
    public boolean closeConnection() {
        if (con != null) {
            try {
                if (operations != null) {
                    operations.clearCache();
                }
                con.close();
                return true;
            } catch (SQLException e) {
                log.error(ERROR_IN_DATABASE_CONNECTION.getTranslationLog() + ": "
                        + DISCONNECT_UNSUCCESSFUL.getTranslationLog(), e);
                UMH.error(ERROR_IN_DATABASE_CONNECTION.getTranslation() + ": "
                        + DISCONNECT_UNSUCCESSFUL.getTranslation(), e);
                return false;
            }
        }
        return true;
    }

    public void rollback() {
        try {
            // Failures here are only logged, not shown to the user.
            if (con != null) {
                con.rollback();
            }
        } catch (Exception e) {
            log.error("error when trying to commit", e);
        }
    }

    public void commit() {
        // While blocked, this returns at once and changes stay pending until a later commit after
        // unblocking, or a rollback.
        if (blockCommits) {
            return;
        }
        long start = System.currentTimeMillis();
        try {
            if (con != null && !con.getAutoCommit()) {
                con.commit();
            }
        } catch (Exception e) {
            log.error("error when trying to commit", e);
            UMH.error(ERROR_IN_DATABASE_CONNECTION.getTranslation(), e);
        }
        log.trace("finish committing db changes in " + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * When true, commit() does nothing, so several operations that each call commit can run as one
     * transaction until commits are unblocked and commit is called again.
     */
    private boolean blockCommits = false;

    public boolean isBlockCommits() {
        return blockCommits;
    }

    public void setBlockCommits(boolean blockCommits) {
        this.blockCommits = blockCommits;
    }

    private DBOperations operations;

    /**
     * Created once and reused, so its statement caches live as long as this connector.
     */
    public DBOperations getDBOperations() {
        if (operations == null) {
            operations = new DBOperations(this);
        }
        return operations;
    }

    public DBConnector(Supplier<IdaPathOrUrl> pathOrUrlSupplier) {
        this.pathOrUrlSupplier = pathOrUrlSupplier;
    }
}
