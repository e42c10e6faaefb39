/*
 * Handles the WIDGET_PIN_CONFIRMED broadcast by binding the given widget and rendering it. Only a
 * positive widget id owned by PelsatecAppWidgetProvider reaches
 * WidgetGeofenceStore.bindPinnedWidget and CardWidgetHelper.updateWidget.
 */
package com.pelsatec.pelsatec_app;

import imagepicker.ImageResizer;

import app.widget.CardWidgetHelper;
import app.widget.WidgetGeofenceStore;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class PelsatecWidgetPinReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // An ImageResizer is built on every broadcast, before the action is checked, and is passed
        // to bindPinnedWidget as its pin source.
        ImageResizer pinSource = new ImageResizer(context);
        if (Intrinsics.areEqual(intent.getAction(), "com.pelsatec.pelsatec_app.WIDGET_PIN_CONFIRMED")) {
            // A missing extra yields 0, and any id of 0 or below is ignored.
            int appWidgetId = intent.getIntExtra("appWidgetId", 0);
            if (appWidgetId > 0) {
                AppWidgetManager instance = AppWidgetManager.getInstance(context);
                ComponentName componentName = new ComponentName(context, PelsatecAppWidgetProvider.class);
                // getAppWidgetInfo gives null for an unknown id, and that null then fails the
                // provider comparison below.
                AppWidgetProviderInfo appWidgetInfo = instance.getAppWidgetInfo(appWidgetId);
                // Only widgets owned by PelsatecAppWidgetProvider are bound. Ids that belong to
                // other providers are ignored.
                if (Intrinsics.areEqual(appWidgetInfo != null ? appWidgetInfo.provider : null, componentName)) {
                    try {
                        WidgetGeofenceStore.bindPinnedWidget(intent, appWidgetId, pinSource);
                    } catch (Exception ignored) {
                        // The widget is refreshed even when binding fails.
                    }
                    int companion = PelsatecAppWidgetProvider.COMPANION;
                    // Unlike the provider's own refreshes, this call passes false as its last
                    // argument.
                    CardWidgetHelper.updateWidget(context, instance, appWidgetId, false);
                }
            }
        }
    }
}
