package app.logtype;

import android.graphics.Color;

import java.io.Serializable;

/**
 * Enumeration defining the types of entries in the log and specifying their associated color.
 * Implements Serializable.
 */
public enum LogEntryType implements Serializable {

    // Basic connection events with the lock
    EVENT_CONNECT ("Conectado", Color.rgb(0, 128, 0)), // Connected
    /**
     * Same RGB as LockColors.colorError; EVENT_CONNECT above matches colorOk.
     */
    EVENT_DISCONNECT ("Desconectado", Color.rgb(174, 16, 0)), // Disconnected
    EVENT_ACL_DISCONNECTED ("ALC DISCONNECTED", Color.RED), // ACL DISCONNECTED
    EVENT_SERVICES_DISCOVERED ("Servicios descubiertos", Color.BLUE), // Services discovered
    EVENT_DATA_AVAILABLE ("Datos disponibles", Color.BLUE), // Data available

    // Events related to AsyncTask and task execution
    START_ASYNCTASK ("INICIO TAREA", Color.rgb(255, 140, 0)), // Start task
    END_ASYNCTASK ("FIN TAREA", Color.rgb(255, 140, 0)), // End task
    POST_EXECUTE_ASYNCTASK ("Post execute AsyncTask", Color.GRAY), // Post execute AsyncTask
    TAREA_ABORTADA ("Tarea abortada", Color.RED), // Task aborted

    // General events of connection status with the lock
    ESTADO ("Estado", Color.BLACK), // Status
    LOG ("Log", Color.BLACK), // Log
    LOG_EMPTY ("", Color.BLACK), // Empty log
    /**
     * Every log stage shares one teal color, so only the label separates encrypted, decrypted and
     * decoded entries.
     */
    LOG_ENCRIPTADO ("Log Enc.", Color.rgb(0, 105, 92)), // Encrypted Log
    LOG_DESENCRIPTADO ("Log", Color.rgb(0, 105, 92)), // Decrypted Log
    LOG_DECODIFICADO ("Log Decodificado", Color.rgb(0, 105, 92)), // Decoded Log
    LOG_SABOTAJE_ENCRIPTADO ("Log Sab. Enc.", Color.rgb(0, 105, 92)), // Encrypted Sabotage Log
    LOG_SABOTAJE_DESENCRIPTADO ("Log Sab.", Color.rgb(0, 105, 92)), // Decrypted Sabotage Log
    LOG_SABOTAJE_DECODIFICADO ("Log Sab. Decodificado", Color.rgb(0, 105, 92)), // Decoded Sabotage Log
    CLAVE_PRIVADA ("privateKeyLockApp", Color.rgb(70, 20, 140)), // privateKeyLockApp
    CLAVE_SESION_ENCRIPTADA ("Clave Sesión Enc.", Color.rgb(70, 20, 140)), // Encrypted Session Key
    CLAVE_SESION_DESENCRIPTADA ("Clave Sesión DesEnc.", Color.rgb(70, 20, 140)), // Decrypted Session Key
    COMANDO_LLAVE_ENCRIPTADO ("Comando Llave Enc.", Color.rgb(70, 20, 140)), // Encrypted Key Command
    COMANDO_LLAVE_DESENCRIPTADO ("Comando Llave DesEnc.", Color.rgb(70, 20, 140)), // Decrypted Key Command
    RESPUESTA_APERTURA_ENCRIPTADA ("Respuesta apert. Enc.", Color.rgb(70, 20, 140)), // Encrypted Open Response
    RESPUESTA_APERTURA_DESENCRIPTADA ("Respuesta apertura", Color.rgb(70, 20, 140)), // Decrypted Open Response
    RESPUESTA_APERTURA_DECODIFICADA ("Apertura decodificada", Color.rgb(70, 20, 140)), // Decoded Open Response
    RESPUESTA_CIERRE_ENCRIPTADA ("Respuesta cierre Enc.", Color.rgb(70, 20, 140)), // Encrypted Close Response
    RESPUESTA_CIERRE_DESENCRIPTADA ("Respuesta cierre", Color.rgb(70, 20, 140)), // Decrypted Close Response
    RESPUESTA_CIERRE_DECODIFICADO ("Cierre decodificado", Color.rgb(70, 20, 140)), // Decoded Close Response
    COMANDO_RESET_ENCRIPTADO ("Comando Reset EPROM Enc.", Color.rgb(210, 105, 30)), // Encrypted EPROM Reset Command
    COMANDO_RESET_DESENCRIPTADO ("Comando Reset EPROM DesEnc.", Color.rgb(210, 105, 30)), // Decrypted EPROM Reset Command
    RESPUESTA_RESET_ENCRIPTADA ("Respuesta Reset Enc.", Color.rgb(210, 105, 30)), // Encrypted Reset Response
    RESPUESTA_RESET_DESENCRIPTADA ("Respuesta Reset DesEnc.", Color.rgb(210, 105, 30)), // Decrypted Reset Response

