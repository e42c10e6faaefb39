/*
 * Hosts the Flutter UI in an Android activity and exposes native services to Dart over named
 * method channels, each served by a dispatcher wrapping one handler object. The sync plugin,
 * notification router, sound player and widget gate are kept in fields because later lifecycle
 * calls reach them: cleanUpFlutterEngine releases them, and onNewIntent sends notification and
 * widget opens to Dart through the channels stored on the router and the gate. The widget gate
 * exists from construction, so onCreate can let it take a pending widget open before any engine is
 * configured, while the router and sound player stay null until configureFlutterEngine runs.
 */
package app.widget;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;

import com.pelsatec.pelsatec_app.MainActivity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import appinfo.AppInfoProvider;
import A1.OfflineDatabaseModule;
import dispatch.RotationDispatcher;
import handlers.HandlerAdapter;
import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;
import kotlin.jvm.internal.Intrinsics;
import launch.WidgetOpenGate;
import plugins.PluginHelper;

/**
 * Shared Flutter host: configureFlutterEngine wires the platform channels on an engine,
 * cleanUpFlutterEngine unwires them, and onCreate
 * applies the stored theme before super.onCreate.
 */
public abstract class BaseFlutterActivity extends FlutterFragmentActivity {
    /**
     * Null until configureFlutterEngine runs; replaced on each configuration and emptied by
     * cleanUpFlutterEngine, which releases its SoundPool.
     */
    public ChatSoundPlayer chatSoundPlayer;
    /**
     * Also null before configuration, in which case onNewIntent skips notification forwarding.
     */
    public NotificationOpenHandler notificationRouter;
    public OfflineSyncPlugin offlineSyncPlugin;
    /**
     * Created with the activity rather than the engine, so onCreate and onNewIntent can use it
     * before a channel is attached; its channel field is set and cleared alongside the engine.
     */
    public final WidgetOpenGate widgetChannel = new WidgetOpenGate(2);

