// Compile stand-in for an AndroidX lifecycle Observer under a machine name (library fragment, no job).
package androidx.lifecycle;

public interface D_2 {
}
