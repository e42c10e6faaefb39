// Compile stand-in for Media3's Timeline (library fragment, no job).
package media;

public class Timeline {
}
