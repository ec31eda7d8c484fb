/*
 * Maps the one-byte event codes reported by the lock to constants that each carry a two-character
 * hex string, a Spanish description and a short action name. fromCode turns a received byte into
 * its constant, and getAction then gives the action name for that event. The constants hold no
 * mutable state, so lookups can run from any thread.
 */
package app.lock.status;

public enum LockEvent {
    /**
     * Code 0x00 is also the result of fromCode for any byte that matches no other constant.
     */
    EVT_BLANCK                              ((byte)0x00, "00", "Default", "Nada"),
    EVT_ATHCLOSE                            ((byte)0x01, "01", "Cierre con comprobación desde la APP", "cerrar"),
    EVT_ATHOPEN                             ((byte)0x02, "02", "Apertura con autorización de la llave desde la APP", "abrir"),
    EVT_ATHFAIL_DECODE                      ((byte)0x03, "03", "Error al decodificar la llave electrónica.", "SabotajeDecodificacion"),
    EVT_ATHFAIL_IMEI                        ((byte)0x04, "04", "El IMEI recibido no se corresponde con la llave.", "SabotajeImei"),
    EVT_ATHFAIL_BLEADDR                     ((byte)0x05, "05", "La dirección bluetooth de la cerradura no se corresponde con la llave." , "SabotajeMac"),
    EVT_ATHFAIL_TIME                        ((byte)0x06, "06", "Llave fuera del periodo de validez.", "SabotajeFecha"),
    EVT_ATHFAIL_ACC                         ((byte)0x07, "07", "Activación del acelerómetro por altas vibraciones.", "SabotajeAcelerometro"),

    /**
     * Across these six opening events the low nibble is always 2, and the high nibble changes with
     * the opening source and with whether a physical opening followed.
     */
    EVT_ATHLOCKCLOSED_APP                   ((byte)0X12, "12", "Autorización de apertura desde la app sin apertura física.", "abrirSinFinalizar"),
    EVT_ATHLOCKOPENED_MORSE                 ((byte)0x22, "22", "Autorización de apertura desde código morse con apertura física.", "abrirMorse"),
    EVT_ATHLOCKCLOSED_MORSE                 ((byte)0x32, "32", "Autorización de apertura desde código morse sin apertura física.", "abrirSinFinalizarMorse"),
    EVT_ATHLOCKOPENED_REAR                  ((byte)0x42, "42", "Autorización de apertura desde botón trasero con apertura física.", "abrirPulsador"),
    EVT_ATHLOCKCLOSED_REAR                  ((byte)0x52, "52", "Autorización de apertura desde botón trasero sin apertura física.", "abrirSinFinalizarPulsador"),
    EVT_ATHLOCKOPENED_MODBUS                ((byte)0x62, "62", "Autorización de apertura desde modbus con apertura física.", "abrirModbus"),
    EVT_ATHLOCKCLOSED_MODBUS                ((byte)0x72, "72", "Autorización de apertura desde modbus sin apertura física.", "abrirSinFinalizarModbus"),

    /**
     * The cast makes 0xFE the byte value -2, but fromCode compares byte to byte, so a received
     * 0xFE still matches this constant.
     */
    EVT_WIEGAND_OP                          ((byte)0xFE, "FE", "Operación Wiegand.", "fichajeWiegand");

    /**
     * Set only in the constructor, so each event has one fixed code, hex string, description and
     * action.
     */
    private byte code;
    private String hexCode;
    private String description;
    private String action;

    LockEvent(byte code, String hexCode, String description, String action){
        this.code = code;
        this.hexCode =hexCode;
        this.description = description;
        this.action = action;
    }

    // Unknown codes map to EVT_BLANCK
    public static LockEvent fromCode(byte code){
        // This is a linear scan over values(), which gives a new array on each call. No two
        // constants share a code, so declaration order never changes which constant matches.
        for (LockEvent event : LockEvent.values()){
            if (event.getCode() == code)
                return event;
        }
        return EVT_BLANCK;
    }

    /**
     * For example, fromCode((byte)0x22).getAction() returns "abrirMorse".
     */
    public String getAction() {
        return action;
    }

    public byte getCode() {
        return code;
    }



}
