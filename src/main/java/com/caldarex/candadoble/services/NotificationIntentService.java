/*
 * Runs one location check per alarm as a queued job. When the receiver reports stored padlock
 * coordinates, it registers for GPS and network fixes and blocks in a Looper on the job's worker
 * thread. The first fix delivered to onLocationChanged is compared with the stored coordinates of
 * every open padlock in the saved work orders. Any not-yet-alerted coordinate 500 m or more away
 * raises a notification that opens its order and cancels the alarm. A 90-second timeout ends the
 * wait when no fix arrives.
 */
package com.caldarex.candadoble.services;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import app.model.OpenStatus;
import app.storage.CoordinateStore;

import com.caldarex.candadoble.MyApplication;
import com.caldarex.candadoble.OrdenSeleccionadaActivity;
import com.caldarex.candadoble.R;
import com.caldarex.candadoble.objects.Candado;
import com.caldarex.candadoble.objects.Coordenadas;
import com.caldarex.vo.estacionbase.EstacionBaseCandadosVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;

import storage.crypto.WorkOrderStorage;

import java.util.ArrayList;
import java.util.List;

public class NotificationIntentService extends JobIntentService implements LocationListener {


    /**
     * Action set by createStartIntent, and onHandleWork starts a location check only for this
     * action.
     */
    final static String ACTION_START = "ACTION_START";
    /**
     * Context passed to the latest createStartIntent call. requestLocation takes its
     * LocationManager from it, and onLocationChanged loads the work orders with it.
     */
    static Context callerContext;
    /**
     * Holds whether the latest createStartIntent call reported stored coordinates. onHandleWork
     * reads this static instead of the intent, so the latest call decides.
     */
    static boolean startRequested = false;
    /**
     * Provider states refreshed by requestLocation, where gpsActive becomes true only after GPS
     * updates were registered.
     */
    boolean gpsEnabled = false;
    boolean networkEnabled = true;
    boolean gpsActive = false;
    /**
     * Coordinates and accuracy copied from the last known fix and used only in log output.
     */
    double latitude, longitude;
    float accuracy;
    /**
     * Last known fix, read by requestLocation and returned by it. While it is non-null, a later
     * call on the same instance skips GPS registration.
     */
    Location lastLocation;
    /**
     * Set by requestLocation and cleared by stopLocationUpdates, so a non-null value means updates
     * may still be registered.
     */
    protected LocationManager locationManager;
    String lastStatus;


    /**
     * Saves the context and the flag in statics before building the intent, which itself carries
     * only the action. This must run before the job it feeds is handled.
     */
    public static Intent createStartIntent(Context context,
                                           boolean hasPendingLocations) {
        callerContext = context;
        startRequested = hasPendingLocations;
        final Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction(ACTION_START);
        return intent;
    }

    /**
     * Every enqueue uses job id 1, so all checks share one queue and run one after another.
     */
    public static void enqueueService(Context context, Intent intent) {
        JobIntentService.enqueueWork(
                context, //the context
                NotificationIntentService.class, //the service
                1, //an ID for the job which gets enqueued
                intent
        );
    }

