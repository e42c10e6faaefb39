/*
 * Alarm receiver that, on each delivery, syncs widget state for the current time, refreshes every
 * widget and then schedules the next deadline alarm.
 */
package com.pelsatec.pelsatec_app;

import app.widget.CardWidgetHelper;
import app.widget.WidgetGeofenceStore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class PelsatecWidgetNearbyDeadlineReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // The PendingResult is finished in the finally block, so the broadcast completes even if a
        // step throws.
        PendingResult pendingResult = goAsync();
        try {
            // One clock reading is shared by the state sync and the next alarm, so both use the
            // same instant.
            long currentTimeMillis = System.currentTimeMillis();
            CardWidgetHelper.syncWidgetState(context, currentTimeMillis);
            int companion = PelsatecAppWidgetProvider.COMPANION;
            CardWidgetHelper.updateAllWidgets(context, true);
            WidgetGeofenceStore.nearbyOrders.scheduleDeadlineAlarm(context, currentTimeMillis);
        } finally {
            pendingResult.finish();
        }
    }
}
