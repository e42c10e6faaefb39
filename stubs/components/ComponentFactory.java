// Compile stand-in for Firebase's ComponentFactory (library fragment, no job).
package components;

public interface ComponentFactory {
    Object create(ComponentContainer container);
}
