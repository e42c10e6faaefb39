package com.pelsatec.pelsatec_app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest extends NotificationScriptTest {
    static final String WIDGETS = "com.pelsatec/widgets";

    @Test
    public void probe() throws Exception {
        String list = "{'expiresAtMillis':4102444800000,'ownerAuthUserId':null,'cardIds':['c1','c2','c3'],'fetchedAtMillis':1,'branches':[{'branchId':'b1','lat':52.5,'lng':13.4,'radiusMeters':50,'cardIds':['c1','c2']},{'branchId':'b2','lat':52.6,'lng':13.5,'radiusMeters':150,'cardIds':['c2','c3']}]}".replace('\'', '"');
        step("{'start':'MainActivity'}");
        step("{'grant':'android.permission.ACCESS_FINE_LOCATION'}");
        step("{'grant':'android.permission.ACCESS_BACKGROUND_LOCATION'}");
        step("{'location':{'enabled':true}}");
        call(WIDGETS, "setWidgetGeofences", new org.json.JSONObject().put("branchesJson", list));
        call(WIDGETS, "widgetGeofenceState", null);
        step("{'show':'geofences'}");
        step("{'geofence':'enter','ids':['b1']}");
        call(WIDGETS, "widgetGeofenceHint", null);
        step("{'show':'alarms'}");
        System.err.println("now " + System.currentTimeMillis());
        step("{'advance':7200000}");
        call(WIDGETS, "setWidgetGeofences", new org.json.JSONObject().put("branchesJson", list));
        call(WIDGETS, "widgetGeofenceState", null);
        step("{'show':'alarms'}");
        call(WIDGETS, "setWidgetGeofences", new org.json.JSONObject().put("branchesJson", "{"));
        call(WIDGETS, "setWidgetGeofences", new org.json.JSONObject());
        step("{'job':4279058}");
        for (String l : lines) System.err.println(l);
    }
}
