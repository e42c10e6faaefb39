/*
 * Persists the widget's branch geofence list and its per-scope card deadlines in private shared
 * preferences, registers the branches with Play services geofencing, and keeps one deadline alarm
 * and a periodic sync job scheduled. A stored list passes through parseGeofenceList into
 * registerGeofences, while nearbyBranches joins it with the entered branch ids and the live
 * geofence deadlines to pick cards to show. Each ordering change made through updateNearbyOrder or
 * clearNearbyOrder reschedules the alarm from nextDeadline and reports whether the set of active
 * card ids changed, which tells callers when to redraw widgets. The companion also handles
 * launcher pin requests and their bind step, layout sizing, card freshness, and offline read
 * grants kept in the Android keystore. Preference work is serialized on the geofences or
 * nearbyOrders instance monitors, and grant work on AuthSessionStorage.lock.
 */
package app.widget

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import android.util.SizeF
import androidx.core.content.ContextCompat
import app.callbacks.GrantCallback
import com.pelsatec.pelsatec_app.PelsatecAppWidgetProvider
import com.pelsatec.pelsatec_app.PelsatecOfflineSyncJobService
import com.pelsatec.pelsatec_app.PelsatecWidgetNearbyDeadlineReceiver
import com.pelsatec.pelsatec_app.PelsatecWidgetPinReceiver
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.TaskExecutors
import imagepicker.ImageResizer
import java.io.IOException
import java.net.URI
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.time.Instant
import java.time.OffsetDateTime
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import javax.crypto.AEADBadTagException
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps the widget geofence list and the nearby-card ordering, and checks the offline auth grants
 * that allow widgets to render without a live session.
 */
class WidgetGeofenceStore {

    /**
     * Runs in a fixed order: parse the stored list, drop it if expired, make sure the sync job
     * exists, then register only when there are branches and location access. It returns true when
     * there is nothing to register or a registration was submitted, and false on a missing,
     * unparseable or expired list or when location access is lacking.
     */
    @Synchronized
    fun refreshGeofences(context: Context): Boolean {
        val prefs = context.applicationContext.getSharedPreferences("pelsatec_widget_geofences", 0)
        // A missing or unparseable list returns false without touching any existing registration
        // or the sync job.
        val list = prefs.getString("list", null)?.let { parseGeofenceList(it) } ?: return false
        val now = System.currentTimeMillis()
        // A list whose expiry equals now already counts as expired; clearGeofences then removes
        // the registration, cancels the sync job, wipes these preferences and the geofence
        // ordering.
        if (list.expiresAtMillis <= now) {
            clearGeofences(context)
            return false
        }
        // Scheduled before the empty check, so a valid list with zero branches still keeps the
        // periodic refresh alive.
        ensureSyncJob(context)
        if (list.branches.isEmpty()) return true
        // Without permission or with location off, any earlier registration is removed and
        // "registered" is stored as false.
        if (!hasLocationAccess(context)) {
            unregisterGeofences(context)
            return false
        }
        // The result only says the request was submitted; an asynchronous failure later flips
        // "registered" back to false.
        return registerGeofences(context, list, now)
    }

