package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for TensorFlow Lite's org.tensorflow.lite.Interpreter (org.tensorflow:tensorflow-lite),
 * whose native libraries are Android builds that no JVM loads. Only the members the app calls are
 * here, and it plays one model: the face mask classifier (input 1 x N x N x 3 floats, RGB scaled to
 * [-1, 1]; output 1 x 2 scores, mask then no_mask). It does not read the model file; it scores the
 * image from its colours: a bare face shows skin in the lower half of the crop (mouth and chin),
 * a masked face shows the mask's colour there instead.
 */
public final class Interpreter {

    public Interpreter(ByteBuffer byteBuffer) {
    }

    /**
     * input: a ByteBuffer of N * N * 3 floats; output: float[1][2], filled with the mask and the
     * no-mask score (they add up to 1).
     */
    public void run(Object input, Object output) {
        ByteBuffer image = ((ByteBuffer) input).duplicate().order(ByteOrder.nativeOrder());
        image.rewind();
        int pixels = image.remaining() / Float.BYTES / 3;
        int side = (int) Math.round(Math.sqrt(pixels));

        int lowerPixels = 0;
        int lowerSkin = 0;
        for (int i = 0; i < pixels; i++) {
            int r = Math.round(image.getFloat() * 127.5f + 127.5f);
            int g = Math.round(image.getFloat() * 127.5f + 127.5f);
            int b = Math.round(image.getFloat() * 127.5f + 127.5f);
            if (i / side >= side / 2) {
                lowerPixels++;
                if (isSkin(r, g, b)) {
                    lowerSkin++;
                }
            }
        }
        // Half the lower crop or more in skin tones counts as a certain "no mask".
        float noMask = lowerPixels == 0 ? 0f : Math.min(1f, 2f * lowerSkin / lowerPixels);
        float[][] scores = (float[][]) output;
        scores[0][0] = 1f - noMask;
        scores[0][1] = noMask;
    }

    /**
     * A common RGB skin-tone rule.
     */
    private static boolean isSkin(int r, int g, int b) {
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && Math.abs(r - g) > 15 && r > g && r > b;
    }
}
