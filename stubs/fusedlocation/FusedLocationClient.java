// Stand-in for Play services' fused location client, under the name and GoogleApi constructor the location code
// calls. getCurrentLocation hands on to Android's LocationManager (which a run sets through Robolectric): a last
// known fix no older than maxUpdateAgeMillis answers at once; otherwise LocationManager.getCurrentLocation on GPS
// (high accuracy) or network (other priorities), whichever is enabled, and null once durationMillis has passed.
package fusedlocation;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import locationrequest.CurrentLocationRequest;

public class FusedLocationClient {
    public static final Object API = "LocationServices.API";

    private final Context context;

    public FusedLocationClient(Context context, Activity activity, Object api, api.ApiOptions options, api.ApiSettings settings) {
        this.context = context;
    }

    public Task<Location> getCurrentLocation(CurrentLocationRequest request, CancellationToken cancellationToken) {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
            // 16 = CANCELED
            source.setException(new ApiException(new Status(16)));
            return source.getTask();
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = request.getPriority() == 100
                ? new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        Location cached = null;
        String provider = null;
        for (String candidate : providers) {
            if (!manager.getAllProviders().contains(candidate) || !manager.isProviderEnabled(candidate)) {
                continue;
            }
            if (provider == null) {
                provider = candidate;
            }
            Location last = manager.getLastKnownLocation(candidate);
            if (last != null && (cached == null || last.getElapsedRealtimeNanos() > cached.getElapsedRealtimeNanos())) {
                cached = last;
            }
        }
        if (cached != null && SystemClock.elapsedRealtime() - cached.getElapsedRealtimeNanos() / 1_000_000L <= request.getMaxUpdateAgeMillis()) {
            source.setResult(cached);
            return source.getTask();
        }
        if (provider == null) {
            source.setResult(null);
            return source.getTask();
        }
        CancellationSignal signal = new CancellationSignal();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable expire = () -> {
            signal.cancel();
            source.trySetResult(null);
        };
        mainHandler.postDelayed(expire, request.getDurationMillis());
        if (cancellationToken != null) {
            cancellationToken.onCanceledRequested(() -> {
                mainHandler.removeCallbacks(expire);
                signal.cancel();
                source.trySetException(new ApiException(new Status(16)));
            });
        }
        manager.getCurrentLocation(provider, signal, context.getMainExecutor(), location -> {
            mainHandler.removeCallbacks(expire);
            source.trySetResult(location);
        });
        return source.getTask();
    }
}
