// Compile stand-in for Media3's Format.Builder (l = containerMimeType, k = metadata; library fragment, no job).
package r1;

public class n_2 {
    public String l;
    public B_2 k;
}
