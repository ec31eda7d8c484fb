package app.logtype;

import android.graphics.Color;

public abstract class LockColors {
    // Colores utilizados en la APP
    public final static int colorOk = Color.rgb(0, 128, 0);
    /**
     * Same RGB values as EVENT_CONNECT and EVENT_DISCONNECT in LogEntryType.
     */
    public final static int colorError = Color.rgb(174, 16, 0);
}
