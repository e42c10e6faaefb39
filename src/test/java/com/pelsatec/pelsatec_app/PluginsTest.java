/*
 * Drives four platform channels of MainActivity's engine through the scripted steps of
 * NotificationScriptTest. Each test starts the activity and seeds device state such as contacts,
 * accounts, location settings, permissions or an image. It then calls a channel method and checks
 * the reply, or the code and message in the error array. Calls that wait on the user or the device
 * are opened with a short timeout and answered by a later step, which returns the reply or a
 * lateReply. The contact picker and the sign-in hold one operation at a time, so each test answers
 * or cancels an open call before it starts the next.
 */
package com.pelsatec.pelsatec_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contact picker, Google sign-in, location and text recognition plugins on MainActivity's engine. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest extends NotificationScriptTest {
    static final String CONTACTS = "pelsatec/contact_picker";
    static final String GOOGLE = "pelsatec/auth_sdk/google_nonce";
    static final String LOCATION = "exampleapp/location_sdk/current";
    static final String TEXT = "google_mlkit_text_recognizer";
    /**
     * Sign-in arguments that later tests vary with String.replace. The string holds a single '{',
     * so prefixing a key there adds exactly one field.
     */
    static final String SIGN_IN = "{'serverClientId':'1234-abc.apps.googleusercontent.com','nonce':'n0nce_0123456789abcdefghijklmnopqrstuv'}";

    /** A call left open (the step ends after 100 ms without a reply). */
    JSONObject open(String channel, String method, String args) throws Exception {
        // Null args go out as JSONObject.NULL. The 100 ms timeout lets the step return with
        // noReply, so the test can answer the call in a following step.
        return step(new JSONObject().put("call", channel).put("method", method).put("args", args == null ? JSONObject.NULL : json(args)).put("timeout", 100));
    }

    /**
     * Opens a pick, requires that it is still waiting, then feeds the picker activity's result.
     * The returned step carries that pick's reply or error, which frees the picker for the next
     * pick.
     */
    JSONObject pick(String method, String answer) throws Exception {
        assertTrue(open(CONTACTS, method, null).getBoolean("noReply"));
        return step("{'activityResult':" + answer + "}");
    }

    @Test
    public void picksPhoneAndEmailContactsOneAtATime() throws Exception {
        step("{'start':'MainActivity'}");
        // Each seeded contact takes the next data row: this one becomes data/1 and the next
        // data/2, which the results below use. The surrounding spaces in the name are trimmed in
        // the reply below.
        assertEquals("content://com.android.contacts/data/1", step("{'contact':{'name':' Ada Lovelace ','phone':'+44 20 7946 0018'}}").getString("contact"));
        step("{'contact':{'name':'Alan Turing','email':'alan@example.org'}}");

        assertTrue(open(CONTACTS, "pickPhoneContact", null).getBoolean("noReply"));
        // While the phone pick is open, a second pick of any kind is refused with
        // contact_picker_busy instead of being queued.
        assertEquals("contact_picker_busy", errorCode(CONTACTS, "pickEmailContact", "{}"));
        // resultCode -1 is Activity.RESULT_OK. The reply is compared as serialised JSON, so the
        // trimmed display name must match exactly.
        assertEquals(json("{'display_name':'Ada Lovelace','kind':'phone','value':'+44 20 7946 0018'}").toString(),
                step("{'activityResult':{'resultCode':-1,'data':'content://com.android.contacts/data/1'}}").get("reply").toString());
        assertEquals(json("{'display_name':'Alan Turing','kind':'email','value':'alan@example.org'}").toString(),
                pick("pickEmailContact", "{'resultCode':-1,'data':'content://com.android.contacts/data/2'}").get("reply").toString());
        // The user backs out: null; the picker is free again.
        assertEquals(JSONObject.NULL, pick("pickPhoneContact", "{'resultCode':0}").get("reply"));
    }

    @Test
    public void contactPickerFaults() throws Exception {
        step("{'start':'MainActivity'}");
        // A contact whose name is only spaces; in this test it takes row data/1.
        step("{'contact':{'name':'  ','email':'nobody@example.org'}}");
        // A URI outside the contacts provider yields no value; the message is the second element
        // of the error array.
        assertEquals("Contact picker returned no value.", pick("pickPhoneContact", "{'resultCode':-1,'data':'file:///sdcard/x'}").getJSONArray("error").getString(1));
        // A blank name, or a row the provider does not have.
        assertEquals("contact_picker_result_invalid", pick("pickEmailContact", "{'resultCode':-1,'data':'content://com.android.contacts/data/1'}").getJSONArray("error").getString(0));
        assertEquals("contact_picker_result_invalid", pick("pickPhoneContact", "{'resultCode':-1,'data':'content://com.android.contacts/data/9'}").getJSONArray("error").getString(0));
        // Methods the picker does not know report notImplemented rather than an error.
        assertEquals(true, call(CONTACTS, "pickAddress", null).getBoolean("notImplemented"));
        // Closing the app fails a pick still open.
        open(CONTACTS, "pickPhoneContact", null);
        step("{'finish':true}");
        // After finish, advancing the clock by zero delivers the open pick's failure as a
        // lateReply.
        assertEquals("contact_picker_activity_unavailable", step("{'advance':0}").getJSONObject("lateReply").getJSONArray("error").getString(0));
    }

    @Test
    public void signsInWithTheDeviceGoogleAccountOnly() throws Exception {
        step("{'start':'MainActivity'}");
        // Until an account of type com.google is on the device, authenticate fails with
        // google_unavailable.
        assertEquals("google_unavailable", errorCode(GOOGLE, "authenticate", SIGN_IN));
        step("{'account':{'name':'ada@example.org','type':'com.google'}}");
        String token = (String) reply(GOOGLE, "authenticate", SIGN_IN);
        // The reply is a dot-separated token whose second segment is URL-safe Base64 JSON holding
        // the claims checked below.
        JSONObject claims = new JSONObject(new String(Base64.decode(token.split("\\.")[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
        assertEquals("ada@example.org", claims.getString("sub"));
        assertEquals("n0nce_0123456789abcdefghijklmnopqrstuv", claims.getString("nonce"));
        assertEquals("1234-abc.apps.googleusercontent.com", claims.getString("aud"));
        // A plain sign-in carries no auth_time claim; the re-authentication purpose below adds
        // one.
        assertEquals(false, claims.has("auth_time"));
        String reauth = (String) reply(GOOGLE, "authenticate", SIGN_IN.replace("{", "{'purpose':'account_deletion_reauthentication',"));
        assertTrue(new String(Base64.decode(reauth.split("\\.")[1], Base64.URL_SAFE), StandardCharsets.UTF_8).contains("auth_time"));
        // clear replies null when no operation is open.
        assertEquals(JSONObject.NULL, call(GOOGLE, "clear", null).get("reply"));
    }

    @Test
    public void googleSignInRules() throws Exception {
        step("{'start':'MainActivity'}");
        step("{'account':{'name':'ada@example.org','type':'com.google'}}");
        // Replacing the underscore with '=' makes the nonce fail, and this is reported as a
        // configuration error, not a purpose error.
        assertEquals("Invalid Google configuration.", call(GOOGLE, "authenticate", json(SIGN_IN.replace("n0nce_", "n0nce="))).getJSONArray("error").getString(1));
        // sign_up is refused as a purpose.
        assertEquals("Invalid Google request purpose.", call(GOOGLE, "authenticate", json(SIGN_IN.replace("{", "{'purpose':'sign_up',"))).getJSONArray("error").getString(1));
        // One operation at a time; cancel frees it and the cancelled answer never reaches the next call.
        step(new JSONObject().put("call", GOOGLE).put("method", "authenticate").put("args", json(SIGN_IN)).put("timeout", 0));
        // Timeout 0 returned at once and left authenticate pending, so clear collides with it.
        assertEquals("Google operation already active.", call(GOOGLE, "clear", null).getJSONArray("error").getString(1));
        assertEquals(JSONObject.NULL, call(GOOGLE, "cancel", null).get("reply"));
        // A fresh authenticate succeeds with a token, so cancel released the slot.
        assertTrue(((String) reply(GOOGLE, "authenticate", SIGN_IN)).startsWith("eyJ"));
    }

    @Test
    public void getsTheLocationTheDeviceReportsOrTimesOut() throws Exception {
        step("{'start':'MainActivity'}");
        // durationMillis bounds the wait: advancing the clock by exactly 2000 ms below ends it.
        String request = "{'requestId':'1','durationMillis':2000,'accuracy':'high'}";
        step("{'location':{'enabled':false}}");
        assertEquals("location_service_off", errorCode(LOCATION, "currentPosition", request));
        step("{'location':{'enabled':true}}");
        // With the service on but no permission granted, the call fails with
        // location_permission_denied; the service check comes first.
        assertEquals("location_permission_denied", errorCode(LOCATION, "currentPosition", request));
        step("{'grant':'android.permission.ACCESS_FINE_LOCATION'}");
        assertTrue(open(LOCATION, "currentPosition", request).getBoolean("noReply"));
        // With no fix reported within the full 2000 ms, the open request ends with
        // location_timeout.
        assertEquals("location_timeout", step("{'advance':2000}").getJSONObject("lateReply").getJSONArray("error").getString(0));

        // maxUpdateAgeMillis 0 accepts no earlier fix, so this request stays open until a new
        // location is reported.
        String second = "{'requestId':'2','durationMillis':5000,'accuracy':'medium','maxUpdateAgeMillis':0}";
        open(LOCATION, "currentPosition", second);
        // Reusing requestId 2 while that request is still open is refused.
        assertEquals("location_request_duplicate", errorCode(LOCATION, "currentPosition", second));
        // The reported fix answers the open request within this same step.
        JSONObject fix = step("{'location':{'provider':'gps','latitude':48.2082,'longitude':16.3738,'accuracy':12.5}}").getJSONObject("reply");
        assertEquals(48.2082, fix.getDouble("latitude"), 0);
        assertEquals(12.5, fix.getDouble("accuracy"), 0);
        // The fix just reported is fresh enough for a request allowing one second of age.
        assertEquals(16.3738, ((JSONObject) reply(LOCATION, "currentPosition", "{'requestId':'3','durationMillis':100,'accuracy':'low','maxUpdateAgeMillis':1000}")).getDouble("longitude"), 0);
        // The id 'x4' differs from '4' only by its letter, yet this call fails with
        // location_invalid_deadline.
        assertEquals("location_invalid_deadline", errorCode(LOCATION, "currentPosition", "{'requestId':'x4','durationMillis':100,'accuracy':'low'}"));
        // 60001 ms is refused while 5000 ms was accepted above, so the allowed duration ends
        // somewhere in between.
        assertEquals("location_invalid_deadline", errorCode(LOCATION, "currentPosition", "{'requestId':'4','durationMillis':60001,'accuracy':'low'}"));
    }

    @Test
    public void backgroundPermissionIsAskedAfterFineLocation() throws Exception {
        step("{'start':'MainActivity'}");
        // Without any foreground permission nothing is asked.
        assertEquals(false, reply(LOCATION, "requestBackgroundPermission", null));
        step("{'grant':'android.permission.ACCESS_COARSE_LOCATION'}");
        // Only coarse location is granted, so precise is false and background is not yet granted.
        assertEquals(json("{'precise':false,'background':false}").toString(), reply(LOCATION, "permissionDetails", null).toString());
        open(LOCATION, "requestBackgroundPermission", null);
        // The first permission answer comes back as its own step result carrying 4712, and the
        // call is still unanswered.
        assertEquals(4712, step("{'permissionResult':true}").getInt("permissionResult"));
        // Only the second answer completes the call, with reply true.
        assertEquals(json("{'call':'" + LOCATION + "','method':'requestBackgroundPermission','reply':true}").toString(), step("{'permissionResult':true}").toString());
        assertEquals(true, reply(LOCATION, "backgroundPermission", null));
    }

    @Test
    public void refusedBackgroundPermissionIsDeniedForever() throws Exception {
        step("{'start':'MainActivity'}");
        step("{'grant':'android.permission.ACCESS_FINE_LOCATION'}");
        open(LOCATION, "requestBackgroundPermission", null);
        // Refusing the prompt ends the call with location_permission_denied_forever rather than a
        // plain denial.
        assertEquals("location_permission_denied_forever", step("{'permissionResult':false}").getJSONArray("error").getString(0));
    }

    @Test
    public void readsTheTextOfAnImage() throws Exception {
        step("{'start':'MainActivity'}");
        // Registers two lines of text as the recognition result for this path.
        step("{'image':{'path':'target/plugins-test.png','text':['Hello World','Second line 42']}}");
        JSONObject recognized = (JSONObject) call(TEXT, "vision#startTextRecognizer", json("{'id':'t1','script':0,'imageData':{'type':'file','path':'target/plugins-test.png'}}")).get("reply");
        // The full text joins the lines with a newline.
        assertEquals("Hello World\nSecond line 42", recognized.getString("text"));
        JSONObject line = recognized.getJSONArray("blocks").getJSONObject(0).getJSONArray("lines").getJSONObject(1);
        assertEquals("Second line 42", line.getString("text"));
        // The elements are the words of a line, so index 2 of the second line is '42'.
        assertEquals("42", line.getJSONArray("elements").getJSONObject(2).getString("text"));
        assertEquals(JSONObject.NULL, call(TEXT, "vision#closeTextRecognizer", json("{'id':'t1'}")).get("reply"));
        // A path with no registered image fails at input conversion.
        assertEquals("InputImageConverterError", errorCode(TEXT, "vision#startTextRecognizer", "{'id':'t2','script':0,'imageData':{'type':'file','path':'target/none.png'}}"));
        // Script value 9 is reported as TextRecognizerError.
        assertEquals("TextRecognizerError", errorCode(TEXT, "vision#startTextRecognizer", "{'id':'t3','script':9,'imageData':{'type':'file','path':'target/plugins-test.png'}}"));
    }
}
