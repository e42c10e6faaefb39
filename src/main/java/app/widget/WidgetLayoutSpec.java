/*
 * Pairs a WidgetFrameSpec with layout choices: whether to show a subtitle, a header height, and
 * the code area's width and height in dp. Equality and hashing cover the frame, through its own
 * equals and hashCode, and the four other fields.
 */
package app.widget;

import m4.s2_2;
import kotlin.jvm.internal.Intrinsics;

public final class WidgetLayoutSpec {
    public final int codeHeightDp;
    public final int codeWidthDp;
    public final WidgetFrameSpec frame;
    public final boolean showSubtitle;
    public final int headerHeightDp;

    public WidgetLayoutSpec(WidgetFrameSpec frame, boolean showSubtitle, int headerHeightDp,
                            int codeWidthDp, int codeHeightDp) {
        this.frame = frame;
        this.showSubtitle = showSubtitle;
        this.headerHeightDp = headerHeightDp;
        this.codeWidthDp = codeWidthDp;
        this.codeHeightDp = codeHeightDp;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WidgetLayoutSpec)) {
            return false;
        }
        WidgetLayoutSpec other = (WidgetLayoutSpec) o;
        // Frames compare by value through WidgetFrameSpec.equals, so two specs built from separate
        // but equal frames are equal.
        if (!Intrinsics.areEqual(frame, other.frame)) {
            return false;
        }
        if (showSubtitle != other.showSubtitle) {
            return false;
        }
        if (headerHeightDp != other.headerHeightDp) {
            return false;
        }
        if (codeWidthDp != other.codeWidthDp) {
            return false;
        }
        return codeHeightDp == other.codeHeightDp;
    }

    @Override
    public final int hashCode() {
        // frame is dereferenced directly, so a null frame makes hashCode throw, while equals
        // accepts two null frames.
        int result = frame.hashCode() * 31;
        int withSubtitle = (Boolean.hashCode(showSubtitle) + result) * 31;
        int withHeader = s2_2.a(headerHeightDp, withSubtitle, 31);
        int withCodeWidth = s2_2.a(codeWidthDp, withHeader, 31);
        return Integer.hashCode(codeHeightDp) + withCodeWidth;
    }

    @Override
    public final String toString() {
        // The frame= part shows the frame's own toString output.
        return s2_2.i(new StringBuilder("PelsatecWidgetLayoutSpec(frame=").append(frame).append(", showSubtitle=")
                .append(showSubtitle).append(", headerHeightDp=").append(headerHeightDp).append(", codeWidthDp=")
                .append(codeWidthDp).append(", codeHeightDp="), codeHeightDp, ")");
    }
}
