/*
 * Holds the options of one table import; Lombok generates the builder and accessors, and
 * ImportSettingsDialog fills it from user input or from fixed defaults.
 */
package ida.io.external_table.idatable;

import java.io.File;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * Einstellungen für das Importieren aus Tabellen-Dateien.
 */
@Builder
public class ImportSettings {

    @Getter
    @Setter
    private boolean encryptImages;

    @Getter
    @Setter
    private String prefix;

    @Getter
    @Setter
    private String source;

    @Getter
    @Setter
    private String zettelPathScheme;

    @Getter
    @Setter
    private String bmPathScheme;

    @Getter
    @Setter
    private File dataPath;

    @Getter
    @Setter
    private boolean generateID;

}
