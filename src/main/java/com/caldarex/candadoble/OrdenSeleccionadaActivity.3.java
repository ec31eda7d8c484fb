package com.caldarex.candadoble;

import app.model.LockType;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import app.ble.BleUuids;
import app.logtype.Language;
import app.logtype.LockColors;
import app.logtype.LogEntryType;
import app.lock.status.OperationResult;
import app.model.OpenStatus;
import app.model.Quality;
import app.model.RequestStatus;
import com.bumptech.glide.Glide;
import com.caldarex.vo.estacionbase.CandadoVO;
import com.caldarex.vo.estacionbase.FranjaHorariaOrdenVO;
import com.caldarex.vo.estacionbase.LlaveVirtualVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class OrdenSeleccionadaActivity extends AppCompatActivity {
    private static Long currentUserId;
    /**
     * Static, so the lock is shared by every instance of this activity and outlives any single
     * one.
     */
    private static CandadoVO candado;
    public static OrdenTrabajoAppVO ordenTrabajo = null;
    /**
     * Parsed once when the class loads. A malformed BleUuids.SERVICE_UUID fails class
     * initialization.
     */
    public static final UUID serviceUuid = UUID.fromString(BleUuids.SERVICE_UUID);
    private ScanSettings scanSettings;
    private LlaveVirtualVO llaveVirtual;
    private Button btnAbrir;
    private Button btnCerrar;
    private ArrayList eventos;
    private Dialog progressDialog;
    private CheckBox checkBox;
    Thread hiloComunicacion;
    private TextView estadoText;
    private TextView detailText;
    Locale locale;
    Language language;
    private boolean todoBien;
    private String codigoProducto;
    private OperationResult operationResult;
    private ArrayList scannedDevices;
    private ArrayList registros;
    private TextView keyText;
    private ImageView lockImage;
    private TextView statusText;
    private TextView label5;
    ImageView batteryImage;
    Bitmap batteryFullBitmap;
    Bitmap batteryMediumBitmap;
    Bitmap batteryLowBitmap;
    final Context context;
    Handler handler;
    Handler handler4;
    private long inicioTiempo;
    private long elapsedTime;
    private long bootRealtime;
    private long baseTime;
    private OpenStatus estadoCerradura;
    private boolean cerrando;
    private Handler loopHandler2;
    private boolean connected;
    private String answer;
    private boolean enProceso;
    private Integer indiceAcceso;
    byte[] bufferDatos;
    private String connectionMode;
    private String currentCommand;
    private int contadorIntentos;
    private boolean deberiaAbrir;
    Calendar calendar1;
    Calendar calendar2;
    private boolean dialogoAbierto;
    private Handler discoveryHandler;
    private boolean closeInProgress;
    private boolean abriendoCerradura;
    private boolean cerrarPendiente;
    int tamanoIcono;
    Byte byteEstado;
    Boolean booleanValue;
    private boolean fullScreen;

    private void updateOpenView() {
        // Cleared first, so the opening flag is reset even when cerrando is false and the view is
        // left untouched.
        abriendoCerradura = false;
        if (cerrando) {
            candado.setEstadoCerradura(OpenStatus.ABIERTA);

            cancelPendingMessages();

            if (fullScreen) {
                // -1 is MATCH_PARENT, so the image fills its parent in full-screen mode.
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

            // Only the first call sets the start, so repeated opens measure from the earliest one.
            if (inicioTiempo == 0) {
                inicioTiempo = System.currentTimeMillis();
            }

            // After 6 s, if a start time exists and more than 5 s have elapsed, the timers are
            // zeroed. The lock view is then refreshed on the UI thread unless the operation was
            // cancelled.
            loopHandler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getStartTime(OrdenSeleccionadaActivity.this) != 0) {
                        setLastNotifyTime(OrdenSeleccionadaActivity.this, System.currentTimeMillis() - getStartTime(OrdenSeleccionadaActivity.this));
                        if (getElapsedTime(OrdenSeleccionadaActivity.this) > 5000) {
                            setLastConnectTime(OrdenSeleccionadaActivity.this, 0);
                            setLastNotifyTime(OrdenSeleccionadaActivity.this, 0);
                            if (!isCancelled(OrdenSeleccionadaActivity.this)) {
                                updateLockView(getImagenEstado(OrdenSeleccionadaActivity.this), getTimerText(OrdenSeleccionadaActivity.this));
                            }
                        }
                    }
                }

                // The posted work touches views, so it is moved onto the UI thread. It shows the
                // open state if the lock is still ABIERTA, and resets it otherwise.
                private void updateLockView(ImageView icon, TextView label) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getCandado().getEstadoCerradura() == OpenStatus.ABIERTA) {
                                updateLockUiFromActivity(OrdenSeleccionadaActivity.this, false);
                            } else {
                                resetLockState(OrdenSeleccionadaActivity.this);
                            }
                        }

                    });
                }
            }, 6000);
        }

        // Runs whether or not cerrando was set: it marks the lock open, sends the open, and ends
        // the session even if performOpen throws IOException.
        new Thread(new Runnable() {
            @Override
            public void run() {

                updateLockState(OpenStatus.ABIERTA);

                try {
                    performOpen(OrdenSeleccionadaActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                finalizarSesion(OrdenSeleccionadaActivity.this);
            }
        }).start();
    }

    static void runSaveNotificationLocally(OrdenSeleccionadaActivity activity) {
        activity.saveNotificationLocally();
    }

    private boolean isWithinValidSchedule() {
        // Must run first: baseTime and bootRealtime below come from the restored session.
        restoreSessionTimes();

        Date inicioValidez = OrdenSeleccionadaActivity.ordenTrabajo.getOrdenTrabajoVO().getInicioValidez();
        Date finValidez = OrdenSeleccionadaActivity.ordenTrabajo.getOrdenTrabajoVO().getFinValidez();

        // Current time is derived from a stored base plus the monotonic time elapsed since
        // bootRealtime, so changing the phone's wall clock does not move it. Example: baseTime
        // 1,000,000, bootRealtime 500 and elapsedRealtime 2,500 give 1,002,000.
        long fechaActual = baseTime + (SystemClock.elapsedRealtime() - bootRealtime);
        calendar2.setTimeInMillis(fechaActual);

        // Both comparisons are strict, so an instant exactly at inicioValidez or finValidez counts
        // as outside. With no horarios, the result is false.
        if (calendar2.getTime().after(inicioValidez) && calendar2.getTime().before(finValidez)) {
            for (FranjaHorariaOrdenVO horario : OrdenSeleccionadaActivity.ordenTrabajo.getHorarios()) {
                if (isWithinTimeSlot(horario)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateClosedView() {
        // Once a close has started here, later calls do nothing. Only the cerrando branch sets the
        // flag.
        if (closeInProgress) {
            return;
        }

        if (cerrando) {
            closeInProgress = true;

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
                lockImage.getLayoutParams().height = -1;
                lockImage.getLayoutParams().width = -1;
            } else {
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

            // Runs 11.5 s later, and only refreshes the view when the elapsed time exceeds 10 s.
            // The open path uses 6 s and 5 s instead.
            discoveryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getStartTime(OrdenSeleccionadaActivity.this) != 0) {
                        setLastNotifyTime(OrdenSeleccionadaActivity.this, System.currentTimeMillis() - getStartTime(OrdenSeleccionadaActivity.this));
                        if (getElapsedTime(OrdenSeleccionadaActivity.this) > 10000) {
                            setLastConnectTime(OrdenSeleccionadaActivity.this, 0);
                            setLastNotifyTime(OrdenSeleccionadaActivity.this, 0);
                            if (!isCancelled(OrdenSeleccionadaActivity.this)) {
                                updateLockView(getImagenEstado(OrdenSeleccionadaActivity.this), getTimerText(OrdenSeleccionadaActivity.this));
                            }
                        }

                    }
                }

                private void updateLockView(ImageView icon, TextView label) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getCandado().getEstadoCerradura() == OpenStatus.ABIERTA) {
                                updateLockUiFromActivity(OrdenSeleccionadaActivity.this, false);
                            } else {
                                resetLockState(OrdenSeleccionadaActivity.this);
                            }
                        }

                    });
                }
            }, 11500);
        }

        // This thread starts whether or not cerrando was set. It ends with a status reload, where
        // the open path ends the session instead.
        new Thread(new Runnable() {
            @Override
            public void run() {

                updateLockState(OpenStatus.ABIERTA);

                try {
                    performOpen(OrdenSeleccionadaActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                triggerLockCheck(OrdenSeleccionadaActivity.this);
            }
        }).start();
    }

    /**
     * Static accessors like this let code outside the instance, such as the posted runnables,
     * reach private state.
     */
    static long getElapsedTime(OrdenSeleccionadaActivity activity) {
        return activity.elapsedTime;
    }

    static void runFinishWorkOrder(OrdenSeleccionadaActivity activity) {
        activity.finishWorkOrder();
    }

    private void updateBatteryLevel(String voltaje) {
        Quality estadoBateria;
        // The reading arrives as hex text, so "A28" gives 2600. Text that is empty, null or not
        // hex throws NumberFormatException before any state changes.
        Integer valor = Integer.parseInt(voltaje, 16);
        llaveVirtual.setNivelBateria(valor);
        String mensaje;
        // computeBatteryState reads the lock's previous state. The new state must therefore be
        // stored only after this call (done at the end of the method), or the hysteresis would
        // compare against the value just computed.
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
            // The icon is left as it was when no quality matches.
            default:
                mensaje = "---";
                break;
        }

        logEvent(LogEntryType.INFO, getResources().getString(StringIds.batteryLevel) + " " + valor);
        logEvent(LogEntryType.INFO, getResources().getString(StringIds.batteryState) + " " + mensaje);

        candado.setEstadoBateria(estadoBateria);
    }

    private void openLock() {

        // Nothing happens unless cerrando is set.
        if (cerrando) {
            if (candado.getTipoEquipo().equals(LockType.CERRADURA_ELECTRICA) && !enProceso) {
                label5.setText(StringIds.electricLockNotice);
                label5.setTextColor(LockColors.colorOk);
                // For an electric lock that is not busy, onDelayElapsed fires 5 s after the notice
                // is shown.
                handler4.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onDelayElapsed(OrdenSeleccionadaActivity.this);
                    }
                }, 5000);
            } else if (candado.getTipoEquipo().equals(LockType.LECTOR_WIEGAND)) {
                showErrorState();
            } else {
                updateLockUi(true);
            }

            // Set on the calling thread before the worker starts, so views read ABIERTA at once.
            candado.setEstadoCerradura(OpenStatus.ABIERTA);
            new Thread(new Runnable() {
                @Override
                public void run() {

                    updateLockState(OpenStatus.ABIERTA);

                    try {
                        performOpen(OrdenSeleccionadaActivity.this);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    finalizarSesion(OrdenSeleccionadaActivity.this);
                }
            }).start();
        }
    }

    static long getStartTime(OrdenSeleccionadaActivity activity) {
        return activity.inicioTiempo;
    }

    static void triggerLockCheck(OrdenSeleccionadaActivity activity) {
        activity.reloadStatus();
    }

    private void onAbrirClick() {
        lockImage.setEnabled(false);

        // Unboxed, so booleanValue must be non-null here or this throws NullPointerException.
        if (booleanValue) {
            lockImage.setImageResource(DrawableIds.lockDefault);
        }
        booleanValue = false;
        keyText.setText("");
        keyText.setTextColor(Color.BLACK);

        // Vacia todos los dispositivos encontrados
        scannedDevices.clear();

        setScanning(true, "onButtonAbrirClick");
        btnAbrir.setEnabled(false);
        btnCerrar.setEnabled(false);
        // Buttons and image stay disabled until something else re-enables them after the search.
        lockImage.setEnabled(false);

        estadoCerradura = OpenStatus.ABIERTA;
        cerrarPendiente = false;

        // Dismissed first so only one progress dialog is shown at a time.
        dismissProgress();
        showProgressDialog(getResources().getString(StringIds.searchingLock));
    }

    static boolean isConnected(OrdenSeleccionadaActivity activity) {
        return activity.connected;
    }

    static void runLogEvent(OrdenSeleccionadaActivity activity, LogEntryType tipo, String mensaje) {
        activity.logEvent(tipo, mensaje);
    }

    private String getStatusLabel(RequestStatus estadoAcceso) {
        // A null status throws NullPointerException at the switch. A value not listed falls
        // through to "????".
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

    private void showErrorDialog(OperationResult errorCode) {
        dismissProgress();
        // Only electric locks get a dialog. For other types this method only dismisses the
        // progress dialog.
        if (candado.getTipoEquipo().equals(LockType.CERRADURA_ELECTRICA)) {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle("Error");

            // OP_OPEN gets its own text. Any other result shows the generic text plus the result's
            // message.
            alertDialog.setMessage(errorCode == OperationResult.OP_OPEN ?
                    getResources().getString(StringIds.openError) :
                    getResources().getString(StringIds.operationError) + " " + errorCode.getMessage());

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(StringIds.dialogAccept),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (isCerrando(OrdenSeleccionadaActivity.this)) {
                                updateLockUiFromActivity(OrdenSeleccionadaActivity.this, false);
                            }
                            finalizarSesion(OrdenSeleccionadaActivity.this);
                        }
                    }
            );
            alertDialog.setIcon(DrawableIds.errorIcon);
            // Not cancelable, so the session ends only through the accept button.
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
        Quality estadoBateria = candado.getEstadoBateria();
        // With no earlier state, the BIEN-side limits apply: above 2550 is BIEN and above 2400 is
        // REGULAR.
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
            // Any other enum value is returned unchanged rather than recomputed.
            default:
                return estadoBateria;
        }
    }

}
