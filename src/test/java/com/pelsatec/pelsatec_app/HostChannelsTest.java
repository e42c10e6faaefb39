package com.pelsatec.pelsatec_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Theme, rotation, chat sound, app info and widget-open channels of the activity's engine. */
@RunWith(RobolectricTestRunner.class)
public class HostChannelsTest {
    private final List<String> lines = new ArrayList<>();
    private final AppRun.Runner runner = new AppRun.Runner(lines::add);

    @After
    public void close() {
        runner.close();
    }

    private String run(String... steps) throws Exception {
        for (String step : steps) {
            runner.step(step);
        }
        return lines.get(lines.size() - 1);
    }

    private static String call(String channel, String method, String args) {
        return "{\"call\":\"" + channel + "\",\"method\":\"" + method + "\",\"args\":" + args + "}";
    }

    @Test
    public void themeModeAppliesStoredAndRequestedModes() throws Exception {
        String ui = run("{\"prefs\":\"FlutterSharedPreferences\",\"put\":{\"flutter.theme_mode\":\"dark\"}}", "{\"start\":\"MainActivity\"}", "{\"show\":\"ui\"}");
        assertTrue(ui, ui.contains("\"nightMode\":2"));
        run(call("pelsatec/theme_mode", "applyThemeMode", "{\"mode\":\"light\"}"));
        assertTrue(run("{\"show\":\"ui\"}").contains("\"nightMode\":1"));
        assertTrue(run(call("pelsatec/theme_mode", "applyThemeMode", "{\"mode\":\"sepia\"}")).contains("invalid_theme_mode"));
        assertTrue(run("{\"show\":\"ui\"}").contains("\"nightMode\":1"));
    }

    @Test
    public void unknownStoredThemeFallsBackToSystem() throws Exception {
        String ui = run("{\"prefs\":\"FlutterSharedPreferences\",\"put\":{\"flutter.theme_mode\":\"sepia\"}}", "{\"start\":\"MainActivity\"}", "{\"show\":\"ui\"}");
        assertTrue(ui, ui.contains("\"nightMode\":0"));
    }

    @Test
    public void rotationTakesOnlyABoolean() throws Exception {
        run("{\"start\":\"MainActivity\"}", call("app_platform/system_ui_rotation", "setInstantRotation", "true"));
        assertTrue(run("{\"show\":\"ui\"}").contains("\"rotationAnimation\":2"));
        assertTrue(run(call("app_platform/system_ui_rotation", "setInstantRotation", "\"yes\"")).contains("invalid_argument"));
        assertTrue(run("{\"show\":\"ui\"}").contains("\"rotationAnimation\":2"));
    }

    @Test
    public void chatSoundPlaysOnlyLoadedSoundsWhileRingerIsNormal() throws Exception {
        String sent = call("pelsatec/chat_sound", "play", "{\"sound\":\"sent\"}");
        assertTrue(run("{\"start\":\"MainActivity\"}", sent).endsWith("\"reply\":false}"));
        assertTrue(run("{\"soundsLoaded\":true}", sent).endsWith("\"reply\":true}"));
        assertTrue(run("{\"show\":\"ui\"}").contains("\"played\":{\"sent\":1,\"received\":0}"));
        assertTrue(run(call("pelsatec/chat_sound", "play", "{\"sound\":\"ping\"}")).contains("invalid_chat_sound"));
        runner.context.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertTrue(run(sent).endsWith("\"reply\":false}"));
    }

    @Test
    public void appInfoComesFromThePackageManager() throws Exception {
        String reply = run("{\"start\":\"MainActivity\"}", call("pelsatec/app_info", "getAppInfo", "null"));
        assertEquals("{\"call\":\"pelsatec/app_info\",\"method\":\"getAppInfo\",\"reply\":{\"packageName\":\""
                + runner.context.getPackageName() + "\",\"versionName\":\"1.0.0\",\"versionCode\":1}}", reply);
    }

    @Test
    public void widgetOpenIsTakenOnceAndNotFromHistory() throws Exception {
        String take = call("com.pelsatec/widget_open", "takePendingOpen", "null");
        run("{\"start\":\"MainActivity\",\"intent\":{\"action\":\"android.intent.action.VIEW\",\"data\":\"pelsatec://widget/card/abc\"}}");
        assertTrue(run(take).endsWith("\"reply\":\"pelsatec://widget/card/abc\"}"));
        assertTrue(run(take).endsWith("\"reply\":null}"));
        run("{\"newIntent\":{\"action\":\"android.intent.action.VIEW\",\"data\":\"pelsatec://widget/configure?appWidgetId=5\"}}");
        assertTrue(lines.get(lines.size() - 2).contains("\"method\":\"widgetOpenPending\""));
        assertTrue(run(take).endsWith("\"reply\":\"pelsatec://widget/configure?appWidgetId=5\"}"));
        run("{\"finish\":true}", "{\"start\":\"MainActivity\",\"intent\":{\"action\":\"android.intent.action.VIEW\",\"data\":\"pelsatec://widget/card/abc\",\"flags\":1048576}}");
        assertTrue(run(take).endsWith("\"reply\":null}"));
    }
}
