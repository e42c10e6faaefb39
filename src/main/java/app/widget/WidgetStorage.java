/*
 * Persists each widget instance's config and payload as encrypted files, binds home-screen widget
 * ids to instance ids in the bridge preferences, and ties every instance to an owning auth user.
 * The config carries ownerAuthUserId; readVerified hands out a payload only when the active
 * session user owns the instance, and claimOwner stamps that user onto an ownerless config.
 * readFile decrypts, still accepts plaintext JSON, sanitizes config and payload, and rewrites the
 * file encrypted when anything changed. deleteInstance, unbind, pruneOrphans and clearAll remove
 * files and bindings; the instance methods are synchronized, the static helpers are not.
 */
package app.widget;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AtomicFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps each widget instance as files under filesDir/widgets named "<instanceId>.<kind>.json",
 * where kind is config, payload or pin. The files are encrypted with WidgetCipher. Widget id to
 * instance id bindings live in the "pelsatec_widget_bridge" preferences.
 */
public final class WidgetStorage {
    /**
     * Synchronized instance methods exclude one another only on the same object, such as this one.
     */
    public static final WidgetStorage shared = new WidgetStorage();
    /**
     * writeFile and readFile pass the file's name as the cipher's first argument, so both sides
     * use the same value for a given file.
     */
    public static final WidgetCipher cipher = new WidgetCipher();

    /**
     * Widget 42 maps to "app_widget_instance.42".
     */
    public static final String bindingKey(int widgetId) {
        return "app_widget_instance." + widgetId;
    }

