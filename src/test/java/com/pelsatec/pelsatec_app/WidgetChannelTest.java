/*
 * Exercises the widget channel's methods as Dart calls them, checking each reply together with its
 * effect on the drawn widget state, the files under files/widgets and shared preferences. Tests
 * sign in first and add home-screen widget ids. They then use helpers that build payloads, write
 * encrypted Flutter preferences and sync instances. Pin and configure tests depend on order: Dart
 * first stores a pending config and payload, then asks to pin or completes configuration, and the
 * launcher's confirmation or the configure activity's result follows.
 */
package com.pelsatec.pelsatec_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.io.File;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The widget channel com.pelsatec/widgets (dispatcher kind 8 on D.WidgetChannelPlugin) through
 * MainActivity's and WidgetConfigureActivity's engines, the pin receiver and the configure
 * activity. The session is signed in as the Dart side would do it.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetChannelTest extends NotificationScriptTest {
    static final String WIDGETS = "com.pelsatec/widgets";
    /**
     * Owner id for sign-in and the preference keys; a sync passes another id only to provoke a
     * mismatch.
     */
    static final String OWNER = "0b6f2a52-6f0e-4c39-9a7e-3d2f1c5b8a10";

    private String encrypt(String key, String value) throws Exception {
        // Encrypts through the channel itself, so stored values match what the plugin later
        // decrypts. The storage key takes part, as the storage-value test shows.
        return call(WIDGETS, "encryptWidgetStorageValue", new JSONObject().put("storageKey", key).put("storageValue", value)).getString("reply");
    }

    private void putPref(String key, String value) throws Exception {
        // Writes one string into FlutterSharedPreferences, where Dart's shared preferences are
        // kept, which is why callers prefix keys with flutter.
        step(new JSONObject().put("prefs", "FlutterSharedPreferences").put("put", new JSONObject().put(key, value)));
    }

    /**
     * One owned favorite card. With render.staleAfterMinutes 0 the old updatedAt does not make it
     * stale, as WidgetTest shows with 0 against 60.
     */
    static String payload(String cardId) throws Exception {
        return json("{'type':'favoriteCard','updatedAt':'2024-01-01T00:00:00Z','cards':[{'cardId':'" + cardId + "','merchantDisplayName':'Cafe Uno','codeValue':'123456','codeFormat':'qr'}],"
                + "'metadata':{'pelsatec.widget.access.cards':{'" + cardId + "':'owned'},'render.staleAfterMinutes':0}}").toString();
    }

    /** syncWidget of instanceId for owner (widgetId null: stored only). */
    private JSONObject sync(String instanceId, Integer widgetId, String owner) throws Exception {
        // configJson only names the instance, and payloadJson always holds card c1, marked owned
        // in its access metadata.
        JSONObject args = new JSONObject().put("instanceId", instanceId).put("ownerAuthUserId", owner)
                .put("configJson", new JSONObject().put("instanceId", instanceId).toString()).put("payloadJson", payload("c1"));
        // appWidgetId is added only when given, so a null id stores the instance without binding
        // it to a widget.
        return call(WIDGETS, "syncWidget", widgetId == null ? args : args.put("appWidgetId", widgetId));
    }

    /** What Dart stores before a pin or configure: the unbound config and the instance's payload. */
    private String pendingConfig(String instanceId) throws Exception {
        // The config key embeds owner and instance, so a pending config belongs to one user.
        String key = "pelsatec.widget_instance_config." + OWNER + "." + instanceId;
        // The same key names the encryption, tying the stored ciphertext to this entry.
        putPref("flutter." + key, encrypt(key, new JSONObject().put("instanceId", instanceId).toString()));
        // The unbound sync stores the payload that the pinned or configured widget will then show.
        sync(instanceId, null, OWNER);
        return key;
    }

    private String widgetState(int id) throws Exception {
        // optString gives an empty string when the widget reports no state.
        return step("{'show':'widget','id':" + id + "}").optString("state");
    }

    private File widgetFile(String name) {
        // Instance files sit under files/widgets with names such as instanceId.config.json,
        // .payload.json or .pin.json.
        return new File(runner.context.getFilesDir(), "widgets/" + name);
    }

    // --- syncWidget, refreshAllWidgets, removeWidget, removeAllWidgets, releaseWidgets ---

    @Test
    public void syncWidgetStoresAndDrawsTheBoundWidget() throws Exception {
        signIn(OWNER);
        step("{'addWidget':7}");
        // A successful sync replies null and draws widget 7 at once, with no update broadcast.
        assertEquals(JSONObject.NULL, sync("fav-1", 7, OWNER).get("reply"));
        assertEquals("card", widgetState(7));
        assertTrue(widgetFile("fav-1.config.json").exists() && widgetFile("fav-1.payload.json").exists());
    }

    @Test
    public void syncWidgetRefusesAnotherOwnerAndMissingArguments() throws Exception {
        signIn(OWNER);
        step("{'addWidget':7}");
        // An owner other than the signed-in one is refused, and no instance file is written.
        assertEquals("widget_owner_mismatch", sync("fav-1", 7, "9f3c2b1a-0000-4000-8000-000000000001").getJSONArray("error").getString(0));
        assertFalse(widgetFile("fav-1.config.json").exists());
        // Without configJson and payloadJson the call fails argument checks.
        assertEquals("invalid_arguments", errorCode(WIDGETS, "syncWidget", "{'instanceId':'fav-1','ownerAuthUserId':'" + OWNER + "'}"));
    }

    @Test
    public void refreshAllWidgetsRedrawsLockedAfterSignOut() throws Exception {
        signIn(OWNER);
        step("{'addWidget':7}");
        sync("fav-1", 7, OWNER);
        // Setting the pending sign-out flag is enough for the next refresh to draw the bound
        // widget locked.
        putPref("flutter.pelsatec.pending_sign_out.v1", "1");
        assertEquals(JSONObject.NULL, reply(WIDGETS, "refreshAllWidgets", "{}"));
        assertEquals("locked", widgetState(7));
    }

    @Test
    public void removeWidgetDropsTheInstanceAndRedrawsSetUp() throws Exception {
        signIn(OWNER);
        step("{'addWidget':7}");
        sync("fav-1", 7, OWNER);
        // Removal redraws widget 7 as setup and deletes the instance's payload file.
        assertEquals(JSONObject.NULL, reply(WIDGETS, "removeWidget", "{'instanceId':'fav-1','appWidgetId':7}"));
        assertEquals("setup", widgetState(7));
        assertFalse(widgetFile("fav-1.payload.json").exists());
        // instanceId is required even when appWidgetId is given.
        assertEquals("invalid_arguments", errorCode(WIDGETS, "removeWidget", "{'appWidgetId':7}"));
    }

    @Test
    public void releaseErasesOnlyTheGivenOwnerAndRemoveAllErasesEverything() throws Exception {
        signIn(OWNER);
        step("{'addWidget':7}");
        sync("fav-1", 7, OWNER);
        reply(WIDGETS, "setNearbyCards", "{'cardIds':['c1'],'deadlineMillis':4102444800000}");
        // Releasing an owner who has no widgets leaves this owner's files and the drawn card
        // untouched.
        reply(WIDGETS, "releaseWidgets", "{'eraseOwnerAuthUserId':'9f3c2b1a-0000-4000-8000-000000000001'}");
        assertTrue(widgetFile("fav-1.payload.json").exists());
        assertEquals("card", widgetState(7));
        // Releasing the real owner deletes its instance files and resets the widget to setup.
        reply(WIDGETS, "releaseWidgets", "{'eraseOwnerAuthUserId':'" + OWNER + "'}");
        assertFalse(widgetFile("fav-1.payload.json").exists());
        assertEquals("setup", widgetState(7));
        sync("fav-2", 7, OWNER);
        reply(WIDGETS, "setNearbyCards", "{'cardIds':['c1'],'deadlineMillis':4102444800000}");
        // removeAllWidgets empties the widgets directory, resets the widget and drops the nearby
        // order stored under 'app'.
        assertEquals(JSONObject.NULL, reply(WIDGETS, "removeAllWidgets", "{}"));
        // widgetFile("") is the widgets directory itself.
        assertEquals(0, widgetFile("").list().length);
        assertEquals("setup", widgetState(7));
        assertFalse(runner.context.getSharedPreferences("pelsatec_widget_nearby_order", Context.MODE_PRIVATE).contains("app"));
    }

    // --- encrypt/decryptWidgetStorageValue, setNearbyCards ---

    @Test
    public void storageValuesDecryptUnderTheirOwnKeyOnly() throws Exception {
        step("{'start':'MainActivity'}");
        String envelope = encrypt("pelsatec.widget_payload.fav-1", "secret");
        // Encrypted values carry the akws1: prefix.
        assertTrue(envelope.startsWith("akws1:"));
        assertEquals("secret", call(WIDGETS, "decryptWidgetStorageValue", new JSONObject().put("storageKey", "pelsatec.widget_payload.fav-1").put("storageValue", envelope)).get("reply"));
        // The same envelope under another storage key fails, so a ciphertext cannot be moved to a
        // different key.
        assertEquals("widget_storage_failed", call(WIDGETS, "decryptWidgetStorageValue",
                new JSONObject().put("storageKey", "pelsatec.widget_payload.fav-2").put("storageValue", envelope)).getJSONArray("error").getString(0));
        // storageKey is required.
        assertEquals("invalid_arguments", errorCode(WIDGETS, "encryptWidgetStorageValue", "{'storageValue':'x'}"));
    }

    @Test
    public void setNearbyCardsStoresAndClearsTheAppOrder() throws Exception {
        step("{'start':'MainActivity'}");
        // Each card id is mapped to the given deadline under the key 'app'.
        assertEquals(JSONObject.NULL, reply(WIDGETS, "setNearbyCards", "{'cardIds':['c1','c2'],'deadlineMillis':4102444800000}"));
        android.content.SharedPreferences order = runner.context.getSharedPreferences("pelsatec_widget_nearby_order", Context.MODE_PRIVATE);
        assertEquals(json("{'c1':4102444800000,'c2':4102444800000}").toString(), new JSONObject(order.getString("app", "{}")).toString());
        // An empty list with deadline 0 removes the key rather than storing an empty map.
        reply(WIDGETS, "setNearbyCards", "{'cardIds':[],'deadlineMillis':0}");
        assertFalse(order.contains("app"));
        // Without deadlineMillis the call is refused with widget_nearby_invalid.
        assertEquals("widget_nearby_invalid", errorCode(WIDGETS, "setNearbyCards", "{'cardIds':['c1']}"));
    }

    // --- canPinWidget, requestPinWidget and the launcher's confirmation ---

    @Test
    public void pinRequestIsConfirmedByTheLauncherAndBindsTheWidget() throws Exception {
        signIn(OWNER);
        // canPinWidget follows the launcher's support, which is false until the script enables it.
        assertEquals(false, reply(WIDGETS, "canPinWidget", null));
        step("{'pinSupported':true}");
        assertEquals(true, reply(WIDGETS, "canPinWidget", null));
        String key = pendingConfig("pin-1");
        // requested only means the request went to the launcher; the widget is bound when the
        // confirmation arrives.
        assertEquals("requested", call(WIDGETS, "requestPinWidget", new JSONObject().put("instanceId", "pin-1").put("storageKey", key)).get("reply"));
        // The wait lets the launcher's confirmation arrive, which binds the new widget 1 and draws
        // its card.
        step("{'wait':50}");
        assertEquals("card", widgetState(1));
        // Once the widget is bound, the request's pin file is gone.
        assertFalse(widgetFile("pin-1.pin.json").exists());
        // Repeating the same request now replies configMissing.
        assertEquals("configMissing", call(WIDGETS, "requestPinWidget", new JSONObject().put("instanceId", "pin-1").put("storageKey", key)).get("reply"));
    }

    @Test
    public void pinRequestFaults() throws Exception {
        signIn(OWNER);
        step("{'pinSupported':true}");
        String key = pendingConfig("pin-1");
        // An instanceId containing a space fails argument validation.
        assertEquals("invalid_arguments", errorCode(WIDGETS, "requestPinWidget", "{'instanceId':'bad id','storageKey':'k'}"));
        // A key that matches no stored pending config gives configMissing, as a reply rather than
        // an error.
        assertEquals("configMissing", call(WIDGETS, "requestPinWidget", new JSONObject().put("instanceId", "pin-1").put("storageKey", key + "x")).get("reply"));
        putPref("flutter.pelsatec.pending_sign_out.v1", "1");
        // With the sign-out flag set, the request that would otherwise pass replies
        // sessionBarrier.
        assertEquals("sessionBarrier", call(WIDGETS, "requestPinWidget", new JSONObject().put("instanceId", "pin-1").put("storageKey", key)).get("reply"));
    }

    @Test
    public void confirmationOfAnEarlierPinRequestIsIgnored() throws Exception {
        signIn(OWNER);
        step("{'pinSupported':true}");
        String key = pendingConfig("pin-1");
        JSONObject args = new JSONObject().put("instanceId", "pin-1").put("storageKey", key);
        // The launcher's confirmation of the first request (widget 1) comes after the second
        // request (widget 2) replaced its nonce: widget 1 is only redrawn, unbound.
        assertEquals("requested", call(WIDGETS, "requestPinWidget", args).get("reply"));
        // Both calls with the same arguments reply requested.
        assertEquals("requested", call(WIDGETS, "requestPinWidget", args).get("reply"));
        step("{'wait':50}");
        // Widget 1 stays in setup, while widget 2, confirmed with the current nonce, shows the
        // card.
        assertEquals("setup", widgetState(1));
        assertEquals("card", widgetState(2));
    }

    // --- WidgetConfigureActivity and completeWidgetConfiguration ---

    @Test
    public void configureActivityTurnsOkOnceDartCompletes() throws Exception {
        signIn(OWNER);
        step("{'addWidget':8}");
        pendingConfig("cfg-1");
        // The configure intent carries appWidgetId 8, which the activity turns into the route
        // shown next.
        step("{'start':'WidgetConfigureActivity','intent':{'action':'android.appwidget.action.APPWIDGET_CONFIGURE','extras':{'appWidgetId':8}}}");
        JSONObject shown = step("{'show':'activity'}");
        assertEquals("/widgets?appWidgetId=8", shown.getString("route"));
        // resultCode 0 is Activity.RESULT_CANCELED while Dart has not completed.
        assertEquals(0, shown.getInt("resultCode"));
        // Completion binds cfg-1 to widget 8 and replies true, after which the result is -1,
        // Activity.RESULT_OK.
        assertEquals(true, reply(WIDGETS, "completeWidgetConfiguration", "{'instanceId':'cfg-1','appWidgetId':8}"));
        assertEquals(-1, step("{'show':'activity'}").getInt("resultCode"));
        assertEquals("card", widgetState(8));
        // Completing again with the same pair still replies true.
        assertEquals(true, reply(WIDGETS, "completeWidgetConfiguration", "{'instanceId':'cfg-1','appWidgetId':8}"));
    }

    @Test
    public void configureWithAWrongInstanceOrIdStaysCanceled() throws Exception {
        signIn(OWNER);
        step("{'addWidget':8}");
        pendingConfig("cfg-1");
        step("{'start':'WidgetConfigureActivity','intent':{'action':'android.appwidget.action.APPWIDGET_CONFIGURE','extras':{'appWidgetId':8}}}");
        // A different instance or widget id replies false, not an error.
        assertEquals(false, reply(WIDGETS, "completeWidgetConfiguration", "{'instanceId':'other','appWidgetId':8}"));
        assertEquals(false, reply(WIDGETS, "completeWidgetConfiguration", "{'instanceId':'cfg-1','appWidgetId':9}"));
        // appWidgetId is required.
        assertEquals("invalid_arguments", errorCode(WIDGETS, "completeWidgetConfiguration", "{'instanceId':'cfg-1'}"));
        JSONObject shown = step("{'show':'activity'}");
        assertEquals(0, shown.getInt("resultCode"));
        // After failed completions the activity stays open with a canceled result.
        assertFalse(shown.getBoolean("finishing"));
        // Started without the configure intent, the activity is finishing at once.
        assertEquals(true, step("{'start':'WidgetConfigureActivity'}").getBoolean("finishing"));
    }
}
