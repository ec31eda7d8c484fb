package app.model;

/***
 * Idiomas disponibles
 */
public enum Language {
    /**
     * Reordering these constants changes their ordinal values.
     */
    ESPANOL, INGLES
}
