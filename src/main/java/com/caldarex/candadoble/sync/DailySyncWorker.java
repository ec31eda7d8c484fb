/*
 * Runs one background sync pass against the server. It starts only when the input data holds a
 * host and port and the "MyPrefs" preferences hold a usable session id. It uploads pending
 * notifications and lock logs, then downloads the work orders and compares them with the stored
 * ones to plan the key request. It then stores the new orders, downloads and stores keys, moves
 * the stored clock baseline forward, purges expired orders and keys, and broadcasts completion.
 * Each server call goes through RestRequests with a callback, and the worker blocks on a
 * CountDownLatch with a timeout until that callback fires. Order matters: the key plan must read
 * the previously stored orders before saveOrders overwrites them, and the purge reads the clock
 * values that rebaselineClock has just written.
 */
package com.caldarex.candadoble.sync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.caldarex.candadoble.objects.LogCerradura;
import com.caldarex.candadoble.objects.Notificacion;
import com.caldarex.candadoble.restclient.ApiService;
import com.caldarex.candadoble.restclient.RestClientFactory;
import com.caldarex.candadoble.restclient.RestRequests;
import com.caldarex.candadoble.restclient.ResponseCallback;
import com.caldarex.vo.estacionbase.LlaveVirtualSimpleVO;
import com.caldarex.vo.estacionbase.LlaveVirtualVO;
import com.caldarex.vo.estacionbase.LogCerraduraVO;
import com.caldarex.vo.estacionbase.NotificacionAccesoVO;
import com.caldarex.vo.estacionbase.OrdenSiteConLlavesSimplesVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;
import com.caldarex.vo.general.ResultWSVO;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.storage.LockLogStore;
import app.storage.NotificationFileStore;
import storage.crypto.LockKeyStorage;
import storage.crypto.WorkOrderStorage;

/**
 * A synchronous Worker: doWork runs every step on the worker thread and returns only after each
 * latch-guarded request answers or times out.
 */
public class DailySyncWorker extends Worker {

    /**
     * Twelve digits: two-digit day, month and year, then 24-hour hours, minutes and seconds, with
     * no separators. Set to GMT where it is used, as the server reads it.
     */
    private static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("ddMMyyHHmmss", Locale.US);

    /**
     * WorkManager builds the worker with these parameters; host, port and secure are read from
     * them later in doWork.
     */
    public DailySyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Carries planKeySync's decision to doWork. requestKeys says whether to call syncKeys, and
     * keysSinceDate is the compact GMT since-date, where empty asks for all keys. orderNumbers
     * holds the remote order numbers, which syncKeys uses as a filter; when the set is empty, no
     * filter is applied.
     */
    private static class KeySyncPlan {
        boolean requestKeys = false;
        String keysSinceDate = "";
        HashSet<Long> orderNumbers = new HashSet<>();
    }