    /**
     * Reverses configureFlutterEngine's wiring: detaches offline sync, drops the router's cached open, releases the
     * sound pool and unhooks the widget channel. The fields are null-checked because they stay
     * null until configureFlutterEngine runs.
     */
    @Override
    public final void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        OfflineSyncPlugin offlineSyncPlugin = this.offlineSyncPlugin;
        if (offlineSyncPlugin != null) {
            offlineSyncPlugin.detachFromEngine();
        }
        NotificationOpenHandler notificationOpenHandler = this.notificationRouter;
        if (notificationOpenHandler != null) {
            // The shared static pendingId is cleared only when it equals this router's own cached
            // event, so a pending id recorded from another event survives cleanup.
            String str = notificationOpenHandler.cachedEvent;
            if (str != null && Intrinsics.areEqual(NotificationOpenHandler.pendingId, str)) {
                NotificationOpenHandler.pendingId = null;
            }
            notificationOpenHandler.cachedEvent = null;
            MethodChannel methodChannel = notificationOpenHandler.channel;
            if (methodChannel != null) {
                methodChannel.setMethodCallHandler(null);
            }
            notificationOpenHandler.channel = null;
        }
        ChatSoundPlayer chatSoundPlayer = this.chatSoundPlayer;
        if (chatSoundPlayer != null) {
            SoundPool soundPool = chatSoundPlayer.pool;
            if (soundPool != null) {
                soundPool.release();
            }
            chatSoundPlayer.pool = null;
            // Both collections are emptied so a later configuration starts with no stale names or
            // load results.
            chatSoundPlayer.loadedSoundIds.clear();
            chatSoundPlayer.soundIdByName.clear();
        }
        WidgetOpenGate widgetOpenGate = this.widgetChannel;
        MethodChannel methodChannel2 = (MethodChannel) widgetOpenGate.channel;
        if (methodChannel2 != null) {
            methodChannel2.setMethodCallHandler(null);
        }
        widgetOpenGate.channel = null;
    }

    /**
     * Builds fresh handlers on every call: the sync plugin, notification router and sound player
     * are replaced, and cleanUpFlutterEngine releases the previous ones.
     */
    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        DartExecutor dartExecutor = flutterEngine.getDartExecutor();
        // Looks up the fragment by field and then by the "flutter_fragment" tag; generated plugins
        // are registered when no fragment is found or the fragment reports an engine that was not
        // injected, so an injected engine is left as supplied.
        FlutterFragment flutterFragment = this.flutterFragment;
        if (flutterFragment == null) {
            flutterFragment = (FlutterFragment) getSupportFragmentManager().findFragmentByTag("flutter_fragment");
        }
        if (flutterFragment == null || !flutterFragment.isFlutterEngineInjected()) {
            GeneratedPluginRegistrant.registerWith(flutterEngine);
        }
        // Only MainActivity instances pass true to the sync plugin.
        boolean isMainActivity = this instanceof MainActivity;
        this.offlineSyncPlugin = new OfflineSyncPlugin(2, this, isMainActivity);
        this.offlineSyncPlugin.attachToEngine(flutterEngine);
        new PluginHelper((Context) this).register(flutterEngine);
        OfflineDatabaseModule offlineDatabaseModule = new OfflineDatabaseModule(new OfflineDatabaseKeyStore(getApplicationContext()));
        BinaryMessenger messenger = dartExecutor.getBinaryMessenger();
        new MethodChannel(messenger, "pelsatec/offline_database_key_store").setMethodCallHandler(new NotificationMethodDispatcher(4, offlineDatabaseModule));
        o5.ModuleHolder themeModeHandler = new o5.ModuleHolder(26, this);
        BinaryMessenger themeMessenger = dartExecutor.getBinaryMessenger();
        // Every messenger here comes from the same DartExecutor, so the channels below all talk to
        // the same engine.
        BinaryMessenger messenger2 = dartExecutor.getBinaryMessenger();
        new MethodChannel(themeMessenger, "pelsatec/theme_mode").setMethodCallHandler(new NotificationMethodDispatcher(7, themeModeHandler));
        NotificationOpenHandler notificationOpenHandler = new NotificationOpenHandler(this);
        this.notificationRouter = notificationOpenHandler;
        // The open event in the launch intent is read here, but the returned map is not forwarded,
        // unlike in onNewIntent.
        notificationOpenHandler.extractOpenEvent(getIntent());
        // A failure while creating notification channels is swallowed so the remaining channels
        // are still registered.
        try {
            Object systemService = getSystemService(NotificationManager.class);
            Intrinsics.checkNotNullExpressionValue(systemService, "getSystemService(...)");
            CardWidgetHelper.ensureNotificationChannels(this, (NotificationManager) systemService);
        } catch (Exception unused) {
        }
        MethodChannel methodChannel = new MethodChannel(messenger2, "com.pelsatec/notification_settings");
        // Kept on the router so cleanUpFlutterEngine can unhook it and onNewIntent can send opens through it.
        notificationOpenHandler.channel = methodChannel;
        methodChannel.setMethodCallHandler(new NotificationMethodDispatcher(3, notificationOpenHandler));
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        NotificationCustodyBridge custodyBridge = new NotificationCustodyBridge(applicationContext);
        BinaryMessenger custodyMessenger = dartExecutor.getBinaryMessenger();
        new MethodChannel(custodyMessenger, "com.pelsatec/notification_custody").setMethodCallHandler(new NotificationMethodDispatcher(2, custodyBridge));
        Context applicationContext2 = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext2, "getApplicationContext(...)");
        new o5.ModuleHolder(applicationContext2).attachToEngine(flutterEngine);
        Object sessionCipher = AuthSessionStorage.sessionCipher;
        Context applicationContext3 = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext3, "getApplicationContext(...)");
        new AuthSessionStorage(applicationContext3).attachToEngine(flutterEngine);
        Context applicationContext4 = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext4, "getApplicationContext(...)");
        AppInfoProvider appInfoProvider = new AppInfoProvider(applicationContext4, 1);
        new MethodChannel(messenger2, "pelsatec/app_info").setMethodCallHandler(new HandlerAdapter(29, appInfoProvider));
        RotationDispatcher rotationDispatcher = new RotationDispatcher(29, this);
        new MethodChannel(messenger2, "app_platform/system_ui_rotation").setMethodCallHandler(new NotificationMethodDispatcher(6, rotationDispatcher));
        Object soundIds = ChatSoundPlayer.soundIds;
        Context applicationContext5 = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext5, "getApplicationContext(...)");
        ChatSoundPlayer chatSoundPlayer2 = new ChatSoundPlayer(applicationContext5);
        this.chatSoundPlayer = chatSoundPlayer2;
        // At most two streams, tagged as sonification (usage 13 is USAGE_ASSISTANCE_SONIFICATION,
        // content type 4 is CONTENT_TYPE_SONIFICATION).
        SoundPool soundPoolBuild = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(new AudioAttributes.Builder().setUsage(13).setContentType(4).build()).build();
        // The listener is attached before any load starts, so every successful completion lands in
        // loadedSoundIds; until that happens playSound refuses the name even though it is mapped.
        soundPoolBuild.setOnLoadCompleteListener(new SoundLoadListener(chatSoundPlayer2));
        // Each name-to-resource entry is loaded with priority 1 and the id returned by load is
        // stored under the name, e.g. "sent" maps to the id returned for R.raw.message_send.
        for (Map.Entry entry : (Set<Map.Entry>) ((Map) ChatSoundPlayer.soundIds).entrySet()) {
            String str = (String) entry.getKey();
            int iIntValue = ((Number) entry.getValue()).intValue();
            Integer numValueOf = Integer.valueOf(soundPoolBuild.load(chatSoundPlayer2.context, iIntValue, 1));
            LinkedHashMap linkedHashMap = chatSoundPlayer2.soundIdByName;
            linkedHashMap.put(str, numValueOf);
        }
        // The pool becomes visible to playSound only after all loads have been requested; before
        // this playSound returns false.
        chatSoundPlayer2.pool = soundPoolBuild;
        new MethodChannel(messenger2, "pelsatec/chat_sound").setMethodCallHandler(new NotificationMethodDispatcher(1, chatSoundPlayer2));
        WidgetOpenGate widgetOpenGate = this.widgetChannel;
        widgetOpenGate.getClass();
        MethodChannel widgetOpenChannel = new MethodChannel(messenger2, "com.pelsatec/widget_open");
        // Kept on the gate so cleanUpFlutterEngine can unhook it and onNewIntent can notify Dart through it.
        widgetOpenGate.channel = widgetOpenChannel;
        widgetOpenChannel.setMethodCallHandler(new NotificationMethodDispatcher(9, widgetOpenGate));
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The stored theme is used only if it is in ThemeModes.validThemes; a missing or unknown
        // value falls back to "system".
        String string = getSharedPreferences("FlutterSharedPreferences", 0).getString("flutter.theme_mode", "system");
        String str = (string == null || !ThemeModes.validThemes.contains(string)) ? null : string;
        if (str == null) {
            str = "system";
        }
        CardWidgetHelper.applyThemeMode(this, str);
        Intent intent = getIntent();
        boolean restoredFromState = bundle != null;
        WidgetOpenGate widgetOpenGate = this.widgetChannel;
        widgetOpenGate.getClass();
        // Pending widget opens are not taken on state restore or on a relaunch from recents.
        widgetOpenGate.consumePending(intent, (restoredFromState || (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0)) ? false : true);
        super.onCreate(bundle);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Notification opens are forwarded only while the router and its channel exist, that is
        // after configureFlutterEngine and before cleanUpFlutterEngine; errors from invokeMethod
        // are swallowed so the intent is still handled.
        Intrinsics.checkNotNullParameter(intent, "intent");
        NotificationOpenHandler notificationOpenHandler = this.notificationRouter;
        if (notificationOpenHandler != null) {
            Map<String, Object> mapExtractOpenEvent = notificationOpenHandler.extractOpenEvent(intent);
            if (mapExtractOpenEvent != null) {
                MethodChannel methodChannel = notificationOpenHandler.channel;
                if (methodChannel != null) {
                    try {
                        methodChannel.invokeMethod("notificationOpened", mapExtractOpenEvent, null);
                    } catch (Exception unused) {
                    }
                }
            }
        }
        WidgetOpenGate widgetOpenGate = this.widgetChannel;
        widgetOpenGate.getClass();
        // A new intent always asks the gate to consume, and only when it reports a pending open is
        // Dart told through "widgetOpenPending", with no arguments and no result callback.
        if (widgetOpenGate.consumePending(intent, true)) {
            try {
                MethodChannel methodChannel2 = (MethodChannel) widgetOpenGate.channel;
                if (methodChannel2 != null) {
                    methodChannel2.invokeMethod("widgetOpenPending", null, null);
                }
            } catch (Exception unused2) {
            }
        }
        // Stored after the handlers have read it, so later getIntent calls see this intent instead
        // of the launch intent.
        setIntent(intent);
        super.onNewIntent(intent);
    }
}
