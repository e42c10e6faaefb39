/*
 * Holds the display strings, tone and family label of one widget card as an immutable value. copy
 * builds a changed instance by taking chosen fields from a source, and equals and hashCode cover
 * all six fields.
 */
package app.widget;

import kotlin.jvm.internal.Intrinsics;

/** View-model for a single widget card; holds raw strings and a tone. */
public final class WidgetRenderModel {
  public final String overline;
  public final String title;
  public final String value;
  public final String footer;
  public final WidgetTone tone;
  public final String familyLabel;

  public WidgetRenderModel(String overline, String title, String value, String footer, WidgetTone tone, String familyLabel) {
    Intrinsics.checkNotNullParameter(tone, "tone");
    this.overline = overline;
    this.title = title;
    this.value = value;
    this.footer = footer;
    this.tone = tone;
    this.familyLabel = familyLabel;
  }

  /**
   * The five-argument form leaves the family label empty rather than null.
   */
  public WidgetRenderModel(String overline, String title, String value, String footer, WidgetTone tone) {
    this(overline, title, value, footer, tone, "");
  }

  /** Copies {@code source}, taking each field from it where its bit in {@code mask} is set. */
  public static WidgetRenderModel copy(WidgetRenderModel source, String overline, String title, String value, String footer, WidgetTone tone, String familyLabel, int mask) {
    // Each set bit keeps the source value and discards the matching argument. For example mask 33
    // (1 plus 32) takes overline and familyLabel from source and the other four from the
    // arguments, while mask 0 reads nothing from source.
    if ((mask & 1) != 0) {
      overline = source.overline;
    }

    if ((mask & 2) != 0) {
      title = source.title;
    }

    if ((mask & 4) != 0) {
      value = source.value;
    }

    if ((mask & 8) != 0) {
      footer = source.footer;
    }

    if ((mask & 16) != 0) {
      tone = source.tone;
    }

    if ((mask & 32) != 0) {
      familyLabel = source.familyLabel;
    }

    // These checks run after the mask is applied, so a null argument passes only when its bit is
    // set; otherwise the call throws before anything is built.
    Intrinsics.checkNotNullParameter(overline, "overline");
    Intrinsics.checkNotNullParameter(title, "title");
    Intrinsics.checkNotNullParameter(value, "value");
    Intrinsics.checkNotNullParameter(footer, "footer");
    Intrinsics.checkNotNullParameter(tone, "tone");
    Intrinsics.checkNotNullParameter(familyLabel, "familyLabel");
    return new WidgetRenderModel(overline, title, value, footer, tone, familyLabel);
  }

  @Override
  public String toString() {
    return "PelsatecWidgetRenderModel(overline=" + this.overline + ", title=" + this.title + ", value=" + this.value + ", footer=" + this.footer + ", tone=" + this.tone + ", familyLabel=" + this.familyLabel + ")";
  }

  @Override
  public int hashCode() {
    // Folds overline, title, value, footer, tone and familyLabel in that order with multiplier 31,
    // the same fields equals compares.
    int hash = this.overline.hashCode();
    hash = (hash * 31 + this.title.hashCode()) * 31 + this.value.hashCode();
    hash = (hash * 31 + this.footer.hashCode()) * 31;
    return (hash + this.tone.hashCode()) * 31 + this.familyLabel.hashCode();
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof WidgetRenderModel)) return false;
    WidgetRenderModel that = (WidgetRenderModel) other;
    // areEqual treats two nulls as equal, so the string fields compare null-safely.
    if (!Intrinsics.areEqual(overline, that.overline)) return false;
    if (!Intrinsics.areEqual(title, that.title)) return false;
    if (!Intrinsics.areEqual(value, that.value)) return false;
    if (!Intrinsics.areEqual(footer, that.footer)) return false;
    if (tone != that.tone) return false;
    if (!Intrinsics.areEqual(familyLabel, that.familyLabel)) return false;
    return true;
  }

}
