/*
 * Maps names the screens use to Android resource ids, grouped by the screen that reads them. Each
 * field is a plain static int filled from R when the class is first loaded, not a final constant,
 * so every use reads the field. Several names hold the same id. The colour block, and one field
 * among the password-screen ids, hold R.color ids rather than strings, so each id must be resolved
 * with the matching resource call.
 */
package com.caldarex.candadoble;

/**
 * String and colour resource ids that the screens reach by name.
 */
public class StringIds {
    // REST client
    public static int parse_error = R.string.parse_error;
    // LoginActivity, ConfigWebServiceActivity (colours)
    public static int lockoutText = R.color.lockoutText;
    /**
     * failedAttemptsText and menuIconTint on the next line are colour ids, like lockoutText, so
     * they go to a colour lookup, not a string lookup.
     */
    public static int failedAttemptsText = R.color.failedAttemptsText;
    public static int menuIconTint = R.color.menuIconTint;
    /**
     * stringIdF holds the same colour id as menuIconTint despite its prefix. Each field keeps its
     * own copy of the int, so reassigning one leaves the other unchanged.
     */
    public static int stringIdF = R.color.menuIconTint;
    // AlertDialogs (util)
    public static int errorTitle = R.string.errorTitle;
    public static int warningTitle = R.string.warningTitle;
    /**
     * positiveButton and resourceIdD both point at R.string.accept. That is a different resource
     * from R.string.aceptar, which dialogAccept uses below, so the two buttons show different
     * texts if the resources differ.
     */
    public static int positiveButton = R.string.accept;
    // RegenerarContrasenyaActivity, CambioPassActivity
    public static int resourceIdU = R.string.cambioPassTitulo;
    public static int resourceIdD = R.string.accept;
    public static int resourceIdX = R.string.regenerarEnviada;
    public static int resourceIdR0 = R.string.regenerarError;
    public static int resourceIdQ0 = R.string.regenerarEmailNecesario;
    public static int resourceIdS0 = R.string.regenerarEmailNoRegistrado;
    public static int resourceIdP0 = R.string.regenerarErrorCorreo;
    public static int resourceIdZ0 = R.string.regenerarErrorEnvio;
    public static int resourceIdK1 = R.string.regenerarEnviando;
    public static int resourceIdEmptyEmail = R.string.regenerarEmailVacio;
    /**
     * stringIdD is a colour id, the same one as failedAttemptsText, although it sits among the
     * string ids of the password screens, so it must be resolved as a colour.
     */
    public static int stringIdD = R.color.failedAttemptsText;
    // OrdenSeleccionadaActivity
    public static int batteryBad = R.string.bateriaMala;
    public static int batteryRegular = R.string.bateriaRegular;
    public static int batteryGood = R.string.bateriaBien;
    public static int batteryLevel = R.string.nivelBateria;
    public static int batteryState = R.string.estadoBateria;
    public static int boton_abrir = R.string.txt_abrir;
    public static int boton_lector = R.string.txt_open_reader;
    public static int claveVacia = R.string.claveVacia;
    /**
     * Pairs of names share one id here: cylinderOpenedText and estado_abierto_cilindro,
     * lockOpenedText and estado_abierto, electricLockOpenedText and estado_cerradura_abierta.
     * Either name of a pair gives the same text.
     */
    public static int cylinderOpenedText = R.string.cilindroAbierto;
    public static int estado_abierto_cilindro = R.string.cilindroAbierto;
    public static int lockOpenedText = R.string.txt_dialog_state_opened;
    public static int estado_abierto = R.string.txt_dialog_state_opened;
    public static int electricLockOpenedText = R.string.cerraduraAbierta;
    public static int estado_cerradura_abierta = R.string.cerraduraAbierta;
    public static int electricLockNotice = R.string.electricLockNotice;
    public static int wiegandNotice = R.string.wiegandNotice;
    public static int dialogAccept = R.string.aceptar;
    public static int dispositivoEncontrado = R.string.dispositivoEncontrado;
    public static int enviandoReset = R.string.enviandoReset;
    public static int leyendoRespuestaReset = R.string.leyendoRespuestaReset;
    public static int errorApertura = R.string.errorApertura;
    /**
     * Same id as errorApertura on the line above.
     */
    public static int openError = R.string.errorApertura;
    public static int operationError = R.string.operationError;
    public static int error_comunicacion = R.string.error_comunicacion;
    public static int error_comunicacion_detalle = R.string.error_comunicacion_detalle;
    public static int error_finalizar_orden = R.string.error_finalizar_orden;
    public static int finalizando_orden = R.string.finalizando_orden;
    public static int orden_finalizada = R.string.orden_finalizada;
    public static int estadoCierre = R.string.estadoCierre;
    public static int estadoLectura = R.string.estadoLectura;
    public static int fuera_de_horario = R.string.fuera_de_horario;
    public static int llave_no_disponible = R.string.llave_no_disponible;
    public static int msgAclDesconectado = R.string.msgAclDesconectado;
    public static int msgConectado = R.string.msgConectado;
    public static int msgConectando = R.string.msgConectando;
    public static int msgDatosDisponibles = R.string.msgDatosDisponibles;
    public static int msgDesconectado = R.string.msgDesconectado;
    public static int msgDesconectando = R.string.msgDesconectando;
    public static int msgServiciosDescubiertos = R.string.msgServiciosDescubiertos;
    public static int msgSinServicios = R.string.msgSinServicios;
    public static int scan_detenido = R.string.scan_detenido;
    public static int scan_fin_cerradura = R.string.scan_fin_cerradura;
    public static int scan_fin_dispositivos = R.string.scan_fin_dispositivos;
    public static int scan_finalizado = R.string.scan_finalizado;
    public static int scan_iniciado = R.string.scan_iniciado;
    public static int scan_sin_dispositivos = R.string.scan_sin_dispositivos;
    public static int searchingLock = R.string.searchingLock;
    public static int sesionExpirada = R.string.sesionExpirada;
    public static int sinRespuestaApertura = R.string.sinRespuestaApertura;
    public static int sinRespuestaCierre = R.string.sinRespuestaCierre;
    public static int statusPending = R.string.statusPending;
    public static int statusAccessGranted = R.string.statusAccessGranted;
    public static int statusAccessDenied = R.string.statusAccessDenied;
    public static int statusFinished = R.string.statusFinished;
}
