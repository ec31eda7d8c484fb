package com.caldarex.candadoble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.caldarex.candadoble.objects.MiLog;
import com.caldarex.candadoble.restclient.ApiService;
import com.caldarex.candadoble.restclient.ResponseCallback;
import com.caldarex.candadoble.restclient.RestRequests;
import com.caldarex.vo.estacionbase.CandadoVO;
import com.caldarex.vo.estacionbase.LogCerraduraVO;
import com.caldarex.vo.estacionbase.NotificacionAccesoVO;
import com.caldarex.vo.general.ResultWSVO;
import app.logtype.LockColors;
import app.logtype.LogEntryType;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import app.model.LockType;
import app.model.OpenStatus;
import app.net.ClientSession;
import app.storage.AppLogStore;
import app.storage.LockLogStore;
import app.storage.NotificationFileStore;

/**
 * Screen for the selected lock. It shows the lock's state by device type and uploads stored lock
 * logs and access notifications to the server.
 */
public class OrdenSeleccionadaActivity extends AppCompatActivity {

    /**
     * Static, so every instance and the static accessors share one lock. It must be set before any
     * view method runs, because they all call candado.getTipoEquipo() and would throw
     * NullPointerException on null.
     */
    private static CandadoVO candado;
    private static ClientSession clientSession;
    /**
     * Writes 12 digits, two each for day, month, year, hour, minute and second, in that order.
     * SimpleDateFormat is not thread-safe, so this shared instance must be used from one thread
     * only.
     */
    private static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("ddMMyyHHmmss");
    private Button btnAbrir;
    private Button btnCerrar;
    private CheckBox checkBox;
    View layoutInfo;
    private AppLogStore appLogStore;
    private TextView infoText;
    private TextView extraText;
    private String deviceName;
    private String connectionMode;
    ArrayList pendingItems;
    private BleScanCallback scanCallback;
    private ArrayList pendingList;
    private ImageView lockImage;
    private TextView statusText;
    private TextView detailText;
    Bitmap bitmap;
    final Context context;
    Handler openingHandler;
    Handler waitingHandler;
    private long startTime;
    private boolean bleConnected;
    long threadId;
    private boolean activo;
    private boolean bloqueado;
    private String codigoProducto;
    private String versionFw;
    private boolean aperturaSinConfirmacion;
    private Integer indiceAcceso;
    private String mensajeEstado;
    private BluetoothGattCharacteristic caracteristica;
    private boolean cerrarPendiente;
    private boolean deberiaAbrir;
    private boolean accesoAutorizado;
    private boolean enProceso;
    Calendar fechaInicio;
    Calendar fechaFin;
    private String ultimoMensaje;
    private Handler discoveryHandler;
    private boolean refreshInProgress;
    int tamanoIcono;
    Boolean readerFlag;
    // Show the lock image at full size instead of the icon size
    private boolean fullScreen;
    ServiceConnection serviceConnection;
    private BluetoothAdapter.LeScanCallback leScanCallback;


    /**
     * Has no members of its own. Concrete subclasses supply the ScanCallback overrides.
     */
    public abstract static class BleScanCallback extends ScanCallback {

    }


