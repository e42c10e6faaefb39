// Stand-in for ML Kit's TextRecognition under its machine name (a = getClient).
package k4;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;
import com.google.mlkit.vision.text.internal.TextRecognizerImpl;

public final class t5_2 {
    public static K5.g_2 a(TextRecognizerOptionsInterface options) { return new TextRecognizerImpl(options); }
}
