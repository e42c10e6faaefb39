/*
 * Reads the Flutter app's session from "FlutterSharedPreferences" to decide whether native widget
 * code may show account data, and deletes stored widget entries. readSessionActor decrypts and
 * parses the session actor; getSessionState applies every admission rule to it and turns any
 * failure into SessionAdmission.closedAdmission, and getActiveUserId and getAccessState read their
 * answers from that result. The clear methods select keys by prefix or by matchesPrefKey and
 * remove them in one committed edit.
 */
package app.widget;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

import util.HashUtils;

public final class SessionPrefs {
    public static final SessionPrefs INSTANCE = new SessionPrefs();
    /**
     * Cipher used by readSessionActor to decrypt the stored session actor.
     */
    public static final WidgetCipher prefsHelper = new WidgetCipher();

    /**
     * Returns the admitted user id only when the session barrier is OPEN, else null.
     */
    public static String getActiveUserId(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SessionAdmission sessionState = getSessionState(context);
        String str = null;
        SessionAdmission sessionAdmission = sessionState.barrier == BarrierState.OPEN ? sessionState : null;
        if (sessionAdmission != null) {
            str = sessionAdmission.authUserId;
        }
        return str;
    }

    /**
     * A projection is valid when projection_owner is an object with version 1, kind "wallet", the
     * same auth_user_id as the actor, non-empty string app_id, journal_key and owner, and a
     * non-negative whole-number epoch. Because areEqual uses equals, version must parse as Integer
     * 1 and epoch as Integer or Long: epoch 5 passes, while "5" or 5.5 fails.
     */
    public static boolean isValidProjection(JSONObject jSONObject) {
        Object objOpt = jSONObject.opt("projection_owner");
        JSONObject jSONObject2 = objOpt instanceof JSONObject ? (JSONObject) objOpt : null;
        if (jSONObject2 == null) {
            return false;
        }
        Object objOpt2 = jSONObject2.opt("epoch");
        if (!Intrinsics.areEqual(jSONObject2.opt("version"), 1) || !Intrinsics.areEqual(jSONObject2.opt("kind"), "wallet") || !Intrinsics.areEqual(jSONObject2.opt("auth_user_id"), jSONObject.opt("auth_user_id"))) {
            return false;
        }
        for (String str : CollectionsKt.listOf("app_id", "journal_key", "owner")) {
            Object objOpt3 = jSONObject2.opt(str);
            String str2 = objOpt3 instanceof String ? (String) objOpt3 : null;
            if (str2 == null || str2.length() <= 0) {
                return false;
            }
        }
        return ((objOpt2 instanceof Integer) || (objOpt2 instanceof Long)) && ((Number) objOpt2).longValue() >= 0L;
    }

    /**
     * A key matches either the exact prefixed form or any key starting with "flutter." plus
     * entityType and ending with "." plus instanceId. For entityType "pelsatec.widget_payload."
     * and instanceId "42", "flutter.pelsatec.widget_payload.v2.42" matches, but
     * "flutter.pelsatec.widget_payload.142" does not, because its ending is ".142".
     */
    public static boolean matchesPrefKey(String key, String entityType, String instanceId) {
        String strPrefixedKey = HashUtils.prefixedKey("flutter.", entityType, instanceId);
        String strConcat = "flutter.".concat(entityType);
        return key.equals(strPrefixedKey) || (StringsKt.startsWith(key, strConcat, false) && StringsKt.endsWith(key, "." + instanceId, false));
    }

    /**
     * OPEN when projection_ready is exactly true or the owner's seal is "read"; any other
     * combination, including a missing owner, yields ACCESS_SEAL.
     */
    public static BarrierState resolveAccessState(JSONObject jSONObject) {
        if (Intrinsics.areEqual(jSONObject.opt("projection_ready"), Boolean.TRUE)) {
            return BarrierState.OPEN;
        }
        Object objOpt = jSONObject.opt("projection_owner");
        JSONObject owner = objOpt instanceof JSONObject ? (JSONObject) objOpt : null;
        return Intrinsics.areEqual(owner != null ? owner.opt("seal") : null, "read") ? BarrierState.OPEN : BarrierState.ACCESS_SEAL;
    }

    /**
     * Returns null when nothing is stored, when the stored text is not recognized as encrypted (a
     * plaintext value is never parsed), or when decryption gives null; malformed JSON throws
     * JSONException to the caller.
     */
    public static JSONObject readSessionActor(Context context) throws JSONException {
        String string;
        SharedPreferences sharedPreferences = context.getSharedPreferences("FlutterSharedPreferences", 0);
        String string2 = sharedPreferences.getString("flutter.pelsatec.session_actor.v1", null);
        if (string2 == null) {
            string = null;
        } else {
            KeystoreCipher widgetCipher = prefsHelper;
            String str = "pelsatec.session_actor.v1";
            if (!widgetCipher.isEncrypted(string2)) {
                str = null;
            }
            string = str == null ? null : widgetCipher.decrypt(str, string2);
        }
        return string == null ? null : new JSONObject(string);
    }

