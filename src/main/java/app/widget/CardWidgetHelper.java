/*
 * Builds the home-screen widget's RemoteViews from a stored JSON card payload, and also provides
 * the notification, theme and JSON-trimming helpers used around it. buildRemoteViews gets the
 * widget's sizes from WidgetGeofenceStore and calls buildSizedViews once per size. That method
 * parses the payload, picks summary texts by payload type, applies metadata overrides and
 * staleness, and binds the result through bindViewState; it then decides whether card pages from
 * buildCardItems replace the summary. Card pages come from buildCardRemoteViews, which paints a
 * card face and draws a scaled barcode. Which cards count rests on the per-card access levels read
 * by isCardAccessible and isCardOwned, which sanitizeWidgetJson also uses to strip codes, masked
 * numbers and balances.
 */
package app.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SizeF;
import android.view.View;
import android.widget.RemoteViews;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import com.pelsatec.pelsatec_app.PelsatecAppWidgetProvider;
import com.pelsatec.pelsatec_app.PelsatecWidgetStackService;
import com.pelsatec.pelsatec_app.MainActivity;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.collections.ArraysKt;

import kotlin.ranges.RangesKt;
import kotlin.math.MathKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and keep no state apart from the public lock object; every call gets its
 * Context and payload as arguments.
 */
public abstract class CardWidgetHelper {
    public static final Object lock = new Object();

    /**
     * Redraws one widget by handing it to WidgetUpdater.publishWidget with z passed through
     * unchanged; updateAllWidgets calls this once per widget id of the provider.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean z) {
        WidgetUpdater.publishWidget(context, appWidgetManager, appWidgetId, z, 16);
    }

    /**
     * Returns the trimmed string under key, or null when the object is null, the value is absent
     * or not a String, the trimmed text is empty, equals "null" in any letter case, or starts with
     * "card_wallet_feature." (matched case-sensitively). Example: "  Gold  " gives "Gold", " NULL
     * " gives null, and a numeric value gives null. Every optional visual field is read through
     * this, so such placeholder text is treated like a missing value.
     */
    public static final String optCleanString(JSONObject jSONObject, String key) {
        Object value = jSONObject != null ? jSONObject.opt(key) : null;
        String raw = value instanceof String ? (String) value : null;
        if (raw != null) {
            String trimmed = StringsKt.trim(raw).toString();
            if (trimmed != null && trimmed.length() > 0 && !trimmed.equalsIgnoreCase("null")
                    && !StringsKt.startsWith(trimmed, "card_wallet_feature.", false)) {
                return trimmed;
            }
        }
        return null;
    }

    /**
     * Applies the theme mode "light", "dark" or anything else. On API 31 and later the choice goes
     * to UiModeManager as 1, 2 or 0 and the method returns. Below that it becomes 1, 2 or -1 and
     * follows the AppCompat-style path noted below, which does nothing when the stored mode
     * already equals the new one.
     */
    public static void applyThemeMode(BaseFlutterActivity activity, String mode) {
        int sdkInt = Build.VERSION.SDK_INT;
        // Starts at 2, the value kept for "dark" because only "light" and other strings overwrite
        // it.
        int uiNightMode = 2;
        if (sdkInt >= 31) {
            UiModeManager uiModeManager = activity.getSystemService(UiModeManager.class);
            if (mode.equals("light")) {
                uiNightMode = 1;
            } else if (!mode.equals("dark")) {
                uiNightMode = 0;
            }
            uiModeManager.setApplicationNightMode(uiNightMode);
            return;
        }
        // Unlike the API 31 branch, an unknown string such as "system" maps to -1 here, not 0.
        int delegateNightMode;
        if (mode.equals("light")) {
            delegateNightMode = 1;
        } else if (mode.equals("dark")) {
            delegateNightMode = 2;
        } else {
            delegateNightMode = -1;
        }
        // Same validation and propagation as the AppCompat default night mode setter.
        if (delegateNightMode != -1 && delegateNightMode != 0 && delegateNightMode != 1 && delegateNightMode != 2
                && delegateNightMode != 3) {
            Log.d("AppCompatDelegate", "setDefaultNightMode() called with an unknown mode");
            return;
        }
        // Only a value different from the stored one is written and propagated, so repeated calls
        // with the same mode have no effect.
        if (i.g_2.q != delegateNightMode) {
            i.g_2.q = delegateNightMode;
            synchronized (i.g_2.s) {
                r0.f_2 delegates = i.g_2.r;
                r0.a_2 delegateIterator = new r0.a_2(delegates);
                while (delegateIterator.hasNext()) {
                    i.g_2 delegate = (i.g_2) ((WeakReference) delegateIterator.next()).get();
                    if (delegate != null) {
                        ((i.t_2) delegate).f(true);
                    }
                }
            }
        }
    }

    /**
     * Binds a generic summary when there is no usable card payload. A widget that WidgetStorage
     * reports as bound gets one set of resource texts. An unbound widget gets another set whose
     * value line depends on the access state from SessionPrefs. Both use the Ready tone. The click
     * goes through createLaunchIntent, which checks the bound state again to choose between the
     * main activity and the configure link.
     */
    public static void bindFallbackView(Context context, RemoteViews remoteViews, int appWidgetId, WidgetLayoutSpec widgetLayoutSpec) {
        WidgetRenderModel widgetRenderModel;
        if (WidgetStorage.isBound(context, appWidgetId)) {
            String string = context.getString(2131755057);
            String string2 = context.getString(2131755053);
            String string3 = context.getString(2131755071);
            String string4 = context.getString(2131755050);
            widgetRenderModel = new WidgetRenderModel(string, string2, string3, string4, WidgetTone.Ready);
        } else {
            // Only a CLOSED access state selects the second value text; every other state selects
            // the first.
            boolean z = SessionPrefs.getAccessState(context) != BarrierState.CLOSED;
            String string = context.getString(2131755059);
            String string2 = context.getString(2131755053);
            String string3 = context.getString(z ? 2131755072 : 2131755073);
            String string4 = context.getString(2131755068);
            widgetRenderModel = new WidgetRenderModel(string, string2, string3, string4, WidgetTone.Ready);
        }
        bindViewState(context, remoteViews, widgetRenderModel, widgetLayoutSpec);
        // This click replaces any click set earlier on the same view, including the deep link set
        // in the small-frame path.
        remoteViews.setOnClickPendingIntent(2131296516, createLaunchIntent(context, appWidgetId));
    }

