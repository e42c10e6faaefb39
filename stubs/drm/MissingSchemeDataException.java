// Compile stand-in for Media3's DefaultDrmSessionManager.MissingSchemeDataException (library fragment, no job).
package drm;

public class MissingSchemeDataException extends Exception {
}
