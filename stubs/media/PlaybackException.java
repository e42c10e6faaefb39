// Compile stand-in for Media3's PlaybackException (library fragment, no job).
package media;

public class PlaybackException extends Exception {
    public int errorCode;
}
