// Compile stand-in for Play services' GoogleApi (library fragment, no job).
package J3;

import android.app.Activity;
import android.content.Context;

public class i_2 {
    public i_2(Context context, Activity activity, A1.T_2 api, b_2 options, h_2 settings) {
    }
}
