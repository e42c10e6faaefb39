/*
 * Routes calls from Flutter method channels and from several callback interfaces to native Android
 * code. The integer kind passed at construction picks the branch, and target is cast to whatever
 * object that branch works on. onMethodCall covers the channel kinds: chat previews and sounds,
 * notification-open custody, foreground notifications, offline database keys, offline sync
 * admission, rotation animation, theme mode, home-screen widgets and a one-shot pending open. The
 * notification and widget channels are split out into handleNotificationCall and handleWidgetCall.
 * Channel branches validate their arguments first, and most turn thrown exceptions into fixed
 * error codes instead of letting them reach the channel.
 */
package app.widget

import D.WidgetChannelPlugin
import F7.r0_2
import J.O0_2
import P.J0_2
import P.x0_2
import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Person
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.util.Log
import android.view.WindowManager
import app.task.TaskRunnable
import com.pelsatec.pelsatec_app.PelsatecAppWidgetProvider
import com.pelsatec.pelsatec_app.MainActivity
import com.pelsatec.pelsatec_app.WidgetConfigureActivity
import dispatch.DispatchTask
import dispatch.RotationDispatcher
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import k4.Y6_2
import l4.u3_2
import launch.WidgetOpenGate
import org.json.JSONException
import y1.k0

/**
 * Shared handler for several method channels and callbacks; [kind] selects which one runs
 * and [target] carries the object it works on.
 */
