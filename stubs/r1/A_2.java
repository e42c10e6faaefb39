// Compile stand-in for Media3's Metadata.Entry (library fragment, no job).
package r1;

public interface A_2 {
}
