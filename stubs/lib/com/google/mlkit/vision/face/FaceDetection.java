package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ML Kit's com.google.mlkit.vision.face.FaceDetection (com.google.mlkit:face-detection,
 * not served by the registries here; the real detector is native code). Only the member the app
 * calls. The detector it gives finds at most one face, simply, from the picture's colours:
 * - the face is the region of skin-tone pixels (rows and columns holding a tenth or more of the
 *   largest row/column skin count); it must be at least minFaceSize of the image wide and mostly
 *   skin, and its box is made at least 1.25 times as tall as wide, downwards, so a face whose
 *   lower half is covered (a mask) keeps its full box;
 * - head angles follow the box position: pitch (X) from the vertical offset of the box centre to
 *   the image centre (up is positive), yaw (Y) from the horizontal offset (right is positive),
 *   both 90 degrees at the image edge; roll (Z) is 0;
 * - with CLASSIFICATION_MODE_ALL, an eye counts as open when dark pixels (pupil, lashes) show in
 *   its quarter of the eye band, and the smile probability grows with the share of non-skin pixels
 *   (teeth, open mouth) in the mouth area, unless the cheeks beside it show no skin either (a mask
 *   covers the mouth: no smile).
 * The answer is a completed Task, whose listeners run on the main thread.
 */
public class FaceDetection {

    private static final float FACE_HEIGHT_TO_WIDTH = 1.25f;

    public static FaceDetector getClient(final FaceDetectorOptions options) {
        return image -> Tasks.forResult(detect(image, options));
    }

    static List<Face> detect(InputImage image, FaceDetectorOptions options) {
        List<Face> faces = new ArrayList<>();
        Bitmap bitmap = image.getBitmapInternal();
        if (image.getRotationDegrees() != 0) {
            Matrix rotation = new Matrix();
            rotation.postRotate(image.getRotationDegrees());
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] columnSkin = new int[width];
        int[] rowSkin = new int[height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (isSkin(pixels[y * width + x])) {
                    columnSkin[x]++;
                    rowSkin[y]++;
                }
            }
        }
        int[] columns = span(columnSkin);
        int[] rows = span(rowSkin);
        if (columns == null || rows == null) {
            return faces;
        }
        int left = columns[0], right = columns[1] + 1, top = rows[0], bottom = rows[1] + 1;
        int boxWidth = right - left;
        if (boxWidth < options.minFaceSize * width) {
            return faces;
        }
        int skinInBox = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (isSkin(pixels[y * width + x])) {
                    skinInBox++;
                }
            }
        }
        if (skinInBox * 2 < boxWidth * (bottom - top)) {
            return faces;
        }
        bottom = Math.min(height, Math.max(bottom, top + Math.round(boxWidth * FACE_HEIGHT_TO_WIDTH)));
        Rect box = new Rect(left, top, right, bottom);

        float pitch = (height / 2f - box.exactCenterY()) / (height / 2f) * 90f;
        float yaw = (box.exactCenterX() - width / 2f) / (width / 2f) * 90f;

        Float leftEyeOpen = null, rightEyeOpen = null, smiling = null;
        if (options.classificationMode == FaceDetectorOptions.CLASSIFICATION_MODE_ALL) {
            int eyeTop = top + Math.round(0.2f * box.height());
            int eyeBottom = top + Math.round(0.45f * box.height());
            int middle = Math.round(box.exactCenterX());
            // The subject's left eye is on the image's right side.
            leftEyeOpen = Math.min(1f, share(pixels, width, middle, eyeTop, right, eyeBottom, true) / 0.04f);
            rightEyeOpen = Math.min(1f, share(pixels, width, left, eyeTop, middle, eyeBottom, true) / 0.04f);
            int mouthTop = top + Math.round(0.65f * box.height());
            int mouthBottom = top + Math.round(0.9f * box.height());
            float mouth = share(pixels, width, left + box.width() / 4, mouthTop, right - box.width() / 4, mouthBottom, false);
            // Where the cheeks beside the mouth show no skin either, the mouth is covered (a mask): no smile.
            float cheeks = (share(pixels, width, left, mouthTop, left + box.width() / 4, mouthBottom, false)
                    + share(pixels, width, right - box.width() / 4, mouthTop, right, mouthBottom, false)) / 2;
            smiling = cheeks > 0.5f ? 0f : Math.max(0f, Math.min(1f, (mouth - 0.15f) / 0.35f));
        }
        faces.add(new Face(box, pitch, yaw, 0f, leftEyeOpen, rightEyeOpen, smiling));
        return faces;
    }

    /**
     * First and last index holding at least a tenth of the largest count, or null when there are
     * no skin pixels.
     */
    private static int[] span(int[] counts) {
        int max = 0;
        for (int count : counts) {
            max = Math.max(max, count);
        }
        if (max == 0) {
            return null;
        }
        int first = -1, last = -1;
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] * 10 >= max) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        return new int[]{first, last};
    }

    /**
     * Share of the pixels in the area that are dark (dark = true) or that are not skin
     * (dark = false).
     */
    private static float share(int[] pixels, int width, int left, int top, int right, int bottom, boolean dark) {
        int total = 0, found = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int pixel = pixels[y * width + x];
                total++;
                if (dark ? luminance(pixel) < 90 : !isSkin(pixel)) {
                    found++;
                }
            }
        }
        return total == 0 ? 0f : (float) found / total;
    }

    private static int luminance(int pixel) {
        return (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000;
    }

    /**
     * A common RGB skin-tone rule.
     */
    private static boolean isSkin(int pixel) {
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && Math.abs(r - g) > 15 && r > g && r > b;
    }
}
