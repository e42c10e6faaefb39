package app.widget;

import java.util.HashMap;

/** In-memory widget state of this process. */
public final class WidgetSessionState {
  /** Last-published state key per widget id. */
  public final HashMap<Integer, String> widgetKeys = new HashMap<>();

}
