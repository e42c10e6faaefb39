// Compile stand-in for Media3's DrmSession.DrmSessionException (library fragment, no job).
package drm;

public class DrmSessionException extends Exception {
}
