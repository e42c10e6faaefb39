/*
 * Covers widget branch geofences on the com.pelsatec/widgets channel: the branch list Dart stores,
 * the geofences registered from it, and how entering or leaving branches reorders widget 5's cards
 * and changes the nearby hint. signIn prepares a session with both location permissions and the
 * location switch on, and optionally a multiCard widget showing c1, c2 and c3; setWidgetGeofences
 * then stores a list built by branches. Registered geofences and the sync registry persist across
 * tests, so a hook clears both before and after each one. Helpers turn state into strings — ids
 * with radii, hint entries, page order with * for nearby cards — which the assertions compare.
 */
package com.pelsatec.pelsatec_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Widget branch geofences and nearby cards. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest extends NotificationScriptTest {
    static final String WIDGETS = "com.pelsatec/widgets";
    /**
     * Session id sent as ownerAuthUserId; a list with another owner is refused.
     */
    static final String OWNER = "3f1c2a9e-8b7d-4c6e-9a5f-1d2e3f4a5b6c";
    /**
     * One day in milliseconds, used for list expiries.
     */
    static final long DAY = 86400000L;

    /** The stand-in's geofences and the sync registry outlive a test; both start and end empty. */
    @Before
    @After
    public void forgetRegistrations() {
        // Collects the request ids from the static registry so the client can remove every
        // registered geofence.
        List<String> ids = new ArrayList<>();
        for (Geofence geofence : GeofencingClient.registeredGeofences()) {
            ids.add(geofence.getRequestId());
        }
        LocationServices.getGeofencingClient(runner.context).removeGeofences(ids);
        // A fresh OfflineSyncTest is used only to reach its clearRegistry.
        new OfflineSyncTest().clearRegistry();
    }

    /** Signs in as Dart does, grants location (switch on) and, with a widget, shows cards c1, c2, c3 on widget 5. */
    private void signIn(boolean widget) throws Exception {
        signIn(OWNER);
        step("{'grant':'android.permission.ACCESS_FINE_LOCATION'}");
        step("{'grant':'android.permission.ACCESS_BACKGROUND_LOCATION'}");
        step("{'location':{'enabled':true}}");
        if (widget) {
            JSONArray cards = new JSONArray();
            JSONArray visuals = new JSONArray();
            for (String id : new String[] {"c1", "c2", "c3"}) {
                // Every card shares one barcode; only the ids and labels differ.
                cards.put(json("{'cardId':'" + id + "','merchantDisplayName':'Shop " + id + "','codeValue':'4006381333931','codeFormat':'ean13'}"));
                visuals.put(json("{'cardId':'" + id + "','title':'Shop " + id + "','familyLabel':'" + id + "'}"));
            }
            // A stale-after of 0 minutes, and each card is marked owned in the access metadata.
            JSONObject payload = json("{'type':'multiCard','widgetId':'home-1','updatedAt':'2024-05-01T08:00:00Z','metadata':{'render.staleAfterMinutes':0,"
                    + "'pelsatec.widget.access.cards':{'c1':'owned','c2':'owned','c3':'owned'}}}").put("cards", cards);
            payload.getJSONObject("metadata").put("pelsatec.widget.visual.cards", visuals);
            step("{'addWidget':5}");
            // Syncs with the same owner as the signed-in session, so the widget renders all three
            // cards.
            call(WIDGETS, "syncWidget", json("{'instanceId':'home-1','appWidgetId':5,'ownerAuthUserId':'" + OWNER + "','configJson':'{}'}").put("payloadJson", payload.toString()));
            assertEquals("[c1, c2, c3]", widgetOrder());
        }
    }

    /** The list Dart stores: the old town offers c3, the harbour c2 and c3. */
    static String branches(long expiresAtMillis) throws Exception {
        // Old-town's 50 m radius is below the minimum and is registered as 100 m; harbour's 150 m
        // is kept.
        return json("{'expiresAtMillis':" + expiresAtMillis + ",'ownerAuthUserId':'" + OWNER + "','cardIds':['c1','c2','c3'],'branches':["
                + "{'branchId':'old-town','lat':52.5,'lng':13.4,'radiusMeters':50,'cardIds':['c3']},"
                + "{'branchId':'harbour','lat':53.5,'lng':9.9,'radiusMeters':150,'cardIds':['c2','c3']}]}").toString();
    }

    private Object set(String branchesJson) throws Exception {
        return call(WIDGETS, "setWidgetGeofences", new JSONObject().put("branchesJson", branchesJson)).get("reply");
    }

    /** The hint's entries as "branch=cards" ("none" for a null hint). */
    private String hint() throws Exception {
        Object reply = call(WIDGETS, "widgetGeofenceHint", null).get("reply");
        // A JSON null reply means no branch is entered.
        if (reply == JSONObject.NULL) {
            return "none";
        }
        List<String> entries = new ArrayList<>();
        JSONArray list = ((JSONObject) reply).getJSONArray("entries");
        for (int i = 0; i < list.length(); i++) {
            entries.add(list.getJSONObject(i).getString("branchId") + "=" + list.getJSONObject(i).getJSONArray("loyaltyCardIds"));
        }
        // Quotes are stripped so card lists read as [c2,c3].
        return entries.toString().replace("\"", "");
    }

    /** Widget 5's stack pages in order; a nearby card is marked with "*". */
    private String widgetOrder() throws Exception {
        JSONArray pages = step("{'show':'widget','id':5}").getJSONArray("stack");
        List<String> order = new ArrayList<>();
        for (int i = 0; i < pages.length(); i++) {
            JSONObject views = pages.getJSONObject(i).getJSONObject("views");
            // The subtitle shows the card's familyLabel, here its id; a nearby flag view adds the
            // *.
            order.add(views.getString("widget_page_subtitle") + (views.has("widget_stack_item_nearby") ? "*" : ""));
        }
        return order.toString();
    }

    private String registered() throws Exception {
        List<String> ids = new ArrayList<>();
        JSONArray list = step("{'show':'geofences'}").getJSONArray("geofences");
        for (int i = 0; i < list.length(); i++) {
            // Each geofence reads as id@radius, so clamped radii show up.
            ids.add(list.getJSONObject(i).getString("id") + "@" + list.getJSONObject(i).getInt("radius"));
        }
        return ids.toString();
    }

    private int fired(String transition, String ids) throws Exception {
        // Reports how many geofences the simulated transition fired.
        return step("{'geofence':'" + transition + "','ids':" + ids + "}").getInt("fired");
    }

    @Test
    public void channelStoresRegistersAndClearsTheList() throws Exception {
        signIn(false);
        long expiresAt = System.currentTimeMillis() + DAY;
        assertEquals(true, set(branches(expiresAt)));
        JSONObject state = (JSONObject) call(WIDGETS, "widgetGeofenceState", null).get("reply");
        assertEquals(OWNER, state.getString("ownerAuthUserId"));
        assertEquals(expiresAt, state.getLong("expiresAtMillis"));
        assertEquals(true, state.getBoolean("registered"));
        // Radii below 100 m are registered as 100 m; the periodic refresh job is scheduled.
        assertEquals("[old-town@100, harbour@150]", registered());
        // Storing the list schedules a pending job, whose id is checked.
        assertEquals(4279058, step("{'show':'jobs'}").getJSONArray("jobs").getJSONObject(0).getInt("id"));
        // Nothing is entered yet, so there is no hint.
        assertEquals("none", hint());
        // Registering again answers true and leaves the same set.
        assertEquals(true, call(WIDGETS, "registerWidgetGeofences", null).get("reply"));
        assertEquals("[old-town@100, harbour@150]", registered());
        // Clearing removes the state, the geofences and the job, and a later register answers
        // false.
        call(WIDGETS, "clearWidgetGeofences", null);
        assertEquals(JSONObject.NULL, call(WIDGETS, "widgetGeofenceState", null).get("reply"));
        assertEquals("[]", registered());
        assertEquals(0, step("{'show':'jobs'}").getJSONArray("jobs").length());
        assertEquals(false, call(WIDGETS, "registerWidgetGeofences", null).get("reply"));
    }

    @Test
    public void enteredBranchesPutTheirCardsFirstUntilLeft() throws Exception {
        signIn(true);
        set(branches(System.currentTimeMillis() + DAY));
        assertEquals(1, fired("enter", "['old-town']"));
        // Entering old-town puts its card c3 first, marked nearby.
        assertEquals("[c3*, c1, c2]", widgetOrder());
        assertEquals("[old-town=[c3]]", hint());
        assertEquals(1, fired("enter", "['harbour']"));
        assertEquals("[old-town=[c3], harbour=[c2,c3]]", hint());
        // c2 and c3 are both nearby and come first in either order; c1 is last.
        assertTrue(widgetOrder().matches("\\[c[23]\\*, c[23]\\*, c1\\]"));
        // Leaving the harbour drops c2 only: the old town, still entered, offers c3.
        assertEquals(1, fired("exit", "['harbour']"));
        assertEquals("[old-town=[c3]]", hint());
        // c3 stays first because old-town is still entered.
        assertEquals("[c3*, c1, c2]", widgetOrder());
        assertEquals(1, fired("exit", "['old-town']"));
        assertEquals("none", hint());
        assertEquals("[c1, c2, c3]", widgetOrder());
    }

    @Test
    public void deadlineAlarmDropsBranchesWhoseCardsExpired() throws Exception {
        signIn(true);
        // The entry's deadline never outlives the list: here 3 s. A refreshed list keeps the branch entered.
        long deadline = System.currentTimeMillis() + 3000;
        set(branches(deadline));
        fired("enter", "['old-town']");
        set(branches(System.currentTimeMillis() + DAY));
        assertEquals("[old-town=[c3]]", hint());
        assertEquals(deadline, step("{'show':'alarms'}").getJSONArray("alarms").getJSONObject(0).getLong("triggerAtMillis"));
        // Advances past the deadline, then delivers the receiver's broadcast that the alarm would
        // send.
        step("{'wait':3100}");
        step("{'broadcast':'PelsatecWidgetNearbyDeadlineReceiver'}");
        assertEquals("none", hint());
        assertEquals("[c1, c2, c3]", widgetOrder());
        assertEquals(0, step("{'show':'alarms'}").getJSONArray("alarms").length());
        // Registered again, so a device still inside would report a new entry.
        assertEquals("[old-town@100, harbour@150]", registered());
    }

    @Test
    public void malformedOrForeignListsAreRefused() throws Exception {
        signIn(false);
        // An empty argument object is rejected with an error code.
        assertEquals("widget_geofences_invalid", errorCode(WIDGETS, "setWidgetGeofences", "{}"));
        // Invalid branches are skipped: a radius over 200 m, a latitude off the globe.
        JSONObject list = new JSONObject(branches(System.currentTimeMillis() + DAY).replace("\"radiusMeters\":150", "\"radiusMeters\":500"));
        list.getJSONArray("branches").put(json("{'branchId':'pole','lat':91,'lng':0,'radiusMeters':50,'cardIds':['c1']}"));
        assertEquals(true, set(list.toString()));
        assertEquals("[old-town@100]", registered());
        // A list of another session is ignored: false, the stored list kept.
        assertEquals(false, set(branches(System.currentTimeMillis() + DAY).replace(OWNER, "0b6f2a52-6f0e-4c39-9a7e-3d2f1c5b8a10")));
        assertEquals("[old-town@100]", registered());
        // A list that does not parse (or lacks its expiry) answers false and clears the geofences.
        assertEquals(false, set("{\"branches\":"));
        assertEquals(JSONObject.NULL, call(WIDGETS, "widgetGeofenceState", null).get("reply"));
        assertEquals("[]", registered());
        assertEquals(false, set("{\"branches\":[]}"));
        // With the location switch off the list is stored but not registered.
        step("{'location':{'enabled':false}}");
        // With the location switch off the list is stored but reported unregistered, and no
        // geofence exists.
        assertEquals(false, set(branches(System.currentTimeMillis() + DAY)));
        assertEquals(false, ((JSONObject) call(WIDGETS, "widgetGeofenceState", null).get("reply")).getBoolean("registered"));
        assertEquals("[]", registered());
    }
}
