/*
 * Flutter plugin that, on attach, opens the google_mlkit_text_recognizer method channel and routes
 * its calls to a TextRecognizerHandler built with the application context; on detach, the handler
 * is cleared.
 */
package textrecognizer;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;

import io.flutter.plugin.common.MethodChannel;

public class GoogleMlkitTextRecognizerPlugin implements FlutterPlugin {
    public MethodChannel channel;

    @Override
    public final void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // A new handler, with an empty recognizer cache, is created on every attach.
        this.channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "google_mlkit_text_recognizer");
        this.channel.setMethodCallHandler(new TextRecognizerHandler(flutterPluginBinding.getApplicationContext()));
    }

    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding flutterPluginBinding) {
        this.channel.setMethodCallHandler(null);
    }
}