    /**
     * Deletes the key files of orders whose modification second changed, and of stored ids no
     * longer on the server. All keys are requested when there were no local orders. Keys changed
     * since the newest local modification, or since just before the oldest new or changed remote
     * order when that is older, are requested when the server has something newer, new or changed.
     * Otherwise nothing is requested.
     */
    private KeySyncPlan planKeySync(Context ctx, ArrayList<OrdenTrabajoAppVO> localOrders, ArrayList<OrdenTrabajoAppVO> remoteOrders) {
        KeySyncPlan plan = new KeySyncPlan();

        // Gathers every non-null remote order number into the plan; remote orders without a number
        // add nothing to the filter.
        for (OrdenTrabajoAppVO remote : remoteOrders) {
            if (remote == null || remote.getOrdenTrabajoVO() == null || remote.getOrdenTrabajoVO().getNumOrden() == null) {
                continue;
            }
            plan.orderNumbers.add(remote.getOrdenTrabajoVO().getNumOrden());
        }

        // The newest local modification is kept both as seconds, for comparing, and as the
        // original Date, for formatting; zero means no local order carries a date.
        long localLatestSeconds = 0L;
        Date localLatestDate = null;
        HashSet<Long> localIds = new HashSet<>();
        // The oldest date of a remote order that is new here or whose date changed.
        long neededOldestSeconds = Long.MAX_VALUE;
        // Each local order with an id is matched to the first remote order with the same id, a
        // nested scan over both lists. Dates are compared at whole-second precision, so
        // 12:00:00.100 and 12:00:00.900 count as equal.
        for (OrdenTrabajoAppVO local : localOrders) {
            if (local == null || local.getOrdenTrabajoVO() == null) {
                continue;
            }

            Date localDate = local.getOrdenTrabajoVO().getFechaModificacion();
            if (localDate != null) {
                long seconds = localDate.getTime() / 1000L;
                if (seconds > localLatestSeconds) {
                    localLatestSeconds = seconds;
                    localLatestDate = localDate;
                }
            }

            // Local orders without an id never enter localIds, so a remote order with the same
            // data still counts as new in the later pass.
            Long localId = local.getOrdenTrabajoVO().getId();
            if (localId == null) {
                continue;
            }
            localIds.add(localId);

            for (OrdenTrabajoAppVO remote : remoteOrders) {
                if (remote == null || remote.getOrdenTrabajoVO() == null) {
                    continue;
                }

                Long remoteId = remote.getOrdenTrabajoVO().getId();
                if (remoteId == null || !localId.equals(remoteId)) {
                    continue;
                }

                Date remoteDate = remote.getOrdenTrabajoVO().getFechaModificacion();
                // A missing date counts as second zero, so a date present on only one side counts
                // as a change and the order's key files are deleted.
                long localSeconds = localDate != null ? localDate.getTime() / 1000L : 0L;
                long remoteSeconds = remoteDate != null ? remoteDate.getTime() / 1000L : 0L;
                if (localSeconds != remoteSeconds) {
                    // Only a dated remote order can pull neededOldestSeconds down; a changed order
                    // whose remote date is missing still loses its key files.
                    if (remoteDate != null && remoteSeconds < neededOldestSeconds) {
                        neededOldestSeconds = remoteSeconds;
                    }
                    Long numOrden = local.getOrdenTrabajoVO().getNumOrden();
                    if (numOrden != null) {
                        appendSyncLog("LLAVES: orden modificada -> borramos ficheros numOrden=" + numOrden);
                        LockKeyStorage.deleteFilesByOrder(ctx, numOrden);
                    }
                }
                // Stops at the first remote match, so duplicate remote ids after it are not
                // compared.
                break;
            }
        }

        // Deletes the key files of every stored order number that is not in the remote list; with
        // an empty remote list, every stored key set is removed.
        for (Long existingOrder : LockKeyStorage.listStoredOrderNumbers(ctx)) {
            boolean exists = false;
            for (OrdenTrabajoAppVO remote : remoteOrders) {
                if (remote != null && remote.getOrdenTrabajoVO() != null && existingOrder != null && existingOrder.equals(remote.getOrdenTrabajoVO().getNumOrden())) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                appendSyncLog("LLAVES: no existe orden " + existingOrder + " -> borramos llaves");
                LockKeyStorage.deleteFilesByOrder(ctx, existingOrder);
            }
        }

        // Finds the newest remote second. Remote orders whose id is not in localIds, including
        // those with a null id, count as new and can lower neededOldestSeconds.
        long remoteLatestSeconds = 0L;
        for (OrdenTrabajoAppVO remote : remoteOrders) {
            if (remote == null || remote.getOrdenTrabajoVO() == null) {
                continue;
            }

            Date remoteDate = remote.getOrdenTrabajoVO().getFechaModificacion();
            if (remoteDate == null) {
                continue;
            }

            long seconds = remoteDate.getTime() / 1000L;
            if (seconds > remoteLatestSeconds) {
                remoteLatestSeconds = seconds;
            }
            if (!localIds.contains(remote.getOrdenTrabajoVO().getId()) && seconds < neededOldestSeconds) {
                neededOldestSeconds = seconds;
            }
        }

        // With no local orders, the date comparison is skipped: all keys are requested when the
        // server returned any order, and nothing otherwise. The deletions above have already run
        // by this point.
        if (localOrders.isEmpty()) {
            if (!remoteOrders.isEmpty()) {
                plan.requestKeys = true;
                plan.keysSinceDate = "";
                appendSyncLog("LLAVES: no había órdenes locales -> solicitar todas");
            }
            return plan;
        }

        // Example: local newest is 100 s and remote newest is 100 s, with a new remote order at 80
        // s; then 80 <= 100 and the since-date becomes second 79. If that new order were at 150 s
        // instead, 150 > 100 and the since-date is the local Date at 100 s. When no local order is
        // dated, localLatestDate is null and nothing is requested.
        if ((remoteLatestSeconds > localLatestSeconds || neededOldestSeconds <= localLatestSeconds) && localLatestDate != null) {
            plan.requestKeys = true;
            // The since-date is the newest local modification, not the remote one, so the server
            // returns everything changed after what this device already had. A new or changed
            // order with an older date moves it to one second before that order's date.
            compactDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            plan.keysSinceDate = compactDateFormat.format(neededOldestSeconds <= localLatestSeconds ? new Date((neededOldestSeconds - 1) * 1000L) : localLatestDate);
            appendSyncLog("LLAVES: hay cambios -> fechaConsultaLlaves=" + plan.keysSinceDate);
            return plan;
        }

        // Leaves the plan empty; doWork still asks for all keys if no key files are stored at all.
        plan.requestKeys = false;
        plan.keysSinceDate = "";
        appendSyncLog("LLAVES: sin cambios en fechas -> no solicitar");
        return plan;
    }

