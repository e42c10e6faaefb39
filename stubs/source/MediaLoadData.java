// Compile stand-in for Media3's MediaLoadData (library fragment, no job).
package source;

import media.Format;

public class MediaLoadData {
    public int trackType;
    public Format trackFormat;
    public int trackSelectionReason;
}
