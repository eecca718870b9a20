/*
 * Pairs two archive keys with the column header text each is read from in an instrument import
 * table.
 */
package ida.io.external_table.idatable;

public enum InstrumentImportTableKeys {
    HANUSCH_ARCHIVE("Archiv Brenner No."),
    SEIDL_ARCHIVE("Ahrens Archiv");

    private final String tableColName;

    public String getTableColName() {
        return tableColName;
    }

    InstrumentImportTableKeys(final String tableColName) {
        this.tableColName = tableColName;
    }
}
