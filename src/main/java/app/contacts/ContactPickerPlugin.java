/*
 * Lets Dart code ask, over a method channel, for one phone number or email address chosen in the
 * system contact picker, answered as a map of display_name, kind and value. onMethodCall builds
 * the picker Intent (PICK_CONTACTS on SDK 37 and later, otherwise ACTION_PICK on the phone or
 * email data URI), stores the pending MethodChannel.Result and PickKind, then starts the activity.
 * onActivityResult queries the returned content URI through d, which uses e for picker-session
 * URIs and c to trim and check the row, then answers the stored result. At most one request is
 * pending at a time; b clears that state and reports an error, and detach callbacks use it as
 * well.
 */
package app.contacts;

import kotlin.text.StringsKt;

import android.app.Activity;

import kotlin.NoWhenBranchMatchedException;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Result;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.io.IOException;
import java.util.Map;

import kotlin.ResultKt;

import kotlin.io.CloseableKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;

public final class ContactPickerPlugin
        implements FlutterPlugin,
                MethodChannel.MethodCallHandler,
                ActivityAware,
                io.flutter.plugin.common.PluginRegistry.ActivityResultListener {

    /**
     * Channel name; the Dart side must open a channel with the same name for calls to arrive here.
     */
    private static final String CHANNEL = "pelsatec/contact_picker";
    private static final String ERROR_ACTIVITY_UNAVAILABLE = "contact_picker_activity_unavailable";
    private static final String ERROR_BUSY = "contact_picker_busy";
    private static final String ERROR_INVALID_RESULT = "contact_picker_result_invalid";
    private static final String ERROR_UNAVAILABLE = "contact_picker_unavailable";
    /**
     * Set in onAttachedToEngine; onDetachedFromEngine throws if it was never set.
     */
    public MethodChannel channel;
    /**
     * Current activity binding, or null while no activity is attached; then onMethodCall refuses
     * to open the picker and d returns null.
     */
    public ActivityPluginBinding activityBinding;
    /**
     * Result of the one picker request in flight; non-null means busy. Each answering path clears
     * it before replying, so a request is answered at most once.
     */
    public MethodChannel.Result pendingResult;
    /**
     * Kind asked for by the pending call; always set and cleared together with pendingResult.
     */
    public PickKind pendingPickerKind;

    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel methodChannel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel = methodChannel;
        methodChannel.setMethodCallHandler(this);
    }

    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel methodChannel = channel;
        if (methodChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            throw null;
        }
        methodChannel.setMethodCallHandler(null);
        // Fails any request still waiting on the picker with ERROR_UNAVAILABLE; if nothing is
        // pending, b only clears state.
        b(
                ERROR_UNAVAILABLE,
                "Contact picker detached.");
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        final PickKind kind;
        final String method = call.method;
        if (Intrinsics.areEqual(method, "pickPhoneContact")) {
            kind = PickKind.PHONE;
        } else if (Intrinsics.areEqual(method, "pickEmailContact")) {
            kind = PickKind.EMAIL;
        } else {
            // Any other method name is answered through result.notImplemented() without opening a picker.
            result.notImplemented();
            return;
        }
        // Checks run in order, missing activity and then busy, and neither touches the pending
        // state, so an earlier request stays intact when a second one is refused.
        ActivityPluginBinding binding = this.activityBinding;
        Activity activity = null;
        if (binding != null) {
            activity = binding.getActivity();
        }
        if (activity == null) {
            result.error(
                    ERROR_ACTIVITY_UNAVAILABLE,
                    "Contact picker activity is unavailable.",
                    null);
            return;
        }
        if (this.pendingResult != null) {
            result.error(
                    ERROR_BUSY,
                    "A contact picker is already open.",
                    null);
            return;
        }
        Intent intent;
        // On SDK 37 and later the PICK_CONTACTS action asks for one data field of the item MIME
        // type, with a selection limit of 1 and multiple selection off. Earlier versions use
        // ACTION_PICK on the directory URI and type of the chosen kind.
        if (Build.VERSION.SDK_INT >= 37) {
            String mimeType;
            switch (kind) {
                case PHONE:
                    mimeType = "vnd.android.cursor.item/phone_v2";
                    break;
                case EMAIL:
                    mimeType = "vnd.android.cursor.item/email_v2";
                    break;
                // Thrown for any PickKind other than PHONE and EMAIL; it also lets the compiler
                // treat mimeType as assigned.
                default:
                    throw new NoWhenBranchMatchedException();
            }
            intent = new Intent("android.provider.action.PICK_CONTACTS");
            intent.putStringArrayListExtra(
                    "android.provider.extra.PICK_CONTACTS_REQUESTED_DATA_FIELDS",
                    CollectionsKt.arrayListOf(new String[] { mimeType }));
            intent.putExtra(
                    "android.provider.extra.PICK_CONTACTS_MATCH_ALL_DATA_FIELDS",
                    false);
            intent.putExtra(
                    "android.provider.extra.PICK_CONTACTS_SELECTION_LIMIT",
                    1);
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
        } else {
            final Uri uri;
            switch (kind) {
                case PHONE:
                    uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    break;
                case EMAIL:
                    uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            String mimeType;
            switch (kind) {
                case PHONE:
                    mimeType = "vnd.android.cursor.dir/phone_v2";
                    break;
                case EMAIL:
                    mimeType = "vnd.android.cursor.dir/email_v2";
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            intent = new Intent("android.intent.action.PICK");
            intent.setDataAndType(uri, mimeType);
        }
        // Pending state is stored before the launch so onActivityResult can find it. If the launch
        // throws, b clears it again: ActivityNotFoundException gives ERROR_ACTIVITY_UNAVAILABLE
        // and any other RuntimeException gives ERROR_UNAVAILABLE.
        this.pendingResult = result;
        this.pendingPickerKind = kind;
        try {
            // 49031 is the request code that onActivityResult compares against to recognise this
            // picker's answer.
            activity.startActivityForResult(intent, 49031);
        } catch (ActivityNotFoundException e) {
            b(
                    ERROR_ACTIVITY_UNAVAILABLE,
                    "No system contact picker is available.");
        } catch (RuntimeException e) {
            b(
                    ERROR_UNAVAILABLE,
                    "Contact picker failed to open.");
        }
    }

    @Override
    public final void onAttachedToActivity(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        // Registers for activity results so that onActivityResult receives the picker's answer.
        this.activityBinding = binding;
        binding.addActivityResultListener(this);
    }

    @Override
    public final void onDetachedFromActivityForConfigChanges() {
        // Unregisters but does not fail the pending request, so a picker opened before a
        // configuration change can still be answered once onReattachedToActivityForConfigChanges
        // registers the new binding.
        ActivityPluginBinding binding = this.activityBinding;
        if (binding != null) {
            binding.removeActivityResultListener(this);
        }
        this.activityBinding = null;
    }

    @Override
    public final void onReattachedToActivityForConfigChanges(
            ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        // Re-registers the listener and stores the binding exactly as a first attach does.
        onAttachedToActivity(binding);
    }

    @Override
    public final void onDetachedFromActivity() {
        // Unlike the configuration-change path, a final detach also fails any pending request.
        ActivityPluginBinding binding = this.activityBinding;
        if (binding != null) {
            binding.removeActivityResultListener(this);
        }
        this.activityBinding = null;
        b(
                ERROR_ACTIVITY_UNAVAILABLE,
                "Contact picker activity detached.");
    }

    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false leaves results with other request codes, or ones arriving when nothing
        // is pending, to other listeners.
        if (requestCode != 49031) {
            return false;
        }
        final MethodChannel.Result result = this.pendingResult;
        if (result == null) {
            return false;
        }
        // Any result code other than RESULT_OK (-1), such as a cancel, clears the state and
        // answers success with null rather than an error.
        if (resultCode != -1) {
            this.pendingResult = null;
            this.pendingPickerKind = null;
            if (result != null) {
                result.success(null);
            }
            return true;
        }
        // Only a content-scheme URI with a known pending kind is queried. A missing intent,
        // missing data, missing kind or any other scheme gives ERROR_INVALID_RESULT.
        final Uri contactUri = data != null ? data.getData() : null;
        PickKind kind = this.pendingPickerKind;
        boolean hasContentUri = false;
        if (contactUri != null) {
            if (kind != null) {
                hasContentUri = Intrinsics.areEqual(contactUri.getScheme(), "content");
            }
        }
        if (!hasContentUri) {
            b(
                    ERROR_INVALID_RESULT,
                    "Contact picker returned no value.");
            return true;
        }
        // A failed query is wrapped as a failure value and then treated like no contact.
        Object queryResult;
        try {
            queryResult = d(contactUri, kind);
        } catch (Throwable e) {
            queryResult = ResultKt.createFailure(e);
        }
        // Both a wrapped failure (Result.Failure) and a null map become an invalid-result error.
        @SuppressWarnings("unchecked")
        final Map<String, Object> contact =
                (Map<String, Object>) (queryResult instanceof Result.Failure ? null : queryResult);
        if (contact == null) {
            b(
                    ERROR_INVALID_RESULT,
                    "Contact picker result is invalid.");
            return true;
        }
        // pendingResult is read again and cleared before success is sent, the same order b uses.
        final MethodChannel.Result pending = this.pendingResult;
        this.pendingResult = null;
        this.pendingPickerKind = null;
        if (pending != null) {
            pending.success(contact);
        }
        return true;
    }

    /**
     * Queries the picked URI for the display name and the value of the chosen kind and returns the
     * map built by c or e. It returns null when no activity is attached, the resolver gives no
     * cursor, a column is missing, the cursor has no usable row or c rejects the row. Query
     * exceptions propagate, and onActivityResult turns them into ERROR_INVALID_RESULT.
     */
    public final Map<String, Object> d(Uri uri, PickKind kind) throws IOException {
        ActivityPluginBinding binding = this.activityBinding;
        Map<String, Object> result = null;
        if (binding != null) {
            Context context = binding.getActivity();
            if (context != null) {
                // For picker-session URIs the MIMETYPE column is added and e chooses the matching
                // row; any other URI is read from its first row only.
                final boolean pickerUri =
                        Build.VERSION.SDK_INT >= 37
                                && Intrinsics.areEqual(uri.getAuthority(), "com.android.contacts.picker.sessions");
                switch (kind) {
                    case PHONE:
                    case EMAIL: {
                        // Email.ADDRESS is the generic DATA1 column, which holds the number in
                        // phone rows, so one projection serves both kinds.
                        String[] projection = pickerUri
                                ? new String[] {
                                ContactsContract.Data.DISPLAY_NAME_PRIMARY,
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Email.ADDRESS
                        }
                                : new String[] {
                                ContactsContract.Data.DISPLAY_NAME_PRIMARY,
                                ContactsContract.CommonDataKinds.Email.ADDRESS
                        };
                        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                        if (cursor == null) {
                            // With no cursor, result stays null and the break leads to the final
                            // return null.
                            break;
                        }
                        try {
                            if (pickerUri) {
                                result = e(cursor, kind);
                            } else {
                                int nameIndex =
                                        cursor.getColumnIndex(
                                                ContactsContract.Data.DISPLAY_NAME_PRIMARY);
                                int valueIndex =
                                        cursor.getColumnIndex(
                                                ContactsContract.CommonDataKinds.Email.ADDRESS);
                                if (nameIndex >= 0
                                        && valueIndex >= 0
                                        && cursor.moveToFirst()) {
                                    result = c(
                                            cursor.getString(nameIndex),
                                            kind,
                                            cursor.getString(valueIndex));
                                }
                            }
                        } catch (Throwable th) {
                            // Close the cursor while keeping the original failure.
                            try {
                                throw th;
                            } finally {
                                CloseableKt.closeFinally(cursor, th);
                            }
                        }
                        // The normal path closes the cursor here; on failure the catch above
                        // closes it before rethrowing.
                        cursor.close();
                        return result;
                    }
                    default:
                        throw new NoWhenBranchMatchedException();
                }
            }
        }
        return null;
    }

    /**
     * Runs name and value through StringsKt.trim. A null becomes empty, and an empty name or value yields
     * null, so a contact without either is rejected.
     */
    public static Map<String, Object> c(
            String displayName,
            PickKind kind,
            String value) {
        String cleanValue;
        String cleanDisplayName = displayName;
        if (cleanDisplayName != null) {
            cleanDisplayName = StringsKt.trim(cleanDisplayName).toString();
        }
        final String cleanDisplayName2 = cleanDisplayName != null ? cleanDisplayName : "";
        String valueRaw = value;
        if (valueRaw != null) {
            valueRaw = StringsKt.trim(valueRaw).toString();
        }
        cleanValue = valueRaw != null ? valueRaw : "";
        if (cleanDisplayName2.length() == 0 || cleanValue.length() == 0) {
            return null;
        }
        // Example: ("  Ann Lee ", PHONE, " 555 0100 ") gives display_name "Ann Lee" and value "555
        // 0100", with kind taken from kind.kindName().
        return MapsKt.mapOf(new Pair[] {
                new Pair("display_name", cleanDisplayName2),
                new Pair("kind", kind.kindName()),
                new Pair("value", cleanValue)});
    }

    /**
     * Steps forward with moveToNext from the cursor's current position, which for a fresh query is
     * before the first row. It returns c's map for the first row whose MIMETYPE equals the item
     * type exactly, not as a prefix. If c rejects that row the scan stops and null is returned;
     * missing columns or no matching row also give null.
     */
    public static Map<String, Object> e(Cursor cursor, PickKind kind) {
        String mimePrefix;
        switch (kind) {
            case PHONE:
                mimePrefix = "vnd.android.cursor.item/phone_v2";
                break;
            case EMAIL:
                mimePrefix = "vnd.android.cursor.item/email_v2";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        final int nameIndex =
                cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME_PRIMARY);
        final int mimeIndex =
                cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
        final int valueIndex =
                cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
        if (nameIndex < 0 || mimeIndex < 0 || valueIndex < 0) {
            return null;
        }
        while (cursor.moveToNext()) {
            if (!Intrinsics.areEqual(cursor.getString(mimeIndex), mimePrefix)) {
                continue;
            }
            return c(
                    cursor.getString(nameIndex),
                    kind,
                    cursor.getString(valueIndex));
        }
        return null;
    }

    /**
     * Clears both pending fields first, then reports the error only if a request was waiting, so
     * any call after the first only clears state.
     */
    public final void b(String code, String message) {
        MethodChannel.Result result = this.pendingResult;
        this.pendingResult = null;
        this.pendingPickerKind = null;
        if (result != null) {
            result.error(code, message, null);
        }
    }
}
