/*
 * Target of WidgetGeofenceStore.geofencePendingIntent: Play services delivers the branch geofence
 * transitions here. An entry marks the branch as entered and gives its cards a deadline in the
 * "geofence" ordering scope, so the widgets show them first; an exit unmarks the branch and drops
 * the cards no other entered branch still offers. Widgets are redrawn when the set of active
 * cards changed.
 */
package app.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import kotlin.math.max
import kotlin.math.min

class WidgetGeofenceReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val event = GeofencingEvent.fromIntent(intent) ?: return
        if (event.hasError()) {
            Log.w(TAG, "geofence event error " + event.errorCode)
            return
        }
        val transition = event.geofenceTransition
        if (transition != Geofence.GEOFENCE_TRANSITION_ENTER && transition != Geofence.GEOFENCE_TRANSITION_EXIT) return
        // Request ids are the branch ids registerGeofences used.
        val branchIds = event.triggeringGeofences.orEmpty().map { it.requestId }.toSet()
        if (branchIds.isEmpty()) return
        val geofences = WidgetGeofenceStore.geofences
        val nearbyOrders = WidgetGeofenceStore.nearbyOrders
        // Lock order geofences, then nearbyOrders, as in reconcileEnteredBranches.
        val changed = synchronized(geofences) {
            // A missing or expired list (the latter is cleared here) leaves nothing to record.
            val list = geofences.loadGeofenceList(context) ?: return
            val cardsByBranch = list.branches.associate { it.branchId to it.cardIds }
            val entered = HashSet(geofences.enteredBranchIds(context))
            if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                // Branches no longer in the list are ignored.
                val reached = branchIds.filter { it in cardsByBranch }
                if (reached.isEmpty()) return
                entered.addAll(reached)
                geofences.saveEnteredBranchIds(context, entered)
                // The deadline never outlives the list. The deadline alarm's reminder 15 minutes
                // before it re-registers the geofences, and INITIAL_TRIGGER_ENTER then renews the
                // entry while the device is still inside.
                val deadline = min(System.currentTimeMillis() + ENTRY_WINDOW_MILLIS, list.expiresAtMillis)
                synchronized(nearbyOrders) {
                    nearbyOrders.updateNearbyOrder(context, "geofence") { order ->
                        for (branchId in reached) {
                            for (cardId in cardsByBranch.getValue(branchId)) {
                                // A card offered by several entered branches keeps the later deadline.
                                order[cardId] = max(order[cardId] ?: 0L, deadline)
                            }
                        }
                    }
                }
            } else {
                entered.removeAll(branchIds)
                geofences.saveEnteredBranchIds(context, entered)
                // A card stays while any still-entered branch offers it.
                val kept = entered.flatMap { cardsByBranch[it].orEmpty() }.toSet()
                val dropped = branchIds.flatMap { cardsByBranch[it].orEmpty() }.filter { it !in kept }.toSet()
                dropped.isNotEmpty() && synchronized(nearbyOrders) {
                    nearbyOrders.updateNearbyOrder(context, "geofence") { it.keys.removeAll(dropped) }
                }
            }
        }
        if (changed) {
            CardWidgetHelper.updateAllWidgets(context, true)
        }
    }

    private companion object {
        const val TAG = "PelsatecGeofences"

        /** How long an entry keeps a branch's cards first, unless renewed or ended by an exit. */
        const val ENTRY_WINDOW_MILLIS = 3600000L
    }
}
