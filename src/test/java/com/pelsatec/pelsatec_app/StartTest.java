/*
 * Checks that starting MainActivity puts a handler on the engine's DartExecutor for each of
 * sixteen channel names, and that finishing it clears the widget channel, the notification
 * router's channel and the chat sound pool.
 */
package com.pelsatec.pelsatec_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.widget.BaseFlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: MainActivity wires every channel and its teardown unhooks them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends NotificationScriptTest {
    @Test
    public void mainActivityRegistersEveryChannelAndCleansUp() throws Exception {
        step("{'start':'MainActivity'}");
        // The activity is cast to BaseFlutterActivity to reach its engine and the fields checked
        // after finish.
        BaseFlutterActivity activity = (BaseFlutterActivity) runner.activity();
        DartExecutor executor = activity.getFlutterEngine().getDartExecutor();
        for (String channel : new String[] {"pelsatec/offline_sync", "pelsatec/offline_database_key_store", "pelsatec/theme_mode",
                "com.pelsatec/notification_settings", "com.pelsatec/notification_custody", "pelsatec/auth_session_storage",
                "pelsatec/app_info", "app_platform/system_ui_rotation", "pelsatec/chat_sound", "com.pelsatec/widget_open",
                "pelsatec/contact_picker", "pelsatec/auth_sdk/google_nonce", "exampleapp/location_sdk/current",
                "google_mlkit_text_recognizer", "com.pelsatec/widgets", "pelsatec/chat_preview"}) {
            // The channel name is the assertion message, so a failure names the channel that has
            // no handler.
            assertNotNull(channel, executor.handlerFor(channel));
        }
        // An unknown method on a registered channel answers notImplemented, not an error.
        assertEquals(true, call("pelsatec/theme_mode", "nope", null).getBoolean("notImplemented"));
        step("{'finish':true}");
        // Teardown is observed through these fields turning null after finish.
        assertNull(activity.widgetChannel.channel);
        assertNull(activity.notificationRouter.channel);
        assertNull(activity.chatSoundPlayer.pool);
    }
}
