// Stand-in for Play services' GeofencingClient: a plain stand-in that keeps registered geofences per PendingIntent; transitions are sent by a run through sendTransition.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    /** Registered geofences by the PendingIntent they fire, in registration order. */
    private static final Map<PendingIntent, Map<String, Geofence>> REGISTERED = new LinkedHashMap<>();

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context;
    }

    /** Adds the request's geofences to the intent's registration; a geofence with a known id replaces the old one. */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        synchronized (REGISTERED) {
            Map<String, Geofence> geofences = REGISTERED.get(pendingIntent);
            if (geofences == null) {
                geofences = new LinkedHashMap<>();
                REGISTERED.put(pendingIntent, geofences);
            }
            for (Geofence geofence : request.getGeofences()) {
                geofences.put(geofence.getRequestId(), geofence);
            }
        }
        return done();
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (REGISTERED) {
            REGISTERED.remove(pendingIntent);
        }
        return done();
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (REGISTERED) {
            for (Map<String, Geofence> geofences : REGISTERED.values()) {
                geofences.keySet().removeAll(requestIds);
            }
        }
        return done();
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /** The geofences registered now and not expired, over all PendingIntents. */
    public static List<Geofence> registeredGeofences() {
        List<Geofence> all = new ArrayList<>();
        synchronized (REGISTERED) {
            for (Map<String, Geofence> geofences : REGISTERED.values()) {
                for (Geofence geofence : geofences.values()) {
                    if (!expired(geofence)) {
                        all.add(geofence);
                    }
                }
            }
        }
        return all;
    }

    /** Looks up a registered geofence by request id, or null. */
    static Geofence find(String requestId) {
        synchronized (REGISTERED) {
            for (Map<String, Geofence> geofences : REGISTERED.values()) {
                Geofence geofence = geofences.get(requestId);
                if (geofence != null) {
                    return geofence;
                }
            }
        }
        return null;
    }

    /**
     * For a run: fires the transition (Geofence.GEOFENCE_TRANSITION_ENTER or _EXIT) for those of
     * requestIds that are registered, unexpired and watch that transition, through the
     * PendingIntent they were registered with. Returns how many geofences fired.
     */
    public static int sendTransition(Context context, int transition, List<String> requestIds) throws PendingIntent.CanceledException {
        Map<PendingIntent, ArrayList<String>> firing = new LinkedHashMap<>();
        synchronized (REGISTERED) {
            for (Map.Entry<PendingIntent, Map<String, Geofence>> entry : REGISTERED.entrySet()) {
                ArrayList<String> ids = new ArrayList<>();
                for (String id : requestIds) {
                    Geofence geofence = entry.getValue().get(id);
                    if (geofence != null && !expired(geofence) && (geofence.getTransitionTypes() & transition) != 0) {
                        ids.add(id);
                    }
                }
                if (!ids.isEmpty()) {
                    firing.put(entry.getKey(), ids);
                }
            }
        }
        int fired = 0;
        for (Map.Entry<PendingIntent, ArrayList<String>> entry : firing.entrySet()) {
            Intent fillIn = new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                    .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, entry.getValue());
            entry.getKey().send(context, 0, fillIn);
            fired += entry.getValue().size();
        }
        return fired;
    }

    private static boolean expired(Geofence geofence) {
        long expiresAt = geofence.getExpirationTime();
        return expiresAt != Geofence.NEVER_EXPIRE && expiresAt <= SystemClock.elapsedRealtime();
    }
}