    /**
     * Writes a WidgetRenderModel into the summary layout: tone picks the colors, the texts are
     * set, and visibility follows content and frame size. It also hides both the single-card
     * container and the stack and empties the container. That way a RemoteViews reused for the
     * fallback after a failed card render shows no leftover page, and buildSizedViews shows those
     * parts again only when it chooses card pages.
     */
    public static void bindViewState(Context context, RemoteViews remoteViews, WidgetRenderModel widgetRenderModel, WidgetLayoutSpec widgetLayoutSpec) {
        WidgetTone tone = widgetRenderModel.tone;
        String footer = widgetRenderModel.footer;
        String title = widgetRenderModel.title;
        String value = widgetRenderModel.value;
        String familySummary = widgetRenderModel.familyLabel;
        int summaryColor;
        // Each of the three switches maps the tone to one color resource: for the summary line,
        // for the title and value, and for the footer. A tone outside Ready and Warning throws
        // NoWhenBranchMatchedException.
        switch (tone) {
            case Ready:
                summaryColor = 2131099683;
                break;
            case Warning:
                summaryColor = 2131099688;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        int textColor;
        switch (tone) {
            case Ready:
                textColor = 2131099687;
                break;
            case Warning:
                textColor = 2131099690;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        int footerColor;
        switch (tone) {
            case Ready:
                footerColor = 2131099685;
                break;
            case Warning:
                footerColor = 2131099689;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        remoteViews.setTextColor(2131296505, context.getColor(summaryColor));
        remoteViews.setTextColor(2131296523, context.getColor(textColor));
        remoteViews.setTextColor(2131296524, context.getColor(textColor));
        remoteViews.setTextColor(2131296504, context.getColor(footerColor));
        // Sets the summary background; the card-page branches in buildSizedViews later set a
        // different background resource on the same view.
        remoteViews.setInt(2131296522, "setBackgroundResource", 2131230804);
        remoteViews.setViewVisibility(2131296515, View.VISIBLE);
        remoteViews.setViewVisibility(2131296502, View.GONE);
        remoteViews.setViewVisibility(2131296503, View.GONE);
        // Clearing the container drops a card page that an earlier call may have added to this
        // RemoteViews, for example before bindFallbackView runs after a failed readiness check.
        remoteViews.removeAllViews(2131296502);
        remoteViews.setTextViewText(2131296505, familySummary);
        remoteViews.setTextViewText(2131296523, title);
        remoteViews.setTextViewText(2131296524, value);
        // A blank value hides its line instead of leaving an empty row; the small-frame Warning
        // model relies on this, since it passes an empty value.
        remoteViews.setViewVisibility(2131296524, StringsKt.isBlank(value) ? View.GONE : View.VISIBLE);
        remoteViews.setTextViewText(2131296504, footer);
        WidgetFrameSpec frame = widgetLayoutSpec.frame;
        // The footer needs a large-enough frame and a card at least 180 dp tall scaled by font
        // size. With fontScale 1.3 that means cardHeightDp of 234 or more, so a 200 dp card hides
        // the footer.
        remoteViews.setViewVisibility(2131296504,
                frame.isLargeEnough() && frame.cardHeightDp >= 180 * context.getResources().getConfiguration().fontScale ? View.VISIBLE : View.GONE);
        // The family summary is hidden on small frames and when it fails the StringsKt.isBlank check.
        remoteViews.setViewVisibility(2131296505, !frame.isLargeEnough() || StringsKt.isBlank(familySummary) ? View.GONE : View.VISIBLE);
        // Example: overline "Favorites", title "Shop", summary "", value "Shop" and footer "Tap"
        // give "Favorites. Shop. Tap". The blank summary is dropped, and distinct removes the
        // second "Shop".
        Iterable parts = ArraysKt.asList(new String[]{widgetRenderModel.overline, title, familySummary, value, footer});
        ArrayList visibleParts = new ArrayList<>();
        for (Object part : parts) {
            if (!StringsKt.isBlank((String) part)) {
                visibleParts.add(part);
            }
        }
        // The content description joins overline, title, summary, value and footer with ". ",
        // leaving out parts that fail the StringsKt.isBlank check.
        remoteViews.setContentDescription(2131296516, CollectionsKt.joinToString(CollectionsKt.distinct(visibleParts), ". ", "", "", -1, "...", null));
    }

    /**
     * Builds the RemoteViews for one widget size. The frame from layoutFor sets the padding and
     * decides whether content fits at all. A too-small frame gets a Warning prompt, and a missing
     * or unparsable payload gets the fallback view. Otherwise a summary model is built from the
     * payload type, metadata overrides and staleness before the card-page decision at the end. z
     * is used only to reset the stack to its first page.
     */
    public static RemoteViews buildSizedViews(Context context, int appWidgetId, String str, SizeF sizeF, boolean z) {
        WidgetLayoutSpec widgetLayoutSpec = WidgetGeofenceStore.layoutFor(sizeF, context.getResources().getConfiguration().fontScale);
        WidgetFrameSpec frame = widgetLayoutSpec.frame;
        float density = context.getResources().getDisplayMetrics().density;
        // The card is centred in the viewport with padding. Example: a 200 dp viewport, a 180 dp
        // card and density 2.5 give 50 px, split 25 left and 25 right. An odd 51 px gives 25 left
        // and 26 right, because the right side takes the remainder.
        int horizontalPadding = MathKt.roundToInt((frame.viewportWidthDp - frame.cardWidthDp) * density);
        int verticalPadding = MathKt.roundToInt((frame.viewportHeightDp - frame.cardHeightDp) * density);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), 2131492892);
        int leftPadding = horizontalPadding / 2;
        int topPadding = verticalPadding / 2;
        remoteViews.setViewPadding(2131296516, leftPadding, topPadding, horizontalPadding - leftPadding, verticalPadding - topPadding);
        // Frames that are too small show only a Warning prompt, with no card data, whatever the
        // payload contains.
        if (!frame.isLargeEnough()) {
            String string = context.getString(2131755065);
            String string2 = context.getString(2131755050);
            bindViewState(context, remoteViews, new WidgetRenderModel("", string, "", string2, WidgetTone.Warning), widgetLayoutSpec);
            JSONObject jSONObject;
            // Any parse failure, including malformed JSON, leaves jSONObject null, so the click
            // falls back to createLaunchIntent instead of the payload's deep link.
            if (str != null) {
                Object result;
                try {
                    result = new JSONObject(str);
                } catch (Throwable th) {
                    result = ResultKt.createFailure(th);
                }
                jSONObject = (JSONObject) (result instanceof kotlin.Result.Failure ? null : result);
            } else {
                jSONObject = null;
            }
            // A parsed payload uses createDeepLinkIntent, which itself falls back to the launch
            // intent when deepLinkUri is empty.
            remoteViews.setOnClickPendingIntent(2131296516, jSONObject == null ? createLaunchIntent(context, appWidgetId) : createDeepLinkIntent(context, appWidgetId, jSONObject));
            return remoteViews;
        }
        // A null or empty payload shows the fallback view without any parse attempt.
        if (str == null || str.length() == 0) {
            bindFallbackView(context, remoteViews, appWidgetId, widgetLayoutSpec);
            return remoteViews;
        }
        JSONObject jSONObject;
        try {
            jSONObject = new JSONObject(str);
        } catch (JSONException e) {
            bindFallbackView(context, remoteViews, appWidgetId, widgetLayoutSpec);
            return remoteViews;
        }
        JSONArray cardsArray = jSONObject.optJSONArray("cards");
        WidgetRenderModel widgetRenderModel;
        // A payload whose cards value is missing, not an array or empty gets the same texts as the
        // bound fallback view. It still gets the payload's deep link as its click below, because
        // buildCardItems then yields no pages.
        if ((cardsArray != null ? cardsArray.length() : 0) == 0) {
            String string = context.getString(2131755057);
            String string2 = context.getString(2131755053);
            String string3 = context.getString(2131755071);
            String string4 = context.getString(2131755050);
            widgetRenderModel = new WidgetRenderModel(string, string2, string3, string4, WidgetTone.Ready);
        } else {
            // The payload type chooses the summary texts; missing or unknown types use the default
            // branch.
            String type = jSONObject.optString("type");
            WidgetRenderModel baseModel;
            switch (type) {
                case "favoriteCard": {
                    JSONArray cards = jSONObject.optJSONArray("cards");
                    List merchantNames = merchantNames(cards);
                    JSONObject firstCard;
                    boolean missingCode;
                    // missingCode is true when there is no first card object or its codeValue is
                    // blank; it switches the value, footer and tone to their Warning variants.
                    if (cards != null && (firstCard = cards.optJSONObject(0)) != null) {
                        missingCode = StringsKt.isBlank(firstCard.optString("codeValue"));
                    } else {
                        missingCode = true;
                    }
                    JSONObject formatCard;
                    String codeFormat;
                    if (cards != null && (formatCard = cards.optJSONObject(0)) != null) {
                        codeFormat = formatCard.optString("codeFormat");
                    } else {
                        codeFormat = null;
                    }
                    if (codeFormat == null) {
                        codeFormat = "";
                    }
                    String overline = context.getString(2131755057);
                    // favoriteCard shows only the first non-blank merchant name, even when the
                    // array holds several cards.
                    String title = firstMerchantName(context, merchantNames);
                    String value = missingCode ? context.getString(2131755075) : context.getString(2131755070);
                    String footer;
                    if (missingCode) {
                        footer = context.getString(2131755052);
                    } else if (StringsKt.isBlank(codeFormat)) {
                        footer = context.getString(2131755050);
                    } else {
                        // Known formats get fixed display labels, and anything else is shown
                        // upper-cased, so "itf" becomes "ITF". Locale.ROOT keeps the case mapping
                        // independent of the device language.
                        Locale locale = Locale.ROOT;
                        String formatKey = codeFormat.toLowerCase(locale);
                        String formatLabel;
                        switch (formatKey) {
                            case "code39":
                                formatLabel = "CODE 39";
                                break;
                            case "pdf417":
                                formatLabel = "PDF417";
                                break;
                            case "qr":
                                formatLabel = "QR";
                                break;
                            case "ean8":
                                formatLabel = "EAN-8";
                                break;
                            case "aztec":
                                formatLabel = "AZTEC";
                                break;
                            case "ean13":
                                formatLabel = "EAN-13";
                                break;
                            case "code128":
                                formatLabel = "CODE 128";
                                break;
                            default:
                                formatLabel = codeFormat.toUpperCase(locale);
                                break;
                        }
                        // The format label is inserted into a format string resource to build the
                        // footer.
                        footer = context.getString(2131755048, formatLabel);
                    }
                    // The tone is Warning only when the first card lacks a code; the format does
                    // not affect it.
                    baseModel = new WidgetRenderModel(overline, title, value, footer, missingCode ? WidgetTone.Warning : WidgetTone.Ready);
                    break;
                }
                case "multiCard": {
                    List merchantNames = merchantNames(jSONObject.optJSONArray("cards"));
                    JSONArray cards = jSONObject.optJSONArray("cards");
                    int length = cards != null ? cards.length() : 0;
                    String overline = context.getString(2131755058);
                    // The title is the first merchant name, and when more names follow, a format
                    // resource adds their count. Names ["A", "B", "C"] pass "A" and 2. No names at
                    // all give the default title.
                    String title = (String) CollectionsKt.firstOrNull(merchantNames);
                    if (title != null) {
                        if (StringsKt.isBlank(title)) {
                            title = null;
                        }
                        if (title != null) {
                            int otherCount = merchantNames.size() - 1;
                            if (otherCount > 0) {
                                title = context.getString(2131755069, title, Integer.valueOf(otherCount));
                            }
                        } else {
                            title = context.getString(2131755053);
                        }
                    } else {
                        title = context.getString(2131755053);
                    }
                    String value;
                    // The value is a plural resource chosen by the card count, for example 3 cards
                    // select the plural form for 3; an empty array gives a Warning text instead.
                    if (length == 0) {
                        value = context.getString(2131755075);
                    } else {
                        value = context.getResources().getQuantityString(2131623936, length, Integer.valueOf(length));
                    }
                    String footer = length == 0 ? context.getString(2131755052) : context.getString(2131755050);
                    baseModel = new WidgetRenderModel(overline, title, value, footer, length == 0 ? WidgetTone.Warning : WidgetTone.Ready);
                    break;
                }
                case "balanceSnapshot": {
                    List merchantNames = merchantNames(jSONObject.optJSONArray("cards"));
                    JSONObject balance = jSONObject.optJSONObject("balance");
                    // The footer names the balance source: "partnerApi" selects one resource, and
                    // any other or missing source selects the other.
                    int sourceLabel = Intrinsics.areEqual(balance != null ? balance.optString("source") : null, "partnerApi")
                            ? 2131755051 : 2131755049;
                    String overline = context.getString(2131755056);
                    String title = firstMerchantName(context, merchantNames);
                    String value;
                    if (balance != null && balance.has("value")) {
                        NumberFormat numberInstance = NumberFormat.getNumberInstance();
                        // Whole amounts show no decimals and others show exactly two, formatted
                        // for the device locale. In an English locale, 12.0 gives "12", 12.5 gives
                        // "12.50" and 3.14159 gives "3.14".
                        numberInstance.setMinimumFractionDigits(balance.optDouble("value") % 1.0 == 0.0 ? 0 : 2);
                        numberInstance.setMaximumFractionDigits(2);
                        value = numberInstance.format(balance.optDouble("value"));
                        String currencyCode = balance.optString("currencyCode");
                        // A non-blank currency code is combined with the formatted number through
                        // a format resource; otherwise the bare number is shown.
                        if (!StringsKt.isBlank(currencyCode)) {
                            value = context.getString(2131755066, value, currencyCode);
                        }
                    } else {
                        value = context.getString(2131755075);
                    }
                    // Without a balance object the snapshot becomes a Warning with a placeholder
                    // value and footer.
                    String footer = balance == null ? context.getString(2131755052) : context.getString(sourceLabel);
                    baseModel = new WidgetRenderModel(overline, title, value, footer, balance == null ? WidgetTone.Warning : WidgetTone.Ready);
                    break;
                }
                default: {
                    List merchantNames = merchantNames(jSONObject.optJSONArray("cards"));
                    String overline = context.getString(2131755053);
                    String title = firstMerchantName(context, merchantNames);
                    String value = context.getString(2131755070);
                    String footer = context.getString(2131755050);
                    baseModel = new WidgetRenderModel(overline, title, value, footer, WidgetTone.Ready);
                    break;
                }
            }
            // Family labels come from the visual cards in metadata, cleaned by optCleanString,
            // kept in order without repeats and joined with a middle dot. ["Gold", "Silver",
            // "Gold"] gives "Gold · Silver". No visual cards gives an empty summary, which
            // bindViewState hides.
            JSONObject visualMetadata = jSONObject.optJSONObject("metadata");
            JSONArray visualCards;
            if (visualMetadata != null) {
                visualCards = visualMetadata.optJSONArray("pelsatec.widget.visual.cards");
            } else {
                visualCards = null;
            }
            List familyLabels = CollectionsKt.createListBuilder();
            int visualCount = visualCards != null ? visualCards.length() : 0;
            for (int index = 0; index < visualCount; index++) {
                String familyLabel = optCleanString(visualCards != null ? visualCards.optJSONObject(index) : null, "familyLabel");
                if (familyLabel != null) {
                    familyLabels.add(familyLabel);
                }
            }
            String familySummary = CollectionsKt.joinToString(CollectionsKt.distinct(CollectionsKt.build(familyLabels)), " \u00b7 ", "", "", -1, "...", null);
            JSONObject renderMetadata = jSONObject.optJSONObject("metadata");
            if (renderMetadata != null) {
                String renderValue = renderMetadata.optString("render.value");
                String value = StringsKt.isBlank(renderValue) ? baseModel.value : renderValue;
                String overline = renderMetadata.optString("render.overline");
                if (StringsKt.isBlank(overline)) {
                    overline = baseModel.overline;
                }
                String title = renderMetadata.optString("render.title");
                if (StringsKt.isBlank(title)) {
                    title = baseModel.title;
                }
                String footer = renderMetadata.optString("render.footer");
                if (StringsKt.isBlank(footer)) {
                    footer = baseModel.footer;
                }
                // render.tone is matched ignoring case; any value other than warning or ready
                // keeps the tone from the type branch.
                String toneName = renderMetadata.optString("render.tone").toLowerCase(Locale.ROOT);
                WidgetTone renderTone;
                if (toneName.equals("warning")) {
                    renderTone = WidgetTone.Warning;
                } else if (toneName.equals("ready")) {
                    renderTone = WidgetTone.Ready;
                } else {
                    renderTone = null;
                }
                // Each render.* override is used only when present and passing the StringsKt.isBlank check.
                // Otherwise the type-specific value stays.
                baseModel = WidgetRenderModel.copy(baseModel, overline, title, value, footer, renderTone == null ? baseModel.tone : renderTone, null, 32);
            }
            // Attaches the family summary built above to the model that bindViewState will show.
            widgetRenderModel = WidgetRenderModel.copy(baseModel, null, null, null, null, null, familySummary, 31);
            // When isCardFreshAt returns false, title, value, footer and tone are replaced with
            // the stale texts and Warning. Blank stale texts fall back to resources, and the
            // family summary is cleared.
            if (!WidgetGeofenceStore.isCardFreshAt(jSONObject, System.currentTimeMillis())) {
                JSONObject staleMetadata = jSONObject.optJSONObject("metadata");
                String staleTitle = context.getString(2131755053);
                String staleValue;
                // optString returns an empty string for a missing key, so the null fallbacks here
                // only come into play when metadata itself is absent.
                if (staleMetadata != null) {
                    staleValue = staleMetadata.optString("render.staleValue");
                } else {
                    staleValue = null;
                }
                if (staleValue == null) {
                    staleValue = "";
                }
                if (StringsKt.isBlank(staleValue)) {
                    staleValue = context.getString(2131755074);
                }
                String staleFooter;
                if (staleMetadata != null) {
                    staleFooter = staleMetadata.optString("render.staleFooter");
                } else {
                    staleFooter = null;
                }
                if (staleFooter == null) {
                    staleFooter = "";
                }
                if (StringsKt.isBlank(staleFooter)) {
                    staleFooter = context.getString(2131755052);
                }
                widgetRenderModel = WidgetRenderModel.copy(widgetRenderModel, null, staleTitle, staleValue, staleFooter, WidgetTone.Warning, "", 1);
            }
        }
        // The summary is bound in every case that reaches this point. The card branch below then
        // hides or replaces it, and without card pages it stays as the visible content.
        bindViewState(context, remoteViews, widgetRenderModel, widgetLayoutSpec);
        List cardItems;
        // An exception while building card items drops to the summary view instead of failing the
        // whole widget update.
        try {
            cardItems = buildCardItems(context, jSONObject);
        } catch (Exception e) {
            cardItems = CollectionsKt.emptyList();
        }
        boolean showCards = false;
        // Card pages need non-empty items, isCardFresh true, no accessible card with an empty
        // code, and type favoriteCard or multiCard. Everything else keeps the summary view with
        // the payload's deep link.
        if (!cardItems.isEmpty() && WidgetGeofenceStore.isCardFresh(jSONObject)) {
            // An accessible card without a code value falls back to the summary view.
            boolean missingCode = false;
            JSONArray cards = jSONObject.optJSONArray("cards");
            if (cards != null) {
                // The scan stops at the first accessible card with a blank codeValue. Inaccessible
                // cards are passed over, and buildCardItems leaves them out as well.
                Iterable range = RangesKt.until(0, cards.length());
                if (!(range instanceof Collection) || !((Collection) range).isEmpty()) {
                    Iterator iterator = range.iterator();
                    while (iterator.hasNext()) {
                        JSONObject card = cards.optJSONObject(((IntIterator) iterator).nextInt());
                        if (card == null) {
                            continue;
                        }
                        if (isCardAccessible(jSONObject, card.optString("cardId"))
                                && StringsKt.isBlank(card.optString("codeValue"))) {
                            missingCode = true;
                            break;
                        }
                    }
                }
            }
            if (!missingCode) {
                String type = jSONObject.optString("type");
                // Only favoriteCard and multiCard payloads show card pages; balanceSnapshot and
                // other types keep the summary even when items exist.
                if (Intrinsics.areEqual(type, "favoriteCard") || Intrinsics.areEqual(type, "multiCard")) {
                    showCards = true;
                }
            }
        }
        if (showCards) {
            // More than one item uses the stack fed by the stack service; a single item is
            // rendered directly into the container.
            if (cardItems.size() > 1) {
                // The summary is hidden and its content description cleared, so accessibility
                // services announce the pages instead of the hidden summary text.
                remoteViews.setViewVisibility(2131296515, View.GONE);
                remoteViews.setContentDescription(2131296516, null);
                remoteViews.setInt(2131296522, "setBackgroundResource", 2131230805);
                Intent intent = new Intent(context, PelsatecWidgetStackService.class);
                intent.putExtra("appWidgetId", appWidgetId);
                // Intents that differ only in their extras count as equal, so the intent's own URI
                // form, which includes the widget id extra, is set as its data. This gives each
                // widget its own adapter.
                intent.setData(Uri.parse(intent.toUri(1)));
                remoteViews.setRemoteAdapter(2131296503, intent);
                Intent templateIntent = new Intent("android.intent.action.VIEW");
                templateIntent.setPackage(context.getPackageName());
                templateIntent.addFlags(335544320);
                // Each page fills in its own data on this shared VIEW template; using the widget
                // id as the request code keeps each widget's template PendingIntent separate.
                remoteViews.setPendingIntentTemplate(2131296503,
                        PendingIntent.getActivity(context, appWidgetId, templateIntent, 167772160));
                remoteViews.setViewVisibility(2131296503, View.VISIBLE);
                // With z set the stack jumps back to its first page; otherwise no position is set
                // here.
                if (z) {
                    remoteViews.setDisplayedChild(2131296503, 0);
                }
            } else {
                // single throws unless there is exactly one item, which the size check above
                // ensures.
                WidgetCardPageModel widgetCardPageModel = (WidgetCardPageModel) CollectionsKt.single(cardItems);
                // The single card is laid out in the card area of the current frame. A subtitle is
                // reserved only when the family label is non-empty.
                WidgetLayoutSpec cardLayoutSpec = WidgetGeofenceStore.layoutFor(frame.cardWidthDp, frame.cardHeightDp,
                        context.getResources().getConfiguration().fontScale, !StringsKt.isBlank(widgetCardPageModel.familyLabel));
                RemoteViews cardViews;
                // The card is rendered only while the stored payload for this widget still matches
                // str and isCardFresh holds for it. Otherwise the fallback view is shown.
                if (isWidgetReady(appWidgetId, context, str)) {
                    // The final true argument gives the card page its own click that opens the
                    // card's deep link.
                    cardViews = buildCardRemoteViews(context, appWidgetId, widgetCardPageModel, cardLayoutSpec, true);
                    // The stored payload may have changed while the card was rendered.
                    if (!isWidgetReady(appWidgetId, context, str)) {
                        cardViews = null;
                    }
                } else {
                    cardViews = null;
                }
                // When the card cannot be shown, bindFallbackView binds again on the same
                // RemoteViews. This overwrites the summary texts set earlier and clears the
                // container.
                if (cardViews == null) {
                    bindFallbackView(context, remoteViews, appWidgetId, widgetLayoutSpec);
                } else {
                    remoteViews.setViewVisibility(2131296515, View.GONE);
                    remoteViews.setContentDescription(2131296516, null);
                    remoteViews.setInt(2131296522, "setBackgroundResource", 2131230805);
                    // The container is emptied before the add, so only this card page is in it.
                    remoteViews.setViewVisibility(2131296502, View.VISIBLE);
                    remoteViews.removeAllViews(2131296502);
                    remoteViews.addView(2131296502, cardViews);
                }
            }
        } else {
            // Without card pages the whole widget opens the payload's deepLinkUri, or the launch
            // intent when that is empty.
            remoteViews.setOnClickPendingIntent(2131296516, createDeepLinkIntent(context, appWidgetId, jSONObject));
        }
        return remoteViews;
    }

    /**
     * Returns views for the widget's current sizes. On API 31 and later with more than one size,
     * each SizeF gets its own buildSizedViews result. These go into a LinkedHashMap in the order
     * widgetSizes returns them, and the map is handed to I0.c_2.o. Otherwise only the first size
     * is built; CollectionsKt.first throws if the list is empty.
     */
    public static RemoteViews buildRemoteViews(Context context, int appWidgetId, String str, boolean z) {
        List widgetSizes = WidgetGeofenceStore.widgetSizes(context, appWidgetId);
        if (Build.VERSION.SDK_INT >= 31 && widgetSizes.size() > 1) {
            int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(widgetSizes, 10));
            // The map starts with a capacity of at least 16, so a handful of sizes fit without
            // resizing.
            LinkedHashMap viewsBySize = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
            for (Object size : widgetSizes) {
                viewsBySize.put(size, buildSizedViews(context, appWidgetId, str, (SizeF) size, z));
            }
            return I0.c_2.o(viewsBySize);
        }
        return buildSizedViews(context, appWidgetId, str, (SizeF) CollectionsKt.first(widgetSizes), z);
    }

