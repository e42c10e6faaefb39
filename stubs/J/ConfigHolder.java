// Compile stand-in for camera-core's ExtendableBuilder.getMutableConfig (library fragment, no job).
package J;

public interface ConfigHolder {
    P.MutableOptions getMutableConfig();
}
