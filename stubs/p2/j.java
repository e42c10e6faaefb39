// Compile stand-in for Media3's SubtitleParser.Factory (o = UNSUPPORTED; library fragment, no job).
package p2;

public class j {
    public static final j o = new j();
}
