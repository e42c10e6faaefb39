// Compile stand-in for camera-core's TargetConfig options (library fragment, no job).
package V;

public interface TargetConstants {
    Object OPTION_TARGET_CLASS = null;
    Object OPTION_TARGET_NAME = null;
}
