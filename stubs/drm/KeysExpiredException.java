// Compile stand-in for Media3's KeysExpiredException (library fragment, no job).
package drm;

public class KeysExpiredException extends Exception {
}
