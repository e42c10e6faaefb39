// Compile stand-in for CameraX's VideoRecordEvent (library fragment, no job).
package video;

public class RecordingEvent {}
