// Stand-in for androidx.credentials' Credential under its machine name (a = type, b = data bundle).
package H;

import android.os.Bundle;

public abstract class t_2 {
    public final String a;
    public final Bundle b;

    protected t_2(String type, Bundle data) {
        this.a = type;
        this.b = data;
    }
}
