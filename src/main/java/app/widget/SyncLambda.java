/*
 * Bundles three unrelated one-argument callbacks behind a kind switch, and each reads its captured
 * values from first, second and third. Kind 0 filters active status-bar notifications. Kind 1
 * replies to a method-channel call after a call on the host. The default kind passes a Throwable,
 * or a value it computes, on to the captured second object.
 */
package app.widget;

import android.app.Notification;
import android.os.BaseBundle;
import android.service.notification.StatusBarNotification;

import io.flutter.plugin.common.MethodChannel;
import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SyncLambda implements Function1 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public SyncLambda(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                String notificationId = (String) this.first;
                String osEventId = (String) this.second;
                String canonicalRevision = (String) this.third;
                StatusBarNotification statusBarNotification = (StatusBarNotification) obj;
                // Kind 0 returns the notification only when all four checks pass: the tag equals
                // osEventId, the extras carry the owned-foreground flag, the stored foreground id
                // equals notificationId, and the stored revision equals canonicalRevision. Any
                // mismatch or missing extras give null; for example, revision "r2" against
                // canonicalRevision "r1" gives null.
                String tag = statusBarNotification.getTag();
                Notification notification = statusBarNotification.getNotification();
                Intrinsics.checkNotNullExpressionValue(notification, "getNotification(...)");
                // The captured strings are checked only after the notification fields are read,
                // but a null capture still throws before any comparison is made.
                Intrinsics.checkNotNullParameter(notificationId, "notificationId");
                Intrinsics.checkNotNullParameter(osEventId, "osEventId");
                Intrinsics.checkNotNullParameter(canonicalRevision, "canonicalRevision");
                if (Intrinsics.areEqual(tag, osEventId)) {
                    BaseBundle listenerParam = notification.extras;
                    if (listenerParam != null && listenerParam.getBoolean("pelsatec_owned_foreground_entry")) {
                        BaseBundle listenerParam2 = notification.extras;
                        if (Intrinsics.areEqual(listenerParam2 != null ? listenerParam2.getString("pelsatec_foreground_notification_id") : null, notificationId)) {
                            BaseBundle listenerParam3 = notification.extras;
                            String revision = listenerParam3 != null ? listenerParam3.getString("pelsatec_canonical_notification_revision") : null;
                            obj = Intrinsics.areEqual(revision, canonicalRevision) ? statusBarNotification : null;
                            return obj;
                        }
                    }
                }
                return null;
            case 1:
                e6.d_2 notificationPluginHost = (e6.d_2) this.first;
                g6.d_2 notificationTarget = (g6.d_2) this.second;
                MethodChannel.Result methodResult = (MethodChannel.Result) this.third;
                String value = (String) obj;
                m6.c_2 channelSender = notificationPluginHost.f;
                Intrinsics.checkNotNull(channelSender);
                channelSender.h(notificationTarget);
                // Replies success with null only after the call above returns; if the host field
                // is null, checkNotNull throws first and no reply is sent.
                methodResult.success(null);
                obj = Unit.INSTANCE;
                break;
            default:
                F7.I_2 coroutineScope = (F7.I_2) this.first;
                F7.s completableResult = (F7.s) this.second;
                Function1 oneArgFunction = (Function1) this.third;
                Throwable throwable = (Throwable) obj;
                Intrinsics.checkNotNullParameter(coroutineScope, "<this>");
                // A CancellationException goes to y and any other Throwable goes to f0. A null
                // Throwable means success: the third function is applied to the scope's g()
                // result, and that result goes to S.
                if (throwable != null) {
                    if (throwable instanceof CancellationException) {
                        completableResult.y((CancellationException) throwable);
                    } else {
                        completableResult.f0(throwable);
                    }
                } else {
                    completableResult.S(oneArgFunction.invoke(coroutineScope.g()));
                }
                obj = Unit.INSTANCE;
                break;
        }
        return obj;
    }
}
