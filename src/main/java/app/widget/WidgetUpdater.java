/*
 * Publishes each widget's views through AppWidgetManager and skips work that would not change the
 * result. publishWidget reads the session barrier, may defer a routine publish, and admits the
 * stored payload only while the barrier is OPEN. It then compares a SHA-256 state key with the
 * last key stored for that widget in a per-application WidgetSessionState. When the key is new, it
 * tracks the nearby set in shared preferences, updates the widget, stores the key and logs through
 * logPublish.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;
import android.util.SizeF;
import android.widget.RemoteViews;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.collections.SetsKt;

/** Publishing surface: everything that updates widgets through the AppWidgetManager. */
public final class WidgetUpdater {
  /**
   * Weak keys let an entry go once its application context is collected; the map itself is the
   * lock.
   */
  public static final WeakHashMap<Context, WidgetSessionState> sessions = new WeakHashMap<>();

  public static WidgetSessionState sessionStateFor(Context ctx) {
    synchronized (sessions) {
      // Keyed by the application context, so every context of one app shares one state.
      Context app = ctx.getApplicationContext();
      WidgetSessionState s = sessions.get(app);
      if (s == null) {
        s = new WidgetSessionState();
        sessions.put(app, s);
      }
      return s;
    }
  }

  /** One log line per publish: state, barrier and whether the publish was routine. */
  public static void logPublish(
      Context ctx, int id, String payloadJson, boolean routine, BarrierState barrier) {
    float fontScale = ctx.getResources().getConfiguration().fontScale;
    List<SizeF> sizes = WidgetGeofenceStore.widgetSizes(ctx, id);
    boolean sized = false;
    for (SizeF s : sizes) {
      if (WidgetGeofenceStore.layoutFor(s, fontScale).frame.isLargeEnough()) {
        sized = true;
        break;
      }
    }
    JSONObject data = null;
    if (payloadJson != null) {
      try {
        data = new JSONObject(payloadJson);
      } catch (Throwable ignored) {
      }
    }
    PublishState state;
    JSONArray cards = data != null ? data.optJSONArray("cards") : null;
    // Checks run in order, so a too-small widget is RESIZE whatever its payload. With no payload,
    // a bound widget is LOCKED and an unbound one SETUP. A payload with a missing or empty cards
    // array is LOCKED, and freshness then picks STALE or CARD.
    if (!sized) {
      state = PublishState.RESIZE;
    } else if (data == null
        && WidgetStorage.isBound(ctx, id)) {
      state = PublishState.LOCKED;
    } else if (data == null) {
      state = PublishState.SETUP;
    } else if (((cards != null ? cards.length() : 0) == 0)) {
      state = PublishState.LOCKED;
    } else if (!WidgetGeofenceStore.isCardFresh(data)) {
      state = PublishState.STALE;
    } else {
      state = PublishState.CARD;
    }
    String stalePart = "";
    if (state == PublishState.STALE) {
      String why = null;
      if (payloadJson != null) {
        try {
          // The reason comes from a new parse and is left out if parsing fails or returns null.
          why = WidgetGeofenceStore.cardFreshnessStatus(new JSONObject(payloadJson));
        } catch (Throwable ignored) {
        }
      }
      stalePart = why != null ? " why=" + why : "";
    }
    String route = routine ? "routine" : "direct";
    Log.i(
        TAG,
        "publish id="
            + id
            + " state="
            + state.label()
            + stalePart
            + " mode="
            + route
            + " barrier="
            + barrier.name().toLowerCase(Locale.ROOT));
  }

