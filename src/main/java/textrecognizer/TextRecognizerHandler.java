/*
 * Serves the text recognition method channel. vision#startTextRecognizer turns the imageData
 * argument into an input image, looks up or creates a recognizer for the call's id and script, and
 * replies through Task listeners. vision#closeTextRecognizer closes a recognizer by id and forgets
 * it. Images come from a file path, from raw NV21 or YV12 bytes with metadata, or from bitmap
 * data, which is tried first as raw RGBA pixels and then as an encoded image. Recognizers stay
 * cached across calls, so the id used on start must be the one later passed to close.
 */
package textrecognizer;

import H5.c_2;

import K5.g_2;

import io.flutter.plugin.common.MethodCall;

import io.flutter.plugin.common.MethodChannel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;
import com.google.mlkit.vision.text.devanagari.DevanagariTextRecognizerOptions;
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions;
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import k4.t5_2;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

public final class TextRecognizerHandler implements MethodChannel.MethodCallHandler {
    public final Context context;

    /**
     * Maps the call's id to its recognizer. A null from createRecognizer is stored too, but get
     * returns null for it all the same, so creation is retried on the next call with that id.
     */
    public final HashMap recognizers = new HashMap<>();

    public TextRecognizerHandler(Context context) {
        this.context = context;
    }

    /**
     * Writes into result in place. recognizedLanguages is a one-entry list holding language, and
     * points keeps cornerPoints in order as x/y maps. confidence and angle are boxed Floats and
     * may be null.
     */
    public static void fillTextResult(HashMap result, String text, Rect rect, Point[] cornerPoints, String language, Float confidence, Float angle) {
        ArrayList languages = new ArrayList();
        languages.add(language);
        ArrayList points = new ArrayList();
        for (Point point : cornerPoints) {
            HashMap pointMap = new HashMap();
            pointMap.put("x", Integer.valueOf(point.x));
            pointMap.put("y", Integer.valueOf(point.y));
            points.add(pointMap);
        }
        result.put("points", points);
        HashMap rectMap = new HashMap();
        rectMap.put("left", Integer.valueOf(rect.left));
        rectMap.put("right", Integer.valueOf(rect.right));
        rectMap.put("top", Integer.valueOf(rect.top));
        rectMap.put("bottom", Integer.valueOf(rect.bottom));
        result.put("rect", rectMap);
        result.put("recognizedLanguages", languages);
        result.put("text", text);
        result.put("confidence", confidence);
        result.put("angle", angle);
    }

