/*
 * Adds the app's four Flutter plugins to one engine's plugin registry, always in the same order.
 * Each call builds new plugin instances, so every engine gets its own.
 */
package io.flutter.plugins;

import app.contacts.ContactPickerPlugin;
import auth.google.signin.GoogleAuthPlugin;
import io.flutter.embedding.engine.FlutterEngine;
import location.LocationPlugin;
import textrecognizer.GoogleMlkitTextRecognizerPlugin;

/**
 * The generated plugin registrant: adds the app's Flutter plugins to an engine.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new ContactPickerPlugin());
        flutterEngine.getPlugins().add(new GoogleAuthPlugin());
        flutterEngine.getPlugins().add(new LocationPlugin());
        flutterEngine.getPlugins().add(new GoogleMlkitTextRecognizerPlugin());
    }
}
