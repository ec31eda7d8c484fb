/*
 * Runs the work-order screen: it lists the order's virtual keys, and when one is picked inside the
 * order's validity and time slots, it shows the lock detail, scans over BLE for the lock's MAC and
 * binds BluetoothLeService to connect. GATT broadcasts reach bleReceiver, which feeds
 * onServicesDiscovered and onDataReceived. estadoProceso steps through reading the encrypted
 * session key, the regular and sabotage logs, sending the open or close frame and reading the
 * reply. After the disconnect, procesarRespuesta maps the OperationResult to a LockEventType in
 * resultado, redraws the lock by device type, writes the lock state into the stored orders, and
 * uploads logs and notifications through Retrofit, or stores them in files when the session is
 * offline or the upload fails. The lock, order, station, connected key and list adapters sit in
 * static fields, so static helpers and later instances see them.
 */
package com.caldarex.candadoble;

import adapters.LockKeyAdapter;
import adapters.TimeSlotAdapter;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import app.ble.BleConnector;
import app.errors.NotificationParseException;
import app.lock.status.LockEvent;
import app.lock.status.OperationResult;
import app.lock.status.SystemState;
import app.lock.status.AesEepromStatus;
import util.AlertDialogs;
import app.model.Language;
import app.logtype.LockColors;
import app.ble.LockConnectionState;
import app.logtype.LockEventType;
import app.logtype.LogEntryType;
import app.model.LockType;
import app.model.OpenStatus;
import app.model.Quality;
import app.model.RequestStatus;
import app.protocol.NotificationParser;
import app.provider.LlavesProvider;
import app.storage.AppLogStore;
import app.storage.CoordinateStore;
import app.storage.LockLogStore;
import app.storage.NotificationFileStore;
import ble.BleUuids;
import com.bumptech.glide.Glide;
import com.caldarex.candadoble.objects.Coordenadas;
import com.caldarex.candadoble.objects.LogCerradura;
import com.caldarex.candadoble.objects.MiLog;
import com.caldarex.candadoble.objects.Notificacion;
import com.caldarex.candadoble.restclient.ApiService;
import com.caldarex.candadoble.restclient.DataCallback;
import com.caldarex.candadoble.restclient.ResponseCallback;
import com.caldarex.candadoble.restclient.RestClient;
import com.caldarex.candadoble.restclient.RestClientFactory;
import com.caldarex.candadoble.restclient.RestRequests;
import com.caldarex.candadoble.services.NotificationEventReceiver;
import com.caldarex.comunicaciones.ble.BluetoothLeService;
import com.caldarex.vo.estacionbase.CandadoVO;
import com.caldarex.vo.estacionbase.EstacionBaseCandadosVO;
import com.caldarex.vo.estacionbase.FranjaHorariaOrdenVO;
import com.caldarex.vo.estacionbase.LlaveVirtualVO;
import com.caldarex.vo.estacionbase.LogCerraduraVO;
import com.caldarex.vo.estacionbase.NotificacionAccesoVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;
import com.caldarex.vo.estacionbase.TimestampNotificacionVO;
import com.caldarex.vo.general.ResultWSVO;
import crypto.AesCipher;
import frames.CloseFrame;
import frames.EncryptedCloseFrame;
import frames.EncryptedOpenFrame;
import frames.ManualCloseFrame;
import frames.OpenFrame;
import java.security.InvalidAlgorithmParameterException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import retrofit2.Retrofit;
import storage.crypto.LockKeyStorage;
import storage.crypto.WorkOrderStorage;
import util.HexUtils;

/**
 * Activity para el manejo de una orden de trabajo seleccionada y sus
 * candados vía Bluetooth Low Energy (BLE).
 *
 * Screen for a selected work order. It lists virtual keys, scans for and connects to the lock
 * through BluetoothLeService, and drives the open or close sequence from GATT broadcasts. Much of
 * its state is static and shared between instances.
 *
 * Drives the BLE exchange with a lock: reads the session key, reads regular and sabotage logs,
 * then sends the order and waits for its result.
 *
 * Screen for a selected work order. It builds lock command frames, decodes the lock's replies and
 * tracks the order's locks through static fields shared with the list adapters, so those fields
 * hold only one order at a time.
 *
 * Screen for the selected lock. It shows the lock's state by device type and uploads stored lock
 * logs and access notifications to the server.
 */
public class OrdenSeleccionadaActivity extends AppCompatActivity {

    /****************************/
    /***** CAMPOS ESTÁTICOS *****/
    /****************************/
    public static ProgressDialog progressDialog;
    /**
     * Set in onCreate to the base context; the field is static, so each new instance overwrites
     * it.
     */
    public static Context appContext;
    /**
     * onCreate fills this with LoginActivity.getKeyValidityMillis(). startCountdown reads it as a
     * length in milliseconds and unboxes it, so it must be set before onResume runs.
     */
    private static Long currentUserId;
    /**
     * The key list and its adapter are static so that updateLockState, a static method, can reload
     * and resize them. onCreate sets both through setCandadosListView and setCandadoAdapter.
     */
    private static ListView candadoList;
    private static LockKeyAdapter candadosAdapter;
    /**
     * Time-slot list and its adapter, bound in onCreate to ordenTrabajo.getHorarios(). The card
     * that holds them stays hidden when the order has no slots.
     */
    private static ListView listView;
    private static TimeSlotAdapter adapter;
    /**
     * Static, so the lock is shared by every instance of this activity and outlives any single
     * one.
     * Static, so every instance and the static accessors share one lock. It must be set before any
     * view method runs, because they all call candado.getTipoEquipo() and would throw
     * NullPointerException on null.
     */
    private static CandadoVO candado;
    /**
     * Created in every onCreate. It gets a MAC only when llaveConectada still holds a key from an
     * earlier instance, since that field is static.
     */
    public static BleConnector bleConnector;
    /**
     * Built by configurarRestClient from the server settings in preferences. Each log or
     * notification upload creates its ApiService from it, so it must be set before any upload.
     */
    private static Retrofit clientSession;
    /**
     * Loaded from the "imeiKey" preference by loadSession. Open and close frames carry it as the
     * identifier for every device type except Wiegand readers.
     */
    private static String imei;
    /**
     * Loaded from the optional "wiegandKey" preference. Wiegand open frames and Wiegand event
     * texts use it in place of the IMEI.
     */
    private static String claveWiegand;
    /**
     * Appended after the zero padding by buildPaddedSerial and buildCommandSerial.
     */
    private static String serialBas;

    /**
     * These formatters are static and shared by every instance. SimpleDateFormat keeps mutable
     * state, so use them from one thread at a time.
     * Two-digit day, month and year with 24-hour time. The static instance is shared by all
     * callers.
     */
    public static final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
    /**
     * Produces twelve digits, day first, with a two-digit year and 24-hour time.
     * Twelve digits, two each for day, month, year, hours, minutes and seconds, with no
     * separators; milliseconds are lost when text is parsed back.
     * The pattern gives two digits each for day, month, year, hour, minute and second, 12
     * characters in all. The instance is static and shared.
     * Writes 12 digits, two each for day, month, year, hour, minute and second, in that order.
     * SimpleDateFormat is not thread-safe, so this shared instance must be used from one thread
     * only.
     * Compact 12-character stamp of two-digit day, month, year, hour (24h), minute and second,
     * with no separators.
     */
    private static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("ddMMyyHHmmss");

    /**
     * These are public and static, so they are shared by every instance and by outside code.
     * findOrderAndStation assigns them.
     * Static, so shared by every instance; it must be set before a notification is built, as both
     * builders dereference it.
     */
    public static OrdenTrabajoAppVO ordenTrabajo = null;
    /**
     * Station of ordenTrabajo whose locks this screen shows. It comes from the intent bundle or
     * from findOrderAndStation, and it is used for the key lookup and the work report.
     */
    public static EstacionBaseCandadosVO estacionBase = null;
    /**
     * connectDevice copies llaveVirtual here before binding the service. Its hex app key decrypts
     * the session key, and updateLockState compares its MAC with the lock's. Being static, it
     * keeps the last connected key after this instance ends.
     */
    public static LlaveVirtualVO llaveConectada = null;
    /**
     * Medium green, RGB (0, 128, 0), used for the granted and finished order states.
     */
    private static final int greenColor = Color.rgb(0, 128, 0);
    /**
     * Static client used for the work report in finishWorkOrder; configurarRestClient sets its
     * base URL and JWT. Log and notification uploads go through clientSession instead.
     */
    private static RestClient restClient = new RestClient();

    /**
     * onServicesDiscovered looks for these characteristic UUIDs only inside the service whose UUID
     * is candadoServiceUuid.
     */
    public static final UUID responseCharacteristicUuid = UUID.fromString(BleUuids.RESPONSE_CHARACTERISTIC);
    public static final UUID commandCharacteristicUuid = UUID.fromString(BleUuids.COMMAND_CHARACTERISTIC);
    /**
     * Only a discovered service with this UUID is searched for the lock characteristics.
     */
    public static final UUID candadoServiceUuid = UUID.fromString("de09a000-7142-11e7-8cf7-a6006ad3dba0");
    public static final UUID logsCharacteristicUuid = UUID.fromString(BleUuids.LOGS_CHARACTERISTIC);
    public static final UUID commandAltCharacteristicUuid = UUID.fromString(BleUuids.COMMAND_CHARACTERISTIC_ALT);
    public static final UUID sabotageLogsCharacteristicUuid = UUID.fromString(BleUuids.SABOTAGE_LOGS_CHARACTERISTIC);
    public static final UUID bleServiceUuid = UUID.fromString(BleUuids.SERVICE_UUID);
    /**
     * Compared with the command characteristic's UUID in prepareCommand to choose between the
     * encrypted and plain close frame.
     */
    public static final UUID encryptedCloseCharacteristicUuid = UUID.fromString(BleUuids.COMMAND_CHARACTERISTIC_ALT);

    /* Scan */
    private static final String PARA_TIMER_ESCANEO = "paraTimerEscaneo";

    /**************************/
    /***** CAMPOS PRIVADOS ****/
    /**************************/
    private BluetoothLeScanner scanner;
    /**
     * Low-latency scan settings, built once in onCreate and passed to every startScan call in
     * setScanning.
     */
    private ScanSettings scanSettings;
    /**
     * Filter list passed to startScan. onCreate creates it empty and nothing in this class adds to
     * it, so the choice of device rests on the MAC check in addScannedDevice.
     */
    private List llavesList;
    /**
     * Countdown of the session validity. restartCountdown replaces it, and cancelarTemporizador
     * stops it in onPause, onStop and onDestroy.
     */
    private RemainingTimeTimer countDownTimer;
    /**
     * Key shown in the detail view, set by showVirtualKey. addScannedDevice connects only to the
     * device whose address equals this key's lock MAC, and battery levels read from the lock are
     * stored on it.
     */
    private LlaveVirtualVO llaveVirtual;
    private Button btnAbrir;
    private Button btnCerrar;
    private ArrayList eventos;
    private Dialog dialog;
    private CheckBox checkBox;
    View rootView;
    View detailView;
    View layoutInfo;
    View detailContainer;
    View mainView;
    View secondaryView;
    /**
     * Thread that ran onCreate, the UI thread. Its id is kept in threadId and stamped on every
     * app-log entry.
     */
    Thread hiloComunicacion;
    Thread workerThread;
    String statusMessage;
    String mensajeEstado2;
    private Button botonEscanear;
    private Button botonPrincipal;
    /**
     * App-log store in the files directory, created in onCreate. logEvent writes to it, so nothing
     * may log before onCreate sets it.
     */
    private AppLogStore appLogStore;
    /**
     * Created in onCreate, restarted in onResume and stopped in onPause, onStop and onDestroy.
     * saveCoordinates reads its latest latitude and longitude.
     */
    private LocationTracker locationListener;
    private TextView estadoText;
    private TextView detailText;
    private TextView descripcionText;
    private TextView inicioValidezText;
    private TextView finValidezText;
    private TextView estadoCandado;
    private TextView estadoComu;
    private TextView tvInfoDia;
    Locale locale;
    private TextView tvClosingUntil;
    /**
     * Set by serviceConnection when the service binds and cleared when it goes away. Binding is
     * asynchronous, so most callers check it for null before use.
     */
    private BluetoothLeService bleService;
    Language idioma;
    private TextView lbDevName;
    private TextView lbLogInfo;
    private TextView extraText;
    private TextView emptyText;
    private CardView cardCandado;
    private CardView cardAcciones;
    private String deviceAddress;
    protected PowerManager.WakeLock wakeLock;
    private CardView cardLlave;
    private CardView cardHorarios;
    /**
     * Value of the "sesionKey" preference, read by loadSession. When it equals "offline", every
     * upload path stores a notification locally instead of calling the server, and finishWorkOrder
     * only shows a message. Otherwise it is passed to the REST calls.
     */
    private String connectionMode;
    /**
     * Orders loaded in onCreate from WorkOrderStorage. updateCandadoFromEvent edits the matching
     * lock in them, and saveOrders writes the whole list back. If loading throws, it stays null.
     */
    ArrayList pendingItems;
    private String groupId;
    /* Class objects */
    private BleScanCallback scanCallback;
    private boolean locationGranted;
    /**
     * Default adapter from BluetoothManager. onCreate finishes the screen when it is null, and
     * onResume asks the user to enable Bluetooth when it is off.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Last result decoded from the lock; decryptResponse produces it during the exchange. If it is
     * still null at the final disconnect, bleReceiver sets OP_UNKNOWN_ERROR when an order was
     * sent, and OP_ERROR otherwise, before passing it to procesarRespuesta.
     */
    private OperationResult resultadoOperacion;
    /**
     * Devices seen by the current scan, each added once by addScannedDevice. The watchdog in
     * setScanning treats an empty list as nothing found.
     */
    private ArrayList scannedDevices;
    private ArrayList logsList;
    /**
     * Raw hex, with spaces removed, of every log record read on the current connection, regular
     * and sabotage alike. A record already in this list ends the reading; onServicesDiscovered
     * clears it.
     */
    private ArrayList logsLeidos;
    /**
     * Regular log records still to upload. leerLogsSabotaje hands them to
     * LlavesProvider.guardarPendientes. They are cleared on each new connection and by
     * onButtonCerrarClick.
     */
    private ArrayList listaLogs;
    /**
     * Sabotage log records still to upload. enviarOrden saves them through
     * LlavesProvider.guardarPendientes before the order goes out.
     */
    private ArrayList listaLogsSabotaje;
    private ArrayList listaElementos;
    private ArrayList listaAuxiliar;
    private ArrayList listaNotificaciones;
    private ArrayList logsCerradura;
    private ArrayList pendingList;
    private ArrayList resultList;
    private ArrayList logList;
    private ArrayList eventList;
    private ArrayList registros;
    private TextView versionText;
    private TextView candadoNameText;
    private TextView keyText;
    private ImageView lockImage;
    private TextView statusText;
    private TextView label5;
    ImageView batteryImage;
    Bitmap batteryFullBitmap;
    Bitmap batteryMediumBitmap;
    Bitmap batteryLowBitmap;
    Bitmap bitmap;
    /**
     * The private "MyPrefs" store. It holds the session (loadSession), the server clock
     * (restoreSessionTimes) and the server address (configurarRestClient).
     */
    SharedPreferences preferences;

    private final int maxRetries = 124;

    /**
     * The activity itself, final so that anonymous classes can build dialogs and reach storage
     * with it.
     */
    final Context context = this;

    /**
     * Carries the 31.5 s limit posted by showOpeningState. cancelPendingMessages clears it
     * together with retryHandler.
     */
    Handler handler = new Handler();
    /**
     * Carries the 31.5 s limit posted by showWaitingState.
     */
    Handler retryHandler = new Handler();
    /**
     * Carries the 11 s confirmation timeout from onDataReceived, the redraw after an electric-lock
     * close in procesarCierre, and the results of the legacy scan callback.
     */
    Handler delayHandler = new Handler();
    /**
     * Carries the scan watchdog from setScanning and the 21 s progress limit from
     * procesarRespuesta. removeMessages(0) drops both, because Runnables posted to a Handler
     * travel as messages with what 0.
     */
    Handler timeoutHandler = new Handler();
    /**
     * Carries the redraw that updateOpenView schedules for 6 s later.
     */
    private Handler loopHandler2 = new Handler();
    Handler retryHandlerLog;
    Handler handler3;
    Handler mainHandler;
    Handler auxHandler;
    Handler notifyHandler;
    private Handler watchdog;
    private Handler scanHandler;
    private Handler connectionHandler;

    private ArrayList candadosList = null;
    /**
     * Keys of the current order and station, loaded by loadSavedKeys. The key adapter shows this
     * list, and findKeyForMac searches it.
     */
    private List llavesGuardadas;
    private ArrayList horarios;

    /**
     * Wall-clock start of the opened or closed image shown after a result; 0 means no such display
     * is running. The delayed redraws check that more than 5000 or 10000 ms have passed since
     * then, and then reset it to 0.
     */
    private long inicioTiempo = 0;
    /**
     * Scratch value of the delayed redraws: milliseconds since inicioTiempo at the moment the
     * redraw runs.
     */
    private long elapsedTime = 0;
    /**
     * Together with baseTime, this gives the server-based clock used for schedules and frames. The
     * current time is baseTime + (SystemClock.elapsedRealtime() - bootRealtime). Example: baseTime
     * 5,000,000 with 60,000 ms elapsed since the stored ticks gives 5,060,000.
     */
    private long bootRealtime = 0;
    private long baseTime = 0;
    private long lastTime3 = 0;
    /**
     * Length in ms of the countdown, computed by startCountdown and used by restartCountdown.
     */
    private long elapsedMillis = 0;
    /**
     * Read by the ACL-disconnect branch of bleReceiver, which redraws and rescans only while it is
     * 0.
     */
    private long tiempoRestante;
    private long eventTime;
    private long lastCmdTime;
    private long scheduledTime;
    private long tiempoEvento;
    private boolean batteryRequested = false;
    /**
     * Wall-clock time of the last setScanning call. The watchdog acts only when more than 7000 ms
     * have passed since then, so a newer call defers a watchdog still queued.
     */
    private long lastActivityTime = 0;

    /**
     * Action the user asked for: onAbrirClick sets ABIERTA and onButtonCerrarClick sets CERRADA.
     * connectDevice reads it to choose open or close for electric locks and Wiegand readers.
     */
    private OpenStatus estadoCerradura = null;
    private OpenStatus estadoApertura;
    /**
     * Set true only by sendResetCommand. isCancelled returns it, and dialogs and timers check it
     * before redrawing.
     */
    private boolean bloqueado = false;
    /**
     * True while an operation waits for the lock's confirmation. connectDevice sets it, and the
     * result handlers and finalizarOperacion clear it first; the OP_KEY_OK path of
     * procesarResultadoApertura sets it again. refreshStatusView and setStatusText use it to pick
     * the texts for electric locks and readers.
     */
    private boolean aperturaSinConfirmacion = false;

    private Handler connectHandler = new Handler();
    Handler connectHandler2 = new Handler();
    long lastTime = 0;
    long threadId;

    /**
     * True from onStop or onDestroy until the next onResume. While it is set, setScanning starts
     * no scan for padlock-like devices, and the watchdog does not rescan.
     */
    private boolean pantallaDetenida;
    private boolean escaneando = false;
    /**
     * Set when the order frame goes out in enviarOrden, or when the exchange ends with a
     * deliberate disconnect. finalizarOperacion uses it to choose between an unconfirmed result
     * and the failure dialog, and bleReceiver uses it to choose the default error code.
     */
    private boolean activo = false;
    /**
     * Event type of the last operation, set by the result handlers. crearNotificacionEvento sends
     * its value. updateCandadoFromEvent, saveCoordinates and saveNotificationLocally read it
     * without a null check, so it must be set before they run.
     */
    private LockEventType resultado = null;
    /**
     * Set by bleReceiver on GATT connect and cleared on a disconnect or GATT error. showVirtualKey
     * uses it to choose between the connected view and the last known state.
     */
    private boolean conectado;
    private boolean firstError = false;
    private boolean onScreen;
    private boolean modoLectura;
    /**
     * Guards bindService and unbindService, so each is called at most once per binding.
     */
    private boolean serviceBound;
    private boolean todoBien;
    private boolean dialogoAbierto;
    private boolean conectando;
    private boolean leyendo;
    private boolean refreshInProgress;
    private boolean operacionEnCurso;
    /**
     * Lets onResume register bleReceiver once; onPause unregisters the receiver and clears the
     * flag.
     */
    private boolean bleReceiverRegistered;

    /**
     * Firmware text from the key reply header: a letter followed by a number, e.g. "A05" is
     * version 5. While it is null, commands go out unencrypted and replies are parsed as plain
     * frames. connectDevice and resetScreen reset it for each connection.
     */
    private String versionFw = null;
    private String codigoProducto = null;
    /**
     * True for an electric lock whose firmware text starts with "A"; showVirtualKey and the key
     * reply set it. It selects the notification, view and button paths for that lock, and is reset
     * for each connection.
     */
    private boolean enProceso = false;
    /**
     * Log index and access index from the last decrypted reply. onDataReceived clears them before
     * each decode, and only encrypted frames fill them. crearNotificacionAcceso unboxes indiceLog,
     * so it needs a value.
     */
    private Integer indiceLog;
    private Integer indiceAcceso = null;
    /**
     * Part of the device name before its only dash, set by actualizarInfo; it is null when the
     * name has any other number of dashes.
     */
    private String infoPrefix;
    private Integer valorRecibido;

    /**
     * AES key of the current connection, decrypted from encryptedSessionKey with the app key of
     * llaveConectada. It decrypts log records and replies, and it encrypts commands.
     */
    byte[] sessionKey = null;
    byte[] buffer;

    /**
     * Text of the last value read, spacing included. "" stands for an empty read: it ends log
     * reading, makes the key state read again, and makes the answer states wait for the next
     * broadcast.
     */
    private String datosRecibidos = "";
    /**
     * Raw text of the previous log read. A read equal to it is taken as the same record delivered
     * twice and ignored.
     */
    private String ultimoLog = "";
    private String codigoRespuesta2 = "";
    /**
     * MAC passed in the intent bundle. With actuarDesdeIntent, it selects the key to open
     * directly, and goToIdentification treats "" as having no intent target.
     */
    private String macCandado = "";
    private String dataIn;
    private String latitud;
    private String longitud;
    /**
     * Hex text of the frame to send. prepareCommand builds it, and writeCharacteristic sends it
     * encrypted or plain.
     */
    private String commandFrame;
    private String claveOrden;
    private String estadoOrden;
    /**
     * Raw key reply. While the response characteristic still returns exactly this text, the order
     * or reset has not been answered yet, and the characteristic is read again.
     */
    private String respuestaClave;
    /**
     * Raw reply to the open order. During the lock-opened wait, a read equal to it means no new
     * answer yet.
     */
    private String respuestaApertura;
    private String answer;
    private String ultimoComando;
    private String codigoLeido;
    private String textoEstado;
    private String ultimoMensaje;
    private String estadoTexto;
    private String respuestaTexto;
    private String claveTexto;
    private String tramaTexto;
    private String nombreTexto;
    private String macTexto;
    private String mac;
    private String host;
    private int port;
    private boolean secureConnection;
    private String token;

    /**
     * Found by onServicesDiscovered and cleared on every ACL disconnect. The exchange starts only
     * when both the response and the command characteristic exist; the two log characteristics are
     * optional.
     */
    private BluetoothGattCharacteristic responseCharacteristic;
    private BluetoothGattCharacteristic commandCharacteristic;
    private BluetoothGattCharacteristic logsCharacteristic;
    private BluetoothGattCharacteristic sabotageLogsCharacteristic;

    /**
     * Step of the exchange with the lock. onDataReceived switches on it to know what the value
     * just read means. The disconnect branch of bleReceiver retries only from the connecting,
     * discovery or key-reading steps.
     */
    private LockConnectionState estadoProceso = LockConnectionState.INICIAL;
    /**
     * Reconnect attempts after a GATT error or an early disconnect. Retries happen while it is
     * below 3, and it resets to 0 on GATT connect and in finalizarOperacion, so at most three
     * reconnects follow the first try.
     */
    private int contadorIntentos = 0;
    private int repetidas;
    /**
     * EEPROM status decoded from the configuration byte of the key reply; it is only logged.
     */
    private AesEepromStatus eepromStatus;
    private int powerOnIntentos;
    private boolean msgSent;
    private boolean receiverRegistered;

    /**
     * From the intent bundle. When the detail is hidden, going up leads to IdentificacionActivity
     * instead of the declared parent.
     */
    private boolean esSolicitudAcceso = false;
    /**
     * Cleared by updateOpenView and by the lock-closed and error results. The ACL-disconnect
     * branch rescans readers and electric locks only while it is true.
     */
    private boolean abriendoCerradura = false;
    /**
     * Cleared by close results 12 to 14 in procesarResultadoCierre. While it is false, setScanning
     * starts no new scan for padlock-like devices, and the watchdog stops rescanning.
     */
    private boolean accesoAutorizado = true;
    /**
     * onResume and the watchdog restart scanning only while this is true; a stop in setScanning
     * sets it back.
     */
    private boolean deberiaAbrir = true;
    /**
     * True while the lock detail is shown instead of the order view; only setDetailVisible sets
     * it. Scanning, connecting and most redraws do nothing while it is false.
     */
    private boolean detalleVisible = false;
    /**
     * True when the pending operation is an opening, false for a closing; connectDevice sets it.
     * It selects the frame in prepareCommand, the decoder in decryptResponse and the result
     * handler in procesarRespuesta.
     */
    private boolean abrirPendiente;
    private boolean isBLESupported;
    private boolean fromInit;
    private LockEventType lockEventType;
    private boolean paused;
    private boolean needReboot;
    int retryCnt;
    int llavesCount;
    Byte commandByte;

    /**
     * Encrypted session key as spaced hex text, taken from the key reply after its header.
     * writeCharacteristic decrypts it again before each encrypted command.
     */
    private String encryptedSessionKey = "";
    /**
     * Text typed in the key dialog; finishWorkOrder sends it with the work report.
     */
    private String lastMessage = "";
    private String nombreLog;
    private String nombreTxt;
    private boolean claveAppCambiado;
    private boolean reconectando;
    private boolean aperturaDetectada;
    private boolean aperturaNotificada;
    private boolean cancelado;

    /**
     * From the intent bundle. When true, onCreate opens the key whose lock MAC is macCandado, and
     * going up from the detail leads to IdentificacionActivity.
     */
    private boolean actuarDesdeIntent = false;

    /**
     * Time of the current operation, set in connectDevice from the server-based clock. It is
     * written into the open and close frames and stored as the lock's last log or sabotage date.
     */
    Calendar fechaEvento = Calendar.getInstance();
    /**
     * Set by isWithinValidSchedule to the server-based current time. isTimeSlotActive compares
     * against it, and buildTimestamp stamps notifications with it.
     */
    Calendar calendar2 = Calendar.getInstance();

    // Show the lock image at full size instead of the icon size
    private boolean fullScreen = false;
    private String lastDeviceAddress = "";

    /**
     * Carries the redraw that updateClosedView schedules for 11.5 s later; cancelRetryMessages
     * clears it.
     */
    private Handler discoveryHandler = new Handler();
    /**
     * Carries the 5 s redraw that procesarApertura schedules for electric locks outside enProceso.
     */
    private Handler handler4 = new Handler();

    /**
     * Set by updateClosedView on its first run with the detail shown, and cleared by
     * connectDevice. So the unconfirmed-open view is drawn at most once per connection.
     */
    private boolean closeInProgress = false;
    private boolean cerrarYVolver = false;
    /**
     * True when the user chose to close, and set again by the lock-closed and error results;
     * onAbrirClick clears it. procesarCierre calls continuarSincronizacion only while it is false.
     */
    private boolean cerrarPendiente = true;
    private boolean scanningStarted;
    private boolean esperandoDatos;
    private boolean listaHabilitada;
    private boolean puertaAbiertaAceptada;
    private boolean avisoPendiente;
    private boolean procesoActivo;
    private int reintentos;

