// Compile stand-in for an outside library's intent handler (library fragment, no job).
package intents;

import android.content.Intent;

public interface IntentHandler {
    void handle(Intent intent);
}
