package app.callbacks;

import app.widget.AuthSessionStorage;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import kotlin.jvm.internal.Intrinsics;

/**
 * Told by WidgetGeofenceStore.revokeOfflineReadGrant, on the main thread, once a read witness's
 * keystore entry is gone. It tells the Dart side of every other engine that still has an auth
 * session channel, with the arguments of the revoking call, so no runtime keeps serving offline
 * reads from the revoked witness. The engine that asked already has its answer and is skipped.
 */
public final class GrantCallback {
    /**
     * The auth session channel of the engine that asked for the revocation.
     */
    public final MethodChannel origin;

    public GrantCallback(MethodChannel origin) {
        Intrinsics.checkNotNullParameter(origin, "origin");
        this.origin = origin;
    }

    public final void onRevoked(String key, String ownershipId, boolean sessionDenied) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(ownershipId, "ownershipId");
        ArrayList<MethodChannel> channels = new ArrayList<>();
        // Copied under the lock, and called outside it: engines may be destroyed meanwhile
        synchronized (AuthSessionStorage.lock) {
            for (Object channel : AuthSessionStorage.engineChannels.values()) {
                channels.add((MethodChannel) channel);
            }
        }
        LinkedHashMap<String, Object> arguments = new LinkedHashMap<>();
        arguments.put("key", key);
        arguments.put("ownershipId", ownershipId);
        arguments.put("sessionDenied", sessionDenied);
        for (MethodChannel channel : channels) {
            if (channel != this.origin) {
                channel.invokeMethod("readWitnessRevoked", arguments);
            }
        }
    }
}
