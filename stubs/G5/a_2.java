// Stand-in for ML Kit's InputImage under its machine name (b = fromFilePath, a = fromBitmap, the constructor =
// fromByteBuffer, e = the library's usage-stats hook). It keeps the image as given and writes it upright to a file
// that tesseract reads (see com.google.mlkit.vision.text.internal.TextRecognizerImpl).
package G5;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class a_2 {
    private final Context context;
    private final Uri uri;
    private final Bitmap bitmap;
    private final ByteBuffer bytes;
    public final int width;
    public final int height;
    /** Degrees the image must be turned clockwise to stand upright. */
    public final int rotation;
    /** ImageFormat of the bytes (NV21 17 or YV12 842094169); -1 for files and bitmaps. */
    public final int format;

    public a_2(ByteBuffer bytes, int width, int height, int rotation, int format) {
        this(null, null, null, bytes, width, height, rotation, format);
    }

    private a_2(Context context, Uri uri, Bitmap bitmap, ByteBuffer bytes, int width, int height, int rotation, int format) {
        this.context = context;
        this.uri = uri;
        this.bitmap = bitmap;
        this.bytes = bytes;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.format = format;
    }

    /** fromFilePath: fails with IOException when the image cannot be opened. */
    public static a_2 b(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Unable to open " + uri);
        }
        in.close();
        return new a_2(context, uri, null, null, 0, 0, 0, -1);
    }

    /** fromBitmap */
    public static a_2 a(Bitmap bitmap, int rotation) {
        return new a_2(null, null, bitmap, null, bitmap.getWidth(), bitmap.getHeight(), rotation, -1);
    }

    /** The library records usage statistics here; nothing to record on this host. */
    public static void e(int format, int source, long startMillis, int height, int width, int size, int rotation) {
    }

    /**
     * The image as a file for tesseract: a file input as it is (a content URI copied into dir), a bitmap as a
     * colour PPM, NV21/YV12 bytes as a grey PGM of their luminance plane (the first width × height bytes of
     * both formats); pixels are turned upright by rotation.
     */
    public File writeTo(File dir) throws IOException {
        if (uri != null) {
            if ("file".equals(uri.getScheme())) {
                return new File(uri.getPath());
            }
            File copy = File.createTempFile("input_image", null, dir);
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return copy;
        }
        int[] pixels = new int[width * height];
        boolean grey = bitmap == null;
        if (grey) {
            ByteBuffer luminance = bytes.duplicate();
            luminance.rewind();
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = luminance.get() & 255;
            }
        } else {
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        }
        return writePnm(dir, pixels, grey);
    }

    private File writePnm(File dir, int[] pixels, boolean grey) throws IOException {
        boolean turned = rotation == 90 || rotation == 270;
        int outWidth = turned ? height : width;
        int outHeight = turned ? width : height;
        int[] upright = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int ox;
                int oy;
                switch (rotation) {
                    case 90: ox = height - 1 - y; oy = x; break;
                    case 180: ox = width - 1 - x; oy = height - 1 - y; break;
                    case 270: ox = y; oy = width - 1 - x; break;
                    default: ox = x; oy = y; break;
                }
                upright[oy * outWidth + ox] = pixels[y * width + x];
            }
        }
        File file = File.createTempFile("input_image", grey ? ".pgm" : ".ppm", dir);
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            out.write(((grey ? "P5\n" : "P6\n") + outWidth + " " + outHeight + "\n255\n").getBytes(StandardCharsets.US_ASCII));
            for (int pixel : upright) {
                if (grey) {
                    out.write(pixel);
                } else {
                    out.write((pixel >> 16) & 255);
                    out.write((pixel >> 8) & 255);
                    out.write(pixel & 255);
                }
            }
        }
        return file;
    }

    /** Whether writeTo made a new file (to be deleted after reading) rather than handing over the input file. */
    public boolean writesTemporaryFile() {
        return uri == null || !"file".equals(uri.getScheme());
    }
}
