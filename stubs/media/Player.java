// Compile stand-in for Media3's Player (library fragment, no job).
package media;

public interface Player {
}
