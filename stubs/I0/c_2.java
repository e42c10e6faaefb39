// Stand-in for an API 31 outline under its machine name; hands on to the platform's RemoteViews(Map) constructor.
package I0;

import android.util.SizeF;
import android.widget.RemoteViews;
import java.util.Map;

public final class c_2 {
    private c_2() {
    }

    public static RemoteViews o(Map<SizeF, RemoteViews> viewsBySize) {
        return new RemoteViews(viewsBySize);
    }
}
