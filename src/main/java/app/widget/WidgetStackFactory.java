/*
 * Supplies the cards of one widget's stack view to the platform. onDataSetChanged reads the
 * session barrier through barrierProvider, loads the payload through payloadLoader and turns it
 * into a card list. getViewAt then builds, wraps and caches one view per position. The card list
 * and the view cache are shared state, and the cache is cleared on each data change so views are
 * rebuilt for the new list.
 */
package app.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SizeF;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/** RemoteViewsService factory for the widget's card stack. */
public final class WidgetStackFactory implements RemoteViewsService.RemoteViewsFactory {
  public final Context context;
  public final int widgetId;

  /**
   * Maps a Context to its current BarrierState from SessionPrefs.
   */
  public final Function1 barrierProvider;
  /**
   * Called with the context and widget id; its string result goes to applyPayload.
   */
  public final Function2 payloadLoader;

  /**
   * Invoked only when no cards result; its return value is not used here.
   */
  public final Function2 fallbackProvider;

  /**
   * Replaced as a whole by applyPayload; starts empty, so getCount is 0 before the first load.
   */
  public List<WidgetCardPageModel> items;
  public final HashMap<Integer, RemoteViews> viewCache;

  public WidgetStackFactory(Context context, int widgetId) {
    this.context = context;
    this.widgetId = widgetId;
    this.items = CollectionsKt.emptyList();
    this.viewCache = new HashMap<>();
    this.barrierProvider = ctx -> SessionPrefs.getAccessState((Context) ctx);
    this.payloadLoader = new PayloadJsonLoader(WidgetStorage.shared, WidgetStorage.class,
        "loadPayloadJsonForAppWidgetId",
        "loadPayloadJsonForAppWidgetId(Landroid/content/Context;ILkotlin/jvm/functions/Function1;)Ljava/lang/String;",
        0);
    this.fallbackProvider = (ctx, id) ->
        WidgetInflater.loadMergedCachedTodayForAppWidgetId((Context) ctx, ((Number) id).intValue());
  }

  @Override
  public void onCreate() {
    // no-op — data loaded in onDataSetChanged
  }

  @Override
  public void onDataSetChanged() {
    // ACCESS_SEAL leaves the current cards untouched, CLOSED empties them, and only OPEN loads a
    // new payload.
    switch ((BarrierState) barrierProvider.invoke(context)) {
        case OPEN -> applyPayload((String) payloadLoader.invoke(context, widgetId));
        case ACCESS_SEAL -> {}
        case CLOSED -> applyPayload(null);
        default -> throw new NoWhenBranchMatchedException();
    }
    // Cleared in every branch, ACCESS_SEAL included, so the next getViewAt rebuilds each card
    // view.
    viewCache.clear();
    // No cards to show: hand the widget to the fallback provider.
    if (items.isEmpty()) {
      fallbackProvider.invoke(context, widgetId);
    }
  }

  /**
   * Yields an empty list when the JSON is null, fails to parse or is not fresh per isCardFresh, or
   * when card building throws.
   */
  public void applyPayload(String payloadJson) {
    JSONObject payload = null;
    if (payloadJson != null) {
      try {
        JSONObject json = new JSONObject(payloadJson);
        if (WidgetGeofenceStore.isCardFresh(json)) payload = json;
      } catch (Throwable ignored) {
      }
    }
    List result = CollectionsKt.emptyList();
    if (payload != null) {
      try {
        result = CardWidgetHelper.buildCardItems(context, payload);
      } catch (Throwable e) {
        result = CollectionsKt.emptyList();
      }
    }
    items = (List<WidgetCardPageModel>) result;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public RemoteViews getViewAt(int position) {
    // An out-of-range position yields null instead of throwing.
    WidgetCardPageModel card =
        position >= 0 && position < items.size() ? items.get(position) : null;
    if (card == null) return null;
    Integer key = position;
    RemoteViews cached = viewCache.get(key);
    if (cached == null) {
      // Only the first reported size drives the layout; first throws if the list is empty.
      SizeF widgetSize = CollectionsKt.first(WidgetGeofenceStore.widgetSizes(context, widgetId));
      float fontScale =
          context.getResources().getConfiguration().fontScale;
      boolean hasFamily = !StringsKt.isBlank(card.familyLabel);
      WidgetFrameSpec raw = WidgetGeofenceStore.layoutFor(widgetSize, fontScale).frame;
      // Carousel slot: 90% of the card frame minus 8dp, at least 1dp each way.
      int slotWidth = (int) Math.floor(raw.cardWidthDp * 0.9F) - 8;
      // For example a 200dp width gives floor(180) minus 8 = 172; a 5dp width gives 4 minus 8 =
      // -4, raised to 1 here.
      if (slotWidth < 1) slotWidth = 1;
      int slotHeight = (int) Math.floor(raw.cardHeightDp * 0.9F) - 8;
      if (slotHeight < 1) slotHeight = 1;
      cached = CardWidgetHelper.buildCardRemoteViews(context, widgetId, card,
          WidgetGeofenceStore.layoutForFrame(
              new WidgetFrameSpec(slotWidth, slotHeight, slotWidth, slotHeight), fontScale, hasFamily),
          false);
      List<WidgetCardPageModel> carouselItems = items;
      // The modulo wraps the last card around to the first; with a single card, next is the card
      // itself.
      WidgetCardPageModel next = carouselItems.get((position + 1) % carouselItems.size());
      String indicator = card.indicator;
      Intrinsics.checkNotNullParameter(next, "next");
      String packageName = context.getPackageName();
      RemoteViews wrapper = new RemoteViews(packageName, 2131492896);
      cached.setViewVisibility(2131296511, View.GONE);
      wrapper.setViewVisibility(2131296520, card.nearby ? View.VISIBLE : View.GONE);
      wrapper.removeAllViews(2131296517);
      wrapper.addView(2131296517, cached);
      Integer accent = next.accentColor;
      // The indicator tint follows the next card's accent, or a color resource when it has none.
      int tint = accent != null ? accent.intValue() : context.getColor(2131099678);
      wrapper.setInt(2131296521, "setColorFilter", tint);
      wrapper.setTextViewText(2131296518, indicator);
      // A blank indicator is removed from the layout, not just emptied.
      boolean dotVisible = !StringsKt.isBlank(indicator);
      wrapper.setViewVisibility(2131296518, dotVisible ? View.VISIBLE : View.GONE);
      // Fill-in intent carrying this card's deep link, so a tap on the wrapper targets that card.
      Intent fillIn = new Intent().setData(Uri.parse(card.deepLinkUri));
      wrapper.setOnClickFillInIntent(2131296519, fillIn);
      viewCache.put(key, wrapper);
      cached = wrapper;
    }
    return cached;
  }

  @Override
  public RemoteViews getLoadingView() {
    String packageName = context.getPackageName();
    // Loading placeholder uses the same wrapper layout with a background set and the indicator and
    // nearby views hidden.
    RemoteViews fallback = new RemoteViews(packageName, 2131492896);
    fallback.setInt(2131296517, "setBackgroundResource", 2131230807);
    fallback.setViewVisibility(2131296518, View.GONE);
    fallback.setViewVisibility(2131296520, View.GONE);
    return fallback;
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public boolean hasStableIds() {
    // Ids are only positions, so they are not stable across reloads.
    return false;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public void onDestroy() {
    // Empties the cards and drops cached views when the factory is destroyed.
    applyPayload(null);
    viewCache.clear();
  }
}
