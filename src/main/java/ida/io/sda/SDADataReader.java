package ida.io.sda;

/**
 * Reader für sda-Inhalte.
 */
public interface SDADataReader {

    /**
     * The character set used to decode sda content, the DOS code page 850.
     */
    public static final String SDA_ENCODING = "CP850";

    /**
     * Erzeugt einen Reader
     * 
     * @return Erfolgsmeldung
     */
    public boolean openReader();

    /**
     * Schliesst den Reader
     * 
     * @return Erfolgsmeldung
     */
    public boolean closeReader();

    /**
     * Liest die Daten von sda
     * 
     * @return Erfolgsmeldung
     */
    public boolean readData();

    /**
     * Liest den Header
     * 
     * @return Erfolgsmeldung
     */
    public boolean readHeader();
}
