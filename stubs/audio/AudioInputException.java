// Compile stand-in for CameraX's AudioSourceAccessException (library fragment, no job).
package audio;

public class AudioInputException extends Exception {}
