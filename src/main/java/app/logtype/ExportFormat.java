package app.logtype;

/**
 * Formato de exportación de los datos de la aplicación
 */
public enum ExportFormat {
    PDF,
    VIDEO
}
