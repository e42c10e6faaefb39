// Stand-in for Play services' fused location client, under the name and GoogleApi constructor the location code
// calls. getCurrentLocation hands on to Android's LocationManager (which a run sets through Robolectric): a last
// known fix no older than maxUpdateAgeMillis answers at once; otherwise the next fix that GPS (high accuracy) or
// network (other priorities), whichever is enabled, reports, and null once durationMillis has passed.
package fusedlocation;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Updates rather than LocationManager.getCurrentLocation, which answers at once with a last fix
        // up to 10 s old, older than the request may allow.
        LocationListener next = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                mainHandler.removeCallbacksAndMessages(source);
                manager.removeUpdates(this);
                source.trySetResult(location);
            }
        };
        mainHandler.postDelayed(() -> {
            manager.removeUpdates(next);
            source.trySetResult(null);
        }, source, request.getDurationMillis());
        if (cancellationToken != null) {
            cancellationToken.onCanceledRequested(() -> {
                mainHandler.removeCallbacksAndMessages(source);
                manager.removeUpdates(next);
                source.trySetException(new ApiException(new Status(16)));
            });
        }
        manager.requestLocationUpdates(provider, 0L, 0f, context.getMainExecutor(), next);
        return source.getTask();
    }
}