    /**
     * Opens the payload's deepLinkUri restricted to this app's package; an empty or missing value
     * falls back to createLaunchIntent. The widget id is used as the request code, so
     * PendingIntents for different widgets stay distinct.
     */
    public static PendingIntent createDeepLinkIntent(Context context, int appWidgetId, JSONObject jSONObject) {
        String deepLinkUri = jSONObject.optString("deepLinkUri");
        if (deepLinkUri.length() == 0) {
            return createLaunchIntent(context, appWidgetId);
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(deepLinkUri));
        intent.setPackage(context.getPackageName());
        intent.addFlags(335544320);
        return PendingIntent.getActivity(context, appWidgetId, intent, 201326592);
    }

    /**
     * A bound widget opens the launcher entry of MainActivity. An unbound widget opens the
     * configure link with its id as the appWidgetId query value, so widget 42 ends with
     * appWidgetId=42. Both use the widget id as request code.
     */
    public static PendingIntent createLaunchIntent(Context context, int appWidgetId) {
        Intent intent;
        if (WidgetStorage.isBound(context, appWidgetId)) {
            intent = new Intent(context, MainActivity.class);
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.addFlags(270532608);
        } else {
            Uri uri = Uri.parse("pelsatec://widget/configure?appWidgetId=" + appWidgetId);
            intent = new Intent("android.intent.action.VIEW", uri);
            intent.setPackage(context.getPackageName());
            intent.addFlags(335544320);
        }
        return PendingIntent.getActivity(context, appWidgetId, intent, 201326592);
    }

