// Compile stand-in for datatransport's Priority (library fragment, no job).
package priority;

public enum Priority {
}
