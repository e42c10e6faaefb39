// Stand-in for ML Kit's (Latin) TextRecognizerOptions under its machine name (c = DEFAULT_OPTIONS); read with tesseract's "eng".
package L5;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

public final class a_2 implements TextRecognizerOptionsInterface {
    public static final a_2 c = new a_2();

    public String getTesseractLanguage() {
        return "eng";
    }
}
