/*
 * Drives PelsatecChatPushReceiver with raw push broadcasts and checks which pushes it keeps in the
 * chat preview store, how retracts remove them, and how applyChatPreview on the PREVIEW channel
 * posts a chat notification. startLocked starts MainActivity, binds with "3" and locks the screen,
 * because the last test shows the receiver ignores chat pushes while the app is in the foreground
 * on an unlocked screen. A kept push schedules a job; with the app closed that job runs the
 * background engine with chat_preview work, and a successful preview consumes the kept messages.
 */
package com.pelsatec.pelsatec_app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.service.notification.StatusBarNotification;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chat pushes kept for preview, retracts, and the chat preview channel. */
@RunWith(RobolectricTestRunner.class)
public class ChatPushTest extends NotificationScriptTest {
    /**
     * A lowercase UUID; the tests also send its uppercase form, which is stored and matched as
     * this value.
     */
    static final String CHAT = "2aaa0de1-06de-433e-a0f9-d6b0e926cc93";
    static final String NTF = "ntf-3001";
    /**
     * Built with "3", the value startLocked passes to bind; apply refuses an id built with "4".
     */
    static final String OS = osEventId(NTF, "3");

    /** Broadcasts a raw push; returns whether the receiver took it on (went async) and finished it. */
    private JSONObject push(String eventType, String chatId, String messageId) throws Exception {
        JSONObject extras = new JSONObject().put("event_type", eventType).put("message_id", messageId);
        // A null chatId leaves chat_id out of the extras entirely, the case the last test sends.
        if (chatId != null) {
            extras.put("chat_id", chatId);
        }
        return step(new JSONObject().put("broadcast", "PelsatecChatPushReceiver").put("action", "com.google.android.c2dm.intent.RECEIVE").put("extras", extras));
    }

    private JSONArray kept() throws Exception {
        // Kept messages come back oldest first, as the index checks after a retract show.
        return (JSONArray) reply(PREVIEW, "chatPreviewMessages", null);
    }

    private Object apply(String chatId, String notificationId, String osEventId) throws Exception {
        return reply(PREVIEW, "applyChatPreview", "{'chatId':'" + chatId + "','notificationId':'" + notificationId + "','osEventId':'" + osEventId + "','text':'See you at five.'}");
    }

    private StatusBarNotification[] tray() {
        return runner.context.getSystemService(NotificationManager.class).getActiveNotifications();
    }

    private void startLocked() throws Exception {
        step("{'start':'MainActivity'}");
        bind(null, "3");
        step("{'lock':true}");
    }

    @Test
    public void lockedChatPushesAreKeptAndPreviewedByTheChatPreviewJob() throws Exception {
        startLocked();
        assertEquals(true, push("chat", CHAT, "msg-1").getBoolean("finished"));
        // The uppercase chat id is kept under the lowercase id, as the check at index 1 shows.
        push("chat", CHAT.toUpperCase(), "msg-2");
        assertEquals(2, kept().length());
        assertEquals(CHAT, kept().getJSONObject(1).getString("chatId"));
        // The kept push left a pending job, and its id is checked here and run below.
        assertEquals(4279057, runner.context.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getId());
        // A retract removes only the message it names; msg-2 stays.
        push("chat_retract", CHAT, "msg-1");
        assertEquals("msg-2", kept().getJSONObject(0).getString("messageId"));
        assertEquals(1, kept().length());

        // With the app closed, the job runs the background engine with the chat_preview work
        // (Dart keeps it running while it previews).
        step("{'answer':'runSync','hold':true}");
        step("{'finish':true}");
        step("{'job':4279057}");
        // Once the background engine reports ready on the offline_sync channel, it is sent runSync
        // with the work name checked next.
        step("{'call':'pelsatec/offline_sync','method':'ready','engine':'background'}");
        assertEquals("chat_preview", toDart("runSync").get(0).getJSONObject("args").getString("work"));
        assertEquals(true, apply(CHAT, NTF, OS));
        // A retract also takes down the chat notification a preview posted.
        push("chat", CHAT, "msg-3");
        push("chat_retract", CHAT, "msg-3");
        // Zero entries shows the retract cancelled the notification the preview had posted, not
        // just the kept message.
        assertEquals(0, tray().length);
        assertEquals(0, kept().length());
        // Dart never answers runSync here: the job's 120 s limit ends it.
        assertEquals(true, step("{'advance':120000}").has("advanced"));
    }

    @Test
    public void previewPostsTheChatNotificationAndForgetsItsMessages() throws Exception {
        startLocked();
        push("chat", CHAT, "msg-1");
        // An osEventId built with another generation refuses the preview.
        assertEquals(false, apply(CHAT, NTF, osEventId(NTF, "4")));
        // A chat id that is not a UUID is refused, and nothing is posted.
        assertEquals(false, apply("not-a-chat", NTF, OS));
        assertEquals(0, tray().length);
        // The uppercase id is accepted, and the notification's tag uses the lowercase id.
        assertEquals(true, apply(CHAT.toUpperCase(), NTF, OS));
        assertEquals("chat:" + CHAT, tray()[0].getTag());
        assertEquals("pelsatec_chat_messages", tray()[0].getNotification().getChannelId());
        assertEquals(0, kept().length());
        // The successful preview consumed the kept messages, so a second apply has nothing to show
        // and answers false.
        assertEquals(false, apply(CHAT, NTF, OS));
        // Overwriting the store with text that is not JSON makes the listing answer an error code
        // instead of an array.
        step("{'prefs':'pelsatec_chat_preview','put':{'messages':'not json'}}");
        assertEquals("chat_preview_unavailable", call(PREVIEW, "chatPreviewMessages", null).getJSONArray("error").getString(0));
    }

    @Test
    public void pushesTheAppShowsItselfOrThatAreNotChatsAreIgnored() throws Exception {
        step("{'start':'MainActivity'}");
        // The app in the foreground on an unlocked screen.
        assertEquals(false, push("chat", CHAT, "msg-1").getBoolean("goAsync"));
        step("{'lock':true}");
        // A non-chat event type is ignored even on a locked screen.
        assertEquals(false, push("card", CHAT, "msg-2").getBoolean("goAsync"));
        // A chat push that carries a gcm.n.title field is also left alone.
        JSONObject withPayload = json("{'broadcast':'PelsatecChatPushReceiver','action':'com.google.android.c2dm.intent.RECEIVE','extras':{'event_type':'chat','chat_id':'" + CHAT + "','gcm.n.title':'Hi'}}");
        assertEquals(false, step(withPayload).getBoolean("goAsync"));
        // A push without a chat id is taken on and finished, but keeps nothing.
        assertEquals(true, push("chat", null, "msg-3").getBoolean("finished"));
        assertEquals(0, kept().length());
        assertEquals(0, runner.context.getSystemService(JobScheduler.class).getAllPendingJobs().size());

        // In the background the screen lock does not matter.
        step("{'lock':false}");
        // Reports the app's process as cached, so the receiver sees the app as in the background.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(runner.context.getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(runner.context.getSystemService(ActivityManager.class)).setProcesses(List.of(background));
        // Taken on although the screen is now unlocked.
        assertEquals(true, push("chat", CHAT, "msg-4").getBoolean("goAsync"));
        assertEquals(1, kept().length());
    }
}
