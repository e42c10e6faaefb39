// Compile stand-in for a camera-video stream source (library fragment, no job).
package g0;

public class S_2 {
}
