// Stand-in for ML Kit's TextRecognizerImpl: process hands the image to Debian's tesseract
// (`tesseract <img> - -l <lang> tsv`) and builds the Text's blocks, lines and elements from the word boxes it
// reports. Tesseract gives no per-character boxes, so elements have no symbols; angles are 0 and the language
// "und". The recognizing runs inside process; the task's listeners still run later on their executors.
package com.google.mlkit.vision.text.internal;

import android.graphics.Rect;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TextRecognizerImpl extends H5.c_2 implements K5.g_2 {
    public static final String TESSERACT = "tesseract";
    private static final String LANGUAGE = "und";

    private final TextRecognizerOptionsInterface options;

    public TextRecognizerImpl(TextRecognizerOptionsInterface options) {
        this.options = options;
    }

    @Override
    public Task<Text> b(G5.a_2 image) {
        // The caller blocks until tesseract exits, and the returned task is already complete; ML
        // Kit returns at once and recognizes on a background executor.
        TaskCompletionSource<Text> source = new TaskCompletionSource<>();
        if (closed) {
            source.setException(new IllegalStateException("This detector is already closed!"));
            return source.getTask();
        }
        File file = null;
        try {
            file = image.writeTo(new File(System.getProperty("java.io.tmpdir")));
            source.setResult(parse(runTesseract(file)));
        } catch (Exception e) {
            source.setException(e);
        } finally {
            if (file != null && image.writesTemporaryFile()) {
                file.delete();
            }
        }
        return source.getTask();
    }

    private String runTesseract(File image) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(TESSERACT, image.getPath(), "-", "-l", options.getTesseractLanguage(), "tsv").start();
        process.getOutputStream().close();
        String out = readAll(process.getInputStream());
        String err = readAll(process.getErrorStream());
        if (process.waitFor() != 0) {
            throw new IOException("tesseract failed: " + err.trim());
        }
        return out;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /** Tesseract's TSV: level 2 rows are blocks, level 4 rows lines, level 5 rows words, each with its box and (words) confidence. */
    static Text parse(String tsv) {
        Map<Integer, Rect> blockBoxes = new LinkedHashMap<>();
        Map<Integer, List<String>> blockLines = new LinkedHashMap<>();
        Map<String, Rect> lineBoxes = new LinkedHashMap<>();
        Map<String, List<Text.Element>> lineWords = new LinkedHashMap<>();
        for (String row : tsv.split("\n")) {
            String[] cols = row.split("\t", 12);
            if (cols.length < 11 || !cols[0].matches("[0-9]+")) {
                continue;
            }
            int level = Integer.parseInt(cols[0]);
            int block = Integer.parseInt(cols[2]);
            String lineKey = cols[2] + "/" + cols[3] + "/" + cols[4];
            int left = Integer.parseInt(cols[6]);
            int top = Integer.parseInt(cols[7]);
            Rect box = new Rect(left, top, left + Integer.parseInt(cols[8]), top + Integer.parseInt(cols[9]));
            if (level == 2) {
                blockBoxes.put(block, box);
                blockLines.put(block, new ArrayList<>());
            } else if (level == 4) {
                lineBoxes.put(lineKey, box);
                lineWords.put(lineKey, new ArrayList<>());
                blockLines.get(block).add(lineKey);
            } else if (level == 5 && cols.length == 12 && !cols[11].trim().isEmpty()) {
                // Tesseract's 0 to 100 word confidence is scaled to 0 to 1, so 87 becomes 0.87,
                // and a line later takes the mean of its words (0.9 and 0.7 give 0.8); ML Kit's
                // own model scores are not derived this way.
                float confidence = Float.parseFloat(cols[10]) / 100f;
                lineWords.get(lineKey).add(new Text.Element(cols[11].trim(), box, LANGUAGE, confidence, 0f, new ArrayList<>()));
            }
        }
        List<Text.TextBlock> blocks = new ArrayList<>();
        List<String> blockTexts = new ArrayList<>();
        for (Map.Entry<Integer, List<String>> block : blockLines.entrySet()) {
            List<Text.Line> lines = new ArrayList<>();
            List<String> lineTexts = new ArrayList<>();
            for (String lineKey : block.getValue()) {
                List<Text.Element> words = lineWords.get(lineKey);
                if (words.isEmpty()) {
                    continue;
                }
                List<String> wordTexts = new ArrayList<>();
                float confidence = 0f;
                for (Text.Element word : words) {
                    wordTexts.add(word.getText());
                    confidence += word.getConfidence();
                }
                String lineText = String.join(" ", wordTexts);
                lines.add(new Text.Line(lineText, lineBoxes.get(lineKey), LANGUAGE, confidence / words.size(), 0f, words));
                lineTexts.add(lineText);
            }
            if (!lines.isEmpty()) {
                String blockText = String.join("\n", lineTexts);
                blocks.add(new Text.TextBlock(blockText, blockBoxes.get(block.getKey()), LANGUAGE, lines));
                blockTexts.add(blockText);
            }
        }
        return new Text(String.join("\n", blockTexts), blocks);
    }
}