    /**
     * Builds the alert text from string resources joined by single spaces. For example, padlock
     * P1, station Norte and order 42 give alert_padlock P1 alert_station Norte alert_order 42
     * alert_suffix. The order, station and padlock ids travel in the bundleNot extra to
     * OrdenSeleccionadaActivity.
     */
    private void notifyOrderAlert(Long idOT, Long idEB, Long idC, String nombreCandado, String nombreEB, Long codOT) {

        String title = MyApplication.getInstance().getResources().getString(R.string.alert_title);
        String message = MyApplication.getInstance().getResources().getString(R.string.alert_padlock) + " " + nombreCandado + " " + MyApplication.getInstance().getResources().getString(R.string.alert_station) + " " + nombreEB + " " +
                MyApplication.getInstance().getResources().getString(R.string.alert_order) + " " + codOT.toString() + " " + MyApplication.getInstance().getResources().getString(R.string.alert_suffix);

        Bundle b = new Bundle();
        b.putLong("idOrden", idOT);
        b.putLong("idEstacion", idEB);
        b.putLong("idCandado", idC);
        Intent intent = new Intent(this.getApplicationContext(), OrdenSeleccionadaActivity.class);
        intent.putExtra("bundleNot", b);
        // From API 26 a notification needs a channel, which showNotification creates. Older
        // versions post directly and ignore the empty channel id used below.
        if (Build.VERSION.SDK_INT >= 26) showNotification(this, title, message, intent, idC.intValue());
        else {

            // Get a notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    this, "");

            builder.setContentTitle(title)
                    .setAutoCancel(true)
                    .setColor(this.getResources().getColor(R.color.notification_color))
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle())
                    .setSmallIcon(R.drawable.ic_stat_batt_body);

            if (Build.VERSION.SDK_INT >= 31) {
                builder.setContentIntent(PendingIntent.getActivity(this.getApplicationContext(), idC.intValue(), intent, PendingIntent.FLAG_MUTABLE));
            } else {
                builder.setContentIntent(PendingIntent.getActivity(this.getApplicationContext(), idC.intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            }


            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // A second alert for the same padlock replaces its earlier notification instead of
            // adding another one.
            notificationManager.notify(idC.intValue() /* ID of notification */, builder.build());


        }


        // Cancelling here ends the repeating checks once an alert has been raised, and
        // scheduleAlarm must run again to restart them.
        NotificationEventReceiver.cancelAlarm(this.getApplicationContext());
        this.stopLocationUpdates();
        // Ends the Looper.loop() started in onHandleWork() so the job can return.
        Looper.myLooper().quit();
    }

    /**
     * Runs on the JobIntentService worker thread. With the start action and stored coordinates, it
     * registers for fixes, arms a 90-second timeout and blocks in Looper.loop(). Otherwise it
     * cancels the alarm, since nothing is left to watch.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        Log.d(getClass().getSimpleName(), "onHandleIntent, started handling a notification event");
        // requestLocationUpdates without a Looper argument delivers callbacks on the calling
        // thread's looper, so this thread needs one. The check avoids the exception prepare()
        // throws when a looper already exists.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        final String action = intent.getAction();
        // loop() blocks until onLocationChanged or notifyOrderAlert quits the looper, or until one
        // alarm period passes without a fix, so the jobs of later alarms can still run.
        if (ACTION_START.equals(action) && startRequested) {
            requestLocation();
            // Posting to this thread's own looper makes the timeout run between location
            // callbacks, never at the same time as onLocationChanged.
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopLocationUpdates();
                    Looper.myLooper().quit();
                }
            }, 90000);
            Looper.loop();
        } else {

            // With no stored coordinates or a different action, the alarm is cancelled, so checks
            // stop until scheduleAlarm runs again.
            NotificationEventReceiver.cancelAlarm(this.getApplicationContext());
            this.stopLocationUpdates();
            Looper.myLooper().quit();


        }
    }

    /**
     * Registers this service for GPS and network updates, at least 60 s or 10 m apart, and seeds
     * lastLocation from the last known fix. Without location permission it quits the job's looper
     * and returns; any other exception is only printed. The method then returns whatever
     * lastLocation holds.
     */
    public Location requestLocation() {

        try {

            // The LocationManager comes from callerContext, so createStartIntent must have run in
            // this process first.
            locationManager = (LocationManager) callerContext.getSystemService(LOCATION_SERVICE);

            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (gpsEnabled) {

                if (lastLocation == null) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Without location permission no fix can come: end the job's loop.
                        Looper.myLooper().quit();
                        return lastLocation;
                    }

                    // Callbacks arrive on this thread's looper, so they run only while
                    // onHandleWork is inside Looper.loop().
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            1000 * 60,
                            10, this);

                    gpsActive = true;
                    Log.d("NotIntentService", "GPS Enabled");
                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (lastLocation != null) {

                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                            accuracy = lastLocation.getAccuracy();
                            Log.d("NotIntentService", latitude+","+longitude);

                        }

                    }
                } else {
                    gpsActive = false;
                    Log.d("NotIntentService", "GPS Disable");
                }

            }
            // Network updates are requested whether or not GPS was registered, so the first fix
            // from either provider reaches onLocationChanged.
            if (networkEnabled) {

                // Check Permissions Now

                if (androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Looper.myLooper().quit();
                    return lastLocation;
                }

                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        1000 * 60,
                        10, this);



                Log.d("NotIntentService", "Network");
                if (locationManager != null) {
                    // This reassigns lastLocation from the network provider. A null result here
                    // replaces any GPS fix read above, and a non-null one takes its place.
                    lastLocation = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastLocation != null) {
                        latitude = lastLocation.getLatitude();
                        longitude = lastLocation.getLongitude();
                        accuracy = lastLocation.getAccuracy();

                        Log.d("NotIntentService", latitude+","+longitude);


                    }

                }
                Log.d("NotIntentService", latitude+","+longitude);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return lastLocation;
    }

    /**
     * Arguments come longitude first and are reordered into the latitude-first order of
     * Location.distanceBetween, which writes the distance in meters into results[0].
     */
    double distanceMeters(double lon1, double lat1, double lon2, double lat2) {
        final float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    /**
     * Creates channel-01 on API 26 and later, then posts a notification that opens the given
     * intent. Creating an existing channel id again leaves its importance and sound unchanged, so
     * those take effect only the first time.
     */
    public void showNotification(Context context, String title, String body, Intent intent, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "channel-01";
        String channelName = "Channel Name";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        lastStatus = Settings.System.DEFAULT_ALARM_ALERT_URI.toString();

        if (Build.VERSION.SDK_INT >= 26) {

            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(mChannel);

        }

        // The padlock's id is both the notification id and the request code, so each padlock keeps
        // its own alert and a tap opens its own order.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_stat_batt_body)
                .setColor(this.getResources().getColor(R.color.notification_color))
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(notificationSound);

        // Create the PendingIntent
        mBuilder.setContentIntent(PendingIntent.getActivity(
                this.getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Show the notification
        notificationManager.notify(notificationId, mBuilder.build());

    }


    /**
     * Removes this listener from every provider it was registered with and clears locationManager,
     * so a repeated call only repeats the stopService request. The timeout, onLocationChanged,
     * notifyOrderAlert and the no-coordinates branch all call it.
     */
    public void stopLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(NotificationIntentService.this);
            locationManager = null;
        }
        stopService(new Intent(this.getApplicationContext(), NotificationIntentService.class));

    }

    /**
     * Handles the first fix. It loads the saved orders and all stored coordinates once, then
     * checks each padlock of each base station of each order against them.
     */
    @Override
    public void onLocationChanged(Location location) {

        // Stays empty (no alert) when loading fails.
        ArrayList<OrdenTrabajoAppVO> items = new ArrayList<OrdenTrabajoAppVO>();
        try {

            // Orders are loaded with callerContext, while the coordinates below come from this
            // service's own files directory.
            items = WorkOrderStorage.loadOrders(callerContext);

        } catch (Exception e) {

            e.printStackTrace();
        }
        CoordinateStore coordinateStore = new CoordinateStore(getApplicationContext().getFilesDir().getPath());
        final List<Coordenadas> coordinates = coordinateStore.readAll();
        for (OrdenTrabajoAppVO ordenApp : items) {

            for (EstacionBaseCandadosVO estC : ordenApp.getCandados()) {


                for (int k = 0; k < estC.getCandados().size(); k++) {

                    Candado c = new Candado();

                    c.setEstadoCerradura(estC.getCandados().get(k).getEstadoCerradura());
                    c.setId(estC.getCandados().get(k).getId());
                    c.setNombre(estC.getCandados().get(k).getNombre());

                    // Only padlocks whose state equals OpenStatus.ABIERTA are checked against the
                    // stored coordinates.
                    if (c.getEstadoCerradura().equals(OpenStatus.ABIERTA)) {

                        for (Coordenadas coordenadas : coordinates) {
                            // A coordinate matches on the padlock id. Its persisted
                            // getAlarmaActivada flag keeps it from alerting twice, in this job and
                            // in later ones.
                            if (c.getId().equals(coordenadas.getIdCandado()) && !coordenadas.getAlarmaActivada()) {

                                // Alerts when the fix lies at least 500 m from the stored point.
                                // For example, two points that differ only by 0.005 degrees of
                                // latitude are about 556 m apart and trigger an alert.
                                if (distanceMeters(location.getLongitude(), location.getLatitude(), coordenadas.getLongitude(), coordenadas.getLatitude()) >= 500) {
                                    String nombreComunidad = ordenApp.getOrdenTrabajoVO().getNombreComunidad();
                                    Long nOrden = ordenApp.getOrdenTrabajoVO().getNumOrden();

                                    // For a name of the form text;number, the number after the
                                    // first semicolon is subtracted from the order number, so
                                    // Norte;1000 with order 1234 shows 234. A non-numeric suffix
                                    // makes Long.valueOf throw NumberFormatException, and this
                                    // method does not catch it.
                                    if (nombreComunidad.contains(";")) {
                                        String account = nombreComunidad.substring(nombreComunidad.indexOf(';') + 1);
                                        Long accountN = Long.valueOf(account);
                                        Long nroOrden = ordenApp.getOrdenTrabajoVO().getNumOrden();
                                        nOrden = nroOrden - accountN;

                                    }

                                    notifyOrderAlert(ordenApp.getOrdenTrabajoVO().getId(), estC.getIdEstacionBase(), c.getId(), c.getNombre(), estC.getNombreEstacionBase(), nOrden);
                                    // Marks the coordinate and writes it back through
                                    // CoordinateStore, so later fixes and later jobs skip it.
                                    coordenadas.setAlarmaActivada(true);
                                    coordinateStore.updateAlarm(coordenadas);

                                }

                            }

                        }

                    }
                }
            }
        }
        this.stopLocationUpdates();
        // Quits the loop so onHandleWork() returns even when no alert fired.
        Looper.myLooper().quit();
    }

    /**
     * Provider callbacks stay empty, and only fixes delivered to onLocationChanged drive the
     * check.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
