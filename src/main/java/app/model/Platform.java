package app.model;

/***
 * Plataformas donde es ejecutada la APP
 */
public enum Platform {
    /**
     * Reordering these constants changes their ordinal values.
     */
    DESKTOP, WEB, ANDROID, IOS
}
