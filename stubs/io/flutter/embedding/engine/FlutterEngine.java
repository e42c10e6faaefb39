// Stand-in for Flutter's FlutterEngine: pure Java, no libflutter. It holds the DartExecutor (the
// in-process messenger), the plugin registry and the lifecycle listeners.
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import java.util.LinkedHashSet;
import java.util.Set;

public class FlutterEngine {
    /** Flutter's EngineLifecycleListener. */
    public interface EngineLifecycleListener {
        void onPreEngineRestart();

        void onEngineWillDestroy();
    }

    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry plugins;
    private final Set<EngineLifecycleListener> listeners = new LinkedHashSet<>();
    private boolean destroyed;

    public FlutterEngine(Context context) {
        this(context, null);
    }

    /**
     * dartVmArgs is ignored, and Flutter's engine by default registers the app's generated
     * plugins, but this one starts with none until add is called.
     */
    public FlutterEngine(Context context, String[] dartVmArgs) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.plugins = new PluginRegistry(this);
    }

    public Context getApplicationContext() {
        return context;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public void addEngineLifecycleListener(EngineLifecycleListener listener) {
        listeners.add(listener);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        for (EngineLifecycleListener listener : new LinkedHashSet<>(listeners)) {
            listener.onEngineWillDestroy();
        }
        plugins.removeAll();
        dartExecutor.clear();
        destroyed = true;
    }
}
