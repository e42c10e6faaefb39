// Stand-in for Flutter's BinaryMessenger. With no Dart VM, messages stay in process: a channel's
// handler is kept by name, and calls towards Dart go to the DartExecutor's Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** A queue on which a channel's calls run off the platform thread. */
    interface TaskQueue {
    }

    TaskQueue makeBackgroundTaskQueue();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler, TaskQueue taskQueue);

    void invokeMethod(String channel, MethodCall call, MethodChannel.Result callback);
}
