package textrecognizer;

import J6.a_2;
import J6.b_2;

import N6.p_2;

/**
 * Attaching creates a fresh channel and handler each time, so recognizers cached by an earlier
 * handler are not carried over.
 */
public class GoogleMlkitTextRecognizerPlugin implements b_2 {
    public p_2 channel;

    @Override
    public final void onAttachedToEngine(a_2 flutterPluginBinding) {
        this.channel = new p_2(flutterPluginBinding.c, "google_mlkit_text_recognizer");
        this.channel.b(new TextRecognizerHandler(flutterPluginBinding.a));
    }

    @Override
    public final void onDetachedFromEngine(a_2 flutterPluginBinding) {
        // Detaching clears the handler but keeps the channel field; the next attach replaces it.
        this.channel.b(null);
    }
}