    int intentos = 150;
    /**
     * Side of the lock image in pixels when not in full-screen mode. LayoutParams values are
     * pixels, and -1 elsewhere means MATCH_PARENT.
     */
    int tamanoIcono = 500;
    int tamanoSecundario;

    /**
     * Status byte from the last Wiegand open reply, decoded by procesarEstadoSistema.
     */
    Byte byteEstado = (byte) 0;
    /**
     * True when the alarm system answered through a Wiegand reader; procesarEstadoSistema sets it.
     * It keeps showErrorState from replacing the system image, and it lets the result dialogs
     * restore the initial state.
     */
    Boolean sistemaRespondio = Boolean.FALSE;

    private boolean autoCloseInProgress = false;

    /**
     * Static accessors and wrappers like this one let the anonymous Runnables, listeners and
     * receivers reach private state through an explicit instance.
     */
    static void setReceivedData(OrdenSeleccionadaActivity activity, String receivedData) {
        activity.datosRecibidos = receivedData;
    }

    /** Decodes a 7-bit mask into one flag per day of the week. */
    private boolean[] decodeWeekDays(int mask) {
        // Bit n of the mask becomes days[n] for n from 0 to 6, and higher bits are ignored.
        // Example: mask 5 (binary 101) gives true at indexes 0 and 2 and false elsewhere.
        boolean[] days = new boolean[7];
        int bit = 1;
        for (int day = 1; day <= 7; day++) {
            days[day - 1] = (mask & bit) != 0;
            bit <<= 1;
        }
        return days;
    }

    /**
     * Reports the current operation to the server. It builds the event notification and, for an
     * electric lock outside enProceso, the access notification, logs them, and uploads them in one
     * call. A failure or any reply other than "OK" stores a notification locally instead.
     */
    private void notificarAccesos() {
        ArrayList list = new ArrayList<>();
        list.add(crearNotificacionEvento());
        // The access notification carries a CIERRE_CORRECTO event with the next log index;
        // crearNotificacionAcceso also updates the lock's stored indexes.
        if (candado.getTipoEquipo().equals(LockType.CERRADURA_ELECTRICA) && !enProceso) {
            list.add(crearNotificacionAcceso());
        }
        logEvent(LogEntryType.NOTIFICACION, "Eventos a notificar: " + list.size());
        for (NotificacionAccesoVO vo : (ArrayList<NotificacionAccesoVO>) list) {
            logAccessNotification(vo);
        }
        // clientSession must already be built by configurarRestClient. The callback runs when the
        // upload finishes.
        ApiService api = (ApiService) clientSession.create(ApiService.class);
        RestRequests caller = new RestRequests(api, 1,
                new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                if (response instanceof ResultWSVO) {
                    ResultWSVO wsvo = (ResultWSVO) response;
                    OrdenSeleccionadaActivity.runLogEvent(OrdenSeleccionadaActivity.this, LogEntryType.SERVER,
                            "Env\u00edo notif. " + wsvo.getResultado());
                    // Storing goes through saveNotificationLocally, which builds a fresh event
                    // notification from the current resultado rather than reusing this list.
                    if (!wsvo.getResultado().equals("OK")) {
                        OrdenSeleccionadaActivity.runSaveNotificationLocally(OrdenSeleccionadaActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                OrdenSeleccionadaActivity.runLogEvent(OrdenSeleccionadaActivity.this, LogEntryType.SERVER, "Env\u00edo notif. fallido");
                OrdenSeleccionadaActivity.runSaveNotificationLocally(OrdenSeleccionadaActivity.this);
            }
        });
        // The list holds at least the event notification added above, so this branch runs on every
        // call.
        if (!list.isEmpty()) {
            logEvent(LogEntryType.SERVER, "Enviando " + list.size() + " notificaciones de acceso...");
            Log.e("OrdenSeleccActivity", "notificarAccesoVORetrofit ********");
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Log.e("OrdenSeleccActivity",
                        "executeNotificarAccesos ******** LOG: " + ((NotificacionAccesoVO) iterator.next()).getEvento());
            }
            // Offline sessions keep the notifications locally instead of sending them
            if (connectionMode.equals("offline")) {
                logEvent(LogEntryType.SERVER, "Login en modo offline, no se envian notif.");
                saveNotificationLocally();
            } else {
                caller.uploadNotifications(connectionMode, list);
            }
        }
    }

    /**
     * Called for each scan result; all filtering happens in addScannedDevice.
     */
    static void onDeviceFound(OrdenSeleccionadaActivity activity, BluetoothDevice device) {
        activity.addScannedDevice(device);
    }

    /**
     * Builds ten zero characters ("00" five times) and puts them before serialBas; for serialBas
     * "ABCD" the result is "0000000000ABCD".
     */
    private String buildPaddedSerial() {
        String padding = "";
        for (int i = 0; i < 5; i++) {
            padding = "00" + padding;
        }
        return padding + serialBas;
    }

