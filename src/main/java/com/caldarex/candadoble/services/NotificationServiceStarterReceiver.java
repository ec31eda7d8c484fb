/*
 * Schedules the 90-second location alarm on any broadcast it receives and ignores the intent's
 * contents.
 */
package com.caldarex.candadoble.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NotificationServiceStarterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationEventReceiver.scheduleAlarm(context);
    }
}