    @Synchronized
    fun scheduleDeadlineAlarm(context: Context, now: Long) {
        // Both scopes are read on every call, so one alarm always covers the earliest future time
        // across "app" and "geofence" deadlines.
        val deadlines = LinkedHashMap<String, Map<String, Long>>()
        for (scope in listOf("app", "geofence")) {
            deadlines[scope] = readOrderTimestamps(context, scope)
        }
        val manager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        val intent = Intent(context, PelsatecWidgetNearbyDeadlineReceiver::class.java)
        // The fixed request code and identical intent make FLAG_UPDATE_CURRENT return the same
        // PendingIntent each time, so set replaces and cancel removes the one earlier alarm.
        val pending = PendingIntent.getBroadcast(
            context.applicationContext, 28176, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Null means no deadline or reminder lies in the future, in which case the alarm is
        // cancelled rather than left pointing at a past time.
        val next = nextDeadline(deadlines, now)
        try {
            if (next == null) {
                manager.cancel(pending)
            } else {
                // RTC uses wall-clock time and does not wake the device, so delivery can wait
                // until the device is awake.
                manager.set(AlarmManager.RTC, next, pending)
            }
        } catch (e: RuntimeException) {
            // The deadline alarm is best effort.
        }
    }

    @Synchronized
    fun saveEnteredBranchIds(context: Context, ids: HashSet<String>) {
        // Overwrites the whole stored set; commit writes synchronously so a following read sees
        // it. Element order follows HashSet iteration and carries no meaning.
        context.applicationContext.getSharedPreferences("pelsatec_widget_geofences", 0).edit()
            .putString("entered_branch_ids", JSONArray(ids.toList()).toString()).commit()
    }

    /**
     * Only deadlines strictly after now are returned, in the order the stored JSON object yields
     * its keys.
     */
    @Synchronized
    fun activeGeofenceDeadlines(context: Context, now: Long): LinkedHashMap<String, Long> =
        readOrderTimestamps(context, "geofence").filterTo(LinkedHashMap()) { it.value > now }

    @Synchronized
    fun loadGeofenceList(context: Context): WidgetGeofenceList? {
        // Unlike refreshGeofences this never registers anything or schedules the sync job; it only
        // reads the list.
        val raw = context.applicationContext.getSharedPreferences("pelsatec_widget_geofences", 0)
            .getString("list", null)
        val list = raw?.let { parseGeofenceList(it) } ?: return null
        // An expired list is cleared as a side effect, so the caller gets null and later reads
        // find nothing.
        if (list.expiresAtMillis > System.currentTimeMillis()) return list
        clearGeofences(context)
        return null
    }

    @Synchronized
    fun clearGeofences(context: Context) {
        // Removal is asynchronous; the preference wipe below does not wait for it.
        removeGeofences(context)
        // Cancels the same job id that ensureSyncJob schedules, so the periodic refresh stops with
        // the list.
        try {
            (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler)?.cancel(4279058)
        } catch (e: RuntimeException) {
            Log.w(TAG, "geofence refresh cancel unavailable: " + e.javaClass.simpleName)
        }
        // clear() drops the list, the entered branch ids and the "registered" flag together.
        context.applicationContext.getSharedPreferences("pelsatec_widget_geofences", 0).edit().clear().commit()
        // Widgets are redrawn only when the active card set changed; if every geofence card is
        // also live in the "app" scope, nothing is redrawn.
        if (nearbyOrders.clearNearbyOrder(context, "geofence")) {
            CardWidgetHelper.updateAllWidgets(context, true)
        }
    }

    /** Clears one ordering scope, or all of them when [scope] is null; returns whether the active card set changed. */
    @Synchronized
    fun clearNearbyOrder(context: Context, scope: String?): Boolean {
        // Snapshot of active ids before the edit; comparing the sets means removing a card that
        // stays live in another scope reports no change.
        val before = activeScopes(this, context)
        val editor = context.applicationContext.getSharedPreferences("pelsatec_widget_nearby_order", 0).edit()
        if (scope == null) {
            editor.clear()
        } else {
            editor.remove(scope)
        }
        editor.commit()
        // Rescheduled after the commit, so the alarm is computed from what is now stored.
        scheduleDeadlineAlarm(context, System.currentTimeMillis())
        return before != activeScopes(this, context)
    }

    /** Drops geofence ordering for cards whose entered branches no longer offer them after a list refresh. */
    @Throws(JSONException::class)
    fun reconcileEnteredBranches(context: Context, previous: WidgetGeofenceList?, current: WidgetGeofenceList) {
        // Nothing was entered, so there is no ordering to prune and the stored ids stay as they
        // are.
        val entered = enteredBranchIds(context)
        if (entered.isEmpty()) return
        // Maps of branch id to card ids; a null previous list yields an empty map, so no cards are
        // dropped.
        val previousCards = (previous?.branches ?: emptyList()).associate { it.branchId to it.cardIds }
        val currentCards = current.branches.associate { it.branchId to it.cardIds }
        val stillEntered = HashSet<String>()
        // An entered branch that vanished from the current list stops counting as entered.
        for (id in entered) {
            if (currentCards.containsKey(id)) stillEntered.add(id)
        }
        val keptCards = HashSet<String>()
        for (id in stillEntered) {
            keptCards.addAll(currentCards.getValue(id))
        }
        // Example: entered {A, B}, previous A→[c1, c2] and B→[c3], current only A→[c2]:
        // stillEntered is {A}, kept {c2}, dropped [c1, c3]. Only cards from the previous list are
        // dropped; a card kept by any still-entered branch survives.
        val droppedCards = entered.flatMap { previousCards[it] ?: emptyList() }.filter { it !in keptCards }
        // Stored before touching the ordering, so a failure in the update below still leaves the
        // pruned branch set saved.
        saveEnteredBranchIds(context, stillEntered)
        if (droppedCards.isNotEmpty()) {
            // updateNearbyOrder is not itself synchronized, so this block supplies the lock on
            // nearbyOrders that its read-modify-write needs.
            val changed = synchronized(nearbyOrders) {
                nearbyOrders.updateNearbyOrder(context, "geofence") { it.keys.removeAll(droppedCards.toSet()) }
            }
            if (changed) {
                CardWidgetHelper.updateAllWidgets(context, true)
            }
        }
    }

    @Synchronized
    fun enteredBranchIds(context: Context): Set<String> {
        // A missing or malformed value yields an empty set rather than an error.
        val raw = context.applicationContext.getSharedPreferences("pelsatec_widget_geofences", 0)
            .getString("entered_branch_ids", null) ?: return emptySet()
        val array = runCatching { JSONArray(raw) }.getOrNull() ?: return emptySet()
        val ids = ArrayList<String>()
        for (i in 0 until array.length()) {
            val id = array.optString(i)
            // Empty strings are skipped and duplicates collapse in the returned set.
            if (id.isNotEmpty()) ids.add(id)
        }
        return ids.toSet()
    }

    /** Applies [edit] to the live ordering of [scope] and stores it; returns whether the active card set changed. */
    @Throws(JSONException::class)
    fun updateNearbyOrder(context: Context, scope: String, edit: (LinkedHashMap<String, Long>) -> Unit): Boolean {
        // Callers must hold the monitor of the instance used (see reconcileEnteredBranches);
        // expired entries are dropped before edit runs, so edit sees only live ones.
        val before = activeScopes(this, context)
        val now = System.currentTimeMillis()
        val order = LinkedHashMap(readOrderTimestamps(context, scope).filterValues { it > now })
        edit(order)
        // Anything the edit added with a blank id or a deadline not after now is discarded.
        val kept = order.filter { (cardId, deadline) -> cardId.isNotBlank() && deadline > now }
        val json = JSONObject()
        // At most 100 entries are kept, in insertion order; with 120 live entries the last 20 are
        // lost.
        for ((cardId, deadline) in kept.entries.take(100)) {
            json.put(cardId, deadline)
        }
        // The scope's entry is replaced as a whole, so entries dropped above are gone for good.
        context.applicationContext.getSharedPreferences("pelsatec_widget_nearby_order", 0).edit()
            .putString(scope, json.toString()).commit()
        // Uses the same now as the filtering so the alarm matches what was just stored.
        scheduleDeadlineAlarm(context, now)
        return before != activeScopes(this, context)
    }

    companion object {
        private const val TAG = "PelsatecGeofences"

        /**
         * Instance whose monitor guards the geofence list preferences.
         */
        @JvmField
        val geofences = WidgetGeofenceStore()

        /**
         * Separate instance whose monitor guards the nearby ordering; clearGeofences and
         * reconcileEnteredBranches route ordering changes through it.
         */
        @JvmField
        val nearbyOrders = WidgetGeofenceStore()

        /**
         * Each scope is stored as a JSON object of card id to deadline millis. Missing or
         * malformed data gives an empty map; non-numeric or non-positive values read as 0 and are
         * skipped. No expiry filtering happens here, so callers compare against now themselves.
         */
        @JvmStatic
        fun readOrderTimestamps(context: Context, key: String): Map<String, Long> {
            val raw = context.applicationContext
                .getSharedPreferences("pelsatec_widget_nearby_order", 0)
                .getString(key, null) ?: return emptyMap()
            val obj = runCatching { JSONObject(raw) }.getOrNull() ?: return emptyMap()
            return buildMap {
                for (cardId in obj.keys()) {
                    val deadline = obj.optLong(cardId, 0L)
                    if (deadline > 0L) put(cardId, deadline)
                }
            }
        }

        /**
         * Derives a keystore alias deterministically, so signOfflinePayload, hasOfflineReadGrant
         * and revokeOfflineReadGrant all address the same entry for one key and ownership pair.
         */
        @JvmStatic
        @Throws(NoSuchAlgorithmException::class)
        fun grantAlias(key: String, ownership: String): String {
            // Both require calls throw IllegalArgumentException: the key must have the fixed
            // prefix and suffix, and ownership must be exactly 32 lowercase hex digits.
            require(key.startsWith("pelsatec.auth.encrypted.v1.neon.app.full.") && key.endsWith(".fresh-v1"))
            require(Regex("^[0-9a-f]{32}$").matches(ownership))
            val digest = MessageDigest.getInstance("SHA-256")
                .digest("$key\n$ownership".toByteArray(Charsets.UTF_8))
            // Each digest byte formats as two hex digits, giving 64 hex characters after the
            // prefix.
            return "pelsatec_auth_read_grant_v1_" + digest.joinToString("") { "%02x".format(it) }
        }

        @JvmStatic
        fun parseGrantOrigin(grant: JSONObject): String? = runCatching {
            // Values must match in type as well: a version of "1" or 1.0 fails this check.
            if (grant.opt("version") != 1 || grant.opt("kind") != "neon-app") return@runCatching null
            val origin = grant.opt("origin") as? String ?: return@runCatching null
            val uri = URI(origin)
            if (uri.scheme !in listOf("https", "http")) return@runCatching null
            val host = uri.host
            if (host == null || host.isBlank() || uri.rawUserInfo != null) return@runCatching null
            if (!uri.rawPath.isNullOrEmpty() || uri.rawQuery != null || uri.rawFragment != null) {
                return@runCatching null
            }
            origin.takeIf {
                grant.opt("storage_key") == "pelsatec.auth.encrypted.v1.neon.app.full." + host.lowercase() + ".fresh-v1"
            }
        }.getOrNull()

        /**
         * Builds one circular geofence per branch that expires with the list and fires on enter
         * and exit; INITIAL_TRIGGER_ENTER makes an already-inside device report an entry
         * immediately.
         */
        @SuppressLint("MissingPermission")
        @JvmStatic
        fun registerGeofences(context: Context, list: WidgetGeofenceList, now: Long): Boolean {
            // Returns false without touching the "registered" flag when the list is already
            // expired.
            val remaining = list.expiresAtMillis - now
            if (remaining <= 0L) return false
            // Radii below 100 metres are raised to 100, so a parsed radius of 20 registers as 100.
            val geofences = list.branches.map { branch ->
                Geofence.Builder()
                    .setRequestId(branch.branchId)
                    .setCircularRegion(branch.lat, branch.lng, max(branch.radiusMeters, 100).toFloat())
                    .setExpirationDuration(remaining)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                    .setNotificationResponsiveness(60000)
                    .build()
            }
            val request = GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(geofences)
                .build()
            return try {
                val client = LocationServices.getGeofencingClient(context.applicationContext)
                val intent = geofencePendingIntent(context)
                val prefs = context.applicationContext.getSharedPreferences("pelsatec_widget_geofences", 0)
                // Recorded as registered before the asynchronous chain runs; the completion
                // listener resets it only on failure.
                prefs.edit().putBoolean("registered", true).commit()
                // Replace any earlier registration before adding the current branches.
                client.removeGeofences(intent)
                    .continueWithTask(TaskExecutors.MAIN_THREAD) { client.addGeofences(request, intent) }
                    .addOnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            // continueWithTask runs the add even when the removal failed, so this
                            // listener sees the outcome of the add step.
                            Log.w(TAG, "geofence registration failed for " + geofences.size + " branches")
                            prefs.edit().putBoolean("registered", false).commit()
                        }
                    }
                // True means submitted, not confirmed.
                true
            } catch (e: SecurityException) {
                Log.w(TAG, "geofence registration denied")
                context.applicationContext.getSharedPreferences("pelsatec_widget_geofences", 0).edit()
                    .putBoolean("registered", false).commit()
                false
            } catch (e: RuntimeException) {
                Log.w(TAG, "geofence registration unavailable: " + e.javaClass.simpleName)
                context.applicationContext.getSharedPreferences("pelsatec_widget_geofences", 0).edit()
                    .putBoolean("registered", false).commit()
                false
            }
        }

