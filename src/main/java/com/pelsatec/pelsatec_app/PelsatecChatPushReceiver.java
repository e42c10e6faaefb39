/*
 * Broadcast receiver that acts only on chat and chat_retract data-only push events and hands them
 * to ChatPushTask on a new thread. Events are dropped when the screen is unlocked and this
 * package's process is in the foreground. When the keyguard is locked, the task always starts.
 */
package com.pelsatec.pelsatec_app;

import M4.ChatPushTask;

import app.widget.NotificationFilter;
import app.PushNotifications;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PelsatecChatPushReceiver extends BroadcastReceiver {
    public static final int COMPANION;

    static {
        COMPANION = 0;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        Bundle extras = intent.getExtras();
        // Intents without extras are ignored, since the event type is read from the extras.
        if (extras != null) {
            NotificationFilter filter = PushNotifications.filter;
            boolean isChat = NotificationFilter.isDataOnlyEvent("chat", extras);
            // isChat tells the task which of the two events arrived; chat_retract is checked only
            // when chat did not match.
            if (isChat || NotificationFilter.isDataOnlyEvent("chat_retract", extras)) {
                KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
                // Nothing is done here while the app runs in the foreground on an unlocked screen.
                if (keyguardManager == null || !keyguardManager.isKeyguardLocked()) {
                    // If the activity manager or its process list is unavailable, the push is
                    // handled as if the app were in the background.
                    ActivityManager activityManager = context.getSystemService(ActivityManager.class);
                    if (activityManager != null) {
                        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                        if (!(runningAppProcesses == null || runningAppProcesses.isEmpty())) {
                            for (ActivityManager.RunningAppProcessInfo next : runningAppProcesses) {
                                // Importance 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND.
                                // The process name must equal the package name, so other processes
                                // of the app do not count.
                                if (next.importance == 100 && Intrinsics.areEqual(next.processName, context.getPackageName())) {
                                    return;
                                }
                            }
                        }
                    }
                }
                // goAsync keeps the broadcast alive past onReceive, and its PendingResult is
                // passed to the task.
                new Thread(new ChatPushTask(context, isChat, extras, goAsync(), 2)).start();
            }
        }
    }
}