    /**
     * Uploads the lock logs in AppLogStore that are flagged pending, then continues the chain. On
     * "OK" it deletes them and sends the stored notifications, or restores the initial state when
     * there are none. With nothing pending, it sends the stored notifications, or, when there are
     * none, calls notificarAccesos.
     */
    private void notificarLogsCandados() {
        ArrayList logs = AppLogStore.getLogs(context);
        ArrayList logsVO = new ArrayList<>();
        logEvent(LogEntryType.LOG_CERRADURA, "Logs a notificar: " + logs.size());
        for (LogCerradura cerradura : (ArrayList<LogCerradura>) logs) {
            // Logs already uploaded stay in the store but are not sent again.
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
        ApiService api = (ApiService) clientSession.create(ApiService.class);
        RestRequests caller = new RestRequests(api, 1,
                new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                if (response instanceof ResultWSVO) {
                    ResultWSVO wsvo = (ResultWSVO) response;
                    OrdenSeleccionadaActivity.runLogEvent(OrdenSeleccionadaActivity.this, LogEntryType.SERVER,
                            "Env\u00edo logs " + wsvo.getResultado());
                    if (wsvo.getResultado().equals("OK")) {
                        // Deletes the logs read at the start of this call, then empties the local
                        // copy.
                        AppLogStore.deleteLogs(OrdenSeleccionadaActivity.this.context, logs);
                        logs.clear();
                        // Once the logs are accepted, stored notifications go next. With none
                        // left, the screen returns to its initial state, which may start a new
                        // scan.
                        List list = new NotificationFileStore(OrdenSeleccionadaActivity.this.getFilesDir().getPath()).loadAll();
                        if (list.size() != 0) {
                            OrdenSeleccionadaActivity.procesarNotificaciones(OrdenSeleccionadaActivity.this, list, false);
                        } else {
                            OrdenSeleccionadaActivity.restoreInitialStateFor(OrdenSeleccionadaActivity.this);
                        }
                    } else {
                        OrdenSeleccionadaActivity.runSaveNotificationLocally(OrdenSeleccionadaActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                OrdenSeleccionadaActivity.runLogEvent(OrdenSeleccionadaActivity.this, LogEntryType.SERVER, "Env\u00edo logs fallido");
                OrdenSeleccionadaActivity.runSaveNotificationLocally(OrdenSeleccionadaActivity.this);
            }
        });
        if (!logsVO.isEmpty()) {
            logEvent(LogEntryType.SERVER, "Enviando " + logsVO.size() + " logs de la cerradura...");
            Iterator iterator = logsVO.iterator();
            while (iterator.hasNext()) {
                Log.e("OrdenSeleccActivity",
                        "executeNotificarLogsCandados ******** LOG: " + ((LogCerraduraVO) iterator.next()).getEvento());
            }
            // Offline sessions send nothing. saveNotificationLocally stores a notification for the
            // current operation, and the logs stay in the store for a later upload.
            if (connectionMode.equals("offline")) {
                logEvent(LogEntryType.SERVER, "Login en modo offline, no se envian logs.");
                saveNotificationLocally();
            } else {
                caller.uploadLockLogs(connectionMode, logsVO);
            }
        } else {
            // With no pending logs, stored notifications are sent first. Only when there are none
            // is the current operation reported through notificarAccesos.
            List pending = new NotificationFileStore(getFilesDir().getPath()).loadAll();
            if (pending.size() != 0) {
                enviarNotificaciones(pending, false);
            } else {
                notificarAccesos();
            }
        }
    }

    /**
     * Runs updateCandadoFromEvent, which writes the result into the stored orders; the worker
     * threads started after a result call it through this wrapper.
     */
    static void refreshCandado(OrdenSeleccionadaActivity activity) {
        activity.updateCandadoFromEvent();
    }

    /**
     * Eight zero characters, the command byte as two upper-case hex digits, then serialBas.
     * Example: commandByte 0x0A with serialBas "ABCD" gives "000000000AABCD".
     */
    private String buildCommandSerial() {
        String padding = "";
        for (int i = 0; i < 4; i++) {
            padding = "00" + padding;
        }
        String withCommand = padding + String.format("%02X", commandByte);
        return withCommand + serialBas;
    }

    /** Reads the battery level from a dash-separated value and updates the battery icon. */
    private void actualizarBateria(String data) {
        // With no device name, the full-battery icon is shown and the key's level is left
        // unchanged.
        if (data == null) {
            batteryImage.setImageBitmap(batteryFullBitmap);
            return;
        }
        // Counts the dashes in the name. Only names with two or three dashes carry a level; any
        // other count returns with the key's level cleared to null.
        int dashes = data.length() - data.replace("-", "").length();
        llaveVirtual.setNivelBateria(null);
        int indexOf;
        // Character 45 is '-'. With two dashes the level follows the second dash; with three,
        // indexOf first moves to the second dash, so the level follows the third. Example:
        // "N-X-2600" has two dashes, indexOf is 1, the next dash is at 3, and "2600" is parsed.
        if (dashes == 2) {
            indexOf = data.indexOf(45);
        } else {
            if (dashes != 3) {
                return;
            }
            indexOf = data.indexOf(45, data.indexOf(45) + 1);
        }
        // The text after the chosen dash must be a decimal integer, or Integer.valueOf throws
        // NumberFormatException.
        Integer nivel = Integer.valueOf(data.substring(data.indexOf(45, indexOf + 1) + 1));
        llaveVirtual.setNivelBateria(nivel);
        // The level is classified against the lock's previous battery state, and the new state is
        // stored on the lock at the end.
        Quality quality = computeBatteryState(nivel);
        String estado;
        Resources resources;
        int resId;
        switch (quality) {
            case MAL:
                batteryImage.setImageBitmap(batteryLowBitmap);
                resources = getResources();
                resId = ResourceIds.bateriaMala;
                estado = resources.getString(resId);
                break;
            case REGULAR:
                batteryImage.setImageBitmap(batteryMediumBitmap);
                resources = getResources();
                resId = ResourceIds.bateriaRegular;
                estado = resources.getString(resId);
                break;
            case BIEN:
                batteryImage.setImageBitmap(batteryFullBitmap);
                resources = getResources();
                resId = ResourceIds.bateriaBien;
                estado = resources.getString(resId);
                break;
            default:
                estado = "---";
                break;
        }
        LogEntryType type = LogEntryType.INFO;
        logEvent(type, getResources().getString(ResourceIds.nivelBateria) + " " + nivel);
        logEvent(type, getResources().getString(ResourceIds.estadoBateria) + " " + estado);
        candado.setEstadoBateria(quality);
    }

    /**
     * Converts the stored lock logs to VOs and uploads them. With flag true, a successful chain
     * ends by finishing the work order.
     */
    static void procesarLogs(OrdenSeleccionadaActivity activity, List list, boolean flag) {
        activity.enviarLogsCerradura(list, flag);
    }

    /**
     * receiverRegistered keeps unregisterReceiver from being called for a receiver that is not
     * registered, which would throw IllegalArgumentException.
     */
    private void unregisterReceiverIfRegistered(BroadcastReceiver receiver) {
        if (receiverRegistered) {
            receiverRegistered = false;
            ((ContextWrapper) getApplicationContext()).unregisterReceiver(receiver);
        }
    }

    /**
     * A name with exactly one dash sets infoPrefix to the text before it; e.g. "ABC-123" gives
     * "ABC". Any other name sets it to null. A null name keeps the old value, and the value is
     * logged in every case.
     */
    private void actualizarInfo(String data) {
        if (data != null) {
            infoPrefix = data.length() - data.replace("-", "").length() == 1 ? data.substring(0, data.indexOf(45)) : null;
        }
        logEvent(LogEntryType.INFO, getResources().getString(ResourceIds.infoLabel) + " " + infoPrefix);
    }

    /**
     * Converts stored notifications to VOs and uploads them. With flag true, a successful upload
     * finishes the work order.
     */
    static void procesarNotificaciones(OrdenSeleccionadaActivity activity, List list, boolean flag) {
        activity.enviarNotificaciones(list, flag);
    }

	// Procesa cada respuesta recibida del candado según el estado actual de la comunicación
	private void onDataReceived(String data) {
		// An empty string stands for a null read, so the comparisons below never see null.
		this.datosRecibidos = "";
		if (data != null) {
			this.datosRecibidos = data;
		}
		// Each branch either ends its step by changing estadoProceso and calling the next method,
		// or sets siguienteLectura and falls through to the read request at the end. That keeps
		// the read loop going, one value per broadcast.
		LockConnectionState estado = this.estadoProceso;
		BluetoothGattCharacteristic siguienteLectura;
		if (estado != LockConnectionState.LEYENDO_CLAVE_ENCRIPT) {
			// Regular log reading: each read of logsCharacteristic returns one encrypted record.
			// The loop ends on an empty read, a repeated or invalid record, or a record already
			// reported to the server, and then moves on to the sabotage logs.
			if (estado == LockConnectionState.LEYENDO_LOGS) {
				if (datosRecibidos.equals("")) {
					finishLogsReading();
					leerLogsSabotaje();
					return;
				}
				// The same value twice in a row is taken as a duplicate delivery and ignored
				// without asking for another read.
				if (ultimoLog.equals(datosRecibidos)) {
					return;
				}
				String logHex = ultimoLog = datosRecibidos;
				String logDescifrado;
				try {
					// Records are AES-decrypted with the session key; a failure leaves an empty
					// text for the steps below.
					logDescifrado = HexUtils.toHexString(AesCipher.decrypt(HexUtils.fromHexString(logHex.replace(" ", "")), sessionKey));
				} catch (Exception e) {
					e.printStackTrace();
					logDescifrado = "";
				}
				// The record is parsed before the duplicate check, so a record that ends the loop
				// is decoded as well.
				LogCerradura cerradura = crearLogCerradura(logDescifrado, false);
				// A record already seen on this connection, or one made mostly of '0' or 'F'
				// digits as isValidCode judges, marks the end of the log.
				if (logsLeidos.contains(ultimoLog.replace(" ", "")) || !isValidCode(logDescifrado)) {
					finishLogsReading();
					leerLogsSabotaje();
					return;
				}
				// Stored without spaces, so the same record with different spacing still counts as
				// seen.
				logsLeidos.add(ultimoLog.replace(" ", ""));
				// El primer registro leído confirma una apertura pendiente
				if (logsLeidos.size() == 1 && abrirPendiente && (cerradura.getEvento().equals("abrir")
						|| cerradura.getEvento().equals("abrirMorse") || cerradura.getEvento().equals("abrirPulsador")
						|| cerradura.getEvento().equals("abrirModbus"))) {
					// For any device other than an electric lock, an opening record as the first
					// log read marks the opening as detected, unless it was already notified.
					LockType tipoEquipo = candado.getTipoEquipo();
					if (tipoEquipo != LockType.CERRADURA_ELECTRICA && !aperturaNotificada) {
						aperturaDetectada = true;
					}
					// The pending opening counts as confirmed for every device except an electric
					// lock outside enProceso, which keeps waiting for its own confirmation.
					if (candado.getTipoEquipo() != LockType.CERRADURA_ELECTRICA || enProceso) {
						abrirPendiente = false;
						descartarAperturaSinConfirmacion();
						refreshView();
					}
				}
				// Once the lock has a known last-log date, the first record that is not pending
				// upload ends the reading, since older records were reported before.
				if (candado.getFechaUltimoLog() != null && !cerradura.isPendienteCargarEnServidor()) {
					finishLogsReading();
					leerLogsSabotaje();
					return;
				}
				// Records whose event is "Nada" are read past but not kept for upload.
				if (!cerradura.getEvento().equals("Nada")) {
					listaLogs.add(cerradura);
				}
				restartTimeout();
				// Asks for the next record from the same characteristic.
				siguienteLectura = this.logsCharacteristic;
			} else if (estado == LockConnectionState.LEYENDO_LOGS_SABOTAJE) {
				// Sabotage logs are read the same way, but the reading ends by sending the order
				// instead of starting another read loop.
				if (datosRecibidos.equals("")) {
					finishSabotageLogsReading();
					enviarOrden();
					return;
				}
				if (ultimoLog.equals(datosRecibidos)) {
					return;
				}
				String logHex = ultimoLog = datosRecibidos;
				String logDescifrado;
				try {
					logDescifrado = HexUtils.toHexString(AesCipher.decrypt(HexUtils.fromHexString(logHex.replace(" ", "")), sessionKey));
				} catch (Exception e) {
					e.printStackTrace();
					logDescifrado = "";
				}
				LogCerradura cerradura = crearLogCerradura(logDescifrado, true);
				// Only a repeated record ends this loop unconditionally; the validity check below
				// applies only when a last sabotage date is known.
				if (logsLeidos.contains(ultimoLog.replace(" ", ""))) {
					finishSabotageLogsReading();
					enviarOrden();
					return;
				}
				logsLeidos.add(ultimoLog.replace(" ", ""));
				// With a known last sabotage date, a record already reported, or an invalid one,
				// ends the loop. With no such date, every record counts as pending.
				if (candado.getFechaUltimoSabotaje() != null && (!cerradura.isPendienteCargarEnServidor() || !isValidCode(logDescifrado))) {
					finishSabotageLogsReading();
					enviarOrden();
					return;
				}
				if (!cerradura.getEvento().equals("Nada")) {
					listaLogsSabotaje.add(cerradura);
				}
				restartTimeout();
				// Asks for the next sabotage record.
				siguienteLectura = sabotageLogsCharacteristic;
			} else if (estado == LockConnectionState.ESPERANDO_RESPUESTA_RESET) {
				// Reset answer wait: a read equal to the key reply means the lock has not answered
				// yet, so the response is read again. An empty read waits for the next broadcast.
				if (!datosRecibidos.equals(respuestaClave)) {
					if (datosRecibidos.equals("")) {
						return;
					}
					// The answer is decoded and the state moves to DESCONECTANDO; the disconnect
					// broadcast then reports the result.
					this.resultadoOperacion = decryptResponse(datosRecibidos);
					datosRecibidos = "";
					this.estadoProceso = LockConnectionState.DESCONECTANDO;
					if (bleService == null) {
						return;
					}
					logEvent(LogEntryType.ESTADO, getResources().getString(R.string.status_reset_response));
					bleService.disconnect();
					return;
				}
				siguienteLectura = responseCharacteristic;
			} else if (estado == LockConnectionState.ESPERANDO_RESPUESTA_ORDEN) {
				// Order answer wait: as with the reset, reading back the key reply means there is
				// no answer yet, and triggers another read.
				if (!datosRecibidos.equals(respuestaClave)) {
					if (datosRecibidos.equals("")) {
						return;
					}
					// Cleared so that indexes from an earlier reply cannot carry over into this
					// result when the frame has none.
					indiceAcceso = null;
					indiceLog = null;
					this.resultadoOperacion = decryptResponse(datosRecibidos);
					if (versionFw != null) {
						// versionFw is a letter followed by a number, e.g. "A05" gives 5. The part
						// after the letter must parse as an integer.
						int version = Integer.valueOf(versionFw.substring(1));
						LockType tipoEquipo = candado.getTipoEquipo();
						// On new-style devices (anything but a padlock, or a padlock with firmware
						// 5 or above), OP_KEY_OK is followed by a second confirmation, so the
						// lock-opened answer is read next.
						if (tipoEquipo == LockType.CANDADO && version >= 5 || candado.getTipoEquipo() != LockType.CANDADO) {
							OperationResult resultado = this.resultadoOperacion;
							// OP_KEY_OK is handled at once as an unconfirmed opening. Its raw text
							// is kept so that reading it back during the next wait is not taken as
							// the confirmation.
							if (resultado == OperationResult.OP_KEY_OK) {
								procesarResultadoApertura(resultado);
								respuestaApertura = datosRecibidos;
								// Si no llega la confirmación de apertura a tiempo se fuerza la desconexión
								delayHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										// Fires 11 s later and acts only if the process is still
										// running and the detail shown. The order then counts as sent.
										if (OrdenSeleccionadaActivity.isEnProceso(OrdenSeleccionadaActivity.this)
												&& OrdenSeleccionadaActivity.isDetalleVisible(OrdenSeleccionadaActivity.this)) {
											OrdenSeleccionadaActivity.setReceivedData(OrdenSeleccionadaActivity.this, "");
											OrdenSeleccionadaActivity.setEstadoConexion(OrdenSeleccionadaActivity.this,
													LockConnectionState.DESCONECTANDO);
											OrdenSeleccionadaActivity.setOrdenEnviada(OrdenSeleccionadaActivity.this, true);
											if (OrdenSeleccionadaActivity.getBleService(OrdenSeleccionadaActivity.this) != null) {
												OrdenSeleccionadaActivity.getBleService(OrdenSeleccionadaActivity.this).disconnect();
											}
										}
									}
								}, 11000L);
								// Reads the response characteristic again, now in the lock-opened
								// state.
								solicitarLockOpened();
								return;
							}
							// Any other result on a new-style device ends the exchange. activo
							// tells the disconnect handler that an order was sent.
							this.estadoProceso = LockConnectionState.DESCONECTANDO;
							activo = true;
							if (bleService != null) {
								bleService.disconnect();
							}
							return;
						}
					}
					// Old-style padlocks give their final answer here. The exchange ends with a
					// forced disconnect, and the disconnect broadcast handles the result.
					datosRecibidos = "";
					this.estadoProceso = LockConnectionState.DESCONECTANDO;
					activo = true;
					if (bleService == null) {
						return;
					}
					logEvent(LogEntryType.ESTADO, "Forzando desconexi\u00f3n...");
					bleService.disconnect();
					return;
				}
				// The key reply came back again, so the response is read again.
				siguienteLectura = responseCharacteristic;
			} else if (estado == LockConnectionState.ESPERANDO_RESPUESTA_LOCKOPENED) {
				// Lock-opened wait: reading back the open answer means no confirmation yet.
				if (!datosRecibidos.equals(respuestaApertura)) {
					if (datosRecibidos.equals("")) {
						return;
					}
					indiceAcceso = null;
					indiceLog = null;
					OperationResult resultado = decryptResponse(datosRecibidos);
					this.resultadoOperacion = resultado;
					// OP_OPEN or OP_KEY_LOCKCLOSED confirm the operation. Retries are cancelled,
					// and showEstadoCierre logs the state and clears the stored reads.
					if (resultado == OperationResult.OP_OPEN || resultado == OperationResult.OP_KEY_LOCKCLOSED) {
						cancelRetryMessages();
						// The lock confirmed the opening: the unconfirmed opening stored before is dropped.
						descartarAperturaSinConfirmacion();
						showEstadoCierre();
						Toast.makeText(this, getResources().getString(R.string.toast_operation_done), Toast.LENGTH_LONG).show();
					}
					// Any answer, confirming or not, ends the exchange with a disconnect.
					this.estadoProceso = LockConnectionState.DESCONECTANDO;
					activo = true;
					if (bleService == null) {
						return;
					}
					bleService.disconnect();
					return;
				}
				siguienteLectura = responseCharacteristic;
			} else {
				// All other states (connecting, discovering, sending, disconnecting) ignore reads.
				return;
			}
		} else {
			// Key reading: an empty read means the key is not ready yet, so the response
			// characteristic is read again.
			if (datosRecibidos.equals("")) {
				logEvent(LogEntryType.ESTADO, getResources().getString(R.string.status_reading_key));
				writeCharacteristic(responseCharacteristic, 3);
				return;
			}
			// A reply longer than 48 characters carries this header before the encrypted session
			// key. A shorter reply is kept whole as the encrypted key, and sessionKey is not
			// refreshed.
			if ((respuestaClave = datosRecibidos).length() > 48) {
				// Cabecera: batería (4), versión de firmware (6) y byte de configuración (2)
				String respuesta = respuestaClave.replace(" ", "");
				// The first two bytes, four hex digits, are the battery level; e.g. "0A28" parses
				// as 2600.
				updateBatteryLevel(respuesta.substring(0, 4));
				// The next three bytes are ASCII text, e.g. 41 30 35 decodes to "A05". The number
				// after the first character is the firmware version.
				int version = Integer.valueOf((versionFw = HexUtils.hexToAscii(respuesta.substring(4, 10))).substring(1));
				// The stored lock's firmware text must not be empty here.
				String letraFw = candado.getVersionFW().substring(0, 1);
				if (candado.getTipoEquipo() == LockType.CERRADURA_ELECTRICA && letraFw.equals("A")) {
					enProceso = true;
				}
				versionText.setText("V. " + versionFw);
				logEvent(LogEntryType.INFO, getResources().getString(R.string.label_version) + " " + versionFw);
				// Offsets 15 and 18 count characters of the spaced reply. Each byte is two hex
				// digits plus a space, so 15 characters skip five bytes (battery and version) and
				// 18 skip six (plus the configuration byte).
				encryptedSessionKey = respuestaClave.substring(15);
				LockType tipoEquipo = candado.getTipoEquipo();
				// Only new-style devices send the configuration byte, so only for them does the
				// key start move to offset 18.
				if (tipoEquipo == LockType.CANDADO && version >= 5 || candado.getTipoEquipo() != LockType.CANDADO) {
					// Hex digits 10 and 11 of the compact reply are the configuration byte.
					byte configByte = (byte) Long.parseLong(respuesta.substring(10, 12), 16);
					// For a Wiegand reader, the high nibble carries the alarm system state, and
					// only the low nibble is the EEPROM status.
					if (candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) {
						handleStatusChange(parseSystemStateExt(configByte));
						configByte = getLowNibble(configByte);
					}
					eepromStatus = AesEepromStatus.fromCode(configByte);
					logEvent(LogEntryType.INFO, getResources().getString(R.string.label_eeprom_status) + " " + eepromStatus.getMessage());
					encryptedSessionKey = respuestaClave.substring(18);
					try {
						refreshView();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The key is decrypted with the connected key's app key. If decryption throws, the
				// method returns without another read request.
				String claveSesion = encryptedSessionKey.replace(" ", "");
				try {
					sessionKey = AesCipher.decrypt(HexUtils.fromHexString(claveSesion), HexUtils.fromHexString(llaveConectada.getClaveApp()));
				} catch (Exception e) {
					return;
				}
			} else {
				// A short reply has no header: versionFw stays null and the session key is not
				// decrypted, so the command goes out unencrypted.
				encryptedSessionKey = respuestaClave;
			}
			datosRecibidos = "";
			// The hidden manual-close check box skips log reading and sends the order at once.
			if (checkBox.isChecked()) {
				restartTimeout();
				enviarOrden();
				return;
			}
			// Without a regular log characteristic, reading starts with the sabotage logs; without
			// either, the order is sent directly.
			if (this.logsCharacteristic == null) {
				if (sabotageLogsCharacteristic == null) {
					restartTimeout();
					enviarOrden();
					return;
				}
				this.estadoProceso = LockConnectionState.LEYENDO_LOGS_SABOTAJE;
				try {
					// 50 ms pause on the calling thread before the next read request.
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				logEvent(LogEntryType.ESTADO, getResources().getString(R.string.status_reading_sabotage_logs));
				siguienteLectura = sabotageLogsCharacteristic;
			} else {
				this.estadoProceso = LockConnectionState.LEYENDO_LOGS;
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				logEvent(LogEntryType.ESTADO, getResources().getString(R.string.status_reading_logs));
				siguienteLectura = this.logsCharacteristic;
			}
		}
		// Each branch that did not return asks for the next read. The answer comes back as a new
		// broadcast and re-enters this method.
		writeCharacteristic(siguienteLectura, 3);
	}

	/**
	 * Returns ESPANOL only for language code "es"; any other locale, e.g. "en" or "ca", gives
	 * INGLES.
	 */
	public static Language obtenerIdioma(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		return !language.equals("es") ? Language.INGLES : Language.ESPANOL;
	}

	static void updateStatus(OrdenSeleccionadaActivity activity, String status) {
		activity.setStatus(status);
	}

	/**
	 * Picks the lock characteristics out of the discovered services. Once both the response and
	 * the command characteristic exist, it starts the exchange: it clears the per-connection lists
	 * and reads the encrypted session key. A null list leaves everything unchanged.
	 */
	private void onServicesDiscovered(List list) {
		if (list == null) {
			return;
		}
		for (BluetoothGattService service : (List<BluetoothGattService>) list) {
			if (service.getUuid().equals(candadoServiceUuid)) {
				for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
					if (characteristic.getUuid().equals(logsCharacteristicUuid)) {
						logsCharacteristic = characteristic;
					}
					if (characteristic.getUuid().equals(sabotageLogsCharacteristicUuid)) {
						sabotageLogsCharacteristic = characteristic;
					}
					if (characteristic.getUuid().equals(responseCharacteristicUuid)) {
						responseCharacteristic = characteristic;
					}
					// Either command UUID is accepted; if both are present, the one listed last
					// wins.
					if (characteristic.getUuid().equals(commandCharacteristicUuid) || characteristic.getUuid().equals(commandAltCharacteristicUuid)) {
						commandCharacteristic = characteristic;
					}
				}
			}
		}
		refreshView();
		// Without these two characteristics no read is requested, so nothing more happens on this
		// connection.
		if (responseCharacteristic != null && commandCharacteristic != null) {
			estadoProceso = LockConnectionState.LEYENDO_CLAVE_ENCRIPT;
			logsLeidos.clear();
			listaLogs.clear();
			listaLogsSabotaje.clear();
			writeCharacteristic(responseCharacteristic, 3);
		}
	}

	/**
	 * Shows the result of an authentication failure for electric locks and Wiegand readers. For
	 * any other device it only stops the timeout and closes the progress dialog.
	 */
	private void showOperationResultDialog(OperationResult resultado) {
		timeoutHandler.removeMessages(0);
		cancelProgress();
		if (candado.getTipoEquipo().equals(LockType.CERRADURA_ELECTRICA) || candado.getTipoEquipo().equals(LockType.LECTOR_WIEGAND)) {
			AlertDialog dialog = new AlertDialog.Builder(context).create();
			dialog.setTitle(getResources().getString(R.string.dialog_title));
			StringBuilder builder;
			Resources resources;
			int mensajeId;
			if (candado.getTipoEquipo().equals(LockType.LECTOR_WIEGAND)) {
				builder = new StringBuilder();
				resources = getResources();
				mensajeId = R.string.msg_reader_result;
			} else {
				builder = new StringBuilder();
				resources = getResources();
				mensajeId = R.string.msg_lock_result;
			}
			dialog.setMessage(builder.append(resources.getString(mensajeId)).append(" ").append(resultado.getMessage()).toString());
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.button_positive), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int which) {
					// The redraw runs only after a reset (isCancelled); the logs are uploaded
					// either way when the dialog closes.
					if (OrdenSeleccionadaActivity.isCancelled(OrdenSeleccionadaActivity.this)) {
						// Padlock-like devices, and readers whose alarm system answered, return to
						// the initial state, which may start a scan. Electric locks and readers
						// without an answer only redraw and clear the status text.
						if (OrdenSeleccionadaActivity.getCandado().getTipoEquipo() != LockType.CERRADURA_ELECTRICA
								&& (OrdenSeleccionadaActivity.getCandado().getTipoEquipo() != LockType.LECTOR_WIEGAND
								|| OrdenSeleccionadaActivity.isSistemaRespondio(OrdenSeleccionadaActivity.this))) {
							OrdenSeleccionadaActivity.restoreInitialStateFor(OrdenSeleccionadaActivity.this);
						} else {
							OrdenSeleccionadaActivity.refreshStatusViewFor(OrdenSeleccionadaActivity.this);
							OrdenSeleccionadaActivity.getStatusText(OrdenSeleccionadaActivity.this).setText("");
							OrdenSeleccionadaActivity.getStatusText(OrdenSeleccionadaActivity.this).setTextColor(Color.BLACK);
						}
					}
					OrdenSeleccionadaActivity.requestSendLockLogs(OrdenSeleccionadaActivity.this);
				}
			});
			dialog.setIcon(R.drawable.ic_dialog);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	static void notifyDataReceived(OrdenSeleccionadaActivity activity, String data) {
		activity.onDataReceived(data);
	}

	// accion 2: escribe el mensaje de estado cifrado; accion 3: solicita la lectura de la característica
	private void writeCharacteristic(BluetoothGattCharacteristic characteristic, int accion) {
		// Read before the null check, so characteristic must never be null.
		final int prop = characteristic.getProperties();
		// Without a bound service, nothing is written or read.
		if (bleService == null) {
			return;
		}
		// accion 2 writes commandFrame, and only to a command characteristic.
		if ((commandCharacteristicUuid.equals(characteristic.getUuid()) || commandAltCharacteristicUuid.equals(characteristic.getUuid())) && accion == 2
				&& (prop | BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
			// Connected to LOCK, send request
			checkBox.isChecked();
			try {
				// Once the firmware version is known, the session key is decrypted again from
				// encryptedSessionKey and the message is AES-encrypted with it. Before that, the
				// message goes out as plain bytes.
				if (versionFw != null) {
					this.sessionKey = AesCipher.decrypt(HexUtils.fromHexString(encryptedSessionKey.replace(" ", "")), HexUtils.fromHexString(llaveConectada.getClaveApp()));
					byte[] encriptado = AesCipher.encrypt(HexUtils.fromHexString(commandFrame), this.sessionKey);
					checkBox.isChecked();
					bleService.writeCharacteristic(characteristic, encriptado);
				} else {
					// commandFrame must be valid hex text. Any conversion or encryption error
					// returns quietly, and nothing is written.
					bleService.writeCharacteristic(characteristic, HexUtils.fromHexString(commandFrame));
				}
			} catch (Exception e) {
				return;
			}
		}
		// accion 3 requests a read. Only the response and the two log characteristics can be read
		// this way, and the value arrives later as a data broadcast.
		boolean readable = responseCharacteristicUuid.equals(characteristic.getUuid()) ||
				logsCharacteristicUuid.equals(characteristic.getUuid()) ||
				sabotageLogsCharacteristicUuid.equals(characteristic.getUuid());
		if (readable && accion == 3) {
			bleService.readCharacteristic(characteristic);
		}
	}

	/**
	 * Shows an operation error for any device type, after cancelling the timeout, progress dialog,
	 * retry and connect timers. Closing it restores the initial state, or only redraws, by the
	 * same rule as showOperationResultDialog.
	 */
	private void showOperationErrorDialog(OperationResult resultado) {
		timeoutHandler.removeMessages(0);
		cancelProgress();
		cancelRetryMessages();
		cancelConnectMessages();
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(getResources().getString(R.string.dialog_title));
		StringBuilder builder;
		String string;
		// Readers get a reader-specific prefix and suffix; other devices get the generic prefix
		// and the result message.
		if (candado.getTipoEquipo().equals(LockType.LECTOR_WIEGAND)) {
			builder = new StringBuilder();
			builder.append(getResources().getString(R.string.msg_reader_error));
			builder.append(": ");
			builder.append(resultado.getMessage());
			builder.append(" ");
			string = getResources().getString(R.string.msg_reader_suffix);
		} else {
			builder = new StringBuilder();
			builder.append(getResources().getString(R.string.msg_error_prefix));
			builder.append(": ");
			string = resultado.getMessage();
		}
		dialog.setMessage(builder.append(string).toString());
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.button_positive), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				if (OrdenSeleccionadaActivity.getCandado().getTipoEquipo() != LockType.CERRADURA_ELECTRICA
						&& (OrdenSeleccionadaActivity.getCandado().getTipoEquipo() != LockType.LECTOR_WIEGAND
						|| OrdenSeleccionadaActivity.isSistemaRespondio(OrdenSeleccionadaActivity.this))) {
					OrdenSeleccionadaActivity.restoreInitialStateFor(OrdenSeleccionadaActivity.this);
				} else {
					OrdenSeleccionadaActivity.refreshStatusViewFor(OrdenSeleccionadaActivity.this);
					OrdenSeleccionadaActivity.getStatusText(OrdenSeleccionadaActivity.this).setText("");
					OrdenSeleccionadaActivity.getStatusText(OrdenSeleccionadaActivity.this).setTextColor(Color.BLACK);
				}
			}
		});
		dialog.setIcon(R.drawable.ic_dialog);
		dialog.setCancelable(false);
		dialog.show();
	}

	static void notifyServicesDiscovered(OrdenSeleccionadaActivity activity, List list) {
		activity.onServicesDiscovered(list);
	}

	/**
	 * Tells whether calendar2, the server-based current time, lies inside a time slot. The slot's
	 * day mask must include today's weekday, and the time must be strictly after the start and
	 * strictly before the end.
	 */
	private boolean isTimeSlotActive(FranjaHorariaOrdenVO franjaHoraria) {
		GregorianCalendar startCal;
		GregorianCalendar endCal;
		boolean enÁmbitoValido;

		// The mask is read with bit 0 as the first day of the slot's week; the loop below reorders
		// it.
		boolean[] diasArray = decodeWeekDays(franjaHoraria.getDiaSemana());

		// Reordena los días para que el índice 0 sea el domingo, como en Calendar.DAY_OF_WEEK
		boolean[] diasConInicio = new boolean[7];
		// Bit n moves to index n+1, and bit 6 to index 0. Index 0 then stands for Calendar.SUNDAY
		// (1), and bit 0 for Monday. Example: mask 1 sets index 1, which matches when DAY_OF_WEEK
		// is 2.
		for (int i = 1; i <= 7; i++) {
			if (i == 7) {
				diasConInicio[0] = diasArray[i - 1];
			} else {
				diasConInicio[i] = diasArray[i - 1];
			}
		}

		String horaInicio = franjaHoraria.getHoraInicio();
		// Times are "H:mm" texts and both parts must parse as integers; e.g. "8:30" gives 8 and
		// 30.
		int susHoraInicio = Integer.valueOf(horaInicio.substring(0, horaInicio.indexOf(':')));
		int susMinutosInicio = Integer.valueOf(horaInicio.substring(horaInicio.indexOf(':')+1));

		String horaFin = franjaHoraria.getHoraFin();
		int susHoraFin = Integer.valueOf(horaFin.substring(0, horaFin.indexOf(':')));
		int susMinutosFin = Integer.valueOf(horaFin.substring(horaFin.indexOf(':')+1));
		int susSegundosFin = 0;
		final int MAX_HORA_FIN = 24;
		final int MAX_MINUTOS_FIN = 59;
		final int MAX_SEGUNDOS_FIN = 59;
		// An end hour of 24, as in "24:00", becomes 23:59:59, so a slot can reach the end of the
		// day.
		if(susHoraFin == MAX_HORA_FIN) {
			susHoraFin = MAX_HORA_FIN - 1;
			susMinutosFin = MAX_MINUTOS_FIN;
			susSegundosFin = MAX_SEGUNDOS_FIN;
		}
		// Start and end are placed on calendar2's date, so a slot that crosses midnight never
		// matches.
		startCal = new GregorianCalendar(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DATE), susHoraInicio, susMinutosInicio, 0);
		endCal = new GregorianCalendar(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DATE), susHoraFin, susMinutosFin, susSegundosFin);
		enÁmbitoValido = false;

		// Only today's weekday is checked. With the strict comparisons, the exact start second
		// falls outside the slot.
		for (int i = 1; i <= 7; i++) {
			if (diasConInicio[i - 1] && i == calendar2.get(Calendar.DAY_OF_WEEK)) {
				// Se está en el ámbito válido
				if (calendar2.after(startCal) && calendar2.before(endCal)) {
					enÁmbitoValido = true;
					break;
				}
			}
		}

		if(enÁmbitoValido == true){
			return true;
		}else{
			return false;
		}
	}

    /**
     * Shows the confirmed-open state. With the detail visible, it marks the lock open, draws the
     * open image for the device type and schedules a redraw. In every case, a worker thread stores
     * the open state and uploads the lock logs.
     */
    private void updateOpenView() {
        // Cleared first, so the opening flag is reset even with the detail hidden and the view is
        // left untouched.
        abriendoCerradura = false;
        if (detalleVisible) {
            candado.setEstadoCerradura(OpenStatus.ABIERTA);

            // Drops the 31.5 s limits of the opening and waiting views, so they do not end the
            // operation after the result.
            cancelPendingMessages();

            // Full-screen mode fills the parent (-1 is MATCH_PARENT); otherwise the image is
            // tamanoIcono pixels square.
            if (fullScreen) {
                lockImage.getLayoutParams().height = -1;
                lockImage.getLayoutParams().width = -1;
            } else {
                lockImage.getLayoutParams().height = this.tamanoIcono;
                lockImage.getLayoutParams().width = this.tamanoIcono;
            }
            if (candado.getTipoEquipo() == LockType.CANDADO) {
                if (!fullScreen) {
                    lockImage.setImageResource(DrawableIds.padlockOpen);
                } else {
                    lockImage.setImageResource(DrawableIds.padlockOpenAnimated);
                    Glide.with(context).load(DrawableIds.padlockOpenAnimated).into(lockImage);
                }
                statusText.setText(StringIds.lockOpenedText);
            } else if (candado.getTipoEquipo() == LockType.DEPOSITO_LLAVES) {

                if (!fullScreen) {
                    lockImage.setImageResource(DrawableIds.keyBoxOpen);
                } else {
                    lockImage.setImageResource(DrawableIds.keyBoxOpenAnimated);
                    Glide.with(context).load(DrawableIds.keyBoxOpenAnimated).into(lockImage);
                }
                statusText.setText(StringIds.lockOpenedText);

            } else if (candado.getTipoEquipo() == LockType.CILINDRO) {

                if (!fullScreen) {
                    lockImage.setImageResource(DrawableIds.cylinderOpen);
                } else {
                    lockImage.setImageResource(DrawableIds.cylinderOpenAnimated);
                    Glide.with(context).load(DrawableIds.cylinderOpenAnimated).into(lockImage);
                }

                statusText.setText(StringIds.cylinderOpenedText);

            } else if (candado.getTipoEquipo() == LockType.MEDIO_CILINDRO) {
                if (!fullScreen) {
                    lockImage.setImageResource(DrawableIds.halfCylinderOpen);
                } else {
                    lockImage.setImageResource(DrawableIds.cylinderOpenAnimated);
                    Glide.with(context).load(DrawableIds.cylinderOpenAnimated).into(lockImage);
                }
                statusText.setText(StringIds.cylinderOpenedText);
            } else if (candado.getTipoEquipo() == LockType.CERRADURA_ELECTRICA) {
                // Electric locks always use the fixed icon size, even in full-screen mode.
                lockImage.getLayoutParams().height = this.tamanoIcono;
                lockImage.getLayoutParams().width = this.tamanoIcono;
                lockImage.setImageResource(DrawableIds.electricLockOpen);
                statusText.setText(getResources().getString(StringIds.electricLockOpenedText));
            }

            statusText.setTextColor(Color.BLACK);
            if (candado.getTipoEquipo() == LockType.CERRADURA_ELECTRICA && !enProceso) {
                label5.setText(StringIds.electricLockNotice);
                label5.setTextColor(LockColors.colorOk);
            } else {
                label5.setText("");
            }

            // Only the first result sets the start, so a later result inside the window does not
            // push the redraw back.
            if (inicioTiempo == 0) {
                inicioTiempo = System.currentTimeMillis();
            }

            // After 6 s, the redraw runs if more than 5 s have passed since inicioTiempo. It then
            // clears the start and redraws from the lock's stored state, unless a reset is
            // running.
            loopHandler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getStartTime(OrdenSeleccionadaActivity.this) != 0) {
                        setElapsedTime(OrdenSeleccionadaActivity.this, System.currentTimeMillis() - getStartTime(OrdenSeleccionadaActivity.this));
                        if (getElapsedTime(OrdenSeleccionadaActivity.this) > 5000) {
                            setInicioTiempo(OrdenSeleccionadaActivity.this, 0);
                            setElapsedTime(OrdenSeleccionadaActivity.this, 0);
                            if (!isCancelled(OrdenSeleccionadaActivity.this)) {
                                updateLockView(getImagenEstado(OrdenSeleccionadaActivity.this), getStatusText(OrdenSeleccionadaActivity.this));
                            }
                        }
                    }
                }

                private void updateLockView(ImageView icon, TextView label) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Chooses the open or closed view from the lock's stored state at that
                            // moment, which the worker thread may have changed meanwhile.
                            if (getCandado().getEstadoCerradura() == OpenStatus.ABIERTA) {
                                updateLockUiFor(OrdenSeleccionadaActivity.this, false);
                            } else {
                                refreshStatusViewFor(OrdenSeleccionadaActivity.this);
                            }
                        }

                    });
                }
            }, 6000);
        }

        // Runs whether or not the lock detail is shown, after the lock has answered: it marks the
        // lock open, updates the stored lock and uploads the lock logs.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Writes the state into the static order and refreshes the key list.
                updateLockState(OpenStatus.ABIERTA);

                try {
                    refreshCandado(OrdenSeleccionadaActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Starts the upload chain of notificarLogsCandados from this worker thread.
                requestSendLockLogs(OrdenSeleccionadaActivity.this);
            }
        }).start();
    }

    static void runSaveNotificationLocally(OrdenSeleccionadaActivity activity) {
        activity.saveNotificationLocally();
    }

    /**
     * Checks the order against the server-based clock: the time must be strictly inside the
     * order's validity and inside at least one of its time slots. It also leaves that time in
     * calendar2 for isTimeSlotActive and buildTimestamp.
     */
    private boolean isWithinValidSchedule() {
        restoreSessionTimes();

        Date inicioValidez = OrdenSeleccionadaActivity.ordenTrabajo.getOrdenTrabajoVO().getInicioValidez();
        Date finValidez = OrdenSeleccionadaActivity.ordenTrabajo.getOrdenTrabajoVO().getFinValidez();

        // Example: baseTime 5,000,000 with 60,000 ms elapsed since the stored ticks gives
        // 5,060,000. If restoreSessionTimes finds no stored values, the fields keep their previous
        // values, which start at 0.
        long fechaActual = baseTime + (SystemClock.elapsedRealtime() - bootRealtime);
        calendar2.setTimeInMillis(fechaActual);

        if (calendar2.getTime().after(inicioValidez) && calendar2.getTime().before(finValidez)) {
            // An order with no time slots never counts as valid.
            for (FranjaHorariaOrdenVO horario : OrdenSeleccionadaActivity.ordenTrabajo.getHorarios()) {
                if (isTimeSlotActive(horario)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows an opening that the lock accepted with OP_KEY_OK but has not yet confirmed. With the
     * detail shown, it draws the open image for the device type and a pending notice, and
     * schedules a redraw. In every case, a worker thread marks the lock open in the order and
     * stores a notification locally.
     */
    private void updateClosedView() {
        // Once a close has started here, later calls do nothing. Only the detail branch sets the
        // flag.
        if (closeInProgress) {
            return;
        }

        if (detalleVisible) {
            closeInProgress = true;

            // The stored state is set to open even though the confirmation is still pending.
            candado.setEstadoCerradura(OpenStatus.ABIERTA);

            cancelPendingMessages();

            if (fullScreen) {
                lockImage.getLayoutParams().height = -1;
                lockImage.getLayoutParams().width = -1;
            } else {
                lockImage.getLayoutParams().height = this.tamanoIcono;
                lockImage.getLayoutParams().width = this.tamanoIcono;
            }
            if (candado.getTipoEquipo() == LockType.CANDADO) {
                if (!fullScreen) {
                    lockImage.setImageResource(DrawableIds.padlockOpen);
                } else {
                    lockImage.setImageResource(DrawableIds.padlockOpenAnimated);
                    Glide.with(context).load(DrawableIds.padlockOpenAnimated).into(lockImage);
                }
                statusText.setText(StringIds.lockOpenedText);
            } else if (candado.getTipoEquipo() == LockType.DEPOSITO_LLAVES) {

                if (!fullScreen) {
                    lockImage.setImageResource(DrawableIds.keyBoxOpen);
                } else {
                    lockImage.setImageResource(DrawableIds.keyBoxOpenAnimated);
                    Glide.with(context).load(DrawableIds.keyBoxOpenAnimated).into(lockImage);
                }
                statusText.setText(StringIds.lockOpenedText);

            } else if (candado.getTipoEquipo() == LockType.CILINDRO) {

                if (!fullScreen) {
                    lockImage.setImageResource(DrawableIds.cylinderOpen);
                } else {
                    lockImage.setImageResource(DrawableIds.cylinderOpenAnimated);
                    Glide.with(context).load(DrawableIds.cylinderOpenAnimated).into(lockImage);
                }
                statusText.setText(StringIds.cylinderOpenedText);

            } else if (candado.getTipoEquipo() == LockType.MEDIO_CILINDRO) {
                if (!fullScreen) {
                    lockImage.setImageResource(DrawableIds.halfCylinderOpen);
                } else {
                    lockImage.setImageResource(DrawableIds.cylinderOpenAnimated);
                    Glide.with(context).load(DrawableIds.cylinderOpenAnimated).into(lockImage);
                }
                statusText.setText(StringIds.cylinderOpenedText);
            } else if (candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) {
                // Wiegand readers keep their image and status text; only the size changes to full.
                lockImage.getLayoutParams().height = -1;
                lockImage.getLayoutParams().width = -1;
            } else {
                // The remaining types, electric locks included, get the electric open icon at the
                // fixed size.
                lockImage.getLayoutParams().height = this.tamanoIcono;
                lockImage.getLayoutParams().width = this.tamanoIcono;
                lockImage.setImageResource(DrawableIds.electricLockOpen);
                statusText.setText(getResources().getString(StringIds.electricLockOpenedText));
            }

            statusText.setTextColor(Color.BLACK);
            if (candado.getTipoEquipo() == LockType.CERRADURA_ELECTRICA && !enProceso) {
                label5.setText(StringIds.electricLockNotice);
                label5.setTextColor(LockColors.colorOk);
            } else if (candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) {
                label5.setText(StringIds.wiegandNotice);
            } else {
                label5.setText("");
            }

            if (inicioTiempo == 0) {
                inicioTiempo = System.currentTimeMillis();
            }

            // After 11.5 s, the redraw runs if more than 10 s have passed since inicioTiempo; it
            // follows the same logic as updateOpenView, with a longer window.
            discoveryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getStartTime(OrdenSeleccionadaActivity.this) != 0) {
                        setElapsedTime(OrdenSeleccionadaActivity.this, System.currentTimeMillis() - getStartTime(OrdenSeleccionadaActivity.this));
                        if (getElapsedTime(OrdenSeleccionadaActivity.this) > 10000) {
                            setInicioTiempo(OrdenSeleccionadaActivity.this, 0);
                            setElapsedTime(OrdenSeleccionadaActivity.this, 0);
                            if (!isCancelled(OrdenSeleccionadaActivity.this)) {
                                updateLockView(getImagenEstado(OrdenSeleccionadaActivity.this), getStatusText(OrdenSeleccionadaActivity.this));
                            }
                        }

                    }
                }

                private void updateLockView(ImageView icon, TextView label) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getCandado().getEstadoCerradura() == OpenStatus.ABIERTA) {
                                updateLockUiFor(OrdenSeleccionadaActivity.this, false);
                            } else {
                                refreshStatusViewFor(OrdenSeleccionadaActivity.this);
                            }
                        }

                    });
                }
            }, 11500);
        }

        // This thread starts even with the detail hidden. It ends storing the notification, where
        // the open path ends the session instead.
        new Thread(new Runnable() {
            @Override
            public void run() {

                updateLockState(OpenStatus.ABIERTA);

                try {
                    refreshCandado(OrdenSeleccionadaActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The stored notification carries the current resultado, APERTURA_SIN_CONFIRMACION
                // on this path. descartarAperturaSinConfirmacion removes it when the confirmation
                // arrives.
                storeNotificationFor(OrdenSeleccionadaActivity.this);
            }
        }).start();
    }

    static long getElapsedTime(OrdenSeleccionadaActivity activity) {
        return activity.elapsedTime;
    }

    static void runFinishWorkOrder(OrdenSeleccionadaActivity activity) {
        activity.finishWorkOrder();
    }

    /**
     * Parses the battery level from hex digits of the key reply, e.g. "0A28" gives 2600. It stores
     * the level on the key, sets the battery icon, logs both values and keeps the new state on the
     * lock for the next classification.
     */
    private void updateBatteryLevel(String voltaje) {
        Quality estadoBateria;
        Integer valor = Integer.parseInt(voltaje, 16);
        llaveVirtual.setNivelBateria(valor);
        String mensaje;
        estadoBateria = computeBatteryState(valor);
        switch (estadoBateria) {
            case MAL:
                batteryImage.setImageBitmap(batteryLowBitmap);
                mensaje = getResources().getString(StringIds.batteryBad);
                break;
            case REGULAR:
                batteryImage.setImageBitmap(batteryMediumBitmap);
                mensaje = getResources().getString(StringIds.batteryRegular);
                break;
            case BIEN:
                batteryImage.setImageBitmap(batteryFullBitmap);
                mensaje = getResources().getString(StringIds.batteryGood);
                break;
            default:
                mensaje = "---";
                break;
        }

        logEvent(LogEntryType.INFO, getResources().getString(StringIds.batteryLevel) + " " + valor);
        logEvent(LogEntryType.INFO, getResources().getString(StringIds.batteryState) + " " + mensaje);

        candado.setEstadoBateria(estadoBateria);
    }

    /**
     * Handles OP_OPEN in the open path. With the detail shown, it draws the open state for the
     * device type, marks the lock open and, on a worker thread, stores the state and uploads the
     * lock logs.
     */
    private void procesarApertura() {

        // Nothing happens unless the lock detail is shown.
        if (detalleVisible) {
            if (candado.getTipoEquipo().equals(LockType.CERRADURA_ELECTRICA) && !enProceso) {
                label5.setText(StringIds.electricLockNotice);
                label5.setTextColor(LockColors.colorOk);
                // Electric locks outside enProceso show the notice first, then the authorization
                // view through showErrorState after 5 s.
                handler4.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateReaderUiFor(OrdenSeleccionadaActivity.this);
                    }
                }, 5000);
            } else if (candado.getTipoEquipo().equals(LockType.LECTOR_WIEGAND)) {
                // Readers go straight to the authorization view.
                showErrorState();
            } else {
                // All other devices get the open view.
                updateLockUi(true);
            }

            candado.setEstadoCerradura(OpenStatus.ABIERTA);
            new Thread(new Runnable() {
                @Override
                public void run() {

                    updateLockState(OpenStatus.ABIERTA);

                    try {
                        refreshCandado(OrdenSeleccionadaActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    requestSendLockLogs(OrdenSeleccionadaActivity.this);
                }
            }).start();
        }
    }

    static long getStartTime(OrdenSeleccionadaActivity activity) {
        return activity.inicioTiempo;
    }

    static void storeNotificationFor(OrdenSeleccionadaActivity activity) {
        activity.storeNotification();
    }

    /**
     * Starts an opening. It clears the last reader answer, empties the found devices, starts
     * scanning with both buttons disabled, and shows a progress dialog; the device found later is
     * connected in addScannedDevice.
     */
    private void onAbrirClick() {
        lockImage.setEnabled(false);

        // An image left by an earlier alarm-system answer is replaced with the default lock image
        // before the flag is cleared.
        if (sistemaRespondio) {
            lockImage.setImageResource(DrawableIds.lockDefault);
        }
        sistemaRespondio = false;
        keyText.setText("");
        keyText.setTextColor(Color.BLACK);

        // Vacia todos los dispositivos encontrados
        scannedDevices.clear();

        setScanning(true, "onButtonAbrirClick");
        btnAbrir.setEnabled(false);
        btnCerrar.setEnabled(false);
        lockImage.setEnabled(false);

        // Records that the user asked to open. cerrarPendiente false lets procesarCierre continue
        // the sync after a close result.
        estadoCerradura = OpenStatus.ABIERTA;
        cerrarPendiente = false;

        cancelProgress();
        // The progress dialog stays until cancelProgress runs, for example when the device is
        // found.
        showProgressDialog(getResources().getString(StringIds.searchingLock));
    }

    static boolean isConnected(OrdenSeleccionadaActivity activity) {
        return activity.conectado;
    }

    static void runLogEvent(OrdenSeleccionadaActivity activity, LogEntryType tipo, String mensaje) {
        activity.logEvent(tipo, mensaje);
    }

    /**
     * Maps an order status to its label. A value not listed gives "????", and a null status throws
     * NullPointerException, as any switch on a null enum does.
     */
    private String getStatusLabel(RequestStatus estadoAcceso) {
        switch (estadoAcceso) {
            case PENDIENTE:
                return getResources().getString(StringIds.statusPending);
            case ACCESO_CONCEDIDO:
                return getResources().getString(StringIds.statusAccessGranted);
            case ACCESO_DENEGADO:
                return getResources().getString(StringIds.statusAccessDenied);
            case FINALIZADA:
                return getResources().getString(StringIds.statusFinished);
        }
        return "????";
    }

    /**
     * Shows a close error, but only for electric locks; for other device types it only closes the
     * progress dialog.
     */
    private void showErrorDialog(OperationResult errorCode) {
        cancelProgress();
        if (candado.getTipoEquipo().equals(LockType.CERRADURA_ELECTRICA)) {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle("Error");

            // OP_OPEN as a close result means the lock stayed open, and it gets its own message;
            // other codes show the generic text with the result message.
            alertDialog.setMessage(errorCode == OperationResult.OP_OPEN ?
                    getResources().getString(StringIds.openError) :
                    getResources().getString(StringIds.operationError) + " " + errorCode.getMessage());

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(StringIds.dialogAccept),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (isDetalleVisible(OrdenSeleccionadaActivity.this)) {
                                updateLockUiFor(OrdenSeleccionadaActivity.this, false);
                            }
                            requestSendLockLogs(OrdenSeleccionadaActivity.this);
                        }
                    }
            );
            alertDialog.setIcon(DrawableIds.errorIcon);
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    static Button getBtnAbrir(OrdenSeleccionadaActivity activity) {
        return activity.btnAbrir;
    }

    static void runStartBleService(OrdenSeleccionadaActivity activity) {
        activity.startBleService();
    }

    // Thresholds depend on the previously known battery state
    private Quality computeBatteryState(Integer v) {
        // Leaving a state needs a margin past the boundary. From MAL, BIEN needs more than 2650
        // and REGULAR more than 2500. From REGULAR, BIEN needs more than 2650. From BIEN, or with
        // no history, the limits are 2550 and 2400. Example: 2600 is BIEN with no history, but
        // only REGULAR after MAL.
        Quality estadoBateria = candado.getEstadoBateria();
        if (estadoBateria == null) {
            if (v > 2550)
                return Quality.BIEN;
            else if (v > 2400)
                return Quality.REGULAR;
            else
                return Quality.MAL;
        }
        switch (estadoBateria) {
            case MAL:
                if (v > 2650)
                    return Quality.BIEN;
                else if (v > 2500)
                    return Quality.REGULAR;
                else
                    return Quality.MAL;
            case REGULAR:
                if (v > 2650)
                    return Quality.BIEN;
                else if (v > 2400)
                    return Quality.REGULAR;
                else
                    return Quality.MAL;
            case BIEN:
                if (v > 2550)
                    return Quality.BIEN;
                else if (v > 2400)
                    return Quality.REGULAR;
                else
                    return Quality.MAL;
            // A state outside the three known ones is returned unchanged.
            default:
                return estadoBateria;
        }
    }

    static Button getBotonSecundario(OrdenSeleccionadaActivity activity) {
        return activity.btnCerrar;
    }

    static Dialog getDialogo(OrdenSeleccionadaActivity activity) {
        return activity.dialog;
    }

    static void mostrarMensaje(OrdenSeleccionadaActivity activity, String mensaje) {
        activity.showError(mensaje);
    }

    static void mostrarInfo(OrdenSeleccionadaActivity activity, String mensaje) {
        activity.showInfo(mensaje);
    }

    static void mostrarAviso(OrdenSeleccionadaActivity activity, String mensaje) {
        activity.showWarning(mensaje);
    }

    static boolean isDetalleVisible(OrdenSeleccionadaActivity activity) {
        return activity.detalleVisible;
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
        activity.notificarLogsCandados();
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

    public static ListView getHorariosListView() {
        return listView;
    }

    /**
     * Ends an operation that ran out of time or retries, after unbinding the service. If an order
     * was sent to a device other than a reader, the result is taken as unconfirmed and redrawn.
     * Otherwise it stores the reader event when an order was sent, waits 1 s and shows the failure
     * dialog.
     */
    private void finalizarOperacion() {
        unbindBleService(serviceConnection);
        contadorIntentos = 0;
        if (activo && candado.getTipoEquipo() != LockType.LECTOR_WIEGAND) {
            aperturaSinConfirmacion = false;
            // An open order becomes APERTURA_SIN_CONFIRMACION and shows the open view; a close
            // order becomes CIERRE_SIN_CONFIRMACION and shows the closed view.
            if (abrirPendiente) {
                resultado = LockEventType.APERTURA_SIN_CONFIRMACION;
                updateOpenView();
            } else {
                resultado = LockEventType.CIERRE_SIN_CONFIRMACION;
                procesarCierre();
            }
            btnAbrir.setEnabled(true);
            btnCerrar.setEnabled(true);
            estadoProceso = LockConnectionState.INICIAL;
            activo = false;
        } else {
            // The flag tells showFailureDialog that a reader order was sent, which turns the
            // failure into an unconfirmed result.
            Boolean notificaciones = false;
            if (activo && candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) {
                saveNotificationLocally();
                notificaciones = true;
            }
            estadoProceso = LockConnectionState.INICIAL;
            activo = false;
            try {
                // Blocks the calling thread for one second before the dialog.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            showFailureDialog(notificaciones);
        }
    }

    /**
     * Builds the access notification sent for electric locks outside enProceso: a CIERRE_CORRECTO
     * event with the next log index. After a successful opening or a Wiegand operation, it also
     * stores that index and the event date on the lock. It then saves the lock into the stored
     * orders.
     */
    private NotificacionAccesoVO crearNotificacionAcceso() {
        NotificacionAccesoVO notificacion = new NotificacionAccesoVO();
        notificacion.setIdOrdenTrabajo(ordenTrabajo.getOrdenTrabajoVO().getNumOrden());
        notificacion.setIdCandado(candado.getId());
        notificacion.setEvento(LockEventType.CIERRE_CORRECTO.getValue());
        notificacion.setTimestampNotificacionVO(buildTimestamp());
        notificacion.setNivelBateria(llaveVirtual.getNivelBateria());
        notificacion.setCodigoProducto(codigoProducto);
        notificacion.setVersionFirmware(versionFw);
        // indiceLog must be set, because the log index below unboxes it.
        notificacion.setIndice(indiceAcceso);
        // The log index wraps around after 19
        if (indiceLog == 19) {
            // Example: indiceLog 7 gives 8, and 19 gives 0.
            notificacion.setIndiceLog(0);
        } else {
            notificacion.setIndiceLog(indiceLog + 1);
        }

        // Only a successful opening or a Wiegand operation moves the lock's stored access date and
        // indexes.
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

        // Storage errors are printed and ignored, and the notification is returned anyway.
        try {
            WorkOrderStorage.updateLockInOrders(candado, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshCandado();

        return notificacion;
    }

    /**
     * Builds the notification for the current resultado and records it on the lock. Successful
     * openings and closings move the last-log date and indexes; authentication failures move the
     * sabotage date and indexes. The lock is then saved into the stored orders.
     */
    private NotificacionAccesoVO crearNotificacionEvento() {
        NotificacionAccesoVO notificacion = new NotificacionAccesoVO();
        notificacion.setIdOrdenTrabajo(ordenTrabajo.getOrdenTrabajoVO().getNumOrden());
        notificacion.setIdCandado(candado.getId());
        boolean esWiegand = candado.getTipoEquipo().equals(LockType.LECTOR_WIEGAND);
        String evento = null;
        // Wiegand events carry the reader key after a dash, as value + "-" + key. With no
        // resultado, the event is null.
        if (esWiegand) {
            if (resultado != null) {
                evento = resultado.getValue() + "-" + getWiegandKey();
            }
        } else {
            if (resultado != null) {
                evento = resultado.getValue();
            }
        }
        // The timestamp comes from calendar2, with seconds set to 0.
        notificacion.setEvento(evento);
        notificacion.setTimestampNotificacionVO(buildTimestamp());
        notificacion.setNivelBateria(llaveVirtual.getNivelBateria());
        notificacion.setCodigoProducto(codigoProducto);
        notificacion.setVersionFirmware(versionFw);
        notificacion.setIndice(indiceAcceso);
        notificacion.setIndiceLog(indiceLog);

        // Other results, such as unconfirmed ones, leave the lock's dates and indexes as they
        // were.
        if (resultado == LockEventType.APERTURA_CORRECTA || resultado == LockEventType.CIERRE_CORRECTO) {
            candado.setFechaUltimoLog(fechaEvento.getTime());
            candado.setIndiceAcceso(indiceAcceso);
            candado.setIndiceLogAcceso(indiceLog);
        } else if (resultado == LockEventType.EVT_ATHFAIL_BLEADDR || resultado == LockEventType.EVT_ATHFAIL_TIME
                || resultado == LockEventType.EVT_ATHFAIL_IMEI || resultado == LockEventType.EVT_ATHFAIL_DECODE
                || resultado == LockEventType.EVT_ATHFAIL_ACC) {
            // Failed authentications are recorded as sabotage attempts
            candado.setFechaUltimoSabotaje(fechaEvento.getTime());
            // The access index and log index are stored as the sabotage position.
            candado.setIndiceSabotaje(indiceAcceso);
            candado.setIndiceLogSabotaje(indiceLog);
        }

        // Saved into the stored orders, as crearNotificacionAcceso does.
        try {
            WorkOrderStorage.updateLockInOrders(candado, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copies the updated lock into the matching entries of ordenTrabajo.
        refreshCandado();

        return notificacion;
    }

    /**
     * Shows a close. With the detail shown, it marks the lock closed and redraws; electric locks
     * get a second, timed redraw. In every case, a worker thread stores the closed state and
     * uploads the lock logs.
     */
    private void procesarCierre() {
        if (detalleVisible) {
            candado.setEstadoCerradura(OpenStatus.CERRADA);
            // Non-electric devices get the standard closed view at once.
            if (!candado.getTipoEquipo().equals(LockType.CERRADURA_ELECTRICA)) {
                refreshStatusView();
            } else {
                // Electric locks show the closed image first, and switch to their waiting view
                // after the delayed check.
                cancelPendingMessages();
                lockImage.getLayoutParams().height = tamanoIcono;
                lockImage.getLayoutParams().width = tamanoIcono;
                lockImage.setImageResource(R.drawable.candado_cerrado);
                statusText.setText(getResources().getString(R.string.cerrado));
                statusText.setTextColor(Color.BLACK);
                label5.setText("");

                if (inicioTiempo == 0) {
                    inicioTiempo = System.currentTimeMillis();
                }
                // After 6 s, if more than 5 s have passed since inicioTiempo and no reset is
                // running, refreshStatusView draws the electric lock's state.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getStartTime(OrdenSeleccionadaActivity.this) != 0) {
                            setElapsedTime(OrdenSeleccionadaActivity.this,
                                    System.currentTimeMillis() - getStartTime(OrdenSeleccionadaActivity.this));

                            if (getElapsedTime(OrdenSeleccionadaActivity.this) > 5000) {
                                setInicioTiempo(OrdenSeleccionadaActivity.this, 0);
                                setElapsedTime(OrdenSeleccionadaActivity.this, 0);

                                if (!isCancelled(OrdenSeleccionadaActivity.this)) {
                                    showErrorState(getImagenEstado(OrdenSeleccionadaActivity.this),
                                            getStatusText(OrdenSeleccionadaActivity.this));
                                }
                            }
                        }
                    }

                    private void showErrorState(ImageView imagen, TextView texto) {
                        OrdenSeleccionadaActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshStatusViewFor(OrdenSeleccionadaActivity.this);
                            }
                        });
                    }
                }, 6000);
            }
        }

        // Runs whether or not the detail is shown: stores the closed state, writes the result into
        // the stored orders and starts the upload chain.
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateLockState(OpenStatus.CERRADA);
                refreshCandado(OrdenSeleccionadaActivity.this);
                requestSendLockLogs(OrdenSeleccionadaActivity.this);
            }
        }).start();

        // The sync continues only when the close was not the user's own request.
        if (!cerrarPendiente) {
            continuarSincronizacion();
        }
    }

    /**
     * Handles the end of a Wiegand operation. It stores a notification, starts the log upload and
     * writes the result into the stored orders. It then shows the alarm system state decoded from
     * byteEstado as text and image, or a dialog for errors and unknown states.
     */
    private void procesarEstadoSistema(OperationResult result) {
        // Cleared first; only the armed and disarmed states set it again.
        sistemaRespondio = Boolean.FALSE;
        // The notification is stored before any upload, so it survives a failed upload.
        saveNotificationLocally();
        notificarLogsCandados();
        updateCandadoFromEvent();
        lockImage.getLayoutParams().height = tamanoIcono;
        lockImage.getLayoutParams().width = tamanoIcono;
        statusText.setText(getResources().getString(R.string.estado_sistema));

        final SystemState status = parseSystemState(byteEstado);

        cancelConnectMessages();
        cancelRetryMessages();

        // Reading errors, an unauthorized user and a busy interface get an error dialog whose
        // button clears the reader key text. The method returns without calling finalizarConsulta.
        switch (status) {
            case SYS_ERR_READING:
            case SYS_USR_NOT_AUTH:
            case SYS_INTERFACE_BUSY:
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle(getResources().getString(R.string.titulo_error_cra));
                String message = "Respuesta CRA: " + getResources().getString(status.getMessageResId().intValue());

                alertDialog.setMessage(message);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        resetSistemaRespondio(OrdenSeleccionadaActivity.this);
                        getKeyText(OrdenSeleccionadaActivity.this).setText("");
                        getKeyText(OrdenSeleccionadaActivity.this).setTextColor(Color.BLACK);
                    }
                });
                alertDialog.setIcon(R.drawable.ic_error);
                alertDialog.setCancelable(false);
                alertDialog.show();
                return;

            // An unknown state shows a warning whose button re-enables both buttons, and the
            // progress dialog closes at once.
            case SYS_UNK: {
                AlertDialog d = new AlertDialog.Builder(context).create();
                d.setTitle(getResources().getString(R.string.titulo_estado_desconocido));
                d.setMessage(getResources().getString(R.string.mensaje_estado_desconocido));
                d.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        OrdenSeleccionadaActivity.getBtnAbrir(OrdenSeleccionadaActivity.this).setEnabled(true);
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
            // Armed or disarmed states mark the system as answered, so showErrorState later keeps
            // this image.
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
            // Other states show their text, keep the current image and leave sistemaRespondio
            // false.
            default: {
                int textResId = status.getMessageResId();
                keyText.setText(textResId);
                keyText.setTextColor(Color.BLACK);
                break;
            }
        }

        // Closes the progress dialog.
        finalizarConsulta();
    }

    static ImageView getImagenEstado(OrdenSeleccionadaActivity activity) {
        return activity.lockImage;
    }

    /**
     * Turns one decrypted log record into a LogCerradura and decides whether it still needs
     * uploading, by comparing it with the last event of the same kind, sabotage or access, stored
     * on the lock.
     */
    private LogCerradura crearLogCerradura(String dato, boolean sabotaje) {
        // The parser expects the hex text to follow a leading "I".
        String mensaje = "I" + dato;
        final LogCerradura tmpLog = new LogCerradura();

        try {
            // Wiegand records use a different layout, which is set on the parser before parsing.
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
            // Stored as twelve digits, day first, as compactDateFormat writes them.
            tmpLog.setTimestamp(compactDateFormat.format(fechaHora.getTime()));
            // A missing IMEI is stored as "".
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
            // The reference comes from the sabotage fields or from the access fields. If any of
            // its three values is missing, the record counts as pending.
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
                // The stored reference loses its seconds and milliseconds. The record time keeps
                // its seconds and loses only its milliseconds in the format round trip.
                // Calendar.equals then compares the two.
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
                // Sabotage records match on time alone. Access records also need the same access
                // index and log index. Example: a reference of 10:15:00 with index 4 and log index
                // 7 matches a record at 10:15:00 with 4 and 7, and that record is not pending.
                if (sabotaje) {
                    pendiente = lastLogHour.equals(currentHour) ? Boolean.FALSE : Boolean.TRUE;
                } else {
                    pendiente = lastLogHour.equals(currentHour)
                            && indiceReferencia.equals(Integer.valueOf(indiceLocal))
                            && indiceLogReferencia.equals(Integer.valueOf(idLogCerradura))
                            ? Boolean.FALSE : Boolean.TRUE;
                }
            } else {
                pendiente = Boolean.TRUE;
            }
            tmpLog.setPendienteCargarEnServidor(pendiente);
            return tmpLog;
        } catch (NotificationParseException e) {
            e.printStackTrace();
            // A record that fails to parse is returned with only the fields set before the
            // failure.
            return tmpLog;
        }
    }

    /**
     * Stops scanning only once a scan has been started in this instance; setScanning(false) also
     * closes the service connection.
     */
    private void cancelarEscaneo() {
        if (scanCallback != null) {
            setScanning(false, PARA_TIMER_ESCANEO);
        }
    }

    /**
     * Maps the answer to an open order onto resultado and the matching view. OP_KEY_OK is an
     * unconfirmed opening on new-style devices and a confirmed one on old padlocks. Authentication
     * failures show the result dialog. OP_OPEN, the Wiegand end and the lock-closed answer have
     * their own handlers, and everything else shows the error dialog.
     */
    private void procesarResultadoApertura(OperationResult result) {
        aperturaSinConfirmacion = false;
        LockEventType evento;
        switch (result) {
            case OP_KEY_OK: {
                if (versionFw != null) {
                    int version = Integer.valueOf(versionFw.substring(1));
                    LockType tipoEquipo = candado.getTipoEquipo();
                    // New-style devices send OP_KEY_OK before the lock actually opens, so only the
                    // pending view is shown.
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
            // Authentication failures are recorded as sabotage events by crearNotificacionEvento
            // and updateCandadoFromEvent.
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
            // The reader's operation ended; the alarm system state is shown next.
            case OP_WIEGAND_END:
                resultado = LockEventType.OPERACION_WIEGAND;
                procesarEstadoSistema(result);
                return;
            // The lock reported itself open, a confirmed opening.
            case OP_OPEN:
                resultado = LockEventType.APERTURA_CORRECTA;
                procesarApertura();
                return;
            // The lock reported itself closed, so the opening did not complete. cerrarPendiente
            // true keeps procesarCierre from continuing the sync.
            case OP_KEY_LOCKCLOSED:
                resultado = LockEventType.APERTURA_NO_FINALIZADA;
                abriendoCerradura = false;
                cerrarPendiente = true;
                procesarCierre();
                return;
            // Protocol and unknown errors count as an unconfirmed opening and keep the close flag
            // set.
            case OP_ERROR:
            case OP_BAD_CMD_COD:
            case OP_BAD_CMD_LEN:
            case OP_BAD_CMD_PARAM:
            case OP_BAD_RESP:
            case OP_UNKNOWN_ERROR:
                resultado = LockEventType.APERTURA_SIN_CONFIRMACION;
                abriendoCerradura = false;
                cerrarPendiente = true;
                showOperationErrorDialog(result);
                return;
            // Any code not listed counts as a failed opening.
            default:
                resultado = LockEventType.FALLO_APERTURA;
                showOperationErrorDialog(result);
                return;
        }
        resultado = evento;
        showOperationResultDialog(result);
    }

    /**
     * Maps the answer to a close order onto resultado by the answer's position in OperationResult,
     * so reordering that enum changes this mapping.
     */
    private void procesarResultadoCierre(OperationResult result) {
        aperturaSinConfirmacion = false;
        // Close results are matched by their position in OperationResult
        switch (result.ordinal()) {
            // Position 0 is a correct close.
            case 0:
                resultado = LockEventType.CIERRE_CORRECTO;
                procesarCierre();
                break;
            // Positions 12 to 14 count as a correct close but end authorization for later scans.
            // Padlocks and half cylinders get the error dialog; cylinders, key boxes and electric
            // locks get the closed view. All of them then get the door-open message with the
            // result text.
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
                mostrarPuertaAbierta(mensaje);
            }
            break;
            // Position 10 is recorded as a close with the door open.
            case 10:
                resultado = LockEventType.CIERRE_PUERTA_ABIERTA;
                showErrorDialog(result);
                break;
            // Anything else is a failed close.
            default:
                resultado = LockEventType.FALLO_CIERRE;
                showErrorDialog(result);
                break;
        }

    }

    private void cancelarTemporizador() {
        CountDownTimer timer = countDownTimer;
        if (timer != null) {
            timer.cancel();
        }
    }


    /**
     * Handles the final result after the disconnect. It shows a progress dialog with a 21 s limit,
     * dispatches to the open or close handler according to abrirPendiente, then blocks the calling
     * thread for 1.5 s.
     */
    private void procesarRespuesta(OperationResult result) {
        showProgressDialog(getResources().getString(R.string.procesando_respuesta));

        // The limit only closes the progress dialog; timeoutHandler.removeMessages(0) in the
        // result dialogs drops it earlier.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OrdenSeleccionadaActivity.resetState();
            }
        }, 21000);

        if (abrirPendiente) {
            procesarResultadoApertura(result);
        } else {
            procesarResultadoCierre(result);
        }

        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    static int getContadorIntentos(OrdenSeleccionadaActivity activity) {
        return activity.contadorIntentos;
    }

    static void setScanningFor(OrdenSeleccionadaActivity activity, boolean cerrarButton, String por) {
        activity.setScanning(cerrarButton, por);
    }

    /**
     * Loads the stored orders through WorkOrderStorage. Callers catch the exception and either
     * treat it as no orders or stop.
     */
    private ArrayList loadOrders() throws InvalidAlgorithmParameterException {
        return WorkOrderStorage.loadOrders(context);
    }

    /**
     * Handles back and up. From the order view, it leaves for IdentificacionActivity or the
     * parent. From the detail, it returns to the order view, unless the screen was opened for a
     * specific lock from an intent; then it leaves for IdentificacionActivity.
     */
    private void goToIdentification() {
        Intent upIntent;
        if (!this.detalleVisible) {
            upIntent = this.esSolicitudAcceso
                    ? new Intent(this.getApplicationContext(), IdentificacionActivity.class)
                    : NavUtils.getParentActivityIntent(this);
        } else if (!this.actuarDesdeIntent || this.macCandado.equals("")) {
            this.resetScreen();
            return;
        } else
            upIntent = new Intent(this.getApplicationContext(),
                    IdentificacionActivity.class);

        NavUtils.navigateUpTo(
                this, upIntent);
    }

    static BluetoothLeService getBleService(OrdenSeleccionadaActivity activity) {
        return activity.bleService;
    }

    static void restoreInitialStateFor(OrdenSeleccionadaActivity activity) {
        activity.restoreInitialState();
    }

    /**
     * Stamps a notification with calendar2, the time last computed by isWithinValidSchedule, to
     * the minute.
     */
    private TimestampNotificacionVO buildTimestamp() {
        Calendar.getInstance();
        TimestampNotificacionVO timestamp = new TimestampNotificacionVO();

        // The time is taken from the stored calendar, not from the current time
        timestamp.setYear(calendar2.get(Calendar.YEAR));
        // Calendar months start at 0, so January is stored as 0; logAccessNotification adds 1 when
        // it prints.
        timestamp.setMonth(calendar2.get(Calendar.MONTH));
        timestamp.setDayOfMonth(calendar2.get(Calendar.DAY_OF_MONTH));
        timestamp.setHourOfDay(calendar2.get(Calendar.HOUR_OF_DAY));
        timestamp.setMinute(calendar2.get(Calendar.MINUTE));
        // Seconds are always 0.
        timestamp.setSecond(0);

        return timestamp;
    }

    /**
     * Starts or stops the BLE scan. A start first checks the schedule and leaves the screen when
     * that fails; then it arms an 8 s watchdog and starts a scan if the screen state and
     * authorization allow. A stop closes the service connection and stops the scan, blocking for
     * 500 ms. The options menu is refreshed in both cases.
     */
    private void setScanning(boolean cerrarButton, String por) {

        // Leaving the screen here ends the method, so no scan starts on a finishing screen.
        if (cerrarButton && !isWithinValidSchedule()) {
            // onBackPressed also runs goToIdentification, which takes the user out of the detail
            // or the screen.
            onBackPressed();
            return;
        }

        // Scanning only starts with the detail shown. In any other state the call falls through to
        // the stop branch.
        if (!detalleVisible) {
            cerrarButton = false;
        }

        // Every call, stops included, pushes back a queued watchdog because of its 7000 ms check.
        lastActivityTime = System.currentTimeMillis();

        if (cerrarButton) {

            final boolean buscando = cerrarButton;
            // Watchdog: ends the scan when it has been running longer than the limit
            final Runnable stopRunnable = new Runnable() {
                @Override
                public void run() {
                    // Acts only once more than 7000 ms have passed since getLastActivityTime. The
                    // runnable is posted 8000 ms after the scan starts, so a run that began with
                    // this call normally passes the check.
                    if (System.currentTimeMillis() - getLastActivityTime(OrdenSeleccionadaActivity.this) > 7000L) {
                        boolean avisarFin = false;

                        // Nothing found: the scan is stopped. Padlock-like devices call
                        // setScanning again when the screen is active, deberiaAbrir is true and
                        // access is authorized; electric locks and readers end the search with a
                        // message.
                        if (scannedDevices.size() == 0 && buscando) {

                            runLogEvent(OrdenSeleccionadaActivity.this, LogEntryType.INFO, getResources().getString(StringIds.scan_sin_dispositivos));
                            setListaHabilitada(OrdenSeleccionadaActivity.this, true);

                            if (bleService != null) {
                                bleService.close();
                            }

                            // Stops through the callback stored when the scan started.
                            scanner.stopScan(getScanCallback(OrdenSeleccionadaActivity.this));
                            try {
                                // Blocks the watchdog's thread, the UI thread, for 500 ms.
                                Thread.sleep(500);
                            } catch (InterruptedException ie) {
                            }

                            if (!isStopRequested(OrdenSeleccionadaActivity.this) && isAwaitingLock(OrdenSeleccionadaActivity.this) && isAccesoAutorizado(OrdenSeleccionadaActivity.this) && getCandado().getTipoEquipo() != LockType.CERRADURA_ELECTRICA) {
                                setScanning(true, "watchDog");
                            }
                            if (getCandado().getTipoEquipo() == LockType.CERRADURA_ELECTRICA ||
                                    getCandado().getTipoEquipo() == LockType.LECTOR_WIEGAND) {
                                runLogEvent(OrdenSeleccionadaActivity.this, LogEntryType.INFO, getResources().getString(StringIds.scan_fin_cerradura));
                                avisarFin = true;
                            }
                        } else if (getCandado().getTipoEquipo() == LockType.CERRADURA_ELECTRICA ||
                                getCandado().getTipoEquipo() == LockType.LECTOR_WIEGAND) {
                            // Devices were found but no matching lock was connected in time.
                            // Electric locks and readers stop searching, while padlock-like
                            // devices keep scanning.
                            runLogEvent(OrdenSeleccionadaActivity.this, LogEntryType.INFO, getResources().getString(StringIds.scan_fin_dispositivos));

                            if (bleService != null) {
                                bleService.close();
                            }

                            scanner.stopScan(getScanCallback(OrdenSeleccionadaActivity.this));
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException ikk) {
                            }
                            avisarFin = true;
                        }

                        // Ending the search closes the progress dialog, shows a message and
                        // re-enables both buttons.
                        if (avisarFin) {
                            resetState();

                            mostrarMensaje(OrdenSeleccionadaActivity.this, getResources().getString(StringIds.scan_finalizado));

                            getBtnAbrir(OrdenSeleccionadaActivity.this).setEnabled(true);
                            getBotonSecundario(OrdenSeleccionadaActivity.this).setEnabled(true);
                        }
                    }
                    // Electric locks and readers drop any other watchdog still queued, including
                    // one armed by a later call.
                    if (getCandado().getTipoEquipo() == LockType.CERRADURA_ELECTRICA ||
                            getCandado().getTipoEquipo() == LockType.LECTOR_WIEGAND) {
                        timeoutHandler.removeMessages(0);
                    }
                }

            };
            // The watchdog is armed on every start request, even when the scan below does not
            // start.
            timeoutHandler.postDelayed(stopRunnable, 8000);

            // A new scan needs a screen not stopped plus both deberiaAbrir and accesoAutorizado,
            // except for electric locks and Wiegand readers, which always scan. Clearing
            // deberiaAbrir keeps a repeated call from starting a second scan until a stop sets it
            // back to true.
            if ((!pantallaDetenida && deberiaAbrir && accesoAutorizado) || candado.getTipoEquipo() == LockType.CERRADURA_ELECTRICA ||
                    candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) {
                // A new scan forgets the devices seen before, so the same lock can be found again.
                scannedDevices.clear();

                logEvent(LogEntryType.INFO, getResources().getString(StringIds.scan_iniciado));

                deberiaAbrir = false;

                scanCallback = new BleScanCallback() {
                    @Override
                    public void onBatchScanResults(List list) {}

                    @Override
                    public void onScanFailed(int i) {}

                    @Override
                    public void onScanResult(int i, ScanResult scanResult) {
                        BluetoothDevice device = scanResult.getDevice();
                        onDeviceFound(OrdenSeleccionadaActivity.this, device);
                    }
                };

                // Results go through addScannedDevice, which connects once the lock's MAC appears.
                scanner.startScan(llavesList, scanSettings, scanCallback);
            }
        } else {

            logEvent(LogEntryType.INFO, getResources().getString(StringIds.scan_detenido));

            // Marks that no scan is running, so the next start request begins a new one.
            deberiaAbrir = true;

            if (bleService != null) {
                bleService.close();
            }

            scanner.stopScan(scanCallback);
            try {
                Thread.sleep(500);
            } catch (InterruptedException ikk) {}
        }

        invalidateOptionsMenu();

    }

    static OperationResult getResultadoOperacion(OrdenSeleccionadaActivity activity) {
        return activity.resultadoOperacion;
    }

    static void handleVirtualKeyFor(OrdenSeleccionadaActivity activity, LlaveVirtualVO llaveVirtual) {
        activity.handleVirtualKey(llaveVirtual);
    }

    /**
     * Reads the server-clock values saved at login. If "milisUltimaConexion" is missing,
     * bootRealtime is left unchanged.
     */
    private void restoreSessionTimes() {

        if (this.preferences.getAll().containsKey("milisIniSesionServ")) {
            this.baseTime = this.preferences.getLong("milisIniSesionServ", 0L);
        }
        if (this.preferences.getAll().containsKey("milisUltimaConexion")) {
            this.lastTime3 = this.preferences.getLong("milisUltimaConexion", 0L);
            this.bootRealtime = this.preferences.getLong("ticksDesdeEncendido", 0L);

        }
    }

    /**
     * Looks up the order and station by id in the stored orders and puts them into the static
     * ordenTrabajo and estacionBase. It returns true only when both are found, and false when
     * loading throws.
     */
    private boolean findOrderAndStation(Long idOrdenTrabajo, Long idEstacion) {

        ArrayList <OrdenTrabajoAppVO> ordenes = null;
        try {
            ordenes = loadOrders();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        for (OrdenTrabajoAppVO ordenTrabajo : ordenes) {
            if (!ordenTrabajo.getOrdenTrabajoVO().getId().equals(idOrdenTrabajo)) {
                continue;
            }
            // The order is assigned even when its station is missing, and the search continues
            // through later orders with the same id.
            this.ordenTrabajo = ordenTrabajo;
            for (EstacionBaseCandadosVO estacionBase : ordenTrabajo.getCandados()) {
                if (estacionBase.getIdEstacionBase().equals(idEstacion)) {
                    this.estacionBase = estacionBase;
                    return true;
                }
            }
        }

        return false;
    }

    static boolean isAperturaSinConfirmacion(OrdenSeleccionadaActivity activity) {
        return activity.aperturaSinConfirmacion;
    }

    static void updateLockUiFor(OrdenSeleccionadaActivity activity, boolean actualizar) {
        activity.updateLockUi(actualizar);
    }

    public static TimeSlotAdapter getHorariosAdapter() {
        return adapter;
    }

    /**
     * Returns the detail to the lock's stored state and re-enables the buttons. For padlock-like
     * devices it also restarts scanning, so the next operation can begin.
     */
    private void restoreInitialState() {
        if (OrdenSeleccionadaActivity.candado.getEstadoCerradura() == OpenStatus.ABIERTA) {
            updateLockUi(false);
        } else {
            refreshStatusView();
        }
        btnAbrir.setEnabled(true);
        btnCerrar.setEnabled(true);
        CandadoVO candado = OrdenSeleccionadaActivity.candado;
        if (candado != null && candado.getTipoEquipo() != LockType.CERRADURA_ELECTRICA
                && OrdenSeleccionadaActivity.candado.getTipoEquipo() != LockType.LECTOR_WIEGAND) {
            setScanning(true, "volver al estado inicial");
        }
    }

    static String getDeviceAddress(OrdenSeleccionadaActivity activity) {
        return activity.deviceAddress;
    }

    static void showClosedStateFor(OrdenSeleccionadaActivity activity) {
        activity.refreshStatusView();
    }

    public static LockKeyAdapter getCandadosAdapter() {
        return candadosAdapter;
    }

    /**
     * Opens the detail for a key picked in the list. If the key has no key data, or the order is
     * outside its validity and time slots, an error message is shown instead.
     */
    private void handleVirtualKey(LlaveVirtualVO llaveVirtual) {

        String mensaje;

        if (llaveVirtual.getLlave() == null) {
            mensaje =  this.getResources().getString(StringIds.llave_no_disponible);
        } else if(!isWithinValidSchedule()) {
            mensaje =  this.getResources().getString(StringIds.fuera_de_horario);
        } else {
            showVirtualKey(llaveVirtual);
            return;
        }

        showError(mensaje);
    }

    static LockConnectionState getEstadoProceso(OrdenSeleccionadaActivity activity) {
        return activity.estadoProceso;
    }

    static void updateReaderUiFor(OrdenSeleccionadaActivity activity) {
        activity.showErrorState();
    }

    /**
     * Stores the lock's current location once per lock. When the first position for a lock is
     * stored after a correct opening, it also schedules the NotificationEventReceiver alarm. Later
     * calls for the same lock change nothing.
     */
    private void saveCoordinates() {

        Coordenadas coordenada = new Coordenadas();
        coordenada.setIdCandado(this.candado.getId());
        coordenada.setAlarmaActivada(Boolean.FALSE);
        coordenada.setLongitude(locationListener.getLongitude());
        coordenada.setLatitude(locationListener.getLatitude());

        CoordinateStore coordenadaFileStore = new CoordinateStore(getBaseContext().getFilesDir().getPath());

        // Checks every stored position; a match on the lock id means one is already stored.
        boolean existe = false;
        for (Coordenadas coord : (List<Coordenadas>) coordenadaFileStore.readAll()) {
            if (coord.getIdCandado().equals(coordenada.getIdCandado())) {
                existe = true;
            }
        }
        if (!existe) {
            coordenadaFileStore.saveCoordenada(coordenada);

            if (resultado.equals(LockEventType.APERTURA_CORRECTA)) {
                NotificationEventReceiver.scheduleAlarm(getApplicationContext());
            }
        }
    }

    /**
     * Sets a list's height to fit all its rows, measuring each row view built by the adapter.
     * Nothing changes when the list has no adapter.
     */
    public static void setListViewHeightToContent(ListView listView) {
        Adapter mAdapter = listView.getAdapter();

        if (mAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec
                .makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);

            mView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += mView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows; e.g. three 100-pixel rows with 2-pixel
        // dividers give 304.
        params.height = totalHeight + (listView.getDividerHeight()) * Math.max(mAdapter
                .getCount() - 1, 0);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    static BluetoothLeScanner getScanner(OrdenSeleccionadaActivity activity) {
        return activity.scanner;
    }

    static void refreshStatusViewFor(OrdenSeleccionadaActivity activity) {
        activity.refreshStatusView();
    }

    /**
     * Stores the current operation's event notification in the notification file; building it also
     * updates the lock's stored dates. An electric lock outside enProceso with a correct opening
     * also stores its access notification. resultado must not be null.
     */
    private void saveNotificationLocally() {
        NotificationFileStore notificationFileStore = new NotificationFileStore(getFilesDir().getPath());

        Notificacion notificacion = new Notificacion(crearNotificacionEvento());

        notificationFileStore.save(notificacion);

        Log.e("OrdenSeleccActivity", "guardamosNotificacionEnLocal ******** NOT: " + notificacion.getEvento());

        if (candado.getTipoEquipo().equals(LockType.CERRADURA_ELECTRICA) && !enProceso) {
            if (resultado.equals(LockEventType.APERTURA_CORRECTA)) {
                notificationFileStore.save(new Notificacion(crearNotificacionAcceso()));
            }
        }
    }

    /**
     * Draws the open state for the lock's device type and sets button visibility: Open is shown
     * only for electric locks and readers, and Close only in enProceso. The status text and button
     * states are set only for padlock-like devices and for enProceso.
     */
    private void updateLockUi(boolean actualizar) {
        cancelPendingMessages();

        if (fullScreen) {
            lockImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            lockImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            lockImage.getLayoutParams().height = tamanoIcono;
            lockImage.getLayoutParams().width = tamanoIcono;
        }

        // candado must be set. Each case picks the open image, and full-screen mode loads a larger
        // image through Glide.
        switch (candado.getTipoEquipo()) {
            case CANDADO:
                if (fullScreen) {
                    lockImage.setImageResource(DrawableIds.candado_abierto_grande);
                    Glide.with(context).load(DrawableIds.candado_abierto_grande).into(lockImage);
                } else {
                    lockImage.setImageResource(DrawableIds.candado_abierto);
                }
                statusText.setText(StringIds.estado_abierto);
                break;
            case DEPOSITO_LLAVES:
                if (fullScreen) {
                    lockImage.setImageResource(DrawableIds.deposito_abierto_grande);
                    Glide.with(context).load(DrawableIds.deposito_abierto_grande).into(lockImage);
                } else {
                    lockImage.setImageResource(DrawableIds.deposito_abierto);
                }
                statusText.setText(StringIds.estado_abierto);
                break;
            case MEDIO_CILINDRO:
                if (fullScreen) {
                    lockImage.setImageResource(DrawableIds.cilindro_abierto_grande);
                    Glide.with(context).load(DrawableIds.cilindro_abierto_grande).into(lockImage);
                } else {
                    lockImage.setImageResource(DrawableIds.medio_cilindro_abierto);
                }
                statusText.setText(StringIds.estado_abierto_cilindro);
                break;
            case CERRADURA_ELECTRICA:
                lockImage.getLayoutParams().height = tamanoIcono;
                lockImage.getLayoutParams().width = tamanoIcono;
                // Electric locks outside enProceso show the authorization view instead of an open
                // image.
                if (enProceso) {
                    lockImage.setImageResource(DrawableIds.cerradura_abierta);
                    statusText.setText(StringIds.estado_cerradura_abierta);
                } else {
                    showErrorState();
                }
                break;
            case LECTOR_WIEGAND:
                lockImage.getLayoutParams().height = tamanoIcono;
                lockImage.getLayoutParams().width = tamanoIcono;
                showErrorState();
                break;
            default:
                if (fullScreen) {
                    lockImage.setImageResource(DrawableIds.cilindro_abierto_grande);
                    Glide.with(context).load(DrawableIds.cilindro_abierto_grande).into(lockImage);
                } else {
                    lockImage.setImageResource(DrawableIds.equipo_abierto);
                }
                statusText.setText(StringIds.estado_abierto_cilindro);
                break;
        }

        statusText.setTextColor(Color.BLACK);
        btnAbrir.setVisibility(candado.getTipoEquipo() != LockType.CERRADURA_ELECTRICA
                && candado.getTipoEquipo() != LockType.LECTOR_WIEGAND ? View.GONE : View.VISIBLE);
        btnCerrar.setVisibility(enProceso ? View.VISIBLE : View.GONE);

        if (candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) {
            btnAbrir.setText(StringIds.boton_lector);
        } else {
            btnAbrir.setText(StringIds.boton_abrir);
        }

        // For electric locks and readers outside enProceso, showErrorState has already set the
        // buttons and texts, so they are left as they are.
        if (candado.getTipoEquipo() != LockType.CERRADURA_ELECTRICA
                && candado.getTipoEquipo() != LockType.LECTOR_WIEGAND || enProceso) {
            btnAbrir.setEnabled(btnAbrir.getVisibility() == View.VISIBLE);
            btnCerrar.setEnabled(btnCerrar.getVisibility() == View.VISIBLE);
            setStatusText(OpenStatus.ABIERTA);
        }
    }

    static ArrayList getListaDispositivos(OrdenSeleccionadaActivity activity) {
        return activity.scannedDevices;
    }

    static void unbindBleServiceFor(OrdenSeleccionadaActivity activity, ServiceConnection connection) {
        activity.unbindBleService(connection);
    }

    /**
     * Sends the work report with the key dialog text. On success the order is marked finished and
     * the key dialog closes; on error the server's detail or a communication error is shown.
     * Offline sessions only get a message.
     */
    private void finishWorkOrder() {
        if(connectionMode.equals("offline")){
            showInfo(this.getResources().getString(StringIds.error_comunicacion) + ". " + this.getResources().getString(StringIds.error_comunicacion_detalle));
        } else {
            showProgressDialog(Html.fromHtml("<font color='#0277BD'>"+this.getResources().getString(StringIds.finalizando_orden)+"</font>"));

            DataCallback respuesta = new DataCallback() {
                @Override
                public void onSuccess(Object result) {
                    processResult((ResultWSVO) result);
                }
                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    resetState();

                    mostrarMensaje(OrdenSeleccionadaActivity.this, getResources().getString(StringIds.error_comunicacion) + ". " + getResources().getString(StringIds.error_comunicacion_detalle));
                }

                public void processResult(ResultWSVO resultWSVO) {

                    resetState();

                    // A result of "ERROR" shows the server's detail; any other result counts as
                    // success.
                    if (resultWSVO.getResultado().equals("ERROR")) {

                        mostrarMensaje(OrdenSeleccionadaActivity.this, getResources().getString(StringIds.error_finalizar_orden) + ". " + resultWSVO.getDetalleError());
                    } else {
                        // Only the in-memory order changes state here.
                        ordenTrabajo.getOrdenTrabajoVO().setEstado(RequestStatus.FINALIZADA);

                        getDialogo(OrdenSeleccionadaActivity.this).cancel();
                        mostrarInfo(OrdenSeleccionadaActivity.this, getResources().getString(StringIds.orden_finalizada));
                    }
                }
            };


            try {
                restClient.sendWorkReport(connectionMode, ordenTrabajo.getOrdenTrabajoVO().getNumOrden(), estacionBase.getIdEstacionBase(), lastMessage, respuesta);
            } catch (Exception e) {
                // An exception thrown while sending goes through the same failure path, with code
                // 0.
                respuesta.onFailure(0, e.getMessage());
            }
        }

    }

    /**
     * Abstract ScanCallback subclass with no members; setScanning creates anonymous instances of
     * it.
     */
    public abstract static class BleScanCallback extends ScanCallback {

    }


    /**
     * Shows the view while an opening is in progress and arms the 31.5 s limit, after which
     * terminarOperacion ends the operation. The image set for the device type is then replaced by
     * the animated flag, loaded by Glide at full size.
     */
    private void showOpeningState() {
        Log.i("OrdenSeleccActivity", ">>>>>>>>>>>>>> Estado: ABRIENDO >>>>>>>>>>>>>>>>");

        if (this.fullScreen) {
            this.lockImage.getLayoutParams().height = -1;
            this.lockImage.getLayoutParams().width = -1;
        } else {
            this.lockImage.getLayoutParams().height = this.tamanoIcono;
            this.lockImage.getLayoutParams().width = this.tamanoIcono;
        }

        if (candado.getTipoEquipo() == LockType.CANDADO) {
            if (this.fullScreen) {
                this.lockImage.setImageResource(R.drawable.padlock_600_icon);
                Glide.with(context).load(Integer.valueOf(R.drawable.padlock_600_icon)).into(this.lockImage);
            } else {
                this.lockImage.setImageResource(R.drawable.padlock_150);
            }
            this.statusText.setText(R.string.txt_estado_candado);
        } else if (candado.getTipoEquipo() == LockType.DEPOSITO_LLAVES) {
            if (!this.fullScreen) {
                this.lockImage.setImageResource(R.drawable.key_150);
            } else {
                this.lockImage.setImageResource(R.drawable.key_600_icon);
                Glide.with(context).load(Integer.valueOf(R.drawable.key_600_icon)).into(this.lockImage);
            }
            this.statusText.setText(R.string.txt_estado_candado);
        } else if (candado.getTipoEquipo() == LockType.CILINDRO) {
            if (!this.fullScreen) {
                this.lockImage.setImageResource(R.drawable.cylinder_150);
            } else {
                this.lockImage.setImageResource(R.drawable.cylinder_600_icon);
                Glide.with(context).load(Integer.valueOf(R.drawable.cylinder_600_icon)).into(this.lockImage);
            }
            this.statusText.setText(R.string.txt_estado_cilindro);
        } else if (candado.getTipoEquipo() == LockType.MEDIO_CILINDRO) {
            if (!this.fullScreen) {
                this.lockImage.setImageResource(R.drawable.m_cylinder_150);
            } else {
                this.lockImage.setImageResource(R.drawable.cylinder_600_icon);
                Glide.with(context).load(Integer.valueOf(R.drawable.cylinder_600_icon)).into(this.lockImage);
            }
            this.statusText.setText(R.string.txt_estado_cilindro);
        } else {
            this.lockImage.setImageResource(R.drawable.electric_150_open);
            this.statusText.setText(R.string.txt_estado_cerradura);
        }

        this.lockImage.setImageResource(R.drawable.banderalevantada);
        Glide.with(context).load(Integer.valueOf(R.drawable.banderalevantada)).into(this.lockImage);

        this.lockImage.getLayoutParams().height = -1;
        this.lockImage.getLayoutParams().width = -1;
        this.statusText.setTextColor(Color.BLUE);
        this.statusText.setText(R.string.txt_dialog_title_opening);
        if (candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) {
            this.statusText.setText(R.string.txt_attempting_open_reader);
        }
        // 3150 * 10 is 31,500 ms. cancelPendingMessages removes this timer when a result arrives.
        this.handler.postDelayed(new Runnable() {
            public void run() {
                OrdenSeleccionadaActivity.terminarOperacion(OrdenSeleccionadaActivity.this);
            }
        }, 3150 * 10);

        // With no state, setStatusText shows the in-progress text and leaves the buttons as they
        // are.
        setStatusText((OpenStatus) null);
    }

    /**
     * True once an order was sent; bleReceiver then picks OP_UNKNOWN_ERROR rather than OP_ERROR as
     * the default result.
     */
    static boolean isBusy(OrdenSeleccionadaActivity activity2) {
        return activity2.activo;
    }

    static CandadoVO getCandado() {
        return candado;
    }

    /**
     * Stores the current operation's notification locally.
     */
    private void storeNotification() {

        saveNotificationLocally();
    }

    /**
     * Draws the closed or idle state for the lock's device type, and sets the button visibility
     * and status text.
     */
    private void refreshStatusView() {
        cancelPendingMessages();
        if (this.fullScreen) {
            this.lockImage.getLayoutParams().height = -1;
            this.lockImage.getLayoutParams().width = -1;
        } else {
            this.lockImage.getLayoutParams().height = this.tamanoIcono;
            this.lockImage.getLayoutParams().width = this.tamanoIcono;
        }
        switch (candado.getTipoEquipo()) {
            case CANDADO:
                if (this.fullScreen) {
                    this.lockImage.setImageResource(R.drawable.padlock_600_icon);
                    Glide.with(context).load(Integer.valueOf(R.drawable.padlock_600_icon)).into(this.lockImage);
                } else {
                    this.lockImage.setImageResource(R.drawable.padlock_150);
                }
                this.statusText.setText(R.string.txt_estado_candado);
                break;
            case DEPOSITO_LLAVES:
                if (this.fullScreen) {
                    this.lockImage.setImageResource(R.drawable.key_600_icon);
                    Glide.with(context).load(Integer.valueOf(R.drawable.key_600_icon)).into(this.lockImage);
                } else {
                    this.lockImage.setImageResource(R.drawable.key_150);
                }
                this.statusText.setText(R.string.txt_estado_candado);
                break;
            case MEDIO_CILINDRO:
                if (this.fullScreen) {
                    this.lockImage.setImageResource(R.drawable.cylinder_600_icon);
                    Glide.with(context).load(Integer.valueOf(R.drawable.cylinder_600_icon)).into(this.lockImage);
                } else {
                    this.lockImage.setImageResource(R.drawable.m_cylinder_150);
                }
                this.statusText.setText(R.string.txt_estado_cilindro);
                break;
            case CERRADURA_ELECTRICA:
                this.lockImage.getLayoutParams().height = this.tamanoIcono;
                this.lockImage.getLayoutParams().width = this.tamanoIcono;
                // An electric lock with an opening awaiting confirmation shows the closed icon;
                // otherwise it shows the authorization view.
                if (this.aperturaSinConfirmacion) {
                    this.lockImage.setImageResource(R.drawable.smart_icon_closed);
                    this.statusText.setText(R.string.txt_estado_cerradura);
                } else {
                    showErrorState();
                }
                break;
            case LECTOR_WIEGAND:
                this.lockImage.getLayoutParams().height = this.tamanoIcono;
                this.lockImage.getLayoutParams().width = this.tamanoIcono;
                showErrorState();
                break;
            default:
                if (this.fullScreen) {
                    this.lockImage.setImageResource(R.drawable.cylinder_600_icon);
                    Glide.with(context).load(Integer.valueOf(R.drawable.cylinder_600_icon)).into(this.lockImage);
                } else {
                    this.lockImage.setImageResource(R.drawable.cylinder_150);
                }
                this.statusText.setText(R.string.txt_estado_cilindro);
                break;
        }
        this.statusText.setTextColor(Color.BLACK);
        // 0 is View.VISIBLE and 8 is View.GONE. Open is shown only for electric locks and readers;
        // Close only while an opening awaits confirmation.
        this.btnAbrir.setVisibility((candado.getTipoEquipo() == LockType.CERRADURA_ELECTRICA || candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) ? 0 : 8);
        this.btnCerrar.setVisibility(this.aperturaSinConfirmacion ? 0 : 8);
        if (candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) {
            this.btnAbrir.setText(R.string.txt_open_reader);
        } else {
            this.btnAbrir.setText(R.string.txt_abrir);
        }
        // An electric lock without open confirmation keeps the state set by showErrorState
        if (candado.getTipoEquipo() != LockType.CERRADURA_ELECTRICA || this.aperturaSinConfirmacion || candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) {
            this.btnAbrir.setEnabled(this.btnAbrir.getVisibility() == 0);
            this.btnCerrar.setEnabled(this.btnCerrar.getVisibility() == 0);
            setStatusText(OpenStatus.CERRADA);
        }
    }

    static BleScanCallback getScanCallback(OrdenSeleccionadaActivity activity) {
        return activity.scanCallback;
    }

    /**
     * Only closes the progress dialog.
     */
    static void resetState() {
        cancelProgress();
    }

    /**
     * Appends an entry to the app log. threadId comes from onCreate, so every entry carries the UI
     * thread's id, even when it is logged from a worker thread.
     */
    private void logEvent(LogEntryType logType, String message) {
        MiLog logEvento = new MiLog();
        logEvento.setTipoLog(logType);
        logEvento.setDescripcion(message);
        logEvento.setNumThread((long) threadId);
        this.appLogStore.addLog(logEvento);
    }

    /**
     * Sets the result line under the lock. null means an operation is in progress. CERRADA and
     * ABIERTA show closed in the error color or open in the OK color, but electric locks and
     * readers with no opening awaiting confirmation show "pending confirmation" in black.
     */
    private void setStatusText(OpenStatus openStatus) {
        int message;
        int color = Color.BLACK;
        if (openStatus == null) {
            message = R.string.txt_opening_lock;
            if (candado.getTipoEquipo() == LockType.CERRADURA_ELECTRICA) {
                message = R.string.txt_set_sta;
            }
            if (candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) {
                message = R.string.txt_reader_status;
            }
        } else {
            switch (openStatus) {
                case CERRADA:
                    message = R.string.txt_closed;
                    color = LockColors.colorError;
                    // Electric locks and readers without open confirmation show a neutral text
                    if ((candado.getTipoEquipo() == LockType.CERRADURA_ELECTRICA || candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) && !this.aperturaSinConfirmacion) {
                        message = R.string.txt_pending_confirmation;
                        color = Color.BLACK;
                    }
                    break;
                case ABIERTA:
                    message = R.string.txt_dialog_state_opened;
                    color = LockColors.colorOk;
                    if ((candado.getTipoEquipo() == LockType.CERRADURA_ELECTRICA || candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) && !this.aperturaSinConfirmacion) {
                        message = R.string.txt_pending_confirmation;
                        color = Color.BLACK;
                    }
                    break;
                default:
                    message = R.string.txt_opening_lock;
                    break;
            }
            // The buttons are enabled only when a final state is shown.
            this.btnAbrir.setEnabled(true);
            this.btnCerrar.setEnabled(true);
        }
        this.label5.setText(message);
        this.label5.setTextColor(color);
    }

    static boolean isAccesoAutorizado(OrdenSeleccionadaActivity activity2) {
        return activity2.accesoAutorizado;
    }

    /**
     * Binding the BLE service makes serviceConnection connect to deviceAddress; the logs are read
     * later during the exchange.
     */
    private void syncLogs() {
        startBleService();
    }

    /**
     * Uploads lock logs. On "OK" it deletes the local log file, then sends the stored
     * notifications, or, with none, finishes the work order (showMessage) or restores the initial
     * state. On an error it shows a message when showMessage is true, and otherwise stores a
     * notification locally.
     */
    private void sendLogs(final ArrayList logCerraduraList, final boolean showMessage) {
        logEvent(LogEntryType.LOG_CERRADURA, "Logs a notificar: " + logCerraduraList.size());
        for (LogCerraduraVO log : (ArrayList<LogCerraduraVO>) logCerraduraList) {
            logLockEvent(log);
        }

        ApiService api = clientSession.create(ApiService.class);

        RestRequests restRequests;
        restRequests = new RestRequests(api, 1, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof ResultWSVO) {
                    ResultWSVO resultWS = (ResultWSVO) result;

                    runLogEvent(OrdenSeleccionadaActivity.this, LogEntryType.SERVER, "Envío logs " + resultWS.getResultado());

                    // Any result other than "OK" is handled like a failure.
                    if (resultWS.getResultado().equals("OK")) {
                        new LockLogStore(getFilesDir().getPath()).deleteFile();
                        NotificationFileStore fileHelper = new NotificationFileStore(getFilesDir().getPath());

                        List accessNotifications = fileHelper.loadAll();

                        if (accessNotifications.size() == 0) {
                            if (showMessage) {
                                runFinishWorkOrder(OrdenSeleccionadaActivity.this);
                            } else {
                                restoreInitialStateFor(OrdenSeleccionadaActivity.this);
                            }
                        } else {
                            procesarNotificaciones(OrdenSeleccionadaActivity.this, accessNotifications, showMessage);
                        }
                    } else {
                        if (showMessage) {
                            String responseText = getResources().getString(R.string.txt_send_error) +
                                    getResources().getString(R.string.txt_send_error_hint);
                            mostrarMensaje(OrdenSeleccionadaActivity.this, responseText);
                        } else {
                            runSaveNotificationLocally(OrdenSeleccionadaActivity.this);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                runLogEvent(OrdenSeleccionadaActivity.this, LogEntryType.SERVER, "Envío logs fallido");

                if (showMessage) {
                    String responseText = getResources().getString(R.string.txt_send_error) +
                            getResources().getString(R.string.txt_send_error_hint);
                    mostrarMensaje(OrdenSeleccionadaActivity.this, responseText);
                } else {
                    runSaveNotificationLocally(OrdenSeleccionadaActivity.this);
                }
            }
        });

        logEvent(LogEntryType.SERVER, "Enviando " + logCerraduraList.size() + " logs de la cerradura...");
        for (LogCerraduraVO log : (ArrayList<LogCerraduraVO>) logCerraduraList) {
            Log.e("OrdenSeleccActivity", "executeNotificarLogsCandados ******** LOG: " + log.getEvento());
        }
        // Offline sessions store the current operation's notification instead of uploading.
        if (connectionMode.equals("offline")) {
            logEvent(LogEntryType.SERVER, "Login en modo offline, no se envian logs.");
            saveNotificationLocally();
        } else {
            restRequests.uploadLockLogs(connectionMode, logCerraduraList);
        }
    }

    /**
     * Shows the view while a close is in progress. Like showOpeningState, it ends with the flag
     * image at full size and a 31.5 s limit, here on retryHandler.
     */
    private void showWaitingState() {
        if (this.fullScreen) {
            this.lockImage.getLayoutParams().height = -1;
            this.lockImage.getLayoutParams().width = -1;
        } else {
            this.lockImage.getLayoutParams().height = this.tamanoIcono;
            this.lockImage.getLayoutParams().width = this.tamanoIcono;
        }
        if (candado.getTipoEquipo() == LockType.CANDADO) {
            if (this.fullScreen) {
                this.lockImage.setImageResource(R.drawable.padlock_600_open);
                Glide.with(context).load(Integer.valueOf(R.drawable.padlock_600_open)).into(this.lockImage);
            } else {
                this.lockImage.setImageResource(R.drawable.padlock_150_open_grey);
            }
            this.statusText.setText(R.string.txt_abriendo);
        } else if (candado.getTipoEquipo() == LockType.DEPOSITO_LLAVES) {
            if (!this.fullScreen) {
                this.lockImage.setImageResource(R.drawable.key_150_open_grey);
            } else {
                this.lockImage.setImageResource(R.drawable.key_600_open);
                Glide.with(context).load(Integer.valueOf(R.drawable.key_600_open)).into(this.lockImage);
            }
            this.statusText.setText(R.string.txt_abriendo);
        } else if (candado.getTipoEquipo() == LockType.CILINDRO) {
            if (!this.fullScreen) {
                this.lockImage.setImageResource(R.drawable.cylinder_150_open_grey);
            } else {
                this.lockImage.setImageResource(R.drawable.cylinder_600_open);
                Glide.with(context).load(Integer.valueOf(R.drawable.cylinder_600_open)).into(this.lockImage);
            }
            this.statusText.setText(R.string.txt_liberando);
        } else if (candado.getTipoEquipo() == LockType.MEDIO_CILINDRO) {
            if (!this.fullScreen) {
                this.lockImage.setImageResource(R.drawable.m_cylinder_150_open_grey);
            } else {
                this.lockImage.setImageResource(R.drawable.cylinder_600_open);
                Glide.with(context).load(Integer.valueOf(R.drawable.cylinder_600_open)).into(this.lockImage);
            }
            this.statusText.setText(R.string.txt_liberando);
        } else if (candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) {
            this.lockImage.setImageResource(R.drawable.reader_150_close_grey);
            this.statusText.setText(R.string.txt_estado_cerradura);
        } else {
            this.lockImage.setImageResource(R.drawable.electric_150_close_grey);
            this.statusText.setText(R.string.txt_estado_cerradura);
        }
        this.lockImage.setImageResource(R.drawable.banderalevantada);
        Glide.with(context).load(Integer.valueOf(R.drawable.banderalevantada)).into(this.lockImage);

        this.lockImage.getLayoutParams().height = -1;
        this.lockImage.getLayoutParams().width = -1;
        this.statusText.setTextColor(Color.BLUE);
        this.statusText.setText(R.string.txt_pt_status_closing_auth);
        this.retryHandler.postDelayed(new Runnable() {
            public void run() {
                OrdenSeleccionadaActivity.terminarOperacion(OrdenSeleccionadaActivity.this);
            }
        }, 3150 * 10);
        setStatusText((OpenStatus) null);
    }

    /**
     * True while no scan is running.
     */
    static boolean isAwaitingLock(OrdenSeleccionadaActivity activity) {
        return activity.deberiaAbrir;
    }

    /**
     * Uploads stored access notifications. A failure or an answer other than "OK" leads to a
     * message or triggerRefresh, depending on showMessage. The list must hold only
     * NotificacionAccesoVO.
     */
    private void sendNotifications(final ArrayList notificacionAccesos, final boolean showMessage) {
        logEvent(LogEntryType.NOTIFICACION, "Eventos a notificar: " + notificacionAccesos.size());
        for (NotificacionAccesoVO notificacionAcceso : (ArrayList<NotificacionAccesoVO>) notificacionAccesos) {
            logAccessNotification(notificacionAcceso);
        }

        ApiService api = clientSession.create(ApiService.class);

        RestRequests restRequests;
        restRequests = new RestRequests(api, 1, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof ResultWSVO) {
                    ResultWSVO resultWS = (ResultWSVO) result;

                    runLogEvent(OrdenSeleccionadaActivity.this, LogEntryType.SERVER, "Envío notif. " + resultWS.getResultado());

                    if (resultWS.getResultado().equals("OK")) {
                        // A successful upload deletes the whole notification file.
                        new NotificationFileStore(getFilesDir().getPath()).delete();

                        if (showMessage) {
                            runFinishWorkOrder(OrdenSeleccionadaActivity.this);
                        } else {
                            restoreInitialStateFor(OrdenSeleccionadaActivity.this);
                        }
                    } else if (showMessage) {
                        mostrarMensaje(OrdenSeleccionadaActivity.this, getResources().getString(R.string.txt_send_error) +
                                getResources().getString(R.string.txt_send_error_hint));
                    } else {
                        runSaveNotificationLocally(OrdenSeleccionadaActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                runLogEvent(OrdenSeleccionadaActivity.this, LogEntryType.SERVER, "Envío notif. fallido");
                if (showMessage) {
                    String responseText = getResources().getString(R.string.txt_send_error) +
                            getResources().getString(R.string.txt_send_error_hint);
                    mostrarMensaje(OrdenSeleccionadaActivity.this, responseText);
                } else {
                    runSaveNotificationLocally(OrdenSeleccionadaActivity.this);
                }
            }
        });
        logEvent(LogEntryType.SERVER, "Enviando " + notificacionAccesos.size() + " notificaciones de acceso...");

        Log.e("OrdenSeleccActivity", "guardarNotificacionesPendientesRetrofit ******** ");
        for (NotificacionAccesoVO notificacionAcceso : (ArrayList<NotificacionAccesoVO>) notificacionAccesos) {
            Log.e("OrdenSeleccActivity", "executeNotificarAccesos ******** LOG: " + notificacionAcceso.getEvento());
        }

        // Offline sessions store the current operation's notification instead of uploading, and
        // the existing file is kept.
        if (connectionMode.equals("offline")) {
            logEvent(LogEntryType.SERVER, "Login en modo offline, no se envian logs.");
            saveNotificationLocally();
        } else {
            restRequests.uploadNotifications(connectionMode, notificacionAccesos);
        }

    }

    /**
     * Shows the authorization view. Electric locks get the authorized image and enabled buttons.
     * Readers get the not-authorized image unless the alarm system answered, in which case their
     * image is kept. The result line reads "pending confirmation" in every case.
     */
    private void showErrorState() {
        cancelPendingMessages();
        lockImage.getLayoutParams().height = tamanoIcono;
        lockImage.getLayoutParams().width = tamanoIcono;
        if (candado.getTipoEquipo().equals(LockType.CERRADURA_ELECTRICA)) {
            lockImage.setImageResource(R.drawable.electric_150_auth);
            statusText.setText(R.string.txt_pt_status_closed_auth);
            btnAbrir.setEnabled(true);
            btnCerrar.setEnabled(true);
        } else if (!sistemaRespondio) {
            lockImage.setImageResource(R.drawable.reader_150_no_auth);
            statusText.setText(R.string.txt_pt_status_closed_no_auth);
        }
        label5.setText(R.string.txt_pending_confirmation);
        label5.setTextColor(Color.BLACK);
        statusText.setTextColor(Color.BLACK);
    }

    static long getLastActivityTime(OrdenSeleccionadaActivity activity) {
        return activity.lastActivityTime;
    }

    /**
     * Shows the key dialog that finishes the work order. Confirming needs non-empty text and no
     * lock of the order left open. It then uploads the stored lock logs, or the stored
     * notifications, or sends the report directly.
     */
    private void showKeyDialog() {
        (dialog = new Dialog(this.context)).requestWindowFeature(1);
        dialog.setContentView(LayoutIds.dialogoClave);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and the height of the content.
        dialog.getWindow().setLayout(-1, -2);

        final EditText keyInput = (EditText) dialog.findViewById(ViewIds.editClave);
        keyInput.clearFocus();

        ImageView closeButton = (ImageView) dialog.findViewById(ViewIds.botonCerrar);
        ImageView confirmButton = (ImageView) dialog.findViewById(ViewIds.botonAceptar);
        Drawable closeDrawable = closeButton.getDrawable();
        // mutate() gives each icon its own drawable state, so the tint does not reach other users
        // of the same resource.
        closeDrawable.mutate();
        int color = getResources().getColor(ColorIds.iconoCerrar);
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
        closeDrawable.setColorFilter(color, mode);
        Drawable confirmDrawable = confirmButton.getDrawable();
        confirmDrawable.mutate();
        confirmDrawable.setColorFilter(getResources().getColor(ColorIds.iconoAceptar), mode);
        // Hiding the keyboard throws when nothing has focus, and that error is ignored.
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

                // Blank text only shows a warning and leaves the dialog open.
                if (keyInput.getText().toString().trim().equals("")) {
                    OrdenSeleccionadaActivity activity = OrdenSeleccionadaActivity.this;
                    OrdenSeleccionadaActivity.mostrarAviso(activity,
                            activity.getResources().getString(StringIds.claveVacia));
                    return;
                }
                OrdenSeleccionadaActivity.setLastMessage(OrdenSeleccionadaActivity.this, keyInput.getText().toString().trim());
                // Any lock in any station of the order still marked open stops the finish; only
                // the result line is cleared.
                Iterator<EstacionBaseCandadosVO> iterator = OrdenSeleccionadaActivity.ordenTrabajo.getCandados().iterator();
                while (iterator.hasNext()) {
                    for (CandadoVO candadoVO : iterator.next().getCandados()) {
                        if (candadoVO.getEstadoCerradura() == OpenStatus.ABIERTA) {
                            OrdenSeleccionadaActivity.updateStatus(OrdenSeleccionadaActivity.this, "");
                            return;
                        }
                    }
                }

                // The true flag makes the chain end in finishWorkOrder once the uploads succeed.
                List lockLogs = new LockLogStore(OrdenSeleccionadaActivity.this.getFilesDir().getPath()).readAll();
                if (lockLogs.size() != 0) {
                    OrdenSeleccionadaActivity.procesarLogs(OrdenSeleccionadaActivity.this, lockLogs, true);
                } else {
                    List notifications = new NotificationFileStore(
                            OrdenSeleccionadaActivity.this.getFilesDir().getPath()
                    ).loadAll();
                    if (notifications.size() != 0) {
                        OrdenSeleccionadaActivity.procesarNotificaciones(OrdenSeleccionadaActivity.this, notifications, true);
                    } else {
                        OrdenSeleccionadaActivity.runFinishWorkOrder(OrdenSeleccionadaActivity.this);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Writes pendingItems back through WorkOrderStorage.
     */
    private void saveOrders(){
        WorkOrderStorage.saveOrders(pendingItems, context);
    }

    /**
     * Clears the reader key text for the alarm system's error states; other states leave it as it
     * is.
     */
    private void handleStatusChange(SystemState state) {
        if (state.equals(SystemState.SYS_ERR_READING)
                || state.equals(SystemState.SYS_USR_NOT_AUTH)
                || state.equals(SystemState.SYS_INTERFACE_BUSY)
        ) {keyText.setText("");}
    }

    static long getTiempoRestante(OrdenSeleccionadaActivity activity) {
        return activity.tiempoRestante;
    }

    /**
     * Opens the first stored key whose lock MAC equals the MAC from the intent; with no match,
     * nothing happens.
     */
    private void findKeyForMac() {
        for (LlaveVirtualVO llave : (ArrayList<LlaveVirtualVO>) llavesGuardadas) {
            if (llave.getMacBLECandado().equals(macCandado)) {
                handleVirtualKey(llave);
                break;
            }
        }
    }
    /**
     * progressDialog must exist; onCreate creates one.
     */
    private static void cancelProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    public static void setCandadosListView(ListView candadoList) {
        OrdenSeleccionadaActivity.candadoList = candadoList;
    }
    /**
     * Copies every field of the selected lock into each lock of ordenTrabajo with the same MAC, so
     * the order list shows the latest state.
     */
    private void refreshCandado() {
        Iterator<EstacionBaseCandadosVO> iterator = ordenTrabajo.getCandados().iterator();

        while (iterator.hasNext()) {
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
    /**
     * Writes one app-log line per lock log: event, index, log index and timestamp.
     */
    private void logLockEvent(LogCerraduraVO lockLog) {
        lockLog.getIdCandado();
        String evento = lockLog.getEvento();
        String timestamp = lockLog.getTimestamp();
        Integer indice = lockLog.getIndice();
        Integer indiceLog = lockLog.getIndiceLog();

        logEvent(LogEntryType.LOG_CERRADURA,
                evento + " " + indice + "-" + indiceLog + " " + timestamp);
    }
    public static void setHorariosListView(ListView listView) {
        OrdenSeleccionadaActivity.listView = listView;
    }
    static TextView getKeyText(OrdenSeleccionadaActivity activity) {
        return activity.keyText;
    }
    private void actualizarCandado() {
        refreshCandado();
    }
    /**
     * Writes one app-log line per notification. The month is printed plus one, e.g. a stored month
     * 2 is printed as 3, because Calendar months start at 0.
     */
    private void logAccessNotification(NotificacionAccesoVO accesoVO) {
        accesoVO.getIdCandado();
        String evento = accesoVO.getEvento();
        TimestampNotificacionVO timestamp = accesoVO.getTimestampNotificacionVO();
        Integer indice = accesoVO.getIndice();
        Integer indiceLog = accesoVO.getIndiceLog();

        logEvent(LogEntryType.NOTIFICACION,
                evento + " " + indice + "-" + indiceLog + " " +
                        timestamp.getDayOfMonth() + "/" + (timestamp.getMonth() + 1) + "/" +
                        timestamp.getYear() + " " + timestamp.getHourOfDay() + ":" + timestamp.getMinute()
        );
    }
    public static void setCandadoAdapter(LockKeyAdapter candadosAdapter) {
        OrdenSeleccionadaActivity.candadosAdapter = candadosAdapter;
    }

    static TextView getStatusText(OrdenSeleccionadaActivity activity) {
        return activity.statusText;
    }

    /**
     * Adds a device to the scan list once, since BluetoothDevice equality is by address, and
     * connects when the device is the lock of the shown key.
     */
    private void addScannedDevice(BluetoothDevice device) {
        if (!scannedDevices.contains(device)) {
            Log.e("OrdenSeleccActivity", "Se a\u00f1ade dispositivo al listado: " + device.getAddress() + ", " + (device.getName() != null ? device.getName() : "Sin nombre"));
            scannedDevices.add(device);
            // Connecting starts only with the detail shown and for the device whose address matches
            // the virtual key's lock MAC.
            if (llaveVirtual != null && detalleVisible && device.getAddress().equals(llaveVirtual.getMacBLECandado())) {
                logEvent(LogEntryType.INFO, getResources().getString(StringIds.dispositivoEncontrado));
                if (candado.getTipoEquipo() == LockType.CERRADURA_ELECTRICA || candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) {
                    // Electric locks and readers drop the scan watchdog once their lock is found.
                    timeoutHandler.removeMessages(0);
                }
                connectDevice(device);
            }
        }
    }
    /**
     * Logs the reading state and clears the last read and last log texts, so the next value is not
     * taken as a repeat.
     */
    private void showEstadoLectura() {
        logEvent(LogEntryType.ESTADO, getResources().getString(StringIds.estadoLectura));
        clearReceivedData();
    }
    public static void setHorariosAdapter(TimeSlotAdapter adapter) {
        OrdenSeleccionadaActivity.adapter = adapter;
    }
    static void setElapsedTime(OrdenSeleccionadaActivity activity, long elapsedTime) {
        activity.elapsedTime = elapsedTime;
    }
    /**
     * Replaces any running countdown with a new one of elapsedMillis that ticks every second.
     */
    private void restartCountdown() {
        CountDownTimer timer = countDownTimer;
        RemainingTimeTimer newTimer;
        if (timer != null) {
            timer.cancel();
            newTimer = new RemainingTimeTimer(elapsedMillis, 1000L);
        } else {
            newTimer = new RemainingTimeTimer(elapsedMillis, 1000L);
        }
        countDownTimer = newTimer;
        newTimer.start();
    }
    /**
     * Logs the closing state and clears the last read and last log texts.
     */
    private void showEstadoCierre() {
        logEvent(LogEntryType.ESTADO, getResources().getString(StringIds.estadoCierre));
        clearReceivedData();
    }
    /**
     * Creates a new non-cancelable progress dialog and stores it in the static field, so
     * cancelProgress closes only the latest one.
     */
    private void showProgressDialog(CharSequence message) {
        (progressDialog = new ProgressDialog(this)).setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Returning false leaves key handling to the dialog; with setCancelable(false), back does
        // not close it.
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
    /**
     * Builds commandFrame for the pending operation. The manual-close frame is used when the
     * hidden check box is set. An opening gets an encrypted open frame with identifier, date and
     * key. A closing gets an encrypted or a plain close frame, depending on the command
     * characteristic.
     */
    private void prepareCommand() {
        String command;
        if (checkBox.isChecked()) {
            command = new ManualCloseFrame().build();
        } else {
            if (abrirPendiente) {
                EncryptedOpenFrame frame = new EncryptedOpenFrame();
                EncryptedOpenFrame.Payload payload;
                String identifier;
                // Readers are identified by the Wiegand key, and other devices by the IMEI.
                if (candado.getTipoEquipo().equals(LockType.LECTOR_WIEGAND)) {
                    frame.setWiegand(true);
                    payload = frame.payload();
                    identifier = getWiegandKey();
                } else {
                    payload = frame.payload();
                    identifier = imei;
                }
                payload.setIdentifier(identifier);
                // The date is fechaEvento from connectDevice, and the key is the connected key's
                // own key data.
                frame.payload().setDate(fechaEvento);
                frame.payload().setKey(llaveConectada.getLlave());
                // The built frame is stored in commandFrame, and this early return skips the
                // close-frame assignment below.
                commandFrame = frame.build();
                Log.e("OrdenSeleccActivity", "cmdLlave generado");
                return;
            }
            // The close frame is encrypted only when the command characteristic is the
            // alternative one.
            if (commandCharacteristic.getUuid().equals(encryptedCloseCharacteristicUuid)) {
                EncryptedCloseFrame frame = new EncryptedCloseFrame();
                frame.payload().setDate(fechaEvento);
                frame.payload().setIdentifier(imei);
                command = frame.build();
            } else {
                command = new CloseFrame().build();
            }
        }
        commandFrame = command;
    }

    /**
     * Computes how long the key stays valid and starts the countdown. It finishes the screen when
     * the stored boot ticks are in the future or the validity has already run out.
     */
    private void startCountdown() {
        restoreSessionTimes();
        // Example: validity 3,600,000 ms and 600,000 ms since the stored ticks leave 3,000,000 ms.
        this.elapsedMillis = currentUserId - (SystemClock.elapsedRealtime() - bootRealtime);
        // A negative difference means the device restarted after the ticks were saved, because
        // elapsedRealtime restarts at boot.
        if (SystemClock.elapsedRealtime() - bootRealtime < 0L) {
            Toast.makeText(this, getResources().getString(StringIds.sesionExpirada), 1).show();
            this.finish();
        }

        if (SystemClock.elapsedRealtime() - bootRealtime >= currentUserId) {
            Toast.makeText(this, getResources().getString(StringIds.sesionExpirada), 1).show();
            this.finish();
        }
        // finish() does not end this method, so the countdown is restarted even for an expired
        // session.
        restartCountdown();
    }

    static void setCaracteristicaLogs(OrdenSeleccionadaActivity activity, BluetoothGattCharacteristic caracteristicaLogs) {
        activity.logsCharacteristic = caracteristicaLogs;
    }

    /**
     * Binds only when not already bound. serviceBound keeps the result of bindService, so a failed
     * bind can be tried again.
     */
    private boolean bindBleService(Intent intent, ServiceConnection connection, int flags) {
        if (!serviceBound) {
            return serviceBound = ((ContextWrapper) getApplicationContext()).bindService(intent, connection, flags);
        }

        return false;
    }
    private void startBleService() {
        Intent intent = new Intent((ContextWrapper) getApplicationContext(), BluetoothLeService.class);
        // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if needed.
        bindBleService(intent, serviceConnection, 1);
    }
    private void cancelConnectMessages() {
        connectHandler.removeMessages(0);
    }

    static void setSabotageLogsCharacteristic(OrdenSeleccionadaActivity activity, BluetoothGattCharacteristic sabotageLogsCharacteristic) {
        activity.sabotageLogsCharacteristic = sabotageLogsCharacteristic;
    }

    private void deleteStoredCoordinates() {
        (new CoordinateStore(getBaseContext().getFilesDir().getPath())).removeById(candado.getId());
    }

    /**
     * Decodes the lock's answer into an OperationResult. The frame type depends on the check box,
     * abrirPendiente and whether versionFw is known. Encrypted answers are decrypted with
     * sessionKey and cut to the frame length first. Any exception, or a command byte that does not
     * match the operation, gives OP_BAD_RESP.
     */
    private OperationResult decryptResponse(String hexResponse) {
        String compact = hexResponse.replace(" ", "");
        OperationResult result;
        try {
            byte resultCode;
            LogEntryType logType;
            String errorMessage;
            // Manual close: the first 8 hex digits (4 bytes) are parsed, and command 3 is the
            // expected answer.
            if (checkBox.isChecked()) {
                String frameText = "I" + HexUtils.toHexString(
                        AesCipher.decrypt(HexUtils.fromHexString(compact), sessionKey)).substring(0, 8);
                ManualCloseFrame frame = new ManualCloseFrame(frameText.getBytes(), frameText.length());
                frame.parse(frameText.getBytes());
                byte command = frame.header().command();
                resultCode = frame.header().result();
                if (command == 3) {
                    return OperationResult.fromCode(resultCode);
                }
                logType = LogEntryType.ERROR;
                errorMessage = "No se ha recibido la respuesta al cierre.";
            } else if (abrirPendiente) {
                // Encrypted open answer: 16 hex digits, or 18 for readers, which add a status
                // byte.
                if (versionFw != null) {
                    String decrypted = HexUtils.toHexString(
                            AesCipher.decrypt(HexUtils.fromHexString(compact), sessionKey));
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
                    // The access index and log index from the answer are kept for the
                    // notifications and the stored lock data.
                    indiceAcceso = frame.payload().getIndiceAcceso();
                    indiceLog = frame.payload().getCodigoRespuesta();
                    logEvent(LogEntryType.RESPUESTA_APERTURA_DESENCRIPTADA,
                            OperationResult.fromCode(code).getMessage());
                    // Command 1 is the answer to an open order.
                    if (command == 1) {
                        result = OperationResult.fromCode(code);
                        OperationResult keyOk = OperationResult.OP_KEY_OK;
                        if (candado.getTipoEquipo().equals(wiegand)) {
                            // For a reader, byteEstado keeps the status byte for
                            // procesarEstadoSistema. A result other than OP_KEY_OK also clears the
                            // reader key text.
                            SystemState state = parseSystemStateExt(byteEstado = frame.payload().statusByte());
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
                    // Plain frames are parsed from the whole answer text.
                    String frameText = "I" + compact;
                    OpenFrame frame = new OpenFrame(frameText.getBytes(), frameText.length());
                    frame.parse(frameText.getBytes());
                    byte command = frame.header().command();
                    byte code = frame.header().result();
                    if (command == 1) {
                        result = OperationResult.fromCode(code);
                        OperationResult keyOk = OperationResult.OP_KEY_OK;
                        if (result != keyOk && result != keyOk) {
                            logEvent(LogEntryType.ERROR, getResources().getString(StringIds.errorApertura)
                                    + OperationResult.fromCode(code).getMessage());
                        }
                        return result;
                    }
                    logType = LogEntryType.ERROR;
                    errorMessage = getResources().getString(StringIds.sinRespuestaApertura);
                }
            } else if (versionFw != null) {
                // Encrypted close answer: the first 16 hex digits. Command 2 or 21 is a close
                // answer.
                String frameText = "I" + HexUtils.toHexString(
                        AesCipher.decrypt(HexUtils.fromHexString(compact), sessionKey)).substring(0, 16);
                EncryptedCloseFrame frame = new EncryptedCloseFrame(frameText.getBytes(), frameText.length());
                frame.parse(frameText.getBytes());
                byte command = frame.payload().command();
                byte code = frame.payload().result();
                indiceAcceso = frame.payload().getIndiceAcceso();
                indiceLog = frame.payload().getCodigoRespuesta();
                logEvent(LogEntryType.RESPUESTA_CIERRE_DESENCRIPTADA,
                        OperationResult.fromCode(code).getMessage());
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
            // A wrong command byte is logged, and OP_BAD_RESP is returned.
            logEvent(logType, errorMessage);
            result = OperationResult.OP_BAD_RESP;
        } catch (Exception e) {
            result = OperationResult.OP_BAD_RESP;
        }
        return result;
    }
    /**
     * Drops the delayed redraw of updateClosedView.
     */
    private void cancelRetryMessages() {
        discoveryHandler.removeMessages(0);
    }

    static void setResponseCharacteristic(OrdenSeleccionadaActivity activity, BluetoothGattCharacteristic responseCharacteristic) {
        activity.responseCharacteristic = responseCharacteristic;
    }

    /**
     * Sends the reset frame, then reads the answer. The state moves to the reset wait before the
     * read request, so onDataReceived handles the answer as a reset reply. It also sets bloqueado,
     * which makes isCancelled true from then on.
     */
    private void sendResetCommand() {
        if (commandCharacteristic != null) {
            estadoProceso = LockConnectionState.ENIVANDO_RESET;
            logEvent(LogEntryType.ESTADO, getResources().getString(StringIds.enviandoReset));
            writeCharacteristic(commandCharacteristic, 2);
            bloqueado = true;
            estadoProceso = LockConnectionState.ESPERANDO_RESPUESTA_RESET;

            try {
                // Blocks the calling thread for 800 ms between the reset write and the ack write.
                // responseCharacteristic must already be set.
                Thread.sleep(800L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            logEvent(LogEntryType.ESTADO, getResources().getString(StringIds.leyendoRespuestaReset));
            writeCharacteristic(responseCharacteristic, 3);
        }
    }
    /**
     * Clears connectHandler2.
     */
    private void cancelReadMessages() {
        connectHandler2.removeMessages(0);
    }

    static void setCommandCharacteristic(OrdenSeleccionadaActivity activity, BluetoothGattCharacteristic commandCharacteristic) {
        activity.commandCharacteristic = commandCharacteristic;
    }

    /**
     * Sets the given state on every entry of the static order whose id matches the selected lock,
     * then reloads and resizes the key list.
     */
    public static void updateLockState(OpenStatus estado) {
        for (EstacionBaseCandadosVO estacion : ordenTrabajo.getCandados()) {
            for (int index = 0; index < estacion.getCandados().size(); index++) {
                if (((CandadoVO) estacion.getCandados().get(index)).getId().equals(candado.getId())) {
                    ((CandadoVO) estacion.getCandados().get(index)).setEstadoCerradura(estado);
                    // When the connected key belongs to this lock, the lock's battery level is
                    // cleared, so it is read again. The break ends the search in this station
                    // only.
                    if (Objects.equals(llaveConectada.getMacBLECandado(), candado.getMac())) {
                        candado.setNivelBateria(null);
                        break;
                    }
                }
            }
        }

        // The key adapter and list must exist, since this static method reaches them through the
        // static fields.
        getCandadosAdapter().reloadOrden();
        getCandadosAdapter().notifyDataSetChanged();
        setListViewHeightToContent(getCandadoList());
    }
    /**
     * Loads the keys of this order and station. On failure it shows a toast and closes the whole
     * task with finishAffinity.
     */
    private void loadSavedKeys() {
        try {
            llavesGuardadas = LockKeyStorage.loadKeysByOrderAndSite(
                    context,
                    ordenTrabajo.getOrdenTrabajoVO().getNumOrden(),
                    estacionBase.getIdEstacionBase()
            );
        } catch (Exception e) {
            Toast.makeText(this, "Error al obtener las llaves guardadas", 0).show();
            finishAffinity();
        }
    }
    // Rejects codes made up mostly of '0' or 'F' characters
    private boolean isValidCode(String code) {
        // A code with 30 or more '0' characters, or 30 or more 'F' characters, counts as empty;
        // e.g. a 32-digit all-zero text is rejected. Lower-case 'f' is not counted.
        int zeroCount = code.length() - code.replace("0", "").length();
        int fCount = code.length() - code.replace("F", "").length();

        if (zeroCount >= 30) {
            return false;
        }

        return fCount < 30;
    }

    static void setContadorIntentos(OrdenSeleccionadaActivity activity, int contadorIntentos) {
        activity.contadorIntentos = contadorIntentos;
    }

	/**
	 * Copia el resultado del último evento del candado seleccionado a las
	 * órdenes de trabajo en memoria y al propio candado.
	 */
	private void updateCandadoFromEvent() {
		// pendingItems must have been loaded in onCreate.
		Iterator iterator = pendingItems.iterator();
		while (iterator.hasNext()) {
			for (EstacionBaseCandadosVO estacion : ((OrdenTrabajoAppVO) iterator.next()).getCandados()) {
				for (int i = 0; i < estacion.getCandados().size(); i++) {
					// Matches by lock id in every station of every stored order, so each copy of
					// the lock gets the result.
					if (estacion.getCandados().get(i).getId().equals(candado.getId())) {
						// The labeled block lets the unconfirmed and sabotage cases skip the
						// shared state update at its end, while still reaching the common fields
						// after it.
						actualizacion: {
							CandadoVO seleccionado;
							OpenStatus nuevoEstado;
							// resultado must not be null, since a switch on a null enum throws
							// NullPointerException.
							switch (resultado) {
								case APERTURA_CORRECTA: {
									CandadoVO encontrado = estacion.getCandados().get(i);
									nuevoEstado = OpenStatus.ABIERTA;
									encontrado.setEstadoCerradura(nuevoEstado);
									estacion.getCandados().get(i).setFechaUltimoLog(fechaEvento.getTime());
									estacion.getCandados().get(i).setIndiceAcceso(indiceAcceso);
									estacion.getCandados().get(i).setIndiceLogAcceso(indiceLog);
									// A correct opening records the current location; a correct
									// close or a Wiegand operation deletes it.
									saveCoordinates();
									seleccionado = candado;
									break;
								}
								case CIERRE_CORRECTO: {
									CandadoVO encontrado = estacion.getCandados().get(i);
									nuevoEstado = OpenStatus.CERRADA;
									encontrado.setEstadoCerradura(nuevoEstado);
									estacion.getCandados().get(i).setFechaUltimoLog(fechaEvento.getTime());
									estacion.getCandados().get(i).setIndiceAcceso(indiceAcceso);
									estacion.getCandados().get(i).setIndiceLogAcceso(indiceLog);
									deleteStoredCoordinates();
									seleccionado = candado;
									break;
								}
								// A Wiegand operation moves the access fields but leaves the
								// stored copy's open state as it was; only the selected lock is
								// marked open.
								case OPERACION_WIEGAND:
									estacion.getCandados().get(i).setFechaUltimoLog(fechaEvento.getTime());
									estacion.getCandados().get(i).setIndiceAcceso(indiceAcceso);
									estacion.getCandados().get(i).setIndiceLogAcceso(indiceLog);
									deleteStoredCoordinates();
									seleccionado = candado;
									nuevoEstado = OpenStatus.ABIERTA;
									break;
								// Unconfirmed results change no dates or indexes.
								case APERTURA_SIN_CONFIRMACION:
								case CIERRE_SIN_CONFIRMACION:
									break actualizacion;
								default:
									// Cualquier otro evento se registra como sabotaje
									estacion.getCandados().get(i).setFechaUltimoSabotaje(fechaEvento.getTime());
									estacion.getCandados().get(i).setIndiceSabotaje(indiceAcceso);
									estacion.getCandados().get(i).setIndiceLogSabotaje(indiceLog);
									candado.setFechaUltimoSabotaje(fechaEvento.getTime());
									candado.setIndiceSabotaje(indiceAcceso);
									candado.setIndiceLogSabotaje(indiceLog);
									break actualizacion;
							}
							seleccionado.setEstadoCerradura(nuevoEstado);
							candado.setFechaUltimoLog(fechaEvento.getTime());
							candado.setIndiceAcceso(indiceAcceso);
							candado.setIndiceLogAcceso(indiceLog);
						}
						// Whatever the result, every matching lock gets the event date as its
						// state date and the latest battery state.
						estacion.getCandados().get(i).setFechaEstado(fechaEvento.getTime());
						estacion.getCandados().get(i).setEstadoBateria(candado.getEstadoBateria());
						candado.setFechaEstado(fechaEvento.getTime());
						if (codigoProducto != null) {
							estacion.getCandados().get(i).setCodProducto(codigoProducto);
							candado.setCodProducto(codigoProducto);
						}
						if (versionFw != null) {
							estacion.getCandados().get(i).setVersionFW(versionFw);
							candado.setVersionFW(versionFw);
						}
						if (candado.getEstadoBateria() != null) {
							estacion.getCandados().get(i).setEstadoBateria(candado.getEstadoBateria());
						}
					}
				}
			}
		}
		// Writes all orders back and refreshes the key list.
		saveOrders();
		refrescarLista();
	}

	private void clearReceivedData() {
		datosRecibidos = "";
		ultimoLog = "";
	}

	/**
	 * Descarta la última notificación guardada si es una apertura sin
	 * confirmación y vuelve a guardar las restantes.
	 */
	private void descartarAperturaSinConfirmacion() {
		// Loads all stored notifications to check the last one.
		NotificationFileStore store = new NotificationFileStore(getFilesDir().getPath());
		List<Notificacion> list = store.loadAll();
		// The event is matched with startsWith, so an unconfirmed opening with text appended, as
		// Wiegand events have, also matches.
		if (list.size() != 0 && list.get(list.size() - 1).getEvento()
				.startsWith(LockEventType.APERTURA_SIN_CONFIRMACION.getValue())) {
			list.remove(list.size() - 1);
			store.delete();
		}
		// The remaining notifications are written back through saveAll.
		if (list.size() != 0) {
			List<Notificacion> restantes = new ArrayList<>();
			for (Notificacion notificacion : list) {
				restantes.add(notificacion);
			}
			store.saveAll(restantes);
		}
	}

	static void setBleService(OrdenSeleccionadaActivity activity, BluetoothLeService service) {
		activity.bleService = service;
	}

	/**
	 * Moves to the lock-opened wait and, after a 50 ms pause on the calling thread, reads the
	 * response characteristic. Without that characteristic, nothing happens.
	 */
	private void solicitarLockOpened() {
		datosRecibidos = "";
		if (responseCharacteristic != null) {
			estadoProceso = LockConnectionState.ESPERANDO_RESPUESTA_LOCKOPENED;
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			writeCharacteristic(responseCharacteristic, 3);
		}
	}

	/**
	 * Actions the receiver listens for. onReceive matches the GATT events on the "EVENTO_MSG"
	 * extra, while data arrives as an action.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		filter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
		filter.addAction("com.example.bluetooth.le.GATT_ERROR");
		filter.addAction("EVENTO_BluetoothLeService");
		return filter;
	}

	private void unbindBleService(ServiceConnection connection) {
		if (serviceBound) {
			serviceBound = false;
			getApplicationContext().unbindService(connection);
		}
	}

	static void setOperationResult(OrdenSeleccionadaActivity activity, OperationResult result) {
		activity.resultadoOperacion = result;
	}

	private void leerLogsSabotaje() {
		if (!listaLogs.isEmpty()) {
			LlavesProvider.guardarPendientes(context, listaLogs);
		}
		if (sabotageLogsCharacteristic != null) {
			estadoProceso = LockConnectionState.LEYENDO_LOGS_SABOTAJE;
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			logEvent(LogEntryType.ESTADO, getResources().getString(R.string.estado_leyendo_sabotajes));
			writeCharacteristic(sabotageLogsCharacteristic, 3);
		}
	}

	private void showInfo(String message) {
		AlertDialogs.showInfo(this, message);
	}

	/**
	 * Alterna entre la lista de la orden y el detalle del candado.
	 */
	private void setDetailVisible(boolean visible) {
		detalleVisible = visible;
		if (visible) {
			layoutInfo.setVisibility(8);
			detailContainer.setVisibility(0);
		} else {
			layoutInfo.setVisibility(0);
			detailContainer.setVisibility(8);
			candadoList.setOnItemClickListener(itemClickListener);
			getCandadoList().setAdapter(getCandadosAdapter());
		}
	}

	static void setConectado(OrdenSeleccionadaActivity activity, boolean conectado) {
		activity.conectado = conectado;
	}

	/**
	 * Envía la orden de apertura o cierre y pide a continuación la respuesta
	 * del candado.
	 */
	private void enviarOrden() {
		if (!listaLogsSabotaje.isEmpty()) {
			LlavesProvider.guardarPendientes(context, listaLogsSabotaje);
		}
		if (commandCharacteristic != null) {
			prepareCommand();
			estadoProceso = LockConnectionState.ENVIANDO_ORDEN;
			int mensaje;
			if (abrirPendiente) {
				mensaje = R.string.estado_enviando_apertura;
			} else {
				mensaje = R.string.estado_enviando_cierre;
			}
			logEvent(LogEntryType.ESTADO, getResources().getString(mensaje));
			writeCharacteristic(commandCharacteristic, 2);
			activo = true;
			estadoProceso = LockConnectionState.ESPERANDO_RESPUESTA_ORDEN;
			try {
				Thread.sleep(800L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			logEvent(LogEntryType.ESTADO, getResources().getString(R.string.estado_esperando_respuesta));
			writeCharacteristic(responseCharacteristic, 3);
		}
	}

	private void showVirtualKey(LlaveVirtualVO llave) {
		getCandadoList().setEnabled(false);
		Iterator<EstacionBaseCandadosVO> iterator = ordenTrabajo.getCandados().iterator();
		while (iterator.hasNext()) {
			for (CandadoVO candadoVO : iterator.next().getCandados()) {
				if (llave.getMacBLECandado().equals(candadoVO.getMac())) {
					candado = candadoVO;
				}
			}
		}
		label5.setText("");
		setDetailVisible(true);
		if (candado != null && candado.getTipoEquipo() != LockType.CERRADURA_ELECTRICA
				&& candado.getTipoEquipo() != LockType.LECTOR_WIEGAND) {
			setScanning(true, "mostrar detalle llave");
		}
		llaveVirtual = llave;
		if (!conectado && candado != null) {
			candado.setNivelBateria(null);
		}
		if (candado != null) {
			candadoNameText.setText(candado.getNombre());
			String serieFirmware = candado.getVersionFW().substring(0, 1);
			if (candado.getTipoEquipo() == LockType.CERRADURA_ELECTRICA && serieFirmware.equals("A")) {
				enProceso = true;
			}
			if (candado.getNivelBateria() != null) {
				// The level is in millivolts: 2550 and up shows the full icon, 2400 up to 2550 the
				// medium one, and below 2400 the low one.
				double nivel = (float) candado.getNivelBateria().intValue();
				Bitmap bateria;
				if (nivel >= 2550) {
					bateria = batteryFullBitmap;
				} else if (nivel < 2550 && nivel >= 2400) {
					bateria = batteryMediumBitmap;
				} else {
					bateria = batteryLowBitmap;
				}
				batteryImage.setImageBitmap(bateria);
			}
			lockImage.setEnabled(false);
			if (candado.getEstadoCerradura() == OpenStatus.ABIERTA) {
				updateLockUi(false);
			} else if (conectado) {
				mostrarEstadoConectado();
				try {
					syncLogs();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				refreshStatusView();
			}
		}
		if (!statusText.getText().toString().equals(getString(R.string.estado_conexion_fallida))
				&& !statusText.getText().toString().equals(getString(R.string.estado_fuera_de_rango)) && !conectado) {
			statusText.setTextColor(-16777216);
			if (candado != null) {
				if (candado.getEstadoCerradura() == OpenStatus.ABIERTA) {
					updateLockUi(false);
				} else {
					refreshStatusView();
				}
			}
		}
	}

	/**
	 * Registra el fallo de la operación y muestra el aviso de error.
	 */
	private void showFailureDialog(boolean sinConfirmacion) {
		// When sinConfirmacion is true, the event is an unconfirmed opening or closing, as the
		// lock was opening or closing. It is recorded before the dialog appears.
		resultado = abrirPendiente ? LockEventType.FALLO_APERTURA : LockEventType.FALLO_CIERRE;
		if (sinConfirmacion) {
			resultado = abrirPendiente ? LockEventType.APERTURA_SIN_CONFIRMACION : LockEventType.CIERRE_SIN_CONFIRMACION;
		}
		saveNotificationLocally();
		AlertDialog alert;
		String textoBoton;
		DialogInterface.OnClickListener listener;
		if (avisoPendiente) {
			avisoPendiente = false;
			alert = new AlertDialog.Builder(context).create();
			alert.setTitle("Error");
			alert.setMessage(getResources().getString(R.string.error_operacion_reintento));
			textoBoton = getResources().getString(R.string.aceptar);
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					OrdenSeleccionadaActivity.getMensajeText(OrdenSeleccionadaActivity.this).setText("");
					OrdenSeleccionadaActivity.restoreInitialStateFor(OrdenSeleccionadaActivity.this);
				}
			};
		} else {
			alert = new AlertDialog.Builder(context).create();
			alert.setTitle("Error");
			alert.setMessage(getResources().getString(R.string.error_operacion));
			textoBoton = getResources().getString(R.string.aceptar);
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					OrdenSeleccionadaActivity.getMensajeText(OrdenSeleccionadaActivity.this).setText("");
					OrdenSeleccionadaActivity.restoreInitialStateFor(OrdenSeleccionadaActivity.this);
				}
			};
		}
		alert.setButton(-1, textoBoton, listener);
		alert.setIcon(R.drawable.icono_error);
		alert.setCancelable(false);
		alert.show();
	}

	static void setEstadoConexion(OrdenSeleccionadaActivity activity, LockConnectionState estado) {
		activity.estadoProceso = estado;
	}

	/**
	 * Configura el cliente REST con el servidor guardado en las preferencias.
	 */
	private void configurarRestClient() {
		if (preferences != null) {
			host = preferences.getString("newHost", "");
			port = preferences.getInt("newPort", 0);
			secureConnection = preferences.getBoolean("isSecureConnection", false);
			token = preferences.getString("tokenConnection", "");
		} else {
			host = "";
			port = 0;
			secureConnection = false;
			token = "";
		}
		String protocolo = secureConnection ? "https://" : "http://";
		restClient.setBaseUrl(protocolo + host + ":" + port + "/restws/webresources/");
		restClient.setJwt(token);
		new RestClientFactory();
		RestClientFactory.setServerScheme(secureConnection ? "https://" : "http://");
		RestClientFactory.setServerDomain(host);
		RestClientFactory.setServerPort(port);
		clientSession = RestClientFactory.buildClient();
	}

	private void showWarning(String message) {
		AlertDialogs.showLocalizedWarning(this, message);
	}

	private void resetScreen() {
		resetConexion();
		setDetailVisible(false);
		getCandadoList().setEnabled(true);
		listaHabilitada = true;
		versionText.setText("");
		versionFw = null;
		enProceso = false;
		codigoProducto = null;
		resultadoOperacion = null;
	}

	static void setOrdenEnviada(OrdenSeleccionadaActivity activity, boolean enviada) {
		activity.activo = enviada;
	}

	private void continuarSincronizacion() {
		procesarSiguientePaso();
	}

	private void showCandadoList() {
		emptyText.setVisibility(0);
		getCandadoList().setVisibility(0);
		getCandadosAdapter().notifyDataSetChanged();
		setListViewHeightToContent(getCandadoList());
	}

	static void setPuertaAbiertaAceptada(OrdenSeleccionadaActivity activity, boolean aceptada) {
		activity.puertaAbiertaAceptada = aceptada;
	}

	private void enviarLogsCerradura(List list, boolean finalizar) {
		ArrayList<LogCerraduraVO> logs = new ArrayList<>();
		for (LogCerradura cerradura : (List<LogCerradura>) list) {
			LogCerraduraVO logVO = new LogCerraduraVO();
			logVO.setIdCandado(cerradura.getIdCandado());
			logVO.setEvento(cerradura.getEvento());
			logVO.setTimestamp(cerradura.getTimestamp());
			logVO.setImei(cerradura.getImei());
			logVO.setNivelBateria(cerradura.getNivelBateria());
			logVO.setCodigoProducto(cerradura.getCodigoProducto());
			logVO.setVersionFirmware(cerradura.getVersionFirmware());
			logVO.setIndice(cerradura.getIndice());
			logVO.setIndiceLog(cerradura.getIndiceLog());
			logs.add(logVO);
		}
		sendLogs(logs, finalizar);
	}

	private void showAccessGranted() {
		showCandadoList();
		ordenTrabajo.getOrdenTrabajoVO().setEstado(RequestStatus.ACCESO_CONCEDIDO);
		estadoText.setText(getStatusLabel(ordenTrabajo.getOrdenTrabajoVO().getEstado()));
		estadoText.setTextColor(greenColor);
	}

	static void setLastMessage(OrdenSeleccionadaActivity activity, String message) {
		activity.lastMessage = message;
	}

	private void enviarNotificaciones(List list, boolean finalizar) {
		ArrayList<NotificacionAccesoVO> notificaciones = new ArrayList<>();
		for (Notificacion notificacion : (List<Notificacion>) list) {
			NotificacionAccesoVO notificacionVO = new NotificacionAccesoVO();
			notificacionVO.setIdOrdenTrabajo(notificacion.getIdOrdenTrabajo());
			notificacionVO.setIdCandado(notificacion.getIdCandado());
			notificacionVO.setEvento(notificacion.getEvento());
			notificacionVO.setTimestampNotificacionVO(notificacion.getTimestampNotificacionVO());
			notificacionVO.setNivelBateria(notificacion.getNivelBateria());
			notificacionVO.setCodigoProducto(notificacion.getCodigoProducto());
			notificacionVO.setVersionFirmware(notificacion.getVersionFirmware());
			notificacionVO.setIndice(notificacion.getIndice());
			notificacionVO.setIndiceLog(notificacion.getIndiceLog());
			notificaciones.add(notificacionVO);
		}
		Log.e("OrdenSeleccActivity", "comprobarNotificacionesPendientess ********");
		sendNotifications(notificaciones, finalizar);
	}

	private void mostrarPuertaAbierta(String message) {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getResources().getString(R.string.atencion)).setCancelable(false).setMessage(message)
				.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						OrdenSeleccionadaActivity.setPuertaAbiertaAceptada(OrdenSeleccionadaActivity.this, true);
						if (OrdenSeleccionadaActivity.getCandado().getTipoEquipo() == LockType.CILINDRO
								|| OrdenSeleccionadaActivity.getCandado().getTipoEquipo() == LockType.DEPOSITO_LLAVES) {
							OrdenSeleccionadaActivity.setScanningFor(OrdenSeleccionadaActivity.this, true,
									"mostrarSmsPuertaAbierta");
						}
					}
				}).show();
	}

	static void setListaHabilitada(OrdenSeleccionadaActivity activity, boolean habilitada) {
		activity.listaHabilitada = habilitada;
	}

	private void mostrarConfirmacion(String message) {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getResources().getString(R.string.atencion)).setMessage(R.string.confirmacion_mensaje)
				.setPositiveButton(R.string.boton_confirmar, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						OrdenSeleccionadaActivity.onConfirmacionAceptada(OrdenSeleccionadaActivity.this);
					}
				}).setNegativeButton(R.string.boton_cancelar, null).show();
	}

	private void showError(String message) {
		AlertDialogs.showLocalizedError(this, message);
	}

	/**
	 * Devuelve los cuatro bits bajos del byte.
	 */
	public Byte getLowNibble(byte value) {
		return (byte) (value & 0xf);
	}

	public SystemState parseSystemState(byte value) {
		return SystemState.SYS_UNK;
	}

	public SystemState parseSystemStateExt(byte value) {
		return SystemState.SYS_UNK;
	}

	public void connectDevice(BluetoothDevice device) {
		activo = false;
		closeInProgress = false;
		deviceAddress = device.getAddress();

		cancelProgress();
		setScanning(false, "abrirCerrarCandadoEncontrado");
		versionText.setText("");
		versionFw = null;
		enProceso = false;
		this.codigoProducto = null;
		resultadoOperacion = null;

		ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT");

		Log.e("OrdenSeleccActivity", "device.getName(): " + device.getName());

		if (device.getName() != null) {

			if (device.getName().startsWith("ACMELOCK")) {
				actualizarBateria(device.getName());
			} else {
				actualizarInfo(device.getName());
			}

			long tiempoActual = baseTime + (SystemClock.elapsedRealtime() - bootRealtime);
			fechaEvento.setTimeInMillis(tiempoActual);
			displayDateFormat.format(fechaEvento.getTime());
			estadoProceso = LockConnectionState.CONECTANDO;
			if (((candado.getTipoEquipo() != LockType.CERRADURA_ELECTRICA
					&& candado.getTipoEquipo() != LockType.LECTOR_WIEGAND)
					|| estadoCerradura != OpenStatus.CERRADA)
					&& (candado.getTipoEquipo() == LockType.CERRADURA_ELECTRICA
					|| candado.getTipoEquipo() == LockType.LECTOR_WIEGAND
					|| candado.getEstadoCerradura() != OpenStatus.ABIERTA)) {
				aperturaSinConfirmacion = true;
				abrirPendiente = true;
				showOpeningState();

				// The key is copied to the static field before the sync starts, for code that
				// reads llaveConectada.
				llaveConectada = llaveVirtual;
				try {
					syncLogs();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				aperturaSinConfirmacion = true;
				abrirPendiente = false;
				showWaitingState();

				llaveConectada = llaveVirtual;
				try {
					syncLogs();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else {
			// Dispositivo sin nombre: se vuelve a escanear
			setScanning(true, "abrirCerrarCandadoEncontrado, sin nombre cerradura");
		}
	}

	public void cancelPendingMessages() {
		handler.removeMessages(0);
		retryHandler.removeMessages(0);
	}

	protected boolean loadSession() {

		if (preferences.getAll().containsKey("sesionKey")) {
			connectionMode = preferences.getAll().get("sesionKey").toString();

			if (preferences.getAll().containsKey("wiegandKey")) {
				claveWiegand = preferences.getAll().get("wiegandKey").toString();
			}

			if (preferences.getAll().containsKey("imeiKey")) {
				imei = preferences.getAll().get("imeiKey").toString();
				return true;
			}
		}

		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		goToIdentification();
	}

	public void onButtonAbrirClick(View v) {
		onAbrirClick();
	}

	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			OrdenSeleccionadaActivity.setBleService(OrdenSeleccionadaActivity.this,
					((BluetoothLeService.LocalBinder) iBinder).getService());
			if (!OrdenSeleccionadaActivity.getBleService(OrdenSeleccionadaActivity.this).initialize()) {
				finish();
			} else {
				OrdenSeleccionadaActivity.setEstadoConexion(OrdenSeleccionadaActivity.this, LockConnectionState.CONECTANDO);

				OrdenSeleccionadaActivity.runLogEvent(OrdenSeleccionadaActivity.this, LogEntryType.ESTADO,
						getResources().getString(StringIds.msgConectando) + " ("
						+ OrdenSeleccionadaActivity.getDeviceAddress(OrdenSeleccionadaActivity.this) + ")...");
				OrdenSeleccionadaActivity.getBleService(OrdenSeleccionadaActivity.this)
						.connect(OrdenSeleccionadaActivity.getDeviceAddress(OrdenSeleccionadaActivity.this));
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			OrdenSeleccionadaActivity.setBleService(OrdenSeleccionadaActivity.this, null);
		}
	};

	BroadcastReceiver bleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			OrdenSeleccionadaActivity activity = OrdenSeleccionadaActivity.this;

			if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getStringExtra("EVENTO_MSG")) || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				OrdenSeleccionadaActivity.runLogEvent(activity, LogEntryType.EVENT_ACL_DISCONNECTED, getResources().getString(StringIds.msgAclDesconectado));
				OrdenSeleccionadaActivity.runLogEvent(activity, LogEntryType.FINAL_TAREA, "");

				OrdenSeleccionadaActivity.setListaHabilitada(activity, true);
				if (OrdenSeleccionadaActivity.getTiempoRestante(activity) == 0L && !OrdenSeleccionadaActivity.isStopRequested(activity)) {
					OrdenSeleccionadaActivity.showClosedStateFor(activity);
					OrdenSeleccionadaActivity.resetState();
					if (OrdenSeleccionadaActivity.getCandado() != null) {
						if (OrdenSeleccionadaActivity.isAbriendoCerradura(activity)) {
							if (!OrdenSeleccionadaActivity.isCancelled(activity)) {
								OrdenSeleccionadaActivity.setScanningFor(activity, true, "ACL DISCONNECTED if");
							}
						} else if (OrdenSeleccionadaActivity.getCandado().getTipoEquipo() != LockType.CERRADURA_ELECTRICA
								&& OrdenSeleccionadaActivity.getCandado().getTipoEquipo() != LockType.LECTOR_WIEGAND
								&& !OrdenSeleccionadaActivity.isCancelled(activity)) {
							OrdenSeleccionadaActivity.setScanningFor(activity, true, "ACL DISCONNECTED else");
						}
					}
				}
				OrdenSeleccionadaActivity.setResponseCharacteristic(activity, null);
				OrdenSeleccionadaActivity.setCaracteristicaLogs(activity, null);
				OrdenSeleccionadaActivity.setCommandCharacteristic(activity, null);
				OrdenSeleccionadaActivity.setSabotageLogsCharacteristic(activity, null);
			}
			if ("com.example.bluetooth.le.GATT_ERROR".equals(intent.getStringExtra("EVENTO_MSG"))) {
				OrdenSeleccionadaActivity.runLogEvent(activity, LogEntryType.ERROR, "GATT ERROR");
				OrdenSeleccionadaActivity.setConectado(activity, false);

				if (OrdenSeleccionadaActivity.getBleService(activity) != null) {
					OrdenSeleccionadaActivity.runLogEvent(activity, LogEntryType.ESTADO, getResources().getString(StringIds.msgDesconectando));
					OrdenSeleccionadaActivity.getBleService(activity).disconnect();
				}

				//Connection error. Retry
				if (OrdenSeleccionadaActivity.getContadorIntentos(activity) < 3) {
					OrdenSeleccionadaActivity.setContadorIntentos(activity, OrdenSeleccionadaActivity.getContadorIntentos(activity) + 1);

					OrdenSeleccionadaActivity.unbindBleServiceFor(activity, activity.serviceConnection);
					OrdenSeleccionadaActivity.runStartBleService(activity);
				} else {
					activity.handler.removeMessages(0);
					OrdenSeleccionadaActivity.terminarOperacion(activity);
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(intent.getStringExtra("EVENTO_MSG"))) {
				OrdenSeleccionadaActivity.runLogEvent(activity, LogEntryType.EVENT_CONNECT, getResources().getString(StringIds.msgConectado));
				OrdenSeleccionadaActivity.setConectado(activity, true);

				OrdenSeleccionadaActivity.setContadorIntentos(activity, 0);

				OrdenSeleccionadaActivity.setEstadoConexion(activity, LockConnectionState.DESCUBRIENDO_SERVICIOS);

				if (OrdenSeleccionadaActivity.getBleService(activity) != null) {
					OrdenSeleccionadaActivity.getBleService(activity).discoverServices();
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(intent.getStringExtra("EVENTO_MSG"))) {
				OrdenSeleccionadaActivity.runLogEvent(activity, LogEntryType.EVENT_DISCONNECT, getResources().getString(StringIds.msgDesconectado));
				OrdenSeleccionadaActivity.setConectado(activity, false);

				//Connection error. Retry
				if ((OrdenSeleccionadaActivity.getEstadoProceso(activity) == LockConnectionState.CONECTANDO ||
						OrdenSeleccionadaActivity.getEstadoProceso(activity) == LockConnectionState.LEYENDO_CLAVE_ENCRIPT ||
						OrdenSeleccionadaActivity.getEstadoProceso(activity) == LockConnectionState.DESCUBRIENDO_SERVICIOS) &&
						!(OrdenSeleccionadaActivity.getContadorIntentos(activity) >= 3)) {
					OrdenSeleccionadaActivity.setContadorIntentos(activity, OrdenSeleccionadaActivity.getContadorIntentos(activity) + 1);

					OrdenSeleccionadaActivity.unbindBleServiceFor(activity, activity.serviceConnection);
					OrdenSeleccionadaActivity.runStartBleService(activity);
				} else {
					if (OrdenSeleccionadaActivity.getBleService(activity) != null) {
						OrdenSeleccionadaActivity.runLogEvent(activity, LogEntryType.ESTADO, getResources().getString(StringIds.msgDesconectando));
						OrdenSeleccionadaActivity.getBleService(activity).disconnect();
					}
					OrdenSeleccionadaActivity.unbindBleServiceFor(activity, activity.serviceConnection);
					if (OrdenSeleccionadaActivity.isBusy(activity)) {
						if (OrdenSeleccionadaActivity.getResultadoOperacion(activity) == null) {
							OrdenSeleccionadaActivity.setOperationResult(activity, OperationResult.OP_UNKNOWN_ERROR);
						}
					} else {
						if (OrdenSeleccionadaActivity.getResultadoOperacion(activity) == null) {
							OrdenSeleccionadaActivity.setOperationResult(activity, OperationResult.OP_ERROR);
						}
					}

					OrdenSeleccionadaActivity.notificarRespuesta(activity, OrdenSeleccionadaActivity.getResultadoOperacion(activity));
					OrdenSeleccionadaActivity.setEstadoConexion(activity, LockConnectionState.INICIAL);
					OrdenSeleccionadaActivity.setOrdenEnviada(activity, false);
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(intent.getStringExtra("EVENTO_MSG"))) {
				OrdenSeleccionadaActivity.runLogEvent(activity, LogEntryType.EVENT_SERVICES_DISCOVERED, getResources().getString(StringIds.msgServiciosDescubiertos));

				if (OrdenSeleccionadaActivity.getBleService(activity).getSupportedGattServices() != null
						&& OrdenSeleccionadaActivity.getBleService(activity).getSupportedGattServices().size() > 0) {

					OrdenSeleccionadaActivity.notifyServicesDiscovered(activity, OrdenSeleccionadaActivity.getBleService(activity).getSupportedGattServices());
				} else {
					OrdenSeleccionadaActivity.runLogEvent(activity, LogEntryType.ERROR, getResources().getString(StringIds.msgSinServicios));

					OrdenSeleccionadaActivity.setEstadoConexion(activity, LockConnectionState.INICIAL);

					OrdenSeleccionadaActivity.setOrdenEnviada(activity, false);

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					OrdenSeleccionadaActivity.unbindBleServiceFor(activity, activity.serviceConnection);
					OrdenSeleccionadaActivity.runStartBleService(activity);
				}
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				if (OrdenSeleccionadaActivity.getEstadoProceso(activity) != LockConnectionState.ESPERANDO_RESPUESTA_ORDEN
						&& OrdenSeleccionadaActivity.getEstadoProceso(activity) != LockConnectionState.LEYENDO_LOGS_SABOTAJE
						&& OrdenSeleccionadaActivity.getEstadoProceso(activity) != LockConnectionState.LEYENDO_LOGS) {
					OrdenSeleccionadaActivity.runLogEvent(activity, LogEntryType.EVENT_DATA_AVAILABLE, getResources().getString(StringIds.msgDatosDisponibles));
				}

				OrdenSeleccionadaActivity.notifyDataReceived(activity, intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
			} else {
				return;
			}

			invalidateOptionsMenu();
		}
	};

	private boolean escaneando2 = false;

	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			OrdenSeleccionadaActivity.getDelayHandler(OrdenSeleccionadaActivity.this).post(new Runnable() {
				@Override
				public void run() {
					Log.e("OrdenSeleccActivity", "Se añade dispositivo al listado mLeScanCallback: " + device.getAddress() + ", " + (device.getName() != null ? device.getName() : "Sin nombre"));
					OrdenSeleccionadaActivity.onDeviceFound(OrdenSeleccionadaActivity.this, device);
				}
			});
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LlaveVirtualVO listItem = (LlaveVirtualVO) OrdenSeleccionadaActivity.getCandadosAdapter().getItem(position);
			OrdenSeleccionadaActivity.handleVirtualKeyFor(OrdenSeleccionadaActivity.this, listItem);
		}
	};


    public void onButtonCerrarClick(View v) {
        listaLogs.clear();
        setScanning(true, "onButtonCerrarClick");
        btnAbrir.setEnabled(false);
        btnCerrar.setEnabled(false);
        estadoCerradura = OpenStatus.CERRADA;
        cerrarPendiente = true;
        cancelProgress();
        showProgressDialog(getResources().getString(R.string.cerrar));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sopa);
        //Para que se visualice la flecha < en actionBar
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A screen-dim wake lock with no timeout keeps the display on while this screen is used.
        // It is acquired again in onResume and released in onSaveInstanceState, onStop and
        // onDestroy; not counted, so one release undoes any number of acquires.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "etiqueta");
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();

        hiloComunicacion = Thread.currentThread();
        threadId = hiloComunicacion.getId();
        mensajeEstado2 = hiloComunicacion.getName();

        appLogStore = new AppLogStore(getFilesDir().getPath());
        preferences = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        appContext = getBaseContext();
        locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Resources.getSystem().getConfiguration().getLocales().get(0) : Resources.getSystem().getConfiguration().locale;

        if(!loadSession()) {
            return;
        }
        Intent intentOrden = getIntent();
        Bundle bundleOrden = intentOrden.getBundleExtra("bundle");

        if (bundleOrden != null) {
            ordenTrabajo = (OrdenTrabajoAppVO) bundleOrden.getSerializable("orden");
            estacionBase = (EstacionBaseCandadosVO) bundleOrden.getSerializable("estacion");
            actuarDesdeIntent = bundleOrden.getBoolean("actuar",false);
            macCandado = bundleOrden.getString("macSeleccionada","");
            esSolicitudAcceso = bundleOrden.getBoolean("esSolicitudAcceso", false);
        }

        Bundle bundleNot = getIntent().getBundleExtra("bundleNot");
        if(bundleNot != null){
            Long idOrdenTrabajo  = bundleNot.getLong("idOrden");
            Long idEstacionBase  = bundleNot.getLong("idEstacion");
            Long idCandado = bundleNot.getLong("idCandado");
            Log.e("OrdenSeleccActivity","//======// idOrdenTrabajo: "+idOrdenTrabajo);
            Log.e("OrdenSeleccActivity","//======// idEstacionBase: "+idEstacionBase);
            if(!findOrderAndStation(idOrdenTrabajo,idEstacionBase))
                return;
            NotificationEventReceiver.cancelAlarm(getApplicationContext());
            //Eliminar candado del almacén de coordenadas
            CoordinateStore coordenateStore = new CoordinateStore(getBaseContext().getFilesDir().getPath());
            coordenateStore.removeById(idCandado);
            unbindBleService(serviceConnection);
            unregisterReceiverIfRegistered(bleReceiver);
        }

        batteryFullBitmap = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.bat5);
        batteryMediumBitmap = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.bat4);
        batteryLowBitmap = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.bat2);
        progressDialog = new ProgressDialog(this);
        llavesGuardadas = new ArrayList();

        candadosList = new ArrayList();
        layoutInfo = (View) findViewById(R.id.viewCentrada0);
        detailContainer = (View) findViewById(R.id.viewCentrada2);
        estadoText = (TextView) findViewById(R.id.textStatus);
        final TextView nombreOrdenText = (TextView) findViewById(R.id.textDetail);
        detailText = nombreOrdenText;

        final TextView descripcionOrdenText = (TextView) findViewById(R.id.textView3);
        descripcionText = descripcionOrdenText;

        final TextView fechaInicioText = (TextView) findViewById(R.id.textView4);
        inicioValidezText = fechaInicioText;

        final TextView fechaFinText = (TextView) findViewById(R.id.textView5);
        finValidezText = fechaFinText;

        final Button escanearBoton = (Button) findViewById(R.id.button4);
        botonEscanear = escanearBoton;

        CardView horariosCardView = (CardView) findViewById(R.id.cardView3);

        horariosCardView.setVisibility(View.GONE);
        cardHorarios = horariosCardView;

        ListView horarios = (ListView) findViewById(R.id.listView3);
        setHorariosListView(horarios);
        if(ordenTrabajo == null){
            return;
        }

        setHorariosAdapter(new TimeSlotAdapter(this, R.layout.row_timeslot_small, OrdenSeleccionadaActivity.ordenTrabajo.getHorarios()));
        getHorariosListView().setAdapter(getHorariosAdapter());
        if(!ordenTrabajo.getHorarios().isEmpty()) {
            //Mostramos la cardView de los horarios
            cardHorarios.setVisibility(View.VISIBLE);
            getHorariosAdapter().notifyDataSetChanged();
            setListViewHeightToContent(getHorariosListView());
        }

        final Button abrirBoton = (Button) findViewById(R.id.button2);
        btnAbrir = abrirBoton;
        final Button cerrarBoton = (Button) findViewById(R.id.button3);
        btnCerrar = cerrarBoton;
        final TextView versionFwText = (TextView) findViewById(R.id.textView7);
        versionText = versionFwText;
        final TextView textCandadoText = (TextView) findViewById(R.id.textCandado);
        candadoNameText = textCandadoText;

        final ImageView imagenBateria = (ImageView) findViewById(R.id.imageView5);
        batteryImage = imagenBateria;
        final TextView tipoLlave = (TextView) findViewById(R.id.viewKey);
        keyText = tipoLlave;
        ImageView imagenCandado = (ImageView)findViewById(R.id.imageView2);
        lockImage = imagenCandado;
        final TextView estadoCerraduraText = (TextView) findViewById(R.id.viewLockstatus);
        statusText = estadoCerraduraText;
        final TextView resultadoOperacionText = (TextView) findViewById(R.id.viewResultado);
        label5 = resultadoOperacionText;
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        checkBox.setVisibility(View.GONE);
        if(ordenTrabajo != null && estacionBase != null) {
            estadoText.setText(getStatusLabel(ordenTrabajo.getOrdenTrabajoVO().getEstado()));
            if(ordenTrabajo.getOrdenTrabajoVO().getEstado() == RequestStatus.PENDIENTE)
                estadoText.setTextColor(Color.BLUE);
            else if(ordenTrabajo.getOrdenTrabajoVO().getEstado() == RequestStatus.ACCESO_CONCEDIDO)
                estadoText.setTextColor(greenColor);
            else if(ordenTrabajo.getOrdenTrabajoVO().getEstado() == RequestStatus.ACCESO_DENEGADO)
                estadoText.setTextColor(Color.RED);
            else if(ordenTrabajo.getOrdenTrabajoVO().getEstado() == RequestStatus.FINALIZADA)
                estadoText.setTextColor(greenColor);

            java.text.DateFormat formatoFecha = java.text.DateFormat.getDateTimeInstance(
                    java.text.DateFormat.SHORT, java.text.DateFormat.SHORT, locale);
            long numOrdenComunalAux = 0;
            String nombreUsuarioStr = ordenTrabajo.getOrdenTrabajoVO().getNombreComunidad();
            Long numOrden = ordenTrabajo.getOrdenTrabajoVO().getNumOrden();
            if(nombreUsuarioStr.contains(";")) {
                String numOrdenComunal = nombreUsuarioStr.substring(nombreUsuarioStr.indexOf(';') + 1);
                numOrdenComunalAux = Long.valueOf(numOrdenComunal);
                numOrden = numOrden - numOrdenComunalAux;
            }
            nombreOrdenText.setText(getResources().getString(R.string.orden_trabajo)+" " + numOrden +" - " + estacionBase.getNombreEstacionBase());
            descripcionOrdenText.setText(" " + ordenTrabajo.getOrdenTrabajoVO().getDescripcion());
            if(formatoFecha instanceof SimpleDateFormat) {
                SimpleDateFormat miDateFormat = (SimpleDateFormat) formatoFecha;
                String formatoOriginal = miDateFormat.toPattern();
                String formatoNuevo = formatoOriginal.replaceAll("y+", "yyyy");
                formatoNuevo = formatoNuevo.replaceAll("d+", "dd");
                formatoNuevo = formatoNuevo.replaceAll("M+", "MM");
                formatoNuevo = formatoNuevo.replaceAll("h+", "hh");
                formatoNuevo = formatoNuevo.replaceAll("m+", "mm");
                miDateFormat.applyPattern(formatoNuevo);
                fechaInicioText.setText(" " + miDateFormat.format(ordenTrabajo.getOrdenTrabajoVO().getInicioValidez().getTime()));
                fechaFinText.setText(" " + miDateFormat.format(ordenTrabajo.getOrdenTrabajoVO().getFinValidez().getTime()));
            }
            else {
                fechaInicioText.setText(" " + formatoFecha.format(ordenTrabajo.getOrdenTrabajoVO().getInicioValidez().getTime()));
                fechaFinText.setText(" " + formatoFecha.format(ordenTrabajo.getOrdenTrabajoVO().getFinValidez().getTime()));
            }
            loadSavedKeys();
        }

        final CardView cardViewOperation = (CardView) findViewById(R.id.cardView6);
        cardAcciones = cardViewOperation;
        cardAcciones.setVisibility(View.GONE);
        final TextView tituloOperacionText = (TextView) findViewById(R.id.textView2);
        emptyText = tituloOperacionText;
        ListView listaPrincipal = (ListView) findViewById(R.id.listView);
        setCandadosListView(listaPrincipal);
        setCandadoAdapter(new LockKeyAdapter(this, R.layout.row_candado, llavesGuardadas));
        candadoList.setOnItemClickListener(itemClickListener);
        getCandadoList().setAdapter(getCandadosAdapter());

        emptyText.setVisibility(View.GONE);
        getCandadoList().setVisibility(View.GONE);
        setDetailVisible(false);
        configurarRestClient();
        bleConnector = new BleConnector();

        if(llaveConectada != null){
            bleConnector.setMac(llaveConectada.getMacBLECandado());
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        currentUserId = LoginActivity.getKeyValidityMillis();
        cardAcciones.setVisibility(View.VISIBLE);
        showAccessGranted();
        // Use this check to determine whether BLE is supported on the device.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, getResources().getString(R.string.Ble_not_supported), Toast.LENGTH_SHORT).show();
            finish();
        }

        // Initializes a Bluetooth adapter.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        logsLeidos = new ArrayList();
        listaLogsSabotaje = new ArrayList();
        scannedDevices = new ArrayList();
        eventos = new ArrayList();

        eventos = LlavesProvider.load(context);

        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, getResources().getString(R.string.Ble_not_supported), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        scanner = bluetoothAdapter.getBluetoothLeScanner();
        scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();

        llavesList = new ArrayList<>();

        fullScreen = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(this.getString(R.string.tap_off_scan),true);

        listaLogs = new ArrayList();

        if(actuarDesdeIntent){
            findKeyForMac();
        }

        try {
            pendingItems = loadOrders();
        } catch (Exception e) {
            e.printStackTrace();
        }

        locationListener = new LocationTracker(this);

        idioma = obtenerIdioma(this);
        Log.d("Idioma", idioma+"");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        Drawable item2Resource = menu.findItem(R.id.llaves).getIcon();
                item2Resource.mutate().setColorFilter(getResources().getColor(R.color.colorWhithe), PorterDuff.Mode.SRC_IN);
        return true;
    }

    public void onButtonPedirLlaveClick(View v) {
    }

    @Override
    protected void onDestroy() {
        this.pantallaDetenida = true;
        cancelarEscaneo();
        cancelarTemporizador();

        unbindBleService(this.serviceConnection);
        unregisterReceiverIfRegistered(this.bleReceiver);

        cancelConnectMessages();
        cancelRetryMessages();
        cancelPendingMessages();
        cancelReadMessages();

        if (locationListener != null)
            locationListener.stop();

        if (wakeLock.isHeld())
            wakeLock.release();

        super.onDestroy();
    }

    public void onImageViewClick(View v) {
        onAbrirClick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press disables the lock image, which is unbound when onCreate ended early. Only
        // BACK is consumed, and other keys return false for default handling.
        if (lockImage != null)
            lockImage.setEnabled(false);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goToIdentification();
                return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (this.lockImage != null)
            this.lockImage.setEnabled(false);
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            goToIdentification();
            return true;
        }

        if (id == R.id.llaves) {
            showKeyDialog();
            return true;
        }

        goToIdentification();
        return true;
    }

    @Override
    protected void onPause() {
        cancelPendingMessages();
        cancelReadMessages();

        if (candado != null) {
            if (candado.getEstadoCerradura() == OpenStatus.ABIERTA) {
                updateLockUi(false);
            } else {
                refreshStatusView();
            }
        }

        cancelarEscaneo();
        cancelarTemporizador();

        if (locationListener != null)
            locationListener.stop();

        unbindBleService(this.serviceConnection);
        unregisterReceiverIfRegistered(this.bleReceiver);

        unregisterReceiver(bleReceiver);
        bleReceiverRegistered = false;

        super.onPause();

    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 124: {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    Toast.makeText(this, getResources().getString(R.string.location_granted), Toast.LENGTH_SHORT).show();
                } else {
                    // Some Permissions Denied
                    Toast.makeText(this, getResources().getString(R.string.location_not_granted), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(!bleReceiverRegistered){
            bleReceiverRegistered = true;
            // From API 33 the registration passes an explicit export flag: only the app's own
            // broadcasts reach the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(bleReceiver, makeGattUpdateIntentFilter(),Context.RECEIVER_NOT_EXPORTED);
            }else
                registerReceiver(bleReceiver, makeGattUpdateIntentFilter());
        }

        if(bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
                startActivityForResult(enableBtIntent, 1);
        }

        startCountdown();
        this.pantallaDetenida = false;

        // Scanning resumes only while the detail is shown and no scan is running, and never for
        // electric locks or Wiegand readers.
        if (detalleVisible && deberiaAbrir && candado.getTipoEquipo() != LockType.CERRADURA_ELECTRICA && candado.getTipoEquipo() != LockType.LECTOR_WIEGAND) {
            setScanning(true, "onResume");
        }
        if (locationListener != null)
            locationListener.start2(context);

        wakeLock.acquire();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (wakeLock.isHeld())
            wakeLock.release();
    }

    @Override
    protected void onStop() {
        this.pantallaDetenida = true;
        if (locationListener != null)
            locationListener.stop();
        cancelarTemporizador();
        if (wakeLock.isHeld())
            wakeLock.release();
        super.onStop();
    }

    public class LocationTracker implements LocationListener {

        Location ultimaUbicacion;
        double latitud;
        double longitud;
        float precision;

        protected LocationManager locationManager;
        private String logTag = LocationTracker.class.getSimpleName();
        boolean gpsActivo = false;
        boolean networkActivo = true;
        boolean solicitandoGps = false;
        private Context contexto;

        public double getLatitude() {
            if (ultimaUbicacion != null) {
                latitud = ultimaUbicacion.getLatitude();
            }

            return latitud;
        }

        public Location requestLocation() {
            try {
                locationManager = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);

                this.gpsActivo = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                this.networkActivo = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (this.gpsActivo && gpsActivo) {
                    if (ultimaUbicacion == null) {
                        if (ContextCompat.checkSelfPermission(contexto, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ContextCompat.checkSelfPermission(contexto, Manifest.permission.ACCESS_COARSE_LOCATION);
                        }

                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                60000L,
                                10.0F, this);

                        this.solicitandoGps = true;

                        if (locationManager != null) {
                            ultimaUbicacion = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                            if (ultimaUbicacion != null) {
                                latitud = ultimaUbicacion.getLatitude();
                                longitud = ultimaUbicacion.getLongitude();
                                precision = ultimaUbicacion.getAccuracy();
                            }
                        }
                    } else {
                        this.solicitandoGps = false;
                    }
                }

                if (this.networkActivo && networkActivo) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            60000L,
                            10.0F, this);

                    if (locationManager != null) {
                        ultimaUbicacion = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (ultimaUbicacion != null) {
                            latitud = ultimaUbicacion.getLatitude();
                            longitud = ultimaUbicacion.getLongitude();
                            precision = ultimaUbicacion.getAccuracy();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return ultimaUbicacion;
        }

        public double getLongitude() {
            if (ultimaUbicacion != null) {
                longitud = ultimaUbicacion.getLongitude();
            }

            return longitud;
        }

        public void start2(Context context) {
            this.contexto = context;
            requestLocation();
        }

        public void stop() {
            if (locationManager != null) {
                locationManager.removeUpdates(LocationTracker.this);
                locationManager = null;
            }
        }

        public LocationTracker(Context contexto) {
            this.contexto = contexto;

            requestLocation();
        }

        @Override
        public void onLocationChanged(Location location) {
            Log.e(logTag, "onLocationChanged: " + location.toString());

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

    private class RemainingTimeTimer extends CountDownTimer{
        private final String tag = RemainingTimeTimer.class.getSimpleName();


        public RemainingTimeTimer(long millisFuture, long countDownInterval) {
            super(millisFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            StringBuilder builder = new StringBuilder();
            builder.setLength(0);
            if (millisUntilFinished > 86400000L) {
                long factor = millisUntilFinished / 86400000L;
                builder.append(factor);
                builder.append(" " + (factor > 1L ? getResources().getString(R.string.days) : getResources().getString(R.string.day)) + ", ");
                millisUntilFinished = millisUntilFinished % 86400000L;
            }
            long remainingTimeInSeconds = Math.round(millisUntilFinished / 1000.0);
            builder.append(DateUtils.formatElapsedTime(remainingTimeInSeconds));

            if(!LoginActivity.isSessionValid() && !isCancelled(OrdenSeleccionadaActivity.this)){
                onBackPressed();
            }
        }

    }
    /*
     * Accessors and small helpers; several of the helpers below have empty bodies.
     */

    static boolean isCancelled(OrdenSeleccionadaActivity activity) {
        return activity.bloqueado;
    }

    static boolean isStopRequested(OrdenSeleccionadaActivity activity) {
        return activity.pantallaDetenida;
    }

    static boolean isSistemaRespondio(OrdenSeleccionadaActivity activity) {
        return activity.sistemaRespondio;
    }

    static void resetSistemaRespondio(OrdenSeleccionadaActivity activity) {
        activity.sistemaRespondio = Boolean.FALSE;
    }

    static TextView getMensajeText(OrdenSeleccionadaActivity activity) {
        return activity.label5;
    }

    static void onConfirmacionAceptada(OrdenSeleccionadaActivity activity) {
    }

    // The Wiegand key loaded by loadSession ("wiegandKey").
    private String getWiegandKey() {
        return claveWiegand;
    }

    private void setStatus(String status) {
        label5.setText(status);
    }

    private void refreshView() {
        invalidateOptionsMenu();
    }

    private void restartTimeout() {
    }

    private void finishLogsReading() {
    }

    private void finishSabotageLogsReading() {
    }

    private void finalizarConsulta() {
        cancelProgress();
    }

    private void refrescarLista() {
        getCandadosAdapter().notifyDataSetChanged();
    }

    private void resetConexion() {
        estadoProceso = LockConnectionState.INICIAL;
        contadorIntentos = 0;
    }

    private void mostrarEstadoConectado() {
        refreshStatusView();
    }

    private void procesarSiguientePaso() {
    }

    private void reintentarConexion() {
        startBleService();
    }
}
