// Stand-in for ML Kit's JapaneseTextRecognizerOptions; read with tesseract's "jpn" (recognizing fails when that language is not installed).
package com.google.mlkit.vision.text.japanese;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

public final class JapaneseTextRecognizerOptions implements TextRecognizerOptionsInterface {
    public String getTesseractLanguage() {
        return "jpn";
    }

    public static final class Builder {
        public JapaneseTextRecognizerOptions build() {
            return new JapaneseTextRecognizerOptions();
        }
    }
}
