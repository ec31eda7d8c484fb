package com.caldarex.candadoble;

import adapters.LockKeyAdapter;
import adapters.TimeSlotAdapter;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import cipher.BlockCipher;
import com.caldarex.comunicaciones.ble.BluetoothLeService;
import com.caldarex.vo.estacionbase.CandadoVO;
import com.caldarex.vo.estacionbase.EstacionBaseCandadosVO;
import com.caldarex.vo.estacionbase.LlaveVirtualVO;
import com.caldarex.vo.estacionbase.LogCerraduraVO;
import com.caldarex.vo.estacionbase.NotificacionAccesoVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;
import com.caldarex.vo.estacionbase.TimestampNotificacionVO;
import frames.CloseFrame;
import frames.EncryptedCloseFrame;
import frames.EncryptedOpenFrame;
import frames.ManualCloseFrame;
import frames.OpenFrame;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import app.logtype.AesEepromStatus;
import app.logtype.LockConnectionState;
import app.logtype.LogEntryType;
import app.model.LockType;
import app.model.OpenStatus;
import storage.crypto.LockKeyStorage;
import storage.crypto.WorkOrderStorage;
import app.lock.status.OperationResult;
import app.lock.status.SystemState;
import app.storage.CoordinateStore;
import app.storage.LockLogStore;
import app.storage.NotificationFileStore;
import util.HexUtils;
import uuids.BleUuids;

/**
 * Screen for a selected work order. It builds lock command frames, decodes the lock's replies and
 * tracks the order's locks through static fields shared with the list adapters, so those fields
 * hold only one order at a time.
 */
public class OrdenSeleccionadaActivity extends AppCompatActivity
{

    public static ProgressDialog progressDialog;
    public static Context activityContext;
    private static Long currentUserId;
    private static ListView candadoList;
    private static LockKeyAdapter candadosAdapter;
    private static ListView listView;
    private static TimeSlotAdapter adapter;
    private static CandadoVO candado;
    private static String imei;
    public static final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
    private static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("ddMMyyHHmmss");
    public static OrdenTrabajoAppVO ordenTrabajo = null;
    public static EstacionBaseCandadosVO estacionBase = null;
    public static LlaveVirtualVO llaveVirtual2 = null;
    /**
     * Compared with the read characteristic's UUID in prepareCommand to choose between the
     * encrypted and plain close frame.
     */
    public static final UUID lockServiceUuid = UUID.fromString(BleUuids.LOCK_SERVICE);
    private List llavesList;
    private RemainingTimeTimer countDownTimer;
    private LlaveVirtualVO llaveVirtual;
    private Dialog dialog;
    private CheckBox checkBox;
    private boolean abrirPendiente;
    private String deviceName;
    private String estadoTexto;
    ArrayList pendingItems;
    private BleScanCallback scanCallback;
    private OperationResult bleManager;
    private ArrayList scannedDevices;
    private ArrayList resultList;
    private ArrayList logList;
    private ArrayList eventList;
    private TextView keyText;
    private TextView statusText;
    final Context context;
    Handler connectHandler2;
    private ArrayList llavesGuardadas;
    private ArrayList candadosEncontrados;
    private long inicioTiempo;
    private long lastEventTime;
    private long elapsedTime;
    private long elapsedMillis;
    private long tiempoRestante;
    private boolean cerrando;
    private boolean aperturaSinConfirmacion;
    private Handler notifyHandler;
    Handler timeoutHandler;
    private boolean bloqueado;
    private String versionFw;
    private String respuestaTexto;
    private Integer indiceAcceso;
    private Integer codigoRespuesta;
    byte[] bufferDatos;
    private String claveTexto;
    private String tramaTexto;
    private String nombreTexto;
    private String macTexto;
    private BluetoothGattCharacteristic ackCharacteristic;
    private BluetoothGattCharacteristic caracteristicaLectura;
    private BluetoothGattCharacteristic caracteristicaLogs;
    private BluetoothGattCharacteristic caracteristica;
    private LockConnectionState commandHelper;
    private int contadorIntentos;
    private boolean serviceBound;
    private boolean conectando;
    private boolean leyendo;
    private String macCandado;
    Calendar calendar1;
    Calendar calendar2;
    private AesEepromStatus aesEepromStatus;
    private Handler connectHandler;
    private Handler discoveryHandler;
    Byte estadoByte;
    ServiceConnection serviceConnection;
    BroadcastReceiver gattUpdateReceiver;
    private boolean receptorRegistrado;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private AdapterView.OnItemClickListener itemClickListener;

