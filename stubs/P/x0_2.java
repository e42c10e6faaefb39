// Compile stand-in for a CameraX tag bundle (library fragment, no job).
package P;

import java.util.Map;

public class x0_2 {
    public Map<String, Object> a;
}
