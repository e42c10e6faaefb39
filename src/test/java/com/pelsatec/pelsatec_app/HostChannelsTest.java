/*
 * Drives MainActivity through the shared script steps to check the engine's channels for theme
 * mode, instant rotation, chat sounds, app info and pending widget opens. Each test starts the
 * activity and calls a channel through reply or errorCode. Most then print the ui state with a
 * show step, to see what a call changed or what a refused argument left unchanged.
 */
package com.pelsatec.pelsatec_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Theme, rotation, chat sound, app info and widget-open channels of the activity's engine. */
@RunWith(RobolectricTestRunner.class)
public class HostChannelsTest extends NotificationScriptTest {
    static final String THEME = "pelsatec/theme_mode";
    static final String SOUND = "pelsatec/chat_sound";
    static final String OPEN = "com.pelsatec/widget_open";

    @Test
    public void themeModeAppliesStoredAndRequestedModes() throws Exception {
        // Written before the start step, so the value the activity applies at launch is the stored
        // one; dark shows as nightMode 2.
        step("{'prefs':'FlutterSharedPreferences','put':{'flutter.theme_mode':'dark'}}");
        step("{'start':'MainActivity'}");
        assertEquals(2, step("{'show':'ui'}").getInt("nightMode"));
        // A requested mode replaces the stored one: light moves nightMode from 2 to 1.
        reply(THEME, "applyThemeMode", "{'mode':'light'}");
        assertEquals(1, step("{'show':'ui'}").getInt("nightMode"));
        // An unknown requested mode is refused with an error code and leaves the last applied
        // mode, 1, in place.
        assertEquals("invalid_theme_mode", errorCode(THEME, "applyThemeMode", "{'mode':'sepia'}"));
        assertEquals(1, step("{'show':'ui'}").getInt("nightMode"));
    }

    @Test
    public void unknownStoredThemeFallsBackToSystem() throws Exception {
        // An unknown stored value is not an error at launch; the activity shows nightMode 0
        // instead.
        step("{'prefs':'FlutterSharedPreferences','put':{'flutter.theme_mode':'sepia'}}");
        step("{'start':'MainActivity'}");
        assertEquals(0, step("{'show':'ui'}").getInt("nightMode"));
    }

    @Test
    public void rotationTakesOnlyABoolean() throws Exception {
        step("{'start':'MainActivity'}");
        // Only a JSON boolean is accepted; true shows as rotationAnimation 2.
        step("{'call':'app_platform/system_ui_rotation','method':'setInstantRotation','args':true}");
        assertEquals(2, step("{'show':'ui'}").getInt("rotationAnimation"));
        // The string "yes" is refused as invalid_argument, and the earlier value 2 stays.
        assertEquals("invalid_argument", step("{'call':'app_platform/system_ui_rotation','method':'setInstantRotation','args':'yes'}").getJSONArray("error").getString(0));
        assertEquals(2, step("{'show':'ui'}").getInt("rotationAnimation"));
    }

    @Test
    public void chatSoundPlaysOnlyLoadedSoundsWhileRingerIsNormal() throws Exception {
        step("{'start':'MainActivity'}");
        // Before the sounds are reported loaded, play answers false rather than failing.
        assertEquals(false, reply(SOUND, "play", "{'sound':'sent'}"));
        step("{'soundsLoaded':true}");
        assertEquals(true, reply(SOUND, "play", "{'sound':'sent'}"));
        // Only the one played sent sound is counted; received stays 0.
        assertEquals("{\"sent\":1,\"received\":0}", step("{'show':'ui'}").getJSONObject("played").toString());
        assertEquals("invalid_chat_sound", errorCode(SOUND, "play", "{'sound':'ping'}"));
        // With the ringer silenced, even a loaded, valid sound answers false.
        runner.context.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertEquals(false, reply(SOUND, "play", "{'sound':'sent'}"));
    }

    @Test
    public void appInfoComesFromThePackageManager() throws Exception {
        step("{'start':'MainActivity'}");
        // The package name is read from the Robolectric context, so only the version name and code
        // are fixed in the expected text.
        assertEquals("{\"packageName\":\"" + runner.context.getPackageName() + "\",\"versionName\":\"1.0.0\",\"versionCode\":1}",
                reply("pelsatec/app_info", "getAppInfo", null).toString());
    }

    @Test
    public void widgetOpenIsTakenOnceAndNotFromHistory() throws Exception {
        // A cold start with a VIEW intent queues its widget link for one takePendingOpen.
        step("{'start':'MainActivity','intent':{'action':'android.intent.action.VIEW','data':'pelsatec://widget/card/abc'}}");
        assertEquals("pelsatec://widget/card/abc", reply(OPEN, "takePendingOpen", null));
        // The second take finds nothing and answers JSON null.
        assertEquals(JSONObject.NULL, reply(OPEN, "takePendingOpen", null));
        step("{'newIntent':{'action':'android.intent.action.VIEW','data':'pelsatec://widget/configure?appWidgetId=5'}}");
        // An intent arriving while the activity runs also notifies Dart with widgetOpenPending;
        // that notice is printed just before the step's own line.
        assertTrue(lines.get(lines.size() - 2).contains("\"method\":\"widgetOpenPending\""));
        assertEquals("pelsatec://widget/configure?appWidgetId=5", reply(OPEN, "takePendingOpen", null));
        step("{'finish':true}");
        // The same card link relaunched with flags 1048576 queues nothing.
        step("{'start':'MainActivity','intent':{'action':'android.intent.action.VIEW','data':'pelsatec://widget/card/abc','flags':1048576}}");
        assertEquals(JSONObject.NULL, reply(OPEN, "takePendingOpen", null));
    }
}
