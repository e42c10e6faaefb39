// Compile stand-in for image_picker's Pigeon enum CameraDevice (library fragment, no job).
package imagepicker;

public enum CameraDevice {
    REAR,
    FRONT
}
