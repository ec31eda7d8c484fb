package logtype;

/**
 * Type of an unused field of OrdenSeleccionadaActivity; nothing reads or sets it.
 */
public enum LockMode {
}
