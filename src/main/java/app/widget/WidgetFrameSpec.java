/*
 * Describes a widget frame as viewport and card sizes in dp. Equality and hashing use all four
 * ints, and the size test looks only at the card.
 */
package app.widget;

import m4.s2_2;

public final class WidgetFrameSpec {
    /**
     * The viewport sizes count for equality, hashing and toString only; isLargeEnough ignores
     * them.
     */
    public final int viewportWidthDp;
    public final int viewportHeightDp;
    public final int cardWidthDp;
    public final int cardHeightDp;

    public WidgetFrameSpec(int viewportWidthDp, int viewportHeightDp, int cardWidthDp,
                           int cardHeightDp) {
        this.viewportWidthDp = viewportWidthDp;
        this.viewportHeightDp = viewportHeightDp;
        this.cardWidthDp = cardWidthDp;
        this.cardHeightDp = cardHeightDp;
    }

    /** True when the card is at least 288 x 180 dp. */
    public final boolean isLargeEnough() {
        // Both bounds are inclusive: 288 x 180 passes, while 287 x 400 and 400 x 179 both fail.
        return cardWidthDp >= 288 && cardHeightDp >= 180;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WidgetFrameSpec)) {
            return false;
        }
        WidgetFrameSpec other = (WidgetFrameSpec) o;
        if (viewportWidthDp != other.viewportWidthDp) {
            return false;
        }
        if (viewportHeightDp != other.viewportHeightDp) {
            return false;
        }
        if (cardWidthDp != other.cardWidthDp) {
            return false;
        }
        return cardHeightDp == other.cardHeightDp;
    }

    @Override
    public final int hashCode() {
        // Fields are hashed in the order equals compares them, starting from the viewport width
        // times 31.
        int result = Integer.hashCode(viewportWidthDp) * 31;
        int withViewportHeight = s2_2.a(viewportHeightDp, result, 31);
        int withCardWidth = s2_2.a(cardWidthDp, withViewportHeight, 31);
        return Integer.hashCode(cardHeightDp) + withCardWidth;
    }

    @Override
    public final String toString() {
        return C.o_2.m("PelsatecWidgetFrameSpec(viewportWidthDp=", viewportWidthDp, ", viewportHeightDp=",
                viewportHeightDp, ", cardWidthDp=").append(cardWidthDp).append(", cardHeightDp=")
                .append(cardHeightDp).append(")").toString();
    }
}
