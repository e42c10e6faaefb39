/*
 * Flutter configuration screen for the widget named by the appWidgetId extra. It opens the
 * /widgets route for that id and presets a cancelled result for the widget host.
 */
package com.pelsatec.pelsatec_app;

import C.o_2;

import app.widget.BaseFlutterActivity;

import android.content.Intent;
import android.os.Bundle;

public final class WidgetConfigureActivity extends BaseFlutterActivity {
    public boolean resultDelivered;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With no widget id there is nothing to configure, so the screen closes at once.
        if (getAppWidgetId() == 0) {
            finish();
            return;
        }
        // Result 0 is RESULT_CANCELED, and it stands unless a later setResult replaces it.
        setResult(0, new Intent().putExtra("appWidgetId", getAppWidgetId()));
    }

    public final String getInitialRoute() {
        if (getAppWidgetId() == 0) {
            return "/widgets";
        }
        return o_2.g(getAppWidgetId(), "/widgets?appWidgetId=");
    }

    public final int getAppWidgetId() {
        Intent intent = getIntent();
        if (intent != null) {
            return intent.getIntExtra("appWidgetId", 0);
        }
        return 0;
    }
}