class NotificationMethodDispatcher(
    val kind: Int,
    val target: Any?,
) : MethodChannel.MethodCallHandler,
    U.a_2,
    q.a_2,
    O0_2,
    t0.i_2,
    t4.c_2,
    u1.f_2,
    o3.e_2,
    k0 {

    /**
     * The source argument is ignored and kind is fixed at 15. u handles that kind by casting
     * target to J0_2, so this constructor only suits that callback path and not the channel kinds.
     */
    constructor(source: g0.S_2, target: J0_2) : this(15, target)

    /**
     * Serves kind 3. A presentation lease links the calls here: activatePresentationLease stores a
     * lease, and presentForegroundNotification posts only while its lease still equals
     * NotificationOpenHandler.pendingId. invalidatePresentationLease and
     * clearDeliveredNotifications reset that value, so the Dart side must activate a lease before
     * it presents anything. Tray entries are found by tag: the osEventId for single events, and
     * "chat:" plus the chat id for cancelChatNotifications.
     */
    private fun handleNotificationCall(call: MethodCall, result: MethodChannel.Result) {
        val notificationsModule = target as NotificationOpenHandler
        // translationStore is the module's handler. It supplies the push-binding check and the
        // pending-open page used below, and appContext supplies every system service.
        val translationStore = notificationsModule.handler
        val appContext = notificationsModule.store
        val allowedNotificationId = NotificationOpenHandler.notificationIdPattern
        // The same pattern guards osEventId and canonicalRevision in every branch below that reads
        // them, so both must have the same format.
        val allowedRevision = NotificationOpenHandler.sha256Pattern
        // Any method name not listed falls through to notImplemented, which the Flutter side sees
        // as a missing-plugin error rather than a false result.
        when (call.method) {
            "activatePresentationLease" -> {
                // A lease is accepted when it is a non-empty string of at most 256 characters. A
                // 257-character lease, a non-string value or a missing argument map answers false
                // and keeps the previous lease. An accepted lease is written both to the static
                // pendingId, which presentation compares against, and to the module's cachedEvent.
                val arguments = call.arguments as? Map<*, *>
                val lease = arguments?.get("lease") as? String
                if (lease.isNullOrEmpty() || lease.length > 256) {
                    result.success(false)
                } else {
                    NotificationOpenHandler.pendingId = lease
                    notificationsModule.cachedEvent = lease
                    result.success(true)
                }
            }

            "invalidatePresentationLease" -> {
                val arguments = call.arguments as? Map<*, *>
                val lease = arguments?.get("lease") as? String
                // Each field is cleared only while it still holds the given lease, so a late
                // invalidate for an old lease cannot revoke a newer one. For example, activating
                // "a" and then "b" and then invalidating "a" leaves "b" current. The call answers
                // true even when nothing matched.
                if (lease != null && NotificationOpenHandler.pendingId == lease) NotificationOpenHandler.pendingId = null
                if (lease != null && notificationsModule.cachedEvent == lease) {
                    notificationsModule.cachedEvent = null
                }
                result.success(true)
            }

            "presentForegroundNotification" -> {
                // Each value is read with a safe cast. A value of the wrong type becomes null and
                // then fails validation in the same way as a missing one.
                val arguments = call.arguments as? Map<*, *>
                val lease = arguments?.get("lease") as? String
                val notificationId = arguments?.get("notificationId") as? String
                val osEventId = arguments?.get("osEventId") as? String
                val title = arguments?.get("title") as? String
                val body = arguments?.get("body") as? String
                val revision = arguments?.get("canonicalRevision") as? String
                val eventType = arguments?.get("eventType") as? String
                // Only "chat" and "card" map to their own channel ids. Any other eventType,
                // including null, posts to the fallback channel.
                val channelId = when (eventType) {
                    "chat" -> "pelsatec_chat_messages"
                    "card" -> "pelsatec_cards"
                    else -> "fcm_fallback_notification_channel"
                }
                // All of these checks must pass before anything is posted. The lease must equal
                // the current lease (NotificationOpenHandler.pendingId). Both osEventId and canonicalRevision must match the
                // event-id pattern. The title must not be blank, but an empty body is allowed.
                if (lease == null ||
                    lease != NotificationOpenHandler.pendingId ||
                    notificationId == null ||
                    !allowedNotificationId.matches(notificationId) ||
                    osEventId == null ||
                    !allowedRevision.matches(osEventId) ||
                    title == null ||
                    title.isBlank() ||
                    body == null ||
                    revision == null ||
                    !allowedRevision.matches(revision)
                ) {
                    // A failed check answers false rather than an error, so the caller can treat
                    // it as "not shown" without handling an exception.
                    result.success(false)
                } else {
                    try {
                        // The notification id and osEventId must also be the pair that
                        // translationStore currently binds. Each return after answering leaves
                        // handleNotificationCall at once, so the result is never answered twice.
                        if (!translationStore.matchesPushBinding(notificationId, osEventId)) {
                            result.success(false)
                            return
                        }
                        val notificationManager =
                            appContext.getSystemService(NotificationManager::class.java)
                        // Posting is refused when notifications are disabled for the whole app or,
                        // from API 33, when POST_NOTIFICATIONS has not been granted. Without this
                        // check notify would fail silently while the caller was told true.
                        if (!notificationManager.areNotificationsEnabled() ||
                            (Build.VERSION.SDK_INT >= 33 &&
                                appContext.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
                                PackageManager.PERMISSION_GRANTED)
                        ) {
                            result.success(false)
                            return
                        }
                        // The channels are ensured before the lookup. A channel that is still
                        // missing returns null, and null.importance never equals IMPORTANCE_NONE,
                        // so only a channel the user has switched off blocks the post.
                        CardWidgetHelper.ensureNotificationChannels(appContext, notificationManager)
                        if (Build.VERSION.SDK_INT >= 26) {
                            val channel = notificationManager.getNotificationChannel(channelId)
                            if (channel?.importance == NotificationManager.IMPORTANCE_NONE) {
                                result.success(false)
                                return
                            }
                        }
                        // The category carries the osEventId because categories count in
                        // Intent.filterEquals while extras do not. Every PendingIntent here uses
                        // request code 0 with FLAG_UPDATE_CURRENT, so without a distinct category
                        // all notifications would share one PendingIntent, and the last one posted
                        // would overwrite the ids that earlier taps deliver.
                        val contentIntent =
                            Intent(appContext, MainActivity::class.java).setAction(
                                "com.pelsatec.pelsatec_app.NOTIFICATION_OPEN",
                            ).addCategory("com.pelsatec.notification.$osEventId").addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP,
                            ).putExtra("notification_id", notificationId)
                                .putExtra("os_event_id", osEventId)
                        // FLAG_IMMUTABLE stops the receiver from rewriting the intent.
                        // FLAG_UPDATE_CURRENT refreshes the extras when the same osEventId is
                        // presented again.
                        val contentPendingIntent = PendingIntent.getActivity(
                            appContext,
                            0,
                            contentIntent,
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                        )
                        // Only a real Boolean true makes the post silent. A missing value, false
                        // or the string "true" all leave it audible.
                        val silent = arguments?.get("silent") == true
                        // From API 26 sound and vibration come from the channel. Before that, the
                        // builder gets DEFAULT_ALL unless the post is silent, so on old versions
                        // silence comes only from leaving the defaults out.
                        val builder = if (Build.VERSION.SDK_INT >= 26) {
                            Notification.Builder(appContext, channelId)
                        } else {
                            @Suppress("DEPRECATION")
                            Notification.Builder(appContext).apply {
                                if (!silent) setDefaults(Notification.DEFAULT_ALL)
                            }
                        }
                        // On API 26 and later a silent post is placed in a dedicated group, and
                        // the builder is handed to NotificationHelper.setGroupAlertSummary. The
                        // channel chosen above is not changed.
                        if (silent && Build.VERSION.SDK_INT >= 26) {
                            NotificationHelper.setGroupAlertSummary(builder.setGroup("pelsatec_silent"))
                        }
                        // The accent colour and large icon come from app resources. decodeResource
                        // can return null, and in that case no large icon is set.
                        builder.setColor(appContext.getColor(2131099676))
                        BitmapFactory.decodeResource(
                            appContext.resources,
                            2131230852,
                        )?.let { builder.setLargeIcon(it) }
                        // The sender name is trimmed, cut to 256 characters, and turned into null
                        // when nothing is left. For example, "  x  " becomes "x" and "   " becomes
                        // null. A null name selects BigTextStyle, and any other name selects the
                        // messaging layout below.
                        val senderName = (arguments?.get("senderName") as? String)
                            ?.trim()
                            ?.take(256)
                            ?.ifEmpty { null }
                        if (senderName == null) {
                            builder.setStyle(
                                Notification.BigTextStyle().bigText(body.take(4096)),
                            )
                        } else {
                            // The avatar is optional. decodeCircularBitmap receives null when the
                            // argument is missing or is not a byte array, and the code only uses
                            // its output after checking it for null.
                            val avatarBytes = arguments?.get("senderAvatarBytes") as? ByteArray
                            val avatar = CardWidgetHelper.decodeCircularBitmap(avatarBytes)
                            // A positive Number is taken as the message time after truncation to a
                            // Long, so 1.7e12 becomes 1700000000000. Zero, a negative value, a
                            // missing value or a non-number falls back to the current clock.
                            val messageTimestamp = (arguments?.get("messageTimestamp") as? Number)
                                ?.toLong()
                                ?.takeIf { it > 0 }
                                ?: System.currentTimeMillis()
                            // The app's label serves as the name of the local user in the
                            // messaging style, so conversations display under the app's own name.
                            val currentUserName = appContext.applicationInfo
                                .loadLabel(appContext.packageManager)
                            // API 28 and later use Person objects, and the avatar becomes the
                            // sender's icon. Older versions use the deprecated CharSequence
                            // constructors and show the avatar as the large icon instead,
                            // replacing the resource bitmap set above.
                            val messagingStyle = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                val sender = Person.Builder().setName(senderName)
                                if (avatar != null) {
                                    sender.setIcon(Icon.createWithBitmap(avatar))
                                }
                                Notification.MessagingStyle(
                                    Person.Builder().setName(currentUserName).build(),
                                ).addMessage(
                                    Notification.MessagingStyle.Message(
                                        body.take(4096),
                                        messageTimestamp,
                                        sender.build(),
                                    ),
                                )
                            } else {
                                @Suppress("DEPRECATION")
                                Notification.MessagingStyle(currentUserName)
                                    .addMessage(body.take(4096), messageTimestamp, senderName)
                                    .also { avatar?.let(builder::setLargeIcon) }
                            }
                            // Only the sender branch marks the entry as CATEGORY_MESSAGE. Posts
                            // without a sender keep no category.
                            builder.setCategory(Notification.CATEGORY_MESSAGE).setStyle(messagingStyle)
                        }
                        // The title is capped at 256 characters and the body at 4096, the same cap
                        // the styles use. setOnlyAlertOnce makes a repost with the same tag and id
                        // update without a second alert. VISIBILITY_PRIVATE together with a
                        // separate public version built by CardWidgetHelper means the lock screen
                        // shows only that reduced form. The extras record ownership, the
                        // notification id and the canonical revision on the tray entry itself.
                        val notification = builder.setSmallIcon(2131230853)
                            .setContentTitle(title.take(256))
                            .setContentText(body.take(4096)).setContentIntent(contentPendingIntent)
                            .setAutoCancel(true).setOnlyAlertOnce(true)
                            .setVisibility(Notification.VISIBILITY_PRIVATE)
                            .setPublicVersion(
                                CardWidgetHelper.buildNotification(
                                    appContext,
                                    eventType,
                                    contentPendingIntent,
                                    null,
                                    null,
                                ),
                            )
                            .addExtras(Bundle().apply {
                                putBoolean("pelsatec_owned_foreground_entry", true)
                                putString("pelsatec_foreground_notification_id", notificationId)
                                putString("pelsatec_canonical_notification_revision", revision)
                            })
                            .build()
                        // The lease is checked a second time after the notification is built. An
                        // invalidatePresentationLease or clearDeliveredNotifications call that
                        // arrives while the builder runs sets the lease to null. Without this
                        // check, a notification for a revoked lease could still reach the tray.
                        if (lease != NotificationOpenHandler.pendingId) {
                            result.success(false)
                            return
                        }
                        // The tag is the osEventId and the id is always 0. Presenting the same
                        // event twice therefore replaces the entry instead of adding a second one,
                        // and cancelDeliveredNotification can address it directly as (osEventId,
                        // 0).
                        notificationManager.notify(osEventId, 0, notification)
                        result.success(true)
                    } catch (exception: Exception) {
                        // Any failure during building or posting, including a SecurityException
                        // from notify, becomes one fixed error code. The error carries no
                        // exception details.
                        result.error(
                            "notification_presentation_failed",
                            "Notification could not be presented.",
                            null,
                        )
                    }
                }
            }

            "getInitialOpen" -> {
                try {
                    // Reads the first page from a null cursor and returns only its first open, or
                    // null when the page is empty. Nothing is marked completed here, so repeated
                    // calls return the same open.
                    result.success(translationStore.pendingOpenPage(null).opens.firstOrNull())
                } catch (exception: Exception) {
                    result.error(
                        "notification_custody_unavailable",
                        "Pending notification open could not be read.",
                        null,
                    )
                }
            }

            "clearDeliveredNotifications" -> {
                // The lease is revoked before cancelAll and outside the try block. Even when the
                // tray cannot be cleared, a presentation still in flight fails its second lease
                // check.
                NotificationOpenHandler.pendingId = null
                notificationsModule.cachedEvent = null
                try {
                    appContext.getSystemService(NotificationManager::class.java).cancelAll()
                    result.success(true)
                } catch (exception: Exception) {
                    result.error(
                        "notification_tray_cleanup_failed",
                        "Delivered notifications could not be cleared.",
                        null,
                    )
                }
            }

            "cancelDeliveredNotification" -> {
                val arguments = call.arguments as? Map<*, *>
                val osEventId = arguments?.get("osEventId") as? String
                if (osEventId == null || !allowedRevision.matches(osEventId)) {
                    result.success(false)
                } else {
                    try {
                        val manager = appContext.getSystemService(NotificationManager::class.java)
                        // Every active entry whose tag equals the osEventId is cancelled, whatever
                        // its id. The explicit cancel of (osEventId, 0) that follows is a no-op on
                        // Android when that entry is already gone.
                        for (entry in manager.activeNotifications.filter {
                            osEventId == it.tag
                        }) {
                            manager.cancel(entry.tag, entry.id)
                        }
                        manager.cancel(osEventId, 0)
                        result.success(true)
                    } catch (exception: Exception) {
                        result.error(
                            "notification_targeted_cancel_failed",
                            "Notification could not be removed.",
                            null,
                        )
                    }
                }
            }

            "cancelChatNotifications" -> {
                val arguments = call.arguments as? Map<*, *>
                // The chat id is lowercased with Locale.ROOT before the UUID check, so "ABCD…" and
                // "abcd…" produce the same tag. Locale.ROOT avoids locale-specific case rules,
                // such as the Turkish dotless i, changing the hex letters.
                val chatId = (arguments?.get("chatId") as? String)?.lowercase(Locale.ROOT)
                if (chatId == null || !NotificationOpenHandler.uuidPattern.matches(chatId)) {
                    result.success(false)
                } else {
                    try {
                        val manager = appContext.getSystemService(NotificationManager::class.java)
                        val conversationTag = "chat:$chatId"
                        for (entry in manager.activeNotifications.filter {
                            conversationTag == it.tag
                        }) {
                            manager.cancel(entry.tag, entry.id)
                        }
                        // The final cancel of (tag, 0) runs whether or not the tag appeared in
                        // activeNotifications. When the entry is already gone this does nothing.
                        manager.cancel(conversationTag, 0)
                        result.success(true)
                    } catch (exception: Exception) {
                        result.error(
                            "notification_targeted_cancel_failed",
                            "Notification could not be removed.",
                            null,
                        )
                    }
                }
            }

            "listActiveForegroundNotifications" -> {
                try {
                    // The active tray entries go through CardWidgetHelper.mapNotNullSafe with
                    // NotificationEntryMapper in mode 0. The resulting list is sent to Flutter
                    // without further changes.
                    val activeEntries = appContext
                        .getSystemService(NotificationManager::class.java)
                        .activeNotifications
                        .let { notifications ->
                            CardWidgetHelper.mapNotNullSafe(
                                notifications,
                                NotificationEntryMapper(notificationsModule, 0),
                            )
                        }
                    result.success(activeEntries)
                } catch (exception: Exception) {
                    result.error(
                        "notification_active_entries_unavailable",
                        "Active foreground notifications could not be read.",
                        null,
                    )
                }
            }

            "sweepStaleForegroundNotifications" -> {
                try {
                    val manager = appContext.getSystemService(NotificationManager::class.java)
                    // The same mapper in mode 1 selects which entries count as stale. The result
                    // is then cast to StatusBarNotification so that each entry's tag and id can be
                    // cancelled.
                    val staleEntries = manager.activeNotifications.let { notifications ->
                        CardWidgetHelper.mapNotNullSafe(
                            notifications,
                            NotificationEntryMapper(notificationsModule, 1),
                        )
                    } as List<StatusBarNotification>
                    // A failed cancel does not stop the loop. For example, with three stale
                    // entries where the second throws, the first and third are still removed and
                    // the call answers notification_stale_sweep_failed.
                    var failure = false
                    for (entry in staleEntries) {
                        try {
                            manager.cancel(entry.tag, entry.id)
                        } catch (exception: Exception) {
                            failure = true
                        }
                    }
                    if (failure) {
                        result.error(
                            "notification_stale_sweep_failed",
                            "Stale foreground notifications could not be removed.",
                            null,
                        )
                    } else {
                        result.success(true)
                    }
                } catch (exception: Exception) {
                    result.error(
                        "notification_stale_sweep_failed",
                        "Stale foreground notifications could not be inspected.",
                        null,
                    )
                }
            }

            "cancelForegroundNotificationIfUnchanged" -> {
                val arguments = call.arguments as? Map<*, *>
                val notificationId = arguments?.get("notificationId") as? String
                val osEventId = arguments?.get("osEventId") as? String
                val revision = arguments?.get("canonicalRevision") as? String
                // Validation matches presentation except that no lease, title or body is needed.
                // Cancelling therefore works even after the lease has been revoked.
                if (notificationId == null ||
                    !allowedNotificationId.matches(notificationId) ||
                    osEventId == null ||
                    !allowedRevision.matches(osEventId) ||
                    revision == null ||
                    !allowedRevision.matches(revision)
                ) {
                    result.success(false)
                } else {
                    try {
                        if (!translationStore.matchesPushBinding(notificationId, osEventId)) {
                            result.success(false)
                            return
                        }
                        val manager = appContext.getSystemService(NotificationManager::class.java)
                        // SyncLambda in mode 0 receives the notification id, osEventId and
                        // revision and picks the active entries to remove. The answer is true only
                        // if at least one entry was cancelled, so zero matches gives false rather
                        // than an error.
                        val matchingEntries = manager.activeNotifications.let { notifications ->
                            CardWidgetHelper.mapNotNullSafe(
                                notifications,
                                SyncLambda(notificationId, osEventId, revision, 0),
                            )
                        } as List<StatusBarNotification>
                        for (entry in matchingEntries) manager.cancel(entry.tag, entry.id)
                        result.success(matchingEntries.isNotEmpty())
                    } catch (exception: Exception) {
                        result.error(
                            "notification_targeted_cancel_failed",
                            "Notification could not be removed.",
                            null,
                        )
                    }
                }
            }

            "openSettings", "openSoundSettings" -> {
                try {
                    // On API 26 and later, openSoundSettings goes to the chat channel's page, but
                    // only while notifications are enabled; otherwise both methods open the app's
                    // notification page. Older versions fall back to the app details screen built
                    // from a package URI.
                    val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val manager = appContext.getSystemService(NotificationManager::class.java)
                        if (call.method == "openSoundSettings" &&
                            manager.areNotificationsEnabled()
                        ) {
                            // The channels are ensured first so that the chat channel id passed in
                            // EXTRA_CHANNEL_ID exists when the settings page opens.
                            CardWidgetHelper.ensureNotificationChannels(appContext, manager)
                            Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, appContext.packageName)
                                .putExtra(Settings.EXTRA_CHANNEL_ID, "pelsatec_chat_messages")
                        } else {
                            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(
                                Settings.EXTRA_APP_PACKAGE,
                                appContext.packageName,
                            )
                        }
                    } else {
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", appContext.packageName, null),
                        )
                    }
                    // Whether startActivity succeeds depends on appContext. Any exception it
                    // throws becomes notification_settings_open_failed instead of reaching the
                    // channel.
                    appContext.startActivity(intent)
                    result.success(true)
                } catch (exception: Exception) {
                    result.error(
                        "notification_settings_open_failed",
                        "System notification settings could not be opened.",
                        null,
                    )
                }
            }

            else -> result.notImplemented()
        }
    }

    @Throws(JSONException::class)
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Each kind names one channel and one type for target. A kind paired with the wrong target
        // fails at the cast with a ClassCastException before any method name is checked.
        when (kind) {
            0 -> {
                val messagePreviewModule = target as o5.ModuleHolder
                // The preview module is reached through the holder's module field. Both methods
                // run inside one try, so an exception from either becomes
                // chat_preview_unavailable.
                val fallbackModule = messagePreviewModule.module as ChatPreviewNotifier
                try {
                    when (call.method) {
                        "chatPreviewMessages" -> result.success(fallbackModule.previewMessages())

                        "applyChatPreview" -> {
                            // All three ids must be non-null before applyPreview runs. The &&
                            // chain stops early, so a missing id answers false without calling it.
                            // The text may be null and is passed through unchanged.
                            val chatId = call.argument("chatId") as String?
                            val notificationId = call.argument("notificationId") as String?
                            val osEventId = call.argument("osEventId") as String?
                            val text = call.argument("text") as String?
                            result.success(
                                chatId != null &&
                                    notificationId != null &&
                                    osEventId != null &&
                                    fallbackModule.applyPreview(chatId, notificationId, osEventId, text),
                            )
                        }

                        else -> result.notImplemented()
                    }
                } catch (exception: Exception) {
                    result.error(
                        "chat_preview_unavailable",
                        "The chat notification could not be updated.",
                        null,
                    )
                }
            }

            1 -> {
                // Any method name other than play answers notImplemented. A missing sound argument
                // is reported the same way as an unknown one.
                val presenceModule = target as ChatSoundPlayer
                if (call.method == "play") {
                    val soundId = call.argument("sound") as String?
                    if (soundId != null && (ChatSoundPlayer.soundIds as Map<*, *>).containsKey(soundId)) {
                        // The sound id must be a key in ChatSoundPlayer.soundIds. An unknown id is
                        // an error, while a failure during playback only returns false.
                        result.success(runCatching { presenceModule.playSound(soundId) }.getOrDefault(false))
                    } else {
                        result.error("invalid_chat_sound", "Unsupported chat sound.", null)
                    }
                } else {
                    result.notImplemented()
                }
            }

            2 -> {
                // Kind 2 handles notification-open custody. Validation failures answer
                // notification_custody_invalid, and exceptions from the store answer
                // notification_custody_unavailable through the shared catch at the end.
                val notificationBridge = target as NotificationCustodyBridge
                try {
                    when (call.method) {
                        "readPendingOpens" -> result.success(
                            notificationBridge.store.pendingOpenPage(null).opens,
                        )

                        "readPushBinding" -> {
                            val store = notificationBridge.store
                            // The binding is read under the store's global lock. If the store is
                            // mid-write, check throws IllegalStateException. The outer catch turns
                            // that into notification_custody_unavailable.
                            val binding = synchronized(NotificationOpenStore.lock) {
                                check(!NotificationOpenStore.writingBinding)
                                store.readPushBinding()
                            }
                            result.success(binding)
                        }

                        "compareAndSetPushBinding" -> {
                            // The "expected" key must be present, and its value must be null or a
                            // String; "next" must be a String. Kotlin evaluates && before ||, so a
                            // present null passes. A map with only "next" is rejected, while
                            // {"expected": null, "next": "b"} reaches setPushBinding with a null
                            // expected value.
                            val arguments = call.arguments as? Map<*, *>
                            if (arguments == null ||
                                !arguments.containsKey("expected") ||
                                arguments["expected"] != null &&
                                arguments["expected"] !is String ||
                                arguments["next"] !is String
                            ) {
                                result.error(
                                    "notification_custody_invalid",
                                    "Invalid binding request.",
                                    null,
                                )
                            } else {
                                // The answer is whatever setPushBinding returns. This branch adds
                                // no meaning beyond checking the argument types.
                                result.success(
                                    notificationBridge.store.setPushBinding(
                                        arguments["expected"] as? String,
                                        arguments["next"] as String,
                                    ),
                                )
                            }
                        }

                        "readPendingOpenPage" -> {
                            val arguments = call.arguments as? Map<*, *>
                            val cursor = arguments?.get("cursor")
                            // A null cursor requests the first page, and any non-string cursor is
                            // rejected. The answer is a map holding the page's opens and its
                            // nextCursor, which may itself be null.
                            if (cursor != null && cursor !is String) {
                                result.error(
                                    "notification_custody_invalid",
                                    "Invalid open cursor.",
                                    null,
                                )
                            } else {
                                val page = notificationBridge.store.pendingOpenPage(
                                    cursor as String?,
                                )
                                result.success(
                                    mapOf(
                                        Pair("opens", page.opens),
                                        Pair("nextCursor", page.nextCursor),
                                    ),
                                )
                            }
                        }

                        "isCompletedOpen" -> {
                            val arguments = call.arguments as? Map<*, *>
                            val notificationId = arguments?.get("notificationId") as? String
                            val osEventId = arguments?.get("osEventId") as? String
                            // Both ids are required here, unlike the capture and acknowledge calls
                            // below, where osEventId may be null.
                            if (notificationId == null ||
                                !NotificationCustodyBridge.notificationIdPattern.matches(notificationId) ||
                                osEventId == null ||
                                !NotificationCustodyBridge.eventIdPattern.matches(osEventId)
                            ) {
                                result.error(
                                    "notification_custody_invalid",
                                    "Invalid completed open query.",
                                    null,
                                )
                            } else {
                                result.success(
                                    notificationBridge.store.isOpenCompleted(notificationId, osEventId),
                                )
                            }
                        }

                        "captureTransportOpen" -> {
                            val arguments = call.arguments as? Map<*, *>
                            val notificationId = arguments?.get("notificationId") as? String
                            val osEventId = arguments?.get("osEventId") as? String
                            val localTapNonce = arguments?.get("localTapNonce") as? String
                            // notificationId is required. osEventId is optional but must match
                            // when present. The tap nonce is checked against the raw value, so a
                            // non-string such as 42, which the safe cast turns into null, is
                            // rejected instead of being treated as absent.
                            if (notificationId == null ||
                                !NotificationCustodyBridge.notificationIdPattern.matches(notificationId) ||
                                (osEventId != null && !NotificationCustodyBridge.eventIdPattern.matches(osEventId)) ||
                                (arguments?.get("localTapNonce") != null &&
                                    (localTapNonce == null ||
                                        !NotificationCustodyBridge.tapNoncePattern.matches(localTapNonce)))
                            ) {
                                result.error(
                                    "notification_custody_invalid",
                                    "Invalid transport open.",
                                    null,
                                )
                            } else {
                                result.success(
                                    notificationBridge.store.recordOpen(
                                        notificationId,
                                        osEventId,
                                        localTapNonce,
                                    ),
                                )
                            }
                        }

                        "acknowledgeOpen" -> {
                            val arguments = call.arguments as? Map<*, *>
                            val notificationId = arguments?.get("notificationId") as? String
                            val osEventId = arguments?.get("osEventId") as? String
                            val localTapNonce = arguments?.get("localTapNonce") as? String
                            // The validation is identical to captureTransportOpen, so an open
                            // recorded there with a given set of ids can be acknowledged with the
                            // same values.
                            if (notificationId == null ||
                                !NotificationCustodyBridge.notificationIdPattern.matches(notificationId) ||
                                (osEventId != null && !NotificationCustodyBridge.eventIdPattern.matches(osEventId)) ||
                                (arguments?.get("localTapNonce") != null &&
                                    (localTapNonce == null ||
                                        !NotificationCustodyBridge.tapNoncePattern.matches(localTapNonce)))
                            ) {
                                result.error(
                                    "notification_custody_invalid",
                                    "Invalid open request.",
                                    null,
                                )
                            } else {
                                result.success(
                                    notificationBridge.store.completeOpen(
                                        notificationId,
                                        osEventId,
                                        localTapNonce,
                                    ),
                                )
                            }
                        }

                        else -> result.notImplemented()
                    }
                } catch (exception: Exception) {
                    result.error(
                        "notification_custody_unavailable",
                        "Notification custody is unavailable.",
                        null,
                    )
                }
            }

            3 -> handleNotificationCall(call, result)

            4 -> {
                // Both casts happen before the try, so a wrong target type escapes as
                // ClassCastException. Only key-store exceptions map to
                // offline_database_key_store_unavailable.
                val offlineDatabaseModule = target as A1.OfflineDatabaseModule
                val keyStore = offlineDatabaseModule.keyStore as OfflineDatabaseKeyStore
                try {
                    when (call.method) {
                        "readOrCreateKey" -> result.success(keyStore.loadDatabasePassphrase())
                        "clearKey" -> {
                            // clearKey answers null once clearStoredKey returns without throwing.
                            keyStore.clearStoredKey()
                            result.success(null)
                        }

                        else -> result.notImplemented()
                    }
                } catch (exception: Exception) {
                    result.error(
                        "offline_database_key_store_unavailable",
                        "Offline database key store is unavailable.",
                        null,
                    )
                }
            }

            5 -> {
                val offlineSyncModule = target as OfflineSyncPlugin
                // primary marks this runtime as the background one. The foreground admission is
                // refused to it, and ready accepts only it.
                val isBackground = offlineSyncModule.primary
                when (call.method) {
                    "acquireForeground" -> {
                        // Foreground admission requires two things: a non-background runtime, and
                        // an owner still listed in admittedOwners. Once an owner has been removed
                        // from that set, its later requests answer offline_sync_runtime_retired.
                        if (isBackground) {
                            result.error(
                                "offline_sync_wrong_runtime",
                                "Foreground admission is unavailable.",
                                null,
                            )
                        } else if (offlineSyncModule !in SyncAdmissionRegistry.admittedOwners) {
                            result.error(
                                "offline_sync_runtime_retired",
                                "Runtime admission was retired.",
                                null,
                            )
                        } else {
                            val coordinator = SyncAdmissionRegistry.syncService
                            // While the job service is starting or holding job parameters, the new
                            // admission has to wait. The result is parked in pendingReplies.
                            // Any earlier result parked for the same runtime gets an error, so
                            // each pending call is answered exactly once. The job is then asked to
                            // finish, and a follow-up task is posted to run after 30 000 ms.
                            if (coordinator != null &&
                                (coordinator.awaitingSync || coordinator.jobParameters != null)
                            ) {
                                val superseded = SyncAdmissionRegistry.pendingReplies
                                    .put(offlineSyncModule, result) as MethodChannel.Result?
                                superseded?.error(
                                    "offline_sync_admission_superseded",
                                    "Runtime admission was superseded.",
                                    null,
                                )
                                coordinator.startSync(true)
                                SyncAdmissionRegistry.mainHandler.postDelayed(
                                    TaskRunnable(5, offlineSyncModule, result),
                                    30000L,
                                )
                            } else {
                                // When no job is starting or holding parameters, the result goes
                                // straight to requestReplay and is not parked.
                                SyncAdmissionRegistry.requestReplay(offlineSyncModule, result)
                            }
                        }
                    }

                    "schedule" -> {
                        // hasPending must be a Boolean. A missing value or a different type
                        // answers offline_sync_invalid before anything is scheduled.
                        val hasPendingWork = call.argument("hasPending") as Boolean?
                        if (hasPendingWork == null) {
                            result.error("offline_sync_invalid", "Invalid scheduling hint.", null)
                        } else {
                            try {
                                result.success(
                                    SyncAdmissionRegistry.scheduleSyncJob(offlineSyncModule.appContext, hasPendingWork),
                                )
                            } catch (exception: Exception) {
                                result.error(
                                    "offline_sync_schedule_failed",
                                    "Background scheduling is unavailable.",
                                    null,
                                )
                            }
                        }
                    }

                    "ready" -> {
                        // ready is only for the background runtime. It always answers null, even
                        // when no coordinator qualifies and nothing starts.
                        if (!isBackground) {
                            result.error(
                                "offline_sync_wrong_runtime",
                                "Background admission is unavailable.",
                                null,
                            )
                        } else {
                            // A coordinator qualifies only if it is not finishing, its
                            // sessionChannel is this exact runtime object (compared with ===) and
                            // it holds job parameters. It still defers to startSync(true) when it
                            // is destroyed, a request is pending or any foreground owner is
                            // admitted; otherwise runSync runs for this runtime.
                            SyncAdmissionRegistry.syncService?.takeIf { coordinator ->
                                !coordinator.finishing && coordinator.sessionChannel === offlineSyncModule &&
                                    coordinator.jobParameters != null
                            }?.let { coordinator ->
                                if (coordinator.destroyed || coordinator.requestPending ||
                                    SyncAdmissionRegistry.admittedOwners.isNotEmpty()
                                ) {
                                    coordinator.startSync(true)
                                } else {
                                    coordinator.runSync(offlineSyncModule)
                                }
                            }
                            result.success(null)
                        }
                    }

                    else -> result.notImplemented()
                }
            }

            6 -> {
                val windowModule = target as RotationDispatcher
                if (call.method == "setInstantRotation") {
                    // The argument must be a bare Boolean rather than a map. true selects JUMPCUT,
                    // false selects ROTATE.
                    val enabled = call.arguments as? Boolean
                    if (enabled == null) {
                        result.error("invalid_argument", "Expected a boolean.", null)
                    } else {
                        val activity = windowModule.activity as Activity
                        val window = activity.window
                        val attributes = window.attributes
                        val animation = if (enabled) {
                            WindowManager.LayoutParams.ROTATION_ANIMATION_JUMPCUT
                        } else {
                            WindowManager.LayoutParams.ROTATION_ANIMATION_ROTATE
                        }
                        // The attributes are written back only when the animation actually
                        // changes. Assigning window.attributes asks the window manager to update
                        // the window's layout parameters, so skipping an unchanged value avoids
                        // that extra update.
                        if (attributes.rotationAnimation != animation) {
                            attributes.rotationAnimation = animation
                            window.attributes = attributes
                        }
                        result.success(null)
                    }
                } else {
                    result.notImplemented()
                }
            }

            7 -> {
                val themeModule = target as o5.ModuleHolder
                if (call.method == "applyThemeMode") {
                    val mode = call.argument("mode") as String?
                    if (!ThemeModes.validThemes.contains(mode)) {
                        result.error("invalid_theme_mode", "Unsupported Nimbus theme mode.", null)
                    } else {
                        // runCatching also catches a ClassCastException if the holder's module is
                        // not a BaseFlutterActivity, so that case answers theme_mode_unavailable
                        // as well.
                        runCatching {
                            CardWidgetHelper.applyThemeMode(themeModule.module as BaseFlutterActivity, mode!!)
                        }.onSuccess {
                            result.success(null)
                        }.onFailure {
                            result.error(
                                "theme_mode_unavailable",
                                "Nimbus theme mode could not be applied.",
                                null,
                            )
                        }
                    }
                } else {
                    result.notImplemented()
                }
            }

            8 -> handleWidgetCall(call, result)

            else -> {
                val pushModule = target as WidgetOpenGate
                if (call.method == "takePendingOpen") {
                    // Take-and-clear: the first call returns the pending open, and every later
                    // call returns null until something sets it again.
                    val pendingOpen = pushModule.pendingOpen
                    pushModule.pendingOpen = null
                    result.success(pendingOpen)
                } else {
                    result.notImplemented()
                }
            }
        }
    }

    @Throws(JSONException::class)
    private fun handleWidgetCall(call: MethodCall, result: MethodChannel.Result) {
        // Serves kind 8. Writes go through WidgetStorage and WidgetGeofenceStore and are followed
        // by widget redraws through CardWidgetHelper. Branches answer once and return after an
        // error, so success is never sent after a failure.
        val widgetModule = target as WidgetChannelPlugin
        when (call.method) {
            "syncWidget" -> {
                val context = widgetModule.context
                val instanceId = call.argument("instanceId") as String?
                val configJson = call.argument("configJson") as String?
                val payloadJson = call.argument("payloadJson") as String?
                val roleHint = call.argument("appWidgetId") as Int?
                val ownerAuthUserId = call.argument("ownerAuthUserId") as String?
                val offline = call.argument<Any?>("routine") == true
                // The instance id, config JSON and payload JSON must be non-empty, and the owner
                // id must also not be blank. appWidgetId is optional.
                if (instanceId.isNullOrEmpty() || configJson.isNullOrEmpty() ||
                    payloadJson.isNullOrEmpty() || ownerAuthUserId.isNullOrBlank()
                ) {
                    result.error("invalid_arguments", "Widget sync arguments are missing", null)
                    return
                }
                // When no owner is recorded the write is allowed. Otherwise the caller's owner id
                // must match exactly, so one session cannot overwrite another session's widget.
                val currentOwner: String? = widgetModule.ownerLookup(context)
                if (currentOwner != null && currentOwner != ownerAuthUserId) {
                    result.error(
                        "widget_owner_mismatch",
                        "Widget write belongs to another session.",
                        null,
                    )
                    return
                }
                try {
                    WidgetStorage.shared.saveWidget(
                        context,
                        instanceId,
                        roleHint,
                        ownerAuthUserId,
                        configJson,
                        payloadJson,
                    )
                    // With an appWidgetId only that widget is redrawn. Without one, every widget
                    // id stored for the instance is redrawn, and an instance with no bound widgets
                    // redraws nothing.
                    if (roleHint != null) {
                        CardWidgetHelper.updateWidget(
                            context,
                            AppWidgetManager.getInstance(context),
                            roleHint,
                            offline,
                        )
                    } else {
                        val manager = AppWidgetManager.getInstance(context)
                        WidgetStorage.findWidgetIds(context, instanceId).forEach { widgetId ->
                            CardWidgetHelper.updateWidget(context, manager, widgetId, offline)
                        }
                    }
                } catch (_: Exception) {
                    result.error(
                        "widget_storage_failed",
                        "Widget state could not be stored securely.",
                        null,
                    )
                    return
                }
                result.success(null)
            }

            "refreshAllWidgets" -> {
                val context = widgetModule.context
                val offline = call.argument<Any?>("routine") == true
                try {
                    val manager = AppWidgetManager.getInstance(context)
                    // Redraws every widget placed for the app's widget provider. If one redraw
                    // throws, the remaining ones are skipped and the call answers
                    // widget_privacy_refresh_failed.
                    val ids = manager.getAppWidgetIds(
                        ComponentName(context, PelsatecAppWidgetProvider::class.java),
                    )
                    for (id in ids) {
                        CardWidgetHelper.updateWidget(context, manager, id, offline)
                    }
                } catch (_: Exception) {
                    result.error(
                        "widget_privacy_refresh_failed",
                        "Private widget redraw requires retry.",
                        null,
                    )
                    return
                }
                result.success(null)
            }

            "setNearbyCards" -> {
                @Suppress("UNCHECKED_CAST")
                val cardIds = call.argument("cardIds") as List<String>?
                val deadlineMillis = (call.argument("deadlineMillis") as Number?)?.toLong()
                if (cardIds == null || deadlineMillis == null) {
                    result.error("widget_nearby_invalid", "Invalid nearby widget order.", null)
                    return
                }
                try {
                    val changed = if (cardIds.isEmpty()) {
                        WidgetGeofenceStore.nearbyOrders.clearNearbyOrder(widgetModule.context, "app")
                    } else {
                        val nearbyCards = WidgetGeofenceStore.nearbyOrders
                        val context = widgetModule.context
                        synchronized(nearbyCards) {
                            nearbyCards.updateNearbyOrder(
                                context,
                                "app",
                                CardIdMapWriter(deadlineMillis, cardIds),
                            )
                        }
                    }
                    // Widgets are redrawn only when the clear or update reports a change, so
                    // sending the same order twice costs one redraw.
                    if (changed) CardWidgetHelper.updateAllWidgets(widgetModule.context, false)
                } catch (_: Exception) {
                    result.error(
                        "widget_nearby_failed",
                        "Nearby widget order was not applied.",
                        null,
                    )
                    return
                }
                result.success(null)
            }

            "completeWidgetConfiguration" -> {
                val instanceId = call.argument("instanceId") as String?
                val widgetId = call.argument("appWidgetId") as Int?
                if (instanceId.isNullOrBlank() || widgetId == null || widgetId <= 0) {
                    result.error(
                        "invalid_arguments",
                        "Widget configuration arguments are missing",
                        null,
                    )
                    return
                }
                // Without a WidgetConfigureActivity in front, configuration completes directly and
                // its result is answered here. Otherwise WidgetConfigureTask runs on the UI thread
                // and receives the channel result.
                val activity = widgetModule.activity as? WidgetConfigureActivity
                if (activity == null) {
                    result.success(widgetModule.completeConfiguration(widgetId, instanceId))
                } else {
                    activity.runOnUiThread(
                        WidgetConfigureTask(result, activity, widgetId, widgetModule, instanceId),
                    )
                }
            }

            "requestPinWidget" -> {
                val instanceId = call.argument("instanceId") as String?
                val storageKey = call.argument("storageKey") as String?
                if (instanceId.isNullOrBlank() || storageKey.isNullOrBlank() ||
                    !Pattern.compile("[A-Za-z0-9_-]{1,160}").matcher(instanceId).matches()
                ) {
                    result.error(
                        "invalid_arguments",
                        "Widget placement arguments are missing",
                        null,
                    )
                    return
                }
                val activity = widgetModule.activity
                // With no activity attached, the answer is the NOT_FOREGROUND wire value.
                // Otherwise PinWidgetTask runs on the UI thread and is given the result.
                if (activity == null) {
                    result.success(PinResult.NOT_FOREGROUND.wireValue())
                } else {
                    activity.runOnUiThread(J.PinWidgetTask(result, activity, instanceId, storageKey, widgetModule))
                }
            }

            "canPinWidget" -> {
                val activity = widgetModule.activity
                // No activity means false straight away. Otherwise TaskRunnable kind 6 on the UI
                // thread gets the result.
                if (activity == null) {
                    result.success(false)
                } else {
                    activity.runOnUiThread(TaskRunnable(6, result, activity))
                }
            }

            "encryptWidgetStorageValue" -> {
                val storageKey = call.argument("storageKey") as String?
                val storageValue = call.argument("storageValue") as String?
                if (storageKey.isNullOrBlank() || storageValue == null) {
                    result.error("invalid_arguments", "Widget storage value is missing", null)
                } else {
                    try {
                        result.success(widgetModule.cipher.encrypt(storageKey, storageValue))
                    } catch (_: Exception) {
                        result.error(
                            "widget_storage_failed",
                            "Widget storage encryption is unavailable.",
                            null,
                        )
                    }
                }
            }

            "decryptWidgetStorageValue" -> {
                val storageKey = call.argument("storageKey") as String?
                val storageValue = call.argument("storageValue") as String?
                if (storageKey.isNullOrBlank() || storageValue.isNullOrBlank()) {
                    result.error("invalid_arguments", "Widget storage value is missing", null)
                } else {
                    try {
                        // Any exception from decrypt gives the same widget_storage_failed code, so
                        // the caller cannot tell a wrong key from damaged input.
                        result.success(widgetModule.cipher.decrypt(storageKey, storageValue))
                    } catch (_: Exception) {
                        result.error(
                            "widget_storage_failed",
                            "Widget storage decryption is unavailable.",
                            null,
                        )
                    }
                }
            }

            "removeWidget" -> {
                val context = widgetModule.context
                val instanceId = call.argument("instanceId") as String?
                val widgetId = call.argument("appWidgetId") as Int?
                if (instanceId.isNullOrEmpty()) {
                    result.error("invalid_arguments", "Widget instance id is missing", null)
                    return
                }
                try {
                    // The stored widget ids are read before WidgetStorage.shared.unbind runs. A passed
                    // appWidgetId is added even if it was not stored, so that widget is redrawn as
                    // well.
                    val storedWidgetIds = WidgetStorage.findWidgetIds(context, instanceId).toSet()
                    val widgetIdsToUpdate = if (widgetId != null) {
                        storedWidgetIds + widgetId
                    } else {
                        storedWidgetIds
                    }
                    // unbind receives the raw appWidgetId, which may be null, while the redraw set
                    // below was fixed before this call.
                    WidgetStorage.shared.unbind(context, instanceId, widgetId)
                    for (targetWidgetId in widgetIdsToUpdate) {
                        CardWidgetHelper.updateWidget(
                            context,
                            AppWidgetManager.getInstance(context),
                            targetWidgetId,
                            false,
                        )
                    }
                } catch (_: Exception) {
                    result.error(
                        "widget_storage_failed",
                        "Widget state could not be removed securely.",
                        null,
                    )
                    return
                }
                result.success(null)
            }

            "removeAllWidgets" -> {
                val context = widgetModule.context
                try {
                    // Steps run in order: stored widgets, geofences, every nearby order (null
                    // owner), then a redraw of all placed widgets. If a step throws, the later
                    // steps are skipped.
                    WidgetStorage.shared.clearAll(context)
                    WidgetGeofenceStore.geofences.clearGeofences(context)
                    WidgetGeofenceStore.nearbyOrders.clearNearbyOrder(context, null)
                    val manager = AppWidgetManager.getInstance(context)
                    val ids = manager.getAppWidgetIds(
                        ComponentName(context, PelsatecAppWidgetProvider::class.java),
                    )
                    for (id in ids) {
                        CardWidgetHelper.updateWidget(context, manager, id, false)
                    }
                } catch (_: Exception) {
                    result.error(
                        "widget_storage_failed",
                        "Widget state could not be removed securely.",
                        null,
                    )
                    return
                }
                result.success(null)
            }

            "releaseWidgets" -> {
                val context = widgetModule.context
                val eraseOwnerAuthUserId =
                    call.argument("eraseOwnerAuthUserId") as String?
                try {
                    // A blank or missing owner id becomes null before pruneOrphans runs. Geofences
                    // and nearby orders are always cleared afterwards, whatever owner was given.
                    WidgetStorage.shared.pruneOrphans(
                        context,
                        eraseOwnerAuthUserId?.takeIf { it.isNotBlank() },
                    )
                    WidgetGeofenceStore.geofences.clearGeofences(context)
                    WidgetGeofenceStore.nearbyOrders.clearNearbyOrder(context, null)
                    val manager = AppWidgetManager.getInstance(context)
                    val ids = manager.getAppWidgetIds(
                        ComponentName(context, PelsatecAppWidgetProvider::class.java),
                    )
                    for (id in ids) {
                        CardWidgetHelper.updateWidget(context, manager, id, false)
                    }
                } catch (_: Exception) {
                    result.error(
                        "widget_storage_failed",
                        "Widget release requires retry.",
                        null,
                    )
                    return
                }
                result.success(null)
            }

            "setWidgetGeofences" -> {
                val branchesJson = call.argument("branchesJson") as String?
                if (branchesJson == null) {
                    result.error("widget_geofences_invalid", "Invalid widget geofences.", null)
                    return
                }
                val geofences = WidgetGeofenceStore.geofences
                val context = widgetModule.context
                // Stays true unless the list is rejected or its geofences cannot be registered.
                var registered = true
                // The outcome comes from the path taken. A malformed list clears the geofences and
                // answers false. An expired list clears them and answers true. A list for another
                // session answers false. An empty branch list answers true. With location access
                // the answer is registerGeofences' result, and without it false.
                run replace@{
                    synchronized(geofences) {
                        // Parsing happens inside the lock, so a concurrent clear or refresh cannot
                        // interleave with this replace.
                        val incoming = WidgetGeofenceStore.parseGeofenceList(branchesJson)
                        if (incoming == null) {
                            Log.w("NimbusGeofences", "replace: malformed branch list, geofences cleared")
                            geofences.clearGeofences(context)
                        } else {
                            val now = System.currentTimeMillis()
                            // An expiry at or before now counts as expired. For example,
                            // expiresAtMillis equal to now clears the stored geofences and returns
                            // early.
                            if (incoming.expiresAtMillis <= now) {
                                geofences.clearGeofences(context)
                                return@replace
                            }
                            // A list owned by someone other than the active user is ignored
                            // without touching the stored list.
                            if (incoming.ownerAuthUserId != SessionPrefs.getActiveUserId(context)) {
                                Log.w("NimbusGeofences", "replace: list of another session ignored")
                            } else {
                                val branches = incoming.branches
                                val ownerAuthUserId = incoming.ownerAuthUserId
                                // The stored copy records now as its fetch time, which
                                // widgetGeofenceState reports back as fetchedAtMillis.
                                val stored = WidgetGeofenceList(
                                    incoming.expiresAtMillis,
                                    branches,
                                    ownerAuthUserId,
                                    incoming.cardIds,
                                    now,
                                )
                                // The previous list is read before the overwrite below, so that
                                // reconcileEnteredBranches sees the old state and not the new one.
                                val previousJson = context.applicationContext
                                    .getSharedPreferences("pelsatec_widget_geofences", Context.MODE_PRIVATE)
                                    .getString("list", null)
                                val previous = if (previousJson != null) {
                                    WidgetGeofenceStore.parseGeofenceList(previousJson)
                                } else {
                                    null
                                }
                                var retained: WidgetGeofenceList? = null
                                // If the previous list belonged to another owner, its geofences
                                // are cleared and nothing is carried over. Otherwise it is the old
                                // state that reconcileEnteredBranches compares with the new list.
                                if (previous != null && previous.ownerAuthUserId != ownerAuthUserId) {
                                    geofences.clearGeofences(context)
                                } else {
                                    retained = previous
                                }
                                // commit writes synchronously. The new list is therefore stored
                                // before reconciliation and registration read it back.
                                context.applicationContext
                                    .getSharedPreferences("pelsatec_widget_geofences", Context.MODE_PRIVATE)
                                    .edit().putString("list", WidgetGeofenceStore.serializeGeofenceList(stored))
                                    .commit()
                                geofences.reconcileEnteredBranches(context, retained, stored)
                                WidgetGeofenceStore.ensureSyncJob(context)
                                // A list with no branches is stored but needs no registrations, so
                                // the call answers true.
                                if (branches.isEmpty()) {
                                    WidgetGeofenceStore.unregisterGeofences(context)
                                    return@replace
                                }
                                // Without location access the system geofences are removed, but
                                // the new list stays stored.
                                if (WidgetGeofenceStore.hasLocationAccess(context)) {
                                    registered = WidgetGeofenceStore.registerGeofences(context, stored, now)
                                    return@replace
                                }
                                WidgetGeofenceStore.unregisterGeofences(context)
                            }
                        }
                    }
                    // Only reached when the block falls through instead of returning early.
                    registered = false
                }
                result.success(registered)
            }

            "clearWidgetGeofences" -> {
                WidgetGeofenceStore.geofences.clearGeofences(widgetModule.context)
                result.success(null)
            }

            "registerWidgetGeofences" -> {
                // Answers with whatever refreshGeofences returns for the stored list.
                result.success(WidgetGeofenceStore.geofences.refreshGeofences(widgetModule.context))
            }

            "widgetGeofenceState" -> {
                val geofences = WidgetGeofenceStore.geofences
                val context = widgetModule.context
                var state: Any? = null
                synchronized(geofences) {
                    val record = geofences.loadGeofenceList(context)
                    if (record != null) {
                        // A record with no branches always counts as registered. Otherwise it
                        // needs location access and the stored "registered" flag. A missing record
                        // answers null.
                        val registered = record.branches.isEmpty() ||
                            (WidgetGeofenceStore.hasLocationAccess(context) &&
                                context.applicationContext
                                    .getSharedPreferences("pelsatec_widget_geofences", Context.MODE_PRIVATE)
                                    .getBoolean("registered", false))
                        state = mapOf(
                            Pair("ownerAuthUserId", record.ownerAuthUserId),
                            Pair("cardIds", record.cardIds),
                            Pair("fetchedAtMillis", record.fetchedAtMillis),
                            Pair("expiresAtMillis", record.expiresAtMillis),
                            Pair("registered", registered),
                        )
                    }
                }
                result.success(state)
            }

            "widgetGeofenceHint" -> {
                val geofences = WidgetGeofenceStore.geofences
                val context = widgetModule.context
                var hint: Any? = null
                synchronized(geofences) {
                    val record = geofences.loadGeofenceList(context)
                    val ownerAuthUserId = record?.ownerAuthUserId
                    // A hint is built only when the stored owner matches the active user and
                    // nearbyBranches finds at least one entry. Any other case answers null.
                    if (record != null && ownerAuthUserId != null &&
                        ownerAuthUserId == SessionPrefs.getActiveUserId(context)
                    ) {
                        // nearbyBranches combines three inputs: the stored record, the branches
                        // currently entered, and the nearby-order deadlines still active at this
                        // moment.
                        val entries = WidgetGeofenceStore.nearbyBranches(
                            record,
                            geofences.enteredBranchIds(context),
                            WidgetGeofenceStore.nearbyOrders.activeGeofenceDeadlines(context, System.currentTimeMillis()),
                        )
                        if (entries.isNotEmpty()) {
                            hint = mapOf(
                                Pair("ownerAuthUserId", ownerAuthUserId),
                                Pair("entries", entries),
                            )
                        }
                    }
                }
                result.success(hint)
            }

            else -> result.notImplemented()
        }
    }

    /**
     * Stores the given state in target's field u. There is no kind check, so any kind reaching
     * this method casts target the same way.
     */
    override fun a(state: J.l_2) {
        (target as g0.G_2).u = state
    }

    /**
     * Kind 22 builds an entry from the item and adds it to the target's list c. Every other kind
     * passes the item unchanged to target's b.
     */
    override fun accept(value: Any?) {
        if (kind == 22) {
            val output = target as p2.h_2
            val item = value as p2.a_2
            val entry = p2.g_2(item.b, x5.a_2.e(item.a, item.c))
            output.c.add(entry)
            val startTime: Long = output.j
            // The entry is also passed to f when j equals that exact constant or when the item's d
            // is at or after j. An item with d below a real j is only added to c.
            if (startTime == -9223372036854775807L || item.d >= startTime) {
                output.f(entry)
            }
        } else {
            (target as y4.x_2).b(value as p2.a_2)
        }
    }

    /**
     * Kind 13 delegates to SyncLambda and kind 20 to the target's n. Any other kind encodes the
     * event to a string, logs its type name and returns the string as UTF-8 bytes.
     */
    override fun apply(value: Any?): Any? {
        when (kind) {
            13 -> return (target as SyncLambda).invoke(value) as Void?
            20 -> return (target as n0.C_2).n(value as Long?)
            else -> {
                target as q5.l_2
                val event = value as q5.M_2
                val encoded: String = q5.N_2.b.y(event)
                Log.d("FirebaseSessions", "Session Event Type: " + event.a.name)
                return encoded.toByteArray(Charsets.UTF_8)
            }
        }
    }

    @Throws(IOException::class)
    fun b(request: androidx.lifecycle.a0_2): G1.g_2 {
        val backend = target as p3.b_2
        val url = request.r_3 as URL
        val tag = u3_2.c("CctTransportBackend")
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Making request to: %s", url))
        }
        val connection: HttpURLConnection = url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30000 ms, while the read timeout comes from the
        // backend's g field.
        connection.setConnectTimeout(30000)
        connection.setReadTimeout(backend.g)
        connection.setDoOutput(true)
        // Automatic redirects are turned off, so 301, 302 and 307 come back to the caller with
        // their Location instead of being followed with the body re-sent.
        connection.setInstanceFollowRedirects(false)
        connection.setRequestMethod("POST")
        connection.setRequestProperty("User-Agent", "datatransport/3.3.0 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        // The API key header is added only when the request carries a key.
        val apiKey = request.t as String?
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // The writer is flushed explicitly because only the gzip and output streams are closed
            // by use. Any characters left in the BufferedWriter would otherwise never reach the
            // gzip stream, whose close then writes the trailer.
            connection.getOutputStream().use { outputStream ->
                GZIPOutputStream(outputStream).use { gzipOutputStream ->
                    val encoderConfig = backend.a.r as b5.d_2
                    val writer = BufferedWriter(OutputStreamWriter(gzipOutputStream))
                    val encoder = b5.e_2(
                        writer,
                        encoderConfig.q,
                        encoderConfig.r,
                        encoderConfig.s,
                        encoderConfig.t,
                    )
                    encoder.h(request.s as q3.m_2)
                    encoder.j()
                    encoder.b.flush()
                }
            }
        } catch (e: ConnectException) {
            u3_2.b("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return G1.g_2(500, null, 0L)
        } catch (e: UnknownHostException) {
            u3_2.b("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return G1.g_2(500, null, 0L)
        } catch (e: Z4.b_2) {
            u3_2.b("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return G1.g_2(400, null, 0L)
        } catch (e: IOException) {
            u3_2.b("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return G1.g_2(400, null, 0L)
        }

        val responseCode: Int = connection.getResponseCode()
        val statusTag = u3_2.c("CctTransportBackend")
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }

        u3_2.a(
            "CctTransportBackend",
            "Content-Type: %s",
            connection.getHeaderField("Content-Type"),
        )

        u3_2.a(
            "CctTransportBackend",
            "Content-Encoding: %s",
            connection.getHeaderField("Content-Encoding"),
        )

        // Only 301, 302 and 307 are treated as redirects. Any other non-200 code, 308 included,
        // returns just the status with no URL and no delay.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            val location: String? = connection.getHeaderField("Location")
            return G1.g_2(responseCode, URL(location), 0L)
        }

        if (responseCode != 200) {
            return G1.g_2(responseCode, null, 0L)
        }

        return connection.getInputStream().use { inputStream ->
            val responseStream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                GZIPInputStream(inputStream)
            } else {
                inputStream
            }
            responseStream.use { stream ->
                val reader = BufferedReader(InputStreamReader(stream))
                // The delay returned is field a of the value parsed by q3.u_2.a from the response
                // body. On every non-200 path the delay is 0.
                val nextRequestMillis: Long = q3.u_2.a(reader).a
                G1.g_2(responseCode, null, nextRequestMillis)
            }
        }
    }

    override fun h(task: t4.i_2) {
        // Kind 17 passes the target intent, which may be null, to m5.E_2.b. Kind 18 calls the
        // target's b.d with null. Any other kind cancels a ScheduledFuture.
        when (kind) {
            17 -> {
                m5.E_2.b(target as Intent?)
            }

            18 -> {
                (target as m5.G_2).b.d(null)
            }

            else -> {
                (target as ScheduledFuture<*>).cancel(false)
            }
        }
    }

    override fun l(
        handler: Handler,
        videoListener: y1.u_2,
        audioListener: y1.u_2,
        textListener: y1.u_2,
        metadataListener: y1.u_2,
    ): Array<y1.f0_2> {
        // Builds the standard renderers through k4.j(factory.q, 24) and copies the array one slot
        // larger, placing r6.b_2 last. For example, four renderers become five, with the new one
        // at index 4.
        val factory = target as r6.d_2
        val renderers = k4.j(factory.q, 24).l(
            handler,
            videoListener,
            audioListener,
            textListener,
            metadataListener,
        )
        val extendedRenderers = Arrays.copyOf(renderers, renderers.size + 1)
        extendedRenderers[renderers.size] = r6.b_2(factory)
        return extendedRenderers
    }

    override fun u(completer: t0.h_2): Any? {
        // Each kind starts work for the completer and returns a label string that identifies the
        // operation.
        when (kind) {
            15 -> {
                val streamState = target as J0_2
                // The completer's hash is stored under the stream-update key, and the same hash
                // appears in the returned label as hex. For example, a hash of 255 gives "[0xff]"
                // after the key.
                val completerHash: Int = completer.hashCode()
                (streamState.b.v as x0_2).a.put(
                    "androidx.camera.video.VideoCapture.streamUpdate",
                    completerHash,
                )
                // The observer and the cancel listener share the completed flag. The cancel
                // listener is registered on the completer's cancellation only when c is non-null,
                // and this happens before the observer is attached through streamState.b.e.
                val completed = AtomicBoolean(false)
                val observer = g0.N_2(completed, completer, streamState)
                val cancelListener = DispatchTask(completed, streamState, observer, 13)
                val executor = Y6_2.a()
                val cancellation = completer.c
                if (cancellation != null) {
                    cancellation.a(cancelListener, executor)
                }
                streamState.b.e(observer)
                return String.format(
                    "%s[0x%x]",
                    "androidx.camera.video.VideoCapture.streamUpdate",
                    completer.hashCode(),
                )
            }

            16 -> {
                val audioSource = target as j0.d_2
                // Kind 16 submits TaskRunnable kind 22 on the audio source's executor a and
                // returns immediately with its label.
                audioSource.a.execute(TaskRunnable(22, audioSource, completer))
                return "AudioSource-release"
            }

            28 -> {
                (target as r0_2).o(B7.g_2(17, completer))
                return "Job.asListenableFuture"
            }

            else -> {
                val presence = target as A1.h_2
                // Any other kind starts u.F_2 for the presence object through F7.F_2.t on the
                // scope held in w, passing 3 as the final argument.
                F7.F_2.t(
                    presence.w as K7.d_2,
                    null,
                    u.F_2(presence, completer, null),
                    3,
                )
                return "FetchData for PipeCameraPresence0"
            }
        }
    }
}
