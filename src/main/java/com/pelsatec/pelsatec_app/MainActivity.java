/*
 * An empty subclass of BaseFlutterActivity; every behavior comes from the base.
 */
package com.pelsatec.pelsatec_app;

import app.widget.BaseFlutterActivity;

public final class MainActivity extends BaseFlutterActivity {
}
