// Compile stand-in for androidx.exifinterface's ExifInterface as image_picker's ImageResizer builds it from a path (library fragment, no job).
package media;

public final class FileUri {
    public FileUri(String filename) {
    }
}
