// Stand-in for ML Kit's KoreanTextRecognizerOptions; read with tesseract's "kor" (recognizing fails when that language is not installed).
package com.google.mlkit.vision.text.korean;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

public final class KoreanTextRecognizerOptions implements TextRecognizerOptionsInterface {
    public String getTesseractLanguage() {
        return "kor";
    }

    public static final class Builder {
        public KoreanTextRecognizerOptions build() {
            return new KoreanTextRecognizerOptions();
        }
    }
}
