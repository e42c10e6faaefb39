// Compile stand-in for CameraX's EncoderImpl (library fragment, no job).
package encoder;

import future.ResultCompleter;
import java.util.Set;

public class MediaEncoder {
    public Set<BufferEntry> inputBuffers;
    public Set<ResultCompleter<?>> bufferRequests;
}
