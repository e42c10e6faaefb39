// Stand-in for Play services' Preconditions.checkArgument, under the name and argument order the location code uses.
package checks;

public final class Preconditions {
    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
