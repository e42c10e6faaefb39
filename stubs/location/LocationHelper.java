// Compile stand-in for the pub.dev location plugin's FlutterLocation (library fragment, no job).
package location;

import android.app.Activity;

public class LocationHelper {
    public Activity activity;
}
