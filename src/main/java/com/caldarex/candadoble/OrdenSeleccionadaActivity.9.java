package com.caldarex.candadoble;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import app.blelink.BleConnector;
import app.bleconfig.BleUuids;
import app.lock.status.OperationResult;
import app.logtype.AesEepromStatus;
import app.logtype.LockConnectionState;
import app.logtype.LockEventType;
import app.logtype.LogEntryType;
import app.model.LockType;
import app.model.OpenStatus;
import app.storage.AppLogStore;
import com.caldarex.candadoble.restclient.RestClient;
import com.caldarex.comunicaciones.ble.BluetoothLeService;
import com.caldarex.vo.estacionbase.CandadoVO;
import com.caldarex.vo.estacionbase.LlaveVirtualVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

/**
 * Screen for a selected work order. It lists virtual keys, scans for and connects to the lock
 * through BluetoothLeService, and drives the open or close sequence from GATT broadcasts. Much of
 * its state is static and shared between instances.
 */
public class OrdenSeleccionadaActivity extends AppCompatActivity
{
	/**
	 * Two-digit day, month and year with 24-hour time. The static instance is shared by all
	 * callers.
	 */
	public static final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yy HH:mm");

	private static ListView listView;
	private static CandadoVO candado;
	public static BleConnector bleConnector;

	private static String imei;
	private static String candadoSuffix;

	public static OrdenTrabajoAppVO ordenTrabajo = null;
	public static LlaveVirtualVO llaveVirtual2 = null;

	private static RestClient restClient = new RestClient();

	public static final UUID gattServiceUuid = UUID.fromString(BleUuids.GATT_SERVICE_UUID);

	public static final UUID secondaryUuid = UUID.fromString("de09a000-7142-11e7-8cf7-a6006ad3dba0");

	public static final UUID notifyUuid = UUID.fromString(BleUuids.NOTIFY_UUID);

	private BluetoothLeScanner leScanner;
	private LlaveVirtualVO llaveVirtual;
	private Dialog dialog;
	private CheckBox checkBox;
	String mensajeEstado2;
	private AppLogStore adapterHelper;
	private LlaveVirtualAdapter llaveVirtualAdapter;
	private BluetoothLeService bleService;
	private boolean abrirPendiente;
	private String deviceAddress;
	protected PowerManager.WakeLock wakeLock;
	private String deviceName;
	private String connectionMode;
	ArrayList pendingItems;
	private OperationResult bleManager;
	private ArrayList gattServices;
	private ArrayList listaLogs;
	private TextView label1;
	SharedPreferences preferences;

	private final int maxRetries = 124;

	final Context context = this;

	Handler handler = new Handler();
	Handler retryHandler = new Handler();
	Handler delayHandler = new Handler();
	Handler timeoutHandler = new Handler();

	private ArrayList candadosList = null;
	private ArrayList listFive = null;

	private long inicioTiempo = 0;
	private long lastEventTime = 0;
	private long elapsedTime = 0;
	private long bootRealtime = 0;
	private long baseTime = 0;
	private long lastTime3 = 0;
	private long elapsedMillis = 0;
	private boolean batteryRequested = false;
	private long lastActivityTime = 0;

	private OpenStatus estadoCerradura = null;
	private boolean bloqueado = false;
	private boolean aperturaSinConfirmacion = false;

	private Handler connectHandler = new Handler();
	Handler connectHandler2 = new Handler();
	long lastTime = 0;

	private boolean escaneando = false;
	private boolean activo = false;
	private LockEventType resultado = null;
	private boolean bleConnected = false;
	private boolean firstError = false;

	private String versionFw = null;
	private String codigoProducto = null;
	private boolean enProceso = false;
	private Integer codigoRespuesta = null;
	private Integer indiceAcceso = null;

	byte[] bufferDatos = null;

	private String datoRecibido = "";
	private String keyTwo = "";
	private String codigoRespuesta2 = "";
	private String macCandado = "";

