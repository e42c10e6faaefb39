/*
 * Links one Flutter engine's offline-sync method channel to the shared SyncAdmissionRegistry.
 * attachToEngine creates the channel and its handler; non-primary instances also join the admitted
 * owners and register an EngineHook. detachFromEngine clears the handler and, for non-primary
 * instances, sends replayOwnership(false). Its success calls stopSync, and stopSync's success
 * releases admission. replayOwnership and stopSync throw unless attachToEngine has set the
 * channel.
 */
package app.widget;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class OfflineSyncPlugin {
    /**
     * Only the application context is kept, never the passed activity or service context.
     */
    public final Context appContext;
    public final boolean enabled;
    public final boolean primary;
    public MethodChannel channel;

    // Bit 2 of flags turns primary off; bit 4 forces enabled off.
    public OfflineSyncPlugin(int flags, Context context, boolean enabled) {
        // For example, flags 6 makes primary and enabled both false; flags 0 keeps primary true
        // and keeps the passed enabled value.
        this.primary = (flags & 2) == 0;
        this.enabled = (flags & 4) != 0 ? false : enabled;
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        this.appContext = applicationContext;
    }

    public final void attachToEngine(FlutterEngine engine) {
        Intrinsics.checkNotNullParameter(engine, "engine");
        BinaryMessenger binaryMessenger = engine.getDartExecutor().getBinaryMessenger();
        Intrinsics.checkNotNullExpressionValue(binaryMessenger, "getBinaryMessenger(...)");
        this.channel = new MethodChannel(binaryMessenger, "pelsatec/offline_sync");
        if (!this.primary) {
            // The owner is admitted before the handler is set, so it is already admitted when
            // Dart's first call is handled.
            SyncAdmissionRegistry.admittedOwners.add(this);
        }
        MethodChannel methodChannel = this.channel;
        if (methodChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            throw null;
        }
        methodChannel.setMethodCallHandler(new NotificationMethodDispatcher(5, this));
        if (!this.primary) {
            EngineHook engineHook = new EngineHook(0, this);
            // The hook releases this owner's admission on the main thread when the engine calls
            // `onPreEngineRestart()` or `onEngineWillDestroy()`.
            engine.addEngineLifecycleListener(engineHook);
        }
    }

    public final void detachFromEngine() {
        MethodChannel methodChannel = this.channel;
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
        }
        if (!this.primary) {
            // A failed reply at either step runs S6.NoOpCallback(5) instead, so on that path this
            // method does not release admission.
            replayOwnership(false, new ReplayOwnershipAction(this, 0), new S6.NoOpCallback(5));
        }
    }

    public final void replayOwnership(boolean z, Function0 noArgFunction, Function0 noArgFunction2) {
        MethodChannel methodChannel = this.channel;
        if (methodChannel != null) {
            methodChannel.invokeMethod("replayOwnership", MapsKt.mapOf(new Pair("owns", Boolean.valueOf(z))), new ChannelResultCallback(noArgFunction, noArgFunction2, 0));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            throw null;
        }
    }

    public final void stopSync(Function0 noArgFunction, Function0 noArgFunction2) {
        MethodChannel methodChannel = this.channel;
        if (methodChannel != null) {
            methodChannel.invokeMethod("stopSync", null, new ChannelResultCallback(noArgFunction, noArgFunction2, 1));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            throw null;
        }
    }
}