    // Purga por validez de llaves
    // - Criterio: now - fechaMod <= validezLlavesHoras
    // - Borra ficheros de llaves de órdenes caducadas
    private void purgeExpiredOrders() {
        // Reads the same "MyPrefs" store that doWork and rebaselineClock use.
        Context ctx = this.getApplicationContext();
        SharedPreferences sp = ctx.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        // LoginActivity.saveKeyValidity stores the validity in milliseconds (24 h by default).
        long validListML = sp.getLong("validezLlavesKey", 86400000L);
        // Whole hours, used only in the log line: 86400000 gives 24, and 5400000 (90 minutes)
        // gives 1.
        long validezHoras = validListML / 3600000L;

        // Now is estimated as the stored server-time baseline plus the elapsed-realtime ticks
        // since it was stored, which does not depend on the device wall clock. For example, t0
        // 1,000,000 with prevTicks 5,000 and nowTicks 65,000 gives 1,060,000. If either value is
        // zero, the device time is used.
        long t0 = sp.getLong("milisIniSesionServ", 0L);
        long prevTicks = sp.getLong("ticksDesdeEncendido", 0L);
        long nowTicks = android.os.SystemClock.elapsedRealtime();

        long nowGmtMs;
        if (t0 != 0L && prevTicks != 0L) {
            long deltaMs = nowTicks - prevTicks;
            nowGmtMs = t0 + deltaMs;
        } else {
            nowGmtMs = System.currentTimeMillis();
        }

        // An order is kept when its modification time is at or after this cutoff. For example, a
        // 24 h validity keeps orders modified within the last 86,400,000 ms.
        long cutoffMs = nowGmtMs - validListML;

        ArrayList<OrdenTrabajoAppVO> local;
        try {
            // A read failure ends the purge before anything is written or deleted.
            local = WorkOrderStorage.loadOrders(ctx);
        } catch (Exception e) {
            Log.e("DailySyncWorker", "Leer órdenes locales KO", e);
            return;
        }

        if (local == null || local.isEmpty()) {
            return;
        }

        HashSet<Long> aliveSet = new HashSet<>();
        ArrayList<OrdenTrabajoAppVO> kept = new ArrayList<>();

        for (OrdenTrabajoAppVO ord : local) {
            Date mod = ord.getOrdenTrabajoVO().getFechaModificacion();
            // An order without a modification date counts as time zero, so it is dropped whenever
            // the cutoff is positive.
            long modMs = (mod != null) ? mod.getTime() : 0L;
            if (modMs >= cutoffMs) {
                kept.add(ord);
                if (ord.getOrdenTrabajoVO().getNumOrden() != null) {
                    aliveSet.add(ord.getOrdenTrabajoVO().getNumOrden());
                }
            }
        }

        // The kept list is written back even when nothing expired. If the save fails, the error is
        // logged and the key purge below still runs.
        try {
            WorkOrderStorage.saveOrders(kept, ctx);
        } catch (Throwable t) {
            Log.e("DailySyncWorker", "Guardar órdenes filtradas KO", t);
        }

        // Deletes the key files of every stored order number missing from the kept set, which
        // covers both expired orders and key files with no stored order.
        List<Long> storedIds = LockKeyStorage.listStoredOrderNumbers(ctx);
        for (Long id : storedIds) {
            if (!aliveSet.contains(id)) {
                LockKeyStorage.deleteFilesByOrder(ctx, id);
            }
        }

        // The count logged is the number of orders dropped by the cutoff.
        int removed = local.size() - kept.size();
        appendSyncLog("PURGA: expiradas=" + removed + " validez=" + validezHoras + "h");
    }