	private BluetoothGattCharacteristic caracteristicaLectura = null;
	private BluetoothGattCharacteristic caracteristica = null;
	private BluetoothGattCharacteristic caracteristicaLogs = null;
	private BluetoothGattCharacteristic ackCharacteristic = null;

	private LockConnectionState commandHelper = LockConnectionState.INICIAL;
	private int contadorIntentos = 0;

	private boolean esSolicitudAcceso = false;
	private boolean abriendoCerradura = false;
	private boolean accesoAutorizado = true;
	private boolean deberiaAbrir = true;
	private boolean cerrando = false;

	private String currentCommand = "";
	private String lastMessage = "";

	private boolean actuarDesdeIntent = false;

	Calendar calendar = Calendar.getInstance();
	Calendar calendar2 = Calendar.getInstance();

	private boolean fullScreen = false;
	private AesEepromStatus cmdHelper = null;
	private String lastDeviceAddress = "";

	private Handler discoveryHandler = new Handler();
	private Handler handler4 = new Handler();

	private boolean closeInProgress = false;
	private boolean cerrarYVolver = false;
	private boolean cerrarPendiente = true;

	int intentos = 150;
	int tamanoIcono = 500;

	Byte byteEstado = (byte) 0;
	Boolean booleanValue = Boolean.FALSE;

	private boolean autoCloseInProgress = false;

