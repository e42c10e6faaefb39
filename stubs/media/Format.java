// Compile stand-in for Media3's Format (library fragment, no job).
package media;

public class Format {
    public int height;
    public DrmInitData drmInitData;
}