        @JvmStatic
        fun removeGeofences(context: Context) {
            try {
                val client = LocationServices.getGeofencingClient(context.applicationContext)
                client.removeGeofences(geofencePendingIntent(context))
                    .addOnFailureListener(TaskExecutors.MAIN_THREAD) { e ->
                        Log.w(TAG, "geofence removal failed: " + e.javaClass.simpleName)
                    }
            } catch (e: RuntimeException) {
                Log.w(TAG, "geofence removal unavailable: " + e.javaClass.simpleName)
            }
        }

        /**
         * The check order decides which result wins; for example a background caller with an
         * invalid instance id gets CONFIG_MISSING, not NOT_FOREGROUND. Before asking the launcher
         * it stores a pin file holding a fresh nonce and the storage key, which bindPinnedWidget
         * later matches.
         */
        @JvmStatic
        fun requestPinWidget(context: Context, instanceId: String, storageKey: String, foreground: Boolean): PinResult {
            val store = ImageResizer(context)
            if (Build.VERSION.SDK_INT < 26 || !AppWidgetManager.getInstance(context).isRequestPinAppWidgetSupported) {
                return PinResult.UNSUPPORTED
            }
            // The instance id must be 1 to 160 letters, digits, underscores or hyphens; it becomes
            // a file name and an intent extra.
            if (!Regex("[A-Za-z0-9_-]{1,160}").matches(instanceId)) return PinResult.CONFIG_MISSING
            if (!foreground) return PinResult.NOT_FOREGROUND
            if (SessionPrefs.getAccessState(context) != BarrierState.OPEN) return PinResult.SESSION_BARRIER
            if (store.loadWidgetConfig(instanceId, storageKey) == null) return PinResult.CONFIG_MISSING
            if (store.getAdmittedOwner(instanceId) == null) return PinResult.PAYLOAD_MISSING
            if (WidgetStorage.findWidgetIds(context, instanceId).isNotEmpty()) return PinResult.ALREADY_BOUND

            // Cancel the callback of an earlier pin request for this instance.
            val previousNonce = store.readPin(instanceId)
                ?.let { raw -> runCatching { JSONObject(raw).optString("nonce") }.getOrNull() }
                ?.takeIf { it.isNotEmpty() }
            // FLAG_NO_CREATE returns null when no such PendingIntent exists. Matching uses the
            // nonce in the intent data, so only the earlier request's callback is cancelled.
            if (previousNonce != null) {
                val previous = PendingIntent.getBroadcast(
                    context, 0, buildPinIntent(context, instanceId, previousNonce),
                    (if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0) or
                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_NO_CREATE
                )
                previous?.cancel()
            }

            // A new nonce per request makes each callback PendingIntent distinct and lets the bind
            // step reject broadcasts from older requests.
            val nonce = UUID.randomUUID().toString()
            try {
                val pin = JSONObject().put("nonce", nonce).put("storageKey", storageKey).toString()
                // Written under the WidgetStorage.shared monitor, the same lock bindPinnedWidget
                // holds when reading the pin.
                synchronized(WidgetStorage.shared) {
                    WidgetStorage.writeFile(WidgetStorage.fileFor(store.context, instanceId, "pin"), pin)
                }
            } catch (e: Exception) {
                return PinResult.STORAGE_FAILED
            }

            // Mutable on API 31 and later so the launcher can add the bound widget id to the
            // callback intent.
            val broadcast = PendingIntent.getBroadcast(
                context, 0, buildPinIntent(context, instanceId, nonce),
                PendingIntent.FLAG_ONE_SHOT or (if (Build.VERSION.SDK_INT < 31) 0 else PendingIntent.FLAG_MUTABLE)
            )!!
            try {
                if (Build.VERSION.SDK_INT >= 26 &&
                    AppWidgetManager.getInstance(context).requestPinAppWidget(
                        ComponentName(context, PelsatecAppWidgetProvider::class.java), null, broadcast
                    )
                ) {
                    return PinResult.REQUESTED
                }
            } catch (e: Exception) {
                // On any exception the callback and the pin file are removed;
                // IllegalStateException maps to NOT_FOREGROUND, others are rethrown.
                broadcast.cancel()
                store.deletePin(instanceId)
                if (e !is IllegalStateException) throw e
                return PinResult.NOT_FOREGROUND
            }
            // The launcher declined, so the unused callback and pin are cleaned up.
            broadcast.cancel()
            store.deletePin(instanceId)
            return PinResult.LAUNCHER_REJECTED
        }

