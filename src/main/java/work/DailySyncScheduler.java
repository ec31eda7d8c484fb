/*
 * Turns a daily wall-clock time into one WorkManager periodic request for DailySyncWorker. It
 * works out the delay to the next occurrence of that time, packs the server connection settings as
 * the worker's input, and enqueues the request under a single unique name.
 */
package work;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.caldarex.candadoble.sync.DailySyncWorker;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Schedules DailySyncWorker once a day at hour:minute (first run at the next such time, none at
 * once) with the server's host, port and secure flag. A new call replaces the earlier schedule.
 */
public class DailySyncScheduler {

    /**
     * This is the unique work name. Every call enqueues under it, so at most one daily sync
     * schedule exists at a time.
     */
    public static final String WORK_NAME = "DailySyncWorker";

    /**
     * The two String arguments and the two ints before the hour are not used by the schedule.
     */
    public static void schedule(Context context, String unusedA, String host, int port, boolean secure,
                                String unusedB, int unusedC, int unusedD, int hour, int minute) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // The target time is today at hour:minute. If that moment is now or already past, it moves
        // to tomorrow. Example: called at 14:30 with 9:00, the next run is tomorrow at 9:00, about
        // 18.5 hours away. Called at exactly 9:00:00.000, it also moves to tomorrow, so the first
        // run never happens at once.
        if (!next.after(Calendar.getInstance())) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The clock is read a second time here, so the delay is a few milliseconds shorter than
        // the gap measured above.
        long delayMillis = next.getTimeInMillis() - System.currentTimeMillis();

        Data input = new Data.Builder()
                .putString("host", host)
                .putInt("port", port)
                .putBoolean("secure", secure)
                .build();
        // After the first run, repeats follow WorkManager's fixed 24-hour period rather than a
        // recomputed hour:minute.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(DailySyncWorker.class, 24, TimeUnit.HOURS)
                .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
                .setInputData(input)
                .build();
        // CANCEL_AND_REENQUEUE cancels any earlier request under WORK_NAME, so new input data and
        // the new initial delay take effect.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, request);
    }
}
