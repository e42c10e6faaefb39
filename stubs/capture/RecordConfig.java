// Compile stand-in for the record plugin's RecordConfig (pub.dev plugin fragment, no job).
package capture;

public class RecordConfig {}