        @JvmStatic
        fun layoutFor(width: Int, height: Int, density: Float, showLabel: Boolean): WidgetLayoutSpec {
            // Non-positive sizes fall back to a 320×200 frame.
            val frameWidth = width.takeIf { it > 0 } ?: 320
            val frameHeight = height.takeIf { it > 0 } ?: 200
            // Snap the frame to an 8:5 grid.
            val unit = floor(min(frameWidth.toDouble() / 8, frameHeight.toDouble() / 5)).toInt().coerceAtLeast(0)
            // Example: 300×200 gives unit floor(min(37.5, 40)) = 37, so the grid is 296×185 inside
            // the 300×200 frame.
            return layoutForFrame(WidgetFrameSpec(frameWidth, frameHeight, unit * 8, unit * 5), density, showLabel)
        }

        @JvmStatic
        fun layoutFor(size: SizeF, density: Float): WidgetLayoutSpec =
            layoutFor(size.width.roundToInt(), size.height.roundToInt(), density, false)

        @JvmStatic
        fun layoutForFrame(frame: WidgetFrameSpec, density: Float, showLabel: Boolean): WidgetLayoutSpec {
            // Density below 1, NaN or infinite is treated as 1.
            val scale = density.takeIf { it.isFinite() && it >= 1.0f } ?: 1.0f
            val innerWidth = (frame.cardWidthDp - 20).coerceAtLeast(1)
            val innerHeight = (frame.cardHeightDp - 20).coerceAtLeast(1)
            val minHeaderHeight = ceil(19.5f * scale).toInt()
            var labelHeight = ceil(scale * 18.199999f).toInt()
            // The header takes 40% of the grid height less 10, but never less than the
            // density-scaled minimum.
            val headerHeight = max(minHeaderHeight, ceil(frame.cardHeightDp * 0.4f).toInt() - 10)
            labelHeight = if (showLabel) labelHeight + 4 else 0
            // Example with grid 296×185, density 2 and no label: inner height 165, header max(39,
            // 74 − 10) = 64, content height 165 − 64 − 8 − 16 = 77, content width 276 − 16 = 260.
            // With the label shown, it takes ceil(36.399998) + 4 = 41, leaving 36.
            val contentHeight = (innerHeight - headerHeight - 8 - labelHeight - 16).coerceAtLeast(1)
            val contentWidth = (innerWidth - 16).coerceAtLeast(1)
            return WidgetLayoutSpec(frame, showLabel, headerHeight, contentWidth, contentHeight)
        }

