/*
 * Checks how notification taps reach Dart and the custody channel. Tap intents are recorded and
 * stripped from the activity's intent, then held as the initial open or sent to Dart as
 * notificationOpened calls. Custody methods capture, page, acknowledge and report opens against
 * the stored push binding. Each test first stores a binding, then checks that opens which do not
 * match it, or were already acknowledged, are not handed out again.
 */
package com.pelsatec.pelsatec_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Notification taps, custody channel and the initial open. */
@RunWith(RobolectricTestRunner.class)
public class NotificationOpensTest extends NotificationScriptTest {
    /**
     * Both ids are made under generation 3, the generation the tests pass to bind.
     */
    private final String os1 = osEventId("ntf-1001", "3");
    private final String os2 = osEventId("ntf-1002", "3");

    /** A tap intent: the app's own open action, or (user given) a push carrying its binding. */
    static JSONObject tap(String notificationId, String osEventId, String user) throws Exception {
        JSONObject extras = new JSONObject().put("notification_id", notificationId).put("os_event_id", osEventId);
        // Without a user the tap carries the app's own open action; with one it has no action but
        // carries the binding fields a push would.
        if (user == null) {
            return new JSONObject().put("action", OPEN_ACTION).put("extras", extras);
        }
        return new JSONObject().put("extras", extras.put("recipient_auth_user_id", user).put("device_id", "device-7").put("registration_generation", "3"));
    }

    /**
     * Builds the single-quoted args that the custody methods take.
     */
    private String args(String notificationId, String osEventId) {
        return "{'notificationId':'" + notificationId + "','osEventId':'" + osEventId + "'}";
    }

    @Test
    public void tapsAreRecordedStrippedAndSentToDart() throws Exception {
        step("{'start':'MainActivity'}");
        // After storing the binding the activity is finished, so the next start is a cold launch
        // carrying the tap.
        bind(null, "3");
        step("{'finish':true}");
        step(new JSONObject().put("start", "MainActivity").put("intent", tap("ntf-1001", os1, null)));
        // After a cold-start tap the launch intent keeps neither the action nor the notification
        // extras.
        Intent launch = runner.activity().getIntent();
        assertNull(launch.getAction());
        assertFalse(launch.hasExtra("notification_id"));
        assertEquals("ntf-1001", ((JSONObject) reply(SETTINGS, "getInitialOpen", null)).getString("notificationId"));

        // The ntf-1002 tap names user-7, who matches the id's hash, so it is sent to Dart. The
        // ntf-1003 tap names user-8 while its id was hashed for user-7, so it is not sent.
        step(new JSONObject().put("newIntent", tap("ntf-1002", os2, "user-7")));
        step(new JSONObject().put("newIntent", tap("ntf-1003", osEventId("ntf-1003", "3"), "user-8")));
        assertEquals(1, toDart("notificationOpened").size());
        assertEquals(os2, toDart("notificationOpened").get(0).getJSONObject("args").getString("osEventId"));
        assertFalse(runner.activity().getIntent().hasExtra("notification_id"));
        // Custody keeps two pending opens: the cold-start ntf-1001 and the ntf-1002 tap.
        assertEquals(2, ((JSONArray) reply(CUSTODY, "readPendingOpens", null)).length());
    }