    public static void clearWidgetState(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences("FlutterSharedPreferences", 0);
        ArrayList arrayList = new ArrayList();
        for (Object obj : sharedPreferences.getAll().keySet()) {
            String str = (String) obj;
            Intrinsics.checkNotNull(str);
            // Wallet snapshots are cleared here for all instances, whereas clearWidgetInstance
            // leaves them.
            if (StringsKt.startsWith(str, "flutter.pelsatec.widget_payload.", false) || StringsKt.startsWith(str, "flutter.pelsatec.widget_instance_config.", false) || StringsKt.startsWith(str, "flutter.pelsatec.widget_wallet_snapshot.", false)) {
                arrayList.add(obj);
            }
        }
        // Keys are collected first and removed through one editor; commit is synchronous and a
        // failed write throws.
        SharedPreferences.Editor editorEdit = sharedPreferences.edit();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            editorEdit.remove((String) it.next());
        }
        if (!editorEdit.commit()) {
            throw new IllegalStateException("Flutter widget state could not be removed");
        }
    }

    public static void clearWidgetInstance(Context context, String instanceId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(instanceId, "instanceId");
        SharedPreferences sharedPreferences = context.getSharedPreferences("FlutterSharedPreferences", 0);
        ArrayList arrayList = new ArrayList();
        for (Object obj : sharedPreferences.getAll().keySet()) {
            String key = (String) obj;
            Intrinsics.checkNotNull(key);
            // Only payload and instance-config keys for this instance are removed, using
            // matchesPrefKey's exact or prefix-and-suffix match.
            if (matchesPrefKey(key, "pelsatec.widget_payload.", instanceId) || matchesPrefKey(key, "pelsatec.widget_instance_config.", instanceId)) {
                arrayList.add(obj);
            }
        }
        SharedPreferences.Editor editorEdit = sharedPreferences.edit();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            editorEdit.remove((String) it.next());
        }
        if (!editorEdit.commit()) {
            throw new IllegalStateException("Flutter widget state could not be removed");
        }
    }

    /**
     * Reads auth_user_id straight from the actor without the admission checks of getSessionState;
     * a missing, non-string or blank id, or any exception, gives null.
     */
    public static String getAuthUserId(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Object result = null;
        try {
            JSONObject actor = readSessionActor(context);
            Object objOpt = actor != null ? actor.opt("auth_user_id") : null;
            String str = objOpt instanceof String ? (String) objOpt : null;
            if (str != null) {
                if (StringsKt.isBlank(str)) {
                    str = null;
                }
                result = str;
            }
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        return (String) (result instanceof Result.Failure ? null : result);
    }

    public static SessionAdmission getSessionState(Context context) {
        Object closed;
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("FlutterSharedPreferences", 0);
            String str = null;
            // The mere presence of the pending sign-out key closes the session, whatever its
            // value.
            if (sharedPreferences.contains("flutter.pelsatec.pending_sign_out.v1")) {
                closed = SessionAdmission.closedAdmission;
            } else {
                JSONObject actor = readSessionActor(context);
                if (actor == null) {
                    closed = SessionAdmission.closedAdmission;
                } else {
                    Object objOpt = actor.opt("auth_user_id");
                    String str2 = objOpt instanceof String ? (String) objOpt : null;
                    if (str2 != null) {
                        if (StringsKt.isBlank(str2)) {
                            str2 = null;
                        }
                        str = str2;
                    }
                    // Admission needs a non-blank id, version exactly Integer 3, is_released
                    // exactly true and a valid projection; failing any of them closes the session.
                    if (str == null || !Intrinsics.areEqual(actor.opt("version"), 3) || !Intrinsics.areEqual(actor.opt("is_released"), Boolean.TRUE) || !isValidProjection(actor)) {
                        closed = SessionAdmission.closedAdmission;
                    } else {
                        KeystoreCipher keystoreCipher = AuthSessionStorage.sessionCipher;
                        // The auth session check comes last; only when it passes is the barrier
                        // taken from resolveAccessState, paired with the actor's id.
                        closed = WidgetGeofenceStore.hasValidAuthSession(sharedPreferences, actor) ? new SessionAdmission(resolveAccessState(actor), str) : SessionAdmission.closedAdmission;
                    }
                }
            }
        } catch (Throwable th) {
            // Any throwable, including decryption or JSON failures, is captured and mapped to
            // closedAdmission below, so callers never see an exception.
            closed = ResultKt.createFailure(th);
        }
        return (SessionAdmission) (closed instanceof Result.Failure ? SessionAdmission.closedAdmission : closed);
    }

    public static BarrierState getAccessState(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return getSessionState(context).barrier;
    }
}
