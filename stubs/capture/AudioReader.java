// Compile stand-in for the record plugin's PCM reader (pub.dev plugin fragment, no job).
package capture;

import android.media.AudioRecord;
import android.media.MediaFormat;

public class AudioReader {
    public AudioRecord audioRecord;

    public AudioReader(RecordConfig config, MediaFormat format) {}

    public byte[] read() { return null; }
}
