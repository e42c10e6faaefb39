/*
 * Widget provider that routes every refresh to CardWidgetHelper.updateWidget, one id at a time,
 * whether it comes from a regular update, an options change or a package replacement. Deletion
 * clears three stores in turn. First, under a lock on WidgetStorage.shared, it removes the bridge
 * preference binding, the instance's config, payload and pin files, and its session prefs. Then it
 * removes the ids from the session state's widgetKeys. Last, it removes the nearby entries in the
 * stack preferences.
 */
package com.pelsatec.pelsatec_app;

import app.widget.CardWidgetHelper;
import app.widget.SessionPrefs;
import app.widget.WidgetSessionState;
import app.widget.WidgetStorage;
import app.widget.WidgetUpdater;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AtomicFile;

import java.util.WeakHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class PelsatecAppWidgetProvider extends AppWidgetProvider {
    /**
     * Holds 0 and is set once in the static initializer; receivers in this package read it before
     * calling CardWidgetHelper.
     */
    public static final int COMPANION;

    static {
        COMPANION = 0;
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(newOptions, "newOptions");
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize or other options change rebuilds the widget with the same call that onUpdate
        // uses.
        CardWidgetHelper.updateWidget(context, appWidgetManager, appWidgetId, true);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        super.onDeleted(context, appWidgetIds);
        // Holding WidgetStorage.shared serializes this cleanup with any other block synchronized
        // on that object.
        synchronized (WidgetStorage.shared) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("pelsatec_widget_bridge", 0);
            for (int appWidgetId : appWidgetIds) {
                // The instance id is read before its binding is removed, because the instance id
                // names the files to delete.
                String instanceId = sharedPreferences.getString(WidgetStorage.bindingKey(appWidgetId), null);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                WidgetStorage widgetStorage = WidgetStorage.shared;
                edit.remove(WidgetStorage.bindingKey(appWidgetId));
                edit.apply();
                // A missing or empty instance id means only the binding is removed, and no files
                // or session data are touched.
                if (!(instanceId == null || instanceId.length() == 0)) {
                    new AtomicFile(WidgetStorage.fileFor(context, instanceId, "config")).delete();
                    new AtomicFile(WidgetStorage.fileFor(context, instanceId, "payload")).delete();
                    new AtomicFile(WidgetStorage.fileFor(context, instanceId, "pin")).delete();
                    SessionPrefs.clearWidgetInstance(context, instanceId);
                }
            }
        }
        WeakHashMap sessionStates = WidgetUpdater.sessions;
        WidgetSessionState sessionStateFor = WidgetUpdater.sessionStateFor(context);
        // widgetKeys is guarded by its own lock, separate from the storage lock above.
        synchronized (sessionStateFor.widgetKeys) {
            for (int appWidgetId : appWidgetIds) {
                sessionStateFor.widgetKeys.remove(Integer.valueOf(appWidgetId));
            }
        }
        SharedPreferences.Editor stackEditor = context.getSharedPreferences("pelsatec_widget_stack", 0).edit();
        int length = appWidgetIds.length;
        int index = 0;
        while (index < length) {
            int appWidgetId = appWidgetIds[index];
            index++;
            // Each deleted id drops its nearby entry, so widget 42 loses "nearby.42"; the single
            // apply below commits all the removals at once.
            stackEditor.remove("nearby." + appWidgetId);
        }
        stackEditor.apply();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // After a package replacement, every id of this provider is refreshed through onUpdate,
        // and super.onReceive is skipped for this action.
        if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.MY_PACKAGE_REPLACED")) {
            AppWidgetManager instance = AppWidgetManager.getInstance(context);
            Intrinsics.checkNotNull(instance);
            int[] appWidgetIds = instance.getAppWidgetIds(new ComponentName(context, PelsatecAppWidgetProvider.class));
            Intrinsics.checkNotNullExpressionValue(appWidgetIds, "getAppWidgetIds(...)");
            onUpdate(context, instance, appWidgetIds);
            return;
        }
        // Other actions go to AppWidgetProvider, which dispatches the standard widget broadcasts
        // to the overridden callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        for (int appWidgetId : appWidgetIds) {
            CardWidgetHelper.updateWidget(context, appWidgetManager, appWidgetId, true);
        }
    }
}
