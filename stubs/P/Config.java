// Compile stand-in for camera-core's Config (library fragment, no job).
package P;

public interface Config {
    java.util.Set<Object> listOptions();
    Object getOptionPriority(Object option);
    Object retrieveOption(Object option);
}