    @NonNull
    @Override
    public Result doWork() {
        // Inputs come from two places: host, port and secure from the work input data, and the
        // session id from preferences.
        Context ctx = this.getApplicationContext();
        SharedPreferences sp = ctx.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        Data input = this.getInputData();
        String host = input.getString("host");
        int port = input.getInt("port", 0);
        boolean secure = input.getBoolean("secure", false);
        String idSesion = sp.getString("LAST_IDSESION", "");

        // Missing configuration or an unusable session returns success rather than failure, so the
        // skip is recorded as a finished run and only the skip line is logged.
        if (host == null || host.isEmpty() || port == 0) {
            appendSyncLog("Skip: falta host/port");
            return Result.success();
        }
        if (idSesion == null || idSesion.isEmpty() || "offline".equalsIgnoreCase(idSesion)) {
            appendSyncLog("Skip: idSesion vacío u offline");
            return Result.success();
        }

        // The secure flag chooses between HTTPS and HTTP for every request in this run.
        String scheme = secure ? "https://" : "http://";

        // El identificador de sesión no se escribe en el log
        appendSyncLog("START host=" + host + " port=" + port + " idSesion=***");

        try {
            // The factory is configured through static setters, which must come before buildClient
            // so the client picks up this host, port and scheme.
            RestClientFactory.setServerScheme(scheme);
            RestClientFactory.setServerDomain(host);
            RestClientFactory.setServerPort(port);

            ApiService api = RestClientFactory.buildClient().create(ApiService.class);

            // --- NOTIFICACIONES pendientes ---
            try {
                // Each upload sits in its own try, so a failed upload does not stop the order
                // download.
                uploadNotifications(ctx, api, idSesion);
            } catch (Throwable t) {
                Log.e("DailySyncWorker", "uploadNotificacionesPendientes()", t);
            }

            // --- LOGS pendientes ---
            try {
                uploadLogs(ctx, api, idSesion);
            } catch (Throwable t) {
                Log.e("DailySyncWorker", "uploadLogsPendientes()", t);
            }

            // The latch lets this synchronous method wait for the callback. The one-element array
            // is a holder that the anonymous callback can write, since captured locals must be
            // effectively final.
            CountDownLatch latch = new CountDownLatch(1);
            ArrayList<OrdenTrabajoAppVO> orders = new ArrayList<>();
            boolean[] okList = {false};

            RestRequests rr = new RestRequests(api, 1, new ResponseCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(Object data) {
                    try {
                        // Only an ArrayList counts as success, and an empty list also counts.
                        // Elements of other types are dropped without error.
                        if (data instanceof ArrayList) {
                            ArrayList<?> list = (ArrayList<?>) data;
                            for (Object it : list) {
                                if (it instanceof OrdenTrabajoAppVO)
                                    orders.add((OrdenTrabajoAppVO) it);
                            }
                            okList[0] = true;
                        }
                    } catch (Throwable t) {
                        Log.e("DailySyncWorker", "Procesando órdenes", t);
                    } finally {
                        latch.countDown();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.e("DailySyncWorker", "Descarga órdenes KO: " + (t != null ? t.getMessage() : ""));
                    latch.countDown();
                }
            });

            rr.fetchWorkOrders(idSesion);

            // Espera; si no hay respuesta, reporta fallo y FINALIZA
            latch.await(45, TimeUnit.SECONDS);
            // A timeout or a failure leaves okList false, so the run ends here without touching
            // stored orders, keys or the clock.
            if (!okList[0]) {
                return Result.failure();
            }

            // Comparación previa con lo almacenado localmente
            ArrayList<OrdenTrabajoAppVO> previous = null;
            // A failed load is treated as having no local orders, which makes planKeySync request
            // all keys.
            try {
                previous = WorkOrderStorage.loadOrders(ctx);
            } catch (Throwable ignored) {
            }
            if (previous == null) previous = new ArrayList<>();

            // Must run before saveOrders, because it compares against the orders stored by the
            // previous run and deletes changed or vanished key files first.
            KeySyncPlan keySyncPlan = planKeySync(ctx, previous, orders);

            // Guardado local de órdenes
            try {
                // Saves a copy of the downloaded list. A save failure is only logged, and the key
                // sync still runs.
                WorkOrderStorage.saveOrders(new ArrayList<>(orders), ctx);
                appendSyncLog("ORDENES OK: " + orders.size());
            } catch (Throwable t) {
                Log.e("DailySyncWorker", "Guardar órdenes KO", t);
            }

            // --- Llaves del/los técnicos ---
            try {
                // Even when the plan requests nothing, an empty key store triggers a full request
                // with an empty since-date, still filtered by the remote order numbers.
                if (keySyncPlan.requestKeys) {
                    syncKeys(ctx, api, idSesion, keySyncPlan.keysSinceDate, keySyncPlan.orderNumbers);
                } else if (!LockKeyStorage.hasStoredFiles(ctx)) {
                    syncKeys(ctx, api, idSesion, "", keySyncPlan.orderNumbers);
                } else {
                    appendSyncLog("LLAVES: no hay que solicitar");
                }
            } catch (Throwable t) {
                Log.e("DailySyncWorker", "Sync llaves técnico KO", t);
            }

            // Re-baselining del reloj y limpieza por caducidad
            rebaselineClock(sp);
            // The purge runs after rebaselineClock, so its elapsed-tick delta is close to zero and
            // its now is close to the new baseline.
            try {
                purgeExpiredOrders();
            } catch (Throwable t) {
                Log.e("DailySyncWorker", "Purga expirados KO", t);
            }

            try {
                // Local broadcast only, carrying the number of orders downloaded in this run. Any
                // failure to send is ignored and the run still succeeds.
                Intent syncDone = new Intent("com.caldarex.candadoble.ACTION_SYNC_DONE");
                syncDone.putExtra("ordersCount", orders.size());
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(syncDone);
            } catch (Throwable ignored) {
            }

            return Result.success();
        } catch (Exception ex) {
            Log.e("DailySyncWorker", "Excepción en doWork", ex);
            return Result.failure();
        }
    }

