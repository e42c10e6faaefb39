/*
 * Drives the home-screen widget provider with update, options, package-replaced, delete and alarm
 * broadcasts, then inspects what each widget shows. That means its state, hidden views, view texts
 * and the pages of its card stack. homeScreen builds the common start: a signed-in user, widgets 5
 * and 6, and the two-card instance bound to 5. Tests then change nearby cards, session data,
 * payload times or sizes and redraw. The HomeWidget log shows the drawing decisions: its publish
 * lines count redraws and its defer lines name deferrals. Native graphics mode lets the card art
 * bitmap be read pixel by pixel.
 */
package com.pelsatec.pelsatec_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** The home-screen card widget draws, stacks, resizes and cleans up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest extends NotificationScriptTest {
    static final String WIDGETS = "com.pelsatec/widgets";
    static final String PROVIDER = "PelsatecAppWidgetProvider";
    static final String USER = "3f1c2a9e-8b7d-4c6e-9a5f-1d2e3f4a5b6c";

    /** A multiCard payload: Bakery Sol (red to yellow) and Cafe Luna (navy to blue), both with codes. */
    static JSONObject payload(String updatedAt, int staleAfterMinutes) throws Exception {
        // With staleAfterMinutes 0 this updatedAt still draws cards, with 60 it draws stale. The
        // visual metadata gives each card a family label and two brand colours.
        return json("{'type':'multiCard','widgetId':'home-1','updatedAt':'" + updatedAt + "','cards':["
                + "{'cardId':'card-1','merchantDisplayName':'Bakery Sol','codeValue':'4006381333931','codeFormat':'ean13'},"
                + "{'cardId':'card-2','merchantDisplayName':'Cafe Luna','codeValue':'88421907','codeFormat':'code128'}],"
                + "'metadata':{'pelsatec.widget.visual.cards':[{'cardId':'card-1','familyLabel':'Food','brandPrimaryHex':'#FF0000','brandAccentHex':'#FFFF00'},"
                + "{'cardId':'card-2','familyLabel':'Coffee','brandPrimaryHex':'#000080','brandAccentHex':'#0000FF'}],"
                + "'pelsatec.widget.access.cards':{'card-1':'owned','card-2':'shared'},'render.staleAfterMinutes':" + staleAfterMinutes + ",'render.staleValue':'Sync needed'}}");
    }

    private void sync(String instanceId, int widgetId, JSONObject payload) throws Exception {
        // configJson is empty and the owner is always USER, so these syncs match the signed-in
        // session.
        JSONObject args = new JSONObject().put("instanceId", instanceId).put("appWidgetId", widgetId).put("ownerAuthUserId", USER)
                .put("configJson", "{}").put("payloadJson", payload.toString());
        // has("reply") passes for a null reply and fails only when the step holds an error
        // instead.
        assertTrue(call(WIDGETS, "syncWidget", args).has("reply"));
    }

    /** Signed in, widgets 5 and 6 on the home screen, the two cards synced to widget 5, one update. */
    private void homeScreen() throws Exception {
        signIn(USER);
        step("{'addWidget':5}");
        // Widget 6 is never synced here, so the update draws it as setup.
        step("{'addWidget':6}");
        sync("home-1", 5, payload("2024-05-01T08:00:00Z", 0));
        update(5, 6);
    }

    private void update(int... ids) throws Exception {
        // Sends APPWIDGET_UPDATE with the ids in appWidgetIds.
        step(new JSONObject().put("broadcast", PROVIDER).put("action", "android.appwidget.action.APPWIDGET_UPDATE").put("extras", new JSONObject().put("appWidgetIds", new JSONArray(ids))));
    }

    private void resize(int id, int widthDp, int heightDp) throws Exception {
        // Min and max are equal so the widget has exactly one size to test against the card
        // minimum.
        JSONObject options = new JSONObject().put("appWidgetMinWidth", widthDp).put("appWidgetMaxWidth", widthDp).put("appWidgetMinHeight", heightDp).put("appWidgetMaxHeight", heightDp);
        step(new JSONObject().put("broadcast", PROVIDER).put("action", "android.appwidget.action.APPWIDGET_UPDATE_OPTIONS")
                .put("extras", new JSONObject().put("appWidgetId", id).put("appWidgetOptions", options)));
    }

    private JSONObject show(int id) throws Exception {
        return step("{'show':'widget','id':" + id + "}");
    }

    private String text(int resId) {
        return runner.context.getString(resId);
    }

    private static String views(JSONObject shown, String name) throws Exception {
        return shown.getJSONObject("views").get(name).toString();
    }

    // J1: update, options change and package replaced draw each widget through the publishing gate.

    @Test
    public void updateDrawsTheCardStackTheInlineCardAndTheSetUpView() throws Exception {
        homeScreen();
        JSONObject cards = show(5);
        assertEquals("card", cards.getString("state"));
        // With a stack shown, the panel and the inline card host are hidden.
        assertEquals("[\"widget_panel\",\"widget_card_host\"]", cards.getJSONArray("hidden").toString());
        // The stack has one page per card of the payload.
        assertEquals(2, cards.getJSONArray("stack").length());
        JSONObject setUp = show(6);
        assertEquals("setup", setUp.getString("state"));
        assertEquals(text(R.string.widget_value_choose_cards), views(setUp, "widget_value"));
        assertEquals(text(R.string.widget_footer_setup), views(setUp, "widget_footer"));
        // One card is drawn inline: its bitmap and barcode in the card host, no stack.
        JSONObject one = payload("2024-05-01T08:00:00Z", 0);
        // Dropping the second card and switching to favoriteCard gives widget 6 a one-card
        // payload.
        one.getJSONArray("cards").remove(1);
        sync("home-2", 6, one.put("type", "favoriteCard"));
        JSONObject inline = show(6);
        assertEquals("card", inline.getString("state"));
        assertEquals("true", views(inline, "widget_page_barcode"));
        assertEquals("true", views(inline, "widget_page_art"));
        // The inline layout hides the stack.
        assertTrue(inline.getJSONArray("hidden").toString().contains("widget_card_stack"));
        // After an app update every widget of the provider is redrawn, also one never drawn yet.
        step("{'addWidget':7}");
        // A widget added but never updated has no views recorded.
        assertTrue(show(7).isNull("views"));
        // MY_PACKAGE_REPLACED redraws every widget of the provider, widget 7 included.
        step("{'broadcast':'" + PROVIDER + "','action':'android.intent.action.MY_PACKAGE_REPLACED'}");
        assertEquals("setup", show(7).getString("state"));
    }

    // J2: the stack service serves one page per card: indicator, nearby badge, tint and deep link.

    @Test
    public void stackServiceServesOnePagePerCardNearbyFirst() throws Exception {
        homeScreen();
        JSONArray pages = show(5).getJSONArray("stack");
        // Without nearby cards the pages follow payload order, so card-1 leads; the link carries
        // card id and instance id.
        assertEquals("pelsatec://widget/card/card-1?instanceId=home-1", pages.getJSONObject(0).getString("link"));
        assertEquals("1/2", views(pages.getJSONObject(0), "widget_stack_item_indicator"));
        // The page subtitle is the card's familyLabel from the visual metadata.
        assertEquals("Food", views(pages.getJSONObject(0), "widget_page_subtitle"));
        assertTrue(pages.getJSONObject(0).getJSONArray("hidden").toString().contains("widget_stack_item_nearby"));
        // Marking card-2 nearby moves it to the first page and shows its badge.
        call(WIDGETS, "setNearbyCards", json("{'cardIds':['card-2'],'deadlineMillis':4102444800000}"));
        pages = show(5).getJSONArray("stack");
        JSONObject first = pages.getJSONObject(0);
        assertEquals("pelsatec://widget/card/card-2?instanceId=home-1", first.getString("link"));
        assertEquals(text(R.string.widget_nearby), views(first, "widget_stack_item_nearby"));
        assertEquals("true", views(first, "widget_page_barcode"));
        // The indicator follows the new order: card-1 is now page 2 of 2.
        assertEquals("2/2", views(pages.getJSONObject(1), "widget_stack_item_indicator"));
        // The peek behind a page is tinted with the next card's brand colour.
        ImageView peek = runner.stackPages(5).get(0).findViewById(R.id.widget_stack_item_peek);
        // The first page now shows card-2, and its peek is tinted with card-1's brand primary
        // #FF0000, the card after it.
        assertEquals(Color.RED, ((PorterDuffColorFilter) peek.getColorFilter()).getColor());
    }

    // J3: removing a widget drops its binding, its instance's files and session data, its nearby entry.

    @Test
    public void deletingAWidgetRemovesItsInstance() throws Exception {
        homeScreen();
        sync("home-2", 6, payload("2024-05-01T08:00:00Z", 0));
        call(WIDGETS, "setNearbyCards", json("{'cardIds':['card-2'],'deadlineMillis':4102444800000}"));
        // Seeds the Dart-side payload and owner config of home-1 so the delete can be seen
        // removing them.
        step("{'prefs':'FlutterSharedPreferences','put':{'flutter.pelsatec.widget_payload.home-1':'p','flutter.pelsatec.widget_instance_config." + USER + ".home-1':'c'}}");
        android.content.Context context = runner.context;
        // Setting nearby cards stored an entry for widget 5 in pelsatec_widget_stack.
        assertTrue(context.getSharedPreferences("pelsatec_widget_stack", 0).contains("nearby.5"));
        step("{'broadcast':'" + PROVIDER + "','action':'android.appwidget.action.APPWIDGET_DELETED','extras':{'appWidgetId':5}}");
        // After widget 5 is deleted only home-2's files remain.
        assertEquals("[\"home-2.config.json\",\"home-2.payload.json\"]", step("{'show':'files','dir':'widgets'}").getJSONArray("names").toString());
        // Widget 5's binding, its nearby entry and both Dart-side entries of home-1 must all be
        // gone.
        assertFalse(context.getSharedPreferences("pelsatec_widget_bridge", 0).contains("app_widget_instance.5"));
        assertFalse(context.getSharedPreferences("pelsatec_widget_stack", 0).contains("nearby.5"));
        SharedPreferences flutter = context.getSharedPreferences("FlutterSharedPreferences", 0);
        assertFalse(flutter.contains("flutter.pelsatec.widget_payload.home-1"));
        assertFalse(flutter.contains("flutter.pelsatec.widget_instance_config." + USER + ".home-1"));
        update(6);
        // Widget 6 and its instance are unaffected by the delete.
        assertEquals("card", show(6).getString("state"));
    }

    // J5: the deadline alarm re-checks the nearby cards, redraws and re-arms (nothing left: cancelled).

    @Test
    public void deadlineAlarmRedrawsAndReArms() throws Exception {
        homeScreen();
        // A deadline 1.5 s ahead is short enough to wait out in the test.
        long deadline = System.currentTimeMillis() + 1500;
        call(WIDGETS, "setNearbyCards", new JSONObject().put("cardIds", new JSONArray().put("card-2")).put("deadlineMillis", deadline));
        // One alarm is armed exactly at the deadline.
        assertEquals("[{\"type\":1,\"triggerAtMillis\":" + deadline + "}]", step("{'show':'alarms'}").getJSONArray("alarms").toString());
        assertEquals("pelsatec://widget/card/card-2?instanceId=home-1", show(5).getJSONArray("stack").getJSONObject(0).getString("link"));
        // Sleeps until 50 ms past the deadline so the receiver finds it expired; max keeps the
        // sleep from going negative.
        Thread.sleep(Math.max(0, deadline - System.currentTimeMillis() + 50));
        // Publish lines are counted before the broadcast so exactly one redraw can be detected.
        int published = publishes(5);
        assertTrue(step("{'broadcast':'PelsatecWidgetNearbyDeadlineReceiver'}").getBoolean("finished"));
        assertEquals(published + 1, publishes(5));
        // With no nearby card left, no alarm is re-armed.
        assertEquals("[]", step("{'show':'alarms'}").getJSONArray("alarms").toString());
        JSONObject first = show(5).getJSONArray("stack").getJSONObject(0);
        // card-2 is back in its payload place, so card-1 leads again without a badge.
        assertEquals("pelsatec://widget/card/card-1?instanceId=home-1", first.getString("link"));
        assertTrue(first.getJSONArray("hidden").toString().contains("widget_stack_item_nearby"));
    }

    // Rules.

    @Test
    public void sessionGateOpenSealedAndClosed() throws Exception {
        homeScreen();
        assertEquals("card", show(5).getString("state"));
        // Sealed (projection not ready, no read seal): a routine update of a drawn, bound widget is deferred.
        putActor(USER, false, "pending");
        update(5, 6);
        assertEquals("card", show(5).getString("state"));
        // Widget 5 keeps the card it already showed, and the log records the deferral with its
        // reason.
        assertTrue(lastLog(), lastLog().startsWith("defer id=5 reason=access_seal"));
        // A direct redraw under the seal shows no cards.
        call(WIDGETS, "setNearbyCards", json("{'cardIds':['card-2'],'deadlineMillis':4102444800000}"));
        // setNearbyCards redraws directly, and under the seal the widget shows locked with no
        // cards.
        assertEquals("locked", show(5).getString("state"));
        // A plain (unencrypted) actor counts as no session: closed.
        putActor(USER, true, "read");
        update(5, 6);
        // After putActor with read access, the update draws the cards again.
        assertEquals("card", show(5).getString("state"));
        // Storing an empty object as the session actor closes the gate: widget 5 draws locked and
        // the unbound widget 6 asks to sign in.
        step("{'prefs':'FlutterSharedPreferences','put':{'flutter.pelsatec.session_actor.v1':'{}'}}");
        update(5, 6);
        JSONObject locked = show(5);
        assertEquals("locked", locked.getString("state"));
        assertEquals(text(R.string.widget_value_locked), views(locked, "widget_value"));
        assertEquals(text(R.string.widget_value_sign_in), views(show(6), "widget_value"));
    }

    private int publishes(int id) {
        // The space after the id keeps id=5 from also matching ids such as 50.
        return (int) ShadowLog.getLogsForTag("HomeWidget").stream().filter(log -> log.msg.startsWith("publish id=" + id + " ")).count();
    }

    private String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HomeWidget");
        // Returns the newest HomeWidget message; the list must not be empty.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void staleCardsShowTheStaleTextsAndNoCards() throws Exception {
        homeScreen();
        // Re-syncing with 60 minutes lets the old updatedAt expire.
        sync("home-1", 5, payload("2024-05-01T08:00:00Z", 60));
        JSONObject stale = show(5);
        assertEquals("stale", stale.getString("state"));
        assertEquals("Sync needed", views(stale, "widget_value"));
        assertEquals(text(R.string.widget_app_title), views(stale, "widget_title"));
        // A stale widget has no stack; it shows the payload's staleValue under the app title.
        assertTrue(stale.isNull("stack"));
        assertTrue(lastLog().contains("state=stale why=expired"));
        // A payload stamped in the future is not fresh either.
        sync("home-1", 5, payload("2099-01-01T00:00:00Z", 0));
        // Even with staleAfterMinutes 0, an updatedAt in the future draws stale, logged as
        // why=future.
        assertEquals("stale", show(5).getString("state"));
        assertTrue(lastLog().contains("why=future"));
    }

    @Test
    public void cardsNeedACardOfAtLeast288By180Dp() throws Exception {
        homeScreen();
        // 288 by 180 dp still draws cards; one dp less in width, or in height, gives the resize
        // state.
        resize(5, 288, 180);
        assertEquals("card", show(5).getString("state"));
        resize(5, 287, 180);
        JSONObject small = show(5);
        assertEquals("resize", small.getString("state"));
        // The resize state puts the too-small message in the title.
        assertEquals(text(R.string.widget_too_small), views(small, "widget_title"));
        resize(5, 400, 179);
        assertEquals("resize", show(5).getString("state"));
    }

    @Test
    public void cardGradientRunsFromBrandPrimaryToBrandAccent() throws Exception {
        homeScreen();
        View page = runner.stackPages(5).get(0);
        Bitmap art = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.widget_page_art)).getDrawable()).getBitmap();
        // Bakery Sol: #FF0000 at the top-left corner, #FFFF00 at the bottom-right one.
        int start = art.getPixel(0, 0);
        // Per the comment above, (479, 299) is the bottom-right pixel, opposite (0, 0).
        int end = art.getPixel(479, 299);
        assertEquals(255, Color.red(start));
        // The bounds below 5 and above 250 leave a few units for gradient rounding at each end.
        assertTrue(Color.green(start) < 5);
        assertEquals(255, Color.red(end));
        assertTrue(Color.green(end) > 250);
    }
}
