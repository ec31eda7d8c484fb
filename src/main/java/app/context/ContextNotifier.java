package app.context;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the current Context and passes it to every listener when one is attached.
 */
public final class ContextNotifier
{
    private volatile Context context;
    private final Set<OnContextAvailableListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * A listener added after a context is set gets it at once, after it joins the set, so a
     * context attached meanwhile reaches it too.
     */
    public final void addListener(OnContextAvailableListener listener)
    {
        this.listeners.add(listener);
        Context context = this.context;
        if (context != null) {
            listener.onContextAvailable(context);
        }
    }

    /**
     * Listeners are not told when the context is cleared.
     */
    public final void clearContext()
    {
        this.context = null;
    }

    public final void attachContext(Context context)
    {
        this.context = context;
        // The copy-on-write set lets listeners be added while this loop runs.
        for (OnContextAvailableListener listener : this.listeners) {
            listener.onContextAvailable(context);
        }
    }
}
