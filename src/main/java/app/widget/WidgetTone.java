/*
 * Two tones a card can take: Ready or Warning.
 */
package app.widget;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum WidgetTone {
  Ready,
  Warning;

  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  WidgetTone() {
  }
}
