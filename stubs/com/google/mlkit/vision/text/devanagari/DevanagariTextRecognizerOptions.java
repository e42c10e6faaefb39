// Stand-in for ML Kit's DevanagariTextRecognizerOptions; read with tesseract's "hin" (recognizing fails when that language is not installed).
package com.google.mlkit.vision.text.devanagari;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

public final class DevanagariTextRecognizerOptions implements TextRecognizerOptionsInterface {
    public String getTesseractLanguage() {
        return "hin";
    }

    public static final class Builder {
        public DevanagariTextRecognizerOptions build() {
            return new DevanagariTextRecognizerOptions();
        }
    }
}
