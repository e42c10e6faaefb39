// Compile stand-in for CameraX's BufferProvider (library fragment, no job).
package encoder;

public class BufferSupply {}
