// Compile stand-in for CameraX's InputBuffer (library fragment, no job).
package encoder;

public class BufferEntry {}
