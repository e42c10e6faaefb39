package handlers;

import appinfo.AppInfoProvider;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Hands a channel's calls to the object it wraps; kind 29 is the pelsatec/app_info provider.
 */
public final class HandlerAdapter implements MethodChannel.MethodCallHandler {
    public final int kind;
    public final Object target;

    public HandlerAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        ((AppInfoProvider) this.target).onMethodCall(call, result);
    }
}
