// Compile stand-in for image_picker's Pigeon enum SourceType (library fragment, no job).
package imagepicker;

public enum SourceType {
    CAMERA,
    GALLERY
}