    /**
     * After setting the image, this posts ejecutarFinConexion on openingHandler with a 31 500 ms
     * delay (3150 * 10). The runnable still fires later unless it is removed from openingHandler.
     */
    private void showOpeningState() {
        Log.i("OrdenSeleccActivity", ">>>>>>>>>>>>>> Estado: ABRIENDO >>>>>>>>>>>>>>>>");

        if (this.fullScreen) {
            // -1 is LayoutParams.MATCH_PARENT.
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
        this.openingHandler.postDelayed(new Runnable() {
            public void run() {
                OrdenSeleccionadaActivity.ejecutarFinConexion(OrdenSeleccionadaActivity.this);
            }
        }, 3150 * 10);

        // A null status selects the in-progress text and leaves the buttons' enabled state
        // unchanged.
        setStatusText((OpenStatus) null);
    }

    /**
     * Static accessors expose private fields to code that holds only an activity reference.
     */
    static boolean isBusy(OrdenSeleccionadaActivity activity2) {
        return activity2.activo;
    }

    static CandadoVO getCandado() {
        return candado;
    }

    private void reloadStatus() {

        saveNotificationLocally();
    }

    /**
     * Resting view for the lock, as opposed to the opening and waiting states.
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
                // Electric locks and readers always use the icon size, even in full-screen mode.
                this.lockImage.getLayoutParams().height = this.tamanoIcono;
                this.lockImage.getLayoutParams().width = this.tamanoIcono;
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
            // Covers CILINDRO and any other type not listed above.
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
        // 0 is View.VISIBLE and 8 is View.GONE. Only electric locks and Wiegand readers show the
        // open button, and the close button shows only when aperturaSinConfirmacion is set.
        this.btnAbrir.setVisibility((candado.getTipoEquipo() == LockType.CERRADURA_ELECTRICA || candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) ? 0 : 8);
        this.btnCerrar.setVisibility(this.aperturaSinConfirmacion ? 0 : 8);
        if (candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) {
            this.btnAbrir.setText(R.string.txt_open_reader);
        } else {
            this.btnAbrir.setText(R.string.txt_abrir);
        }
        // An electric lock without open confirmation keeps the state set by showErrorState
        if (candado.getTipoEquipo() != LockType.CERRADURA_ELECTRICA || this.aperturaSinConfirmacion || candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) {
            // Each button is enabled exactly when it is visible.
            this.btnAbrir.setEnabled(this.btnAbrir.getVisibility() == 0);
            this.btnCerrar.setEnabled(this.btnCerrar.getVisibility() == 0);
            setStatusText(OpenStatus.CERRADA);
        }
    }

    static BleScanCallback getScanCallback(OrdenSeleccionadaActivity activity) {
        return activity.scanCallback;
    }

    static void resetState() {
        dismissProgress();
    }

    /**
     * Every entry carries threadId, which ties it to the current operation in the app log store.
     */
    private void logEvent(LogEntryType logType, String message) {
        MiLog logEvento = new MiLog();
        logEvento.setTipoLog(logType);
        logEvento.setDescripcion(message);
        logEvento.setNumThread((long) threadId);
        this.appLogStore.addLog(logEvento);
    }

    /**
     * A null status means an operation is in progress, and the text then depends on the device
     * type. A non-null status also re-enables both buttons.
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
                    // Uses the same neutral fallback as CERRADA, so an unconfirmed open is never
                    // shown in the ok color.
                    if ((candado.getTipoEquipo() == LockType.CERRADURA_ELECTRICA || candado.getTipoEquipo() == LockType.LECTOR_WIEGAND) && !this.aperturaSinConfirmacion) {
                        message = R.string.txt_pending_confirmation;
                        color = Color.BLACK;
                    }
                    break;
                default:
                    message = R.string.txt_opening_lock;
                    break;
            }
            this.btnAbrir.setEnabled(true);
            this.btnCerrar.setEnabled(true);
        }
        this.detailText.setText(message);
        this.detailText.setTextColor(color);
    }

    static boolean isWaitingResponse(OrdenSeleccionadaActivity activity2) {
        return activity2.accesoAutorizado;
    }

    private void syncLogs() {
        startBleService();
    }

    /**
     * Uploads lock logs, and on success goes on to upload any stored access notifications in the
     * same chain. showMessage decides whether a failure is shown to the user or only triggers
     * triggerRefresh. The list must hold only LogCerraduraVO, or the casting loops throw
     * ClassCastException.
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
                // A result of any other type is ignored, and no follow-up runs.
                if (result instanceof ResultWSVO) {
                    ResultWSVO resultWS = (ResultWSVO) result;

                    logMessage(OrdenSeleccionadaActivity.this, LogEntryType.SERVER, "Envío logs " + resultWS.getResultado());

                    // getResultado() must be non-null here, or equals throws.
                    if (resultWS.getResultado().equals("OK")) {
                        // The local lock log file is deleted only after an "OK" answer. On any
                        // other answer or a failure it is kept.
                        new LockLogStore(getFilesDir().getPath()).deleteFile();
                        NotificationFileStore fileHelper = new NotificationFileStore(getFilesDir().getPath());

                        List accessNotifications = fileHelper.loadAll();

                        // If no notifications are pending, the chain ends here with the same
                        // showMessage split that sendNotifications uses after a successful upload.
                        if (accessNotifications.size() == 0) {
                            if (showMessage) {
                                triggerRetry(OrdenSeleccionadaActivity.this);
                            } else {
                                limpiarEstado(OrdenSeleccionadaActivity.this);
                            }
                        } else {
                            enviarNotificaciones(OrdenSeleccionadaActivity.this, accessNotifications, showMessage);
                        }
                    } else {
                        if (showMessage) {
                            String responseText = getResources().getString(R.string.txt_send_error) +
                                    getResources().getString(R.string.txt_send_error_hint);
                            mostrarMensaje(OrdenSeleccionadaActivity.this, responseText);
                        } else {
                            triggerRefresh(OrdenSeleccionadaActivity.this);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                logMessage(OrdenSeleccionadaActivity.this, LogEntryType.SERVER, "Envío logs fallido");

                if (showMessage) {
                    String responseText = getResources().getString(R.string.txt_send_error) +
                            getResources().getString(R.string.txt_send_error_hint);
                    mostrarMensaje(OrdenSeleccionadaActivity.this, responseText);
                } else {
                    triggerRefresh(OrdenSeleccionadaActivity.this);
                }
            }
        });

        logEvent(LogEntryType.SERVER, "Enviando " + logCerraduraList.size() + " logs de la cerradura...");
        for (LogCerraduraVO log : (ArrayList<LogCerraduraVO>) logCerraduraList) {
            Log.e("OrdenSeleccActivity", "executeNotificarLogsCandados ******** LOG: " + log.getEvento());
        }
        // connectionMode must be non-null. In offline mode nothing goes to the server, and
        // saveNotificationLocally runs instead.
        if (connectionMode.equals("offline")) {
            logEvent(LogEntryType.SERVER, "Login en modo offline, no se envian logs.");
            saveNotificationLocally();
        } else {
            restRequests.notificarLogsCandados(connectionMode, logCerraduraList);
        }
    }

    /**
     * Counterpart of showOpeningState for the closing/authorization wait. It schedules the same 31
     * 500 ms ejecutarFinConexion call, but on waitingHandler.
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
        this.waitingHandler.postDelayed(new Runnable() {
            public void run() {
                OrdenSeleccionadaActivity.ejecutarFinConexion(OrdenSeleccionadaActivity.this);
            }
        }, 3150 * 10);
        setStatusText((OpenStatus) null);
    }

    static boolean isAwaitingLock(OrdenSeleccionadaActivity activity) {
        return activity.deberiaAbrir;
    }

    /**
     * Uploads stored access notifications. A failure leads to a message or triggerRefresh,
     * depending on showMessage. The list must hold only NotificacionAccesoVO.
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

                    logMessage(OrdenSeleccionadaActivity.this, LogEntryType.SERVER, "Envío notif. " + resultWS.getResultado());

                    // The notification file is deleted only after an "OK" answer, so a failed
                    // upload leaves the notifications stored.
                    if (resultWS.getResultado().equals("OK")) {
                        new NotificationFileStore(getFilesDir().getPath()).delete();

                        if (showMessage) {
                            triggerRetry(OrdenSeleccionadaActivity.this);
                        } else {
                            limpiarEstado(OrdenSeleccionadaActivity.this);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                logMessage(OrdenSeleccionadaActivity.this, LogEntryType.SERVER, "Envío notif. fallido");
                if (showMessage) {
                    String responseText = getResources().getString(R.string.txt_send_error) +
                            getResources().getString(R.string.txt_send_error_hint);
                    mostrarMensaje(OrdenSeleccionadaActivity.this, responseText);
                } else {
                    triggerRefresh(OrdenSeleccionadaActivity.this);
                }
            }
        });
        logEvent(LogEntryType.SERVER, "Enviando " + notificacionAccesos.size() + " notificaciones de acceso...");

        Log.e("OrdenSeleccActivity", "guardarNotificacionesPendientesRetrofit ******** ");
        for (NotificacionAccesoVO notificacionAcceso : (ArrayList<NotificacionAccesoVO>) notificacionAccesos) {
            Log.e("OrdenSeleccActivity", "executeNotificarAccesos ******** LOG: " + notificacionAcceso.getEvento());
        }

        // Same offline rule as sendLogs: nothing is sent, and saveNotificationLocally runs
        // instead.
        if (connectionMode.equals("offline")) {
            logEvent(LogEntryType.SERVER, "Login en modo offline, no se envian logs.");
            saveNotificationLocally();
        } else {
            restRequests.notificarAccesos(connectionMode, notificacionAccesos);
        }

    }

    /**
     * Always uses the icon size. Only an electric lock re-enables both buttons here. The detail
     * text always ends as pending confirmation in black.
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
        } else if (!readerFlag) {
            lockImage.setImageResource(R.drawable.reader_150_no_auth);
            statusText.setText(R.string.txt_pt_status_closed_no_auth);
        }
        detailText.setText(R.string.txt_pending_confirmation);
        detailText.setTextColor(Color.BLACK);
        statusText.setTextColor(Color.BLACK);
    }

    static long getStartTime(OrdenSeleccionadaActivity activity) {
        return activity.startTime;
    }
}
