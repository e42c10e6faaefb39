/*
 * Reads the running app's own package record from the package manager and returns it to Dart as a
 * map, or as a channel error when the lookup fails.
 */
package appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.LinkedHashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Answers pelsatec/app_info from the package manager: the app's own package name, version name
 * and version code. kind is stored but never read.
 */
public final class AppInfoProvider {
    public final Context context;
    public final int kind;

    public AppInfoProvider(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    /**
     * Any method but getAppInfo gets notImplemented, so this channel supports exactly one call.
     */
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (!"getAppInfo".equals(call.method)) {
            result.notImplemented();
            return;
        }
        try {
            // Flags 0 asks for no extra sections. The LinkedHashMap keeps the three keys in
            // insertion order, and versionCode goes out as a long from getLongVersionCode.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("packageName", packageInfo.packageName);
            info.put("versionName", packageInfo.versionName);
            info.put("versionCode", packageInfo.getLongVersionCode());
            result.success(info);
        } catch (PackageManager.NameNotFoundException exception) {
            // The lookup's message becomes the error message, and the error carries no details.
            result.error("app_info_unavailable", exception.getMessage(), null);
        }
    }
}