    /**
     * Picks recognizer options from the integer script argument: 0 uses L5.a_2.c, and 1 to 4 use
     * the Chinese, Devanagari, Japanese and Korean options. A missing script or any other value
     * returns null, which the caller reports as an uninitialized recognizer.
     */
    public static g_2 createRecognizer(MethodCall methodCall) {
        Integer script = (Integer) methodCall.argument("script");
        if (script == null) {
            return null;
        }
        switch (script) {
            case 0:
                return t5_2.a(L5.a_2.c);
            case 1:
                return t5_2.a(new ChineseTextRecognizerOptions.Builder().build());
            case 2:
                return t5_2.a(new DevanagariTextRecognizerOptions.Builder().build());
            case 3:
                return t5_2.a(new JapaneseTextRecognizerOptions.Builder().build());
            case 4:
                return t5_2.a(new KoreanTextRecognizerOptions.Builder().build());
            default:
                return null;
        }
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        G5.a_2 inputImage;
        I5.g_2 recognizer;
        Context context = this.context;
        String method = methodCall.method;
        if (method.equals("vision#startTextRecognizer")) {
            Map imageData = (Map) methodCall.argument("imageData");
            if (imageData != null) {
                String type = (String) imageData.get("type");
                if (type != null && type.equals("file")) {
                    try {
                        // The path is wrapped as a file Uri, and a failed read replies with
                        // InputImageConverterError.
                        inputImage = G5.a_2.b(context, Uri.fromFile(new File((String) imageData.get("path"))));
                    } catch (IOException e) {
                        Log.e("ImageError", "Getting Image failed");
                        Log.e("ImageError", e.toString());
                        result.error("InputImageConverterError", e.toString(), e);
                        inputImage = null;
                    }
                } else {
                    if (type != null && type.equals("bytes")) {
                        try {
                            Map metadata = (Map) imageData.get("metadata");
                            byte[] bytes = (byte[]) imageData.get("bytes");
                            Objects.requireNonNull(bytes);
                            Object imageFormat = metadata.get("image_format");
                            Objects.requireNonNull(imageFormat);
                            // image_format and rotation must be integer text, while width and
                            // height go through Double. So "640.0" becomes 640, but a rotation of
                            // "90.0" throws and ends in the catch below.
                            int format = Integer.parseInt(imageFormat.toString());
                            Object rotationValue = metadata.get("rotation");
                            Objects.requireNonNull(rotationValue);
                            int rotation = Integer.parseInt(rotationValue.toString());
                            Object widthValue = metadata.get("width");
                            Objects.requireNonNull(widthValue);
                            int width = Double.valueOf(widthValue.toString()).intValue();
                            Object heightValue = metadata.get("height");
                            Objects.requireNonNull(heightValue);
                            int height = Double.valueOf(heightValue.toString()).intValue();
                            // Only NV21 (17) and YV12 (842094169) are accepted.
                            if (!(format == 17 || format == 842094169)) {
                                result.error("InputImageConverterError", "ImageFormat is not supported.", null);
                                inputImage = null;
                            } else {
                                // The elapsed-realtime reading is taken before the image is built
                                // and is passed to G5.a_2.e together with the image's format and
                                // size.
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                inputImage = new G5.a_2(ByteBuffer.wrap(bytes), width, height, rotation, format);
                                G5.a_2.e(format, 2, elapsedRealtime, height, width, bytes.length, rotation);
                            }
                        } catch (Exception e) {
                            Log.e("ImageError", "Getting Image failed");
                            Log.e("ImageError", e.toString());
                            result.error("InputImageConverterError", e.toString(), e);
                            inputImage = null;
                        }
                    } else if (type == null || !type.equals("bitmap")) {
                        result.error("InputImageConverterError", "Invalid Input Image", null);
                        inputImage = null;
                    } else {
                        try {
                            byte[] bitmapData = (byte[]) imageData.get("bitmapData");
                            if (bitmapData == null) {
                                result.error("InputImageConverterError", "Bitmap data is null", null);
                                inputImage = null;
                            } else {
                                Object rotationValue = imageData.get("rotation");
                                // rotation defaults to 0. A value that is not an Integer throws
                                // ClassCastException, which the outer catch reports.
                                int rotation = rotationValue != null ? (Integer) rotationValue : 0;
                                convert:
                                {
                                    // Raw pixel data with metadata is tried first; on failure the data is decoded as an encoded image.
                                    try {
                                        Map metadata = (Map) imageData.get("metadata");
                                        // Without metadata, the raw-pixel path is skipped and the
                                        // data is only decoded.
                                        if (metadata != null) {
                                            Object widthValue = metadata.get("width");
                                            Objects.requireNonNull(widthValue);
                                            int width = Double.valueOf(widthValue.toString()).intValue();
                                            Object heightValue = metadata.get("height");
                                            Objects.requireNonNull(heightValue);
                                            Bitmap createBitmap = Bitmap.createBitmap(width, Double.valueOf(heightValue.toString()).intValue(), Bitmap.Config.ARGB_8888);
                                            // Four input bytes make one pixel, so 4 * width *
                                            // height bytes are expected. A length not divisible by
                                            // 4 overruns the loop, and too few pixels make
                                            // copyPixelsFromBuffer throw; both send control to the
                                            // decode fallback.
                                            IntBuffer pixels = IntBuffer.allocate(bitmapData.length / 4);
                                            for (int i = 0; i < bitmapData.length; i += 4) {
                                                // Bytes arrive as R, G, B, A and are packed as A<<24
                                                // | R<<16 | G<<8 | B, so 0x10, 0x20, 0x30, 0xFF
                                                // becomes 0xFF102030.
                                                pixels.put(((bitmapData[i] & 255) << 16) | ((bitmapData[i + 3] & 255) << 24) | ((bitmapData[i + 1] & 255) << 8) | (bitmapData[i + 2] & 255));
                                            }
                                            // The puts leave the position at the end, and
                                            // copyPixelsFromBuffer reads from the current
                                            // position, so without the rewind it would find no
                                            // pixels and throw.
                                            pixels.rewind();
                                            createBitmap.copyPixelsFromBuffer(pixels);
                                            inputImage = G5.a_2.a(createBitmap, rotation);
                                            // Leaving the block skips the decode attempt.
                                            break convert;
                                        }
                                    } catch (Exception e) {
                                        // This failure is only logged; no reply is sent, and the
                                        // same bytes are then tried as an encoded image.
                                        Log.e("ImageError", "Error creating bitmap from raw data", e);
                                    }
                                    try {
                                        Bitmap decodedBitmap =
                                                BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
                                        // decodeByteArray returns null for data it cannot decode,
                                        // and that is reported as an error rather than thrown.
                                        if (decodedBitmap != null) {
                                            inputImage = G5.a_2.a(decodedBitmap, rotation);
                                        } else {
                                            result.error("InputImageConverterError", "Failed to decode bitmap from the provided data", null);
                                            inputImage = null;
                                        }
                                    } catch (Exception e) {
                                        Log.e("ImageError", "Getting Bitmap failed", e);
                                        result.error("InputImageConverterError", e.toString(), e);
                                        inputImage = null;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e("ImageError", "Getting Bitmap failed");
                            Log.e("ImageError", e.toString());
                            result.error("InputImageConverterError", e.toString(), e);
                            inputImage = null;
                        }
                    }
                }
                // Each branch that leaves inputImage null has already sent an error, so nothing
                // more is replied here.
                if (inputImage != null) {
                    String id = (String) methodCall.argument("id");
                    I5.g_2 cachedRecognizer = (I5.g_2) this.recognizers.get(id);
                    // A recognizer is created only on the first call with a given id; later calls
                    // reuse it and ignore their script argument.
                    if (cachedRecognizer == null) {
                        cachedRecognizer = createRecognizer(methodCall);
                        this.recognizers.put(id, cachedRecognizer);
                    }
                    // Reached when script is missing or outside 0 to 4.
                    if (cachedRecognizer == null) {
                        result.error("TextRecognizerError", "TextRecognizer is not initialized", null);
                        return;
                    } else {
                        Task task = ((g_2) cachedRecognizer).b(inputImage);
                        // Success is delivered through TaskExecutors.MAIN_THREAD, and failures go to the second
                        // listener. Both listeners hold result.
                        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new U6.TextRecognitionListener(this, result, 2));
                        task.addOnFailureListener(new U6.TextRecognitionListener(result, 3));
                    }
                }
            }
        } else if (method.equals("vision#closeTextRecognizer")) {
            String id = (String) methodCall.argument("id");
            // An unknown id is ignored, but the call still succeeds with null.
            recognizer = (I5.g_2) this.recognizers.get(id);
            if (recognizer != null) {
                ((c_2) recognizer).close();
                // The entry is removed after close, so a later start with the same id builds a new
                // recognizer.
                this.recognizers.remove(id);
            }
            result.success(null);
            return;
        } else {
            // Any other method name is answered with notImplemented.
            result.notImplemented();
            return;
        }
    }
}
