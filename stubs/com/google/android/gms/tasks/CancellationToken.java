// Stand-in for Play services' CancellationToken: tells whether its source was cancelled and calls the
// listeners registered for that, at once if it already was.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class CancellationToken {
    private final List<OnTokenCanceledListener> listeners = new ArrayList<>();
    private boolean cancelled;

    CancellationToken() {
    }

    public synchronized boolean isCancellationRequested() {
        return cancelled;
    }

    public CancellationToken onCanceledRequested(OnTokenCanceledListener listener) {
        synchronized (this) {
            if (!cancelled) {
                listeners.add(listener);
                return this;
            }
        }
        listener.onCanceled();
        return this;
    }

    final void cancel() {
        List<OnTokenCanceledListener> toCall;
        synchronized (this) {
            if (cancelled) {
                return;
            }
            cancelled = true;
            toCall = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnTokenCanceledListener listener : toCall) {
            listener.onCanceled();
        }
    }
}