    // General events related to commands sent to the lock and responses
    RESPUESTA ("Respuesta", Color.GREEN), // Response
    /**
     * These labels are runs of dashes that act as visual separators. FINAL_TAREA's run is longer
     * than INICIO_TAREA's.
     */
    INICIO_TAREA ("----------------------", Color.rgb(255, 140, 0)), // Start task
    FINAL_TAREA ("------------------------------------------", Color.rgb(255, 140, 0)), // End task

    // General messages
    INFO ("INFO", Color.BLUE), // Information
    INFO_BATERIA ("INFO_BAT", Color.MAGENTA), // Battery information
    ERROR ("ERROR", Color.RED), // Error message

    // Logs related to the cloud service
    INFO_NOTIFICACION ("LOG NOTIFICACIÓN", Color.rgb(255, 64, 129)), // Notification information
    LOG_CERRADURA ("LOG", Color.rgb(0, 105, 92)), // Lock log
    NOTIFICACION ("NOT", Color.rgb(0, 105, 92)), // Notification
    GUARDAR_LOG ("GUARDAR LOG", Color.MAGENTA), // Save log
    SERVER ("SERVER", Color.rgb(255, 64, 129)), // Server

    // Test logs
    TEST ("TEST", Color.rgb(128, 0, 128)), // Test

    // Logs related to local key handling
    BORRADO_LLAVES ("BORRADO LLAVES", Color.RED), // Delete keys
    GUARDADO_LLAVES ("GUARDAR LLAVES", Color.rgb(0, 250, 154)), // Save keys
    INFO_LLAVES ("INFO LLAVES", Color.rgb(21, 101, 192)), // Key information

    /**
     * Has an empty label like LOG_EMPTY. The two differ only in constant name and ordinal.
     */
    RETORNO_CARRO ("", Color.BLACK);

    private String label;
    private int color;

    LogEntryType(String label, int color) {
        this.label = label;
        this.color = color;
    }

    /*
     * Returns the name to be displayed in the list
     */
    @Override
    public String toString() {
        // This is display text only. Labels repeat: LOG and LOG_DESENCRIPTADO both show "Log", and
        // LOG_EMPTY and RETORNO_CARRO show nothing. Use name() to tell constants apart.
        return this.label;
    }

    // Gets the color associated with the LogEntryType
    public int getColor() {
        // Returns a packed ARGB int from android.graphics.Color, not a resource id.
        return this.color;
    }

    // Gets the LogEntryType object from its ordinal position
    public static LogEntryType fromOrdinal(int ordinal) {
        // Ordinals follow declaration order, so inserting or reordering constants changes which
        // entry a stored ordinal maps to. Out-of-range values, including negatives, return null
        // instead of throwing as values()[ordinal] would.
        for (LogEntryType logEntryType : LogEntryType.values()) {
            if (logEntryType.ordinal() == ordinal) {
                return logEntryType;
            }
        }
        return null;
    }

}
