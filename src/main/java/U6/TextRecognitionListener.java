/*
 * Turns the outcome of an ML Kit text-recognition task into a single reply on a Flutter method
 * channel. onSuccess walks the recognized text from the top down, building one map per block,
 * line, element and symbol and nesting each level's list inside its parent map, so Dart gets the
 * whole tree in one success call. onFailure instead reports the exception as an error. Neither
 * method reads the handler, since fillTextResult is called statically.
 */
package U6;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.text.Text;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;

import textrecognizer.TextRecognizerHandler;

/**
 * The two listeners of a text-recognition task, each holding the call's result. Kind 2 answers a
 * recognized Text with the nested map Dart reads: text and blocks, each block with its lines, each
 * line with its elements, each element with its symbols, every level filled by
 * TextRecognizerHandler.fillTextResult. Blocks carry no confidence or angle (null). Kind 3 answers
 * a failed task with TextRecognizerError.
 */
public final class TextRecognitionListener implements OnSuccessListener<Text>, OnFailureListener {
    public final int kind;
    public final TextRecognizerHandler handler;
    public final MethodChannel.Result result;

    public TextRecognitionListener(TextRecognizerHandler handler, MethodChannel.Result result, int kind) {
        this.kind = kind;
        this.handler = handler;
        this.result = result;
    }

    /**
     * Leaves handler null, which the two listener methods work without.
     */
    public TextRecognitionListener(MethodChannel.Result result, int kind) {
        this(null, result, kind);
    }

    @Override
    public void onSuccess(Text text) {
        HashMap textResult = new HashMap();
        textResult.put("text", text.getText());
        // Lists keep the order ML Kit returns, so block, line, element and symbol indexes match
        // the source Text.
        ArrayList blocks = new ArrayList();
        for (Text.TextBlock block : text.getTextBlocks()) {
            HashMap blockData = new HashMap();
            TextRecognizerHandler.fillTextResult(blockData, block.getText(), block.getBoundingBox(), block.getCornerPoints(), block.getRecognizedLanguage(), null, null);
            ArrayList lines = new ArrayList();
            for (Text.Line line : block.getLines()) {
                HashMap lineData = new HashMap();
                TextRecognizerHandler.fillTextResult(lineData, line.getText(), line.getBoundingBox(), line.getCornerPoints(), line.getRecognizedLanguage(), line.getConfidence(), line.getAngle());
                ArrayList elements = new ArrayList();
                for (Text.Element element : line.getElements()) {
                    HashMap elementData = new HashMap();
                    TextRecognizerHandler.fillTextResult(elementData, element.getText(), element.getBoundingBox(), element.getCornerPoints(), element.getRecognizedLanguage(), element.getConfidence(), element.getAngle());
                    ArrayList symbols = new ArrayList();
                    for (Text.Symbol symbol : element.getSymbols()) {
                        HashMap symbolData = new HashMap();
                        TextRecognizerHandler.fillTextResult(symbolData, symbol.getText(), symbol.getBoundingBox(), symbol.getCornerPoints(), symbol.getRecognizedLanguage(), symbol.getConfidence(), symbol.getAngle());
                        symbols.add(symbolData);
                    }
                    // Each child list is stored after its loop finishes, so a level with no
                    // children still gets an empty list rather than a missing key.
                    elementData.put("symbols", symbols);
                    elements.add(elementData);
                }
                lineData.put("elements", elements);
                lines.add(lineData);
            }
            blockData.put("lines", lines);
            blocks.add(blockData);
        }
        textResult.put("blocks", blocks);
        // success is called once, only after every level of the tree has been built.
        this.result.success(textResult);
    }

    @Override
    public void onFailure(Exception e) {
        // The message is the exception's toString, which includes its class name, and the
        // exception itself travels as the error details.
        this.result.error("TextRecognizerError", e.toString(), e);
    }
}
