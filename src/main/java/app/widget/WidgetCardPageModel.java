/*
 * Holds one card's display data as an immutable value: identifiers, text, a code value and its
 * format, two optional colours, optional base64 images and a nearby flag. copy builds a new
 * instance that can change only the indicator and the nearby flag. equals, hashCode and toString
 * cover all thirteen fields in one fixed order, so two models with the same field values compare
 * equal and hash alike.
 */
package app.widget;

import m4.s2_2;
import kotlin.jvm.internal.Intrinsics;

public final class WidgetCardPageModel {
    /**
     * artworkPngBase64 and logoPngBase64 may be null, and hashCode counts a null image as 0.
     */
    public final String artworkPngBase64;
    public final String cardId;
    public final String codeCaption;
    public final String codeFormat;
    public final String codeValue;
    /**
     * accentColor and secondaryColor may be null. equals treats two nulls as equal, and hashCode
     * counts a null as 0.
     */
    public final Integer accentColor;
    public final Integer secondaryColor;
    public final String deepLinkUri;
    public final String familyLabel;
    public final String indicator;
    public final boolean nearby;
    public final String title;
    public final String logoPngBase64;

    public WidgetCardPageModel(String cardId, String deepLinkUri, String title, String familyLabel,
                               String codeValue, String codeFormat, String codeCaption, String indicator,
                               Integer accentColor, Integer secondaryColor, String artworkPngBase64,
                               String logoPngBase64, boolean nearby) {
        this.cardId = cardId;
        this.deepLinkUri = deepLinkUri;
        this.title = title;
        this.familyLabel = familyLabel;
        this.codeValue = codeValue;
        this.codeFormat = codeFormat;
        this.codeCaption = codeCaption;
        this.indicator = indicator;
        this.accentColor = accentColor;
        this.secondaryColor = secondaryColor;
        this.artworkPngBase64 = artworkPngBase64;
        this.logoPngBase64 = logoPngBase64;
        this.nearby = nearby;
    }

    /** Copies the model; bits 0x80 and 0x1000 of the mask keep the current indicator and nearby flag. */
    public static WidgetCardPageModel copy(WidgetCardPageModel model, String indicator, boolean nearby,
                                           int mask) {
        // The mask picks per field. With mask 0x80 and indicator "new", the result keeps
        // model.indicator; with mask 0 it takes "new". Bit 0x1000 does the same for nearby, and
        // other bits are ignored.
        String newIndicator = (mask & 0x80) != 0 ? model.indicator : indicator;
        boolean newNearby = (mask & 0x1000) != 0 ? model.nearby : nearby;
        // The check runs on the chosen value. A null indicator argument passes only when bit 0x80
        // is set and the model's own indicator is non-null.
        Intrinsics.checkNotNullParameter(newIndicator, "indicator");
        // The other eleven fields are carried over by reference, so the colours and image strings
        // stay shared with the source model.
        return new WidgetCardPageModel(model.cardId, model.deepLinkUri, model.title, model.familyLabel,
                model.codeValue, model.codeFormat, model.codeCaption, newIndicator, model.accentColor,
                model.secondaryColor, model.artworkPngBase64, model.logoPngBase64, newNearby);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WidgetCardPageModel)) {
            return false;
        }
        WidgetCardPageModel other = (WidgetCardPageModel) o;
        if (!Intrinsics.areEqual(cardId, other.cardId)) {
            return false;
        }
        if (!Intrinsics.areEqual(deepLinkUri, other.deepLinkUri)) {
            return false;
        }
        if (!Intrinsics.areEqual(title, other.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(familyLabel, other.familyLabel)) {
            return false;
        }
        if (!Intrinsics.areEqual(codeValue, other.codeValue)) {
            return false;
        }
        if (!Intrinsics.areEqual(codeFormat, other.codeFormat)) {
            return false;
        }
        if (!Intrinsics.areEqual(codeCaption, other.codeCaption)) {
            return false;
        }
        if (!Intrinsics.areEqual(indicator, other.indicator)) {
            return false;
        }
        if (!Intrinsics.areEqual(accentColor, other.accentColor)) {
            return false;
        }
        if (!Intrinsics.areEqual(secondaryColor, other.secondaryColor)) {
            return false;
        }
        if (!Intrinsics.areEqual(artworkPngBase64, other.artworkPngBase64)) {
            return false;
        }
        if (!Intrinsics.areEqual(logoPngBase64, other.logoPngBase64)) {
            return false;
        }
        // nearby is compared last, after every earlier field has matched, with nulls equal only to
        // nulls.
        return nearby == other.nearby;
    }

    @Override
    public final int hashCode() {
        // cardId is dereferenced directly here, so hashCode throws on a null cardId. Each nullable
        // field that follows is added as 0 when null, and the running value is then multiplied by
        // 31.
        int result = s2_2.b(s2_2.b(s2_2.b(s2_2.b(s2_2.b(s2_2.b(s2_2.b(cardId.hashCode() * 31, 31, deepLinkUri),
                31, title), 31, familyLabel), 31, codeValue), 31, codeFormat), 31, codeCaption), 31, indicator);
        int withAccent = (result + (accentColor == null ? 0 : accentColor.hashCode())) * 31;
        int withSecondary = (withAccent + (secondaryColor == null ? 0 : secondaryColor.hashCode())) * 31;
        int withArtwork = (withSecondary + (artworkPngBase64 == null ? 0 : artworkPngBase64.hashCode())) * 31;
        int withLogo = (withArtwork + (logoPngBase64 != null ? logoPngBase64.hashCode() : 0)) * 31;
        // nearby is added last, with no further multiply.
        return Boolean.hashCode(nearby) + withLogo;
    }

    @Override
    public final String toString() {
        return C.o_2.p("PelsatecWidgetCardPageModel(cardId=", cardId, ", deepLinkUri=", deepLinkUri, ", title=")
                .append(title).append(", familyLabel=").append(familyLabel).append(", codeValue=").append(codeValue)
                .append(", codeFormat=").append(codeFormat).append(", codeCaption=").append(codeCaption)
                .append(", indicator=").append(indicator).append(", accentColor=").append(accentColor)
                .append(", secondaryColor=").append(secondaryColor).append(", artworkPngBase64=")
                .append(artworkPngBase64).append(", logoPngBase64=").append(logoPngBase64).append(", nearby=")
                .append(nearby).append(")").toString();
    }
}
