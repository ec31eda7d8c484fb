package com.caldarex.candadoble;

import adapters.LockKeyAdapter;
import adapters.TimeSlotAdapter;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import app.ble.BleConnector;
import app.config.BleUuids;
import app.files.FileStore;
import app.storage.NotificationFileStore;
import app.lock.status.OperationResult;
import app.logtype.AesEepromStatus;
import app.logtype.Language;
import app.logtype.LockConnectionState;
import app.logtype.LockEventType;
import app.logtype.LogEntryType;
import app.model.LockType;
import app.model.OpenStatus;
import app.model.Quality;
import app.net.ClientSession;
import app.storage.AppLogStore;
import com.caldarex.candadoble.objects.LogCerradura;
import com.caldarex.candadoble.restclient.RestApi;
import com.caldarex.candadoble.restclient.RestCallback;
import com.caldarex.candadoble.restclient.RestCaller;
import com.caldarex.candadoble.restclient.RestClient;
import com.caldarex.comunicaciones.ble.BluetoothLeService;
import com.caldarex.vo.estacionbase.CandadoVO;
import com.caldarex.vo.estacionbase.EstacionBaseCandadosVO;
import com.caldarex.vo.estacionbase.LlaveVirtualVO;
import com.caldarex.vo.estacionbase.LogCerraduraVO;
import com.caldarex.vo.estacionbase.NotificacionAccesoVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;
import com.caldarex.vo.general.ResultWSVO;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class OrdenSeleccionadaActivity extends AppCompatActivity {

    public abstract static class BleScanCallback extends ScanCallback {}

    /****************************/
    /***** CAMPOS ESTÁTICOS *****/
    /****************************/
    public static ProgressDialog progressDialog;
    /**
     * Static state is shared by every instance of this activity and outlives a recreated instance,
     * so a new instance can see values set by an old one.
     */
    public static Context mContext;
    private static Long idUsuarioLogado;
    private static ListView lvCandados;
    private static LockKeyAdapter csa;
    private static ListView horarioList;
    private static TimeSlotAdapter eha;
    private static CandadoVO candado;
    public static BleConnector mBtLeService;
    private static ClientSession locationHelper;

    private static String sIMEI;
    private static String serialBas;

    /**
     * These formatters are static and shared by every instance. SimpleDateFormat keeps mutable
     * state, so use them from one thread at a time.
     */
    public final static SimpleDateFormat formatter1= new SimpleDateFormat("dd/MM/yy HH:mm");
    /**
     * Produces twelve digits, day first, with a two-digit year and 24-hour time.
     */
    private final static SimpleDateFormat formatter2 = new SimpleDateFormat("ddMMyyHHmmss");

    public static OrdenTrabajoAppVO ordenTrabajo = null;
    public static EstacionBaseCandadosVO estacionBase = null;
    public static LlaveVirtualVO llaveVirtual2 = null;
    private static final int verde = Color.rgb(0,128,0);
    private static RestClient restClient = new RestClient();

    public static final UUID UUID_LOCK_CHAR = UUID.fromString(BleUuids.LOCK_CHAR);
    public static final UUID UUID_LOCK_SRVC = UUID.fromString(BleUuids.LOCK_SERVICE);
    public static final UUID UUID_ACK_CHAR = UUID.fromString("de09a000-7142-11e7-8cf7-a6006ad3dba0");
    public static final UUID UUID_NOTI_CHAR = UUID.fromString(BleUuids.NOTI_CHAR);
    public static final UUID UUID_EVNT_LOCK_SRVC = UUID.fromString(BleUuids.EVENT_LOCK_SERVICE);
    public static final UUID UUID_INFO_SRVC = UUID.fromString(BleUuids.INFO_SERVICE);



    /**************************/
    /***** CAMPOS PRIVADOS ****/
    /**************************/
    private BluetoothLeScanner mLEScanner;
    private ScanSettings settings;
    private List filters;
    private RemainingTimeTimer timer;
    private LlaveVirtualVO llaveVirtualParcel;
    private Button btnAbrir;
    private Button btnCerrar;
    private ArrayList eventos;
    private Dialog dialog;
    private CheckBox checkBox;
    View rootView;
    View detailView;
    Thread hiloComunicacion;
    String statusMessage;
    private Button botonEscanear;
    private FileStore fileStore;
    private LocationTracker locationTracker;
    private TextView estadoCandado;
    private TextView estadoComu;
    private TextView tvInfoDia;
    Locale locale;
    private TextView tvClosingUntil;
    private BluetoothLeService bleService;
    Language language;
    private TextView lbDevName;
    private TextView lbLogInfo;
    private boolean bleConnected;
    private CardView cardCandado;
    private String mDeviceAddress;
    protected PowerManager.WakeLock wakeLock;
    private CardView cardLlave;
    private String mDeviceName;
    private String sessionToken;
    ArrayList pendingItems;
    private String groupId;
    private int contadorIntentos;
    private BleScanCallback scanCallback;
    private boolean escaneando;
    private String macCandado;
    private BluetoothAdapter mBluetoothAdapter;
    private OperationResult operationResult;
    private ArrayList foundDevices;
    private ArrayList mGattServices;
    private ArrayList logsList;
    private ArrayList llaves;
    private TextView textCandado;
    private TextView textLlave;
    private TextView emptyTv;
    private ImageView imgCerradura;
    private TextView candadoNameText;
    private TextView keyText;
    ImageView batteryImage;
    Bitmap batteryHigh;
    Bitmap batteryMedium;
    Bitmap batteryLow;
    SharedPreferences preferences;
    private final int maxRetries;
    final Context context;
    Handler handler;
    Handler retryHandlerLog;
    Handler handler3;
    Handler handler4;
    private ArrayList listaCandados;
    private ArrayList horarios;
    private long eventTime;
    private long lastCmdTime;
    private long startTime;
    private long elapsedTime;
    private long lastActivityTime;
    private long scheduledTime;
    private long baseTime;
    private boolean comandoPendiente;
    private long lastEventTime;
    private OpenStatus estadoCerradura;
    private boolean abrirPendiente;
    private boolean cerrarPendiente;
    private Handler watchdog;
    Handler retryHandler;
    long threadId;
    private boolean onScreen;
    private boolean modoLectura;
    private LockConnectionState connectionState;
    private boolean serviceBound;
    private boolean enProceso;
    private String ultimoComandoEnviado;
    private String infoPrefix;
    private boolean omitirEventoCerradura;
    private Integer valorRecibido;
    private Integer indice;
    byte[] buffer;
    private String receivedData;
    private String dataIn;
    private String latitud;
    private String longitud;
    private BluetoothGattCharacteristic mWriteReadCharacteristic;
    private BluetoothGattCharacteristic mNotificacionCharacteristic;
    private BluetoothGattCharacteristic mLogCharacteristic;
    private BluetoothGattCharacteristic mInfoCharacteristic;
    private AesEepromStatus eepromStatus;
    private int powerOnIntentos;
    private boolean msgSent;
    private boolean receiverRegistered;
    private boolean cerrando;
    private boolean abriendoCerradura;
    private boolean bloqueado;
    private String codigoProducto;
    private String versionFirmware;
    private boolean isBLESupported;
    Calendar calendarInicio;
    Calendar calendarFin;
    private boolean fromInit;
    private LockEventType lockEventType;
    private String mensajeEstado;
    private Handler connectHandler;
    private Handler timeoutHandler;
    private boolean paused;
    private boolean activo;
    private boolean needReboot;
    int retryCnt;
    int llavesCount;
    Byte commandByte;
    Boolean modoDebug;
    private boolean deberiaAbrir;
    ServiceConnection serviceConnection;
    BroadcastReceiver gattUpdateReceiver;
    private boolean scanningStarted;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private AdapterView.OnItemClickListener itemClickListener;

    static void setReceivedData(OrdenSeleccionadaActivity activity, String receivedData) {
        activity.receivedData = receivedData;
    }

    /** Decodes a 7-bit mask into one flag per day of the week. */
    private boolean[] decodeWeekDays(int mask) {
        boolean[] days = new boolean[7];
        int bit = 1;
        // Bit 0 maps to days[0] and bit 6 to days[6]; bits above the seventh are ignored. Example:
        // mask 5 (binary 101) sets days[0] and days[2].
        for (int day = 1; day <= 7; day++) {
            days[day - 1] = (mask & bit) != 0;
            bit <<= 1;
        }
        return days;
    }

    private void notificarAccesos() {
        ArrayList list = new ArrayList<>();
        // The event notification is always added, so the list holds one or two items.
        list.add(crearNotificacionEvento());
        // The access notification is added only for electric locks and only while
        // omitirEventoCerradura is false.
        if (candado.getTipoEquipo().equals(LockType.CERRADURA_ELECTRICA) && !omitirEventoCerradura) {
            list.add(crearNotificacionAcceso());
        }
        logEvent(LogEntryType.NOTIFICACION, "Eventos a notificar: " + list.size());
        // Each notification is written to the local log before the send is attempted, so the log
        // shows it even if the send fails.
        for (NotificacionAccesoVO vo : (ArrayList<NotificacionAccesoVO>) list) {
            logAccessNotification(vo);
        }
        RestApi api = (RestApi) locationHelper.create(RestApi.class);
        RestCaller caller = new RestCaller(api, 1,
                new RestCallback() {
            @Override
            public void onSuccess(Object response) {
                if (response instanceof ResultWSVO) {
                    ResultWSVO wsvo = (ResultWSVO) response;
                    OrdenSeleccionadaActivity.logMessage(OrdenSeleccionadaActivity.this, LogEntryType.SERVER,
                            "Env\u00edo notif. " + wsvo.getResultado());
                    // Any result other than "OK", or a failure, only calls triggerRefresh; nothing
                    // is resent from here.
                    if (!wsvo.getResultado().equals("OK")) {
                        OrdenSeleccionadaActivity.triggerRefresh(OrdenSeleccionadaActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                OrdenSeleccionadaActivity.logMessage(OrdenSeleccionadaActivity.this, LogEntryType.SERVER, "Env\u00edo notif. fallido");
                OrdenSeleccionadaActivity.triggerRefresh(OrdenSeleccionadaActivity.this);
            }
        });
        // The caller is built before this check, but it only sends when the list is not empty and
        // the session is online.
        if (!list.isEmpty()) {
            logEvent(LogEntryType.SERVER, "Enviando " + list.size() + " notificaciones de acceso...");
            Log.e("OrdenSeleccActivity", "notificarAccesoVORetrofit ********");
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Log.e("OrdenSeleccActivity",
                        "executeNotificarAccesos ******** LOG: " + ((NotificacionAccesoVO) iterator.next()).getEvento());
            }
            // Offline sessions keep the notifications locally instead of sending them
            if (sessionToken.equals("offline")) {
                logEvent(LogEntryType.SERVER, "Login en modo offline, no se envian notif.");
                saveNotificationLocally();
            } else {
                caller.enviarNotificaciones(sessionToken, list);
            }
        }
    }

    static void onDeviceFound(OrdenSeleccionadaActivity activity, BluetoothDevice device) {
        activity.addScannedDevice(device);
    }

    /**
     * Prefixes ten zeros: a serialBas of "1234" becomes "00000000001234".
     */
    private String buildPaddedSerial() {
        String padding = "";
        for (int i = 0; i < 5; i++) {
            padding = "00" + padding;
        }
        return padding + serialBas;
    }

    private void notificarLogsCandados() {
        ArrayList logs = AppLogStore.getLogs(context);
        ArrayList logsVO = new ArrayList<>();
        logEvent(LogEntryType.LOG_CERRADURA, "Logs a notificar: " + logs.size());
        // Only entries flagged as pending upload are sent, but an "OK" reply deletes the whole
        // list read here, including entries that were not sent.
        for (LogCerradura cerradura : (ArrayList<LogCerradura>) logs) {
            if (cerradura.isPendienteCargarEnServidor()) {
                LogCerraduraVO vo = new LogCerraduraVO();
                vo.setIdCandado(candado.getId());
                vo.setEvento(cerradura.getEvento());
                vo.setTimestamp(cerradura.getTimestamp());
                vo.setImei(cerradura.getImei());
                vo.setNivelBateria(cerradura.getNivelBateria());
                vo.setCodigoProducto(cerradura.getCodigoProducto());
                vo.setVersionFirmware(cerradura.getVersionFirmware());
                vo.setIndice(cerradura.getIndice());
                vo.setIndiceLog(cerradura.getIndiceLog());
                logLockEvent(vo);
                logsVO.add(vo);
            }
        }
        RestApi api = (RestApi) locationHelper.create(RestApi.class);
        RestCaller caller = new RestCaller(api, 1,
                new RestCallback() {
            @Override
            public void onSuccess(Object response) {
                if (response instanceof ResultWSVO) {
                    ResultWSVO wsvo = (ResultWSVO) response;
                    OrdenSeleccionadaActivity.logMessage(OrdenSeleccionadaActivity.this, LogEntryType.SERVER,
                            "Env\u00edo logs " + wsvo.getResultado());
                    // Upload order is lock logs, then notifications stored on file, and
                    // limpiarEstado only when no stored notifications remain. A non-OK reply or a
                    // failure keeps the local logs and calls triggerRefresh.
                    if (wsvo.getResultado().equals("OK")) {
                        AppLogStore.deleteLogs(OrdenSeleccionadaActivity.this.context, logs);
                        logs.clear();
                        List list = new NotificationFileStore(OrdenSeleccionadaActivity.this.getFilesDir().getPath()).readPending();
                        if (list.size() != 0) {
                            OrdenSeleccionadaActivity.procesarNotificaciones(OrdenSeleccionadaActivity.this, list, false);
                        } else {
                            OrdenSeleccionadaActivity.limpiarEstado(OrdenSeleccionadaActivity.this);
                        }
                    } else {
                        OrdenSeleccionadaActivity.triggerRefresh(OrdenSeleccionadaActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                OrdenSeleccionadaActivity.logMessage(OrdenSeleccionadaActivity.this, LogEntryType.SERVER, "Env\u00edo logs fallido");
                OrdenSeleccionadaActivity.triggerRefresh(OrdenSeleccionadaActivity.this);
            }
        });
        if (!logsVO.isEmpty()) {
            logEvent(LogEntryType.SERVER, "Enviando " + logsVO.size() + " logs de la cerradura...");
            Iterator iterator = logsVO.iterator();
            while (iterator.hasNext()) {
                Log.e("OrdenSeleccActivity",
                        "executeNotificarLogsCandados ******** LOG: " + ((LogCerraduraVO) iterator.next()).getEvento());
            }
            // In offline mode the data is kept locally and the chain stops here, so neither stored
            // nor current notifications are sent.
            if (sessionToken.equals("offline")) {
                logEvent(LogEntryType.SERVER, "Login en modo offline, no se envian logs.");
                saveNotificationLocally();
            } else {
                caller.enviarLogs(sessionToken, logsVO);
            }
        } else {
            List pending = new NotificationFileStore(getFilesDir().getPath()).readPending();
            if (pending.size() != 0) {
                convertNotifications(pending, false);
            } else {
                notificarAccesos();
            }
        }
    }

    static void refreshCandado(OrdenSeleccionadaActivity activity) {
        activity.updateCandadoFromEvent();
    }

    /**
     * Eight zeros, then commandByte as two uppercase hex digits, then the serial. The serial
     * therefore starts at offset 10, as in buildPaddedSerial. Example: commandByte 0x1A and serial
     * "1234" give "000000001A1234".
     */
    private String buildCommandSerial() {
        String padding = "";
        for (int i = 0; i < 4; i++) {
            padding = "00" + padding;
        }
        // For a Byte, %02X prints a negative value as its unsigned byte, so 0xFF gives "FF" and a
        // non-null value always takes exactly two characters.
        String withCommand = padding + String.format("%02X", commandByte);
        return withCommand + serialBas;
    }

    /** Reads the battery level from a dash-separated value and updates the battery icon. */
    private void actualizarBateria(String data) {
        // Null data shows the full battery icon and keeps the previously stored level.
        if (data == null) {
            batteryImage.setImageBitmap(batteryHigh);
            return;
        }
        // Counts the dashes to pick the layout. Only two or three dashes are accepted; any other
        // count returns after clearing the stored level and leaves the icon unchanged.
        int dashes = data.length() - data.replace("-", "").length();
        llaveVirtualParcel.setNivelBateria(null);
        int indexOf;
        // 45 is the char code of '-'. With two dashes the search starts after the first dash, with
        // three after the second, so the level is always the text after the last dash: "A-B-57"
        // and "A-B-C-57" both give 57.
        if (dashes == 2) {
            indexOf = data.indexOf(45);
        } else {
            if (dashes != 3) {
                return;
            }
            indexOf = data.indexOf(45, data.indexOf(45) + 1);
        }
        // Throws NumberFormatException if the text after the last dash is not an integer, and by
        // then the stored level has already been set to null.
        Integer nivel = Integer.valueOf(data.substring(data.indexOf(45, indexOf + 1) + 1));
        llaveVirtualParcel.setNivelBateria(nivel);
        Quality quality = computeBatteryState(nivel);
        String estado;
        Resources resources;
        int resId;
        switch (quality) {
            case MAL:
                batteryImage.setImageBitmap(batteryLow);
                resources = getResources();
                resId = ResourceIds.bateriaMala;
                estado = resources.getString(resId);
                break;
            case REGULAR:
                batteryImage.setImageBitmap(batteryMedium);
                resources = getResources();
                resId = ResourceIds.bateriaRegular;
                estado = resources.getString(resId);
                break;
            case BIEN:
                batteryImage.setImageBitmap(batteryHigh);
                resources = getResources();
                resId = ResourceIds.bateriaBien;
                estado = resources.getString(resId);
                break;
            // Any other quality logs "---" and leaves the icon as it was.
            default:
                estado = "---";
                break;
        }
        LogEntryType type = LogEntryType.INFO;
        logEvent(type, getResources().getString(ResourceIds.nivelBateria) + " " + nivel);
        logEvent(type, getResources().getString(ResourceIds.estadoBateria) + " " + estado);
        candado.setEstadoBateria(quality);
    }

    static void procesarLogs(OrdenSeleccionadaActivity activity, List list, boolean flag) {
        activity.convertLogs(list, flag);
    }

    private void unregisterReceiverIfRegistered(BroadcastReceiver receiver) {
        // The flag is cleared before unregistering, so a repeated call does nothing instead of
        // unregistering twice, which throws IllegalArgumentException. The application context is
        // used, so the receiver must have been registered on that same context.
        if (receiverRegistered) {
            receiverRegistered = false;
            ((ContextWrapper) getApplicationContext()).unregisterReceiver(receiver);
        }
    }

    private void actualizarInfo(String data) {
        if (data != null) {
            // Only data with exactly one dash sets a prefix, the text before it ("AB12-3" gives
            // "AB12"). Any other shape sets null, while null data keeps the previous value.
            infoPrefix = data.length() - data.replace("-", "").length() == 1 ? data.substring(0, data.indexOf(45)) : null;
        }
        logEvent(LogEntryType.INFO, getResources().getString(ResourceIds.infoLabel) + " " + infoPrefix);
    }

    static void procesarNotificaciones(OrdenSeleccionadaActivity activity, List list, boolean flag) {
        activity.convertNotifications(list, flag);
    }
}
