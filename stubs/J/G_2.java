// Compile stand-in for CameraX's DynamicRange (library fragment, no job).
package J;

public class G_2 {
}
