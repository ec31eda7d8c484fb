package app.net;

import android.os.Build;

import java.util.concurrent.Executor;

abstract class Platform {

    static Executor mainThreadExecutor;
    static CallbackAdapterFactory callbackAdapterFactory;
    static final PlatformFeatures current;

    static {

        // Choose the implementations that fit the running VM
        PlatformFeatures ret;
        // A switch on a null String throws NullPointerException if the property is unset.
        switch (System.getProperty("java.vm.name")) {
            case "Dalvik":
                mainThreadExecutor = new MainThreadExecutor();
                // Java 8 library types such as Optional exist on Android only from API 24.
                if (Build.VERSION.SDK_INT >= 24) {
                    callbackAdapterFactory = new CallbackAdapterFactory.Android24();
                    ret = new PlatformFeatures.Java8();
                } else {
                    callbackAdapterFactory = new CallbackAdapterFactory();
                    ret = new PlatformFeatures();
                }
                break;

            case "RoboVM":
                // There is no main-thread executor here, so users of the field must handle null.
                mainThreadExecutor = null;
                callbackAdapterFactory = new CallbackAdapterFactory();
                ret = new PlatformFeatures();
                break;

            default:
                mainThreadExecutor = null;
                callbackAdapterFactory = new CallbackAdapterFactory.Java8();
                ret = new PlatformFeatures.Java8();
        }
        current = ret;

    }

}
