package com.caldarex.candadoble;

import app.errors.NotificationParseException;
import app.lock.status.LockEvent;
import app.lock.status.OperationResult;
import app.lock.status.SystemState;
import app.logtype.AesEepromStatus;
import app.logtype.Language;
import app.logtype.LockConnectionState;
import app.logtype.LockEventType;
import app.model.LockType;
import app.model.OpenStatus;
import app.ble.BleConnector;
import app.bleconfig.BleUuids;
import app.protocol.NotificationParser;
import app.storage.LockStorage;
import storage.crypto.WorkOrderStorage;

import androidx.appcompat.app.AppCompatActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.caldarex.candadoble.objects.LogCerradura;
import com.caldarex.vo.estacionbase.CandadoVO;
import com.caldarex.vo.estacionbase.LlaveVirtualVO;
import com.caldarex.vo.estacionbase.NotificacionAccesoVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class OrdenSeleccionadaActivity extends AppCompatActivity {

    public static final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
    /**
     * Twelve digits, two each for day, month, year, hours, minutes and seconds, with no
     * separators; milliseconds are lost when text is parsed back.
     */
    private static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("ddMMyyHHmmss");

    /**
     * Static, so shared by every instance; it must be set before a notification is built, as both
     * builders dereference it.
     */
    public static OrdenTrabajoAppVO ordenTrabajo = null;
    private static CandadoVO candado;

    private static ListView candadoList;
    private static ListView logListView;

    private RemainingTimeTimer countDownTimer;

    private String versionFw;
    private String datoRecibido;

    private String codigoProducto;
    private Integer indiceAcceso;
    private Integer indiceLog;
    private LlaveVirtualVO llaveVirtual;
    private LockEventType resultado;
    private boolean abriendoCerradura;
    private boolean accesoAutorizado;
    private boolean cerrarPendiente;
    private boolean abrirPendiente;

    public static BleConnector bleConnector;

    public static final UUID serviceUuid = UUID.fromString(BleUuids.serviceUuid);

    /* Scan */
    private static final String PARA_TIMER_ESCANEO = "paraTimerEscaneo";

    private ScanSettings scanSettings;
    private BluetoothAdapter bluetoothAdapter;

    private Button botonPrincipal;

    private TextView statusText;
    private ImageView lockImage;
    private TextView keyText;
    Calendar fechaEvento;

    Boolean sistemaRespondio;
    private boolean enProceso;

    int tamanoIcono;
    private Button btnCerrar;
    private TextView label5;

    final Context context;

    private long inicioTiempo;

    private boolean cerrando;
    private Handler delayHandler;
    long elapsedTime;
    private boolean activo;
    private boolean conectado;

    private Button btnAbrir;

    ServiceConnection serviceConnection;
    private String deviceAddress;
    private LockConnectionState estadoConexion;
    private int contadorIntentos;

    private Dialog dialog;
    private OperationResult ultimoResultado;
    private AesEepromStatus estadoEeprom;

    View mainView;
    View secondaryView;
    Thread workerThread;
    Language idioma;
    ArrayList dispositivos;
    private ArrayList logsCerradura;
    Handler mainHandler;
    Handler timeoutHandler;
    Handler auxHandler;
    private ArrayList listaNotificaciones;
    private OpenStatus estadoApertura;
    Handler notifyHandler;
    byte[] datosRecibidos;
    private String ultimoComando;
    private String codigoLeido;
    private String textoEstado;
    private Handler scanHandler;
    private Handler connectionHandler;
    private boolean escaneando;
    Byte byteEstado;

    /* Class objects */

    private BleScanCallback scanCallback;

    private boolean aperturaSinConfirmacion;

    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * These static accessors give code outside the instance access to private fields and methods;
     * each needs the activity passed in.
     */
    static Button getBotonSecundario(OrdenSeleccionadaActivity activity) {
        return activity.btnCerrar;
    }

    static Dialog getDialogo(OrdenSeleccionadaActivity activity) {
        return activity.dialog;
    }

    static void mostrarMensaje(OrdenSeleccionadaActivity activity, String mensaje) {
        activity.showMessage(mensaje);
    }

    static void mostrarInfo(OrdenSeleccionadaActivity activity, String mensaje) {
        activity.showInfo(mensaje);
    }

    static void mostrarAviso(OrdenSeleccionadaActivity activity, String mensaje) {
        activity.showWarning(mensaje);
    }

    static boolean isCerrando(OrdenSeleccionadaActivity activity) {
        return activity.cerrando;
    }

    static boolean isEnProceso(OrdenSeleccionadaActivity activity) {
        return activity.enProceso;
    }

    static boolean isAbriendoCerradura(OrdenSeleccionadaActivity activity) {
        return activity.abriendoCerradura;
    }

    static Handler getDelayHandler(OrdenSeleccionadaActivity activity) {
        return activity.delayHandler;
    }

    static void solicitarReintento(OrdenSeleccionadaActivity activity) {
        activity.reintentarConexion();
    }

    static void requestSendLockLogs(OrdenSeleccionadaActivity activity) {
        activity.sendLockLogs();
    }

    static void notificarRespuesta(OrdenSeleccionadaActivity activity, OperationResult result) {
        activity.procesarRespuesta(result);
    }

    static void terminarOperacion(OrdenSeleccionadaActivity activity) {
        activity.finalizarOperacion();
    }

    public static ListView getCandadoList() {
        return candadoList;
    }

    public static ListView getLogListView() {
        return logListView;
    }

    private void finalizarOperacion() {
        unbindBleService(serviceConnection);
        contadorIntentos = 0;
        // candado must be non-null. Wiegand readers and an inactive operation skip the unconfirmed
        // result and go to the failure dialog; other types record an unconfirmed opening or
        // closing depending on abrirPendiente.
        if (activo && candado.getTipoEquipo() != LockType.LECTOR_WIEGAND) {
            aperturaSinConfirmacion = false;
            if (abrirPendiente) {
                resultado = LockEventType.APERTURA_SIN_CONFIRMACION;
                updateOpenView();
            } else {
                resultado = LockEventType.CIERRE_SIN_CONFIRMACION;
                procesarCierre();
            }
            btnAbrir.setEnabled(true);
            btnCerrar.setEnabled(true);
            estadoConexion = LockConnectionState.INICIAL;
            activo = false;
        } else {
            Boolean notificaciones = false;
            if (activo && candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) {
                processStoredNotifications();
                notificaciones = true;
            }
            estadoConexion = LockConnectionState.INICIAL;
            activo = false;
            try {
                // Pauses the calling thread one second before the failure dialog.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The flag tells the dialog whether stored Wiegand notifications were processed.
            showFailureDialog(notificaciones);
        }
    }

    private NotificacionAccesoVO crearNotificacionAcceso() {
        NotificacionAccesoVO notificacion = new NotificacionAccesoVO();
        notificacion.setIdOrdenTrabajo(ordenTrabajo.getOrdenTrabajoVO().getNumOrden());
        notificacion.setIdCandado(candado.getId());
        // The event code is always CIERRE_CORRECTO, whatever resultado holds.
        notificacion.setEvento(LockEventType.CIERRE_CORRECTO.getValue());
        notificacion.setTimestampNotificacionVO(buildTimestamp());
        notificacion.setNivelBateria(llaveVirtual.getNivelBateria());
        notificacion.setCodigoProducto(codigoProducto);
        notificacion.setVersionFirmware(versionFw);
        notificacion.setIndice(indiceAcceso);
        // The log index wraps around after 19
        if (indiceLog == 19) {
            notificacion.setIndiceLog(0);
        } else {
            notificacion.setIndiceLog(indiceLog + 1);
        }

        // Only a correct opening or a Wiegand operation moves the lock's stored access date and
        // indices forward; the stored log index gets the same wrapped value as the notification.
        if (resultado == LockEventType.APERTURA_CORRECTA) {
            candado.setFechaUltimoLog(fechaEvento.getTime());
            candado.setIndiceAcceso(indiceAcceso);
            if (indiceLog == 19) {
                notificacion.setIndiceLog(0);
                candado.setIndiceLogAcceso(0);
            } else {
                candado.setIndiceLogAcceso(indiceLog + 1);
            }
        }

        if (resultado == LockEventType.OPERACION_WIEGAND) {
            candado.setFechaUltimoLog(fechaEvento.getTime());
            candado.setIndiceAcceso(indiceAcceso);
            if (indiceLog == 19) {
                notificacion.setIndiceLog(0);
                candado.setIndiceLogAcceso(0);
            } else {
                candado.setIndiceLogAcceso(indiceLog + 1);
            }
        }

        // A storage failure is only printed; the in-memory lock and the view are still updated.
        try {
            WorkOrderStorage.updateLockInOrders(candado, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshCandado();

        return notificacion;
    }

    private NotificacionAccesoVO crearNotificacionEvento() {
        NotificacionAccesoVO notificacion = new NotificacionAccesoVO();
        notificacion.setIdOrdenTrabajo(ordenTrabajo.getOrdenTrabajoVO().getNumOrden());
        notificacion.setIdCandado(candado.getId());
        boolean esWiegand = candado.getTipoEquipo().equals(LockType.LECTOR_WIEGAND);
        String evento = null;
        if (esWiegand) {
            if (resultado != null) {
                // Wiegand readers send the event value and the Wiegand code joined by "-"; a null
                // resultado leaves the event null for both kinds.
                evento = resultado.getValue() + "-" + getCodigoWiegand();
            }
        } else {
            if (resultado != null) {
                evento = resultado.getValue();
            }
        }
        notificacion.setEvento(evento);
        notificacion.setTimestampNotificacionVO(buildTimestamp());
        notificacion.setNivelBateria(llaveVirtual.getNivelBateria());
        notificacion.setCodigoProducto(codigoProducto);
        notificacion.setVersionFirmware(versionFw);
        notificacion.setIndice(indiceAcceso);
        // Unlike the access notification, the log index is sent as received, without advancing.
        notificacion.setIndiceLog(indiceLog);

        // Correct openings and closings update the access reference that crearLogCerradura
        // compares against; the listed authentication failures update the sabotage reference
        // instead.
        if (resultado == LockEventType.APERTURA_CORRECTA || resultado == LockEventType.CIERRE_CORRECTO) {
            candado.setFechaUltimoLog(fechaEvento.getTime());
            candado.setIndiceAcceso(indiceAcceso);
            candado.setIndiceLogAcceso(indiceLog);
        } else if (resultado == LockEventType.EVT_ATHFAIL_BLEADDR || resultado == LockEventType.EVT_ATHFAIL_TIME
                || resultado == LockEventType.EVT_ATHFAIL_IMEI || resultado == LockEventType.EVT_ATHFAIL_DECODE
                || resultado == LockEventType.EVT_ATHFAIL_ACC) {
            // Failed authentications are recorded as sabotage attempts
            candado.setFechaUltimoSabotaje(fechaEvento.getTime());
            candado.setIndiceSabotaje(indiceAcceso);
            candado.setIndiceLogSabotaje(indiceLog);
        }

        // This path saves through LockStorage, whereas the access notification goes through
        // WorkOrderStorage.
        LockStorage.saveLock(context, candado);
        refreshCandado();

        return notificacion;
    }

    private void procesarCierre() {
        if (cerrando) {
            candado.setEstadoCerradura(OpenStatus.CERRADA);
            if (!candado.getTipoEquipo().equals(LockType.CERRADURA_ELECTRICA)) {
                refreshStatusView();
            } else {
                cancelPendingMessages();
                lockImage.getLayoutParams().height = tamanoIcono;
                lockImage.getLayoutParams().width = tamanoIcono;
                lockImage.setImageResource(R.drawable.candado_cerrado);
                statusText.setText(getResources().getString(R.string.cerrado));
                statusText.setTextColor(Color.BLACK);
                label5.setText("");

                // An earlier start time is kept, so repeated closes measure from the first one.
                if (inicioTiempo == 0) {
                    inicioTiempo = System.currentTimeMillis();
                }
                // The check runs after 6000 ms, past the 5000 ms limit, so a start time set just
                // above always exceeds it, e.g. 6000 - 0 = 6000 > 5000; the lock state is then
                // reset unless cancelled or the start time was cleared meanwhile.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getStartTime(OrdenSeleccionadaActivity.this) != 0) {
                            setElapsedTime(OrdenSeleccionadaActivity.this,
                                    System.currentTimeMillis() - getStartTime(OrdenSeleccionadaActivity.this));

                            if (getElapsedTime(OrdenSeleccionadaActivity.this) > 5000) {
                                setStartTime(OrdenSeleccionadaActivity.this, 0);
                                setElapsedTime(OrdenSeleccionadaActivity.this, 0);

                                if (!isCancelled(OrdenSeleccionadaActivity.this)) {
                                    showErrorState(getImagenEstado(OrdenSeleccionadaActivity.this),
                                            getTimerText(OrdenSeleccionadaActivity.this));
                                }
                            }
                        }
                    }

                    private void showErrorState(ImageView imagen, TextView texto) {
                        OrdenSeleccionadaActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetLockState(OrdenSeleccionadaActivity.this);
                            }
                        });
                    }
                }, 6000);
            }
        }

        // Saving the closed state, updating the lock and sending logs run on a separate thread, so
        // they may finish after continuarOperacion below has started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateLockState(OpenStatus.CERRADA);
                actualizarCandado(OrdenSeleccionadaActivity.this);
                requestSendLockLogs(OrdenSeleccionadaActivity.this);
            }
        }).start();

        // While a close is still pending the operation is not continued here.
        if (!cerrarPendiente) {
            continuarOperacion();
        }
    }

    private void procesarEstadoSistema(OperationResult result) {
        // sistemaRespondio stays false unless the state is one of the three armed or disarmed
        // states.
        sistemaRespondio = Boolean.FALSE;
        processStoredNotifications();
        sendLockLogs();
        updateCandadoFromEvent();
        lockImage.getLayoutParams().height = tamanoIcono;
        lockImage.getLayoutParams().width = tamanoIcono;
        statusText.setText(getResources().getString(R.string.estado_sistema));

        final SystemState status = parseSystemState(byteEstado);

        cancelConnectMessages();
        cancelRetryMessages();

        // The three error states return without finalizarConsulta; SYS_UNK calls it itself before
        // returning; every other state reaches the call after the switch.
        switch (status) {
            case SYS_ERR_READING:
            case SYS_USR_NOT_AUTH:
            case SYS_INTERFACE_BUSY:
                // The dialog cannot be cancelled, so only Accept dismisses it and clears the key
                // text.
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle(getResources().getString(R.string.titulo_error_cra));
                String message = "Respuesta CRA: " + getResources().getString(status.getMessageResId().intValue());

                alertDialog.setMessage(message);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        resetByteState(OrdenSeleccionadaActivity.this);
                        getKeyText(OrdenSeleccionadaActivity.this).setText("");
                        getKeyText(OrdenSeleccionadaActivity.this).setTextColor(Color.BLACK);
                    }
                });
                alertDialog.setIcon(R.drawable.ic_error);
                alertDialog.setCancelable(false);
                alertDialog.show();
                return;

            case SYS_UNK: {
                AlertDialog d = new AlertDialog.Builder(context).create();
                d.setTitle(getResources().getString(R.string.titulo_estado_desconocido));
                d.setMessage(getResources().getString(R.string.mensaje_estado_desconocido));
                d.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        OrdenSeleccionadaActivity.getButtonAbrir(OrdenSeleccionadaActivity.this).setEnabled(true);
                        OrdenSeleccionadaActivity.getBotonSecundario(OrdenSeleccionadaActivity.this).setEnabled(true);
                    }
                });
                d.setIcon(R.drawable.ic_aviso);
                d.setCancelable(false);
                d.show();

                finalizarConsulta();
                keyText.setText("");
                keyText.setTextColor(Color.BLACK);
                return;
            }
            case SYS_DISARMED_ALARMS:
            case SYS_ARMED_ALARMS: {
                sistemaRespondio = Boolean.TRUE;
                int textResId = status.getMessageResId();
                keyText.setText(textResId);
                keyText.setTextColor(Color.BLACK);
                lockImage.setImageResource(R.drawable.sistema_alarma);
                break;
            }
            case SYS_DISARMED: {
                sistemaRespondio = Boolean.TRUE;
                int textResId = status.getMessageResId();
                keyText.setText(textResId);
                keyText.setTextColor(Color.BLACK);
                lockImage.setImageResource(R.drawable.sistema_desarmado);
                break;
            }
            case SYS_ARMED: {
                sistemaRespondio = Boolean.TRUE;
                int textResId = status.getMessageResId();
                keyText.setText(textResId);
                keyText.setTextColor(Color.BLACK);
                lockImage.setImageResource(R.drawable.sistema_armado);
                break;
            }
            default: {
                int textResId = status.getMessageResId();
                keyText.setText(textResId);
                keyText.setTextColor(Color.BLACK);
                break;
            }
        }

        finalizarConsulta();
    }

    static ImageView getImagenEstado(OrdenSeleccionadaActivity activity) {
        return activity.lockImage;
    }

    private LogCerradura crearLogCerradura(String dato, boolean sabotaje) {
        // The parser is fed the data with an "I" prefix, and the length passed is that of the
        // prefixed string.
        String mensaje = "I" + dato;
        final LogCerradura tmpLog = new LogCerradura();

        try {
            NotificationParser aesParser = new NotificationParser(mensaje.getBytes(), mensaje.length());
            if (candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) {
                aesParser.setWiegand(true);
            }
            aesParser.parse(mensaje.getBytes());

            byte idLogCerradura = aesParser.getNotificacion().getIndiceLog();
            Calendar fechaHora = aesParser.getNotificacion().getFecha();
            String imei = aesParser.getNotificacion().getImei();
            int indiceLocal = aesParser.getNotificacion().getIndice();
            byte codigoEvento = aesParser.getNotificacion().getCodigoEvento();

            tmpLog.setIdCandado(candado.getId());
            tmpLog.setEvento(LockEvent.fromCode(codigoEvento).getAction());
            tmpLog.setTimestamp(compactDateFormat.format(fechaHora.getTime()));
            tmpLog.setImei(imei == null ? "" : imei);
            tmpLog.setNivelBateria(llaveVirtual.getNivelBateria());
            tmpLog.setCodigoProducto(codigoProducto);
            tmpLog.setVersionFirmware(versionFw);
            tmpLog.setIndice(indiceLocal);
            tmpLog.setIndiceLog((int) idLogCerradura);

            displayDateFormat.format(fechaHora.getTime());
            LockEvent.fromCode(codigoEvento).getAction();

            // Last known event of the same kind (sabotage or access) stored for the lock
            Date fechaReferencia;
            Integer indiceReferencia;
            Integer indiceLogReferencia;
            if (sabotaje) {
                if (candado.getFechaUltimoSabotaje() != null) {
                    fechaReferencia = candado.getFechaUltimoSabotaje();
                    indiceReferencia = candado.getIndiceSabotaje();
                    indiceLogReferencia = candado.getIndiceLogSabotaje();
                } else {
                    fechaReferencia = null;
                    indiceReferencia = null;
                    indiceLogReferencia = null;
                }
            } else if (candado.getFechaUltimoLog() != null) {
                fechaReferencia = candado.getFechaUltimoLog();
                indiceReferencia = candado.getIndiceAcceso();
                indiceLogReferencia = candado.getIndiceLogAcceso();
            } else {
                fechaReferencia = null;
                indiceReferencia = null;
                indiceLogReferencia = null;
            }

            Boolean pendiente;
            if (fechaReferencia != null && indiceReferencia != null && indiceLogReferencia != null) {
                Calendar lastLogHour = Calendar.getInstance();
                lastLogHour.setTime(fechaReferencia);
                // The reference time is cut to the whole minute, while the event time below keeps
                // its seconds; the format and parse round trip only drops milliseconds.
                lastLogHour.set(Calendar.SECOND, 0);
                lastLogHour.set(Calendar.MILLISECOND, 0);
                compactDateFormat.format(lastLogHour.getTime());

                Date notifFecha = null;
                try {
                    notifFecha = compactDateFormat.parse(compactDateFormat.format(fechaHora.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar currentHour = Calendar.getInstance();
                currentHour.setTime(notifFecha);
                compactDateFormat.format(fechaHora.getTime());
                if (sabotaje) {
                    pendiente = lastLogHour.equals(currentHour) ? Boolean.FALSE : Boolean.TRUE;
                } else {
                    // Sabotage logs match on time alone; access logs must also match the stored
                    // access index and log index. Any mismatch marks the log as still to be
                    // uploaded.
                    pendiente = lastLogHour.equals(currentHour)
                            && indiceReferencia.equals(Integer.valueOf(indiceLocal))
                            && indiceLogReferencia.equals(Integer.valueOf(idLogCerradura))
                            ? Boolean.FALSE : Boolean.TRUE;
                }
            } else {
                // With no stored reference, or any part of it null, the log is always pending
                // upload.
                pendiente = Boolean.TRUE;
            }
            tmpLog.setPendienteCargarEnServidor(pendiente);
            return tmpLog;
        } catch (NotificationParseException e) {
            // On a parse failure the log is returned with only the fields filled before the
            // failure, and no pending flag.
            e.printStackTrace();
            return tmpLog;
        }
    }

    private void cancelarEscaneo() {
        // Scanning is only stopped when a callback was created.
        if (scanCallback != null) {
            setScanning(false, PARA_TIMER_ESCANEO);
        }
    }

    private void procesarResultadoApertura(OperationResult result) {
        aperturaSinConfirmacion = false;
        LockEventType evento;
        switch (result) {
            case OP_KEY_OK: {
                // With no firmware version known, the opening counts as correct straight away.
                if (versionFw != null) {
                    // The first character of the firmware version is skipped and the rest must be
                    // a plain integer, e.g. "v5" gives 5; anything else throws
                    // NumberFormatException.
                    int version = Integer.valueOf(versionFw.substring(1));
                    LockType tipoEquipo = candado.getTipoEquipo();
                    // && binds tighter than ||: padlocks with firmware 5 or newer, and every
                    // non-padlock type, are left unconfirmed with the closed view; only older
                    // padlocks count as opened at once.
                    if (tipoEquipo == LockType.CANDADO && version >= 5 || candado.getTipoEquipo() != LockType.CANDADO) {
                        resultado = LockEventType.APERTURA_SIN_CONFIRMACION;
                        aperturaSinConfirmacion = true;
                        updateClosedView();
                        return;
                    }
                }
                resultado = LockEventType.APERTURA_CORRECTA;
                updateOpenView();
                return;
            }
            // Authentication failures break out to be stored in resultado below;
            // crearNotificacionEvento records these events as sabotage.
            case OP_KEY_DECODING_ERROR:
                evento = LockEventType.EVT_ATHFAIL_DECODE;
                break;
            case OP_KEY_IMEI_NOT_MATCH:
                evento = LockEventType.EVT_ATHFAIL_IMEI;
                break;
            case OP_KEY_BT_ADDR_NOT_MATCH:
                evento = LockEventType.EVT_ATHFAIL_BLEADDR;
                break;
            case OP_KEY_TIME_NOT_VALID:
                evento = LockEventType.EVT_ATHFAIL_TIME;
                break;
            case OP_WIEGAND_END:
                // Wiegand completion is handled as a system state reply, not as an opening.
                resultado = LockEventType.OPERACION_WIEGAND;
                procesarEstadoSistema(result);
                return;
            case OP_OPEN:
                resultado = LockEventType.APERTURA_CORRECTA;
                openLock();
                return;
            case OP_KEY_LOCKCLOSED:
                resultado = LockEventType.APERTURA_NO_FINALIZADA;
                // A lock reported closed ends the opening and goes straight to close handling.
                abriendoCerradura = false;
                cerrarPendiente = true;
                procesarCierre();
                return;
            // Protocol-level errors leave the opening unconfirmed and mark a close as pending.
            case OP_ERROR:
            case OP_BAD_CMD_COD:
            case OP_BAD_CMD_LEN:
            case OP_BAD_CMD_PARAM:
            case OP_BAD_RESP:
            case OP_UNKNOWN_ERROR:
                resultado = LockEventType.APERTURA_SIN_CONFIRMACION;
                abriendoCerradura = false;
                cerrarPendiente = true;
                showLockErrorDialog(result);
                return;
            default:
                resultado = LockEventType.FALLO_APERTURA;
                showLockErrorDialog(result);
                return;
        }
        resultado = evento;
        showLockOperationDialog(result);
    }

    private void procesarResultadoCierre(OperationResult result) {
        aperturaSinConfirmacion = false;
        // Close results are matched by their position in OperationResult
        switch (result.ordinal()) {
            case 0:
                resultado = LockEventType.CIERRE_CORRECTO;
                procesarCierre();
                break;
            // For ordinals 12 to 14 the door-opened alert below is always shown afterwards;
            // cylinders, electric locks and key deposits are treated as closed, every other type
            // gets the error dialog first.
            case 12:
            case 13:
            case 14:
                accesoAutorizado = false;
                resultado = LockEventType.CIERRE_CORRECTO;
                if (candado.getTipoEquipo() != LockType.CILINDRO && candado.getTipoEquipo() != LockType.CERRADURA_ELECTRICA && candado.getTipoEquipo() != LockType.DEPOSITO_LLAVES) {
                    showErrorDialog(result);
                } else {
                    procesarCierre();
                }
            {
                String mensaje = result.getMessage();
                showDoorOpenedAlert(mensaje);
            }
            break;
            case 10:
                resultado = LockEventType.CIERRE_PUERTA_ABIERTA;
                showErrorDialog(result);
                break;
            default:
                resultado = LockEventType.FALLO_CIERRE;
                showErrorDialog(result);
                break;
        }

    }

    private void cancelarTemporizador() {
        // Read into a local so the null check and the cancel use the same reference.
        CountDownTimer timer = countDownTimer;
        if (timer != null) {
            timer.cancel();
        }
    }


    private void procesarRespuesta(OperationResult result) {
        showProgressDialog(getResources().getString(R.string.procesando_respuesta));

        // The 21000 ms reset is posted on every response and not cancelled here, so it runs even
        // after a successful result.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OrdenSeleccionadaActivity.resetState();
            }
        }, 21000);

        // abrirPendiente alone decides whether the result is read as an opening or a closing.
        if (abrirPendiente) {
            procesarResultadoApertura(result);
        } else {
            procesarResultadoCierre(result);
        }

        try {
            // Blocks the calling thread 1.5 s after dispatching the result.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
