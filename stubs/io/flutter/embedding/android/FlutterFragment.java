// Stand-in for Flutter's FlutterFragment: the host here builds its engine itself, never injects one.
package io.flutter.embedding.android;

public class FlutterFragment {
    public boolean isFlutterEngineInjected() {
        return false;
    }
}
