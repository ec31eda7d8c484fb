package com.caldarex.candadoble;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.bumptech.glide.Glide;

import adapters.LockKeyAdapter;
import adapters.TimeSlotAdapter;
import storage.crypto.WorkOrderStorage;
import app.logtype.LockConnectionState;
import app.logtype.LockEventType;
import logtype.LockMode;
import app.logtype.LogEntryType;
import app.model.LockType;
import app.model.OpenStatus;
import app.model.RequestStatus;
import app.net.ClientSession;
import app.lock.status.OperationResult;
import app.storage.AppLogStore;
import app.storage.CoordinateStore;
import app.storage.NotificationFileStore;

import com.caldarex.candadoble.objects.Coordenadas;
import com.caldarex.candadoble.objects.Notificacion;
import com.caldarex.candadoble.restclient.DataCallback;
import com.caldarex.candadoble.restclient.RestClient;
import com.caldarex.candadoble.services.NotificationEventReceiver;
import com.caldarex.comunicaciones.ble.BluetoothLeService;
import com.caldarex.vo.estacionbase.CandadoVO;
import com.caldarex.vo.estacionbase.EstacionBaseCandadosVO;
import com.caldarex.vo.estacionbase.LlaveVirtualVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;
import com.caldarex.vo.estacionbase.TimestampNotificacionVO;
import com.caldarex.vo.general.ResultWSVO;
import java.security.InvalidAlgorithmParameterException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class OrdenSeleccionadaActivity extends AppCompatActivity {

    private static Long currentUserId;
    private static TimeSlotAdapter adapter;
    private static LockKeyAdapter candadosAdapter;
    private static CandadoVO candado;
    private static ClientSession locationHelper;
    private static String candadoSuffix;
    /**
     * The pattern gives two digits each for day, month, year, hour, minute and second, 12
     * characters in all. The instance is static and shared.
     */
    private static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("ddMMyyHHmmss");
    /**
     * These are public and static, so they are shared by every instance and by outside code.
     * findOrderAndStation assigns them.
     */
    public static OrdenTrabajoAppVO ordenTrabajo = null;
    public static EstacionBaseCandadosVO estacionBase = null;
    private static RestClient restClient = new RestClient();
    private BluetoothLeScanner scanner;
    private ScanSettings scanSettings;
    private List llavesList;
    private Button btnAbrir;
    private Button btnCerrar;
    private Dialog dialog;
    private CheckBox checkBox;
    private AppLogStore adapterHelper;
    private LocationTracker locationListener;
    Locale locale;
    private BluetoothLeService bleService;
    LockMode lockMode;
    private boolean bloqueado;
    private String deviceAddress;
    protected PowerManager.WakeLock wakeLock;
    private String connectionMode;
    ArrayList listaElementos;
    private BleScanCallback scanCallback;
    private OperationResult bleManager;
    private ArrayList listaDispositivos;
    private ArrayList scannedDevices;
    private ArrayList listaLogs;
    private ImageView lockImage;
    private TextView statusText;
    SharedPreferences preferences;
    final Context context = this;
    private ArrayList listaAuxiliar;
    private long lastActivityTime;
    private long bootRealtime;
    private long baseTime;
    private long lastTime3;
    private boolean cerrando;
    private boolean activo;
    private Handler delayHandler;
    Handler timeoutHandler;
    private boolean comandoPendiente;
    private boolean escaneando;
    private LockEventType resultado;
    private boolean abrirPendiente;
    private boolean aperturaSinConfirmacion;
    private String versionFw;
    private String codigoProducto;
    private boolean enProceso;
    private Integer indiceAcceso;
    private String mensajeEstado;
    private BluetoothGattCharacteristic caracteristicaLectura;
    private LockConnectionState commandHelper;
    private int contadorIntentos;
    private boolean deberiaAbrir;
    private boolean accesoAutorizado;
    private boolean actuarDesdeIntent;
    private String macCandado;
    private String lastMessage;
    private boolean esSolicitudAcceso;
    Calendar calendar2;
    private String keyTwo;
    private Handler connectHandler;
    int tamanoSecundario;
    int tamanoIcono;
    Byte byteAuxiliar;
    Boolean aperturaSolicitada;
    private boolean fullScreen;
    private BluetoothAdapter.LeScanCallback leScanCallback;

    public static abstract class BleScanCallback extends ScanCallback {}

    /**
     * Static accessors that give code outside this class's instance methods access to private
     * state.
     */
    static int getContadorIntentos(OrdenSeleccionadaActivity activity) {
        return activity.contadorIntentos;
    }

    static void setScanningFor(OrdenSeleccionadaActivity activity, boolean cerrarButton, String por) {
        activity.setScanning(cerrarButton, por);
    }

    private ArrayList loadOrders() throws InvalidAlgorithmParameterException {
        return WorkOrderStorage.loadOrders(context);
    }

    private void goToIdentification() {
        Intent upIntent;
        if (!this.cerrando) {
            // Access-request flows return to IdentificacionActivity, and others go to the declared
            // parent.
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

    private TimestampNotificacionVO buildTimestamp() {
        Calendar.getInstance();
        TimestampNotificacionVO timestamp = new TimestampNotificacionVO();

        // The time is taken from the stored calendar, not from the current time
        timestamp.setYear(calendar2.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so the stored month runs 0 to 11.
        timestamp.setMonth(calendar2.get(Calendar.MONTH));
        timestamp.setDayOfMonth(calendar2.get(Calendar.DAY_OF_MONTH));
        timestamp.setHourOfDay(calendar2.get(Calendar.HOUR_OF_DAY));
        timestamp.setMinute(calendar2.get(Calendar.MINUTE));
        // Seconds are always 0, so the timestamp has minute precision.
        timestamp.setSecond(0);

        return timestamp;
    }

    private void setScanning(boolean cerrarButton, String por) {

        // Leaving the screen here does not end the method; the rest of setScanning still runs.
        if (cerrarButton && !isWithinValidSchedule()) {
            onBackPressed();
        }

        // Scanning only starts while cerrando is set. In any other state the call falls through to
        // the stop branch.
        if (!cerrando) {
            cerrarButton = false;
        }

        // Refreshed on every start and stop, not only when a scan actually begins.
        lastActivityTime = System.currentTimeMillis();

        if (cerrarButton) {

            final boolean buscando = cerrarButton;
            // Watchdog: ends the scan when it has been running longer than the limit
            final Runnable stopRunnable = new Runnable() {
                @Override
                public void run() {
                    // Acts only once more than 7000 ms have passed since getStartTime2. The
                    // runnable is posted 8000 ms after the scan starts, so a run that began with
                    // this call normally passes the check.
                    if (System.currentTimeMillis() - getStartTime2(OrdenSeleccionadaActivity.this) > 7000L) {
                        boolean avisarFin = false;

                        // Nothing was found in this window. The scan is stopped and ready is set.
                        // Ordinary locks are then rescanned, while an electric lock or Wiegand
                        // reader ends the search instead.
                        if (listaDispositivos.size() == 0 && buscando) {

                            logMessage(OrdenSeleccionadaActivity.this, LogEntryType.INFO, getResources().getString(StringIds.scan_sin_dispositivos));
                            setReady(OrdenSeleccionadaActivity.this, true);

                            if (bleService != null) {
                                bleService.close();
                            }

                            scanner.stopScan(getScanCallback(OrdenSeleccionadaActivity.this));
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException ie) {
                            }

                            // The restart goes through setScanning, which posts a fresh watchdog.
                            // While these conditions hold, every empty 8-second window starts
                            // another one.
                            if (!isStopRequested(OrdenSeleccionadaActivity.this) && isAwaitingLock(OrdenSeleccionadaActivity.this) && isWaitingResponse(OrdenSeleccionadaActivity.this) && getCandado().getTipoEquipo() != LockType.CERRADURA_ELECTRICA) {
                                setScanning(true, "watchDog");
                            }
                            if (getCandado().getTipoEquipo() == LockType.CERRADURA_ELECTRICA ||
                                    getCandado().getTipoEquipo() == LockType.LECTOR_WIEGAND) {
                                logMessage(OrdenSeleccionadaActivity.this, LogEntryType.INFO, getResources().getString(StringIds.scan_fin_cerradura));
                                avisarFin = true;
                            }
                        } else if (getCandado().getTipoEquipo() == LockType.CERRADURA_ELECTRICA ||
                                getCandado().getTipoEquipo() == LockType.LECTOR_WIEGAND) {
                            logMessage(OrdenSeleccionadaActivity.this, LogEntryType.INFO, getResources().getString(StringIds.scan_fin_dispositivos));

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

                        if (avisarFin) {
                            resetState();

                            mostrarMensajeError(OrdenSeleccionadaActivity.this, getResources().getString(StringIds.scan_finalizado));

                            getButtonAbrir(OrdenSeleccionadaActivity.this).setEnabled(true);
                            getBotonSecundario(OrdenSeleccionadaActivity.this).setEnabled(true);
                        }
                    }
                    // This runs on every watchdog pass, whether or not the time limit was reached.
                    if (getCandado().getTipoEquipo() == LockType.CERRADURA_ELECTRICA ||
                            getCandado().getTipoEquipo() == LockType.LECTOR_WIEGAND) {
                        timeoutHandler.removeMessages(0);
                    }
                }

            };
            timeoutHandler.postDelayed(stopRunnable, 8000);

            // A new scan needs no pending command plus both deberiaAbrir and accesoAutorizado,
            // except for electric locks and Wiegand readers, which always scan. Clearing
            // deberiaAbrir keeps a repeated call from starting a second scan until a stop sets it
            // back to true.
            if ((!comandoPendiente && deberiaAbrir && accesoAutorizado) || candado.getTipoEquipo() == LockType.CERRADURA_ELECTRICA ||
                    candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) {
                listaDispositivos.clear();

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

                // llavesList is passed as the scan filter list, so only results matching it reach
                // onDeviceFound.
                scanner.startScan(llavesList, scanSettings, scanCallback);
            }
        } else {

            logEvent(LogEntryType.INFO, getResources().getString(StringIds.scan_detenido));

            deberiaAbrir = true;

            if (bleService != null) {
                bleService.close();
            }

            // Stops the callback stored by the last start. The calling thread then pauses 500 ms,
            // and an interruption is ignored.
            scanner.stopScan(scanCallback);
            try {
                Thread.sleep(500);
            } catch (InterruptedException ikk) {}
        }

        invalidateOptionsMenu();

    }

    static OperationResult getBleManager(OrdenSeleccionadaActivity activity) {
        return activity.bleManager;
    }

    static void handleVirtualKeyFor(OrdenSeleccionadaActivity activity, LlaveVirtualVO llaveVirtual) {
        activity.handleVirtualKey(llaveVirtual);
    }

    private void restoreSessionTimes() {

        // Each value is overwritten only when its key exists; otherwise the field keeps its
        // previous value. ticksDesdeEncendido is read only together with milisUltimaConexion.
        if (this.preferences.getAll().containsKey("milisIniSesionServ")) {
            this.baseTime = this.preferences.getLong("milisIniSesionServ", 0L);
        }
        if (this.preferences.getAll().containsKey("milisUltimaConexion")) {
            this.lastTime3 = this.preferences.getLong("milisUltimaConexion", 0L);
            this.bootRealtime = this.preferences.getLong("ticksDesdeEncendido", 0L);

        }
    }

    private boolean findOrderAndStation(Long idOrdenTrabajo, Long idEstacion) {

        ArrayList <OrdenTrabajoAppVO> ordenes = null;
        try {
            ordenes = loadOrders();
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (OrdenTrabajoAppVO ordenTrabajo : ordenes) {
            if (!ordenTrabajo.getOrdenTrabajoVO().getId().equals(idOrdenTrabajo)) {
                continue;
            }
            // This writes the shared static field. A matching order stays stored even when none of
            // its stations match and false is returned.
            this.ordenTrabajo = ordenTrabajo;
            for (EstacionBaseCandadosVO estacionBase : ordenTrabajo.getCandados()) {
                // The first station with an equal id wins.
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

    public static TimeSlotAdapter getSecondaryCommandHandler() {
        return adapter;
    }

    private void restoreInitialState() {
        // The open or closed image is chosen first, then both buttons are re-enabled. Only
        // padlock-like types resume scanning afterwards.
        if (OrdenSeleccionadaActivity.candado.getEstadoCerradura() == OpenStatus.ABIERTA) {
            updateLockUi(false);
        } else {
            showClosedState();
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
        activity.showClosedState();
    }

    public static LockKeyAdapter getCommandHandler() {
        return candadosAdapter;
    }

    private void handleVirtualKey(LlaveVirtualVO llaveVirtual) {

        String mensaje;

        // A missing key is reported before the schedule is checked, so only one message is shown.
        if (llaveVirtual.getLlave() == null) {
            mensaje =  this.getResources().getString(StringIds.llave_no_disponible);
        } else if(!isWithinValidSchedule()) {
            mensaje =  this.getResources().getString(StringIds.fuera_de_horario);
        } else {
            showVirtualKey(llaveVirtual);
            return;
        }

        showMessage(mensaje);
    }

    static LockConnectionState getCommandHelper(OrdenSeleccionadaActivity activity) {
        return activity.commandHelper;
    }

    static void updateReaderUiFor(OrdenSeleccionadaActivity activity) {
        activity.updateReaderUi();
    }

    private void saveCoordinates() {

        Coordenadas coordenada = new Coordenadas();
        coordenada.setIdCandado(this.candado.getId());
        coordenada.setAlarmaActivada(Boolean.FALSE);
        coordenada.setLongitude(locationListener.getLongitude());
        coordenada.setLatitude(locationListener.getLatitude());

        CoordinateStore coordenadaFileStore = new CoordinateStore(getBaseContext().getFilesDir().getPath());

        // Keeps at most one coordinate per lock id. An existing entry is left as it is and not
        // replaced by the new position.
        boolean existe = false;
        for (Coordenadas coord : (List<Coordenadas>) coordenadaFileStore.readAll()) {
            if (coord.getIdCandado().equals(coordenada.getIdCandado())) {
                existe = true;
            }
        }
        if (!existe) {
            coordenadaFileStore.saveCoordenada(coordenada);

            // The alarm is scheduled only when a new coordinate was stored and the last result was
            // a correct opening.
            if (resultado.equals(LockEventType.APERTURA_CORRECTA)) {
                NotificationEventReceiver.scheduleAlarm(getApplicationContext());
            }
        }
    }

    public static void setListViewHeightToContent(ListView listView) {
        Adapter mAdapter = listView.getAdapter();

        if (mAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Each row is measured at the list's width with unbounded height. Row views are created
        // fresh with no recycled view.
        int desiredWidth = View.MeasureSpec
                .makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);

            mView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += mView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The total is the rows' heights plus one divider between each pair. For example, 3 rows
        // of 50 px with 2 px dividers give 150 + 2 * 2 = 154 px.
        params.height = totalHeight + (listView.getDividerHeight()) * (mAdapter
                .getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    static BluetoothLeScanner getScanner(OrdenSeleccionadaActivity activity) {
        return activity.scanner;
    }

    static void refreshStatusViewFor(OrdenSeleccionadaActivity activity) {
        activity.refreshStatusView();
    }

    private void saveNotificationLocally() {
        NotificationFileStore notificationFileStore = new NotificationFileStore(getFilesDir().getPath());

        Notificacion notificacion = new Notificacion(crearNotificacionEvento());

        notificationFileStore.save(notificacion);

        Log.e("OrdenSeleccActivity", "guardamosNotificacionEnLocal ******** NOT: " + notificacion.getEvento());

        // A successful opening of an electric lock outside enProceso saves a second, access
        // notification after the event one.
        if (candado.getTipoEquipo().equals(LockType.CERRADURA_ELECTRICA) && !enProceso) {
            if (resultado.equals(LockEventType.APERTURA_CORRECTA)) {
                notificationFileStore.save(new Notificacion(crearNotificacionAcceso()));
            }
        }
    }

    private void updateLockUi(boolean actualizar) {
        prepareLockView();

        // The size set here is replaced by the icon size for electric locks and Wiegand readers in
        // the switch below.
        if (fullScreen) {
            lockImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            lockImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            lockImage.getLayoutParams().height = tamanoIcono;
            lockImage.getLayoutParams().width = tamanoIcono;
        }

        switch (candado.getTipoEquipo()) {
            case CANDADO:
                if (fullScreen) {
                    // Full-screen images are set directly and then loaded again through Glide into
                    // the same view.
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
                // While enProceso, the open-lock image is shown; otherwise the reader view is
                // redrawn.
                if (enProceso) {
                    lockImage.setImageResource(DrawableIds.cerradura_abierta);
                    statusText.setText(StringIds.estado_cerradura_abierta);
                } else {
                    updateReaderUi();
                }
                break;
            case LECTOR_WIEGAND:
                lockImage.getLayoutParams().height = tamanoIcono;
                lockImage.getLayoutParams().width = tamanoIcono;
                updateReaderUi();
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
        // The open button is shown only for electric locks and Wiegand readers. The close button
        // is shown only while enProceso.
        btnAbrir.setVisibility(candado.getTipoEquipo() != LockType.CERRADURA_ELECTRICA
                && candado.getTipoEquipo() != LockType.LECTOR_WIEGAND ? View.GONE : View.VISIBLE);
        btnCerrar.setVisibility(enProceso ? View.VISIBLE : View.GONE);

        if (candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) {
            btnAbrir.setText(StringIds.boton_lector);
        } else {
            btnAbrir.setText(StringIds.boton_abrir);
        }

        if (candado.getTipoEquipo() != LockType.CERRADURA_ELECTRICA
                && candado.getTipoEquipo() != LockType.CERRADURA_ELECTRICA || enProceso) {
            // Enabled state mirrors the visibility set just above.
            btnAbrir.setEnabled(btnAbrir.getVisibility() == View.VISIBLE);
            btnCerrar.setEnabled(btnCerrar.getVisibility() == View.VISIBLE);
            setStatusText(OpenStatus.ABIERTA);
        }
    }

    static ArrayList getListaDispositivos(OrdenSeleccionadaActivity activity) {
        return activity.listaDispositivos;
    }

    static void bindBleServiceFor(OrdenSeleccionadaActivity activity, ServiceConnection connection) {
        activity.bindBleService(connection);
    }

    private void finishWorkOrder() {
        // In offline mode no request is sent; only the communication error is shown.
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

                    mostrarMensajeError(OrdenSeleccionadaActivity.this, getResources().getString(StringIds.error_comunicacion) + ". " + getResources().getString(StringIds.error_comunicacion_detalle));
                }

                public void processResult(ResultWSVO resultWSVO) {

                    // Both callbacks call resetState before any message is shown.
                    resetState();

                    // The exact string "ERROR" marks failure, and the server's error detail is
                    // appended. Any other result counts as success.
                    if (resultWSVO.getResultado().equals("ERROR")) {

                        mostrarMensajeError(OrdenSeleccionadaActivity.this, getResources().getString(StringIds.error_finalizar_orden) + ". " + resultWSVO.getDetalleError());
                    } else {
                        // Success marks the shared order as FINALIZADA locally and closes the
                        // current dialog.
                        ordenTrabajo.getOrdenTrabajoVO().setEstado(RequestStatus.FINALIZADA);

                        getDialogo(OrdenSeleccionadaActivity.this).cancel();
                        mostrarMensajeExito(OrdenSeleccionadaActivity.this, getResources().getString(StringIds.orden_finalizada));
                    }
                }
            };


            try {
                // The order number and station id come from the shared static order and station,
                // so findOrderAndStation must have filled them.
                restClient.sendWorkReport(connectionMode, ordenTrabajo.getOrdenTrabajoVO().getNumOrden(), estacionBase.getIdEstacionBase(), lastMessage, respuesta);
            } catch (Exception e) {}
        }

    }
}