        /**
         * Deletes the keystore entry under the grant lock and then confirms it is gone; check
         * throws IllegalStateException otherwise. The callback is posted to the main looper after
         * the lock is released, so it always runs later, even when called from the main thread.
         */
        @JvmStatic
        @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
        fun revokeOfflineReadGrant(key: String, ownership: String, notify: Boolean, callback: GrantCallback) {
            synchronized(AuthSessionStorage.lock) {
                val alias = grantAlias(key, ownership)
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                keyStore.load(null)
                if (keyStore.containsAlias(alias)) {
                    keyStore.deleteEntry(alias)
                }
                check(!keyStore.containsAlias(alias))
            }
            Handler(Looper.getMainLooper()).post { callback.onRevoked(key, ownership, notify) }
        }

        @JvmStatic
        fun ensureSyncJob(context: Context) {
            try {
                val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler
                // Schedules only when no job with this id is pending, so repeated calls keep the
                // existing schedule instead of restarting its period.
                if (scheduler != null && scheduler.getPendingJob(4279058) == null &&
                    scheduler.schedule(
                        JobInfo.Builder(4279058, ComponentName(context, PelsatecOfflineSyncJobService::class.java))
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .setPersisted(true)
                            .setPeriodic(43200000L, 7200000L)
                            .build()
                    ) != JobScheduler.RESULT_SUCCESS
                ) {
                    Log.w(TAG, "geofence refresh could not be scheduled")
                }
            } catch (e: RuntimeException) {
                Log.w(TAG, "geofence refresh unavailable: " + e.javaClass.simpleName)
            }
        }

        /** Returns why a card payload cannot be shown, or null when it is fresh. */
        @JvmStatic
        fun cardFreshnessStatus(card: JSONObject): String? {
            val now = System.currentTimeMillis()
            val cards = card.optJSONArray("cards")
            if ((cards?.length() ?: 0) == 0) return "no_card"
            if (!CardWidgetHelper.hasAccessibleCard(card)) return "unknown_access"
            val staleAfterMinutes = card.optJSONObject("metadata")?.optLong("render.staleAfterMinutes", -1L) ?: -1L
            if (staleAfterMinutes < 0L || staleAfterMinutes > 153722867280912L) return "missing_ttl"
            val updatedAt = card.optString("updatedAt")
            // Instant.parse accepts forms ending in "Z"; OffsetDateTime.parse also accepts
            // explicit offsets such as "+03:00".
            val updated = runCatching { Instant.parse(updatedAt).toEpochMilli() }.getOrNull()
                ?: runCatching { OffsetDateTime.parse(updatedAt).toInstant().toEpochMilli() }.getOrNull()
                ?: return "bad_time"
            return when {
                // Checked here to give its own reason, although isFresh would also reject it.
                updated > now -> "future"
                !isFresh(staleAfterMinutes, now, updatedAt) -> "expired"
                else -> null
            }
        }

        @JvmStatic
        fun unregisterGeofences(context: Context) {
            removeGeofences(context)
            context.applicationContext.getSharedPreferences("pelsatec_widget_geofences", 0).edit()
                .putBoolean("registered", false).commit()
        }

        @JvmStatic
        fun parseId(value: Any?): String? {
            // Non-strings, blank ids, ids with leading or trailing whitespace and ids over 100
            // characters return null; " a" is rejected, not trimmed.
            val id = value as? String ?: return null
            return id.takeIf { it.isNotBlank() && it.trim() == it && it.length <= 100 }
        }

        @JvmStatic
        @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
        fun hasOfflineReadGrant(key: String, ownership: String, subject: String, token: String): Boolean {
            synchronized(AuthSessionStorage.lock) {
                val alias = grantAlias(key, ownership)
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                keyStore.load(null)
                if (!keyStore.containsAlias(alias)) return false
                return try {
                    KeystoreCipher(alias, "akrv1:").decrypt("$key\n$ownership\n$subject", token) ==
                        "pelsatec.auth.offline-read.v1"
                } catch (e: AEADBadTagException) {
                    false
                } catch (e: IllegalArgumentException) {
                    false
                }
            }
        }

        /** Card ids with a live deadline in any ordering scope. */
        @JvmStatic
        fun activeScopes(store: WidgetGeofenceStore, context: Context): Set<String> {
            val now = System.currentTimeMillis()
            synchronized(store) {
                return listOf("app", "geofence").flatMap { scope ->
                    readOrderTimestamps(context, scope).filterValues { it > now }.keys
                }.toSet()
            }
        }

        @Suppress("DEPRECATION")
        @JvmStatic
        fun widgetSizes(context: Context, widgetId: Int): List<SizeF> {
            val options = AppWidgetManager.getInstance(context).getAppWidgetOptions(widgetId)
            if (Build.VERSION.SDK_INT >= 31) {
                val stored: List<*> = options.getParcelableArrayList<Parcelable>("appWidgetSizes") ?: emptyList<Any>()
                val sizes = stored.map { it as SizeF }
                    .filter {
                        // Comparing abs with MAX_VALUE drops infinities and NaN, since any
                        // comparison with NaN is false; with the positivity checks only finite,
                        // positive sizes remain.
                        abs(it.width) <= Float.MAX_VALUE && abs(it.height) <= Float.MAX_VALUE &&
                            it.width > 0f && it.height > 0f
                    }
                    .distinct()
                    .take(16)
                // An empty filtered list falls through to the older min/max options.
                if (sizes.isNotEmpty()) return sizes
            }
            val landscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            // Portrait uses minimum width and maximum height, landscape the reverse; a missing
            // value reads as 0 and becomes 320 or 200.
            val heightKey = if (landscape) "appWidgetMinHeight" else "appWidgetMaxHeight"
            val width = options.getInt(if (landscape) "appWidgetMaxWidth" else "appWidgetMinWidth").takeIf { it > 0 } ?: 320
            val height = options.getInt(heightKey).takeIf { it > 0 } ?: 200
            return listOf(SizeF(width.toFloat(), height.toFloat()))
        }

