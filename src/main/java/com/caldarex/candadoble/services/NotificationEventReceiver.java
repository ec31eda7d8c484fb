/*
 * Drives a repeating location check. scheduleAlarm sets an RTC_WAKEUP alarm that fires now and
 * then every 90 seconds, and each firing broadcasts back to this receiver. onReceive checks
 * whether CoordinateStore holds any coordinates and enqueues NotificationIntentService with that
 * answer. cancelAlarm ends the cycle by cancelling an equal PendingIntent, which the service does
 * after an alert or when nothing is stored.
 */
package com.caldarex.candadoble.services;

import androidx.legacy.content.WakefulBroadcastReceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.caldarex.candadoble.objects.Coordenadas;

import app.storage.CoordinateStore;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NotificationEventReceiver extends WakefulBroadcastReceiver {
    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        alarmManager.cancel(buildPendingIntent(context));
    }

    /**
     * Every call builds an equal PendingIntent, with the same component, action and request code
     * 0, which lets cancelAlarm match the one that scheduleAlarm registered. From API 31 an
     * explicit mutability flag is required.
     */
    private static PendingIntent buildPendingIntent(Context context) {
        final Intent intent = new Intent(context, NotificationEventReceiver.class);
        intent.setAction("ACTION_START_NOTIFICATION_SERVICE");

        final int flags;
        if (Build.VERSION.SDK_INT >= 31) {
            flags = PendingIntent.FLAG_MUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        final int requestCode = 0;
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    /**
     * Returns the same instant as date.getTime(), only read back through a Calendar.
     */
    private static long toMillis(Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getTimeInMillis();
    }


    /**
     * Reads every stored coordinate from the app's files directory and returns true when at least
     * one exists.
     */
    private boolean hasPendingLocations(Context context) {
        final CoordinateStore coordinateStore = new CoordinateStore(context.getFilesDir().getPath());
        final List<Coordenadas> coordinates = coordinateStore.readAll();

        return !coordinates.isEmpty();
    }

    public static void scheduleAlarm(Context context) {
        final AlarmManager alarmManager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        final PendingIntent pendingIntent = buildPendingIntent(context);

        // The first firing is immediate, and 90000 ms equals the service's no-fix timeout, so a
        // check normally ends before the next alarm.
        final long triggerAtMillis = toMillis(new Date());
        final long intervalMillis = 90000;

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean hasLocations = hasPendingLocations(context);

        Log.i(getClass().getSimpleName(), "onReceive from alarm, starting notification service");
        Log.i(getClass().getSimpleName(), hasLocations ? "hay coordenadas pendientes" : "NO hay coordenadas pendientes");
        // createStartIntent also saves hasLocations and the context in the service's statics, and
        // the service reads them from there.
        final Intent startIntent = NotificationIntentService.createStartIntent(context, hasLocations);
        if (startIntent != null) {
            NotificationIntentService.enqueueService(context, startIntent);
        }
    }
}
