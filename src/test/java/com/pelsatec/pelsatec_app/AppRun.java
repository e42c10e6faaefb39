/*
 * Drives the app end to end under Robolectric: run reads a JSON-lines script and hands each step
 * to Runner.step, which plays one device or Dart event and prints one JSON line with its outcome.
 * Events include starting activities, channel calls, broadcasts, jobs, geofence transitions and
 * permission or picker answers. Runner registers itself as DartExecutor.dartSide, so each call the
 * app sends to Dart is printed as toDart and answered from the answers table. Calls from Dart go
 * through the executor of the current activity's engine or of the background engine. Replies that
 * arrive after their step ended are tracked in openCalls and lateReply, and are printed by the
 * later step that brings them.
 */
package com.pelsatec.pelsatec_app;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.Network;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import androidkeystore.AndroidKeyStoreProvider;
import app.widget.SyncAdmissionRegistry;
import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadow.api.Shadow;

/**
 * The example runner: launches the app's components under Robolectric and plays the Dart side
 * from a script of JSON lines (README). Each step prints one JSON line.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        // The script path comes from the system property script; when it is unset or empty, the
        // default example file runs.
        String script = System.getProperty("script");
        if (script == null || script.isEmpty()) {
            script = "examples/start.jsonl";
        }
        // Output goes straight to standard out, one JSON line per printed event.
        Runner runner = new Runner(System.out::println);
        try (BufferedReader reader = new BufferedReader(new FileReader(script))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines that are blank or start with # after trimming are skipped, so scripts can
                // carry comments. A step that throws ends the run and fails the test.
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                    runner.step(line);
                }
            }
        }
        // Clearing DartExecutor.dartSide stops app-to-Dart calls from being printed or answered by
        // this runner.
        runner.close();
    }

    /**
     * JobScheduler's part when a job ends (robolectric.properties installs it): Android drops a one-off
     * job that finishes without asking to be rescheduled; a periodic job stays.
     */
    @Implements(JobService.class)
    public static class EndingJobService extends ShadowJobService {
        @Implementation
        @Override
        protected void jobFinished(JobParameters params, boolean needsReschedule) {
            // The shadow's own bookkeeping runs first, so the show job step still reports finished
            // and reschedule for this job.
            super.jobFinished(params, needsReschedule);
            // A finish that asks for a reschedule leaves the job pending, so it still appears in
            // show jobs.
            if (!needsReschedule) {
                drop(params.getJobId());
            }
        }

        static void drop(int id) {
            JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
            JobInfo job = scheduler.getPendingJob(id);
            // Ids with no pending job and periodic jobs are left alone, so dropping a job twice,
            // or dropping a periodic job, changes nothing.
            if (job != null && !job.isPeriodic()) {
                scheduler.cancel(id);
            }
        }
    }

    /** Runs script steps; the tests drive it too and read what it prints. */
    public static final class Runner implements DartExecutor.DartSide {
        /**
         * The Robolectric application, shared by every step as the context for services,
         * preferences and files.
         */
        public final Context context = RuntimeEnvironment.getApplication();
        private final Consumer<String> out;
        /**
         * Maps a Dart method name, on any channel, to how Dart answers it. An empty array holds
         * the call unanswered, one element is a success value, and three elements (null, code,
         * message) are an error. Methods not listed get success(null).
         */
        private final Map<String, Object[]> answers = new LinkedHashMap<>();
        /** Replies kept by a call step's "as":NAME; in a later call's args the string "$NAME" stands for it. */
        private final Map<String, Object> kept = new LinkedHashMap<>();
        /**
         * The activity of the last start step. While it is null, activity() returns null and call
         * steps use the background engine.
         */
        private ActivityController<? extends Activity> controller;
        /**
         * Set by onEntrypoint when the app starts a Dart entrypoint. Call steps use it for engine
         * "background", and whenever there is no live activity.
         */
        private DartExecutor background;
        /**
         * Job service and parameters of the last job step, read by show job; that show step needs
         * a job step before it.
         */
        private PelsatecOfflineSyncJobService jobService;
        private JobParameters jobParameters;
        /**
         * The reply slot (a one-element array) of the last call step that got no answer. An
         * advance step prints its content once filled, then clears it.
         */
        private Object[] lateReply;
        /** Calls still without a reply when their step ended (an open picker, an awaited fix): channel, method, reply. */
        private final List<Object[]> openCalls = new ArrayList<>();
        /**
         * Created by the first contact step and reused by later ones.
         */
        private DeviceContacts contacts;

        public Runner(Consumer<String> out) {
            this.out = out;
            // Installs the AndroidKeyStore provider before any app code asks the KeyStore for
            // "AndroidKeyStore".
            AndroidKeyStoreProvider.install();
            // From here on, every channel call the app makes toward Dart comes to onMethodCall.
            DartExecutor.dartSide = this;
            clearSyncRegistry();
        }

        /**
         * Robolectric keeps the app's static state from test to test: the offline sync registry
         * starts as in a new process, without runtimes or a job left by an earlier test.
         */
        public static void clearSyncRegistry() {
            // The collections are cleared in place rather than replaced, and the owner fields and
            // setters go back to an unowned, settled state.
            SyncAdmissionRegistry.admittedOwners.clear();
            SyncAdmissionRegistry.pendingReplies.clear();
            SyncAdmissionRegistry.activeOwner = null;
            SyncAdmissionRegistry.pendingOwner = null;
            SyncAdmissionRegistry.ownerSettled = true;
            SyncAdmissionRegistry.INSTANCE.setSyncService(null);
            SyncAdmissionRegistry.INSTANCE.setSyncEnabled(null);
            SyncAdmissionRegistry.INSTANCE.setJobPending(false);
        }

        public void close() {
            DartExecutor.dartSide = null;
        }

        /**
         * Null before the first start step. After a finish step it still returns the destroyed
         * activity.
         */
        public Activity activity() {
            return controller == null ? null : controller.get();
        }

        /**
         * Picks the action by the first key that matches, in the order tested here, so a line with
         * both call and answer runs as a call. A line with no known key throws and ends the run.
         */
        public void step(String line) throws Exception {
            JSONObject step = new JSONObject(line);
            if (step.has("start")) {
                // start names a class in the app package. asSubclass throws if it is not an
                // Activity, and setup drives the activity through its launch lifecycle to resumed.
                Class<? extends Activity> type = Class.forName("com.pelsatec.pelsatec_app." + step.getString("start")).asSubclass(Activity.class);
                // A step without an "intent" object gets an empty intent; the component is set
                // explicitly either way.
                Intent intent = intent(step.optJSONObject("intent"));
                intent.setComponent(new ComponentName(context, type));
                controller = Robolectric.buildActivity(type, intent).setup();
                idle();
                // finishing is true when the activity closed itself during launch.
                print("started", step.getString("start"), "finishing", controller.get().isFinishing());
            } else if (step.has("newIntent")) {
                // Needs an earlier start step; with no controller, this throws.
                controller.newIntent(intent(step.getJSONObject("newIntent")));
                idle();
                print("newIntent", "delivered");
            } else if (step.has("finish")) {
                // Pause, stop and destroy run in lifecycle order. The controller stays, so later
                // call steps see a destroyed activity and go to the background engine.
                controller.pause().stop().destroy();
                idle();
                print("finished", controller.get().getClass().getSimpleName());
            } else if (step.has("call")) {
                call(step);
            } else if (step.has("answer") && step.optBoolean("hold")) {
                // Dart keeps later calls of this method unanswered.
                answers.put(step.getString("answer"), new Object[0]);
                // A later answer step for the same method replaces the hold.
                print("answer", step.getString("answer"), "hold", true);
            } else if (step.has("answer")) {
                JSONArray error = step.optJSONArray("error");
                // "error":[code, message] stores {null, code, message}, and a missing message
                // becomes null; for example ["E1"] gives {null, "E1", null}. Otherwise "with" goes
                // through fromJson, and an absent "with" answers success(null). Each answer step
                // replaces the earlier entry for that method.
                answers.put(step.getString("answer"), error == null ? new Object[] {fromJson(step.opt("with"))} : new Object[] {null, error.getString(0), error.optString(1, null)});
                print("answer", step.getString("answer"));
            } else if (step.has("prefs")) {
                // prefs names the SharedPreferences file, and put holds the keys to write.
                SharedPreferences.Editor editor = context.getSharedPreferences(step.getString("prefs"), Context.MODE_PRIVATE).edit();
                JSONObject put = step.getJSONObject("put");
                // Each quoted "$NAME" token becomes the quoted string form of the kept reply. A
                // kept map or number therefore lands as a string, for example a map as its JSON
                // text.
                for (Map.Entry<String, Object> entry : kept.entrySet()) {
                    // A value "$NAME" is a reply kept by an earlier call step (e.g. an envelope).
                    put = new JSONObject(put.toString().replace(JSONObject.quote("$" + entry.getKey()), JSONObject.quote(String.valueOf(entry.getValue()))));
                }
                for (Iterator<String> keys = put.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = put.get(key);
                    // A JSON null removes the key instead of writing a value.
                    if (value == JSONObject.NULL) {
                        editor.remove(key);
                    } else if (value instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Integer || value instanceof Long) {
                        editor.putLong(key, ((Number) value).longValue());
                    } else {
                        // Doubles, strings and nested objects or arrays are all stored as their
                        // string form.
                        editor.putString(key, value.toString());
                    }
                }
                // commit writes synchronously, so the app reads the new values in the very next
                // step.
                editor.commit();
                print("prefs", step.getString("prefs"));
            } else if (step.has("wait")) {
                // Real time passes here, not Robolectric's clock. The looper is idled every 10 ms,
                // and at least once even for wait 0, so work finished on other threads gets
                // delivered; wait 100 gives about ten passes.
                long until = System.currentTimeMillis() + step.getLong("wait");
                do {
                    idle();
                    Thread.sleep(10);
                } while (System.currentTimeMillis() < until);
                print("waited", step.getLong("wait"));
            } else if (step.has("advance")) {
                // Moves Robolectric's clock on, running the main looper's delayed work as it falls due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step.getLong("advance")));
                // lateReply[0] stays null until the held call is answered, and then holds {kind,
                // value}, printed as {"reply": value} or {"error": [...]}. For example, a call
                // answered only by a timeout posted 30 s ahead prints its error on an advance of
                // 30000.
                Object[] late = lateReply == null ? null : (Object[]) lateReply[0];
                print("advanced", step.getLong("advance"), "lateReply", late == null ? null : new JSONObject().put((String) late[0], late[1]));
                // A printed reply clears lateReply. An unanswered one stays for a later advance
                // step.
                lateReply = late == null ? lateReply : null;
            } else if (step.has("job")) {
                job(step.getInt("job"));
            } else if (step.has("broadcast")) {
                broadcast(step);
            } else if (step.has("geofence")) {
                // Play services reports a transition (enter or exit) of the given registered geofences.
                int transition = step.getString("geofence").equals("enter") ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                List<String> ids = new ArrayList<>();
                // Runs pending main-looper work first, so registrations the app posted are in
                // place before the transition fires.
                idle();
                for (int i = 0; i < step.getJSONArray("ids").length(); i++) {
                    ids.add(step.getJSONArray("ids").getString(i));
                }
                // fired is the count sendTransition returns for the listed ids.
                int fired = GeofencingClient.sendTransition(context, transition, ids);
                idle();
                print("geofence", step.getString("geofence"), "fired", fired);
            } else if (step.has("lock")) {
                // The screen lock (keyguard) as the user sets it.
                shadowOf(context.getSystemService(KeyguardManager.class)).setKeyguardLocked(step.getBoolean("lock"));
                // Only the keyguard state changes; no broadcast is sent for it.
                print("locked", step.getBoolean("lock"));
            } else if (step.has("grant")) {
                // The user's answer to a runtime permission request.
                shadowOf((Application) context).grantPermissions(step.getString("grant"));
                // Grants the permission directly, without a prompt; permissionResult answers a
                // prompt the app raised.
                print("granted", step.getString("grant"));
            } else if (step.has("contact")) {
                // A contact on the device: one phone or email data row in the contacts provider.
                JSONObject contact = step.getJSONObject("contact");
                // The contacts provider is registered under the real contacts authority, so the
                // app's queries reach these rows.
                if (contacts == null) {
                    contacts = Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
                }
                ContentValues row = new ContentValues();
                row.put(ContactsContract.Data.DISPLAY_NAME_PRIMARY, contact.getString("name"));
                // With "phone" present the row is a phone row; otherwise it is an email row, and
                // "email" is required.
                row.put(ContactsContract.Data.MIMETYPE, contact.has("phone") ? "vnd.android.cursor.item/phone_v2" : "vnd.android.cursor.item/email_v2");
                row.put(ContactsContract.Data.DATA1, contact.has("phone") ? contact.getString("phone") : contact.getString("email"));
                // Prints the URI of the inserted data row.
                print("contact", context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row).toString());
            } else if (step.has("activityResult")) {
                // The system's answer to the last activity the app started for a result (the user's
                // choice in a picker; no data and resultCode 0 is a cancel). Replies it brings follow.
                JSONObject answer = step.getJSONObject("activityResult");
                // Idles first so pending work settles, then snapshots the open calls, so only
                // replies this result brings get printed.
                idle();
                List<Object[]> waiting = openCalls();
                // Taking the next started-for-result entry means each request is answered once.
                // With none, nothing is delivered and null is printed.
                ShadowActivity.IntentForResult started = shadowOf(activity()).getNextStartedActivityForResult();
                print("activityResult", started == null ? null : started.requestCode, "action", started == null ? null : started.intent.getAction());
                if (started != null) {
                    // resultCode defaults to RESULT_OK. "data" gives an intent carrying only that
                    // URI, and without it the data is null.
                    shadowOf(activity()).callOnActivityResult(started.requestCode, answer.optInt("resultCode", Activity.RESULT_OK),
                            answer.has("data") ? new Intent().setData(Uri.parse(answer.getString("data"))) : null);
                }
                printReplies(waiting);
            } else if (step.has("permissionResult")) {
                // The user's answer to the last runtime permission prompt: all granted or all denied.
                boolean grant = step.getBoolean("permissionResult");
                idle();
                List<Object[]> waiting = openCalls();
                // Needs a prompt the app actually raised; with none, asked is null and the step
                // throws.
                ShadowActivity.PermissionsRequest asked = shadowOf(activity()).getLastRequestedPermission();
                // The results start as 0, PackageManager.PERMISSION_GRANTED; a denial fills every
                // entry with -1, PERMISSION_DENIED.
                int[] results = new int[asked.requestedPermissions.length];
                if (grant) {
                    // Granting also marks the permissions held, so later permission checks by the
                    // app pass.
                    shadowOf((Application) context).grantPermissions(asked.requestedPermissions);
                } else {
                    java.util.Arrays.fill(results, -1);
                }
                print("permissionResult", asked.requestCode, "permissions", new JSONArray(asked.requestedPermissions), "granted", grant);
                // Delivered as the system's permission screen answers, which also ends the prompt.
                shadowOf(activity()).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK,
                        new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                printReplies(waiting);
            } else if (step.has("account")) {
                // An account on the device, as the user added it in the system settings.
                JSONObject account = step.getJSONObject("account");
                // Without a "type", the account gets the default type in this line.
                shadowOf(AccountManager.get(context)).addAccount(new Account(account.getString("name"), account.optString("type", "com.google")));
                print("account", account.getString("name"));
            } else if (step.has("location")) {
                // The device's location switch for a provider (gps unless given) and, with coordinates,
                // a fix that provider reports now. Replies it brings follow.
                JSONObject fix = step.getJSONObject("location");
                // The provider defaults to GPS. "enabled" (default true) sets both the global
                // location switch and that provider.
                String provider = fix.optString("provider", LocationManager.GPS_PROVIDER);
                ShadowLocationManager locations = shadowOf(context.getSystemService(LocationManager.class));
                locations.setLocationEnabled(fix.optBoolean("enabled", true));
                locations.setProviderEnabled(provider, fix.optBoolean("enabled", true));
                // The open calls are snapshotted before the fix is delivered, so the replies it
                // brings are printed below.
                List<Object[]> waiting = openCalls();
                if (fix.has("latitude")) {
                    Location location = new Location(provider);
                    location.setLatitude(fix.getDouble("latitude"));
                    location.setLongitude(fix.getDouble("longitude"));
                    if (fix.has("accuracy")) {
                        location.setAccuracy((float) fix.getDouble("accuracy"));
                    }
                    // Both the wall clock and elapsed-realtime stamps are set to now, so age
                    // checks on the fix see it as current.
                    location.setTime(System.currentTimeMillis());
                    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                    locations.simulateLocation(location);
                }
                // Lets listener callbacks and any replies they post run before printing.
                idle();
                print("location", provider, "enabled", fix.optBoolean("enabled", true), "fix", fix.has("latitude"));
                printReplies(waiting);
            } else if (step.has("image")) {
                // A PNG at path with the given lines of text, black on white, drawn with java.awt.
                JSONObject image = step.getJSONObject("image");
                JSONArray text = image.getJSONArray("text");
                // Headless mode lets AWT draw without a display.
                System.setProperty("java.awt.headless", "true");
                // The height is 60 + 70 per line, so two lines give 200 px. With baselines at 70 +
                // 70i, each line gets its own 70-px band.
                BufferedImage picture = new BufferedImage(1000, 60 + 70 * text.length(), BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D graphics = picture.createGraphics();
                graphics.setColor(java.awt.Color.WHITE);
                graphics.fillRect(0, 0, picture.getWidth(), picture.getHeight());
                graphics.setColor(java.awt.Color.BLACK);
                graphics.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 40));
                for (int i = 0; i < text.length(); i++) {
                    graphics.drawString(text.getString(i), 40, 70 + 70 * i);
                }
                graphics.dispose();
                File file = new File(image.getString("path"));
                // Creates missing parent directories, so an image path can point to a new folder.
                file.getAbsoluteFile().getParentFile().mkdirs();
                ImageIO.write(picture, "png", file);
                print("image", file.getPath());
            } else if (step.has("soundsLoaded")) {
                // The device's audio engine finishes loading the activity's chat sounds.
                app.widget.ChatSoundPlayer player = ((app.widget.BaseFlutterActivity) activity()).chatSoundPlayer;
                // Both chat sounds get the same load outcome; false reports a failed load.
                for (int resId : new int[] {R.raw.message_send, R.raw.message_receive}) {
                    shadowOf(player.pool).notifyResourceLoaded(resId, step.getBoolean("soundsLoaded"));
                }
                idle();
                print("soundsLoaded", step.getBoolean("soundsLoaded"));
            } else if (step.has("addWidget")) {
                // The home screen places a card widget: it binds id N to the provider as a launcher
                // does (the user's drop); the first update then comes by a broadcast step.
                int id = step.getInt("addWidget");
                android.appwidget.AppWidgetManager manager = android.appwidget.AppWidgetManager.getInstance(context);
                // Registers the provider first, so the bind has a target.
                ComponentName provider = installWidgetProvider(manager);
                shadowOf(manager).setAllowedToBindAppWidgets(true);
                // Binding is allowed just above, so bound reports whether the home screen took the
                // id.
                print("addWidget", id, "bound", manager.bindAppWidgetIdIfAllowed(id, provider));
            } else if (step.has("pinSupported")) {
                // Whether the home screen can pin widgets. Robolectric's launcher then accepts each
                // pin request at once, as if the user confirmed its dialog: it binds the next free
                // widget id (1 on a fresh home screen) to the provider and sends the app's callback
                // PendingIntent with that appWidgetId filled in.
                android.appwidget.AppWidgetManager manager = android.appwidget.AppWidgetManager.getInstance(context);
                installWidgetProvider(manager);
                // Does nothing else on its own; a later pin request from the app is what binds a
                // widget.
                shadowOf(manager).setRequestPinAppWidgetSupported(step.getBoolean("pinSupported"));
                print("pinSupported", step.getBoolean("pinSupported"));
            } else if (step.has("show")) {
                show(step);
            } else {
                // A misspelled step name fails the run instead of being skipped.
                throw new IllegalArgumentException("unknown step: " + line);
            }
        }

        /** The home screen lists the app's widget provider once. */
        private ComponentName installWidgetProvider(android.appwidget.AppWidgetManager manager) {
            ComponentName provider = new ComponentName(context, PelsatecAppWidgetProvider.class);
            // Matched by component, so repeated addWidget or pinSupported steps never list the
            // provider twice.
            if (manager.getInstalledProviders().stream().noneMatch(info -> provider.equals(info.provider))) {
                android.appwidget.AppWidgetProviderInfo info = new android.appwidget.AppWidgetProviderInfo();
                info.provider = provider;
                shadowOf(manager).addInstalledProvider(info);
            }
            return provider;
        }

        private void call(JSONObject step) throws Exception {
            // The "$NAME" substitution covers the whole step text (channel, method and args)
            // before anything is read.
            for (Map.Entry<String, Object> entry : kept.entrySet()) {
                step = new JSONObject(step.toString().replace(JSONObject.quote("$" + entry.getKey()), JSONObject.quote(String.valueOf(entry.getValue()))));
            }
            // "$now+MS" in the args is the wall clock MS milliseconds from now, as Dart sends absolute
            // times (inside a JSON string too); as a whole string value it becomes a number.
            step = new JSONObject(java.util.regex.Pattern.compile("\"\\$now\\+(\\d+)\"|\\$now\\+(\\d+)").matcher(step.toString())
                    .replaceAll(m -> String.valueOf(System.currentTimeMillis() + Long.parseLong(m.group(1) != null ? m.group(1) : m.group(2)))));
            // The activity's engine is used only while it is alive; it must be a
            // FlutterFragmentActivity. Otherwise, or with engine "background", the call goes to
            // the background executor, which may be null.
            DartExecutor executor = "background".equals(step.optString("engine")) || activity() == null || activity().isDestroyed()
                    ? background : ((FlutterFragmentActivity) activity()).getFlutterEngine().getDartExecutor();
            String channel = step.getString("call");
            String method = step.getString("method");
            // Without an engine or a registered handler for the channel, the step prints noHandler
            // and no call is made.
            if (executor == null || executor.handlerFor(channel) == null) {
                print("call", channel, "method", method, "noHandler", true);
                return;
            }
            // Each Result callback stores a {kind, value} pair in reply[0]; the waiting loop below
            // and later steps read that slot.
            Object[] reply = new Object[1];
            executor.handleFromDart(channel, new MethodCall(method, fromJson(step.opt("args"))), new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    reply[0] = new Object[] {"reply", toJson(result)};
                }

                @Override
                public void error(String code, String message, Object details) {
                    // The error value is [code, message, details], with a null message as JSON
                    // null.
                    reply[0] = new Object[] {"error", new JSONArray().put(code).put(message == null ? JSONObject.NULL : message).put(toJson(details))};
                }

                @Override
                public void notImplemented() {
                    reply[0] = new Object[] {"notImplemented", true};
                }
            });
            // The wait defaults to 5000 ms of real time, idling every 5 ms until a callback fills
            // the slot.
            long until = System.currentTimeMillis() + step.optLong("timeout", 5000);
            while (reply[0] == null && System.currentTimeMillis() < until) {
                idle();
                Thread.sleep(5);
            }
            Object[] answer = (Object[]) reply[0];
            // Prints the reply kind and value, or "noReply": true when nothing came in time.
            print("call", channel, "method", method, answer == null ? "noReply" : (String) answer[0], answer == null ? true : answer[1]);
            // "as" keeps only an answered call's value (the JSON form of the reply or error) for
            // later "$NAME" use.
            if (step.has("as") && answer != null) {
                kept.put(step.getString("as"), answer[1]);
            }
            // A reply that comes later (after an advance step) is printed there.
            lateReply = answer == null ? reply : null;
            // Unlike lateReply, which each call step overwrites, openCalls keeps every unanswered
            // call until a step that delivers replies prints it.
            if (answer == null) {
                openCalls.add(new Object[] {channel, method, reply});
            }
        }

        private void show(JSONObject step) throws Exception {
            String what = step.getString("show");
            if (what.equals("ui")) {
                Activity activity = activity();
                // Needs a BaseFlutterActivity. It prints the app's night mode, the window's
                // rotation animation and how often each chat sound played.
                org.robolectric.shadows.ShadowSoundPool pool = shadowOf(((app.widget.BaseFlutterActivity) activity).chatSoundPlayer.pool);
                print("nightMode", ((org.robolectric.shadows.ShadowUIModeManager) org.robolectric.shadow.api.Shadow.extract(context.getSystemService(android.app.UiModeManager.class))).getApplicationNightMode(),
                        "rotationAnimation", activity.getWindow().getAttributes().rotationAnimation,
                        "played", new JSONObject().put("sent", pool.getResourcePlaybacks(R.raw.message_send).size()).put("received", pool.getResourcePlaybacks(R.raw.message_receive).size()));
            } else if (what.equals("activity")) {
                Activity activity = activity();
                // route is the engine's initial route. resultCode is the result the activity set
                // for its caller.
                print("activity", activity.getClass().getSimpleName(), "route", ((FlutterFragmentActivity) activity).getInitialRoute(),
                        "resultCode", shadowOf(activity).getResultCode(), "finishing", activity.isFinishing());
            } else if (what.equals("notifications")) {
                NotificationManager manager = context.getSystemService(NotificationManager.class);
                JSONArray list = new JSONArray();
                // Title and text go through String.valueOf, so a missing one prints as "null".
                for (android.service.notification.StatusBarNotification posted : manager.getActiveNotifications()) {
                    Notification notification = posted.getNotification();
                    list.put(new JSONObject().put("id", posted.getId()).put("tag", posted.getTag()).put("channel", notification.getChannelId())
                            .put("title", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))
                            .put("text", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT))));
                }
                print("notifications", list);
            } else if (what.equals("jobs")) {
                JSONArray list = new JSONArray();
                for (JobInfo job : context.getSystemService(JobScheduler.class).getAllPendingJobs()) {
                    list.put(new JSONObject().put("id", job.getId()).put("periodic", job.isPeriodic()).put("intervalMillis", job.getIntervalMillis()));
                }
                print("jobs", list);
            } else if (what.equals("job")) {
                // jobFinished as Robolectric's ShadowJobService recorded it for the last job.
                idle();
                // Needs an earlier job step.
                ShadowJobService shadow = Shadow.extract(jobService);
                print("job", jobParameters.getJobId(), "finished", shadow.getIsJobFinished(), "reschedule", shadow.getIsRescheduleNeeded());
            } else if (what.equals("alarms")) {
                JSONArray list = new JSONArray();
                for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
                    list.put(new JSONObject().put("type", alarm.getType()).put("triggerAtMillis", alarm.getTriggerAtMs()));
                }
                print("alarms", list);
            } else if (what.equals("geofences")) {
                // The geofences registered with Play services (the stand-in) and not expired.
                idle();
                JSONArray list = new JSONArray();
                // idle runs first, so geofences added by posted work are included.
                for (Geofence geofence : GeofencingClient.registeredGeofences()) {
                    list.put(new JSONObject().put("id", geofence.getRequestId()).put("lat", geofence.getLatitude()).put("lng", geofence.getLongitude())
                            .put("radius", (double) geofence.getRadius()).put("transitions", geofence.getTransitionTypes()));
                }
                print("geofences", list);
            } else if (what.equals("widget")) {
                showWidget(step.getInt("id"));
            } else if (what.equals("files")) {
                // The app's files under filesDir/DIR, sorted.
                String[] names = new File(context.getFilesDir(), step.getString("dir")).list();
                JSONArray list = new JSONArray();
                // A missing directory gives an empty list instead of failing.
                if (names != null) {
                    java.util.Arrays.sort(names);
                    for (String name : names) {
                        list.put(name);
                    }
                }
                print("files", step.getString("dir"), "names", list);
            } else if (what.equals("startedActivity")) {
                // The last activity the app asked the system to start (taken, so each shows once).
                Intent started = shadowOf((Application) context).getNextStartedActivity();
                JSONObject extras = new JSONObject();
                // Every extra is printed as its string form, and an intent without extras gives an
                // empty object.
                if (started != null && started.getExtras() != null) {
                    for (String key : started.getExtras().keySet()) {
                        extras.put(key, String.valueOf(started.getExtras().get(key)));
                    }
                }
                print("startedActivity", started == null ? null : new JSONObject().put("action", started.getAction()).put("extras", extras));
            } else {
                // An unknown show name fails the run.
                throw new IllegalArgumentException("unknown show: " + what);
            }
        }

        /**
         * JobScheduler's part: starts the offline sync job service for one job id on a job network
         * (JobParameters through its hidden constructor), runs the looper and prints the job's state.
         */
        private void job(int id) throws Exception {
            // The hidden constructor's parameter list must match the SDK Robolectric runs, or
            // getConstructor throws.
            Constructor<JobParameters> hidden = JobParameters.class.getConstructor(IBinder.class, String.class, int.class, PersistableBundle.class, Bundle.class,
                    ClipData.class, int.class, boolean.class, boolean.class, boolean.class, Uri[].class, String[].class, Network.class);
            // Only the job id, two empty bundles and a network with id 100 are filled in; every
            // other field is null, 0 or false.
            jobParameters = hidden.newInstance(null, null, id, new PersistableBundle(), new Bundle(), null, 0, false, false, false, null, null, ShadowNetwork.newInstance(100));
            // create runs the service's onCreate before onStartJob, as the system would.
            jobService = Robolectric.buildService(PelsatecOfflineSyncJobService.class).create().get();
            boolean started = jobService.onStartJob(jobParameters);
            // When started is false the service does no further work, so the job is dropped here
            // as JobScheduler would.
            if (!started) {
                // A job that onStartJob declines has finished, not to be rescheduled.
                EndingJobService.drop(id);
            }
            // Lets the work the job posted run before its finished and reschedule flags are read.
            idle();
            ShadowJobService shadow = Shadow.extract(jobService);
            print("job", id, "started", started, "finished", shadow.getIsJobFinished(), "reschedule", shadow.getIsRescheduleNeeded());
        }

        /**
         * Sends an explicit broadcast to one of the app's manifest receivers, then waits (up to 5 s)
         * until a result taken by goAsync is finished. Prints whether the receiver went async.
         */
        private void broadcast(JSONObject step) throws Exception {
            // The step object itself supplies action, data, flags and extras, so "extras" sit
            // beside "broadcast" in the script line.
            Intent intent = intent(step);
            // broadcast names a receiver class in the app package, and the explicit component
            // delivers to that receiver only.
            intent.setComponent(new ComponentName(context, "com.pelsatec.pelsatec_app." + step.getString("broadcast")));
            // An appWidgetOptions extra arrives as a Bundle built by bundle().
            if (intent.hasExtra("appWidgetOptions")) {
                // A resize: the home screen keeps the widget's new options (its size) before it
                // tells the provider.
                android.appwidget.AppWidgetManager.getInstance(context).updateAppWidgetOptions(intent.getIntExtra("appWidgetId", 0), intent.getBundleExtra("appWidgetOptions"));
            }
            context.sendBroadcast(intent);
            idle();
            boolean async = false;
            boolean finished = true;
            // Only receivers of the broadcast's class are checked. A null pending result there
            // marks one that called goAsync.
            for (ShadowApplication.Wrapper wrapper : shadowOf((Application) context).getRegisteredReceivers()) {
                BroadcastReceiver receiver = wrapper.broadcastReceiver;
                // goAsync takes the pending result off the receiver; Robolectric finishes it otherwise.
                if (receiver.getClass().getName().equals(intent.getComponent().getClassName()) && receiver.getPendingResult() == null) {
                    async = true;
                    // Waits up to 5 s of real time for that result to finish; finished is false
                    // when it is still open.
                    ShadowBroadcastPendingResult pending = Shadow.extract(shadowOf(receiver).getOriginalPendingResult());
                    long until = System.currentTimeMillis() + 5000;
                    while (!pending.getFuture().isDone() && System.currentTimeMillis() < until) {
                        idle();
                        Thread.sleep(5);
                    }
                    finished = pending.getFuture().isDone();
                }
            }
            print("broadcast", step.getString("broadcast"), "goAsync", async, "finished", finished);
        }

        /**
         * What the home screen shows for widget N, as one line: the state the app logged for its
         * last publish, the views it got (named views: a text view's text, whether an image view
         * has an image; views not visible listed under hidden, their children left out) and, for a
         * visible card stack, the pages PelsatecWidgetStackService's factory serves, each with its
         * fill-in deep link.
         */
        private void showWidget(int id) throws Exception {
            // Null when the app has never published views for this id; state may still come from
            // the log.
            View root = shadowOf(android.appwidget.AppWidgetManager.getInstance(context)).getViewFor(id);
            String state = null;
            // The last matching publish wins. The trailing space in the prefix keeps id 3 from
            // matching id 31, and the regex keeps the token after " state=", so "publish id=3
            // state=card ..." gives "card".
            for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("HomeWidget")) {
                if (item.msg.startsWith("publish id=" + id + " ")) {
                    state = item.msg.replaceAll(".* state=(\\S+).*", "$1");
                }
            }
            if (root == null) {
                print("widget", id, "state", state, "views", null);
                return;
            }
            JSONObject views = new JSONObject();
            JSONArray hidden = new JSONArray();
            List<View> stacks = new ArrayList<>();
            describe(root, views, hidden, stacks);
            JSONArray pages = null;
            // Pages are listed only when a visible AdapterView was found; otherwise stack prints
            // null.
            if (!stacks.isEmpty()) {
                pages = new JSONArray();
                for (View page : stackPages(id)) {
                    JSONObject pageViews = new JSONObject();
                    JSONArray pageHidden = new JSONArray();
                    describe(page, pageViews, pageHidden, new ArrayList<>());
                    // The link is the data string of the fill-in intent set on the page's root, or
                    // null when the page has none.
                    Object fillIn = page.getTag(com.android.internal.R.id.fillInIntent);
                    pages.put(new JSONObject().put("link", fillIn instanceof android.widget.RemoteViews.RemoteResponse
                                    ? ((android.widget.RemoteViews.RemoteResponse) fillIn).getLaunchOptions(page).first.getDataString() : JSONObject.NULL)
                            .put("views", pageViews).put("hidden", pageHidden));
                }
            }
            print("widget", id, "state", state, "views", views, "hidden", hidden, "stack", pages);
        }

        /** The stack factories the home screen holds, one per widget (it stays bound to the service). */
        private final Map<Integer, android.widget.RemoteViewsService.RemoteViewsFactory> stackFactories = new LinkedHashMap<>();

        /**
         * The pages of widget N's card stack as the home screen gets them: on first use it binds
         * PelsatecWidgetStackService with the stack's intent (factory onCreate); each time it asks
         * for the data again (onDataSetChanged), then getCount and getViewAt(i), applied as
         * collection items (which keeps each item's fill-in intent on its root view).
         */
        public List<View> stackPages(int id) {
            // Each widget keeps one factory across show steps, as a home screen stays bound to the
            // service.
            android.widget.RemoteViewsService.RemoteViewsFactory factory = stackFactories.get(id);
            if (factory == null) {
                Intent intent = new Intent(context, PelsatecWidgetStackService.class).putExtra("appWidgetId", id);
                // Setting the intent's own URI as its data makes the intents for different widget
                // ids compare unequal, since intent equality ignores extras.
                intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
                factory = Robolectric.buildService(PelsatecWidgetStackService.class, intent).create().get().onGetViewFactory(intent);
                factory.onCreate();
                stackFactories.put(id, factory);
            }
            // onDataSetChanged runs on every call, so the pages reflect the current payload, not
            // the one at first use.
            factory.onDataSetChanged();
            List<View> pages = new ArrayList<>();
            for (int i = 0; i < factory.getCount(); i++) {
                android.widget.RemoteViews item = factory.getViewAt(i);
                // Applying a page as a collection child keeps its fill-in intent as a tag on the
                // root view.
                item.addFlags(android.widget.RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                pages.add(item.apply(context, new android.widget.FrameLayout(context)));
            }
            return pages;
        }

        private void describe(View view, JSONObject views, JSONArray hidden, List<View> stacks) throws Exception {
            // Only ids in the app's resource package (top byte 0x7f) are named; framework and
            // generated ids stay unnamed and are not printed.
            String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? context.getResources().getResourceEntryName(view.getId()) : null;
            // A view that is not visible is listed by name when it has one, and its subtree is
            // skipped.
            if (view.getVisibility() != View.VISIBLE) {
                if (name != null) {
                    hidden.put(name);
                }
                return;
            }
            // An AdapterView is collected for stackPages, and its children are never walked.
            if (view instanceof android.widget.AdapterView) {
                stacks.add(view);
            } else if (name != null && view instanceof TextView) {
                views.put(name, ((TextView) view).getText().toString());
            } else if (name != null && view instanceof ImageView) {
                // An image view prints true when it holds a drawable, not the image itself.
                views.put(name, ((ImageView) view).getDrawable() != null);
            }
            if (view instanceof ViewGroup && !(view instanceof android.widget.AdapterView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    describe(((ViewGroup) view).getChildAt(i), views, hidden, stacks);
                }
            }
        }

        /** Runs the main looper's due work. */
        public void idle() {
            // Runs only tasks already due; delayed tasks wait for an advance step.
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** The calls still waiting for a reply. */
        private List<Object[]> openCalls() {
            // Calls answered since they were added, printed or not, are removed first, so the copy
            // holds only calls still open.
            openCalls.removeIf(open -> ((Object[]) open[2])[0] != null);
            return new ArrayList<>(openCalls);
        }

        /** Prints, as a call step would, the replies that have come to calls that were waiting. */
        private void printReplies(List<Object[]> waiting) {
            for (Object[] open : waiting) {
                Object[] answer = (Object[]) ((Object[]) open[2])[0];
                // Calls still unanswered stay in openCalls for a later step.
                if (answer != null) {
                    print("call", open[0], "method", open[1], (String) answer[0], answer[1]);
                    // Printed here, so not again by an advance step.
                    lateReply = lateReply == open[2] ? null : lateReply;
                }
            }
        }

        public Intent intent(JSONObject json) throws Exception {
            Intent intent = new Intent();
            // A null object gives an empty intent, which start steps use when they have no
            // "intent".
            if (json == null) {
                return intent;
            }
            if (json.has("action")) {
                intent.setAction(json.getString("action"));
            }
            if (json.has("data")) {
                intent.setData(Uri.parse(json.getString("data")));
            }
            if (json.has("flags")) {
                intent.setFlags(json.getInt("flags"));
            }
            if (json.has("extras")) {
                intent.putExtras(bundle(json.getJSONObject("extras")));
            }
            return intent;
        }

        public Bundle bundle(JSONObject json) throws Exception {
            Bundle bundle = new Bundle();
            // Values that fit an int arrive as Integer and larger whole numbers as Long; other
            // numbers become doubles.
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Number) {
                    bundle.putDouble(key, ((Number) value).doubleValue());
                } else if (value instanceof JSONObject) {
                    bundle.putBundle(key, bundle((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    // Arrays become int arrays, so an array holding anything but integers throws.
                    JSONArray array = (JSONArray) value;
                    int[] ints = new int[array.length()];
                    for (int i = 0; i < ints.length; i++) {
                        ints[i] = array.getInt(i);
                    }
                    // JSON null and other value types add nothing to the bundle.
                    bundle.putIntArray(key, ints);
                }
            }
            return bundle;
        }

        @Override
        public void onEntrypoint(DartExecutor executor, DartExecutor.DartEntrypoint entrypoint) {
            // Keeps the executor that started the entrypoint, so later background call steps go to
            // it.
            background = executor;
            print("entrypoint", entrypoint.dartEntrypointFunctionName);
        }

        @Override
        public void onMethodCall(DartExecutor executor, String channel, MethodCall call, MethodChannel.Result result) {
            // Every app-to-Dart call is printed, even one that expects no reply (result null).
            print("toDart", channel, "method", call.method, "args", toJson(call.arguments));
            if (result == null) {
                return;
            }
            Object[] answer = answers.get(call.method);
            // A held method gets no answer at all, so the app's callback never runs.
            if (answer != null && answer.length == 0) {
                return;
            }
            // Dart answers later, on the platform thread, as a real engine would.
            new android.os.Handler(Looper.getMainLooper()).post(() -> {
                // Unlisted methods get success(null). One element is a success value, and three
                // elements are an error without details.
                if (answer == null) {
                    result.success(null);
                } else if (answer.length == 1) {
                    result.success(answer[0]);
                } else {
                    result.error((String) answer[1], (String) answer[2], null);
                }
            });
        }

        /**
         * Takes key, value pairs; null values become JSON null, and an odd count throws.
         */
        public void print(Object... pairs) {
            try {
                JSONObject line = new JSONObject();
                for (int i = 0; i < pairs.length; i += 2) {
                    line.put((String) pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
                }
                // Undoes org.json's escaping of "/", so URIs print as written.
                out.accept(line.toString().replace("\\/", "/"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /** JSON as Dart's standard codec hands it over: maps, lists, numbers, strings; {"$base64":..} is bytes. */
        public static Object fromJson(Object json) throws Exception {
            if (json == null || json == JSONObject.NULL) {
                return null;
            }
            if (json instanceof JSONObject) {
                JSONObject object = (JSONObject) json;
                // Only an object whose single key is "$base64" becomes a byte array, so
                // {"$base64":"AQID"} gives bytes 1, 2, 3. Any other object becomes an
                // insertion-ordered map.
                if (object.length() == 1 && object.has("$base64")) {
                    return Base64.decode(object.getString("$base64"), Base64.NO_WRAP);
                }
                Map<String, Object> map = new LinkedHashMap<>();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, fromJson(object.get(key)));
                }
                return map;
            }
            if (json instanceof JSONArray) {
                JSONArray array = (JSONArray) json;
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(fromJson(array.get(i)));
                }
                return list;
            }
            // Strings, numbers and booleans pass through unchanged.
            return json;
        }

        /**
         * The reverse of fromJson: map keys become strings, byte arrays become {"$base64": ...},
         * and other values pass as they are.
         */
        public static Object toJson(Object value) {
            try {
                if (value == null) {
                    return JSONObject.NULL;
                }
                if (value instanceof Map) {
                    JSONObject object = new JSONObject();
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                        object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                    }
                    return object;
                }
                if (value instanceof List) {
                    JSONArray array = new JSONArray();
                    for (Object item : (List<?>) value) {
                        array.put(toJson(item));
                    }
                    return array;
                }
                if (value instanceof byte[]) {
                    return new JSONObject().put("$base64", Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
                }
                // Values of other types pass through as they are, and print relies on
                // JSONObject.put to accept them.
                return value;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
