package app.model;

/**
 * Formato de exportación de los datos de la aplicación
 */
public enum ExportFormat {
    PDF,
    VIDEO
}
