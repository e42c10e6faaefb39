// Compile stand-in for camera-core's UseCaseConfig (library fragment, no job).
package P;

public interface ConfigBuilder {
    Object OPTION_CAPTURE_TYPE = null;
}