        /**
         * Completes a pin request once the launcher reports the new widget id. A bad id, missing
         * pin or nonce mismatch returns STALE_REQUEST and leaves any stored pin alone, so an old
         * broadcast cannot consume a newer request. The later failures do delete the pin.
         */
        @JvmStatic
        @Throws(IOException::class, JSONException::class)
        fun bindPinnedWidget(intent: Intent, widgetId: Int, store: ImageResizer): WidgetBindResult {
            val instanceId = intent.getStringExtra("instanceId")
            val nonce = intent.data?.lastPathSegment
            if (instanceId == null || !Regex("[A-Za-z0-9_-]{1,160}").matches(instanceId) || nonce.isNullOrEmpty()) {
                return WidgetBindResult.STALE_REQUEST
            }
            synchronized(WidgetStorage.shared) {
                val request = store.readPin(instanceId)?.let { raw -> runCatching { JSONObject(raw) }.getOrNull() }
                    ?: return WidgetBindResult.STALE_REQUEST
                if (request.optString("nonce") != nonce) return WidgetBindResult.STALE_REQUEST
                if (SessionPrefs.getAccessState(store.context) != BarrierState.OPEN) {
                    store.deletePin(instanceId)
                    return WidgetBindResult.SESSION_BARRIER
                }
                // The config key comes from the stored pin, not the intent, so the config chosen
                // at request time is the one bound.
                val configKey = request.optString("storageKey")
                val configWrapper = store.loadWidgetConfig(instanceId, configKey)
                    ?: run { store.deletePin(instanceId); return WidgetBindResult.CONFIG_MISSING }
                val payload = store.getAdmittedOwner(instanceId)
                    ?: run { store.deletePin(instanceId); return WidgetBindResult.PAYLOAD_MISSING }
                // Works on a copy of the config, adding the widget id, the ready status and the
                // bind time.
                val config = JSONObject(configWrapper.config.toString()).apply {
                    put("appWidgetId", widgetId)
                    put("status", "ready")
                    put("updatedAt", Instant.now().toString())
                }.toString()
                try {
                    store.placeWidget(configWrapper, instanceId, widgetId, config, payload)
                } finally {
                    store.deletePin(instanceId)
                }
                return WidgetBindResult.BOUND
            }
        }

        /**
         * Explicit component and package; the nonce sits in the data path because PendingIntent
         * matching ignores extras, so each request gets its own PendingIntent.
         */
        @JvmStatic
        fun buildPinIntent(context: Context, instanceId: String, nonce: String): Intent =
            Intent(context, PelsatecWidgetPinReceiver::class.java)
                .setAction("com.pelsatec.pelsatec_app.WIDGET_PIN_CONFIRMED")
                .setPackage(context.packageName)
                .setData(Uri.parse("pelsatec-internal://widget-pin/$nonce"))
                .putExtra("instanceId", instanceId)

