/*
 * AppProcess: the step of Android's process start that Robolectric leaves out here. Before the first
 * activity, the system creates the content providers the app's manifest declares (Firebase's init
 * provider, which makes the default FirebaseApp from the google_app_id... string resources, and
 * androidx.startup's, which starts WorkManager). For tests and the launcher; a WorkManager already
 * set up (e.g. by WorkManagerTestInitHelper) is kept.
 * Also: Retrofit picks its callback executor from the VM name when its Platform class is first
 * initialized; on a phone ("Dalvik") callbacks run on the main thread. Under Robolectric the VM name
 * is the JVM's, so start() initializes that class with the phone's VM name. It must run before any
 * Retrofit use in the sandbox (call it first in a test's @Before).
 */
package host;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;

public final class AppProcess {
    private AppProcess() {
    }

    public static void start(Application app) throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppProcess.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        FirebaseApp.clearInstancesForTest(); // a new process has no FirebaseApp yet
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo p : providers) {
            // A phone creates every provider the manifest declares. This skips the
            // androidx.startup provider when WorkManager is already initialized, because a second
            // WorkManager initialization throws IllegalStateException.
            if (p.name.equals("androidx.startup.InitializationProvider") && WorkManager.isInitialized()) continue;
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        }
    }
}