    private void showKeyDialog() {
        (dialog = new Dialog(this.context)).requestWindowFeature(1);
        dialog.setContentView(LayoutIds.dialogoClave);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        dialog.getWindow().setLayout(-1, -2);

        final EditText keyInput = (EditText) dialog.findViewById(ViewIds.editClave);
        keyInput.clearFocus();

        ImageView closeButton = (ImageView) dialog.findViewById(ViewIds.botonCerrar);
        ImageView confirmButton = (ImageView) dialog.findViewById(ViewIds.botonAceptar);
        Drawable closeDrawable = closeButton.getDrawable();
        // mutate() gives this dialog its own drawable state, so the tint does not spread to other
        // users of the same resource.
        closeDrawable.mutate();
        int color = getResources().getColor(ColorIds.iconoCerrar);
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
        closeDrawable.setColorFilter(color, mode);
        Drawable confirmDrawable = confirmButton.getDrawable();
        confirmDrawable.mutate();
        confirmDrawable.setColorFilter(getResources().getColor(ColorIds.iconoAceptar), mode);
        // getCurrentFocus() can return null when nothing has focus. The resulting exception is
        // swallowed on purpose so the dialog still opens.
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {}

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrdenSeleccionadaActivity.getDialogo(OrdenSeleccionadaActivity.this).cancel();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((InputMethodManager) OrdenSeleccionadaActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(OrdenSeleccionadaActivity.this.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {}

                // An empty or whitespace-only key is refused before anything is stored.
                if (keyInput.getText().toString().trim().equals("")) {
                    OrdenSeleccionadaActivity activity = OrdenSeleccionadaActivity.this;
                    OrdenSeleccionadaActivity.mostrarMensajeT3(activity,
                            activity.getResources().getString(StringIds.claveVacia));
                    return;
                }
                // The key is saved before the open-lock check, so it is kept even when the order
                // cannot be closed yet.
                OrdenSeleccionadaActivity.guardarClave(OrdenSeleccionadaActivity.this, keyInput.getText().toString().trim());
                Iterator<EstacionBaseCandadosVO> iterator = OrdenSeleccionadaActivity.ordenTrabajo.getCandados().iterator();
                while (iterator.hasNext()) {
                    for (CandadoVO candadoVO : iterator.next().getCandados()) {
                        // One lock still open is enough to stop here. Nothing is uploaded and the
                        // order stays open.
                        if (candadoVO.getEstadoCerradura() == OpenStatus.ABIERTA) {
                            OrdenSeleccionadaActivity.setStatusText(OrdenSeleccionadaActivity.this, "");
                            return;
                        }
                    }
                }

                // Upload order: pending lock logs first, otherwise notifications, and the order is
                // closed only when both stores are empty.
                List lockLogs = new LockLogStore(OrdenSeleccionadaActivity.this.getFilesDir().getPath()).readAll();
                if (lockLogs.size() != 0) {
                    OrdenSeleccionadaActivity.uploadLockLogs(OrdenSeleccionadaActivity.this, lockLogs, true);
                } else {
                    List notifications = new NotificationFileStore(
                            OrdenSeleccionadaActivity.this.getFilesDir().getPath()
                    ).loadAll();
                    if (notifications.size() != 0) {
                        OrdenSeleccionadaActivity.uploadNotifications(OrdenSeleccionadaActivity.this, notifications, true);
                    } else {
                        OrdenSeleccionadaActivity.cerrarOrden(OrdenSeleccionadaActivity.this);
                    }
                }
            }
        });
        dialog.show();
    }

    private void upload(){
        WorkOrderStorage.guardar_ordenes(pendingItems, context);
    }

    private void handleStatusChange(SystemState state) {
        // The key text is cleared only for read errors, unauthorised users and a busy interface.
        // Other states leave it unchanged.
        if (state.equals(SystemState.SYS_ERR_READING)
                || state.equals(SystemState.SYS_USR_NOT_AUTH)
                || state.equals(SystemState.SYS_INTERFACE_BUSY)
        ) {keyText.setText("");}
    }

    static long getTiempoRestante(OrdenSeleccionadaActivity activity) {
        return activity.tiempoRestante;
    }

    private void findKeyForMac() {
        // Only the first saved key matching the lock's MAC is used. llavesGuardadas must already
        // be loaded by loadSavedKeys.
        for (LlaveVirtualVO llave : (ArrayList<LlaveVirtualVO>) llavesGuardadas) {
            if (llave.getMacBLECandado().equals(macCandado)) {
                handleVirtualKey(llave);
                break;
            }
        }
    }
    private static void cancelProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    public static void setCandadosListView(ListView candadoList) {
        OrdenSeleccionadaActivity.candadoList = candadoList;
    }
    static boolean isAperturaSinConfirmacion(OrdenSeleccionadaActivity activity) {
        return activity.aperturaSinConfirmacion;
    }
    private void refreshCandado() {
        Iterator<EstacionBaseCandadosVO> iterator = ordenTrabajo.getCandados().iterator();

        while (iterator.hasNext()) {
            // Every entry with the same MAC in every station gets all fields copied from the
            // current candado. candado.getMac() must not be null.
            for (CandadoVO candadoVO : iterator.next().getCandados()) {
                if (candado.getMac().equals(candadoVO.getMac())) {
                    candadoVO.setId(candado.getId());
                    candadoVO.setEstadoCerradura(candado.getEstadoCerradura());
                    candadoVO.setNombre(candado.getNombre());
                    candadoVO.setMac(candado.getMac());
                    candadoVO.setTipoEquipo(candado.getTipoEquipo());
                    candadoVO.setNivelBateria(candado.getNivelBateria());
                    candadoVO.setEstadoBateria(candado.getEstadoBateria());
                    candadoVO.setIdEstacionBase(candado.getIdEstacionBase());
                    candadoVO.setFechaEstado(candado.getFechaEstado());
                    candadoVO.setFechaUltimoLog(candado.getFechaUltimoLog());
                    candadoVO.setFechaUltimoSabotaje(candado.getFechaUltimoSabotaje());
                    candadoVO.setCodProducto(candado.getCodProducto());
                    candadoVO.setVersionFW(candado.getVersionFW());
                    candadoVO.setIndiceAcceso(candado.getIndiceAcceso());
                    candadoVO.setIndiceSabotaje(candado.getIndiceSabotaje());
                    candadoVO.setIndiceLogAcceso(candado.getIndiceLogAcceso());
                    candadoVO.setIndiceLogSabotaje(candado.getIndiceLogSabotaje());
                }
            }
        }
    }
    private void logLockEvent(LogCerraduraVO lockLog) {
        lockLog.getIdCandado();
        String evento = lockLog.getEvento();
        String timestamp = lockLog.getTimestamp();
        Integer indice = lockLog.getIndice();
        Integer indiceLog = lockLog.getIndiceLog();

        // The resulting line looks like "evento 3-12 timestamp", with the access index and log
        // index joined by a dash.
        log(LogEntryType.LOG_CERRADURA,
                evento + " " + indice + "-" + indiceLog + " " + timestamp);
    }
    public static void setLlavesListView(ListView listView) {
        OrdenSeleccionadaActivity.listView = listView;
    }
    static TextView getKeyText(OrdenSeleccionadaActivity activity) {
        return activity.keyText;
    }
    private void actualizarCandado() {
        refreshCandado();
    }
    private void logAccessNotification(NotificacionAccesoVO accesoVO) {
        accesoVO.getIdCandado();
        String evento = accesoVO.getEvento();
        TimestampNotificacionVO timestamp = accesoVO.getTimestampNotificacionVO();
        Integer indice = accesoVO.getIndice();
        Integer indiceLog = accesoVO.getIndiceLog();

        log(LogEntryType.NOTIFICACION,
                evento + " " + indice + "-" + indiceLog + " " +
                        timestamp.getDayOfMonth() + "/" + timestamp.getDayOfMonth() + "/" +
                        timestamp.getYear() + " " + timestamp.getHourOfDay() + ":" + timestamp.getMinute()
        );
    }
    public static void setCandadoAdapter(LockKeyAdapter candadosAdapter) {
        OrdenSeleccionadaActivity.candadosAdapter = candadosAdapter;
    }

    static TextView getStatusText(OrdenSeleccionadaActivity activity) {
        return activity.statusText;
    }

    private void addScannedDevice(BluetoothDevice device) {
        // BluetoothDevice equality compares addresses, so a device seen again in later scan
        // results is ignored.
        if (!scannedDevices.contains(device)) {
            Log.e("OrdenSeleccActivity", "Se a\u00f1ade dispositivo al listado: " + device.getAddress() + ", " + (device.getName() != null ? device.getName() : "Sin nombre"));
            scannedDevices.add(device);
            // A connection starts only while closing and only for the device whose address matches
            // the virtual key's lock MAC.
            if (llaveVirtual != null && cerrando && device.getAddress().equals(llaveVirtual.getMacBLECandado())) {
                log(LogEntryType.INFO, getResources().getString(StringIds.dispositivoEncontrado));
                if (candado.getTipoEquipo() == LockType.CERRADURA_ELECTRICA || candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) {
                    // For electric locks and Wiegand readers, the pending timeout message 0 is
                    // dropped once the lock is found, so it cannot fire after the connection has
                    // started.
                    timeoutHandler.removeMessages(0);
                }
                connectDevice(device);
            }
        }
    }
    private void showEstadoLectura() {
        log(LogEntryType.ESTADO, getResources().getString(StringIds.estadoLectura));
        resetPendingData();
    }
    public static void setLlaveAdapter(TimeSlotAdapter adapter) {
        OrdenSeleccionadaActivity.adapter = adapter;
    }
    static void setLastEventTime(OrdenSeleccionadaActivity activity, long lastEventTime) {
        activity.lastEventTime = lastEventTime;
    }
    private void restartCountdown() {
        CountDownTimer timer = countDownTimer;
        RemainingTimeTimer newTimer;
        // Any running timer is cancelled first so that only one countdown ticks. It counts down
        // elapsedMillis in 1000 ms steps.
        if (timer != null) {
            timer.cancel();
            newTimer = new RemainingTimeTimer(elapsedMillis, 1000L);
        } else {
            newTimer = new RemainingTimeTimer(elapsedMillis, 1000L);
        }
        countDownTimer = newTimer;
        newTimer.start();
    }
    private void showEstadoCierre() {
        log(LogEntryType.ESTADO, getResources().getString(StringIds.estadoCierre));
        resetPendingData();
    }
    private void showProgressDialog(CharSequence message) {
        (progressDialog = new ProgressDialog(this)).setMessage(message);
        // The dialog is not cancelable, so Back does not dismiss it. The key listener returns
        // false, which leaves every key to default handling.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                return false;
            }
        });
        progressDialog.show();
    }
    static void setInicioTiempo(OrdenSeleccionadaActivity activity, long inicioTiempo) {
        activity.inicioTiempo = inicioTiempo;
    }
    private void prepareCommand() {
        String command;
        // The manual-close checkbox overrides both the open and close paths.
        if (checkBox.isChecked()) {
            command = new ManualCloseFrame().build();
        } else {
            if (abrirPendiente) {
                EncryptedOpenFrame frame = new EncryptedOpenFrame();
                EncryptedOpenFrame.Payload payload;
                String identifier;
                // Wiegand readers are identified by their Wiegand key. All other lock types are
                // identified by the phone's IMEI.
                if (candado.getTipoEquipo().equals(LockType.LECTOR_WIEGAND)) {
                    frame.setWiegand(true);
                    payload = frame.payload();
                    identifier = getWiegandKey();
                } else {
                    payload = frame.payload();
                    identifier = imei;
                }
                payload.setIdentifier(identifier);
                frame.payload().setDate(calendar1);
                frame.payload().setKey(llaveVirtual2.getLlave());
                // The built frame is stored in deviceName, and this early return skips the
                // close-frame assignment below.
                deviceName = frame.build();
                Log.e("OrdenSeleccActivity", "cmdLlave generado");
                return;
            }
            // The close frame is encrypted only when the read characteristic has the lock service
            // UUID.
            if (caracteristicaLectura.getUuid().equals(lockServiceUuid)) {
                EncryptedCloseFrame frame = new EncryptedCloseFrame();
                frame.payload().setDate(calendar1);
                frame.payload().setIdentifier(imei);
                command = frame.build();
            } else {
                command = new CloseFrame().build();
            }
        }
        deviceName = command;
    }

    private void startCountdown() {
        startHandler();
        // currentUserId is used here as the session length in milliseconds. For example, 600000
        // with 150000 already elapsed leaves 450000 on the countdown. It must be set before this
        // runs, because unboxing null throws.
        this.elapsedMillis = currentUserId - (SystemClock.elapsedRealtime() - elapsedTime);
        // A negative elapsed time means the clock now reads earlier than the recorded start, which
        // is treated as an expired session.
        if (SystemClock.elapsedRealtime() - elapsedTime < 0L) {
            Toast.makeText(this, getResources().getString(StringIds.sesionExpirada), 1).show();
            this.finish();
        }

        if (SystemClock.elapsedRealtime() - elapsedTime >= currentUserId) {
            Toast.makeText(this, getResources().getString(StringIds.sesionExpirada), 1).show();
            this.finish();
        }
        restartCountdown();
    }

    static void setCaracteristicaLogs(OrdenSeleccionadaActivity activity, BluetoothGattCharacteristic caracteristicaLogs) {
        activity.caracteristicaLogs = caracteristicaLogs;
    }

    private boolean bindBleService(Intent intent, ServiceConnection connection, int flags) {
        if (!serviceBound) {
            // The service is bound at most once. The result of bindService is kept as the bound
            // flag, and a repeat call returns false without binding again.
            return serviceBound = ((ContextWrapper) getApplicationContext()).bindService(intent, connection, flags);
        }

        return false;
    }
    private void startBleService() {
        Intent intent = new Intent((ContextWrapper) getApplicationContext(), BluetoothLeService.class);
        // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if it is not already
        // running.
        bindBleService(intent, serviceConnection, 1);
    }
    private void cancelConnectMessages() {
        connectHandler.removeMessages(0);
    }

    static void setCaracteristica(OrdenSeleccionadaActivity activity, BluetoothGattCharacteristic caracteristica) {
        activity.caracteristica = caracteristica;
    }

    private void deleteOrderRecord() {
        (new CoordinateStore(getBaseContext().getFilesDir().getPath())).removeById(candado.getId());
    }

    /**
     * Decodes a hex reply according to the current mode: manual close, open, or close. Encryption
     * is assumed when versionFw is set. Every frame is parsed with a leading "I". Any exception,
     * including a decrypted reply too short for substring, becomes OP_BAD_RESP.
     */
    private OperationResult decryptResponse(String hexResponse) {
        // Spaces are removed so that replies like "0A 1B" decode as continuous hex.
        String compact = hexResponse.replace(" ", "");
        OperationResult result;
        try {
            byte resultCode;
            LogEntryType logType;
            String errorMessage;
            if (checkBox.isChecked()) {
                // Only the first 8 hex characters (4 bytes) of the decrypted block form the
                // manual-close reply.
                String frameText = "I" + HexUtils.toHexString(
                        BlockCipher.process(HexUtils.fromHexString(compact), bufferDatos)).substring(0, 8);
                ManualCloseFrame frame = new ManualCloseFrame(frameText.getBytes(), frameText.length());
                frame.parse(frameText.getBytes());
                byte command = frame.header().command();
                resultCode = frame.header().result();
                // Command 3 is the manual-close reply. Any other command falls through to the
                // error log and OP_BAD_RESP.
                if (command == 3) {
                    return OperationResult.fromCode(resultCode);
                }
                logType = LogEntryType.ERROR;
                errorMessage = "No se ha recibido la respuesta al cierre.";
            } else if (abrirPendiente) {
                if (versionFw != null) {
                    String decrypted = HexUtils.toHexString(
                            BlockCipher.process(HexUtils.fromHexString(compact), bufferDatos));
                    LockType tipoEquipo = candado.getTipoEquipo();
                    LockType wiegand = LockType.LECTOR_WIEGAND;
                    // Wiegand readers answer with a longer frame
                    String frameText = "I" + (tipoEquipo.equals(wiegand)
                            ? decrypted.substring(0, 18) : decrypted.substring(0, 16));
                    EncryptedOpenFrame frame = new EncryptedOpenFrame(frameText.getBytes(), frameText.length());
                    if (candado.getTipoEquipo().equals(wiegand)) {
                        frame.setWiegand(true);
                    }
                    frame.parse(frameText.getBytes());
                    byte command = frame.payload().command();
                    byte code = frame.payload().result();
                    // The access index and response code are stored before the command check, so
                    // they are updated even when the reply is rejected.
                    indiceAcceso = frame.payload().getIndiceAcceso();
                    codigoRespuesta = frame.payload().getCodigoRespuesta();
                    log(LogEntryType.RESPUESTA_APERTURA_DESENCRIPTADA,
                            OperationResult.fromCode(code).getMessage());
                    if (command == 1) {
                        result = OperationResult.fromCode(code);
                        OperationResult keyOk = OperationResult.OP_KEY_OK;
                        if (candado.getTipoEquipo().equals(wiegand)) {
                            // The status byte is kept in estadoByte. The decoded state only
                            // affects the key text when the key was accepted. On any other result
                            // the key text is cleared.
                            SystemState state = decodeKeyByte(estadoByte = frame.payload().statusByte());
                            if (result == keyOk) {
                                handleStatusChange(state);
                                return result;
                            }
                            keyText.setText("");
                        }
                        return result;
                    }
                    logType = LogEntryType.ERROR;
                    errorMessage = getResources().getString(StringIds.sinRespuestaApertura);
                } else {
                    // Unencrypted open replies are parsed as received, without truncation.
                    String frameText = "I" + compact;
                    OpenFrame frame = new OpenFrame(frameText.getBytes(), frameText.length());
                    frame.parse(frameText.getBytes());
                    byte command = frame.header().command();
                    byte code = frame.header().result();
                    if (command == 1) {
                        result = OperationResult.fromCode(code);
                        OperationResult keyOk = OperationResult.OP_KEY_OK;
                        if (result != keyOk && result != keyOk) {
                            log(LogEntryType.ERROR, getResources().getString(StringIds.errorApertura)
                                    + OperationResult.fromCode(code).getMessage());
                        }
                        return result;
                    }
                    logType = LogEntryType.ERROR;
                    errorMessage = getResources().getString(StringIds.sinRespuestaApertura);
                }
            } else if (versionFw != null) {
                String frameText = "I" + HexUtils.toHexString(
                        BlockCipher.process(HexUtils.fromHexString(compact), bufferDatos)).substring(0, 16);
                EncryptedCloseFrame frame = new EncryptedCloseFrame(frameText.getBytes(), frameText.length());
                frame.parse(frameText.getBytes());
                byte command = frame.payload().command();
                byte code = frame.payload().result();
                indiceAcceso = frame.payload().getIndiceAcceso();
                codigoRespuesta = frame.payload().getCodigoRespuesta();
                log(LogEntryType.RESPUESTA_CIERRE_DESENCRIPTADA,
                        OperationResult.fromCode(code).getMessage());
                // Both command 2 and command 21 are accepted as close replies.
                if (command == 2 || command == 21) {
                    return OperationResult.fromCode(code);
                }
                logType = LogEntryType.ERROR;
                errorMessage = getResources().getString(StringIds.sinRespuestaCierre);
            } else {
                String frameText = "I" + compact;
                CloseFrame frame = new CloseFrame(frameText.getBytes(), frameText.length());
                frame.parse(frameText.getBytes());
                byte command = frame.header().command();
                resultCode = frame.header().result();
                if (command == 2 || command == 21) {
                    return OperationResult.fromCode(resultCode);
                }
                logType = LogEntryType.ERROR;
                errorMessage = getResources().getString(StringIds.sinRespuestaCierre);
            }
            // Reached only when the reply parsed but carried an unexpected command.
            log(logType, errorMessage);
            result = OperationResult.OP_BAD_RESP;
        } catch (Exception e) {
            result = OperationResult.OP_BAD_RESP;
        }
        return result;
    }
    private void cancelRetryMessages() {
        discoveryHandler.removeMessages(0);
    }

    static void setAckCharacteristic(OrdenSeleccionadaActivity activity, BluetoothGattCharacteristic ackCharacteristic) {
        activity.ackCharacteristic = ackCharacteristic;
    }

    private void sendResetCommand() {
        if (caracteristicaLectura != null) {
            // State moves to sending, then to waiting for the reset reply. bloqueado stays true
            // after this method returns.
            commandHelper = LockConnectionState.ENIVANDO_RESET;
            log(LogEntryType.ESTADO, getResources().getString(StringIds.enviandoReset));
            writeCharacteristic(caracteristicaLectura, 2);
            bloqueado = true;
            commandHelper = LockConnectionState.ESPERANDO_RESPUESTA_RESET;

            try {
                // Blocks the calling thread for 800 ms between the reset write and the ack write.
                // ackCharacteristic must already be set.
                Thread.sleep(800L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            log(LogEntryType.ESTADO, getResources().getString(StringIds.leyendoRespuestaReset));
            writeCharacteristic(ackCharacteristic, 3);
        }
    }
    private void cancelReadMessages() {
        connectHandler2.removeMessages(0);
    }

    static void setCaracteristicaLectura(OrdenSeleccionadaActivity activity, BluetoothGattCharacteristic caracteristicaLectura) {
        activity.caracteristicaLectura = caracteristicaLectura;
    }

    public static void updateLockState(OpenStatus estado) {
        for (EstacionBaseCandadosVO estacion : ordenTrabajo.getCandados()) {
            for (int index = 0; index < estacion.getCandados().size(); index++) {
                // break exits only the inner loop, so matching locks in the remaining stations are
                // still updated.
                if (((CandadoVO) estacion.getCandados().get(index)).getId() == candado.getId()) {
                    ((CandadoVO) estacion.getCandados().get(index)).setEstadoCerradura(estado);
                    if (Objects.equals(llaveVirtual2.getMacBLECandado(), candado.getMac())) {
                        // The battery level is cleared only when the virtual key belongs to this
                        // lock's MAC.
                        candado.setNivelBateria(null);
                        break;
                    }
                }
            }
        }

        getCandadosAdapter().reloadOrden();
        getCandadosAdapter().notifyDataSetChanged();
        // The list height is recomputed because the list's item count or content may have changed
        // after the reload.
        setListViewHeightBasedOnItems(getCandadosListView());
    }
    private void loadSavedKeys() {
        try {
            llavesGuardadas = LockKeyStorage.loadKeysByLockAndId(
                    context,
                    ordenTrabajo.getOrdenTrabajoVO().getNumOrden(),
                    estacionBase.getIdEstacionBase()
            );
        } catch (Exception e) {
            // If the keys cannot be loaded, the whole task is closed instead of continuing without
            // keys.
            Toast.makeText(this, "Error al obtener las llaves guardadas", 0).show();
            finishAffinity();
        }
    }
    // Rejects codes made up mostly of '0' or 'F' characters
    private boolean isValidCode(String code) {
        // Each count is the length lost by removing that character. Only uppercase 'F' is counted.
        int zeroCount = code.length() - code.replace("0", "").length();
        int fCount = code.length() - code.replace("F", "").length();

        // Thirty or more of either character is rejected. For example, a 32-character code with 30
        // zeros fails, while one with 29 zeros and 29 F's passes.
        if (zeroCount >= 30) {
            return false;
        }

        return fCount < 30;
    }

    static void setContadorIntentos(OrdenSeleccionadaActivity activity, int contadorIntentos) {
        activity.contadorIntentos = contadorIntentos;
    }
}
