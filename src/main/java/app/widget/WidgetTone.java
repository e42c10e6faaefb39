package app.widget;

/**
 * Declaration order fixes ordinals, so add new tones at the end.
 */
public enum WidgetTone {
  Ready,
  Warning;

  private static final l7.a_2 $ENTRIES = new l7.b_2(values());

  WidgetTone() {
  }
}
