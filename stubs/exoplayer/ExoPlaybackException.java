// Compile stand-in for Media3's ExoPlaybackException (library fragment, no job).
package exoplayer;

import media.PlaybackException;

public class ExoPlaybackException extends PlaybackException {
    public int type;
    public int rendererFormatSupport;
}
