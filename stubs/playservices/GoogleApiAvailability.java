// Stand-in for Play services' GoogleApiAvailability, under the name the location code calls: the stand-in
// services (fused location on Android's LocationManager) are always present, so the answer is 0 (SUCCESS).
package playservices;

import android.content.Context;

public final class GoogleApiAvailability {
    public static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return 0;
    }
}