    /**
     * Moves the server-time baseline forward by the ticks elapsed since it was stored and records
     * the current tick. For example, 1,000,000 at tick 5,000, rebased at tick 65,000, becomes
     * 1,060,000 at tick 65,000. Without a baseline, only the tick values are written.
     * milisUltimaConexion receives the elapsed-realtime tick, not a wall-clock time.
     */
    private void rebaselineClock(SharedPreferences sp) {
        try {
            long oldReal = sp.getLong("milisIniSesionServ", 0L);
            long oldTick = sp.getLong("ticksDesdeEncendido", 0L);
            long newTick = android.os.SystemClock.elapsedRealtime();
            SharedPreferences.Editor e = sp.edit();
            if (oldReal != 0L && oldTick != 0L) {
                long nowReal = oldReal + (newTick - oldTick);
                e.putLong("milisIniSesionServ", nowReal);
            }
            e.putLong("ticksDesdeEncendido", newTick);
            e.putLong("milisUltimaConexion", newTick);
            // apply writes in the background, but later reads from the same preferences, as in
            // purgeExpiredOrders, already see these values.
            e.apply();
            appendSyncLog("REBASLINE OK");
        } catch (Throwable t) {
            Log.e("DailySyncWorker", "Rebaseline KO", t);
        }
    }

