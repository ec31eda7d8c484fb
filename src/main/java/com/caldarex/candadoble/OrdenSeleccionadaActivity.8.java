package com.caldarex.candadoble;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import app.connector.BleConnector;
import app.constants.BleUuids;
import app.lock.status.OperationResult;
import app.lock.status.SystemState;
import app.logtype.AlertDialogs;
import app.logtype.LockConnectionState;
import app.logtype.LockEventType;
import app.logtype.LogEntryType;
import app.model.LockType;
import app.model.OpenStatus;
import app.model.RequestStatus;
import app.net.ClientSession;
import app.provider.LlavesProvider;
import app.storage.NotificationFileStore;
import com.caldarex.candadoble.objects.LogCerradura;
import com.caldarex.candadoble.objects.Notificacion;
import com.caldarex.candadoble.restclient.RestClient;
import com.caldarex.candadoble.restclient.RestClientFactory;
import com.caldarex.comunicaciones.ble.BluetoothLeService;
import com.caldarex.vo.estacionbase.CandadoVO;
import com.caldarex.vo.estacionbase.EstacionBaseCandadosVO;
import com.caldarex.vo.estacionbase.LlaveVirtualVO;
import com.caldarex.vo.estacionbase.LogCerraduraVO;
import com.caldarex.vo.estacionbase.NotificacionAccesoVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Activity para el manejo de una orden de trabajo seleccionada y sus
 * candados vía Bluetooth Low Energy (BLE).
 */
public class OrdenSeleccionadaActivity extends AppCompatActivity {

	/**
	 * These static fields are shared by all instances of the activity and outlive any single one
	 * of them.
	 */
	private static ListView candadoList;
	private static ListView listView;
	private static CandadoVO candado;
	public static BleConnector bleConnector;
	private static ClientSession clientSession;
	private static String imei;
	private static String candadoSuffix;
	public static OrdenTrabajoAppVO ordenTrabajo = null;
	public static EstacionBaseCandadosVO estacionBase = null;
	public static LlaveVirtualVO llaveVirtualActual = null;
	private static final int greenColor = Color.rgb(0, 128, 0);
	private static RestClient restClient = new RestClient();
	public static final UUID lockServiceUuid = UUID.fromString(BleUuids.LOCK_SERVICE);
	private LlaveVirtualVO llaveVirtual;
	private Dialog dialog;
	View layoutInfo;
	View detailContainer;
	private LocationTracker locationListener;
	private TextView estadoText;
	private BluetoothLeService bleService;
	private TextView listHeaderText;
	private boolean abriendo;
	ArrayList ordenesTrabajo;
	private String host;
	private int port;
	private boolean secureConnection;
	private String token;
	private OperationResult operationResult;
	private ArrayList pendientesSabotaje;
	private ArrayList pendientesOrden;
	private TextView infoText;
	private TextView candadoNameText;
	private TextView detalleText;
	private ImageView lockImage;
	private TextView statusText;
	ImageView batteryImage;
	Bitmap batteryFullBitmap;
	Bitmap batteryMediumBitmap;
	Bitmap batteryLowBitmap;
	SharedPreferences preferences;
	final Context context;
	Handler handler;
	private boolean conectado;
	private OpenStatus estadoCerradura;
	private boolean mostrandoDetalle;
	private boolean ordenEnviada;
	private LockEventType resultado;
	private boolean bleActivo;
	private String versionFw;
	private String codigoProducto;
	private boolean firmwareSerieA;
	private Integer indiceAcceso;
	private Integer indiceLogAcceso;
	byte[] bufferDatos;
	private String datoRecibido;
	private String datosAcumulados;
	private BluetoothGattCharacteristic caracteristicaRespuesta;
	private BluetoothGattCharacteristic caracteristicaOrden;
	private BluetoothGattCharacteristic caracteristicaLogs;
	private BluetoothGattCharacteristic caracteristicaSabotaje;
	private LockConnectionState estadoConexion;
	private int reintentos;
	private boolean servicioVinculado;
	private boolean esperandoDatos;
	private boolean listaHabilitada;
	private boolean puertaAbiertaAceptada;
	private String lastMessage;
	Calendar fechaEvento;
	Calendar fechaFin;
	private boolean avisoPendiente;
	int intentos;
	private boolean procesoActivo;
	ServiceConnection serviceConnection;
	private BluetoothAdapter.LeScanCallback leScanCallback;
	private AdapterView.OnItemClickListener llaveClickListener;

