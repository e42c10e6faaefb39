// Compile stand-in for firebase-messaging's WithinAppServiceConnection intent handler (library fragment, no job).
package messaging;

import android.content.Intent;

public interface IntentHandler {
    void handleIntent(Intent intent);
}
