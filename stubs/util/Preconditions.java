// Compile stand-in for Media3's Assertions.checkIndex (library fragment, no job).
package util;

public final class Preconditions {
    public static void checkIndex(int index, int size) {
    }
}
