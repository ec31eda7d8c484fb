package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

/**
 * Helpers for spotting app updates across versions.
 */
public abstract class AppUpdates {

    /**
     * Detects whether the app has just been updated to a new version, and
     * performs the actions inherent to that update only the first time the
     * new version runs. Returns true when the one-time update task should
     * run now.
     *
     * <p>Detection relies on the package's lastUpdateTime/firstInstallTime:
     * after an APK in-place update lastUpdateTime != firstInstallTime,
     * whereas after a fresh install they are equal. A persisted flag makes
     * the task run only once.
     */
    public static boolean shouldRunUpdateTask(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("version_update_prefs", Context.MODE_PRIVATE);
        boolean updateTaskExecuted = prefs.getBoolean("update_task_executed", false);

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            // Strict greater-than: on a fresh install both times are equal, so updated stays
            // false.
            boolean updated = (packageInfo.lastUpdateTime > firstInstallTime);

            // This method never resets the flag, so after the first update it returns false for
            // every later update too.
            if (updated && !updateTaskExecuted) {
                // Marcamos que el usuario está actualizado y se guarda para
                // que el proceso de actualización sea ejecutado una única vez
                prefs.edit().putBoolean("update_task_executed", true).apply();
                return true;
            }
        } catch (Exception e) {
            // Any failure, such as the package not being found, is only printed, and the method
            // returns false.
            e.printStackTrace();
        }

        return false;
    }
}