    /**
     * Decodes image bytes into a square bitmap clipped to a circle. Input is rejected when it is
     * null, empty or over 262144 bytes, or when the bounds pass reports a width or height outside
     * 1 to 4096. Decode failures and exceptions also return null.
     */
    public static Bitmap decodeCircularBitmap(byte[] bArr) {
        if (bArr != null && bArr.length != 0 && bArr.length <= 262144) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                int sampleSize = 1;
                // The first pass reads only the dimensions, so oversized images are rejected
                // before any pixel memory is allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bArr, 0, bArr.length, options);
                int outWidth = options.outWidth;
                if (1 <= outWidth && outWidth < 4097) {
                    int outHeight = options.outHeight;
                    if (1 <= outHeight && outHeight < 4097) {
                        // The sample size doubles until both sides fit within 256 px. A 1000×600
                        // image tries 1 (1000 wide), then 2 (500), then 4, which gives 250×150, so
                        // it is decoded at a quarter size.
                        while (options.outWidth / sampleSize > 256 || options.outHeight / sampleSize > 256) {
                            sampleSize *= 2;
                        }
                        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                        decodeOptions.inSampleSize = sampleSize;
                        Bitmap.Config config = decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap decoded = BitmapFactory.decodeByteArray(bArr, 0, bArr.length, decodeOptions);
                        if (decoded == null) {
                            return null;
                        }
                        // The circle is cut from the centred square of the decoded image. For
                        // 250×150 the side is 150, and the image is shifted left by 50 px so its
                        // middle lands in the square.
                        int side = Math.min(decoded.getWidth(), decoded.getHeight());
                        Bitmap circular = Bitmap.createBitmap(side, side, config);
                        Canvas canvas = new Canvas(circular);
                        Paint paint = new Paint(3);
                        float radius = side / 2.0F;
                        canvas.drawCircle(radius, radius, radius, paint);
                        // The circle is drawn first, then the image with SRC_IN, which keeps image
                        // pixels only where the circle is opaque.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        canvas.drawBitmap(decoded, -((decoded.getWidth() - side) / 2.0F),
                                -((decoded.getHeight() - side) / 2.0F), paint);
                        return circular;
                    }
                }
            } catch (Exception e) {
                // Undecodable images are treated as missing.
            }
        }
        return null;
    }

    /**
     * Decodes a Base64 PNG only if it decodes to at most maxBytes, begins with the PNG signature
     * and its header reports exactly width by height. Otherwise, or on any exception, it returns
     * null. buildCardRemoteViews uses this for 480×300 artwork and 256×256 logos.
     */
    public static Bitmap decodePngBase64(int width, int height, int maxBytes, String str) {
        Bitmap bitmap = null;
        // The text length is checked before decoding against the Base64 size of maxBytes rounded
        // up to whole 4-character groups. For example, 409600 bytes allow 546136 characters and
        // 131072 allow 174764.
        if (str != null && str.length() <= (maxBytes + 2) / 3 * 4) {
            Object result;
            try {
                byte[] bytes = Base64.decode(str, 2);
                // Fewer than 8 bytes cannot hold the signature compared below.
                if (bytes.length > maxBytes || bytes.length < 8) {
                    return null;
                }
                ArraysKt.copyOfRangeToIndexCheck(8, bytes.length);
                byte[] header = Arrays.copyOfRange(bytes, 0, 8);
                // PNG file signature
                if (!Arrays.equals(header, new byte[]{-119, 80, 78, 71, 13, 10, 26, 10})) {
                    return null;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The size is checked from the header alone, so an image with the wrong dimensions
                // is rejected without decoding its pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                if (options.outWidth != width || options.outHeight != height) {
                    return null;
                }
                result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (Throwable th) {
                result = ResultKt.createFailure(th);
            }
            bitmap = (Bitmap) (result instanceof kotlin.Result.Failure ? null : result);
        }
        return bitmap;
    }

    /**
     * Creates a new channel with the given id, name, description and importance. When
     * notificationChannel is given, it copies that channel's sound with its audio attributes, the
     * vibration switch and any vibration pattern. With null the new channel keeps whatever
     * NotificationHelper.createChannel set.
     */
    public static NotificationChannel copyNotificationChannel(Context context, NotificationChannel notificationChannel, String channelId, int nameRes, int descriptionRes, int importance) {
        NotificationHelper.placeholder();
        NotificationChannel copy = NotificationHelper.createChannel(importance, channelId, context.getString(nameRes));
        copy.setDescription(context.getString(descriptionRes));
        if (notificationChannel != null) {
            copy.setSound(notificationChannel.getSound(), notificationChannel.getAudioAttributes());
            copy.enableVibration(notificationChannel.shouldVibrate());
            long[] vibrationPattern = notificationChannel.getVibrationPattern();
            if (vibrationPattern != null) {
                copy.setVibrationPattern(vibrationPattern);
            }
        }
        return copy;
    }

    /**
     * Sets up three channels on API 26 and later. The fallback channel goes to
     * createNotificationChannel on every call, with the existing fallback importance or 3 when
     * none exists yet. The chat and card channels are created only when missing, and copy sound
     * and vibration from the fallback channel read at the start.
     */
    public static void ensureNotificationChannels(Context context, NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel fallbackChannel = NotificationHelper.getFallbackChannel(notificationManager);
            NotificationHelper.placeholder();
            String fallbackName = context.getString(2131755039);
            int defaultImportance = 3;
            notificationManager.createNotificationChannel(NotificationHelper.createFallbackChannel(
                    fallbackChannel != null ? fallbackChannel.getImportance() : 3, fallbackName));
            if (NotificationHelper.getChatMessagesChannel(notificationManager) == null) {
                int chatImportance;
                if (fallbackChannel != null) {
                    int importance = fallbackChannel.getImportance();
                    // Chat importance is 4 when the fallback importance is 3 or more (so 3 gives 4
                    // and 5 gives 4); lower values such as 2 are copied, and no fallback channel
                    // gives 4.
                    chatImportance = importance >= 3 ? 4 : importance;
                } else {
                    chatImportance = 4;
                }
                notificationManager.createNotificationChannel(copyNotificationChannel(context, fallbackChannel,
                        "pelsatec_chat_messages", 2131755037, 2131755038, chatImportance));
            }
            // The cards channel copies the fallback importance, or uses 3 when there is no
            // fallback channel.
            if (NotificationHelper.getCardsChannel(notificationManager) == null) {
                notificationManager.createNotificationChannel(copyNotificationChannel(context, fallbackChannel,
                        "pelsatec_cards", 2131755035, 2131755036,
                        fallbackChannel != null ? fallbackChannel.getImportance() : defaultImportance));
            }
        }
    }

    /**
     * Names come from objects in array order. Non-objects and names failing the StringsKt.isBlank check are
     * skipped.
     */
    public static List merchantNames(JSONArray jSONArray) {
        // A null or empty array returns an empty list. Repeated names are kept, so two cards from
        // "Shop" give ["Shop", "Shop"], and multiCard counts both.
        if (jSONArray != null && jSONArray.length() != 0) {
            List names = CollectionsKt.createListBuilder();
            int length = jSONArray.length();
            for (int index = 0; index < length; index++) {
                JSONObject card = jSONArray.optJSONObject(index);
                if (card != null) {
                    String merchantName = card.optString("merchantDisplayName");
                    if (!StringsKt.isBlank(merchantName)) {
                        names.add(merchantName);
                    }
                }
            }
            return CollectionsKt.build(names);
        }
        return CollectionsKt.emptyList();
    }

    /**
     * Pages are built only when isCardFresh holds and cards is non-empty. Inaccessible cards
     * are left out, and highlighted cards come first.
     */
    public static List buildCardItems(Context context, JSONObject jSONObject) {
        if (WidgetGeofenceStore.isCardFresh(jSONObject)) {
            JSONArray cards = jSONObject.optJSONArray("cards");
            if (cards != null && cards.length() != 0) {
                JSONObject metadata = jSONObject.optJSONObject("metadata");
                // Visuals are keyed by cardId; entries with a blank id are skipped, and a later
                // entry with the same id replaces an earlier one.
                Map visualsById = MapsKt.emptyMap();
                if (metadata != null) {
                    JSONArray visualCards = metadata.optJSONArray("pelsatec.widget.visual.cards");
                    if (visualCards != null) {
                        Map visualsBuilder = MapsKt.createMapBuilder();
                        int length = visualCards.length();
                        for (int index = 0; index < length; index++) {
                            JSONObject visual = visualCards.optJSONObject(index);
                            if (visual != null) {
                                String cardId = visual.optString("cardId");
                                if (!StringsKt.isBlank(cardId)) {
                                    visualsBuilder.put(cardId, visual);
                                }
                            }
                        }
                        visualsById = MapsKt.build(visualsBuilder);
                    }
                }
                Iterable range = RangesKt.until(0, cards.length());
                List accessibleCards = new ArrayList<>();
                Iterator iterator = range.iterator();
                while (iterator.hasNext()) {
                    JSONObject card = cards.optJSONObject(((IntIterator) iterator).nextInt());
                    // Cards whose id has neither an owned nor a shared level in metadata are left
                    // out here.
                    if (card != null && !isCardAccessible(jSONObject, card.optString("cardId"))) {
                        card = null;
                    }
                    if (card != null) {
                        accessibleCards.add(card);
                    }
                }
                // Highlighted ids come from WidgetGeofenceStore.activeScopes. For example, cards
                // [a, b, c] with highlighted {c} become [c, a, b], and an empty set leaves the
                // order unchanged.
                Set highlightedIds = WidgetGeofenceStore.activeScopes(WidgetGeofenceStore.nearbyOrders, context);
                if (!highlightedIds.isEmpty()) {
                    // Highlighted cards come first, keeping the original order otherwise.
                    ArrayList highlighted = new ArrayList<>();
                    ArrayList others = new ArrayList<>();
                    int size = accessibleCards.size();
                    for (int index = 0; index < size; index++) {
                        Object card = accessibleCards.get(index);
                        String cardId = ((JSONObject) card).optString("cardId");
                        if (highlightedIds.contains(cardId)) {
                            highlighted.add(card);
                        } else {
                            others.add(card);
                        }
                    }
                    accessibleCards = CollectionsKt.plus(highlighted, others);
                }
                ArrayList items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(accessibleCards, 10));
                int cardCount = accessibleCards.size();
                for (int index = 0; index < cardCount; index++) {
                    JSONObject card = (JSONObject) accessibleCards.get(index);
                    String visualKey = card.optString("cardId");
                    JSONObject visual = (JSONObject) visualsById.get(visualKey);
                    String cardId = card.optString("cardId");
                    // The title falls back from the visual's title to the card's
                    // merchantDisplayName and then to the default title resource, each cleaned by
                    // optCleanString.
                    String title = optCleanString(visual, "title");
                    if (title == null) {
                        title = optCleanString(card, "merchantDisplayName");
                        if (title == null) {
                            title = context.getString(2131755053);
                        }
                    }
                    String codeFormat = optCleanString(card, "codeFormat");
                    if (codeFormat == null) {
                        codeFormat = "";
                    }
                    String codeValue;
                    if (isCardAccessible(jSONObject, cardId)) {
                        // Codes pass through optCleanString as well, so a codeValue of "null" or
                        // pure whitespace becomes empty, and the page then shows the missing-code
                        // note.
                        codeValue = optCleanString(card, "codeValue");
                        if (codeValue == null) {
                            codeValue = "";
                        }
                    } else {
                        codeValue = "";
                    }
                    // Card "abc" with widgetId "w1" links to path /card/abc with query
                    // instanceId=w1. A widgetId failing the StringsKt.isBlank check adds no query.
                    String widgetId = jSONObject.optString("widgetId");
                    Uri.Builder builder = new Uri.Builder().scheme("pelsatec").authority("widget")
                            .path("/card/".concat(cardId));
                    if (!StringsKt.isBlank(widgetId)) {
                        builder.appendQueryParameter("instanceId", widgetId);
                    }
                    String deepLinkUri = builder.build().toString();
                    // Without a clean familyLabel, a visual flagged personal gets a resource label
                    // and any other card an empty one. In the single-card path an empty label
                    // means layoutFor reserves no subtitle.
                    String familyLabel = optCleanString(visual, "familyLabel");
                    if (familyLabel == null) {
                        if (visual != null && visual.optBoolean("personal")) {
                            familyLabel = context.getString(2131755047);
                        } else {
                            familyLabel = "";
                        }
                    }
                    Locale locale = Locale.ROOT;
                    String formatKey = codeFormat.toLowerCase(locale);
                    String formatLabel;
                    switch (formatKey) {
                        case "code39":
                            formatLabel = "CODE 39";
                            break;
                        case "pdf417":
                            formatLabel = "PDF417";
                            break;
                        case "qr":
                            formatLabel = "QR";
                            break;
                        case "ean8":
                            formatLabel = "EAN-8";
                            break;
                        case "aztec":
                            formatLabel = "AZTEC";
                            break;
                        case "ean13":
                            formatLabel = "EAN-13";
                            break;
                        case "code128":
                            formatLabel = "CODE 128";
                            break;
                        default:
                            formatLabel = codeFormat.toUpperCase(locale);
                            break;
                    }
                    // A missing or unparsable brandPrimaryHex falls back to brandAccentHex; the
                    // accent color itself has no fallback and may stay null.
                    Integer primaryColor = parseColorOrNull(optCleanString(visual, "brandPrimaryHex"));
                    if (primaryColor == null) {
                        primaryColor = parseColorOrNull(optCleanString(visual, "brandAccentHex"));
                    }
                    Integer accentColor = parseColorOrNull(optCleanString(visual, "brandAccentHex"));
                    String artworkPngBase64 = optCleanString(visual, "artworkPngBase64");
                    String logoPngBase64 = optCleanString(visual, "logoPngBase64");
                    // Each item is marked highlighted when its cardId is among the active scopes
                    // fetched above.
                    items.add(WidgetCardPageModel.copy(new WidgetCardPageModel(cardId, deepLinkUri, title, familyLabel,
                            codeValue, codeFormat, formatLabel, "", primaryColor, accentColor, artworkPngBase64, logoPngBase64,
                            false), null, highlightedIds.contains(visualKey), 4095));
                }
                ArrayList pages = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
                int itemCount = items.size();
                for (int index = 0; index < itemCount; index++) {
                    Object item = items.get(index);
                    // Each page gets a position label when there are several: the second of three
                    // gets "2/3", while a lone page gets an empty label.
                    pages.add(WidgetCardPageModel.copy((WidgetCardPageModel) item,
                            items.size() > 1 ? (index + 1) + "/" + items.size() : "", false, 8063));
                }
                return pages;
            }
        }
        return CollectionsKt.emptyList();
    }

    /**
     * The widget is ready only when the stored payload matches str and the parsed payload passes
     * isCardFresh. A parse failure counts as not ready.
     */
    public static boolean isWidgetReady(int appWidgetId, Context context, String str) {
        // The payload stored for this widget must equal str exactly; any change to it since the
        // caller read str makes the widget not ready.
        if (!Intrinsics.areEqual(WidgetStorage.getOwner(WidgetStorage.shared, context, appWidgetId), str)) {
            return false;
        }
        Object result;
        try {
            result = WidgetGeofenceStore.isCardFresh(new JSONObject(str));
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        // An exception from parsing or from isCardFresh yields false rather than propagating.
        return (Boolean) (result instanceof kotlin.Result.Failure ? Boolean.FALSE : result);
    }

    /**
     * Returns true at the first card whose cardId is owned or shared. A missing cards array,
     * non-object entries and cards without an id count as inaccessible.
     */
    public static boolean hasAccessibleCard(JSONObject jSONObject) {
        JSONArray cards = jSONObject.optJSONArray("cards");
        if (cards != null) {
            Iterable range = RangesKt.until(0, cards.length());
            if (!(range instanceof Collection) || !((Collection) range).isEmpty()) {
                Iterator iterator = range.iterator();
                while (iterator.hasNext()) {
                    JSONObject card = cards.optJSONObject(((IntIterator) iterator).nextInt());
                    String cardId;
                    if (card != null) {
                        cardId = card.optString("cardId");
                    } else {
                        cardId = null;
                    }
                    if (cardId == null) {
                        cardId = "";
                    }
                    if (isCardAccessible(jSONObject, cardId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads the access-cards object in metadata at the given card id and accepts only "owned" or
     * "shared", compared case-sensitively. A blank id, missing metadata or a missing entry gives
     * false, because optString yields an empty string for a missing key. Example: {"c1": "shared"}
     * makes c1 accessible but not owned.
     */
    public static boolean isCardAccessible(JSONObject jSONObject, String str) {
        if (!StringsKt.isBlank(str)) {
            Set accessLevels = ArraysKt.toSet(new String[]{"owned", "shared"});
            JSONObject metadata = jSONObject.optJSONObject("metadata");
            JSONObject accessCards;
            String accessLevel;
            if (metadata != null && (accessCards = metadata.optJSONObject("pelsatec.widget.access.cards")) != null) {
                accessLevel = accessCards.optString(str);
            } else {
                accessLevel = null;
            }
            if (accessLevels.contains(accessLevel == null ? "" : accessLevel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same lookup as isCardAccessible but accepts only "owned"; sanitizeWidgetJson uses it to
     * decide which visuals keep maskedNumber and whether the balance stays.
     */
    public static boolean isCardOwned(JSONObject jSONObject, String str) {
        if (!StringsKt.isBlank(str)) {
            JSONObject metadata = jSONObject.optJSONObject("metadata");
            JSONObject accessCards;
            String accessLevel;
            if (metadata != null && (accessCards = metadata.optJSONObject("pelsatec.widget.access.cards")) != null) {
                accessLevel = accessCards.optString(str);
            } else {
                accessLevel = null;
            }
            if ((accessLevel == null ? "" : accessLevel).equals("owned")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies transform to each element in order and keeps the non-null results. An element whose
     * transform throws an Exception is skipped instead of ending the loop, while Throwables that
     * are not Exceptions still propagate.
     */
    public static ArrayList mapNotNullSafe(Object[] items, kotlin.jvm.functions.Function1 transform) {
        ArrayList list = new ArrayList<>();
        for (Object item : items) {
            Object mapped = null;
            try {
                mapped = transform.invoke(item);
            } catch (Exception e) {
                // Items that fail to convert are skipped.
            }
            if (mapped != null) {
                list.add(mapped);
            }
        }
        return list;
    }

    /**
     * Trims the text and parses it with Color.parseColor, returning null for null, blank or
     * unparsable input. " #FF0000 " gives opaque red, and "zz" gives null.
     */
    public static Integer parseColorOrNull(String str) {
        Integer color = null;
        String trimmed;
        if (str != null) {
            trimmed = StringsKt.trim(str).toString();
        } else {
            trimmed = null;
        }
        if (trimmed != null && trimmed.length() != 0) {
            Object result;
            try {
                result = Color.parseColor(trimmed);
            } catch (Throwable th) {
                result = ResultKt.createFailure(th);
            }
            color = (Integer) (result instanceof kotlin.Result.Failure ? null : result);
        }
        return color;
    }

    /**
     * Builds a notification for kind str. "chat" and "card" each pick their own channel and
     * default texts, and anything else uses the fallback channel and texts. A non-null str2 or
     * str3 overrides the title or text, even when it is empty. Below API 26 the builder gets no
     * channel.
     */
    public static Notification buildNotification(Context context, String str, PendingIntent pendingIntent, String str2, String str3) {
        Pair textResources;
        if (Intrinsics.areEqual(str, "chat")) {
            textResources = new Pair(2131755043, 2131755042);
        } else if (Intrinsics.areEqual(str, "card")) {
            textResources = new Pair(2131755041, 2131755040);
        } else {
            textResources = new Pair(2131755045, 2131755044);
        }
        int titleRes = ((Number) textResources.getFirst()).intValue();
        int textRes = ((Number) textResources.getSecond()).intValue();
        Notification.Builder builder = (Build.VERSION.SDK_INT >= 26
                ? NotificationHelper.createContextBuilder(context,
                Intrinsics.areEqual(str, "chat") ? "pelsatec_chat_messages"
                : Intrinsics.areEqual(str, "card") ? "pelsatec_cards" : "fcm_fallback_notification_channel")
                : new Notification.Builder(context)).setSmallIcon(2131230853).setColor(context.getColor(2131099676));
        if (str2 == null) {
            str2 = context.getString(titleRes);
        }
        Notification.Builder titledBuilder = builder.setContentTitle(str2);
        if (str3 == null) {
            str3 = context.getString(textRes);
        }
        return titledBuilder.setContentText(str3).setContentIntent(pendingIntent).build();
    }

    /**
     * Paints the card face onto a fixed 480×300 bitmap. The background is a diagonal gradient from
     * the model's accentColor (or a color resource) to secondaryColor (or the start color, which
     * gives a flat fill). Artwork, when given, is stretched over the whole face and returned
     * without title or logo. Otherwise the canvas is scaled so dp coordinates map onto the bitmap,
     * and the logo and an ellipsized title are drawn in the header.
     */
    public static Bitmap renderCardBitmap(Context context, WidgetCardPageModel widgetCardPageModel, Bitmap bitmap, Bitmap bitmap2, WidgetLayoutSpec widgetLayoutSpec) {
        WidgetFrameSpec frame = widgetLayoutSpec.frame;
        int cardWidthDp = frame.cardWidthDp;
        Bitmap cardBitmap = Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cardBitmap);
        Integer primaryColor = widgetCardPageModel.accentColor;
        int startColor = primaryColor != null ? primaryColor.intValue() : context.getColor(2131099678);
        Integer accentColor = widgetCardPageModel.secondaryColor;
        int endColor;
        if (accentColor != null) {
            endColor = accentColor;
        } else {
            endColor = startColor;
        }
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0.0F, 0.0F, 480.0F, 300.0F, startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawPaint(paint);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, new RectF(0.0F, 0.0F, 480.0F, 300.0F), new Paint(2));
            return cardBitmap;
        }
        canvas.save();
        // Example: a 240×150 dp card scales by 2 on both axes, so the 10 dp left inset lands at 20
        // px.
        canvas.scale(480.0F / cardWidthDp, 300.0F / frame.cardHeightDp);
        // The header's vertical centre sits half the header height plus 10 dp from the top, so a
        // 40 dp header gives 30.
        float centerY = widgetLayoutSpec.headerHeightDp / 2.0F + 10.0F;
        float textStart;
        if (bitmap2 != null) {
            float halfLogo = 32.0F / 2;
            // The 32 dp logo starts 10 dp from the left, centred on centerY, and the title then
            // starts at 50 dp.
            canvas.drawBitmap(bitmap2, null, new RectF(10.0F, centerY - halfLogo, 42.0F, halfLogo + centerY), new Paint(2));
            textStart = 8 + 32.0F + 10.0F;
        } else {
            textStart = 10.0F;
        }
        int textColor = context.getColor(2131099681);
        int altTextColor = context.getColor(2131099682);
        TextPaint textPaint = new TextPaint(1);
        // Pick whichever text color contrasts better with both gradient ends.
        textPaint.setColor(!(Math.min(z0.a_2.b(textColor, z0.a_2.f(startColor, 255)), z0.a_2.b(textColor, z0.a_2.f(endColor, 255)))
                >= Math.min(z0.a_2.b(altTextColor, z0.a_2.f(startColor, 255)), z0.a_2.b(altTextColor, z0.a_2.f(endColor, 255))))
                ? altTextColor : textColor);
        float fontScale = context.getResources().getConfiguration().fontScale;
        // The title size is 15 times the font scale but never below 15, so small font settings do
        // not shrink it.
        textPaint.setTextSize(15 * (fontScale < 1.0F ? 1.0F : fontScale));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        String title = widgetCardPageModel.title;
        float availableWidth = cardWidthDp - 10.0F - textStart;
        // The title is ellipsized to the width between textStart and a 10 dp right inset, at least
        // 1. A 240 dp card with a logo leaves 180 dp.
        CharSequence ellipsized = TextUtils.ellipsize(title, textPaint, !(availableWidth < 1.0F) ? availableWidth : 1.0F, TextUtils.TruncateAt.END);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Subtracting half of ascent plus descent places the text's vertical middle on centerY.
        canvas.drawText(ellipsized.toString(), textStart, centerY - (fontMetrics.ascent + fontMetrics.descent) / 2.0F, textPaint);
        canvas.restore();
        return cardBitmap;
    }

    /**
     * Builds one card page: the painted card face, an optional barcode, texts, a content
     * description and, when z is true, a click that opens the card's deep link. Artwork and logo
     * are decoded only for painting and recycled afterwards. The barcode is drawn pixel-exact at
     * the size from the layout spec, and when it cannot be produced a text note takes its place.
     */
    public static RemoteViews buildCardRemoteViews(Context context, int appWidgetId, WidgetCardPageModel widgetCardPageModel, WidgetLayoutSpec widgetLayoutSpec, boolean z) {
        boolean highlighted = widgetCardPageModel.nearby;
        String title = widgetCardPageModel.title;
        String subtitle = widgetCardPageModel.familyLabel;
        String codeValue = widgetCardPageModel.codeValue;
        int codeHeightDp = widgetLayoutSpec.codeHeightDp;
        float density = context.getResources().getDisplayMetrics().density;
        // Artwork must be exactly 480×300 within 409600 bytes and the logo 256×256 within 131072
        // bytes, or decodePngBase64 returns null and they are skipped.
        Bitmap artwork = decodePngBase64(480, 300, 409600, widgetCardPageModel.artworkPngBase64);
        Bitmap logo = decodePngBase64(256, 256, 131072, widgetCardPageModel.logoPngBase64);
        Bitmap cardBitmap;
        try {
            cardBitmap = renderCardBitmap(context, widgetCardPageModel, artwork, logo, widgetLayoutSpec);
        } finally {
            if (artwork != null) {
                artwork.recycle();
            }
            if (logo != null) {
                logo.recycle();
            }
        }
        String missingCodeNote = "";
        Bitmap barcodeBitmap;
        // Barcode areas under 32 dp tall skip encoding entirely and show the text note.
        if (codeHeightDp >= 32) {
            String codeFormat = widgetCardPageModel.codeFormat;
            int widthPx = MathKt.roundToInt(widgetLayoutSpec.codeWidthDp * density);
            int heightPx = MathKt.roundToInt(codeHeightDp * density);
            String code = StringsKt.trim(codeValue).toString();
            // Rendering requires 1 to 2048 characters, both pixel sizes from 1 to 2048 with at
            // most 1048576 pixels in total, and a finite positive density. NaN fails because every
            // comparison with it is false.
            BitMatrix matrix = null;
            // Masked codes (containing '*') are never rendered.
            if (code.length() != 0 && code.length() <= 2048 && StringsKt.indexOf(code, '*', 0, false) < 0 && widthPx >= 1 && heightPx >= 1
                    && widthPx <= 2048 && heightPx <= 2048
                    && (long) heightPx * widthPx <= 1048576L && Math.abs(density) <= Float.MAX_VALUE && !(density <= 0.0F)) {
                // An empty format falls back to CODE_128, while an unknown format produces no
                // barcode.
                String formatKey = StringsKt.trim(codeFormat).toString().toLowerCase(Locale.ROOT);
                BarcodeFormat barcodeFormat;
                switch (formatKey) {
                    case "code39":
                        barcodeFormat = BarcodeFormat.CODE_39;
                        break;
                    case "pdf417":
                        barcodeFormat = BarcodeFormat.PDF_417;
                        break;
                    case "":
                        barcodeFormat = BarcodeFormat.CODE_128;
                        break;
                    case "qr":
                        barcodeFormat = BarcodeFormat.QR_CODE;
                        break;
                    case "ean8":
                        barcodeFormat = BarcodeFormat.EAN_8;
                        break;
                    case "aztec":
                        barcodeFormat = BarcodeFormat.AZTEC;
                        break;
                    case "ean13":
                        barcodeFormat = BarcodeFormat.EAN_13;
                        break;
                    case "code128":
                        barcodeFormat = BarcodeFormat.CODE_128;
                        break;
                    default:
                        barcodeFormat = null;
                        break;
                }
                if (barcodeFormat != null) {
                    // Linear formats are scaled by width only and their bars fill the full height;
                    // the two-dimensional formats use square modules.
                    boolean linear = ArraysKt.toSet(new BarcodeFormat[]{BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                            BarcodeFormat.CODE_39, BarcodeFormat.CODE_128}).contains(barcodeFormat);
                    // Quiet-zone margin passed to the writer: 4 for QR, 2 for Aztec and PDF417,
                    // and 24 for the linear formats.
                    int margin;
                    switch (barcodeFormat) {
                        case QR_CODE:
                            margin = 4;
                            break;
                        case AZTEC:
                        case PDF_417:
                            margin = 2;
                            break;
                        default:
                            margin = 24;
                            break;
                    }
                    try {
                        MultiFormatWriter writer = new MultiFormatWriter();
                        Pair[] hints = new Pair[2];
                        hints[0] = new Pair(EncodeHintType.MARGIN, margin);
                        hints[1] = new Pair(EncodeHintType.CHARACTER_SET, "UTF-8");
                        // The 0×0 size request leaves scaling to this method, which enlarges each
                        // cell of the returned matrix by moduleSize below.
                        BitMatrix encoded = writer.encode(code, barcodeFormat, 0, 0, MapsKt.mapOf(hints));
                        int moduleSize;
                        if (linear) {
                            // Integer division drops any fraction. A 600 px area with 100 encoded
                            // columns gives 6 px modules; for QR, 300×300 px and a 29-cell matrix
                            // give 10 px.
                            moduleSize = widthPx / encoded.getWidth();
                        } else {
                            moduleSize = Math.min(widthPx / encoded.getWidth(), heightPx / encoded.getHeight());
                        }
                        // Module size and bar height in millimetres, so the code stays scannable.
                        float moduleMm = moduleSize / density * 0.15875F;
                        // Example at density 3: a 6 px module is 2 dp, and 2 × 0.15875 is 0.3175,
                        // above the 0.15 minimum for linear codes. QR and Aztec need 0.2.
                        float minModuleMm = barcodeFormat != BarcodeFormat.QR_CODE && barcodeFormat != BarcodeFormat.AZTEC ? 0.15F : 0.2F;
                        // A code is rejected when modules are under 2 px, below the minimum size,
                        // or, for linear codes, when the height converts to less than 5.0. A 150
                        // px bar at density 3 converts to about 7.94 and passes.
                        if (!(moduleSize < 2 || moduleMm < minModuleMm || linear && heightPx / density * 0.15875F < 5.0F)) {
                            int encodedWidth = encoded.getWidth();
                            int encodedHeight = encoded.getHeight();
                            int barHeight = linear ? heightPx : encodedHeight * moduleSize;
                            // The offsets centre the code. A 29-cell QR at 10 px uses 290 of 300
                            // px, so it starts 5 px in from the left and top.
                            int left = (widthPx - encodedWidth * moduleSize) / 2;
                            int top = (heightPx - barHeight) / 2;
                            BitMatrix scaled = new BitMatrix(widthPx, heightPx);
                            for (int row = 0; row < encodedHeight; row++) {
                                int rowWidth = encoded.getWidth();
                                for (int column = 0; column < rowWidth; column++) {
                                    if (encoded.get(column, row)) {
                                        int x = column * moduleSize + left;
                                        int y;
                                        if (linear) {
                                            y = 0;
                                        } else {
                                            y = row * moduleSize + top;
                                        }
                                        // Each set cell becomes a moduleSize square, or for linear
                                        // codes a full-height bar starting at the top row.
                                        scaled.setRegion(x, y, moduleSize, linear ? heightPx : moduleSize);
                                    }
                                }
                            }
                            matrix = scaled;
                        }
                    } catch (IllegalArgumentException | WriterException e) {
                        matrix = null;
                    }
                }
            }
            if (matrix != null) {
                int pixelCount = widthPx * heightPx;
                int[] pixels = new int[pixelCount];
                // Pixels are filled row by row: with widthPx 600, index 1205 is x 5, y 2. Set
                // cells become opaque black and the others transparent.
                for (int index = 0; index < pixelCount; index++) {
                    pixels[index] = matrix.get(index % widthPx, index / widthPx) ? Color.BLACK : 0;
                }
                barcodeBitmap = Bitmap.createBitmap(pixels, widthPx, heightPx, Bitmap.Config.ARGB_8888);
            } else {
                barcodeBitmap = null;
            }
        } else {
            barcodeBitmap = null;
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), 2131492893);
        remoteViews.setTextViewText(2131296514, title);
        remoteViews.setViewVisibility(2131296514, View.GONE);
        remoteViews.setTextViewText(2131296513, subtitle);
        // Subtitle visibility follows the layout spec's showSubtitle, not whether the subtitle
        // text is blank.
        remoteViews.setViewVisibility(2131296513, widgetLayoutSpec.showSubtitle ? View.VISIBLE : View.GONE);
        remoteViews.setInt(2131296510, "setMinimumHeight", MathKt.roundToInt(widgetLayoutSpec.headerHeightDp * density));
        int padding = MathKt.roundToInt(8 * density);
        remoteViews.setViewPadding(2131296508, padding, padding, padding, padding);
        remoteViews.setViewVisibility(2131296511, highlighted ? View.VISIBLE : View.GONE);
        String highlightLabel;
        if (highlighted) {
            highlightLabel = context.getString(2131755054);
        } else {
            highlightLabel = "";
        }
        List labels = CollectionsKt.listOf(highlightLabel);
        String formatLabel = widgetCardPageModel.codeCaption;
        String pageLabel = widgetCardPageModel.indicator;
        int codeUnavailableRes = 2131755055;
        // The missing-code note joins the content description only when no barcode was produced.
        if (barcodeBitmap == null) {
            missingCodeNote = context.getString(2131755055);
        }
        // The content description lists the highlight label, title, subtitle, format caption, page
        // label and missing-code note, dropping blanks and repeats. A page that is not highlighted
        // might read "Shop. QR. 2/3".
        List parts = CollectionsKt.plus(labels, ArraysKt.asList(new String[]{title, subtitle, formatLabel, pageLabel, missingCodeNote}));
        ArrayList visibleParts = new ArrayList<>();
        int size = parts.size();
        for (int index = 0; index < size; index++) {
            Object part = parts.get(index);
            if (!StringsKt.isBlank((String) part)) {
                visibleParts.add(part);
            }
        }
        remoteViews.setContentDescription(2131296512, CollectionsKt.joinToString(CollectionsKt.distinct(visibleParts), ". ", "", "", -1, "...", null));
        remoteViews.setImageViewBitmap(2131296506, cardBitmap);
        remoteViews.setViewVisibility(2131296508, View.VISIBLE);
        // Exactly one of the barcode image and the text note is visible, depending on whether a
        // barcode bitmap exists.
        remoteViews.setViewVisibility(2131296507, barcodeBitmap == null ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(2131296509, barcodeBitmap == null ? View.VISIBLE : View.GONE);
        // The note uses a separate text when the code contains '*', the same marker that blocks
        // rendering above.
        remoteViews.setTextViewText(2131296509, context.getString(StringsKt.indexOf(codeValue, '*', 0, false) >= 0 ? 2131755064 : codeUnavailableRes));
        if (barcodeBitmap != null) {
            // Giving the bitmap the display's density makes the view treat it as drawn for this
            // screen, so the pixel-exact bars are not rescaled.
            barcodeBitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
            remoteViews.setImageViewBitmap(2131296507, barcodeBitmap);
        }
        // Without z the page itself gets no click action.
        if (z) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(widgetCardPageModel.deepLinkUri));
            intent.setPackage(context.getPackageName());
            intent.addFlags(335544320);
            remoteViews.setOnClickPendingIntent(2131296512, PendingIntent.getActivity(context, appWidgetId, intent, 201326592));
        }
        return remoteViews;
    }

    /**
     * Falls back to the default title when the list gives no name or the name fails the StringsKt.isBlank
     * check.
     */
    public static String firstMerchantName(Context context, List list) {
        String merchantName = (String) CollectionsKt.firstOrNull(list);
        if (merchantName != null) {
            if (StringsKt.isBlank(merchantName)) {
                merchantName = null;
            }
            if (merchantName != null) {
                return merchantName;
            }
        }
        return context.getString(2131755053);
    }

    /**
     * Reconciles the stored entered-branch ids with the active geofence entries at time now. A
     * branch stays entered only if at least one of its card ids has an entry in
     * activeGeofenceDeadlines. If any branch drops out, the reduced set is saved. Geofences are
     * refreshed when a branch dropped out or when a matched entry's value is within 900000 ms of
     * now. With no entered branches or no stored geofence list, nothing happens.
     */
    public static void syncWidgetState(Context context, long now) {
        WidgetGeofenceStore store = WidgetGeofenceStore.geofences;
        Set activeScopes = store.enteredBranchIds(context);
        if (!activeScopes.isEmpty()) {
            WidgetGeofenceList widgetGeofenceList = store.loadGeofenceList(context);
            if (widgetGeofenceList != null) {
                // Maps each branch id to its card ids; when a branch id repeats, the last entry's
                // list wins.
                Iterable branches = widgetGeofenceList.branches;
                int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(branches, 10));
                LinkedHashMap keysByBranch = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
                for (WidgetGeofenceBranch widgetGeofenceBranch : (Iterable<WidgetGeofenceBranch>) branches) {
                    keysByBranch.put(widgetGeofenceBranch.branchId, widgetGeofenceBranch.cardIds);
                }
                LinkedHashMap freshEntries = WidgetGeofenceStore.nearbyOrders.activeGeofenceDeadlines(context, now);
                LinkedHashSet matchedScopes = new LinkedHashSet<>();
                for (Object scope : activeScopes) {
                    List keys = (List) keysByBranch.get((String) scope);
                    if (keys == null) {
                        keys = CollectionsKt.emptyList();
                    }
                    // A branch missing from the list, or one with no card ids, can never match and
                    // so is dropped.
                    if (keys.isEmpty()) {
                        continue;
                    }
                    for (Object key : keys) {
                        if (freshEntries.containsKey((String) key)) {
                            matchedScopes.add(scope);
                            break;
                        }
                    }
                }
                boolean needsRestore = true;
                if (matchedScopes.size() == activeScopes.size()) {
                    needsRestore = false;
                    // Restore when any matched entry falls within 15 minutes of now or earlier.
                    outer:
                    for (Object scope : matchedScopes) {
                        List keys = (List) keysByBranch.get((String) scope);
                        if (keys == null) {
                            keys = CollectionsKt.emptyList();
                        }
                        for (Object key : keys) {
                            Long enteredAt = (Long) freshEntries.get((String) key);
                            // Example: with now at 1,000,000 and a value of 1,800,000, subtracting
                            // 900000 gives 900,000, which is not after now, so geofences are
                            // refreshed. A value of 2,000,000 would not trigger this.
                            if (enteredAt != null && enteredAt - 900000L <= now) {
                                needsRestore = true;
                                break outer;
                            }
                        }
                    }
                }
                // Saving happens only when some branch dropped out, and in that case needsRestore
                // is still true, so a refresh follows.
                if (matchedScopes.size() != activeScopes.size()) {
                    store.saveEnteredBranchIds(context, matchedScopes);
                }
                if (needsRestore) {
                    store.refreshGeofences(context);
                }
            }
        }
    }

    /**
     * Removes card data that the access levels do not allow and returns the edited JSON. Cards
     * that are neither owned nor shared get an empty codeValue, and visuals for cards that are not
     * owned lose maskedNumber. The balance survives only when there is exactly one card and it is
     * owned. Otherwise balance is removed, and for balanceSnapshot the render.value and
     * render.footer overrides are removed too. Throws JSONException when raw is not a JSON object.
     */
    public static String sanitizeWidgetJson(String raw) throws JSONException {
        JSONObject jSONObject = new JSONObject(raw);
        JSONArray cards = jSONObject.optJSONArray("cards");
        int length = cards != null ? cards.length() : 0;
        for (int index = 0; index < length; index++) {
            if (cards != null) {
                JSONObject card = cards.optJSONObject(index);
                if (card != null) {
                    String cardId = card.optString("cardId");
                    // The edits change objects inside the parsed tree, so they appear in the
                    // string returned at the end.
                    if (!isCardAccessible(jSONObject, cardId)) {
                        card.put("codeValue", "");
                    }
                }
            }
        }
        JSONObject metadata = jSONObject.optJSONObject("metadata");
        JSONArray visualCards;
        if (metadata != null) {
            visualCards = metadata.optJSONArray("pelsatec.widget.visual.cards");
        } else {
            visualCards = null;
        }
        int visualCount = visualCards != null ? visualCards.length() : 0;
        for (int index = 0; index < visualCount; index++) {
            if (visualCards != null) {
                JSONObject visual = visualCards.optJSONObject(index);
                if (visual != null) {
                    String cardId = visual.optString("cardId");
                    if (!isCardOwned(jSONObject, cardId)) {
                        visual.remove("maskedNumber");
                    }
                }
            }
        }
        // Example: one card with access "owned" returns here with its balance intact. A single
        // "shared" card, or two owned cards, fall through and lose the balance.
        if (cards != null && cards.length() == 1) {
            JSONObject firstCard = cards.optJSONObject(0);
            String firstCardId = null;
            if (firstCard != null) {
                firstCardId = firstCard.optString("cardId");
            }
            if (isCardOwned(jSONObject, firstCardId != null ? firstCardId : "")) {
                return jSONObject.toString();
            }
        }
        jSONObject.remove("balance");
        if (Intrinsics.areEqual(jSONObject.optString("type"), "balanceSnapshot")) {
            if (metadata != null) {
                metadata.remove("render.value");
            }
            if (metadata != null) {
                metadata.remove("render.footer");
            }
        }
        return jSONObject.toString();
    }

    /**
     * Looks up every widget id registered for the app's widget provider class and updates each
     * through updateWidget, passing the same z.
     */
    public static void updateAllWidgets(Context context, boolean z) {
        AppWidgetManager appWidgetManagerInstance = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManagerInstance.getAppWidgetIds(new ComponentName(context, PelsatecAppWidgetProvider.class));
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManagerInstance, appWidgetId, z);
        }
    }
}
