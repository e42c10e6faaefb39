/*
 * Supplies the RemoteViewsFactory behind a widget's collection view: each bind creates a
 * WidgetStackFactory for the application context and the widget id taken from the intent.
 */
package com.pelsatec.pelsatec_app;

import app.widget.WidgetStackFactory;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import kotlin.jvm.internal.Intrinsics;

public final class PelsatecWidgetStackService extends RemoteViewsService {
    @Override
    public final RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // Without an appWidgetId extra, the factory receives 0.
        return new WidgetStackFactory(applicationContext, intent.getIntExtra("appWidgetId", 0));
    }
}
