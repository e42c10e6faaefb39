// Compile stand-in for camera-core's UseCaseConfig.Builder.getUseCaseConfig (library fragment, no job).
package P;

public interface ConfigProvider {
    ConfigBuilder getUseCaseConfig();
}
