/*
 * Scans for Bluetooth LE locks and shows those whose names start with CALDAREX, ICAT or CAT in a
 * grid, marking each one as keyed when a stored virtual key names its MAC. Scans run in 10 s
 * cycles: each cycle clears the device lists and starts again. In alta mode, selecting a device
 * binds BluetoothLeService and connects over GATT. bleReceiver events then move connectionState
 * through service discovery and the key read, and once battery and firmware are parsed from the
 * payload, AltaCerraduraActivity opens. Otherwise, selecting or auto-connecting to a keyed device
 * finds the stored work orders that hold a key for its MAC and opens OrdenSeleccionadaActivity,
 * with a chooser dialog when several orders match. onPause and onStop stop scanning, cancel
 * pending runs and drop the service binding.
 */
package com.caldarex.candadoble;

import adapters.ScannedDeviceAdapter;
import adapters.device.DeviceAdapter;
import adapters.device.DeviceItem;
import app.ble.LockConnectionState;
import app.model.LockType;
import ble.BleUuids;
import util.HexUtils;
import storage.crypto.LockKeyStorage;
import storage.crypto.WorkOrderStorage;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.caldarex.candadoble.recyclerviewgridlayoutmanager.AutoFitGridLayoutManager;
import com.caldarex.comunicaciones.ble.BluetoothLeService;
import com.caldarex.vo.estacionbase.CandadoVO;
import com.caldarex.vo.estacionbase.EstacionBaseCandadosVO;
import com.caldarex.vo.estacionbase.LlaveVirtualVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;

import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Serves as its own swipe-refresh, device-selection and preference listener: onCreate passes this
 * instance to swipeRefresh and deviceAdapter, and onResume registers it for preference changes.
 */