	/**
	 * Starts work with a found device. It stops scanning, resets per-connection fields and either
	 * begins an open or waits, depending on lock type and state.
	 */
	public void connectDevice(BluetoothDevice device) {
		activo = false;
		closeInProgress = false;
		deviceAddress = device.getAddress();

		// Per-connection state is reset first so that firmware version, product code and result
		// from a previous lock are not carried into this one.
		dismissProgress();
		setScanning(false, "abrirCerrarCandadoEncontrado");
		label1.setText("");
		versionFw = null;
		enProceso = false;
		this.codigoProducto = null;
		bleManager = null;

		ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT");

		Log.e("OrdenSeleccActivity", "device.getName(): " + device.getName());

		// Both the name-prefix check and the open decision need the device name. An unnamed device
		// sends the activity back to scanning.
		if (device.getName() != null) {

			// Names with this prefix go to updateBatteryLevel. All others go to
			// showFirmwareVersion.
			if (device.getName().startsWith("ACMELOCK")) {
				updateBatteryLevel(device.getName());
			} else {
				showFirmwareVersion(device.getName());
			}

			// The current time is derived from the monotonic clock, so wall-clock changes on the
			// phone do not shift it. For example, baseTime 1,000,000 with bootRealtime 5,000 and
			// elapsedRealtime 8,000 gives 1,003,000 ms.
			long tiempoActual = baseTime + (SystemClock.elapsedRealtime() - bootRealtime);
			calendar.setTimeInMillis(tiempoActual);
			displayDateFormat.format(calendar.getTime());
			commandHelper = LockConnectionState.CONECTANDO;
			// Selects open or wait. For an electric lock or Wiegand reader it opens unless this
			// activity's estadoCerradura is CERRADA. For any other type it opens unless the stored
			// candado state is ABIERTA. The two cases read different state sources, so keep them
			// apart when editing.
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
				// reads llaveVirtual2.
				llaveVirtual2 = llaveVirtual;
				try {
					syncLogs();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				aperturaSinConfirmacion = true;
				abrirPendiente = false;
				showWaitingState();

				llaveVirtual2 = llaveVirtual;
				try {
					reloadData();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else {
			// Dispositivo sin nombre: se vuelve a escanear
			setScanning(true, "abrirCerrarCandadoEncontrado, sin nombre cerradura");
		}
	}

	/**
	 * Clears queued messages with what 0 on both handlers.
	 */
	public void cancelPendingMessages() {
		handler.removeMessages(0);
		retryHandler.removeMessages(0);
	}

	protected boolean loadSession() {

		// Returns true only when both sesionKey and imeiKey exist. wiegandKey is optional.
		// connectionMode may already be set even when false is returned.
		if (preferences.getAll().containsKey("sesionKey")) {
			connectionMode = preferences.getAll().get("sesionKey").toString();

			if (preferences.getAll().containsKey("wiegandKey")) {
				candadoSuffix = preferences.getAll().get("wiegandKey").toString();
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
		// super finishes this activity first, then identification is opened.
		super.onBackPressed();
		goToIdentification();
	}

	public void onButtonAbrirClick(View v) {
		onAbrirClick();
	}

	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			OrdenSeleccionadaActivity.setBluetoothService(OrdenSeleccionadaActivity.this,
					((BluetoothLeService.LocalBinder) iBinder).getService());
			// If initialize fails, the activity closes. Otherwise it connects to deviceAddress,
			// which connectDevice sets, so that must happen before binding.
			if (!OrdenSeleccionadaActivity.getBluetoothService(OrdenSeleccionadaActivity.this).initialize()) {
				finish();
			} else {
				OrdenSeleccionadaActivity.setEstadoProceso(OrdenSeleccionadaActivity.this, LockConnectionState.CONECTANDO);

				OrdenSeleccionadaActivity.logMessage(OrdenSeleccionadaActivity.this, LogEntryType.ESTADO,
						getResources().getString(StringIds.msgConectando) + " ("
						+ OrdenSeleccionadaActivity.getDeviceAddress(OrdenSeleccionadaActivity.this) + ")...");
				OrdenSeleccionadaActivity.getBluetoothService(OrdenSeleccionadaActivity.this)
						.connect(OrdenSeleccionadaActivity.getDeviceAddress(OrdenSeleccionadaActivity.this));
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			OrdenSeleccionadaActivity.setBluetoothService(OrdenSeleccionadaActivity.this, null);
		}
	};

	BroadcastReceiver bleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			OrdenSeleccionadaActivity activity = OrdenSeleccionadaActivity.this;

			if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getStringExtra("EVENTO_MSG")) || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				OrdenSeleccionadaActivity.logMessage(activity, LogEntryType.EVENT_ACL_DISCONNECTED, getResources().getString(StringIds.msgAclDesconectado));
				OrdenSeleccionadaActivity.logMessage(activity, LogEntryType.FINAL_TAREA, "");

				OrdenSeleccionadaActivity.setReady(activity, true);
				// Reconnect handling runs only when getLastTickTime is 0 and no stop was
				// requested. With the retry flag set, any lock type is retried. Without it, only
				// types other than electric lock and Wiegand reader are retried.
				if (OrdenSeleccionadaActivity.getLastTickTime(activity) == 0L && !OrdenSeleccionadaActivity.isStopRequested(activity)) {
					OrdenSeleccionadaActivity.refreshLockDetails(activity);
					OrdenSeleccionadaActivity.resetState();
					if (OrdenSeleccionadaActivity.getCandado() != null) {
						if (OrdenSeleccionadaActivity.isReintentoActivo(activity)) {
							if (!OrdenSeleccionadaActivity.isCancelled(activity)) {
								OrdenSeleccionadaActivity.handleDisconnect(activity, true, "ACL DISCONNECTED if");
							}
						} else if (OrdenSeleccionadaActivity.getCandado().getTipoEquipo() != LockType.CERRADURA_ELECTRICA
								&& OrdenSeleccionadaActivity.getCandado().getTipoEquipo() != LockType.LECTOR_WIEGAND
								&& !OrdenSeleccionadaActivity.isCancelled(activity)) {
							OrdenSeleccionadaActivity.handleDisconnect(activity, true, "ACL DISCONNECTED else");
						}
					}
				}
				// The characteristics are cleared on every ACL disconnect, so a new connection
				// must find them again after service discovery.
				OrdenSeleccionadaActivity.setAckCharacteristic(activity, null);
				OrdenSeleccionadaActivity.setNotifyCharacteristic(activity, null);
				OrdenSeleccionadaActivity.setWriteCharacteristic(activity, null);
				OrdenSeleccionadaActivity.setResetCharacteristic(activity, null);
			}
			// This is a separate if, not part of the ACL block above, so an ACL disconnect sent as
			// an extra can also reach the chain below. Events matching nothing here return before
			// invalidateOptionsMenu.
			if ("com.example.bluetooth.le.GATT_ERROR".equals(intent.getStringExtra("EVENTO_MSG"))) {
				OrdenSeleccionadaActivity.logMessage(activity, LogEntryType.ERROR, "GATT ERROR");
				OrdenSeleccionadaActivity.setWaitingRead(activity, false);

				if (OrdenSeleccionadaActivity.getBluetoothService(activity) != null) {
					OrdenSeleccionadaActivity.logMessage(activity, LogEntryType.ESTADO, getResources().getString(StringIds.msgDesconectando));
					OrdenSeleccionadaActivity.getBluetoothService(activity).disconnect();
				}

				//Connection error. Retry
				if (OrdenSeleccionadaActivity.getRetryCount(activity) < 3) {
					OrdenSeleccionadaActivity.setEstadoActual(activity, OrdenSeleccionadaActivity.getRetryCount(activity) + 1);

					OrdenSeleccionadaActivity.bindLockService(activity, activity.serviceConnection);
					OrdenSeleccionadaActivity.triggerCheckState(activity);
				} else {
					activity.handler.removeMessages(0);
					OrdenSeleccionadaActivity.ejecutarFinConexion(activity);
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(intent.getStringExtra("EVENTO_MSG"))) {
				OrdenSeleccionadaActivity.logMessage(activity, LogEntryType.EVENT_CONNECT, getResources().getString(StringIds.msgConectado));
				OrdenSeleccionadaActivity.setWaitingRead(activity, true);

				OrdenSeleccionadaActivity.setEstadoActual(activity, 0);

				OrdenSeleccionadaActivity.setEstadoProceso(activity, LockConnectionState.DESCUBRIENDO_SERVICIOS);

				if (OrdenSeleccionadaActivity.getBluetoothService(activity) != null) {
					OrdenSeleccionadaActivity.getBluetoothService(activity).discoverServices();
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(intent.getStringExtra("EVENTO_MSG"))) {
				OrdenSeleccionadaActivity.logMessage(activity, LogEntryType.EVENT_DISCONNECT, getResources().getString(StringIds.msgDesconectado));
				OrdenSeleccionadaActivity.setWaitingRead(activity, false);

				//Connection error. Retry
				if ((OrdenSeleccionadaActivity.getLockConnection(activity) == LockConnectionState.CONECTANDO ||
						OrdenSeleccionadaActivity.getLockConnection(activity) == LockConnectionState.LEYENDO_CLAVE_ENCRIPT ||
						OrdenSeleccionadaActivity.getLockConnection(activity) == LockConnectionState.DESCUBRIENDO_SERVICIOS) &&
						!(OrdenSeleccionadaActivity.getRetryCount(activity) >= 3)) {
					OrdenSeleccionadaActivity.setEstadoActual(activity, OrdenSeleccionadaActivity.getRetryCount(activity) + 1);

					OrdenSeleccionadaActivity.bindLockService(activity, activity.serviceConnection);
					OrdenSeleccionadaActivity.triggerCheckState(activity);
				} else {
					if (OrdenSeleccionadaActivity.getBluetoothService(activity) != null) {
						OrdenSeleccionadaActivity.logMessage(activity, LogEntryType.ESTADO, getResources().getString(StringIds.msgDesconectando));
						OrdenSeleccionadaActivity.getBluetoothService(activity).disconnect();
					}
					OrdenSeleccionadaActivity.bindLockService(activity, activity.serviceConnection);
					if (OrdenSeleccionadaActivity.isBusy(activity)) {
						// A result already stored is kept. Only when none exists does the busy
						// flag choose between OP_UNKNOWN_ERROR and OP_ERROR before procesarComando
						// runs.
						if (OrdenSeleccionadaActivity.getLocalDataStore(activity) == null) {
							OrdenSeleccionadaActivity.setCommandHandler(activity, OperationResult.OP_UNKNOWN_ERROR);
						}
					} else {
						if (OrdenSeleccionadaActivity.getLocalDataStore(activity) == null) {
							OrdenSeleccionadaActivity.setCommandHandler(activity, OperationResult.OP_ERROR);
						}
					}

					OrdenSeleccionadaActivity.procesarComando(activity, OrdenSeleccionadaActivity.getLocalDataStore(activity));
					OrdenSeleccionadaActivity.setEstadoProceso(activity, LockConnectionState.INICIAL);
					OrdenSeleccionadaActivity.setOrderSent(activity, false);
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(intent.getStringExtra("EVENTO_MSG"))) {
				OrdenSeleccionadaActivity.logMessage(activity, LogEntryType.EVENT_SERVICES_DISCOVERED, getResources().getString(StringIds.msgServiciosDescubiertos));

				// An empty or null service list resets the state and rebinds after a 500 ms pause.
				// The pause runs on the receiver's thread and holds up other broadcasts for that
				// time.
				if (OrdenSeleccionadaActivity.getBluetoothService(activity).getSupportedGattServices() != null
						&& OrdenSeleccionadaActivity.getBluetoothService(activity).getSupportedGattServices().size() > 0) {

					OrdenSeleccionadaActivity.forwardServicesDiscovered(activity, OrdenSeleccionadaActivity.getBluetoothService(activity).getSupportedGattServices());
				} else {
					OrdenSeleccionadaActivity.logMessage(activity, LogEntryType.ERROR, getResources().getString(StringIds.msgSinServicios));

					OrdenSeleccionadaActivity.setEstadoProceso(activity, LockConnectionState.INICIAL);

					OrdenSeleccionadaActivity.setOrderSent(activity, false);

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					OrdenSeleccionadaActivity.bindLockService(activity, activity.serviceConnection);
					OrdenSeleccionadaActivity.triggerCheckState(activity);
				}
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				// Status lines are skipped while awaiting an order response or reading logs, so
				// those phases do not log every packet. The data itself is always forwarded.
				if (OrdenSeleccionadaActivity.getLockConnection(activity) != LockConnectionState.ESPERANDO_RESPUESTA_ORDEN
						&& OrdenSeleccionadaActivity.getLockConnection(activity) != LockConnectionState.LEYENDO_LOGS_SABOTAJE
						&& OrdenSeleccionadaActivity.getLockConnection(activity) != LockConnectionState.LEYENDO_LOGS) {
					OrdenSeleccionadaActivity.logMessage(activity, LogEntryType.EVENT_DATA_AVAILABLE, getResources().getString(StringIds.msgDatosDisponibles));
				}

				OrdenSeleccionadaActivity.forwardDataReceived(activity, intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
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
			// Scan results are posted to the handler so that registration runs on that handler's
			// thread, not on the scan callback thread.
			OrdenSeleccionadaActivity.getHandlerTimer(OrdenSeleccionadaActivity.this).post(new Runnable() {
				@Override
				public void run() {
					Log.e("OrdenSeleccActivity", "Se añade dispositivo al listado mLeScanCallback: " + device.getAddress() + ", " + (device.getName() != null ? device.getName() : "Sin nombre"));
					OrdenSeleccionadaActivity.registerScannedDevice(OrdenSeleccionadaActivity.this, device);
				}
			});
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LlaveVirtualVO listItem = (LlaveVirtualVO) OrdenSeleccionadaActivity.getCommandHandler().getItem(position);
			OrdenSeleccionadaActivity.handleVirtualKeyFromActivity(OrdenSeleccionadaActivity.this, listItem);
		}
	};

}
