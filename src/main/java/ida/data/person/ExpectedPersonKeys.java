package ida.data.person;

import ida.data.properties.Address;
import ida.data.properties.CalendarInterval;

/**
 * Each constant's name, via toString(), is the property key string looked up on a bean, so
 * renaming a constant changes which property it reads.
 */
public enum ExpectedPersonKeys {

    PRENAME, // Vorname
    FIRST_NAME, // Vorname
    NICKNAMES, // Spitzname, Spitznamen, Usernames, ...
    SURNAME, // Nachname (Vater, Firmenname)
    BIRTH_NAME, // Geburtsname bei verheirateten Frauen
    SOURCE, // Quelle
    NATIONALITY, // Nationalität
    LANGUAGE, // Sprachen
    ADDRESS, // Anrede/Adresse/Address.A_

    SPECIFICS, // Benutzerdef. Eigenschaften

    BIRTH, // Geburt/Geburtsdatum
    DEATH, // Tod/Todesdatum

    GROUPS, // Gruppenliste
    PROFESSIONS, // Berufsangabe
    BUILT_INSTRUMENT_TYPES, // Typennummer

    IDENTICAL, // Identische Personen
    POST_ADDRESS, // Postalische Anschrift
    INSCRIPTIONS, // Zusätzliche Inschriften

    RESIDENCES(CalendarInterval.class, Address.class, String.class), // Aufenthaltsorte
    PHOTOS_COUNT, // Anzahl Fotos
    MEASURED_VALUES_COUNT, // Anzahl Messwerte
    TITLE, // Anrede/Titel/Address.T_

    WEBSITE, // Homepage
    TELEFON, // Telefon
    TELEFON_BUSINESS, // Telefon
    MOBIL, // Mobil
    FAX, // Fax
    MAIL_PRIVAT, // Mail privat
    MAIL_BUSINESS, // Mail geschäftlich

    FIRE_STAMP,

    PORTRAIT_PHOTO, // Portraitfoto
    WEDLOCKS, // Ehen
    CHILDREN; // Kinder

    /**
     * Only RESIDENCES sets this; every other constant uses the no-argument constructor and leaves
     * it null.
     */
    private Object[] combinedParts;

    private ExpectedPersonKeys() {
    }

    private ExpectedPersonKeys(Class<?>... classes) {
	combinedParts = classes;
    }

    /**
     * Returns the stored array itself, or null for all constants except RESIDENCES.
     */
    public Object[] getCombinedParts() {
	return combinedParts;
    }

}
