// Stand-in for ML Kit's TextRecognizerOptionsInterface: which script a recognizer reads, kept here as the
// tesseract language (Debian's tesseract does the recognizing on this host).
package com.google.mlkit.vision.text;

public interface TextRecognizerOptionsInterface {
    String getTesseractLanguage();
}
