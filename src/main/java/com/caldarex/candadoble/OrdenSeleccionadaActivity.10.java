package com.caldarex.candadoble;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapters.LockKeyAdapter;
import adapters.TimeSlotAdapter;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import app.ble.BleConnector;
import app.gatt.BleUuids;
import app.llaves.LlavesProvider;
import app.logtype.Language;
import app.model.LockType;
import app.model.OpenStatus;
import app.model.RequestStatus;
import app.protocol.LockProtocol;
import app.storage.AppLogStore;
import app.storage.CoordinateStore;
import com.caldarex.candadoble.services.NotificationEventReceiver;
import com.caldarex.comunicaciones.ble.BluetoothLeService;
import com.caldarex.vo.estacionbase.CandadoVO;
import com.caldarex.vo.estacionbase.EstacionBaseCandadosVO;
import com.caldarex.vo.estacionbase.LlaveVirtualVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class OrdenSeleccionadaActivity extends AppCompatActivity {
    public static ProgressDialog progressDialog;
    public static Context appContext;
    private static Long currentUserId;
    private static ListView candadoList;
    private static CandadoVO candado;
    public static BleConnector bleConnector;
    /**
     * Compact 12-character stamp of two-digit day, month, year, hour (24h), minute and second,
     * with no separators.
     */
    private static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("ddMMyyHHmmss");
    public static OrdenTrabajoAppVO ordenTrabajo = null;
    public static EstacionBaseCandadosVO estacionBase = null;
    public static LlaveVirtualVO llaveVirtual2 = null;
    private static final int greenColor = Color.rgb(0, 128, 0);
    public static final UUID gattServiceUuid = UUID.fromString(BleUuids.SERVICE_UUID);

    private BluetoothLeScanner leScanner;
    private ScanSettings scanSettings;
    private List llavesList;
    private Button btnAbrir;
    private Button btnCerrar;
    private ArrayList eventos;
    private CheckBox checkBox;
    View layoutInfo;
    View detailContainer;
    Thread hiloComunicacion;
    String mensajeEstado2;
    private Button botonEscanear;
    private AppLogStore adapterHelper;
    private LocationTracker locationListener;
    private TextView estadoText;
    private TextView detailText;
    private TextView textView3;
    Locale locale;
    private TextView textView4;
    private BluetoothLeService bluetoothLeService;
    Language bleClient;
    private TextView textView5;
    private TextView emptyText;
    private CardView cardAcciones;
    protected PowerManager.WakeLock wakeLock;
    private CardView cardHorarios;
    private String deviceName;
    ArrayList pendingItems;
    private BleScanCallback scanCallback;
    private boolean locationGranted;
    private BluetoothAdapter bluetoothAdapter;
    private LockProtocol lockProtocol;
    private ArrayList listaLogs;
    private ArrayList history;
    private ArrayList gattServices;
    private ArrayList scannedDevices;
    private TextView label1;
    private TextView candadoNameText;
    private TextView keyText;
    private ImageView lockImage;
    private TextView statusText;
    private TextView label5;
    ImageView batteryImage;
    Bitmap batteryFullBitmap;
    Bitmap batteryMediumBitmap;
    Bitmap batteryLowBitmap;
    SharedPreferences preferences;
    final Context context = this;
    private ArrayList listFive;
    private ArrayList candadosList;
    private OpenStatus estadoCerradura;
    private boolean cerrando;
    long threadId;
    private boolean comandoPendiente;
    private boolean serviceBound;
    private boolean accesoAutorizado;
    private String codigoProducto;
    private String versionFw;
    byte[] bufferDatos;
    private String mac;
    private String ultimoComando;
    private BluetoothGattCharacteristic caracteristicaLectura;
    private int contadorIntentos;
    private boolean conectado;
    private boolean deberiaAbrir;
    private boolean operacionEnCurso;
    private boolean actuarDesdeIntent;
    private String macCandado;
    private boolean esSolicitudAcceso;
    private boolean cerrarPendiente;
    private boolean fullScreen;
    ServiceConnection serviceConnection;
    BroadcastReceiver bleReceiver;
    private boolean escaneoActivo;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * Both buttons are disabled and the closed state and pending-close flag are set before the
     * scan's progress dialog appears. Any dialog already showing is dismissed first, so only one
     * is visible.
     */
    public void onButtonCerrarClick(View v) {
        listaLogs.clear();
        setScanning(true, "onButtonCerrarClick");
        btnAbrir.setEnabled(false);
        btnCerrar.setEnabled(false);
        estadoCerradura = OpenStatus.CERRADA;
        cerrarPendiente = true;
        dismissProgress();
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
        // onDestroy.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "etiqueta");
        wakeLock.acquire();

        // Records the thread that created the activity, which is the UI thread.
        hiloComunicacion = Thread.currentThread();
        threadId = hiloComunicacion.getId();
        mensajeEstado2 = hiloComunicacion.getName();

        adapterHelper = new AppLogStore(getFilesDir().getPath());
        preferences = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        appContext = getBaseContext();
        // Reads the device's system locale, not the app's resources. From API 24 this is the first
        // entry of the locale list, and before that the single locale field.
        locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Resources.getSystem().getConfiguration().getLocales().get(0) : Resources.getSystem().getConfiguration().locale;

        // When there is no session, onCreate ends before any view field is assigned.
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

        // Entry from a notification carries only ids. Bundle.getLong yields 0 for a missing key.
        // If no matching order and station are found, onCreate stops here with no views bound.
        Bundle bundleNot = getIntent().getBundleExtra("bundleNot");
        if(bundleNot != null){
            Long idOrdenTrabajo  = bundleNot.getLong("idOrden");
            Long idEstacionBase  = bundleNot.getLong("idEstacion");
            Long idCandado = bundleNot.getLong("idCandado");
            Log.e("OrdenSeleccActivity","//======// idOrdenTrabajo: "+idOrdenTrabajo);
            Log.e("OrdenSeleccActivity","//======// idEstacionBase: "+idEstacionBase);
            if(!findOrderAndStation(idOrdenTrabajo,idEstacionBase))
                return;
            // The alarm is cancelled and the lock's stored coordinates are removed, so the same
            // notification is not raised again for this lock.
            NotificationEventReceiver.cancelAlarm(getApplicationContext());
            //Eliminar candado del almacén de coordenadas
            CoordinateStore coordenateStore = new CoordinateStore(getBaseContext().getFilesDir().getPath());
            coordenateStore.removeById(idCandado);
            unbindBleService(serviceConnection);
            releaseReceiver(bleReceiver);
        }

        batteryFullBitmap = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.bat5);
        batteryMediumBitmap = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.bat4);
        batteryLowBitmap = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.bat2);
        progressDialog = new ProgressDialog(this);
        listFive = new ArrayList();

        candadosList = new ArrayList();
        layoutInfo = (View) findViewById(R.id.viewCentrada0);
        detailContainer = (View) findViewById(R.id.viewCentrada2);
        estadoText = (TextView) findViewById(R.id.textStatus);
        final TextView nombreOrdenText = (TextView) findViewById(R.id.textDetail);
        detailText = nombreOrdenText;

        final TextView nombreEstacionText = (TextView) findViewById(R.id.textView3);
        textView3 = nombreEstacionText;

        final TextView fechaInicioText = (TextView) findViewById(R.id.textView4);
        textView4 = fechaInicioText;

        final TextView fechaFinText = (TextView) findViewById(R.id.textView5);
        textView5 = fechaFinText;

        final Button escanearBoton = (Button) findViewById(R.id.button4);
        botonEscanear = escanearBoton;

        CardView horariosCardView = (CardView) findViewById(R.id.cardView3);

        horariosCardView.setVisibility(View.GONE);
        cardHorarios = horariosCardView;

        ListView horarios = (ListView) findViewById(R.id.listView3);
        setLlavesListView(horarios);
        // Views below this point are bound only when an order is present, either from this intent
        // or still held in the static field from earlier.
        if(ordenTrabajo == null){
            return;
        }

        // The time-slot card stays hidden for an order with no time slots. Otherwise it is shown
        // and the list is sized to fit all of its rows.
        setLlaveAdapter(new TimeSlotAdapter(this, R.layout.row_timeslot_small, OrdenSeleccionadaActivity.ordenTrabajo.getHorarios()));
        getListaSecundaria().setAdapter(getSecondaryCommandHandler());
        if(!ordenTrabajo.getHorarios().isEmpty()) {
            //Mostramos la cardView de los horarios
            cardHorarios.setVisibility(View.VISIBLE);
            getSecondaryCommandHandler().notifyDataSetChanged();
            setListViewHeightToContent(getListaSecundaria());
        }

        final Button abrirBoton = (Button) findViewById(R.id.button2);
        btnAbrir = abrirBoton;
        final Button cerrarBoton = (Button) findViewById(R.id.button3);
        btnCerrar = cerrarBoton;
        final TextView candadoText = (TextView) findViewById(R.id.textView7);
        label1 = candadoText;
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
        // Only these four states get a colour. Any other state keeps the layout's default text
        // colour.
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
            // Order names may carry a suffix after the first ';', which is subtracted from the
            // order number before display. For example, name "X;100" with number 1234 shows order
            // 1134. The suffix must parse as a long, or Long.valueOf throws out of onCreate.
            if(nombreUsuarioStr.contains(";")) {
                String numOrdenComunal = nombreUsuarioStr.substring(nombreUsuarioStr.indexOf(';') + 1);
                numOrdenComunalAux = Long.valueOf(numOrdenComunal);
                numOrden = numOrden - numOrdenComunalAux;
            }
            nombreOrdenText.setText(getResources().getString(R.string.orden_trabajo)+" " + numOrden +" - " + estacionBase.getNombreEstacionBase());
            nombreEstacionText.setText(" " + ordenTrabajo.getOrdenTrabajoVO().getDescripcion());
            // Locale SHORT patterns are widened to two-digit day, month and 12-hour hour,
            // four-digit year and two-digit minutes. For example, "M/d/yy h:mm a" becomes
            // "MM/dd/yyyy hh:mm a". The regexes are case-sensitive, so "M+" and "m+" don't touch
            // each other, and a 24-hour "H" is left as it is.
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
        setCandadoAdapter(new LockKeyAdapter(this, R.layout.row_candado, listFive));
        candadoList.setOnItemClickListener(itemClickListener);
        getListaPrincipal().setAdapter(getCommandHandler());

        emptyText.setVisibility(View.GONE);
        getListaPrincipal().setVisibility(View.GONE);
        setDetailMode(false);
        configureRestClient();
        bleConnector = new BleConnector();

        // The static virtual key can carry a lock MAC over from an earlier selection, and that MAC
        // is handed to the new connector.
        if(llaveVirtual2 != null){
            bleConnector.setMac(llaveVirtual2.getMacBLECandado());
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

        history = new ArrayList();
        gattServices = new ArrayList();
        scannedDevices = new ArrayList();
        eventos = new ArrayList();

        eventos = LlavesProvider.load(context);

        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, getResources().getString(R.string.Ble_not_supported), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        leScanner = bluetoothAdapter.getBluetoothLeScanner();
        // Low-latency mode favours fast discovery over battery use.
        scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();

        llavesList = new ArrayList<>();

        // The preference defaults to true when it has never been set.
        fullScreen = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(this.getString(R.string.tap_off_scan),true);

        listaLogs = new ArrayList();

        // A "actuar" flag in the intent makes the activity look up the key for the MAC passed as
        // "macSeleccionada" straight away.
        if(actuarDesdeIntent){
            findKeyForMac();
        }

        // If loading fails, pendingItems stays null.
        try {
            pendingItems = loadOrders();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The constructor requests location immediately, before onResume calls start2.
        locationListener = new LocationTracker(this);

        bleClient = detectLanguage(this);
        Log.d("Idioma", bleClient+"");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        Drawable item2Resource = menu.findItem(R.id.llaves).getIcon();
                // mutate() keeps the white tint on this menu icon from changing other users of the
                // same drawable.
                item2Resource.mutate().setColorFilter(getResources().getColor(R.color.colorWhithe), PorterDuff.Mode.SRC_IN);
        return true;
    }

    public void onButtonPedirLlaveClick(View v) {
    }

    @Override
    protected void onDestroy() {
        // Set before teardown, as in onStop. onResume clears it again.
        this.comandoPendiente = true;
        cancelarEscaneo();
        cancelarTemporizador();

        unbindBleService(this.serviceConnection);
        releaseReceiver(this.bleReceiver);

        cancelConnectMessages();
        cancelRetryMessages();
        cancelPendingMessages();
        cancelReadMessages();

        if (locationListener != null)
            locationListener.stop();

        // Releasing a lock that is not held throws, hence the isHeld check here and in onStop and
        // onSaveInstanceState.
        if (wakeLock.isHeld())
            wakeLock.release();

        super.onDestroy();
    }

    public void onImageViewClick(View v) {
        onAbrirClick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press disables the lock image. Only BACK is consumed, and other keys return
        // false for default handling.
        lockImage.setEnabled(false);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                navigateBack();
                return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.lockImage.setEnabled(false);
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            navigateBack();
            return true;
        }

        if (id == R.id.llaves) {
            showKeyDialog();
            return true;
        }

        // Menu items other than home and keys also navigate back.
        navigateBack();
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
        releaseReceiver(this.bleReceiver);

        unregisterReceiver(bleReceiver);
        // Cleared so that the next onResume registers the receiver again. Together with the check
        // in onResume, this pairs each registration with a pause.
        escaneoActivo = false;

        super.onPause();

    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 124: {
                // The map is pre-filled with GRANTED, so a location permission absent from the
                // result arrays counts as granted. Only an explicit denial of fine or coarse
                // location shows the toast and finishes the activity.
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

        if(!escaneoActivo){
            escaneoActivo = true;
            // From API 33 the registration passes an explicit export flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(bleReceiver, makeGattUpdateIntentFilter(),Context.RECEIVER_EXPORTED);
            }else
                registerReceiver(bleReceiver, makeGattUpdateIntentFilter());
        }

        if(bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
            startActivityForResult(enableBtIntent, 1);
        }

        startCountdown();
        this.comandoPendiente = false;

        // Scanning resumes only while a close is in progress with an open pending, and never for
        // electric locks or Wiegand readers.
        if (cerrando && deberiaAbrir && candado.getTipoEquipo() != LockType.CERRADURA_ELECTRICA && candado.getTipoEquipo() != LockType.LECTOR_WIEGAND) {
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
        this.comandoPendiente = true;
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

        /**
         * Returns 0.0 until a fix has been obtained.
         */
        public double getLatitude() {
            if (ultimaUbicacion != null) {
                latitud = ultimaUbicacion.getLatitude();
            }

            return latitud;
        }

        /**
         * GPS updates are registered only when there is no cached fix. Both providers report every
         * 60 s or 10 m.
         */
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

                // The network provider's last known location replaces the GPS result even when it
                // is null. Exceptions, including permission errors, are swallowed, and whatever
                // location is held is returned.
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

        /**
         * The manager is nulled, so a second stop does nothing until start2 requests location
         * again.
         */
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

    public abstract static class BleScanCallback extends ScanCallback {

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
            // Strictly above one day, whole days are printed first and only the remainder goes to
            // formatElapsedTime. For example, 90,061,000 ms gives "1 day, 01:01:01". Exactly
            // 86,400,000 ms is not above one day and prints as "24:00:00".
            if (millisUntilFinished > 86400000L) {
                long factor = millisUntilFinished / 86400000L;
                builder.append(factor);
                builder.append(" " + (factor > 1L ? getResources().getString(R.string.days) : getResources().getString(R.string.day)) + ", ");
                millisUntilFinished = millisUntilFinished % 86400000L;
            }
            // Rounds to the nearest second rather than truncating, so 1,500 ms shows as 2 seconds.
            long remainingTimeInSeconds = Math.round(millisUntilFinished / 1000.0);
            builder.append(DateUtils.formatElapsedTime(remainingTimeInSeconds));

            // Each tick rechecks the login session and leaves the screen once it is no longer
            // valid, unless isCancelled reports this activity.
            if(!LoginActivity.isSessionValid() && !isCancelled(OrdenSeleccionadaActivity.this)){
                onBackPressed();
            }
        }

    }

}
