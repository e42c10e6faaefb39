// Stand-in for ML Kit's Text: the recognized text as blocks of lines of elements (words) of symbols, each with
// its text, bounding box, corner points and language; lines, elements and symbols also carry confidence and angle.
package com.google.mlkit.vision.text;

import android.graphics.Point;
import android.graphics.Rect;
import java.util.List;

public class Text {
    private final String text;
    private final List<TextBlock> textBlocks;

    public Text(String text, List<TextBlock> textBlocks) {
        this.text = text;
        this.textBlocks = textBlocks;
    }

    public String getText() {
        return text;
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    /** What blocks, lines, elements and symbols have in common. */
    public abstract static class TextBase {
        private final String text;
        private final Rect boundingBox;
        private final String recognizedLanguage;

        TextBase(String text, Rect boundingBox, String recognizedLanguage) {
            this.text = text;
            this.boundingBox = boundingBox;
            this.recognizedLanguage = recognizedLanguage;
        }

        public String getText() {
            return text;
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }

        /** The box's corners clockwise from the top left. */
        public Point[] getCornerPoints() {
            // The corners are derived from the bounding box, so they always form an axis-aligned
            // rectangle; ML Kit reports the detected corners, which can be rotated for tilted
            // text.
            Rect box = boundingBox;
            return new Point[] {new Point(box.left, box.top), new Point(box.right, box.top), new Point(box.right, box.bottom), new Point(box.left, box.bottom)};
        }

        public String getRecognizedLanguage() {
            return recognizedLanguage;
        }
    }

    public static class TextBlock extends TextBase {
        private final List<Line> lines;

        public TextBlock(String text, Rect boundingBox, String recognizedLanguage, List<Line> lines) {
            super(text, boundingBox, recognizedLanguage);
            this.lines = lines;
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line extends TextBase {
        private final float confidence;
        private final float angle;
        private final List<Element> elements;

        public Line(String text, Rect boundingBox, String recognizedLanguage, float confidence, float angle, List<Element> elements) {
            super(text, boundingBox, recognizedLanguage);
            this.confidence = confidence;
            this.angle = angle;
            this.elements = elements;
        }

        public float getConfidence() {
            return confidence;
        }

        public float getAngle() {
            return angle;
        }

        public List<Element> getElements() {
            return elements;
        }
    }

    public static class Element extends TextBase {
        private final float confidence;
        private final float angle;
        private final List<Symbol> symbols;

        public Element(String text, Rect boundingBox, String recognizedLanguage, float confidence, float angle, List<Symbol> symbols) {
            super(text, boundingBox, recognizedLanguage);
            this.confidence = confidence;
            this.angle = angle;
            this.symbols = symbols;
        }

        public float getConfidence() {
            return confidence;
        }

        public float getAngle() {
            return angle;
        }

        public List<Symbol> getSymbols() {
            return symbols;
        }
    }

    public static class Symbol extends TextBase {
        private final float confidence;
        private final float angle;

        public Symbol(String text, Rect boundingBox, String recognizedLanguage, float confidence, float angle) {
            super(text, boundingBox, recognizedLanguage);
            this.confidence = confidence;
            this.angle = angle;
        }

        public float getConfidence() {
            return confidence;
        }

        public float getAngle() {
            return angle;
        }
    }
}
