package com.caldarex.candadoble;

import adapters.TimeSlotAdapter;
import app.lock.status.OperationResult;
import app.logtype.AesEepromStatus;
import app.logtype.Language;
import app.logtype.LockConnectionState;
import app.logtype.LogEntryType;
import app.model.LockType;
import ble.GattAttributes;
import crypto.AesCipher;
import util.FirmwareVersionParser;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.caldarex.candadoble.objects.LogCerradura;
import com.caldarex.comunicaciones.ble.BluetoothLeService;
import com.caldarex.vo.estacionbase.CandadoVO;
import com.caldarex.vo.estacionbase.EstacionBaseCandadosVO;
import com.caldarex.vo.estacionbase.FranjaHorariaOrdenVO;
import com.caldarex.vo.estacionbase.LlaveVirtualVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Drives the BLE exchange with a lock: reads the session key, reads regular and sabotage logs,
 * then sends the order and waits for its result.
 */
public class OrdenSeleccionadaActivity extends AppCompatActivity {

	public static ProgressDialog progressDialog;
	private static ListView listView;
	private static TimeSlotAdapter timesAdapter;
	private static CandadoVO candado;
	private static String macCandado;
	public static OrdenTrabajoAppVO ordenTrabajo = null;
	public static EstacionBaseCandadosVO estacionBase = null;
	public static LlaveVirtualVO llaveVirtual2 = null;
	public static final UUID buildPaddedCode = UUID.fromString(GattAttributes.RESPONSE_CHARACTERISTIC);
	public static final UUID gattServiceUuid = UUID.fromString(GattAttributes.COMMAND_CHARACTERISTIC);
	public static final UUID candadoServiceUuid = UUID.fromString("de09a000-7142-11e7-8cf7-a6006ad3dba0");
	public static final UUID notifyUuid = UUID.fromString(GattAttributes.LOGS_CHARACTERISTIC);
	public static final UUID lockServiceUuid = UUID.fromString(GattAttributes.COMMAND_CHARACTERISTIC_ALT);
	public static final UUID serviceUuid = UUID.fromString(GattAttributes.SABOTAGE_LOGS_CHARACTERISTIC);
	private CheckBox checkBox;
	Thread workerThread;
	private BluetoothLeService bleService;
	Language idioma;
	private boolean abrirPendiente;
	private String claveOrden;
	private String mensajeEstado;
	private BluetoothAdapter bluetoothAdapter;
	private OperationResult resultadoOperacion;
	private ArrayList logsLeidos;
	private ArrayList listaLogs;
	private ArrayList listaLogsSabotaje;
	private TextView versionText;
	final Context context;
	Handler timeoutHandler;
	private long elapsedTime;
	private long tiempoEvento;
	Handler connectHandler;
	private boolean ordenEnviada;
	private boolean conectado;
	private String versionFw;
	private String estadoOrden;
	private boolean enProceso;
	private Integer pendingCode;
	private Integer pendingValue;
	byte[] bufferDatos;
	private String datosRecibidos;
	private String ultimoLog;
	private String respuestaClave;
	private String currentCommand;
	private BluetoothGattCharacteristic responseCharacteristic;
	private BluetoothGattCharacteristic commandCharacteristic;
	private BluetoothGattCharacteristic logsCharacteristic;
	private BluetoothGattCharacteristic sabotageLogsCharacteristic;
	private LockConnectionState estadoProceso;
	private int repetidas;
	private boolean cerrarPendiente;
	private String nombreLog;
	private String nombreTxt;
	private boolean claveAppCambiado;
	Calendar calendar2;
	private AesEepromStatus eepromStatus;
	private String respuestaApertura;
	private Handler delayHandler;
	private boolean reconectando;
	private boolean aperturaDetectada;
	private boolean aperturaNotificada;
	Byte byteEstado;
	private boolean cancelado;
	private BluetoothAdapter.LeScanCallback leScanCallback;