        /** Parses a canonical ISO-8601 UTC timestamp into microseconds since the epoch. */
        @JvmStatic
        fun parseIsoMillis(value: String?): Long? {
            // Group 1 is the year, groups 2 to 6 month to second and group 7 the fraction, as used
            // below.
            if (value == null) return null
            val groups = AuthSessionStorage.timestampPattern.matchEntire(value)?.groupValues ?: return null
            val parsedYear = groups[1].toInt()
            val absYear = abs(parsedYear)
            val year = if (absYear <= 9999) {
                (if (parsedYear >= 0) "" else "-") + absYear.toString().padStart(4, '0')
            } else {
                (if (parsedYear >= 0) "+" else "-") + absYear.toString().padStart(6, '0')
            }
            val fraction = groups[7]
            // Only canonical text is accepted: year 5 must read "0005" and year 12345 "+012345". A
            // six-digit fraction ending in "000" is rejected, so whole milliseconds must use three
            // digits.
            if (groups[1] != year || (fraction.length == 6 && fraction.endsWith("000"))) return null
            val calendar = GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.ROOT)
            // Setting the change date to the earliest Date makes the calendar purely proleptic
            // Gregorian, and non-lenient mode makes invalid fields such as February 30 throw
            // instead of rolling over.
            calendar.gregorianChange = Date(Long.MIN_VALUE)
            calendar.isLenient = false
            calendar.clear()
            // Year 0 maps to 1 BC and year −1 to 2 BC.
            calendar.set(Calendar.ERA, if (parsedYear <= 0) GregorianCalendar.BC else GregorianCalendar.AD)
            calendar.set(Calendar.YEAR, if (parsedYear <= 0) 1 - parsedYear else parsedYear)
            calendar.set(Calendar.MONTH, groups[2].toInt() - 1)
            calendar.set(Calendar.DAY_OF_MONTH, groups[3].toInt())
            calendar.set(Calendar.HOUR_OF_DAY, groups[4].toInt())
            calendar.set(Calendar.MINUTE, groups[5].toInt())
            calendar.set(Calendar.SECOND, groups[6].toInt())
            calendar.set(Calendar.MILLISECOND, fraction.take(3).toInt())
            val micros = Math.multiplyExact(calendar.timeInMillis, 1000L)
            val extraMicros = if (fraction.length == 6) fraction.takeLast(3).toLong() else 0L
            // Example: fraction "123456" sets 123 milliseconds and adds 456 extra microseconds.
            // multiplyExact and addExact throw on overflow rather than wrapping.
            return Math.addExact(micros, extraMicros)
        }

        @JvmStatic
        @Throws(NoSuchAlgorithmException::class)
        fun signOfflinePayload(key: String, ownership: String, subject: String): String {
            synchronized(AuthSessionStorage.lock) {
                require(subject.length in 1..65536)
                val alias = grantAlias(key, ownership)
                return KeystoreCipher(alias, "akrv1:")
                    .encrypt("$key\n$ownership\n$subject", "pelsatec.auth.offline-read.v1")
            }
        }

        @JvmStatic
        fun serializeGeofenceList(list: WidgetGeofenceList): String {
            val json = JSONObject().put("expiresAtMillis", list.expiresAtMillis)
                .put("ownerAuthUserId", list.ownerAuthUserId ?: JSONObject.NULL)
                .put("cardIds", JSONArray(list.cardIds))
                .put("fetchedAtMillis", list.fetchedAtMillis)
            val branches = JSONArray()
            for (branch in list.branches) {
                branches.put(
                    JSONObject().put("branchId", branch.branchId).put("lat", branch.lat).put("lng", branch.lng)
                        .put("radiusMeters", branch.radiusMeters).put("cardIds", JSONArray(branch.cardIds))
                )
            }
            return json.put("branches", branches).toString()
        }

        @JvmStatic
        fun parseCoordinate(value: Any?): Double? {
            // Only boxed numeric types pass, so the string "1.5" is rejected; the abs check drops
            // NaN and infinities.
            if (value is Int || value is Long || value is Double || value is Float) {
                val number = (value as Number).toDouble()
                if (abs(number) <= Double.MAX_VALUE) return number
            }
            return null
        }

        /** Checks the stored Flutter session against its encrypted auth grant. */
        @JvmStatic
        fun hasValidAuthSession(prefs: SharedPreferences, session: JSONObject): Boolean {
            val now = System.currentTimeMillis()
            val cipher = AuthSessionStorage.sessionCipher
            // Used for version 4 payloads: the decrypted grant's "storageKey" must equal the key
            // derived from the origin host.
            val verifyFreshGrant: (JSONObject, String) -> Boolean = { grant, expectedKey ->
                grant.opt("storageKey") == expectedKey
            }
            synchronized(AuthSessionStorage.lock) {
                return runCatching {
                    val userId = session.opt("auth_user_id") as? String
                    if (userId == null || !AuthSessionStorage.uuidPattern.matches(userId)) return@runCatching false
                    val isAnonymous = session.opt("is_anonymous") as? Boolean ?: return@runCatching false
                    val grant = session.opt("auth_grant") as? JSONObject ?: return@runCatching false
                    val origin = parseGrantOrigin(grant) ?: return@runCatching false
                    // Safe to cast here because parseGrantOrigin already required storage_key to
                    // equal a string.
                    val storageKey = grant.opt("storage_key") as String
                    if (storageKey in AuthSessionStorage.pendingKeys) return@runCatching false
                    val stored = prefs.getString("flutter.$storageKey", null)
                    if (stored == null || !cipher.isEncrypted(stored)) return@runCatching false
                    verifyGrantPayload(
                        JSONObject(cipher.decrypt(storageKey, stored)), origin, userId, isAnonymous, now, verifyFreshGrant
                    )
                }.getOrDefault(false)
            }
        }

        /**
         * Lists entered branches that still have at least one card with a live deadline, in list
         * order, with the latest of those deadlines. Example: cards [c1, c2, c3] with deadlines
         * {c1: 500, c3: 900} give loyaltyCardIds [c1, c3] and deadlineMillis 900.
         */
        @JvmStatic
        fun nearbyBranches(
            list: WidgetGeofenceList,
            enteredIds: Set<String>,
            deadlines: LinkedHashMap<String, Long>
        ): ArrayList<Map<String, Any>> {
            val result = ArrayList<Map<String, Any>>()
            for (branch in list.branches) {
                var entry: Map<String, Any>? = null
                if (branch.branchId in enteredIds) {
                    val cardIds = branch.cardIds.filter { deadlines.containsKey(it) }
                    if (cardIds.isNotEmpty()) {
                        val deadline = cardIds.maxOf { deadlines.getValue(it) }
                        entry = mapOf(
                            "branchId" to branch.branchId,
                            "loyaltyCardIds" to cardIds,
                            "deadlineMillis" to deadline
                        )
                    }
                }
                if (entry != null) result.add(entry)
            }
            return result
        }

        /**
         * Only Int and Long count; 5.0 parsed as a Double is rejected.
         */
        @JvmStatic
        fun parseWholeNumber(value: Any?): Long? =
            when (value) {
                is Int -> value.toLong()
                is Long -> value
                else -> null
            }

        @JvmStatic
        fun hasLocationAccess(context: Context): Boolean {
            // 0 is PERMISSION_GRANTED; fine location is always required, and background location
            // too from API 29.
            if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0) return false
            if (Build.VERSION.SDK_INT >= 29 &&
                ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION") != 0
            ) {
                return false
            }
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
            // From API 28 the system location switch decides; older versions accept either the
            // network or the GPS provider.
            if (Build.VERSION.SDK_INT >= 28) {
                return manager.isLocationEnabled
            }
            return manager.isProviderEnabled("network") || manager.isProviderEnabled("gps")
        }

        /** Whether [updatedAt] lies within [staleAfterMinutes] before [now]; zero minutes never goes stale. */
        @JvmStatic
        fun isFresh(staleAfterMinutes: Long, now: Long, updatedAt: String?): Boolean {
            if (updatedAt == null || updatedAt.isBlank() || staleAfterMinutes < 0L || staleAfterMinutes > 153722867280912L) {
                return false
            }
            val updated = runCatching { Instant.parse(updatedAt).toEpochMilli() }.getOrNull()
                ?: runCatching { OffsetDateTime.parse(updatedAt).toInstant().toEpochMilli() }.getOrNull()
                ?: return false
            if (updated > now) return false
            if (staleAfterMinutes == 0L) return true
            // subtractExact turns an overflowing age into null, which counts as not fresh.
            val age = runCatching { Math.subtractExact(now, updated) }.getOrNull()
            return age != null && age < staleAfterMinutes * 60000L
        }

        @JvmStatic
        fun isCardFreshAt(card: JSONObject, now: Long): Boolean {
            if (!CardWidgetHelper.hasAccessibleCard(card)) return false
            val metadata = card.optJSONObject("metadata")
            val updatedAt = card.optString("updatedAt")
            return isFresh(metadata?.optLong("render.staleAfterMinutes", -1L) ?: -1L, now, updatedAt)
        }

        @JvmStatic
        fun isCardFresh(card: JSONObject): Boolean = isCardFreshAt(card, System.currentTimeMillis())

        @JvmStatic
        fun verifyGrantPayload(
            grant: JSONObject,
            origin: String,
            actorId: String,
            isAnonymous: Boolean,
            now: Long,
            verifyFresh: (JSONObject, String) -> Boolean
        ): Boolean = runCatching {
            // Accepts Int version 2 or 4 only; a version 2 grant marked sealed is refused.
            val version = grant.opt("version")
            if (version !in listOf<Any?>(2, 4) || (version == 2 && grant.opt("sealed") == true)) {
                return@runCatching false
            }
            // Origin, actor and anonymity must match the session exactly, and email must be a
            // string.
            if (grant.opt("origin") != origin || grant.opt("actorId") != actorId ||
                !AuthSessionStorage.uuidPattern.matches(actorId) ||
                grant.opt("isAnonymous") != isAnonymous || grant.opt("email") !is String
            ) {
                return@runCatching false
            }
            val credential = grant.opt("credential") as? String
            if (credential.isNullOrEmpty() || credential.length > 16384) return@runCatching false
            // Rejects any whitespace or space character, including NEL (U+0085), anywhere in the
            // credential.
            if (credential.any { Character.isWhitespace(it) || Character.isSpaceChar(it) || it == '\u0085' }) {
                return@runCatching false
            }
            val confirmedAt = parseIsoMillis(grant.opt("confirmedAt") as? String) ?: return@runCatching false
            val expiresAt = parseIsoMillis(grant.opt("expiresAt") as? String) ?: return@runCatching false
            val nowMicros = Math.multiplyExact(now, 1000L)
            // Times are in microseconds; expiry must exceed now by at least 1 ms. Example: now
            // 1000 ms is 1000000 µs, so expiresAt 1000999 fails and 1001000 passes.
            if (confirmedAt > nowMicros || expiresAt <= Math.addExact(nowMicros, 999L) || expiresAt <= confirmedAt) {
                return@runCatching false
            }
            // Version 4 also needs the freshness check against the host-derived storage key;
            // version 2 passes here.
            if (version == 4) {
                val host = URI(origin).host
                verifyFresh(grant, "pelsatec.auth.encrypted.v1.neon.app.full." + host.lowercase() + ".fresh-v1")
            } else {
                true
            }
        }.getOrDefault(false)

        /** Earliest future alarm time; geofence deadlines also get a reminder 15 minutes earlier. */
        @JvmStatic
        fun nextDeadline(deadlines: LinkedHashMap<String, Map<String, Long>>, now: Long): Long? {
            val candidates = ArrayList<Long>()
            for ((scope, entries) in deadlines) {
                val times = ArrayList<Long>()
                for (deadline in entries.values) {
                    // Example: now 1000000, app {a: 1500000}, geofence {b: 2000000} give
                    // candidates 1500000, 2000000 and 1100000, so 1100000 is chosen. A reminder
                    // already in the past is ignored and the deadline itself remains.
                    times.addAll(if (scope == "geofence") listOf(deadline, deadline - 900000L) else listOf(deadline))
                }
                candidates.addAll(times)
            }
            return candidates.filter { it > now }.minOrNull()
        }

        /**
         * Returns null when expiresAtMillis is not a positive whole number, branches is missing,
         * or a present owner fails parseId. Invalid card ids and branches are skipped instead.
         */
        @JvmStatic
        fun parseGeofenceList(raw: String): WidgetGeofenceList? {
            val json = runCatching { JSONObject(raw) }.getOrNull() ?: return null
            val expiresAt = parseWholeNumber(json.opt("expiresAtMillis"))?.takeIf { it > 0L } ?: return null
            val branchArray = json.opt("branches") as? JSONArray ?: return null
            val ownerValue = json.opt("ownerAuthUserId")
            val owner = if (ownerValue != null && ownerValue != JSONObject.NULL) {
                parseId(ownerValue) ?: return null
            } else {
                null
            }
            val cardIds = LinkedHashSet<String>()
            val cardArray = json.opt("cardIds") as? JSONArray
            if (cardArray != null) {
                for (i in 0 until cardArray.length()) {
                    // At most 50 top-level card ids are kept, counted after invalid ids and
                    // duplicates are skipped.
                    if (cardIds.size == 50) break
                    parseId(cardArray.opt(i))?.let { cardIds.add(it) }
                }
            }
            // A missing or non-positive fetch time becomes 0.
            val fetchedAt = parseWholeNumber(json.opt("fetchedAtMillis"))?.takeIf { it > 0L } ?: 0L
            val seen = HashSet<String>()
            val branches = ArrayList<WidgetGeofenceBranch>()
            for (i in 0 until branchArray.length()) {
                // At most 100 valid branches; invalid entries do not count toward the cap.
                if (branches.size == 100) break
                val item = branchArray.opt(i) as? JSONObject ?: continue
                val branch = run {
                    val branchId = parseId(item.opt("branchId")) ?: return@run null
                    val lat = parseCoordinate(item.opt("lat"))?.takeIf { it in -90.0..90.0 } ?: return@run null
                    val lng = parseCoordinate(item.opt("lng"))?.takeIf { it in -180.0..180.0 } ?: return@run null
                    // Radius must be a whole number from 20 to 200 metres.
                    val radius = parseWholeNumber(item.opt("radiusMeters"))?.takeIf { it in 20L..200L } ?: return@run null
                    val ids = item.opt("cardIds") as? JSONArray ?: return@run null
                    val branchCardIds = LinkedHashSet<String>()
                    for (j in 0 until ids.length()) {
                        parseId(ids.opt(j))?.let { branchCardIds.add(it) }
                    }
                    // A branch with no valid card ids is skipped; per-branch ids are deduplicated
                    // and capped at 100.
                    if (branchCardIds.isEmpty()) return@run null
                    WidgetGeofenceBranch(branchId, lat, lng, radius.toInt(), branchCardIds.take(100))
                }
                // For duplicate branch ids the first valid entry wins.
                if (branch != null && seen.add(branch.branchId)) {
                    branches.add(branch)
                }
            }
            return WidgetGeofenceList(expiresAt, branches, owner, cardIds.toList(), fetchedAt)
        }

        @JvmStatic
        fun geofencePendingIntent(context: Context): PendingIntent {
            val intent = Intent(context, WidgetGeofenceReceiver::class.java)
            val mutableFlag = if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0
            return PendingIntent.getBroadcast(
                context.applicationContext, 28175, intent, mutableFlag or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }
}
