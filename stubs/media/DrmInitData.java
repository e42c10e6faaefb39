// Compile stand-in for Media3's DrmInitData (library fragment, no job).
package media;

import java.util.UUID;

public class DrmInitData {
    public int schemeDataCount;
    public SchemeData[] schemeDatas;

    public static class SchemeData {
        public UUID uuid;
    }
}
