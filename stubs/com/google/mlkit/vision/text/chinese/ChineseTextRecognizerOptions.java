// Stand-in for ML Kit's ChineseTextRecognizerOptions; read with tesseract's "chi_sim" (recognizing fails when that language is not installed).
package com.google.mlkit.vision.text.chinese;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

public final class ChineseTextRecognizerOptions implements TextRecognizerOptionsInterface {
    public String getTesseractLanguage() {
        return "chi_sim";
    }

    public static final class Builder {
        public ChineseTextRecognizerOptions build() {
            return new ChineseTextRecognizerOptions();
        }
    }
}
