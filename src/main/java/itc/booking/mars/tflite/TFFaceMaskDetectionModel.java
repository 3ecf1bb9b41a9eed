/*
 * Reads the label file, loads the model bytes and builds the interpreter once, sizing the pixel,
 * input and output buffers to match. recognizeImage reuses those buffers on every call: it scales
 * the bitmap, packs its pixels as floats, runs the model and wraps each label's score. Because the
 * buffers are shared per instance, calls must not overlap on different threads.
 */
package itc.booking.mars.tflite;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import org.tensorflow.lite.Interpreter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Face mask classifier running a TF Lite model from the app's assets. The model takes one
 * inputSize x inputSize RGB image as floats scaled to [-1, 1] and gives one score per label of the
 * label file (one label per line).
 */
public class TFFaceMaskDetectionModel implements MaskClassifier {

    private static final String ASSET_PREFIX = "file:///android_asset/";
    /**
     * (v - 127.5) / 127.5 maps 0 to -1, 255 to 1 and 128 to about 0.004.
     */
    private static final float IMAGE_MEAN = 127.5f;
    private static final float IMAGE_STD = 127.5f;

    private final List<String> labels = new ArrayList<>();
    private int inputSize;
    private int[] intValues;
    private ByteBuffer imgData;
    /**
     * One row with one score per label, so the label count must equal the model's output width.
     */
    private float[][] outputScores;
    private Interpreter tfLite;

    private TFFaceMaskDetectionModel() {
    }

    public static MaskClassifier create(AssetManager assetManager, String modelFilename, String labelFilename, int inputSize)
            throws IOException {
        TFFaceMaskDetectionModel model = new TFFaceMaskDetectionModel();

        String labelAsset = labelFilename.startsWith(ASSET_PREFIX) ? labelFilename.substring(ASSET_PREFIX.length()) : labelFilename;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open(labelAsset)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped, so label index i counts only non-blank lines; it must
                // line up with output score i.
                if (!line.trim().isEmpty()) {
                    model.labels.add(line.trim());
                }
            }
        }

        model.inputSize = inputSize;
        model.tfLite = new Interpreter(loadModelFile(assetManager, modelFilename));
        model.intValues = new int[inputSize * inputSize];
        // Three channels of 4-byte floats per pixel; with inputSize 224 that is 224 * 224 * 3 * 4
        // = 602112 bytes.
        model.imgData = ByteBuffer.allocateDirect(inputSize * inputSize * 3 * 4);
        model.imgData.order(ByteOrder.nativeOrder());
        // Sized from labels, which is why the labels are read first.
        model.outputScores = new float[1][model.labels.size()];
        return model;
    }

    /**
     * Reads the model asset into a direct buffer, as the interpreter expects.
     */
    private static ByteBuffer loadModelFile(AssetManager assets, String modelFilename) throws IOException {
        String modelAsset = modelFilename.startsWith(ASSET_PREFIX) ? modelFilename.substring(ASSET_PREFIX.length()) : modelFilename;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = assets.open(modelAsset)) {
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) {
                bytes.write(chunk, 0, read);
            }
        }
        ByteBuffer model = ByteBuffer.allocateDirect(bytes.size());
        model.order(ByteOrder.nativeOrder());
        model.put(bytes.toByteArray());
        // Rewound so the interpreter reads the model from position 0, not from the end left by
        // put.
        model.rewind();
        return model;
    }

    @Override
    public List<Recognition> recognizeImage(Bitmap bitmap) {
        Bitmap input = bitmap;
        if (bitmap.getWidth() != inputSize || bitmap.getHeight() != inputSize) {
            // Stretched to a square; the aspect ratio is not kept.
            input = Bitmap.createScaledBitmap(bitmap, inputSize, inputSize, true);
        }
        input.getPixels(intValues, 0, inputSize, 0, 0, inputSize, inputSize);

        // Rewinding before the writes makes each call overwrite the previous image; rewinding
        // after them lets run read from the start.
        imgData.rewind();
        for (int pixel : intValues) {
            // The pixels are ARGB ints, and alpha is dropped. For example, 0xFF80FF00 gives R 128
            // -> 0.004, G 255 -> 1 and B 0 -> -1.
            imgData.putFloat((((pixel >> 16) & 0xFF) - IMAGE_MEAN) / IMAGE_STD);
            imgData.putFloat((((pixel >> 8) & 0xFF) - IMAGE_MEAN) / IMAGE_STD);
            imgData.putFloat(((pixel & 0xFF) - IMAGE_MEAN) / IMAGE_STD);
        }
        imgData.rewind();

        tfLite.run(imgData, outputScores);

        List<Recognition> recognitions = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            recognitions.add(new Recognition(String.valueOf(i), labels.get(i), outputScores[0][i]));
        }
        // Sorted by descending score; each id stays its label index, so "0" still names the first
        // label after sorting.
        Collections.sort(recognitions, (a, b) -> Float.compare(b.getConfidence(), a.getConfidence()));
        return recognitions;
    }
}
