/*
 * Adapts a method-channel reply to two no-argument callbacks: a success reply runs onSuccess, and
 * an error or not-implemented reply runs onFailure. Callers learn only whether Dart handled the
 * call, never the returned value.
 */
package app.widget;

import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ChannelResultCallback implements MethodChannel.Result {
    public final int kind;
    public final Function0 onSuccess;
    public final Function0 onFailure;

    public ChannelResultCallback(Function0 onSuccess, Function0 onFailure, int kind) {
        this.kind = kind;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override // io.flutter.plugin.common.MethodChannel.Result
    public final void success(Object obj) {
        this.onSuccess.invoke();
    }

    @Override // io.flutter.plugin.common.MethodChannel.Result
    public final void notImplemented() {
        this.onFailure.invoke();
    }

    @Override // io.flutter.plugin.common.MethodChannel.Result
    public final void error(String code, String message, Object obj) {
        // A null code makes this check throw, so onFailure does not run.
        Intrinsics.checkNotNullParameter(code, "code");
        this.onFailure.invoke();
    }
}