	// Procesa cada respuesta recibida del candado según el estado actual de la comunicación
	private void onDataReceived(String data) {
		this.datosRecibidos = "";
		if (data != null) {
			this.datosRecibidos = data;
		}
		LockConnectionState estado = this.estadoProceso;
		BluetoothGattCharacteristic siguienteLectura;
		if (estado != LockConnectionState.LEYENDO_CLAVE_ENCRIPT) {
			if (estado == LockConnectionState.LEYENDO_LOGS) {
				// An empty read means the lock has no more entries, so regular logs end and
				// sabotage logs begin.
				if (datosRecibidos.equals("")) {
					finishLogsReading();
					startSabotageLogsReading();
					return;
				}
				// A payload equal to the previous one is dropped without requesting another read.
				if (ultimoLog.equals(datosRecibidos)) {
					return;
				}
				String logHex = ultimoLog = datosRecibidos;
				String logDescifrado;
				try {
					// A log that fails to decrypt becomes an empty string and still goes through
					// parsing and the checks below.
					logDescifrado = FirmwareVersionParser.bytesToHex(AesCipher.decrypt(FirmwareVersionParser.hexToBytes(logHex.replace(" ", "")), bufferDatos));
				} catch (Exception e) {
					e.printStackTrace();
					logDescifrado = "";
				}
				LogCerradura cerradura = parseLogCerradura(logDescifrado, false);
				// logsLeidos holds entries of both kinds with spaces removed, and is cleared only
				// when services are discovered. Seeing an entry again ends the stage.
				if (logsLeidos.contains(ultimoLog.replace(" ", "")) || !isValidCode(logDescifrado)) {
					finishLogsReading();
					startSabotageLogsReading();
					return;
				}
				logsLeidos.add(ultimoLog.replace(" ", ""));
				// El primer registro leído confirma una apertura pendiente
				if (logsLeidos.size() == 1 && abrirPendiente && (cerradura.getEvento().equals("abrir")
						|| cerradura.getEvento().equals("abrirMorse") || cerradura.getEvento().equals("abrirPulsador")
						|| cerradura.getEvento().equals("abrirModbus"))) {
					LockType tipoEquipo = candado.getTipoEquipo();
					if (tipoEquipo != LockType.CERRADURA_ELECTRICA && !aperturaNotificada) {
						aperturaDetectada = true;
					}
					// An electric lock never sets aperturaDetectada, and it confirms the pending
					// open only while enProceso is set.
					if (candado.getTipoEquipo() != LockType.CERRADURA_ELECTRICA || enProceso) {
						abrirPendiente = false;
						onLockOpened();
						refreshView();
					}
				}
				// Once the lock has a last-log date, the first entry not pending upload stops the
				// reading.
				if (candado.getFechaUltimoLog() != null && !cerradura.isPendienteCargarEnServidor()) {
					finishLogsReading();
					startSabotageLogsReading();
					return;
				}
				// "Nada" entries are not stored but still advance to the next read.
				if (!cerradura.getEvento().equals("Nada")) {
					listaLogs.add(cerradura);
				}
				restartTimeout();
				siguienteLectura = this.logsCharacteristic;
			} else if (estado == LockConnectionState.LEYENDO_LOGS_SABOTAJE) {
				if (datosRecibidos.equals("")) {
					finishSabotageLogsReading();
					sendLogs();
					return;
				}
				if (ultimoLog.equals(datosRecibidos)) {
					return;
				}
				String logHex = ultimoLog = datosRecibidos;
				String logDescifrado;
				try {
					logDescifrado = FirmwareVersionParser.bytesToHex(AesCipher.decrypt(FirmwareVersionParser.hexToBytes(logHex.replace(" ", "")), bufferDatos));
				} catch (Exception e) {
					e.printStackTrace();
					logDescifrado = "";
				}
				LogCerradura cerradura = parseLogCerradura(logDescifrado, true);
				if (logsLeidos.contains(ultimoLog.replace(" ", ""))) {
					finishSabotageLogsReading();
					sendLogs();
					return;
				}
				logsLeidos.add(ultimoLog.replace(" ", ""));
				// Here validity is tested only when the lock has a last-sabotage date; otherwise
				// every new entry is read.
				if (candado.getFechaUltimoSabotaje() != null && (!cerradura.isPendienteCargarEnServidor() || !isValidCode(logDescifrado))) {
					finishSabotageLogsReading();
					sendLogs();
					return;
				}
				if (!cerradura.getEvento().equals("Nada")) {
					listaLogsSabotaje.add(cerradura);
				}
				restartTimeout();
				siguienteLectura = sabotageLogsCharacteristic;
			} else if (estado == LockConnectionState.ESPERANDO_RESPUESTA_RESET) {
				// A reply equal to the key response means the lock hasn't answered yet, so the
				// response characteristic is read again. An empty reply returns without a new
				// read.
				if (!datosRecibidos.equals(respuestaClave)) {
					if (datosRecibidos.equals("")) {
						return;
					}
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
				if (!datosRecibidos.equals(respuestaClave)) {
					if (datosRecibidos.equals("")) {
						return;
					}
					pendingCode = null;
					pendingValue = null;
					this.resultadoOperacion = decryptResponse(datosRecibidos);
					if (versionFw != null) {
						// versionFw is a letter followed by digits, as parsed when the key was
						// read.
						int version = Integer.valueOf(versionFw.substring(1));
						LockType tipoEquipo = candado.getTipoEquipo();
						if (tipoEquipo == LockType.CANDADO && version >= 5 || candado.getTipoEquipo() != LockType.CANDADO) {
							OperationResult resultado = this.resultadoOperacion;
							if (resultado == OperationResult.OP_KEY_OK) {
								procesarResultadoApertura(resultado);
								respuestaApertura = datosRecibidos;
								// Si no llega la confirmación de apertura a tiempo se fuerza la desconexión
								delayHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										// Fires 11 s later and acts only if the process is still
										// running and closing. The order then counts as sent.
										if (OrdenSeleccionadaActivity.isEnProceso(OrdenSeleccionadaActivity.this)
												&& OrdenSeleccionadaActivity.isCerrando(OrdenSeleccionadaActivity.this)) {
											OrdenSeleccionadaActivity.setDatosRecibidos(OrdenSeleccionadaActivity.this, "");
											OrdenSeleccionadaActivity.setEstadoProceso(OrdenSeleccionadaActivity.this,
													LockConnectionState.DESCONECTANDO);
											OrdenSeleccionadaActivity.setOrderSent(OrdenSeleccionadaActivity.this, true);
											if (OrdenSeleccionadaActivity.getBluetoothService(OrdenSeleccionadaActivity.this) != null) {
												OrdenSeleccionadaActivity.getBluetoothService(OrdenSeleccionadaActivity.this).disconnect();
											}
										}
									}
								}, 11000L);
								waitLockOpened();
								return;
							}
							this.estadoProceso = LockConnectionState.DESCONECTANDO;
							ordenEnviada = true;
							if (bleService != null) {
								bleService.disconnect();
							}
							return;
						}
					}
					// With no parsed version, or CANDADO firmware below 5, any reply ends the
					// session.
					datosRecibidos = "";
					this.estadoProceso = LockConnectionState.DESCONECTANDO;
					ordenEnviada = true;
					if (bleService == null) {
						return;
					}
					logEvent(LogEntryType.ESTADO, "Forzando desconexi\u00f3n...");
					bleService.disconnect();
					return;
				}
				siguienteLectura = responseCharacteristic;
			} else if (estado == LockConnectionState.ESPERANDO_RESPUESTA_LOCKOPENED) {
				// Compared with the reply that started this wait, so a repeat of it is not taken
				// as the confirmation.
				if (!datosRecibidos.equals(respuestaApertura)) {
					if (datosRecibidos.equals("")) {
						return;
					}
					pendingCode = null;
					pendingValue = null;
					OperationResult resultado = decryptResponse(datosRecibidos);
					this.resultadoOperacion = resultado;
					// Only OP_OPEN or OP_KEY_LOCKCLOSED are reported as done; every result
					// disconnects.
					if (resultado == OperationResult.OP_OPEN || resultado == OperationResult.OP_KEY_LOCKCLOSED) {
						cancelRetryMessages();
						processStoredNotifications();
						showEstadoCierre();
						Toast.makeText(this, getResources().getString(R.string.toast_operation_done), Toast.LENGTH_LONG).show();
					}
					this.estadoProceso = LockConnectionState.DESCONECTANDO;
					ordenEnviada = true;
					if (bleService == null) {
						return;
					}
					bleService.disconnect();
					return;
				}
				siguienteLectura = responseCharacteristic;
			} else {
				// Data arriving in any other state is ignored.
				return;
			}
		} else {
			if (datosRecibidos.equals("")) {
				logEvent(LogEntryType.ESTADO, getResources().getString(R.string.status_reading_key));
				writeCharacteristic(responseCharacteristic, 3);
				return;
			}
			// A reply longer than 48 characters carries this header before the encrypted session
			// key. A shorter reply is kept whole as the command data, and bufferDatos is not
			// refreshed.
			if ((respuestaClave = datosRecibidos).length() > 48) {
				// Cabecera: batería (4), versión de firmware (6) y byte de configuración (2)
				String respuesta = respuestaClave.replace(" ", "");
				updateBatteryLevel(respuesta.substring(0, 4));
				// The version is hex-encoded ASCII text whose first letter is dropped before
				// parsing: "413035" gives "A05" and version 5. A non-numeric tail throws
				// NumberFormatException.
				int version = Integer.valueOf((versionFw = FirmwareVersionParser.hexToAscii(respuesta.substring(4, 10))).substring(1));
				String letraFw = candado.getVersionFW().substring(0, 1);
				if (candado.getTipoEquipo() == LockType.CERRADURA_ELECTRICA && letraFw.equals("A")) {
					enProceso = true;
				}
				versionText.setText("V. " + versionFw);
				logEvent(LogEntryType.INFO, getResources().getString(R.string.label_version) + " " + versionFw);
				// Offsets 15 and 18 count three characters per byte in the spaced reply ("xx ").
				// That is five header bytes, battery (2) and version (3), or six when the
				// configuration byte follows. The unspaced offsets 0-4, 4-10 and 10-12 describe
				// the same bytes.
				currentCommand = respuestaClave.substring(15);
				LockType tipoEquipo = candado.getTipoEquipo();
				// Only CANDADO units from version 5 on, and every other type, send the
				// configuration byte. The same test in ESPERANDO_RESPUESTA_ORDEN decides whether
				// an order reply leads to the open-confirmation wait.
				if (tipoEquipo == LockType.CANDADO && version >= 5 || candado.getTipoEquipo() != LockType.CANDADO) {
					byte configByte = (byte) Long.parseLong(respuesta.substring(10, 12), 16);
					// For LECTOR_WIEGAND the byte also carries a key status. That status is
					// handled first, and only the extracted nibble is read as AesEepromStatus.
					if (candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) {
						handleResultStatus(decodeKeyByte(configByte));
						configByte = extractNibble(configByte);
					}
					eepromStatus = AesEepromStatus.fromByte(configByte);
					logEvent(LogEntryType.INFO, getResources().getString(R.string.label_eeprom_status) + " " + eepromStatus.getNombre());
					currentCommand = respuestaClave.substring(18);
					try {
						refreshView();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				String claveSesion = currentCommand.replace(" ", "");
				try {
					bufferDatos = AesCipher.decrypt(FirmwareVersionParser.hexToBytes(claveSesion), FirmwareVersionParser.hexToBytes(llaveVirtual2.getClaveApp()));
				} catch (Exception e) {
					return;
				}
			} else {
				currentCommand = respuestaClave;
			}
			datosRecibidos = "";
			// With the checkbox set, the order is sent straight away and no logs are read.
			if (checkBox.isChecked()) {
				restartTimeout();
				sendOrder();
				return;
			}
			// Reading goes regular logs, then sabotage logs, then sendLogs. A missing
			// characteristic skips its stage.
			if (this.logsCharacteristic == null) {
				if (sabotageLogsCharacteristic == null) {
					restartTimeout();
					sendLogs();
					return;
				}
				this.estadoProceso = LockConnectionState.LEYENDO_LOGS_SABOTAJE;
				try {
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
		// Each kept reply triggers the next read of the same characteristic.
		writeCharacteristic(siguienteLectura, 3);
	}

	/**
	 * Any language other than Spanish falls back to English.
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
	 * Only characteristics under candadoServiceUuid are taken. Both command UUIDs map to
	 * commandCharacteristic, so the last one listed wins.
	 */
	private void onServicesDiscovered(List list) {
		if (list == null) {
			return;
		}
		for (BluetoothGattService service : (List<BluetoothGattService>) list) {
			if (service.getUuid().equals(candadoServiceUuid)) {
				for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
					if (characteristic.getUuid().equals(notifyUuid)) {
						logsCharacteristic = characteristic;
					}
					if (characteristic.getUuid().equals(serviceUuid)) {
						sabotageLogsCharacteristic = characteristic;
					}
					if (characteristic.getUuid().equals(buildPaddedCode)) {
						responseCharacteristic = characteristic;
					}
					if (characteristic.getUuid().equals(gattServiceUuid) || characteristic.getUuid().equals(lockServiceUuid)) {
						commandCharacteristic = characteristic;
					}
				}
			}
		}
		refreshView();
		// The exchange starts only when both the response and command characteristics were found.
		// The lists are cleared so duplicate detection starts fresh.
		if (responseCharacteristic != null && commandCharacteristic != null) {
			estadoProceso = LockConnectionState.LEYENDO_CLAVE_ENCRIPT;
			logsLeidos.clear();
			listaLogs.clear();
			listaLogsSabotaje.clear();
			writeCharacteristic(responseCharacteristic, 3);
		}
	}

	private void showOperationResultDialog(OperationResult resultado) {
		// The timeout and progress dialog are cleared for every type, but the dialog is shown only
		// for CERRADURA_ELECTRICA and LECTOR_WIEGAND.
		timeoutHandler.removeMessages(0);
		dismissProgress();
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
			dialog.setMessage(builder.append(resources.getString(mensajeId)).append(" ").append(resultado.getDescripcion()).toString());
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.button_positive), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int which) {
					if (OrdenSeleccionadaActivity.isCancelled(OrdenSeleccionadaActivity.this)) {
						if (OrdenSeleccionadaActivity.getCandado().getTipoEquipo() != LockType.CERRADURA_ELECTRICA
								&& (OrdenSeleccionadaActivity.getCandado().getTipoEquipo() != LockType.LECTOR_WIEGAND
								|| OrdenSeleccionadaActivity.isUnlockRequested(OrdenSeleccionadaActivity.this))) {
							OrdenSeleccionadaActivity.clearEstado(OrdenSeleccionadaActivity.this);
						} else {
							OrdenSeleccionadaActivity.resetLockState(OrdenSeleccionadaActivity.this);
							OrdenSeleccionadaActivity.getStatusText(OrdenSeleccionadaActivity.this).setText("");
							OrdenSeleccionadaActivity.getStatusText(OrdenSeleccionadaActivity.this).setTextColor(Color.BLACK);
						}
					}
					OrdenSeleccionadaActivity.finalizarSesion(OrdenSeleccionadaActivity.this);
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
	private void writeCharacteristic(BluetoothGattCharacteristic colaDeAcciones, int accion) {
		// The characteristic must not be null; it is dereferenced before the service check.
		final int prop = colaDeAcciones.getProperties();
		if (bleService == null) {
			return;
		}
		// Writes go only to either command characteristic, and only with accion 2.
		if ((gattServiceUuid.equals(colaDeAcciones.getUuid()) || lockServiceUuid.equals(colaDeAcciones.getUuid())) && accion == 2
				&& (prop | BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
			// Connected to LOCK, send request
			checkBox.isChecked();
			try {
				// Once the firmware version is known, the session key is decrypted again from
				// currentCommand and the message is AES-encrypted with it. Before that, the
				// message goes out as plain bytes.
				if (versionFw != null) {
					this.bufferDatos = AesCipher.decrypt(FirmwareVersionParser.hexToBytes(currentCommand.replace(" ", "")), FirmwareVersionParser.hexToBytes(llaveVirtual2.getClaveApp()));
					byte[] encriptado = AesCipher.encrypt(FirmwareVersionParser.hexToBytes(mensajeEstado), this.bufferDatos);
					checkBox.isChecked();
					bleService.writeCharacteristic(colaDeAcciones, encriptado);
				} else {
					bleService.writeCharacteristic(colaDeAcciones, FirmwareVersionParser.hexToBytes(mensajeEstado));
				}
			} catch (Exception e) {
				// A failed write returns without issuing the read below.
				return;
			}
		}
		// Reads are issued only for the response, logs and sabotage-log characteristics, and only
		// with accion 3.
		boolean requiresIndication = buildPaddedCode.equals(colaDeAcciones.getUuid()) ||
				notifyUuid.equals(colaDeAcciones.getUuid()) ||
				serviceUuid.equals(colaDeAcciones.getUuid());
		if (requiresIndication && accion == 3) {
			bleService.readCharacteristic(colaDeAcciones);
		}
	}

	private void showOperationErrorDialog(OperationResult resultado) {
		timeoutHandler.removeMessages(0);
		dismissProgress();
		cancelRetryMessages();
		cancelConnectMessages();
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(getResources().getString(R.string.dialog_title));
		StringBuilder builder;
		String string;
		if (candado.getTipoEquipo().equals(LockType.LECTOR_WIEGAND)) {
			builder = new StringBuilder();
			builder.append(getResources().getString(R.string.msg_reader_error));
			builder.append(": ");
			builder.append(resultado.getDescripcion());
			builder.append(" ");
			string = getResources().getString(R.string.msg_reader_suffix);
		} else {
			builder = new StringBuilder();
			builder.append(getResources().getString(R.string.msg_error_prefix));
			builder.append(": ");
			string = resultado.getDescripcion();
		}
		dialog.setMessage(builder.append(string).toString());
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.button_positive), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				if (OrdenSeleccionadaActivity.getCandado().getTipoEquipo() != LockType.CERRADURA_ELECTRICA
						&& (OrdenSeleccionadaActivity.getCandado().getTipoEquipo() != LockType.LECTOR_WIEGAND
						|| OrdenSeleccionadaActivity.isUnlockRequested(OrdenSeleccionadaActivity.this))) {
					OrdenSeleccionadaActivity.clearEstado(OrdenSeleccionadaActivity.this);
				} else {
					OrdenSeleccionadaActivity.resetLockState(OrdenSeleccionadaActivity.this);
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
	 * Tells whether calendar2 falls inside the slot on one of its days. Days arrive Monday first
	 * and Sunday last, and times as "H:mm"; a time without a colon throws.
	 */
	private boolean isTimeSlotActive(FranjaHorariaOrdenVO franjaHoraria) {
		GregorianCalendar startCal;
		GregorianCalendar endCal;
		boolean enÁmbitoValido;

		boolean[] diasArray = toDayFlags(franjaHoraria.getDiaSemana());

		// Reordena los días para que el índice 0 sea el domingo, como en Calendar.DAY_OF_WEEK
		boolean[] diasConInicio = new boolean[7];
		// Sunday, the seventh flag, moves to index 0, so index i-1 matches DAY_OF_WEEK i (Sunday =
		// 1).
		for (int i = 1; i <= 7; i++) {
			if (i == 7) {
				diasConInicio[0] = diasArray[i - 1];
			} else {
				diasConInicio[i] = diasArray[i - 1];
			}
		}

		String horaInicio = franjaHoraria.getHoraInicio();
		int susHoraInicio = Integer.valueOf(horaInicio.substring(0, horaInicio.indexOf(':')));
		int susMinutosInicio = Integer.valueOf(horaInicio.substring(horaInicio.indexOf(':')+1));

		String horaFin = franjaHoraria.getHoraFin();
		int susHoraFin = Integer.valueOf(horaFin.substring(0, horaFin.indexOf(':')));
		int susMinutosFin = Integer.valueOf(horaFin.substring(horaFin.indexOf(':')+1));
		int susSegundosFin = 0;
		final int MAX_HORA_FIN = 24;
		final int MAX_MINUTOS_FIN = 59;
		final int MAX_SEGUNDOS_FIN = 59;
		// An end of "24:00" becomes 23:59:59 the same day, since hour 24 would roll into the next
		// date.
		if(susHoraFin == MAX_HORA_FIN) {
			susHoraFin = MAX_HORA_FIN - 1;
			susMinutosFin = MAX_MINUTOS_FIN;
			susSegundosFin = MAX_SEGUNDOS_FIN;
		}
		startCal = new GregorianCalendar(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DATE), susHoraInicio, susMinutosInicio, 0);
		endCal = new GregorianCalendar(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DATE), susHoraFin, susMinutosFin, susSegundosFin);
		enÁmbitoValido = false;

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
}
