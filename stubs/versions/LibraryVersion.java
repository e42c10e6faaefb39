// Compile stand-in for Firebase's LibraryVersion (library fragment, no job).
package versions;

public class LibraryVersion {
    public LibraryVersion(String libraryName, String version) {
    }
}
