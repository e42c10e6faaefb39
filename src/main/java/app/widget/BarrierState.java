package app.widget;

/** Session barrier a widget publish checks; ACCESS_SEAL defers routine publishes. */
public enum BarrierState {
  /**
   * WidgetStackFactory switches over all three. A new constant would reach its default branch and
   * throw.
   */
  OPEN,
  ACCESS_SEAL,
  CLOSED;

  private static final l7.a_2 $ENTRIES = new l7.b_2(values());
}