	/**
	 * Copia el resultado del último evento del candado seleccionado a las
	 * órdenes de trabajo en memoria y al propio candado.
	 */
	private void updateCandadoFromEvent() {
		Iterator iterator = ordenesTrabajo.iterator();
		while (iterator.hasNext()) {
			for (EstacionBaseCandadosVO estacion : ((OrdenTrabajoAppVO) iterator.next()).getCandados()) {
				for (int i = 0; i < estacion.getCandados().size(); i++) {
					// Locks are matched by id across every order and station, so each copy of the
					// same lock is updated, not just the first. candado, resultado and fechaEvento
					// must be set before this runs, because switching on a null enum throws.
					if (estacion.getCandados().get(i).getId().equals(candado.getId())) {
						// The statements after this labelled block run for every event, including
						// the ones that leave it early with break. So the status date, battery,
						// product code and firmware are copied even when the lock state and log
						// indices are left alone.
						actualizacion: {
							CandadoVO seleccionado;
							OpenStatus nuevoEstado;
							switch (resultado) {
								case APERTURA_CORRECTA: {
									CandadoVO encontrado = estacion.getCandados().get(i);
									nuevoEstado = OpenStatus.ABIERTA;
									encontrado.setEstadoCerradura(nuevoEstado);
									estacion.getCandados().get(i).setFechaUltimoLog(fechaEvento.getTime());
									estacion.getCandados().get(i).setIndiceAcceso(indiceAcceso);
									estacion.getCandados().get(i).setIndiceLogAcceso(indiceLogAcceso);
									onAperturaCorrecta();
									seleccionado = candado;
									break;
								}
								case CIERRE_CORRECTO: {
									CandadoVO encontrado = estacion.getCandados().get(i);
									nuevoEstado = OpenStatus.CERRADA;
									encontrado.setEstadoCerradura(nuevoEstado);
									estacion.getCandados().get(i).setFechaUltimoLog(fechaEvento.getTime());
									estacion.getCandados().get(i).setIndiceAcceso(indiceAcceso);
									estacion.getCandados().get(i).setIndiceLogAcceso(indiceLogAcceso);
									onCierreCorrecto();
									seleccionado = candado;
									break;
								}
								case OPERACION_WIEGAND:
									estacion.getCandados().get(i).setFechaUltimoLog(fechaEvento.getTime());
									estacion.getCandados().get(i).setIndiceAcceso(indiceAcceso);
									estacion.getCandados().get(i).setIndiceLogAcceso(indiceLogAcceso);
									onCierreCorrecto();
									seleccionado = candado;
									nuevoEstado = OpenStatus.ABIERTA;
									break;
								// An unconfirmed open or close changes neither the lock state nor
								// the access indices. Only the shared fields below the block are
								// written.
								case APERTURA_SIN_CONFIRMACION:
								case CIERRE_SIN_CONFIRMACION:
									break actualizacion;
								default:
									// Cualquier otro evento se registra como sabotaje
									estacion.getCandados().get(i).setFechaUltimoSabotaje(fechaEvento.getTime());
									// The sabotage fields get the same indiceAcceso and
									// indiceLogAcceso values that the access fields use for the
									// other events.
									estacion.getCandados().get(i).setIndiceSabotaje(indiceAcceso);
									estacion.getCandados().get(i).setIndiceLogSabotaje(indiceLogAcceso);
									candado.setFechaUltimoSabotaje(fechaEvento.getTime());
									candado.setIndiceSabotaje(indiceAcceso);
									candado.setIndiceLogSabotaje(indiceLogAcceso);
									break actualizacion;
							}
							// Every case that reaches this line sets seleccionado to candado, so
							// the selected lock ends in the same state as its matching copies in
							// the order list.
							seleccionado.setEstadoCerradura(nuevoEstado);
							candado.setFechaUltimoLog(fechaEvento.getTime());
							candado.setIndiceAcceso(indiceAcceso);
							candado.setIndiceLogAcceso(indiceLogAcceso);
						}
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
		// Saving and refreshing happen once, after the whole scan, even when no lock matched.
		guardarOrdenes();
		refrescarLista();
	}

	private void clearReceivedData() {
		datoRecibido = "";
		datosAcumulados = "";
	}

	/**
	 * Descarta la última notificación guardada si es una apertura sin
	 * confirmación y vuelve a guardar las restantes.
	 */
	private void descartarAperturaSinConfirmacion() {
		NotificationFileStore store = new NotificationFileStore(getFilesDir().getPath());
		List<Notificacion> list = store.readAll();
		// Only the newest notification is checked, by prefix match on the event code. Older
		// unconfirmed openings stay in the list.
		if (list.size() != 0 && list.get(list.size() - 1).getEvento()
				.startsWith(LockEventType.APERTURA_SIN_CONFIRMACION.getCodigo())) {
			list.remove(list.size() - 1);
			// The store is cleared only when an entry was dropped. If that leaves the list empty,
			// the store stays cleared and nothing is written back.
			store.clear();
		}
		if (list.size() != 0) {
			List<Notificacion> restantes = new ArrayList<>();
			for (Notificacion notificacion : list) {
				restantes.add(notificacion);
			}
			store.writeAll(restantes);
		}
	}

	static void setBleService(OrdenSeleccionadaActivity activity, BluetoothLeService service) {
		activity.bleService = service;
	}

	private void solicitarLockOpened() {
		datoRecibido = "";
		if (caracteristicaRespuesta != null) {
			// The state is set before the write so that the reply is read as the LOCKOPENED
			// answer. The 50 ms sleep blocks the calling thread. When the characteristic is null,
			// only datoRecibido is reset.
			estadoConexion = LockConnectionState.ESPERANDO_RESPUESTA_LOCKOPENED;
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			writeCharacteristic(caracteristicaRespuesta, 3);
		}
	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		// These action strings have to match the ones broadcast for GATT events. ACL_DISCONNECTED
		// is the platform's own action.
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
		if (servicioVinculado) {
			// The flag is cleared before unbinding, so a second call does nothing instead of
			// unbinding a connection that is no longer bound.
			servicioVinculado = false;
			getApplicationContext().unbindService(connection);
		}
	}

	static void setOperationResult(OrdenSeleccionadaActivity activity, OperationResult result) {
		activity.operationResult = result;
	}

	private void leerLogsSabotaje() {
		// Pending sabotage entries are saved even when the sabotage characteristic is missing and
		// no read is sent.
		if (!pendientesSabotaje.isEmpty()) {
			LlavesProvider.guardarPendientes(context, pendientesSabotaje);
		}
		if (caracteristicaSabotaje != null) {
			estadoConexion = LockConnectionState.LEYENDO_LOGS_SABOTAJE;
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			logEvent(LogEntryType.ESTADO, getResources().getString(R.string.estado_leyendo_sabotajes));
			writeCharacteristic(caracteristicaSabotaje, 3);
		}
	}

	private void showInfo(String message) {
		AlertDialogs.showInfo(this, message);
	}

	/**
	 * Alterna entre la lista de la orden y el detalle del candado.
	 */
	private void setDetailVisible(boolean visible) {
		mostrandoDetalle = visible;
		// 8 is View.GONE and 0 is View.VISIBLE. Going back to the list also reattaches the item
		// listener and resets the adapter.
		if (visible) {
			layoutInfo.setVisibility(8);
			detailContainer.setVisibility(0);
		} else {
			layoutInfo.setVisibility(0);
			detailContainer.setVisibility(8);
			candadoList.setOnItemClickListener(llaveClickListener);
			getListaPrincipal().setAdapter(getCommandHandler());
		}
	}

	static void setBleActivo(OrdenSeleccionadaActivity activity, boolean activo) {
		activity.bleActivo = activo;
	}

	/**
	 * Envía la orden de apertura o cierre y pide a continuación la respuesta
	 * del candado.
	 */
	private void enviarOrden() {
		if (!pendientesOrden.isEmpty()) {
			LlavesProvider.guardarPendientes(context, pendientesOrden);
		}
		if (caracteristicaOrden != null) {
			// The state moves to ESPERANDO_RESPUESTA_ORDEN straight after the write. ordenEnviada
			// is set only once the write call has returned. The 800 ms sleep blocks the calling
			// thread before the reply is requested.
			estadoConexion = LockConnectionState.ENVIANDO_ORDEN;
			int mensaje;
			if (abriendo) {
				mensaje = R.string.estado_enviando_apertura;
			} else {
				mensaje = R.string.estado_enviando_cierre;
			}
			logEvent(LogEntryType.ESTADO, getResources().getString(mensaje));
			writeCharacteristic(caracteristicaOrden, 2);
			ordenEnviada = true;
			estadoConexion = LockConnectionState.ESPERANDO_RESPUESTA_ORDEN;
			try {
				Thread.sleep(800L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			logEvent(LogEntryType.ESTADO, getResources().getString(R.string.estado_esperando_respuesta));
			writeCharacteristic(caracteristicaRespuesta, 3);
		}
	}

	private void showVirtualKey(LlaveVirtualVO llave) {
		getListaPrincipal().setEnabled(false);
		Iterator<EstacionBaseCandadosVO> iterator = ordenTrabajo.getCandados().iterator();
		while (iterator.hasNext()) {
			for (CandadoVO candadoVO : iterator.next().getCandados()) {
				// The match is by BLE MAC, and the last match wins. If nothing matches, candado
				// keeps the lock from the previous call.
				if (llave.getMacBLECandado().equals(candadoVO.getMac())) {
					candado = candadoVO;
				}
			}
		}
		detalleText.setText("");
		setDetailVisible(true);
		// Electric locks and Wiegand readers are shown without starting a scan.
		if (candado != null && candado.getTipoEquipo() != LockType.CERRADURA_ELECTRICA
				&& candado.getTipoEquipo() != LockType.LECTOR_WIEGAND) {
			setScanning(true, "mostrar detalle llave");
		}
		llaveVirtual = llave;
		if (!conectado && candado != null) {
			// While disconnected, the stored battery level is cleared so that a stale value is not
			// drawn.
			candado.setNivelBateria(null);
		}
		if (candado != null) {
			candadoNameText.setText(candado.getNombre());
			String serieFirmware = candado.getVersionFW().substring(0, 1);
			if (candado.getTipoEquipo() == LockType.CERRADURA_ELECTRICA && serieFirmware.equals("A")) {
				// firmwareSerieA is only ever set to true here. resetScreen sets it back to false.
				firmwareSerieA = true;
			}
			if (candado.getNivelBateria() != null) {
				// The level is truncated to an integer before the thresholds are applied. A stored
				// 3 shows the full icon, and a 2 shows the low icon. The medium band is 2.4 up to
				// 2.55.
				double nivel = (float) candado.getNivelBateria().intValue();
				Bitmap bateria;
				if (nivel >= 2.55) {
					bateria = batteryFullBitmap;
				} else if (nivel < 2.55 && nivel >= 2.4) {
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
					iniciarConexion();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				refreshStatusView();
			}
		}
		if (!statusText.equals(R.string.estado_conexion_fallida)
				&& !statusText.equals(R.string.estado_fuera_de_rango) && !conectado) {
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
		// When sinConfirmacion is true, the event is always APERTURA_SIN_CONFIRMACION, whether the
		// lock was opening or closing. It is recorded before the dialog appears.
		resultado = abriendo ? LockEventType.FALLO_APERTURA : LockEventType.FALLO_CIERRE;
		if (sinConfirmacion) {
			resultado = LockEventType.APERTURA_SIN_CONFIRMACION;
		}
		registrarEvento();
		AlertDialog alert;
		String textoBoton;
		DialogInterface.OnClickListener listener;
		// avisoPendiente is used up by the first failure after it is set, and only that failure
		// shows the retry message.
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
					OrdenSeleccionadaActivity.cerrarTrasError(OrdenSeleccionadaActivity.this);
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
					OrdenSeleccionadaActivity.cerrarTrasError(OrdenSeleccionadaActivity.this);
				}
			};
		}
		// -1 is DialogInterface.BUTTON_POSITIVE. Because the dialog cannot be cancelled, this
		// button is the only way to close it.
		alert.setButton(-1, textoBoton, listener);
		alert.setIcon(R.drawable.icono_error);
		alert.setCancelable(false);
		alert.show();
	}

	static void setEstadoConexion(OrdenSeleccionadaActivity activity, LockConnectionState estado) {
		activity.estadoConexion = estado;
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
		// restClient is static, so this setup is shared by every instance of the activity. Only
		// restClient gets the token, and clientSession is built from the same protocol, host and
		// port.
		restClient.setBaseUrl(protocolo + host + ":" + port + "/restws/webresources/");
		restClient.setToken(token);
		new RestClientFactory();
		RestClientFactory.setProtocol(secureConnection ? "https://" : "http://");
		RestClientFactory.setHost(host);
		RestClientFactory.setPort(port);
		clientSession = RestClientFactory.build();
	}

	private void showWarning(String message) {
		AlertDialogs.showWarning(this, message);
	}

	private void resetScreen() {
		// Firmware and product code are cleared so that the next lock does not inherit them.
		// updateCandadoFromEvent copies them only when they are non-null.
		resetConexion();
		setDetailVisible(false);
		getListaPrincipal().setEnabled(true);
		listaHabilitada = true;
		infoText.setText("");
		versionFw = null;
		firmwareSerieA = false;
		codigoProducto = null;
		operationResult = null;
	}

	static void setOrdenEnviada(OrdenSeleccionadaActivity activity, boolean enviada) {
		activity.ordenEnviada = enviada;
	}

	private void continuarSincronizacion() {
		procesarSiguientePaso();
	}

	private void showCandadoList() {
		listHeaderText.setVisibility(0);
		getListaPrincipal().setVisibility(0);
		getCommandHandler().notifyDataSetChanged();
		setListViewHeightToContent(getListaPrincipal());
	}

	static void setPuertaAbiertaAceptada(OrdenSeleccionadaActivity activity, boolean aceptada) {
		activity.puertaAbiertaAceptada = aceptada;
	}

	private void enviarLogsCerradura(List list, boolean finalizar) {
		ArrayList<LogCerraduraVO> logs = new ArrayList<>();
		// The raw list is cast on each element access, so an element of any other type throws
		// ClassCastException.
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
		subirLogs(logs, finalizar);
	}

	private void showAccessGranted() {
		showCandadoList();
		// The order state is changed in memory only. This method does not save it.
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
		subirNotificaciones(notificaciones, finalizar);
	}

	private void mostrarPuertaAbierta(String message) {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getResources().getString(R.string.atencion)).setCancelable(false).setMessage(message)
				.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// Acceptance is recorded for every lock type, but the SMS is sent only for
						// cylinders and key deposits.
						OrdenSeleccionadaActivity.setPuertaAbiertaAceptada(OrdenSeleccionadaActivity.this, true);
						if (OrdenSeleccionadaActivity.getCandado().getTipoEquipo() == LockType.CILINDRO
								|| OrdenSeleccionadaActivity.getCandado().getTipoEquipo() == LockType.DEPOSITO_LLAVES) {
							OrdenSeleccionadaActivity.sendDoorOpenSms(OrdenSeleccionadaActivity.this, true,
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
		AlertDialogs.showError(this, message);
	}

	/**
	 * Devuelve los cuatro bits bajos del byte.
	 */
	public Byte getLowNibble(byte value) {
		return (byte) (value & 0xf);
	}

	public SystemState parseSystemState(byte value) {
		// Returns SYS_UNK for every input.
		return SystemState.SYS_UNK;
	}

	public SystemState parseSystemStateExt(byte value) {
		return SystemState.SYS_UNK;
	}
}