    // ------------------- Subidas: Notificaciones / Logs -------------------
    private void uploadNotifications(Context ctx, ApiService api, String idSesion) throws InterruptedException {
        NotificationFileStore notiStore = new NotificationFileStore(ctx.getFilesDir().getPath());
        List<Notificacion> pendientes = notiStore.loadAll();
        if (pendientes == null || pendientes.isEmpty()) return;

        appendSyncLog("Uploading NOTI: " + pendientes.size());
        ArrayList<NotificacionAccesoVO> lista = new ArrayList<>();
        for (Notificacion n : pendientes) {
            NotificacionAccesoVO vo = new NotificacionAccesoVO();
            vo.setIdOrdenTrabajo(n.getIdOrdenTrabajo());
            vo.setIdCandado(n.getIdCandado());
            vo.setEvento(n.getEvento());
            vo.setTimestampNotificacionVO(n.getTimestampNotificacionVO());
            vo.setNivelBateria(n.getNivelBateria());
            vo.setCodigoProducto(n.getCodigoProducto());
            vo.setVersionFirmware(n.getVersionFirmware());
            vo.setIndice(n.getIndice());
            vo.setIndiceLog(n.getIndiceLog());
            lista.add(vo);
        }

        // Enviar y esperar (con latch)
        CountDownLatch latch = new CountDownLatch(1);
        // A one-element holder for the callback; it stays null on failure, timeout or a response
        // of another type.
        ResultWSVO[] holder = new ResultWSVO[1];
        RestRequests rr = new RestRequests(api, 1, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data instanceof ResultWSVO)
                    holder[0] = (ResultWSVO) data;
                latch.countDown();
            }

