// Compile stand-in for Firebase's ComponentContainer (library fragment, no job).
package components;

public interface ComponentContainer {
    Object get(Class<?> type);
}
