// Compile stand-in for the version extractor kind of Firebase's LibraryVersionComponent (library fragment, no job).
package support;

public class VersionSource {
    public int kind;
}
