// Compile stand-in for camera-core's StreamSharingConfig (library fragment, no job).
package camera.config;

public class ConfigBuilderImpl implements P.ConfigBuilder {
    public ConfigBuilderImpl(P.ImmutableOptions config) {}
}
