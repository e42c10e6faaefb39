// Compile stand-in for Firebase's Component (library fragment, no job).
package components;

public class Component {
    public ComponentFactory factory;
}