  public static void publishWidget(
      Context ctx,
      AppWidgetManager gate,
      int id,
      boolean routine,
      int flags) {
    // Bit 8 of the defaults mask resets routine to false.
    if ((flags & 8) != 0) routine = false;
    WidgetSessionState s = sessionStateFor(ctx);
    BarrierState admission = SessionPrefs.getAccessState(ctx);
    // Under an access seal, a routine publish is deferred for a widget that has
    // already been rendered and is still bound.
    if (routine && admission == BarrierState.ACCESS_SEAL) {
      boolean everRendered;
      synchronized (s.widgetKeys) {
        // Only widgets with a stored key count as rendered, so a first publish always passes the
        // seal check.
        everRendered = s.widgetKeys.containsKey(id);
      }
      if (everRendered && WidgetStorage.isBound(ctx, id)) {
        Log.i(TAG, "defer id=" + id + " reason=access_seal");
        return;
      }
    }
    // Payload data is only admitted while the session is open.
    String admitted = WidgetStorage.getOwner(WidgetStorage.shared, ctx, id);
    // Any barrier other than OPEN, ACCESS_SEAL included, publishes as if no payload were stored.
    if (admission != BarrierState.OPEN) admitted = null;
    String key = computeStateKey(ctx, gate, id, admitted);
    synchronized (s.widgetKeys) {
      // An unchanged key means the widget already shows this exact state, so nothing is rebuilt or
      // logged.
      if (key.equals(s.widgetKeys.get(id))) return;
    }
    // Remember the nearby set per widget; alert only when it gains entries that were
    // not in the set stored last time.
    boolean alertable = false;
    if (admitted != null) {
      Set<String> nearby = WidgetGeofenceStore.activeScopes(WidgetGeofenceStore.nearbyOrders, ctx);
      SharedPreferences wp =
          ctx.getSharedPreferences("pelsatec_widget_stack", Context.MODE_PRIVATE);
      Set<String> last =
          wp.getStringSet("nearby." + id, null);
      if (last == null) last = SetsKt.emptySet();
      if (nearby.equals(last)) {
        // same set as stored — nothing to persist
      } else {
        SharedPreferences.Editor ed = wp.edit();
        if (nearby.isEmpty()) {
          // An empty set removes the entry, which reads back as empty next time.
          ed.remove("nearby." + id);
        } else {
          ed.putStringSet(
              "nearby." + id, new HashSet<>(nearby));
        }
        ed.apply();
        // For example a stored {a} that is now {a, b} alerts; {a} shrinking to {} does not, and an
        // unchanged set never does.
        alertable = !last.containsAll(nearby);
      }
    }
    RemoteViews views = CardWidgetHelper.buildRemoteViews(ctx, id, admitted, alertable);
    if (admitted != null && SessionPrefs.getAccessState(ctx) != BarrierState.OPEN) {
      // The barrier left OPEN meanwhile: paint the placeholder and store its key instead.
      gate.updateAppWidget(id, CardWidgetHelper.buildRemoteViews(ctx, id, null, false));
      // Storing the no-payload key makes the next publish see a different key once the payload is
      // admitted again, so the widget repaints.
      String pre = computeStateKey(ctx, gate, id, null);
      synchronized (s.widgetKeys) {
        s.widgetKeys.put(id, pre);
      }
      logPublish(ctx, id, null, routine, admission);
      return;
    }
    gate.updateAppWidget(id, views);
    // Asks the platform to reload the collection view with this id, which calls onDataSetChanged
    // on its RemoteViewsFactory.
    gate.notifyAppWidgetViewDataChanged(id, 2131296503);
    synchronized (s.widgetKeys) {
      // The key is stored only after the update, so if the update throws the old key stays and a
      // later call retries.
      s.widgetKeys.put(id, key);
    }
    logPublish(ctx, id, admitted, routine, admission);
  }

  /** SHA-256 over everything that changes what a widget shows, as a hex string. */
  public static String computeStateKey(Context ctx, AppWidgetManager gate, int id, String payloadJson) {
    Configuration cfg = ctx.getResources().getConfiguration();
    // Holds the isCardFresh result: null with no payload, false when the payload does not parse.
    Boolean stale = null;
    if (payloadJson != null) {
      try {
        JSONObject pay = new JSONObject(payloadJson);
        stale = WidgetGeofenceStore.isCardFresh(pay);
      } catch (Throwable ignored) {
        stale = Boolean.FALSE;
      }
    }
    String bound = String.valueOf(WidgetStorage.isBound(ctx, id));
    boolean closed = SessionPrefs.getAccessState(ctx) == BarrierState.CLOSED;
    // Nearby scopes are sorted before joining so that set iteration order cannot change the key.
    Set<String> nearby = WidgetGeofenceStore.activeScopes(WidgetGeofenceStore.nearbyOrders, ctx);
    String sizesKey = sizeKey(WidgetGeofenceStore.widgetSizes(ctx, id));

    // Each part is followed by a zero byte below, so parts "ab","c" and "a","bc" hash differently.
    String[] parts = {
      payloadJson != null ? payloadJson : "",
      bound,
      String.valueOf(closed),
      String.valueOf(stale),
      nearby.stream().sorted().collect(Collectors.joining(",")),
      sizesKey,
      String.valueOf(cfg.fontScale),
      String.valueOf(cfg.uiMode & Configuration.UI_MODE_NIGHT_MASK),
      cfg.getLocales().toLanguageTags(),
      String.valueOf(cfg.densityDpi),
      String.valueOf(cfg.orientation)
    };

    try {
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      for (String part : parts) {
        md.update(part.getBytes(StandardCharsets.UTF_8));
        md.update((byte) 0);
      }
      return bytesToHex(md.digest());
    } catch (NoSuchAlgorithmException e) {
      // sneakyThrow rethrows the checked exception without declaring it; the outer throw is never
      // reached.
      throw sneakyThrow(e);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private static String bytesToHex(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      // Formatter treats a negative byte as unsigned, so -1 becomes ff; a 32-byte SHA-256 digest
      // yields 64 characters.
      sb.append(String.format("%02x", b));
    }
    return sb.toString();
  }

  private static String sizeKey(List<SizeF> sizes) {
    // Sizes are joined with comma and space in list order, so a reordered list changes the key.
    return sizes.stream().map(String::valueOf).collect(Collectors.joining(", "));
  }

  private static final String TAG = "HomeWidget";
}
