package com.pelsatec.pelsatec_app;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

/**
 * Steps shared by the script tests: they drive AppRun.Runner as a script would and read
 * the JSON lines it prints. JSON is written with single quotes here.
 */
public abstract class NotificationScriptTest {
    static final String CUSTODY = "com.pelsatec/notification_custody";
    static final String SETTINGS = "com.pelsatec/notification_settings";
    static final String PREVIEW = "pelsatec/chat_preview";
    static final String OPEN_ACTION = "com.pelsatec.pelsatec_app.NOTIFICATION_OPEN";

    protected final List<String> lines = new ArrayList<>();
    protected AppRun.Runner runner;

    @Before
    public void startRunner() {
        runner = new AppRun.Runner(lines::add);
    }

    /** Closes a still running activity: the app keeps static state (sync admission, lease) per process. */
    @After
    public void closeRunner() throws Exception {
        if (runner.activity() != null && !runner.activity().isDestroyed()) {
            runner.step("{\"finish\":true}");
        }
        runner.close();
    }

    static JSONObject json(String singleQuoted) throws Exception {
        return new JSONObject(singleQuoted.replace('\'', '"'));
    }

    /** Runs one step and returns the line it printed. */
    JSONObject step(JSONObject step) throws Exception {
        runner.step(step.toString());
        return new JSONObject(lines.get(lines.size() - 1));
    }

    JSONObject step(String singleQuoted) throws Exception {
        return step(json(singleQuoted));
    }

    JSONObject call(String channel, String method, JSONObject args) throws Exception {
        return step(new JSONObject().put("call", channel).put("method", method).put("args", args == null ? JSONObject.NULL : args));
    }

    Object reply(String channel, String method, String args) throws Exception {
        return call(channel, method, args == null ? null : json(args)).get("reply");
    }

    String errorCode(String channel, String method, String args) throws Exception {
        return call(channel, method, json(args)).getJSONArray("error").getString(0);
    }

    /** The toDart lines printed so far for method. */
    List<JSONObject> toDart(String method) throws Exception {
        List<JSONObject> calls = new ArrayList<>();
        for (String line : lines) {
            JSONObject printed = new JSONObject(line);
            if (method.equals(printed.optString("method")) && printed.has("toDart")) {
                calls.add(printed);
            }
        }
        return calls;
    }

    /** A push binding of user-7 on device-7 with the given registration generation. */
    static String binding(String generation) throws Exception {
        return json("{'version':1,'revision':'binding-rev-0000" + generation + "','binding':{'auth_user_id':'user-7','device_id':'device-7','registration_generation':'" + generation + "'}}").toString();
    }

    /** Stores binding(generation) in place of expected (null: none stored yet). */
    void bind(String expected, String generation) throws Exception {
        Object stored = call(CUSTODY, "compareAndSetPushBinding", new JSONObject().put("expected", expected == null ? JSONObject.NULL : expected).put("next", binding(generation))).get("reply");
        if (!Boolean.TRUE.equals(stored)) {
            throw new AssertionError("binding not stored");
        }
    }

    /** The os event id a push for notificationId carries under binding(generation). */
    static String osEventId(String notificationId, String generation) {
        return sha256(new JSONArray().put("pelsatec_app").put(notificationId).put("user-7").put("device-7").put(generation).toString());
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte value : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", value));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static final String GRANT_KEY = "pelsatec.auth.encrypted.v1.neon.app.full.api.example.com.fresh-v1";

    /** Signs user in as the Dart side does: the auth grant record, then the encrypted session actor. */
    void signIn(String user) throws Exception {
        step("{'start':'MainActivity'}");
        JSONObject grant = json("{'version':2,'origin':'https://api.example.com','actorId':'" + user + "','isAnonymous':false,'email':'ana@example.com',"
                + "'credential':'signed-credential-1','confirmedAt':'2024-01-01T00:00:00.000Z','expiresAt':'2099-01-01T00:00:00.000Z'}");
        assertEquals(true, call("pelsatec/auth_session_storage", "compareAndSetRecord",
                new JSONObject().put("key", GRANT_KEY).put("expected", JSONObject.NULL).put("next", grant.toString())).get("reply"));
        putActor(user, true, "read");
    }

    /** The session actor: projection_ready true or a "read" seal opens the widget, others seal it. */
    void putActor(String user, boolean projectionReady, String seal) throws Exception {
        JSONObject actor = json("{'version':3,'is_released':true,'auth_user_id':'" + user + "','is_anonymous':false,'projection_ready':" + projectionReady + ","
                + "'projection_owner':{'version':1,'kind':'wallet','auth_user_id':'" + user + "','app_id':'pelsatec','journal_key':'j1','owner':'w1','epoch':1,'seal':'" + seal + "'},"
                + "'auth_grant':{'version':1,'kind':'neon-app','origin':'https://api.example.com','storage_key':'" + "pelsatec.auth.encrypted.v1.neon.app.full.api.example.com.fresh-v1" + "'}}");
        step(new JSONObject().put("call", "com.pelsatec/widgets").put("method", "encryptWidgetStorageValue").put("as", "actor")
                .put("args", new JSONObject().put("storageKey", "pelsatec.session_actor.v1").put("storageValue", actor.toString())));
        step("{'prefs':'FlutterSharedPreferences','put':{'flutter.pelsatec.session_actor.v1':'$actor'}}");
    }
}
