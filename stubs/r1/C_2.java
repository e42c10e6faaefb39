// Compile stand-in for Media3's MimeTypes (n = normalizeMimeType; library fragment, no job).
package r1;

public final class C_2 {
    public static String n(String mimeType) { return null; }
}
