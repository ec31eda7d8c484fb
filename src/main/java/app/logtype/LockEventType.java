/*
 * Enumerates lock event kinds, each carrying a fixed string identifier set once in the constructor
 * and read back through getValue.
 */
package app.logtype;

public enum LockEventType {

    APERTURA_CORRECTA("abrir"),
    CIERRE_CORRECTO("cerrar"),
    APERTURA_NO_FINALIZADA("abrirSinFinalizar"),
    APERTURA_SIN_CONFIRMACION("abrirSinConfirmar"),
    CIERRE_SIN_CONFIRMACION("cerrarSinConfirmar"),
    FALLO_APERTURA("falloAbrir"),
    FALLO_CIERRE("falloCerrar"),
    EVT_ATHFAIL_DECODE("SabotajeDecodificacion"),
    EVT_ATHFAIL_IMEI("SabotajeImei"),
    EVT_ATHFAIL_BLEADDR("SabotajeMac"),
    EVT_ATHFAIL_TIME("SabotajeFecha"),
    EVT_ATHFAIL_ACC("SabotajeAcelerometro"),
    CIERRE_PUERTA_ABIERTA("cerrarPuertaAbierta"),
    OPERACION_WIEGAND("fichajeWiegand");



    private String value;

    // Constructor
    private LockEventType(String value) {
        this.value = value;
    }

    /**
     * Returns that stored string, not name(); for example APERTURA_CORRECTA yields "abrir", so the
     * two must not be used interchangeably.
     */
    public String getValue() {
        return this.value;
    }

}