    /**
     * Collects every bridge entry whose value equals instanceId, strips the binding prefix from
     * its key and parses the rest; "app_widget_instance.7" yields 7, while a key whose remainder
     * is not an integer is skipped.
     */
    public static final int[] findWidgetIds(Context context, String instanceId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(instanceId, "instanceId");
        Map<String, ?> all = context.getSharedPreferences("pelsatec_widget_bridge", 0).getAll();
        Intrinsics.checkNotNullExpressionValue(all, "getAll(...)");
        LinkedHashMap bindings = new LinkedHashMap();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (Intrinsics.areEqual(entry.getValue(), instanceId)) {
                bindings.put(entry.getKey(), entry.getValue());
            }
        }
        ArrayList widgetIds = new ArrayList();
        Iterator it = bindings.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String bindingKey = (String) entry.getKey();
            Intrinsics.checkNotNull(bindingKey);
            Integer widgetId = StringsKt.toIntOrNull(StringsKt.removePrefix(bindingKey, "app_widget_instance."));
            if (widgetId != null) {
                widgetIds.add(widgetId);
            }
        }
        return CollectionsKt.toIntArray(widgetIds);
    }

    /**
     * A missing or empty instance id counts as unbound.
     */
    public static final boolean isBound(Context context, int widgetId) {
        Intrinsics.checkNotNullParameter(context, "context");
        String string = context.getSharedPreferences("pelsatec_widget_bridge", 0).getString(bindingKey(widgetId), null);
        return (string == null || string.length() == 0) ? false : true;
    }

    /**
     * Returns the payload, not the owner id, of the instance bound to widgetId, checked against
     * the active session user through readVerified; null when unbound or not owned.
     */
    public static String getOwner(WidgetStorage widgetStorage, Context context, int widgetId) {
        Function1<Context, String> ownerLookup = SessionPrefs::getActiveUserId;
        Intrinsics.checkNotNullParameter(context, "context");
        String instanceId = context.getSharedPreferences("pelsatec_widget_bridge", 0).getString(bindingKey(widgetId), null);
        if (instanceId == null) {
            return null;
        }
        return widgetStorage.readVerified(context, instanceId, ownerLookup);
    }

    /**
     * Deletes all three files, removes every binding pointing at instanceId, then clears that
     * instance's session state; a failed commit throws after the files are already gone. Static
     * and unsynchronized.
     */
    public static final void deleteInstance(Context context, String instanceId) {
        new AtomicFile(fileFor(context, instanceId, "config")).delete();
        new AtomicFile(fileFor(context, instanceId, "payload")).delete();
        new AtomicFile(fileFor(context, instanceId, "pin")).delete();
        SharedPreferences sharedPreferences = context.getSharedPreferences("pelsatec_widget_bridge", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Map<String, ?> all = sharedPreferences.getAll();
        Intrinsics.checkNotNullExpressionValue(all, "getAll(...)");
        LinkedHashMap bindings = new LinkedHashMap();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (Intrinsics.areEqual(entry.getValue(), instanceId)) {
                bindings.put(entry.getKey(), entry.getValue());
            }
        }
        Iterator it = bindings.keySet().iterator();
        while (it.hasNext()) {
            editor.remove((String) it.next());
        }
        if (!editor.commit()) {
            throw new IllegalStateException("Widget bindings could not be removed");
        }
        SessionPrefs.clearWidgetInstance(context, instanceId);
    }

    /**
     * Creates the widgets directory on every call, so a write never fails for want of it; instance
     * "abc" and kind "pin" give widgets/abc.pin.json.
     */
    public static final File fileFor(Context context, String instanceId, String kind) {
        File file = new File(context.getFilesDir(), "widgets");
        file.mkdirs();
        return new File(file, instanceId + "." + kind + ".json");
    }

    /**
     * Writes through AtomicFile, so the old content is replaced only by finishWrite, and failWrite
     * discards a partial write before the exception is rethrown.
     */
    public static final void writeFile(File file, String json) throws IOException {
        String name = file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        String encrypted = cipher.encrypt(name, json);
        AtomicFile atomicFile = new AtomicFile(file);
        FileOutputStream stream = null;
        try {
            stream = atomicFile.startWrite();
            byte[] bytes = encrypted.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            stream.write(bytes);
            atomicFile.finishWrite(stream);
        } catch (Exception e) {
            if (stream != null) {
                atomicFile.failWrite(stream);
            }
            throw e;
        }
    }

    /**
     * Looks up the active user, claims or checks ownership, reads the payload, then looks the user
     * up again; if the session changed between the two lookups the payload is withheld and null
     * returned.
     */
    public final String readVerified(Context context, String instanceId, Function1<Context, String> ownerLookup) {
        Intrinsics.checkNotNullParameter(context, "context");
        String owner = ownerLookup.invoke(context);
        if (owner != null && Intrinsics.areEqual(claimOwner(context, instanceId, owner), owner)) {
            String payload = readFile(context, instanceId, "payload");
            // The owner must still be the same after the payload was read
            if (Intrinsics.areEqual(ownerLookup.invoke(context), owner)) {
                return payload;
            }
        }
        return null;
    }

    /**
     * Returns null for a missing file or for any failure while reading, decrypting, parsing,
     * sanitizing or rewriting, since every Throwable becomes a Result failure.
     */
    public final synchronized String readFile(Context context, String instanceId, String kind) {
        Object result;
        File file = fileFor(context, instanceId, kind);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream stream = new AtomicFile(file).openRead();
            Intrinsics.checkNotNullExpressionValue(stream, "openRead(...)");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8), 8192);
            String raw;
            try {
                StringWriter stringWriter = new StringWriter();
                char[] buffer = new char[8192];
                // Appends chunks until read returns -1 at end of stream.
                for (int read = bufferedReader.read(buffer); read >= 0; read = bufferedReader.read(buffer)) {
                    stringWriter.write(buffer, 0, read);
                }
                raw = stringWriter.toString();
                Intrinsics.checkNotNullExpressionValue(raw, "toString(...)");
            } catch (Throwable th) {
                // Closes the reader while keeping the original exception, then rethrows it.
                try {
                    throw th;
                } catch (Throwable th2) {
                    CloseableKt.closeFinally(bufferedReader, th);
                    throw th2;
                }
            }
            bufferedReader.close();
            WidgetCipher widgetCipher = cipher;
            String plain;
            if (widgetCipher.isEncrypted(raw)) {
                String name = file.getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                plain = widgetCipher.decrypt(name, raw);
            } else {
                // Parsed only to validate; plaintext that is not a JSON object throws and the read
                // yields null.
                new JSONObject(raw);
                plain = raw;
            }
            String normalized;
            // Only config and payload are sanitized; pin files pass through unchanged.
            if (kind.equals("payload") || kind.equals("config")) {
                normalized = CardWidgetHelper.sanitizeWidgetJson(plain);
            } else {
                normalized = plain;
            }
            result = normalized;
            // Rewrite plaintext or changed content in encrypted form
            if (!normalized.equals(plain) || !widgetCipher.isEncrypted(raw)) {
                writeFile(file, normalized);
            }
        } catch (Throwable th3) {
            // A failed rewrite also lands here, so content that was read correctly still comes
            // back as null.
            result = ResultKt.createFailure(th3);
        }
        return (String) (result instanceof Result.Failure ? null : result);
    }

    /**
     * Returns the stored owner if one is set; otherwise writes ownerAuthUserId into the config and
     * returns it, and returns null for a missing or unparseable config. Example: config {} with
     * user u1 becomes owned by u1 and returns u1; a config owned by u2 returns u2, which
     * readVerified then rejects.
     */
    public final synchronized String claimOwner(Context context, String instanceId, String ownerAuthUserId) {
        try {
            Object parsed;
            String config = readFile(context, instanceId, "config");
            if (config == null) {
                return null;
            }
            try {
                parsed = new JSONObject(config);
            } catch (Throwable th) {
                parsed = ResultKt.createFailure(th);
            }
            JSONObject jSONObject = (JSONObject) (parsed instanceof Result.Failure ? null : parsed);
            if (jSONObject == null) {
                return null;
            }
            // optString gives "" for an absent field, and a blank owner is treated as unowned.
            String storedOwner = jSONObject.optString("ownerAuthUserId");
            Intrinsics.checkNotNull(storedOwner);
            String existingOwner = StringsKt.isBlank(storedOwner) ? null : storedOwner;
            if (existingOwner != null) {
                return existingOwner;
            }
            File configFile = fileFor(context, instanceId, "config");
            String updated = jSONObject.put("ownerAuthUserId", ownerAuthUserId).toString();
            Intrinsics.checkNotNullExpressionValue(updated, "toString(...)");
            writeFile(configFile, updated);
            return ownerAuthUserId;
        } catch (Throwable th) {
            // Lets the IOException from writeFile escape without declaring it.
            throw sneakyThrow(th);
        }
    }

    /**
     * Read-only counterpart of claimOwner: never writes, and yields null for a missing file, bad
     * JSON, or a blank or absent owner.
     */
    public final synchronized String getOwnerAuthUserId(Context context, String instanceId) {
        Object parsed;
        String config = readFile(context, instanceId, "config");
        if (config == null) {
            return null;
        }
        try {
            parsed = new JSONObject(config).optString("ownerAuthUserId");
        } catch (Throwable th) {
            parsed = ResultKt.createFailure(th);
        }
        String owner = (String) (parsed instanceof Result.Failure ? null : parsed);
        if (owner == null || StringsKt.isBlank(owner)) {
            return null;
        }
        return owner;
    }

    /**
     * First deletes every pin file, then checks each instance id found in file names or binding
     * values and deletes the instance when it has no owner or its owner equals
     * eraseOwnerAuthUserId. With a null eraseOwnerAuthUserId only ownerless instances go, since
     * equals(null) is false.
     */
    public final synchronized void pruneOrphans(Context context, String eraseOwnerAuthUserId) {
        Intrinsics.checkNotNullParameter(context, "context");
        File file = new File(context.getFilesDir(), "widgets");
        File[] files = file.listFiles();
        if (files == null) {
            files = new File[0];
        }
        ArrayList pinFiles = new ArrayList();
        for (File candidate : files) {
            String name = candidate.getName();
            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
            if (StringsKt.endsWith(name, ".pin.json", false)) {
                pinFiles.add(candidate);
            }
        }
        Iterator it = pinFiles.iterator();
        while (it.hasNext()) {
            new AtomicFile((File) it.next()).delete();
        }
        // Lists again after the pin deletions, so an instance that had only a pin file no longer
        // appears.
        File[] remainingFiles = file.listFiles();
        if (remainingFiles == null) {
            remainingFiles = new File[0];
        }
        ArrayList fileInstanceIds = new ArrayList(remainingFiles.length);
        for (File remaining : remainingFiles) {
            String name = remaining.getName();
            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
            // Instance id is the file name up to the first dot
            int dot = StringsKt.indexOf(name, '.', 0, false);
            if (dot != -1) {
                name = name.substring(0, dot);
                Intrinsics.checkNotNullExpressionValue(name, "substring(...)");
            }
            fileInstanceIds.add(name);
        }
        Set fileInstanceIdSet = CollectionsKt.toSet(fileInstanceIds);
        SharedPreferences sharedPreferences = context.getSharedPreferences("pelsatec_widget_bridge", 0);
        Map<String, ?> all = sharedPreferences.getAll();
        Intrinsics.checkNotNullExpressionValue(all, "getAll(...)");
        LinkedHashMap bindings = new LinkedHashMap();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            Intrinsics.checkNotNull(key);
            if (StringsKt.startsWith(key, "app_widget_instance.", false)) {
                bindings.put(entry.getKey(), entry.getValue());
            }
        }
        // Only String values count as bound instance ids.
        Iterable boundValues = bindings.values();
        ArrayList boundInstanceIds = new ArrayList();
        for (Object obj : boundValues) {
            if (obj instanceof String) {
                boundInstanceIds.add(obj);
            }
        }
        ArrayList instanceIds = new ArrayList();
        for (Object obj : SetsKt.plus(fileInstanceIdSet, boundInstanceIds)) {
            // Skips empty ids, such as the one from a file name starting with a dot.
            if (((String) obj).length() > 0) {
                instanceIds.add(obj);
            }
        }
        for (Object obj : instanceIds) {
            String instanceId = (String) obj;
            String ownerAuthUserId = getOwnerAuthUserId(context, instanceId);
            // A bound id with no config file reads as ownerless, so its bindings are removed too.
            if (ownerAuthUserId == null || ownerAuthUserId.equals(eraseOwnerAuthUserId)) {
                deleteInstance(context, instanceId);
            }
        }
    }

    /**
     * Deletes the widgets tree bottom-up so children go before their directory, recreates the
     * empty directory, removes every binding key and clears the widget session state; throws if
     * any file or binding survives.
     */
    public final synchronized void clearAll(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File file = new File(context.getFilesDir(), "widgets");
        if (file.exists()) {
            Iterator walker = FilesKt.walkBottomUp(file).iterator();
            boolean allDeleted = true;
            while (walker.hasNext()) {
                File entry = (File) walker.next();
                // A failed delete counts only if the entry still exists afterwards.
                if (!entry.delete() && entry.exists()) {
                    allDeleted = false;
                }
            }
            if (!allDeleted) {
                throw new IllegalStateException("Widget files could not be removed");
            }
        }
        // mkdirs returns false when the directory already exists, so isDirectory decides whether
        // that is an error.
        if (!file.mkdirs() && !file.isDirectory()) {
            throw new IllegalStateException("Widget directory could not be recreated");
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("pelsatec_widget_bridge", 0);
        Set<String> keys = sharedPreferences.getAll().keySet();
        ArrayList bindingKeys = new ArrayList();
        for (Object obj : keys) {
            String key = (String) obj;
            Intrinsics.checkNotNull(key);
            if (StringsKt.startsWith(key, "app_widget_instance.", false)) {
                bindingKeys.add(obj);
            }
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Iterator it = bindingKeys.iterator();
        while (it.hasNext()) {
            editor.remove((String) it.next());
        }
        if (!editor.commit()) {
            throw new IllegalStateException("Widget bindings could not be removed");
        }
        SessionPrefs.clearWidgetState(context);
    }

    /**
     * Always deletes the instance's files; with a widgetId it removes only that binding, otherwise
     * every binding to instanceId. Unlike deleteInstance it leaves session state alone.
     */
    public final synchronized void unbind(Context context, String instanceId, Integer widgetId) {
        Intrinsics.checkNotNullParameter(context, "context");
        new AtomicFile(fileFor(context, instanceId, "config")).delete();
        new AtomicFile(fileFor(context, instanceId, "payload")).delete();
        new AtomicFile(fileFor(context, instanceId, "pin")).delete();
        SharedPreferences sharedPreferences = context.getSharedPreferences("pelsatec_widget_bridge", 0);
        if (widgetId != null) {
            // A widget that now points at a different instance keeps its binding.
            if (!Intrinsics.areEqual(sharedPreferences.getString(bindingKey(widgetId.intValue()), null), instanceId)) {
                return;
            }
            if (!sharedPreferences.edit().remove(bindingKey(widgetId.intValue())).commit()) {
                throw new IllegalStateException("Widget binding could not be removed");
            }
            return;
        }
        Map<String, ?> all = sharedPreferences.getAll();
        Intrinsics.checkNotNullExpressionValue(all, "getAll(...)");
        LinkedHashMap bindings = new LinkedHashMap();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (Intrinsics.areEqual(entry.getValue(), instanceId)) {
                bindings.put(entry.getKey(), entry.getValue());
            }
        }
        Set bindingKeys = bindings.keySet();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Iterator it = bindingKeys.iterator();
        while (it.hasNext()) {
            editor.remove((String) it.next());
        }
        if (!editor.commit()) {
            throw new IllegalStateException("Widget bindings could not be removed");
        }
    }

    /**
     * Rejects a blank owner, writes the sanitized config stamped with the owner before the
     * payload, then, given a widgetId, rebinds that widget and may delete the instance it
     * previously showed.
     */
    public final synchronized void saveWidget(Context context, String instanceId, Integer widgetId, String ownerAuthUserId, String configJson, String payloadJson) throws IOException, JSONException {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(instanceId, "instanceId");
        Intrinsics.checkNotNullParameter(ownerAuthUserId, "ownerAuthUserId");
        Intrinsics.checkNotNullParameter(configJson, "configJson");
        Intrinsics.checkNotNullParameter(payloadJson, "payloadJson");
        if (StringsKt.isBlank(ownerAuthUserId)) {
            throw new IllegalArgumentException("Widget records require their owner");
        }
        String sanitizedConfig = CardWidgetHelper.sanitizeWidgetJson(configJson);
        JSONObject jSONObject = new JSONObject(sanitizedConfig);
        // Replaces any ownerAuthUserId already present in configJson.
        jSONObject.put("ownerAuthUserId", ownerAuthUserId);
        File configFile = fileFor(context, instanceId, "config");
        String config = jSONObject.toString();
        Intrinsics.checkNotNullExpressionValue(config, "toString(...)");
        writeFile(configFile, config);
        writeFile(fileFor(context, instanceId, "payload"), CardWidgetHelper.sanitizeWidgetJson(payloadJson));
        if (widgetId != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("pelsatec_widget_bridge", 0);
            String previousInstanceId = sharedPreferences.getString(bindingKey(widgetId.intValue()), null);
            SharedPreferences sharedPreferences2 = context.getSharedPreferences("pelsatec_widget_bridge", 0);
            Intrinsics.checkNotNullExpressionValue(sharedPreferences2, "preferences(...)");
            SharedPreferences.Editor editor = sharedPreferences2.edit();
            editor.putString(bindingKey(widgetId.intValue()), instanceId);
            editor.commit();
            // Drop the replaced instance when it belongs to another owner and has no widgets left
            if (previousInstanceId != null && !previousInstanceId.equals(instanceId) && !Intrinsics.areEqual(getOwnerAuthUserId(context, previousInstanceId), ownerAuthUserId) && findWidgetIds(context, previousInstanceId).length == 0) {
                deleteInstance(context, previousInstanceId);
            }
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and performs no check at runtime, so the original exception
        // propagates unchanged; the return type lets callers write throw sneakyThrow(th).
        throw (T) thrown;
    }
}
