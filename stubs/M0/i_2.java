// Stand-in for androidx.credentials' CustomCredential under its machine name.
package M0;

import android.os.Bundle;

public final class i_2 extends H.t_2 {
    public i_2(String type, Bundle data) {
        super(type, data);
    }
}
