// Compile stand-in for camera-core's OptionsBundle (library fragment, no job).
package P;

public class ImmutableOptions {
    public static ImmutableOptions from(Object config) { return null; }
}
