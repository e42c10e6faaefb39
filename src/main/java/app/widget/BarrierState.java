package app.widget;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** Session barrier a widget publish checks; ACCESS_SEAL defers routine publishes. */
public enum BarrierState {
  /**
   * WidgetStackFactory switches over all three. A new constant would reach its default branch and
   * throw.
   */
  OPEN,
  ACCESS_SEAL,
  CLOSED;

  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
