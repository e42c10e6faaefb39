// Compile stand-in for CameraX's DefaultSurfaceProcessor.PendingSnapshot (library fragment, no job).
package app.task;

public class SnapshotRequest {}
