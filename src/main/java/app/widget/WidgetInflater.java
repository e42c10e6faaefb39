package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

/** Fallback of the card stack when its adapter has no card to show. */
public final class WidgetInflater {
  private WidgetInflater() {}

  /**
   * An empty stack would leave the widget blank, so the widget is published again through the
   * publishing gate, which draws the summary, locked or set-up view from the admitted payload.
   * This cannot loop: the gate skips the update when the widget's state key is unchanged.
   */
  public static kotlin.Unit loadMergedCachedTodayForAppWidgetId(Context context, int appWidgetId) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
    CardWidgetHelper.updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId, false);
    return kotlin.Unit.INSTANCE;
  }
}
