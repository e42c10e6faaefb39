// Compile stand-in for camera-video's encoder callback (library fragment, no job).
package n0;

public class m_2 {
    public void d(Object error) {}
}
