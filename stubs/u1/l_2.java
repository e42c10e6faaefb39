// Compile stand-in for Media3 DefaultAudioSink's audio-track release listener (library fragment, no job).
package u1;

public class l_2 {
}
