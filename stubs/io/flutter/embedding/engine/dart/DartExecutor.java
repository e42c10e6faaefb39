// Stand-in for Flutter's DartExecutor, which is also the engine's BinaryMessenger. There is no
// Dart VM: the host (the example runner or a test) plays Dart through dartSide, which receives
// every call from native code and the entrypoint runs; Dart's calls into a channel come in
// through handleFromDart.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DartExecutor implements BinaryMessenger {
    /** Flutter's DartEntrypoint. */
    public static final class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }

    /** The Dart half, played by the host. */
    public interface DartSide {
        void onEntrypoint(DartExecutor executor, DartEntrypoint entrypoint);

        void onMethodCall(DartExecutor executor, String channel, MethodCall call, MethodChannel.Result result);
    }

    private static final class BackgroundQueue implements TaskQueue {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
    }

    public static volatile DartSide dartSide;

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new LinkedHashMap<>();
    private final Map<String, TaskQueue> queues = new LinkedHashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint, java.util.List<String> args) {
        DartSide side = dartSide;
        if (side != null) {
            side.onEntrypoint(this, dartEntrypoint);
        }
    }

    @Override
    public TaskQueue makeBackgroundTaskQueue() {
        return new BackgroundQueue();
    }

    @Override
    public synchronized void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler, TaskQueue taskQueue) {
        if (handler == null) {
            handlers.remove(channel);
            queues.remove(channel);
        } else {
            handlers.put(channel, handler);
            if (taskQueue == null) {
                queues.remove(channel);
            } else {
                queues.put(channel, taskQueue);
            }
        }
    }

    public synchronized MethodChannel.MethodCallHandler handlerFor(String channel) {
        return handlers.get(channel);
    }

    @Override
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result callback) {
        DartSide side = dartSide;
        if (side != null) {
            side.onMethodCall(this, channel, call, callback);
        }
    }

    /**
     * A call from Dart: runs the channel's handler on its task queue when it has one, else on the
     * calling (platform) thread. With no handler the call is not implemented, as in Flutter.
     */
    public void handleFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler;
        TaskQueue queue;
        synchronized (this) {
            handler = handlers.get(channel);
            queue = queues.get(channel);
        }
        if (handler == null) {
            result.notImplemented();
        } else if (queue instanceof BackgroundQueue) {
            ((BackgroundQueue) queue).executor.execute(() -> dispatch(handler, call, result));
        } else {
            dispatch(handler, call, result);
        }
    }

    /** As Flutter's MethodChannel does, a handler's runtime exception becomes the "error" reply. */
    private static void dispatch(MethodChannel.MethodCallHandler handler, MethodCall call, MethodChannel.Result result) {
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException exception) {
            result.error("error", exception.getMessage(), null);
        }
    }

    public synchronized void clear() {
        handlers.clear();
        queues.clear();
    }
}
