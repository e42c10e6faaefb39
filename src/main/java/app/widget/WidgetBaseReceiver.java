/*
 * Declares an abstract BroadcastReceiver that adds no members of its own.
 */
package app.widget;

import android.content.BroadcastReceiver;

public abstract class WidgetBaseReceiver extends BroadcastReceiver {
}