public class IdentificacionActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener,
	DeviceAdapter.DeviceSelectionListener, SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Lets the top-level ScanResultCallback subclass ScanCallback as an inner class of this
	 * activity, so each callback instance belongs to one activity.
	 */
	public abstract class BaseScanCallback extends ScanCallback {}

	/**
	 * Static, and replaced by each showProgress call, so dismissProgress acts on the latest
	 * dialog; onCreate creates one before anything can dismiss it.
	 */
	public static ProgressDialog progressDialog;

	/**
	 * Together with SERVICE_UUID, this is what findEncryptedKeyCharacteristic matches, and it is
	 * the only characteristic readCharacteristic will read.
	 */
	public final static UUID CHARACTERISTIC_UUID = UUID.fromString(BleUuids.RESPONSE_CHARACTERISTIC);
	public final static UUID SERVICE_UUID = UUID.fromString("de09a000-7142-11e7-8cf7-a6006ad3dba0");

	RecyclerView recyclerView;
	/**
	 * Backing list handed to deviceAdapter; it holds DeviceItem objects and is emptied by every
	 * restartScan.
	 */
	ArrayList devices;
	DeviceAdapter deviceAdapter;

	private BaseScanCallback scanCallback;
	private MenuItem menuRefresh;
	private MenuItem menuStop;
	private MenuItem menuProgress;
	private ScannedDeviceAdapter listAdapter;
	private BluetoothAdapter bluetoothAdapter;
	private boolean scanning;
	private Handler scanHandler;
	/**
	 * Devices already seen in the current scan cycle; addScannedDevice drops repeats, and
	 * BluetoothDevice.equals compares addresses.
	 */
	private ArrayList scannedDevices;
	List<OrdenTrabajoAppVO> ordenes;
	/**
	 * Stored virtual keys loaded once in onCreate; buildDeviceInfo matches them against each
	 * scanned MAC.
	 */
	List llaves;
	/**
	 * Orders holding a key for the MAC being checked; checkOrdenesForMac rebuilds it and the
	 * chooser spinner shows it.
	 */
	List<OrdenTrabajoAppVO> ordenesCandado;
	Dialog dialog;
	Spinner spinner;
	private SwipeRefreshLayout swipeRefresh;
	private BluetoothLeScanner bleScanner;
	private ScanSettings scanSettings;
	private List scanFilters;
	private BluetoothLeService bleService;
	/**
	 * MAC that onServiceConnected connects to; connectToDeviceAddress sets it before the service
	 * is bound.
	 */
	private String deviceAddress;
	/**
	 * Holds the deferred autoConnectDevices and connectItem runs. It is cleared whenever scanning
	 * is disabled.
	 */
	Handler autoConnectHandler = new Handler();
	private OrdenTrabajoAppVO selectedOrden = null;
	String selectedMac = "";
	/**
	 * Set by connectItem for keyed devices and cleared by onDeviceSelected; the chooser's accept
	 * button opens openOrdenSeleccionada when it is true and openOrdenForAccess otherwise.
	 */
	boolean checkingOrdenes = false;

	final Context context = this;
	Handler progressHandler = new Handler();
	Handler refreshHandler = new Handler();
	Handler timeoutHandler = new Handler();
	/**
	 * Moves through INICIAL, CONECTANDO, DESCUBRIENDO_SERVICIOS, LEYENDO_CLAVE_ENCRIPT and
	 * DESCONECTANDO, and disconnectAndReset returns it to INICIAL; processKeyData only handles
	 * data in LEYENDO_CLAVE_ENCRIPT.
	 */
	private LockConnectionState connectionState = LockConnectionState.INICIAL;
	private boolean aclDisconnected = true;
	private BluetoothGattCharacteristic gattCharacteristic = null;
	/**
	 * Pairs bindServiceOnce with unbindServiceIfBound so the service is bound at most once at a
	 * time.
	 */
	private boolean serviceBound = false;
	private boolean receiverRegistered = false;
	private String dataBuffer = "";
	private String dataRaw = "";
	private String pendingData = "";
	/**
	 * Reads left for the key characteristic; findEncryptedKeyCharacteristic starts it at 3 and
	 * processKeyData counts it down.
	 */
	private int readAttempts = 0;
	private String firmwareVersion = null;
	private int batteryLevel = 0;
	private String deviceName = null;
	/**
	 * Comes from the launching bundle's esAlta flag and selects the GATT read plus
	 * AltaCerraduraActivity flow instead of the order lookup flow.
	 */
	private boolean altaMode = false;
	private boolean connecting = false;
	private String sessionId = "";
	/**
	 * Mirrors the auto-connect preference, read in onCreate with a default of true and updated by
	 * onSharedPreferenceChanged.
	 */
	private boolean autoConnect = false;

	/**
	 * showProgress posts its timeout as a plain Runnable, which travels as a what-0 message, so
	 * removing what 0 cancels it.
	 */
	public void cancelProgressTimeout() {
		progressHandler.removeMessages(0);
	}

	/**
	 * startBleService binds this connection; as soon as the binder arrives, the service is
	 * initialized and asked to connect to deviceAddress. If initialization fails, the activity
	 * finishes.
	 */
	ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			bleService = ( (BluetoothLeService.LocalBinder) iBinder ).getService();

			if (bleService.initialize()) {
				connectionState = LockConnectionState.CONECTANDO;
				bleService.connect(deviceAddress);
			}
			else {
				finish();
			}
		}

		public void onBindingDied(ComponentName componentName) {
		}

		public void onServiceDisconnected(ComponentName componentName) {
			// With bleService null, readCharacteristic returns early and the connected branch of
			// bleReceiver skips discovery.
			bleService = null;
		}
	};

	/**
	 * Events arrive either as the intent action or, under the generic service action, in the
	 * EVENTO_MSG extra. Disconnects are matched in both places, GATT events only in the extra and
	 * data only in the action. Unhandled events return early; every handled event refreshes the
	 * options menu.
	 */
	BroadcastReceiver bleReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			String eventMsg = intent.getStringExtra("EVENTO_MSG");
			// A link-level disconnect drops the cached characteristic and any progress dialog,
			// whatever the GATT state is.
			if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(eventMsg) || "android.bluetooth.device.action.ACL_DISCONNECTED".equals(intentAction)) {
				aclDisconnected = true;
				gattCharacteristic = null;
				dismissProgress();
			}

			// A GATT error and a GATT disconnect both go through resetState, which unbinds the
			// service and starts a fresh scan.
			if ("com.example.bluetooth.le.GATT_ERROR".equals(intent.getStringExtra("EVENTO_MSG"))) {
				Toast.makeText(IdentificacionActivity.this, IdentificacionActivity.this.getResources().getString(ResourceIds.gattErrorMessage), Toast.LENGTH_SHORT).show();
				resetState();
			}
			else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(intent.getStringExtra("EVENTO_MSG"))) {
				// Discovery is requested only after the connect event, and its result comes back
				// as ACTION_GATT_SERVICES_DISCOVERED.
				connectionState = LockConnectionState.DESCUBRIENDO_SERVICIOS;
				if (bleService != null) {
					bleService.discoverServices();
				}
			}
			else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(intent.getStringExtra("EVENTO_MSG"))) {
				resetState();
			}
			else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(intent.getStringExtra("EVENTO_MSG"))) {
				if (bleService.getSupportedGattServices() != null && bleService.getSupportedGattServices().size() > 0) {
					findEncryptedKeyCharacteristic(bleService.getSupportedGattServices());
				}
				else {
					// When no services are reported, this waits 500 ms on the current thread, then
					// unbinds and binds again, so onServiceConnected connects to the same
					// deviceAddress once more.
					connectionState = LockConnectionState.INICIAL;

					try {
						Thread.sleep(500L);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}


					unbindServiceIfBound(serviceConnection);
					startBleService();
				}

			}
			else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(intentAction)) {
				// Read payloads go to processKeyData, which ignores them outside the key-reading
				// state.
				processKeyData(intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
			}
			else {
				return;
			}

			invalidateOptionsMenu();
		}
	};

	/**
	 * Shows each order as its number and description. When the community name carries ';' followed
	 * by a number, that number is subtracted first: name "A;1000" with order 1042 shows "42, …". A
	 * non-numeric suffix makes Long.valueOf throw NumberFormatException.
	 */
	public class OrdenSpinnerAdapter extends ArrayAdapter {
		public OrdenSpinnerAdapter( Context context, int textViewResourceId, List objects ) {
			super( context, textViewResourceId, objects );
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			String nombreComunidad = ((OrdenTrabajoAppVO)getItem( position )).getOrdenTrabajoVO().getNombreComunidad();
			Long numOrden = ((OrdenTrabajoAppVO)getItem( position )).getOrdenTrabajoVO().getNumOrden();

			Long numOrdenOffset = Long.valueOf(0);

			if (nombreComunidad.contains(";")) {
				numOrdenOffset = Long.valueOf( nombreComunidad.substring( nombreComunidad.indexOf(';') + 1 ) );
				numOrden = numOrden - numOrdenOffset;
			}

			// The dropdown row is built from super.getView, so dropdown and closed rows render the
			// same way, in black text.
			TextView text =  (TextView) super.getView( position, convertView, parent );
			text.setTextColor( Color.BLACK );

			text.setText( numOrden.toString() + ", " + ( (OrdenTrabajoAppVO)getItem( position ) ).getOrdenTrabajoVO().getDescripcion() );

			return text;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String nombreComunidad = ((OrdenTrabajoAppVO)getItem( position )).getOrdenTrabajoVO().getNombreComunidad();
			Long numOrden = ((OrdenTrabajoAppVO)getItem( position )).getOrdenTrabajoVO().getNumOrden();

			Long numOrdenOffset = Long.valueOf(0);

			if (nombreComunidad.contains(";")) {
				numOrdenOffset = Long.valueOf( nombreComunidad.substring( nombreComunidad.indexOf(';') + 1 ) );
				numOrden = numOrden - numOrdenOffset;
			}

			TextView text =  (TextView) super.getView( position, convertView, parent );
			text.setTextColor( Color.BLACK );

			text.setText( numOrden.toString() + ", " + ( (OrdenTrabajoAppVO)getItem( position ) ).getOrdenTrabajoVO().getDescripcion() );

			return text;
		}
	}

	@Override
	public void onRefresh()
	{
		// restartScan keeps refresh disabled for 4 s; the swipe indicator is cleared at once, and
		// scan progress shows in the menu's progress item.
		updateOptionsMenu();
		restartScan();

		if( swipeRefresh.isRefreshing() )
		{
			swipeRefresh.setRefreshing( false );
		}
	}

	/**
	 * Choosing a list row only stops an active scan; rows with no device are ignored.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick( AdapterView adapterView, View view, int i, long l )
		{
			if( listAdapter.getDevice( i ) == null )
			{
				return;
			}

			if( scanning )
			{
				ContextCompat.checkSelfPermission( context, Manifest.permission.BLUETOOTH_SCAN);
				bleScanner.stopScan( scanCallback );
				scanning = false;
			}
		}
	};

	/**
	 * Moves to the UI thread before addScannedDevice, which updates the lists and adapters.
	 */
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback()
	{
		@Override
		public void onLeScan( final BluetoothDevice device, final int rssi, final byte[] scanRecord )
		{
			runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					addScannedDevice( device );
				}
			} );
		}
	};

	/**
	 * Returns the bindService result on the first call and false while already bound; in that case
	 * no new binding is made, so onServiceConnected does not run again.
	 */
	private boolean bindServiceOnce( Intent intent, ServiceConnection serviceConnection, int flags )
	{
		if( !serviceBound ) {
			serviceBound = getApplicationContext().bindService( intent, serviceConnection, flags );

			return serviceBound;
		}

		return false;
	}

	private void unbindServiceIfBound( ServiceConnection serviceConnection ) {
		if( serviceBound ) {

			// The flag is cleared before unbinding so that a later bindServiceOnce binds anew.
			serviceBound = false;
			getApplicationContext().unbindService( serviceConnection );
		}
	}

	private void unregisterBleReceiver( BroadcastReceiver receiver ) {
		if( receiverRegistered ) {
			receiverRegistered = false;
			getApplicationContext().unregisterReceiver( receiver );
		}
	}

	/**
	 * Drops the characteristic, the progress dialog and the binding, and returns the state to
	 * INICIAL; onPause, onStop and resetState all use it.
	 */
	private void disconnectAndReset() {
		gattCharacteristic = null;
		dismissProgress();
		unbindServiceIfBound( serviceConnection );
		connectionState = LockConnectionState.INICIAL;
	}

	private void resetState() {
		disconnectAndReset();
		// After a GATT error or disconnect, this also clears the lists and scans again.
		restartScan();
	}

	private void dismissProgress() {
		// The pending 10 s timeout is dropped together with the dialog.
		cancelProgressTimeout();
		if (progressDialog.isShowing()) progressDialog.dismiss();
	}

	/**
	 * Clears every device list so each device counts as new again, then scans. The refresh and
	 * stop controls are disabled and re-enabled 4 s later by refreshHandler. swipeRefresh and
	 * listAdapter must already exist, which onCreate and onResume ensure.
	 */
	private void restartScan() {
		swipeRefresh.setEnabled( false );

		if( menuRefresh != null ) {
			menuRefresh.setEnabled( false );
		}

		if( menuStop != null ) {
			menuStop.setEnabled( false );
		}

		refreshHandler.postDelayed( new Runnable() {
			@Override
			public void run()
			{
				if( menuRefresh != null )
				{
					menuRefresh.setEnabled( true );
				}

				if( swipeRefresh != null )
				{
					swipeRefresh.setEnabled( true );
				}

				if( menuStop != null )
				{
					menuStop.setEnabled( true );
				}
			}
		}, 4000 );

		scannedDevices.clear();
		listAdapter.clear();
		listAdapter.notifyDataSetChanged();
		devices.clear();
		deviceAdapter.refreshItems();
		setScanning( true );
	}

	private void startBleService() {
		// Only binds, with BIND_AUTO_CREATE; the connect itself happens in onServiceConnected.
		bindServiceOnce( new Intent( getApplicationContext(), BluetoothLeService.class ), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Acts only while reading the key characteristic. An empty payload triggers another read while
	 * attempts remain; the last one disconnects as a read with data does.
	 */
	private void processKeyData( String data )
	{
		dataBuffer = "";
		if( data != null )
		{
			dataBuffer = data;
		}

		if( connectionState == LockConnectionState.LEYENDO_CLAVE_ENCRIPT )
		{
			// Attempts run 3, 2, 1: an empty payload at 3 or 2 reads again, while at 1 it falls
			// through with nothing to parse and disconnects.
			if( dataBuffer.equals( "" ) && readAttempts > 1 )
			{
				readCharacteristic( gattCharacteristic, readAttempts - 1 );
				return;
			}

			dataRaw = dataBuffer;

			// Only payloads longer than 48 characters, spaces included, are parsed. Once spaces
			// are removed, hex characters 0–3 give the battery level and 4–9 go to
			// HexUtils.parseFirmwareVersion; for example, a leading "005A" gives batteryLevel 90.
			if( dataRaw.length() > 48 )
			{
				String dataInHex = dataRaw.replace(" ", "");
				String batteryHex = dataInHex.substring( 0, 4 );
				String firmwareHex = dataInHex.substring( 4, 10 );
				batteryLevel = Integer.parseInt( batteryHex, 16 );
				firmwareVersion = HexUtils.parseFirmwareVersion( firmwareHex );
				if( firmwareVersion != null )
				{
					dismissProgress();
				}
				else
				{
					// A null firmware leaves the progress dialog to its timeout or a disconnect
					// event, and the alta screen below is skipped.
					Toast.makeText( IdentificacionActivity.this, getResources().getString( ResourceIds.firmwareErrorMessage ), Toast.LENGTH_SHORT ).show();
				}
			}

			dataBuffer = "";
			// Leaving the reading state makes later payloads be ignored; the lock is disconnected
			// whether or not parsing succeeded.
			connectionState = LockConnectionState.DESCONECTANDO;
			if( bleService != null )
			{
				bleService.disconnect();
			}

			// connectToDeviceAddress cleared firmwareVersion, so the alta screen opens only after
			// this read has parsed one.
			if( firmwareVersion != null )
			{
				openAltaCerradura();
			}
		}
	}

	/**
	 * Bundle keys are the contract with AltaCerraduraActivity. On return onRestart registers the
	 * receiver again.
	 */
	private void openAltaCerradura() {
		Bundle b = new Bundle();
		b.putString( "versionFirmware", firmwareVersion );
		b.putString( "nombreEquipo", deviceName );
		b.putString( "macSeleccionada", selectedMac );
		b.putInt( "nivelBateria", batteryLevel );

		b.putString( "idSesion", sessionId );

		Intent intent = new Intent(IdentificacionActivity.this, AltaCerraduraActivity.class);
		intent.putExtra( "bundle", b );

		// Request code 2; onActivityResult only dismisses progress for it.
		startActivityForResult( intent, 2 );
	}

	/**
	 * Keeps the last characteristic matching CHARACTERISTIC_UUID inside SERVICE_UUID. If
	 * gattCharacteristic ends up null, nothing is read and the state stays as it was.
	 */
	private void findEncryptedKeyCharacteristic( List<BluetoothGattService> list )
	{
		if( list == null )
		{
			return;
		}

		for( BluetoothGattService serv : list )
		{
			if( serv.getUuid().equals( SERVICE_UUID ) )
			{
				List<BluetoothGattCharacteristic> gattCharacteristics = serv.getCharacteristics();

				for( BluetoothGattCharacteristic characteristic : gattCharacteristics )
				{
					if( characteristic.getUuid().equals( CHARACTERISTIC_UUID ) )
					{
						gattCharacteristic = characteristic;
					}
				}
			}
		}

		if( gattCharacteristic != null )
		{
			connectionState = LockConnectionState.LEYENDO_CLAVE_ENCRIPT;
			// Three attempts, counted down by processKeyData on empty payloads.
			readCharacteristic( gattCharacteristic, 3 );
		}
	}

	// Only the encrypted key characteristic is read
	private void readCharacteristic( BluetoothGattCharacteristic characteristic, int attempts )
	{
		characteristic.getProperties();
		// The count is stored even when the service is gone, so processKeyData's countdown stays
		// in step.
		readAttempts = attempts;
		if( bleService == null )
		{
			return;
		}

		if( CHARACTERISTIC_UUID.equals( characteristic.getUuid() ) )
		{
			bleService.readCharacteristic( characteristic );
		}
	}

	/**
	 * Opens the order screen as an access request (esSolicitudAcceso) with request code 3; nothing
	 * opens when selectedMac is in none of selectedOrden's stations.
	 */
	private void openOrdenForAccess() {
		setScanning( false );

		EstacionBaseCandadosVO suitableEstacion = findEstacionForMac();

		if( suitableEstacion != null )
		{
			try
			{
				Bundle b = new Bundle();
				b.putSerializable( "orden", selectedOrden );
				b.putSerializable( "estacion", suitableEstacion );
				b.putBoolean( "esSolicitudAcceso", true );

				Intent intent = new Intent(IdentificacionActivity.this, OrdenSeleccionadaActivity.class);
				intent.putExtra( "bundle", b );

				startActivityForResult( intent, 3 );
			}
			catch( Exception e )
			{
				Log.e( "IdentificacionActivity", "Excepción al actuar sobre el candado encontrado: " + e.toString() );
			}
		}
	}

	/**
	 * Same as openOrdenForAccess, but it passes the MAC and the actuar flag instead of the
	 * access-request flag. Stopping the scan first also cancels pending auto-connects.
	 */
	private void openOrdenSeleccionada() {
		setScanning( false );

		EstacionBaseCandadosVO suitableEstacion = findEstacionForMac();

		if( suitableEstacion != null )
		{
			try
			{
				Bundle b = new Bundle();
				b.putSerializable( "orden", selectedOrden );
				b.putSerializable( "estacion", suitableEstacion );
				b.putString( "macSeleccionada", selectedMac );
				b.putBoolean( "actuar", true );

				Intent intent = new Intent(IdentificacionActivity.this, OrdenSeleccionadaActivity.class);
				intent.putExtra( "bundle", b );
				startActivityForResult( intent, 3 );
			}
			catch( Exception e )
			{
				Log.e( "IdentificacionActivity", "Excepción al actuar sobre el candado encontrado: " + e.toString() );
			}
		}
	}

	/**
	 * With several keyed devices, connects to the first one that is neither CERRADURA_ELECTRICA
	 * nor LECTOR_WIEGAND. If all are of those types, it connects to none. A single keyed device is
	 * connected whatever its type. Each connect runs 1 s later.
	 */
	private void autoConnectDevices() {
		List<DeviceItem> deviceItemsConLlave = new ArrayList<>();

		for (int i = 0; i < devices.size(); i++) {
			DeviceItem item = (DeviceItem)devices.get( i );
			if( item.hasKey )
			{
				deviceItemsConLlave.add( item );
			}
		}

		if (deviceItemsConLlave.size() > 1) {
			int x = 0;
			while (x < deviceItemsConLlave.size()) {
				DeviceItem item = deviceItemsConLlave.get( x );
				LockType type = item.getLockType();

				if( type.equals( LockType.CERRADURA_ELECTRICA ) ||
						type.equals( LockType.LECTOR_WIEGAND ) )
				{
					x++;
					continue;
				}

				autoConnectHandler.postDelayed( new Runnable()
				{
					@Override
					public void run()
					{
						connectItem( item );
					}
				}, 1000 );

				return;
			}

			return;
		}
		else if (deviceItemsConLlave.size() == 1) {
			autoConnectHandler.postDelayed( new Runnable()
			{
				@Override
				public void run()
				{
					connectItem( deviceItemsConLlave.get( 0 ) );
				}
			}, 1000 );
		}
	}

	/**
	 * Requires selectedOrden to be set. Returns the first station that lists a lock whose MAC
	 * exactly equals selectedMac, or null.
	 */
	private EstacionBaseCandadosVO findEstacionForMac() {
		List<EstacionBaseCandadosVO> estaciones = selectedOrden.getCandados();

		for( EstacionBaseCandadosVO estacion : estaciones ) {
			List<CandadoVO> candados = estacion.getCandados();
			for( CandadoVO candado : candados ) {
				if( candado.getMac().equals( selectedMac ) ) {
					return estacion;
				}
			}
		}

		return null;
	}

	/**
	 * Records the MAC even for unkeyed items. Keyed items go to the order lookup; any exception
	 * there is logged and the selection ends.
	 */
	private void connectItem(DeviceItem item) {
		String mac = item.address;

		selectedMac = mac;
		if( item.hasKey ) {
			checkingOrdenes = true;

			try {
				checkOrdenesForMac( mac );
			} catch( Exception e ) {
				Log.e( "IdentificacionActivity", "Excepción al comprobar si se encuentra el candado en varias órdenes de trabajo: " + e.toString() );
			}
		}
		else {
			Toast.makeText( getApplicationContext(), getResources().getString( ResourceIds.lockWithoutKeyMessage ), Toast.LENGTH_SHORT ).show();
		}
	}

	/**
	 * The dialog layout is loaded once in onCreate; each call rebuilds the spinner over the
	 * current ordenesCandado and sets fresh button listeners. Scanning stops before the dialog
	 * shows, which also cancels pending auto-connects.
	 */
	private void showOrdenChooser() {
		Button bAccept  = dialog.findViewById(ViewIds.acceptButton);
		Button bCancel  = dialog.findViewById(ViewIds.cancelButton);

		setupOrdenSpinner();

		bCancel.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.cancel();
				}
			}
		);
		bAccept.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Takes the spinner's item at accept time, whatever earlier onItemSelected
					// calls stored.
					selectedOrden = (OrdenTrabajoAppVO) spinner.getSelectedItem();
					dialog.cancel();

					if( checkingOrdenes )
					{
						openOrdenSeleccionada();
					}
					else
					{
						openOrdenForAccess();
					}
				}
			}
		);

		setScanning( false );
		dialog.show();
	}

	private void setupOrdenSpinner() {
		// Uses the base context and the platform dropdown layout; OrdenSpinnerAdapter replaces
		// each row's text.
		OrdenSpinnerAdapter adapter = new OrdenSpinnerAdapter( getBaseContext(),android.R.layout.simple_spinner_dropdown_item, ordenesCandado );
		spinner.setAdapter(adapter);
		spinner.setVisibility(View.VISIBLE);

		spinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
					{
						selectedOrden = (OrdenTrabajoAppVO) adapterView.getItemAtPosition(i);
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView)
					{
						selectedOrden = null;
					}
				}
		);
	}

	/**
	 * Exceptions propagate to the caller. onCreate catches them, shows a toast and leaves ordenes
	 * empty.
	 */
	private ArrayList loadOrdenes() throws InvalidAlgorithmParameterException
	{
		return WorkOrderStorage.loadOrders( context );
	}

	/**
	 * Rebuilds ordenesCandado with each order that has a stored key for mac on a station listing
	 * that lock; macFound makes an order count at most once. No match does nothing, one match
	 * opens that order directly, and several show the chooser.
	 */
	private void checkOrdenesForMac(String mac) {

		ordenesCandado.clear();

		for (OrdenTrabajoAppVO orden : ordenes) {
			boolean macFound = false;
			List<EstacionBaseCandadosVO> estaciones = orden.getCandados();

			for( EstacionBaseCandadosVO estacion : estaciones ) {
				// Keys are loaded per order number and station, so a key counts only within its
				// own order and station.
				List<LlaveVirtualVO> llaves = loadLlavesByOrden( orden.getOrdenTrabajoVO().getNumOrden(),  estacion.getIdEstacionBase() );

				for( LlaveVirtualVO llave : llaves ) {
					List<CandadoVO> candados = estacion.getCandados();
					for( CandadoVO candado : candados ) {
						if( candado.getMac().equals( mac ) )
						{
							// Llave y Candado son del mismo mac
							if( llave.getMacBLECandado().equals( candado.getMac() ) )
							{
								ordenesCandado.add( orden );
								macFound = true;

								break;
							}
						}
					}

					if( macFound )
					{
						break;
					}
				}

				if( macFound )
				{
					break;
				}
			}
		}

		if( ordenesCandado.size() > 0 ) {
			if (ordenesCandado.size() == 1) {
				selectedOrden = ordenesCandado.get(0);
				openOrdenSeleccionada();
			} else {
				showOrdenChooser();
			}
		}
	}

	/**
	 * On a storage error, this shows a toast, closes the task's activities with finishAffinity and
	 * returns null.
	 */
	private List loadLlavesByOrden(Long numOrden, Long idEstacionBase) {
		List resultList = null;

		try
		{
			resultList = LockKeyStorage.loadKeysByOrderAndSite(IdentificacionActivity.this, numOrden, idEstacionBase);
		}
		catch( Exception e )
		{
			Toast.makeText( IdentificacionActivity.this, "Error al obtener las llaves guardadas", Toast.LENGTH_SHORT).show();
			finishAffinity();
		}

		return resultList;
	}


	@Override
	public boolean onNavigationItemSelected( MenuItem menuItem )
	{
		return false;
	}

	/**
	 * Per-device view data built by buildDeviceInfo; the defaults mean no key, the default color
	 * and an empty site.
	 */
	private class DeviceInfo {
		Boolean hasKey = false;
		String color = "#B71C1C";
		String site = "";
		String address = "";

		public void setHasKey( Boolean hasKey ) {
			this.hasKey = hasKey;
		}

		public void setColor( String color ) {
			this.color = color;
		}

		public void setSite( String site ) {
			this.site = site;
		}

		public DeviceInfo( boolean hasKey, String color, String site, String address ) {
			this.hasKey = hasKey;
			this.color = color;
			this.site = site;
			this.address = address;
		}
	}

	/**
	 * Starts with no key, the default color and the device name as site. Each stored key for this
	 * MAC sets the site from its site code, and the first one that holds a llave marks the device
	 * as keyed, applies the keyed color and stops. For example, with two entries where only the
	 * second has a llave, the result has the second's site and hasKey true.
	 */
	private DeviceInfo buildDeviceInfo(BluetoothDevice device) {
		ContextCompat.checkSelfPermission( context, Manifest.permission.BLUETOOTH_CONNECT);
		DeviceInfo info = new DeviceInfo(false, "#B71C1C", device.getName(), device.getAddress());

		for( Object llaveItem : llaves ) {
			LlaveVirtualVO llave = (LlaveVirtualVO) llaveItem;
			if (!llave.getMacBLECandado().equals(device.getAddress()))
				continue;

			info.setSite ( llave.getCodigoSite() );
			if (llave.getLlave() != null)
			{
				info.setHasKey(true);
				info.setColor( "#1B5E20" );

				break;
			}
		}

		return info;
	}

	/**
	 * As with loadLlavesByOrden, a failure shows a toast, calls finishAffinity and yields null.
	 */
	private ArrayList loadSavedLlaves()
	{
		ArrayList result;

		try
		{
			result = LockKeyStorage.loadAllKeys( IdentificacionActivity.this );
		}
		catch( Exception e )
		{
			Toast.makeText( IdentificacionActivity.this, "Error al obtener las llaves guardadas", Toast.LENGTH_SHORT ).show();
			this.finishAffinity();
			result = null;
		}

		return result;
	}

	/**
	 * Ignores results once scanning has stopped, as well as unnamed or already listed devices.
	 * Every new named device goes into listAdapter, and only matching names reach the grid with an
	 * icon and lock type.
	 */
	void addScannedDevice( BluetoothDevice device )
	{
		if( !scanning ) {
			return;
		}

		ContextCompat.checkSelfPermission( this, Manifest.permission.BLUETOOTH_CONNECT);

		if( device.getName() != null && !scannedDevices.contains( device ) )
		{
			Log
				.e(
					"IdentificacionActivity",
					"Se añade dispositivo al listado: "
						+ device.getAddress()
						+ ", "
						+ ( (device.getName() != null) ? device.getName() : "Sin nombre" )
				);

			scannedDevices.add(device);
			listAdapter.addDevice(device);
			listAdapter.notifyDataSetChanged();
			// Only names starting CALDAREX, ICAT or CAT reach the grid.
			if( device.getName().startsWith( "CALDAREX" ) || device.getName().startsWith("ICAT") || device.getName().startsWith("CAT") )
			{
				DeviceInfo deviceInfo = buildDeviceInfo(device);

				ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);

				// Model prefix: the part before the only '-' in the name
				String prefix = null;
				// Dashes are counted by the length lost when they are removed: "ICAT5B2-0001"
				// loses one, giving prefix "ICAT5B2", the cylinder icon and CILINDRO. Names with
				// zero or several dashes keep prefix null and take the default.
				if (device.getName() != null && (device.getName().length() - device.getName().replace("-", "").length()) == 1)
					prefix = device.getName().substring(0, device.getName().indexOf('-'));
				LockType lockType = LockType.CANDADO;

				int icon;
				switch (prefix != null ? prefix : ""){
					case "ICAT5B0":
						icon = DrawableIds.iconCandado;
						lockType = LockType.CANDADO;
						break;

					case "ICAT5B2":
						icon = DrawableIds.iconCilindro;
						lockType = LockType.CILINDRO;
						break;

					case "ICAT5B5":
						icon = DrawableIds.iconDepositoLlaves;
						lockType = LockType.DEPOSITO_LLAVES;
						break;

					case "ICAT5B6":
						icon = DrawableIds.iconCerraduraElectrica;
						lockType = LockType.CERRADURA_ELECTRICA;
						break;

					case "ICAT5C2":
						icon = DrawableIds.iconMedioCilindro;
						lockType = LockType.MEDIO_CILINDRO;
						break;

					case "ICAT5C3":
						icon = DrawableIds.iconLectorWiegand;
						lockType = LockType.LECTOR_WIEGAND;
						break;

					default:
						icon = DrawableIds.iconCandado;
						lockType = LockType.CANDADO;
						break;
				}

				// Alta items carry the BluetoothDevice that onDeviceSelected connects to and never
				// auto-connect; other items carry the site, address, key state and lock type.
				if (altaMode) {
					devices.add(new DeviceItem(device, icon));
				} else {
					DeviceItem deviceItem = new DeviceItem(deviceInfo.site, device.getAddress(), icon, "#FFFFFF", deviceInfo.hasKey, deviceInfo.color);
					deviceItem.setLockType(lockType);
					devices.add(deviceItem);
					if (autoConnect && deviceItem.hasKey) {
						// Electric locks and Wiegand readers defer selection by 3 s. Each new one
						// resets the timer, so autoConnectDevices runs 3 s after the last such
						// device. Other keyed types connect 2 s later.
						if (lockType.equals(LockType.CERRADURA_ELECTRICA) || lockType.equals(LockType.LECTOR_WIEGAND)) {
							autoConnectHandler.removeMessages(0);
							autoConnectHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									autoConnectDevices();
								}
							}, 3000);
						} else {
							autoConnectHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									connectItem(deviceItem);
								}
							}, 2000);
						}
					}
				}

				deviceAdapter.refreshItems();
			}

		}
	}

	/**
	 * The generic EVENTO_BluetoothLeService action carries its event name in the EVENTO_MSG extra,
	 * which onReceive checks alongside the action.
	 */
	private static IntentFilter buildIntentFilter()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction( "com.example.bluetooth.le.ACTION_GATT_CONNECTED" );
		intentFilter.addAction( "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED" );
		intentFilter.addAction( "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED" );
		intentFilter.addAction( "com.example.bluetooth.le.ACTION_DATA_AVAILABLE" );
		intentFilter.addAction( "android.bluetooth.device.action.ACL_DISCONNECTED" );
		intentFilter.addAction( "com.example.bluetooth.le.GATT_ERROR" );
		intentFilter.addAction( "EVENTO_BluetoothLeService" );

		return intentFilter;
	}

	/**
	 * Stops scanning, clears the previous firmware and battery values, and binds the service so
	 * that onServiceConnected connects. If the service is still bound, no binding happens and
	 * nothing connects, so it must be unbound first, as disconnectAndReset does.
	 */
	public void connectToDeviceAddress(BluetoothDevice device) {
		deviceAddress = device.getAddress();
		setScanning( false );
		firmwareVersion = null;
		batteryLevel = 0;
		connectionState = LockConnectionState.CONECTANDO;
		connecting = true;

		try
		{
			startBleService();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onDeviceSelected( DeviceItem item )
	{
		// Cancels any progress dialog and the earlier order-check flag. In alta mode, the device
		// is connected over GATT to read its data; otherwise the stored orders are searched with
		// no connection.
		dismissProgress();
		checkingOrdenes = false;

		if( altaMode )
		{
			selectedMac = item.device.getAddress();
			ContextCompat.checkSelfPermission( this, Manifest.permission.BLUETOOTH_CONNECT );
			deviceName = item.device.getName();
			showProgress( getResources().getString( ResourceIds.connectingMessage ) );
			connectToDeviceAddress( item.device );
		}
		else
		{
			connectItem( item );
		}
	}

	@Override
	public boolean onSupportNavigateUp()
	{
		finish();
		return true;
	}

	@Override
	public ActionMode onWindowStartingSupportActionMode( ActionMode.Callback callback ) {
		return null;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop unregistered the receiver (while the alta or order screen was showing, or the app
		// was in the background), so it is registered again here.
		if( Build.VERSION.SDK_INT >= 33 ) {
			registerReceiver( bleReceiver, buildIntentFilter(), RECEIVER_NOT_EXPORTED );
		}
		else {
			registerReceiver( bleReceiver, buildIntentFilter() );
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {

		// Request code 1 is the Bluetooth enable prompt from onResume, and refusing it finishes
		// the activity. Codes 2 and 3, the alta and order screens, only dismiss progress.
		if( requestCode == 1 && resultCode == RESULT_CANCELED ) {
			finish();

			return;
		}

		dismissProgress();
		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( LayoutIds.identificacionActivity );

		getSupportActionBar().setDisplayHomeAsUpEnabled( true );


		// The bundle is optional; without it, altaMode stays false and sessionId stays empty.
		Bundle b = getIntent().getBundleExtra("bundle");

		if( b != null ) {
			altaMode = b.getBoolean("esAlta", false);
			sessionId = b.getString("idSesion");
		}

		progressDialog = new ProgressDialog( this );

		scanHandler = new Handler();

		swipeRefresh = findViewById( ViewIds.swipeRefresh );
		swipeRefresh.setOnRefreshListener( this );
		swipeRefresh.setColorSchemeResources( android.R.color.holo_blue_bright );
		scannedDevices = new ArrayList<>();
		ordenesCandado = new ArrayList<>();
		// Check whether BLE is supported on the device.
		if( !getPackageManager().hasSystemFeature( PackageManager.FEATURE_BLUETOOTH_LE ) ) {
			Toast.makeText( this, ResourceIds.bleNotSupported, Toast.LENGTH_SHORT ).show();
			finish();
		}

		dialog = new Dialog( context );
		dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
		dialog.setContentView( LayoutIds.ordenDialog );
		//Seteando width windows a todo el largo del celular
		dialog.getWindow().setLayout( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		//Cargando controles del spinner
		spinner = dialog.findViewById( ViewIds.ordenSpinner );
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService( Context.BLUETOOTH_SERVICE );
		bluetoothAdapter = bluetoothManager.getAdapter();

		// bluetoothAdapter will be null if Bluetooth is not supported on this device.
		if( bluetoothAdapter == null ) {
			Toast.makeText( this, ResourceIds.bleNotSupported, Toast.LENGTH_SHORT ).show();
			finish();

			return;
		}

		bleScanner = bluetoothAdapter.getBluetoothLeScanner();
		scanSettings =
				new ScanSettings.Builder()
						.setScanMode( ScanSettings.SCAN_MODE_LOW_LATENCY )
						.build();
		// An empty filter list reports every device; addScannedDevice does the name filtering.
		scanFilters = new ArrayList();

		recyclerView = findViewById(ViewIds.deviceList);
		devices = new ArrayList<DeviceItem>();
		deviceAdapter = new DeviceAdapter(this, devices, this);
		recyclerView.setAdapter(deviceAdapter);

		int columnWidth = 500;
		AutoFitGridLayoutManager layoutManager = new AutoFitGridLayoutManager(this, columnWidth);
		recyclerView.setLayoutManager(layoutManager);
		// This second manager replaces the auto-fit one, so the grid has a fixed two columns.
		GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(mLayoutManager);



		if( Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU ) {
			// This covers the first launch; onStop removes the receiver and onRestart adds it
			// back.
			registerReceiver( bleReceiver, buildIntentFilter(), RECEIVER_NOT_EXPORTED );
		}
		else {
			registerReceiver( bleReceiver, buildIntentFilter() );
		}


		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to true when the preference was never set.
		autoConnect = prefs.getBoolean(getString(ResourceIds.autoConnectKey), true);

		try {
			// A loading failure leaves an empty order list, so order lookups then find nothing.
			ordenes = loadOrdenes();
		} catch (Exception e) {
			e.printStackTrace();
			ordenes = new ArrayList<>();
			Toast.makeText( IdentificacionActivity.this, "Error al obtener las órdenes guardadas", Toast.LENGTH_SHORT ).show();
		}
		try {
			// loadSavedLlaves handles its own errors and may return null after finishAffinity.
			llaves = loadSavedLlaves();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		getMenuInflater().inflate( MiscIds.identificacionMenu, menu );
		// These items are cached for updateOptionsMenu and restartScan, which null-check them
		// because they can run before the menu exists.
		menuRefresh = menu.findItem( ViewIds.menuRefresh );
		menuStop = menu.findItem( ViewIds.menuStop );
		menuProgress = menu.findItem( ViewIds.menuProgress );

		if( !scanning ) {
			menuStop.setVisible( false );
			menuRefresh.setVisible( true );
			menuProgress.setActionView( null );
		} else {
			menuStop.setVisible( true );
			menuRefresh.setVisible( false );
			menuProgress.setActionView( LayoutIds.scanProgress );
		}
		return true;
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// The back key is consumed and leads up to the parent; other keys return false without
		// reaching super.
		if( ( keyCode == KeyEvent.KEYCODE_BACK ) ) {
			navigateUp();
			return true;
		}

		return false;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// Home and any unrecognised item both navigate up.
		int id = item.getItemId();

		// if/else: the menu ids are not constant expressions, so they cannot be case labels.
		if( id == android.R.id.home ) {
				navigateUp();
		}
		else if( id == ViewIds.menuRefresh ) {
				restartScan();
		}
		else if( id == ViewIds.menuStop ) {
				setScanning( false );
		}
		else {
				navigateUp();
		}

		return true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops scanning, cancels the pending scan start and the 10 s timer, and drops the binding
		// and the progress dialog.
		setScanning(false);
		scanHandler.removeMessages(0);
		listAdapter.clear();
		disconnectAndReset();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Ensures bluetooth is enabled on the device
		if( !bluetoothAdapter.isEnabled() ) {
			Intent enableBtIntent = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE );
			// Below Android 12 the prompt needs no runtime permission; from 12 on, it is shown
			// only when BLUETOOTH_CONNECT is granted.
			if( Build.VERSION.SDK_INT < Build.VERSION_CODES.S
					|| ContextCompat.checkSelfPermission( this, Manifest.permission.BLUETOOTH_CONNECT ) == PackageManager.PERMISSION_GRANTED )
				startActivityForResult( enableBtIntent, 1 );
		}
		// Recreated on every resume; it must exist before the scan posted below reaches
		// restartScan.
		listAdapter = new ScannedDeviceAdapter( getBaseContext() );

		// Scanning starts 1 s later; onPause cancels it with the scan messages.
		scanHandler.postDelayed( new Runnable()
		{
			@Override
			public void run()
			{
				restartScan();
			}
		}, 1000 );

		// Keeps autoConnect in step with preference edits through onSharedPreferenceChanged.
		registerPrefListener();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		setScanning(false);
		//Stop Scanning
		scanHandler.removeMessages(0);
		listAdapter.clear();
		disconnectAndReset();

		// unregisterBleReceiver acts only when receiverRegistered is set; the direct call removes
		// the activity's own registration.
		try
		{
			unregisterBleReceiver( bleReceiver );
			unregisterReceiver( bleReceiver );
		}
		catch( IllegalArgumentException e )
		{
			// Receiver was not registered
		}
	}



	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		navigateUp();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the auto-connect key matters, and it is compared ignoring case.
		if (key.equalsIgnoreCase(getString(ResourceIds.autoConnectKey))) {
			autoConnect = sharedPreferences.getBoolean(key, true);
		}
	}

	private void registerPrefListener() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	private void navigateUp() {
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		NavUtils.navigateUpTo(this, upIntent);
	}

	/**
	 * Disabling also cancels a deferred auto-connect. Either way the pending timed stop is dropped;
	 * enabling posts a new one. A new callback is created only on enable, so stopScan always
	 * receives the instance that startScan got.
	 */
	private void setScanning(boolean enable) {
		scanHandler.removeMessages(0);
		if (!enable) {
			autoConnectHandler.removeMessages(0);
		}
		// The scanner is null while Bluetooth is off; it is taken once Bluetooth is on (onResume
		// after the enable prompt), and until then nothing is scanned.
		if (bleScanner == null) {
			bleScanner = bluetoothAdapter.getBluetoothLeScanner();
			if (bleScanner == null) return;
		}
		if (enable) {
			// When the run fires, the scan stops and restartScan begins a new cycle that clears
			// the lists, so scanning repeats until it is disabled.
			scanHandler.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					scanning = false;
					ContextCompat.checkSelfPermission( context, Manifest.permission.BLUETOOTH_SCAN);
					bleScanner.stopScan(scanCallback);
					updateOptionsMenu();
					restartScan();
				}
			},
			//Stop scanning after 10 seconds
					10000);
			scanning = true;
			scanCallback = new ScanResultCallback( this );
			bleScanner.startScan( scanFilters, scanSettings, scanCallback );
		} else {
			scanning = false;
			bleScanner.stopScan(scanCallback);
		}
		updateOptionsMenu();
	}

	/**
	 * The 10 s timeout is a what-0 message, so cancelProgressTimeout removes it. Each call creates
	 * a new non-cancelable dialog and stores it in the static field.
	 */
	private void showProgress(CharSequence charSequence) {
		progressHandler.postDelayed(new Runnable() {
			public void run() {
				dismissProgress();
				updateOptionsMenu();
			}
		}, 10000L);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(charSequence);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				// Returning false leaves key handling to the dialog, which setCancelable(false)
				// keeps from closing on back.
				return false;
			}
		});
		progressDialog.show();
	}

	/**
	 * Applies the same visibility rules as onCreateOptionsMenu to the cached items; errors are
	 * only logged.
	 */
	private void updateOptionsMenu() {
		try
		{
			if( !scanning )
			{
				if( menuStop != null )
				{
					menuStop.setVisible( false );
				}

				if( menuRefresh != null )
				{
					menuRefresh.setVisible( true );
				}

				if( menuProgress != null )
				{
					menuProgress.setActionView( null );
				}
			}
			else
			{
				if( menuStop != null )
				{
					menuStop.setVisible( true );
				}

				if( menuRefresh != null )
				{
					menuRefresh.setVisible( false );
				}

				if( menuProgress != null )
				{
					menuProgress.setActionView( LayoutIds.scanProgress );
				}
			}
		}
		catch( Exception e )
		{
			Log.e( "IdentificacionActivity", "onPrepareOptionsMenu error" );
			Log.e( "IdentificacionActivity", "e: " + e.getMessage() );
		}
	}

}