            @Override
            public void onFailure(Throwable t) {
                latch.countDown();
            }
        });
        rr.uploadNotifications(idSesion, lista);
        // The timeout result is not checked, so a missing answer leaves holder null and the file
        // in place.
        latch.await(30, TimeUnit.SECONDS);

        ResultWSVO r = holder[0];
        if (r != null && "OK".equalsIgnoreCase(r.getResultado())) {
            try {
                notiStore.delete();
                appendSyncLog("NOTI OK -> limpiar fichero");
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Uses the same pattern as uploadNotifications for lock logs: convert each entry, send one
     * request, wait up to 30 s, and delete the log file only on an "OK" result.
     */
    private void uploadLogs(Context ctx, ApiService api, String idSesion) throws InterruptedException {
        LockLogStore logsStore = new LockLogStore(ctx.getFilesDir().getPath());
        List<LogCerradura> logs = logsStore.readAll();
        if (logs == null || logs.isEmpty()) return;

        appendSyncLog("Uploading LOGS: " + logs.size());
        ArrayList<LogCerraduraVO> lista = new ArrayList<>();
        for (LogCerradura l : logs) {
            LogCerraduraVO vo = new LogCerraduraVO();
            vo.setIdCandado(l.getIdCandado());
            vo.setEvento(l.getEvento());
            vo.setTimestamp(l.getTimestamp());
            vo.setImei(l.getImei());
            vo.setNivelBateria(l.getNivelBateria());
            vo.setCodigoProducto(l.getCodigoProducto());
            vo.setVersionFirmware(l.getVersionFirmware());
            vo.setIndice(l.getIndice());
            vo.setIndiceLog(l.getIndiceLog());
            lista.add(vo);
        }

        // Enviar y esperar (con latch)
        CountDownLatch latch = new CountDownLatch(1);
        ResultWSVO[] holder = new ResultWSVO[1];
        RestRequests rr = new RestRequests(api, 1, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data instanceof ResultWSVO)
                    holder[0] = (ResultWSVO) data;
                latch.countDown();
            }

            @Override
            public void onFailure(Throwable t) {
                latch.countDown();
            }
        });
        // The two uploads run one after the other from doWork, each waiting for its own latch.
        rr.uploadLockLogs(idSesion, lista);
        latch.await(30, TimeUnit.SECONDS);

        ResultWSVO r = holder[0];
        if (r != null && "OK".equalsIgnoreCase(r.getResultado())) {
            try {
                logsStore.deleteFile();
                appendSyncLog("LOGS OK -> limpiar fichero");
            } catch (Throwable ignored) {
            }
        }
    }
    // ---------------------------------------------------------------------

    // ------------------- Descarga de llaves del/los técnicos -------------------
    private void syncKeys(Context ctx, ApiService api, String idSesion, String fechaGMTcompacta, HashSet<Long> allowedOrderNumbers) throws InterruptedException {
        appendSyncLog("LLAVES: solicitando técnico con fechaConsultaLlaves='" + fechaGMTcompacta + "'");

        final CountDownLatch latch = new CountDownLatch(1);
        final boolean[] ok = {false};
        final String[] errMsg = {null};

        RestRequests rr = new RestRequests(api, 1, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    // A non-list response leaves ok false and records a message, which is logged
                    // after the wait.
                    if (!(data instanceof java.util.List<?> outer)) {
                        errMsg[0] = "Respuesta no es List";
                        return;
                    }
                    int guardadas = 0, ignoradas = 0;
                    for (Object inner : outer) {
                        if (!(inner instanceof java.util.ArrayList<?> arrayList)) continue;
                        for (Object o : arrayList) {
                            if (!(o instanceof OrdenSiteConLlavesSimplesVO ord)) continue;
                            // The unboxed number is boxed again for contains, so it matches the
                            // Long values in the set. A null or empty set stores every order.
                            long numOrden = ord.getNumOrden();
                            if (allowedOrderNumbers != null && !allowedOrderNumbers.isEmpty() && !allowedOrderNumbers.contains(numOrden)) {
                                ignoradas++;
                                continue;
                            }

                            // Each simple key is copied field by field into a full key VO; a
                            // maintainer adding fields to the simple type must add them here to
                            // have them stored.
                            java.util.ArrayList<LlaveVirtualVO> llavesFull = new java.util.ArrayList<>();
                            if (ord.getLlaves() != null) {
                                for (LlaveVirtualSimpleVO s : ord.getLlaves()) {
                                    LlaveVirtualVO f = new LlaveVirtualVO();
                                    f.setId(s.getId());
                                    f.setCodigoSite(s.getCodigoSite());
                                    f.setLlave(s.getLlave());
                                    f.setMacBLECandado(s.getMacBLECandado());
                                    f.setNivelBateria(s.getNivelBateria());
                                    f.setEstadoBateria(s.getEstadoBateria());
                                    f.setClaveApp(s.getClaveApp());
                                    llavesFull.add(f);
                                }
                            }
                            // Saves even when the order has no keys, so an order with an empty key
                            // list is still stored and counted.
                            LockKeyStorage.saveKeys(ord.getNumOrden(), ord.getIdSite(), llavesFull, ctx);
                            guardadas++;
                        }
                    }
                    appendSyncLog("LLAVES: OK guardadas=" + guardadas + " ignoradas=" + ignoradas);
                    // ok is set only after every order has been processed; an exception part-way
                    // leaves the key sets saved so far in place.
                    ok[0] = true;
                } catch (Throwable t) {
                    errMsg[0] = "Excepción procesando llaves: " + t.getMessage();
                    Log.e("DailySyncWorker", "Procesando llaves técnico", t);
                } finally {
                    latch.countDown();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                errMsg[0] = (t != null) ? t.getMessage() : "onFailure sin mensaje";
                latch.countDown();
            }
        });
        rr.fetchTechnicianKeys(idSesion, fechaGMTcompacta);
        // After 45 seconds without an answer, ok stays false and errMsg null, so the log reads
        // "sin detalle".
        latch.await(45, TimeUnit.SECONDS);
        if (!ok[0]) {
            appendSyncLog("LLAVES: KO " + (errMsg[0] != null ? errMsg[0] : "sin detalle"));
        }
    }
    // --------------------------------------------------------------

    private void appendSyncLog(String msg) {
        try {
            String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            String line = ts + " | " + msg + "\n";
            File f = new File(getApplicationContext().getFilesDir(), "sync.log");
            try (FileWriter fw = new FileWriter(f, true)) {
                fw.write(line);
            }
        } catch (Throwable ignored) {
        }
    }

}