    @Test
    public void acknowledgedOpensLeavePagesAndReportCompleted() throws Exception {
        step("{'start':'MainActivity'}");
        bind(null, "3");
        // An os event id hashed with generation 4 does not match the stored generation 3, so
        // capture answers false.
        assertEquals(false, reply(CUSTODY, "captureTransportOpen", args("ntf-1001", osEventId("ntf-1001", "4"))));
        assertEquals(true, reply(CUSTODY, "captureTransportOpen", args("ntf-1001", os1)));
        assertEquals(false, reply(CUSTODY, "isCompletedOpen", args("ntf-1001", os1)));
        // A cursor of zero and an all-0 hash pages from the lowest point and returns the one
        // captured open; a large number with an all-f hash returns none.
        assertEquals(1, ((JSONObject) reply(CUSTODY, "readPendingOpenPage", "{'cursor':'0:" + "0".repeat(64) + "'}")).getJSONArray("opens").length());
        assertEquals(0, ((JSONObject) reply(CUSTODY, "readPendingOpenPage", "{'cursor':'99999999999999:" + "f".repeat(64) + "'}")).getJSONArray("opens").length());
        // Acknowledging twice answers true both times.
        assertEquals(true, reply(CUSTODY, "acknowledgeOpen", args("ntf-1001", os1)));
        assertEquals(true, reply(CUSTODY, "acknowledgeOpen", args("ntf-1001", os1)));
        assertEquals(true, reply(CUSTODY, "isCompletedOpen", args("ntf-1001", os1)));
        JSONObject page = (JSONObject) reply(CUSTODY, "readPendingOpenPage", "{}");
        assertEquals(0, page.getJSONArray("opens").length());
        // With the only open acknowledged, the page is empty and has no next cursor.
        assertEquals(JSONObject.NULL, page.get("nextCursor"));
        // A late tap on the acknowledged notification is not handed out again, and its extras go.
        step(new JSONObject().put("newIntent", tap("ntf-1001", os1, null)));
        assertEquals(0, toDart("notificationOpened").size());
        assertFalse(runner.activity().getIntent().hasExtra("notification_id"));
        assertEquals(JSONObject.NULL, reply(SETTINGS, "getInitialOpen", null));
    }

    @Test
    public void localTapOpensReportCompletedOnceAcknowledged() throws Exception {
        step("{'start':'MainActivity'}");
        // A local binding carries an actor id and epoch in place of a user binding.
        String local = json("{'version':1,'revision':'binding-rev-local1','local_open_actor_id':'actor-1','local_open_epoch':'epoch-1'}").toString();
        assertEquals(true, call(CUSTODY, "compareAndSetPushBinding", new JSONObject().put("expected", JSONObject.NULL).put("next", local)).get("reply"));
        String nonce = sha256("tap-1");
        // A local tap's os event id hashes the app name, local_open, the notification id, the
        // actor, the epoch and the nonce.
        String os = sha256(new JSONArray().put("pelsatec_app").put("local_open").put("ntf-1005").put("actor-1").put("epoch-1").put(nonce).toString());
        String withNonce = "{'notificationId':'ntf-1005','osEventId':'" + os + "','localTapNonce':'" + nonce + "'}";
        assertEquals(true, reply(CUSTODY, "captureTransportOpen", withNonce));
        // The captured open keeps its nonce for Dart to read back.
        assertEquals(nonce, ((JSONArray) reply(CUSTODY, "readPendingOpens", null)).getJSONObject(0).getString("localTapNonce"));
        assertEquals(true, reply(CUSTODY, "acknowledgeOpen", withNonce));
        // Completion is looked up without the nonce.
        assertEquals(true, reply(CUSTODY, "isCompletedOpen", args("ntf-1005", os)));
    }

    @Test
    public void wrongBindingsAndMalformedRequestsAreRefused() throws Exception {
        step("{'start':'MainActivity'}");
        bind(null, "3");
        // Expecting no binding while generation 3 is stored fails the compare-and-set, so
        // generation 3 is kept.
        assertEquals(false, call(CUSTODY, "compareAndSetPushBinding", new JSONObject().put("expected", JSONObject.NULL).put("next", binding("4"))).get("reply"));
        assertEquals(binding("3"), reply(CUSTODY, "readPushBinding", null));
        assertEquals("notification_custody_invalid", errorCode(CUSTODY, "compareAndSetPushBinding", "{'next':'x'}"));
        // An id starting with a hyphen is refused, as are a numeric nonce and a numeric cursor.
        assertEquals("notification_custody_invalid", errorCode(CUSTODY, "isCompletedOpen", args("-bad id", os1)));
        assertEquals("notification_custody_invalid", errorCode(CUSTODY, "captureTransportOpen", "{'notificationId':'ntf-1001','osEventId':'" + os1 + "','localTapNonce':7}"));
        assertEquals("notification_custody_invalid", errorCode(CUSTODY, "readPendingOpenPage", "{'cursor':5}"));
        // Raw text written over the stored binding makes reads fail as unavailable, a different
        // code from invalid requests.
        step("{'prefs':'pelsatec_notification_custody_v1','put':{'push_binding':'not sealed'}}");
        assertEquals("notification_custody_unavailable", errorCode(CUSTODY, "readPushBinding", "{}"));
    }
}
