package app.widget;

import java.util.Locale;

/**
 * What a publish put on the widget, as logged by WidgetUpdater.logPublish: RESIZE when no reported
 * size gives a large-enough frame, LOCKED for a bound widget without admitted cards, SETUP for an
 * unbound one, STALE when the cards are past their freshness window, CARD otherwise.
 */
public enum PublishState {
  RESIZE,
  LOCKED,
  SETUP,
  STALE,
  CARD;

  /** The log token after "state=": the lower-cased name, independent of the device locale. */
  public final String label() {
    return name().toLowerCase(Locale.ROOT);
  }
}
