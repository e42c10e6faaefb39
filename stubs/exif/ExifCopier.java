// Compile stand-in for image_picker's ExifDataCopier (library fragment, no job).
package exif;

import media.FileUri;

public final class ExifCopier {
    public static void copyExif(FileUri oldExif, FileUri newExif) {
    }
}
