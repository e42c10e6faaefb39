// Compile stand-in for flutter_image_compress's showLog setting (pub.dev plugin fragment, no job).
package settings;

public class CompressSettings {
    public static boolean showLog;
}
