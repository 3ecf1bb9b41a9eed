package itc.booking.mars;

import android.graphics.Matrix;

/**
 * Image helpers for the face capture screen: frame geometry and camera frame colour conversion.
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Matrix mapping a srcWidth x srcHeight frame onto a dstWidth x dstHeight bitmap, rotated by
     * applyRotation degrees (a multiple of 90) about the centre. For 90 and 270 the frame's width
     * and height are swapped before scaling. With maintainAspectRatio one scale is used for both
     * axes (the larger, so the destination is filled).
     */
    public static Matrix getTransformationMatrix(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                                 int applyRotation, boolean maintainAspectRatio) {
        Matrix matrix = new Matrix();
        if (applyRotation != 0) {
            matrix.postTranslate(-srcWidth / 2.0f, -srcHeight / 2.0f);
            matrix.postRotate(applyRotation);
        }

        boolean transpose = (Math.abs(applyRotation) + 90) % 180 == 0;
        int inWidth = transpose ? srcHeight : srcWidth;
        int inHeight = transpose ? srcWidth : srcHeight;

        if (inWidth != dstWidth || inHeight != dstHeight) {
            float scaleX = dstWidth / (float) inWidth;
            float scaleY = dstHeight / (float) inHeight;
            if (maintainAspectRatio) {
                float scale = Math.max(scaleX, scaleY);
                matrix.postScale(scale, scale);
            } else {
                matrix.postScale(scaleX, scaleY);
            }
        }

        if (applyRotation != 0) {
            matrix.postTranslate(dstWidth / 2.0f, dstHeight / 2.0f);
        }
        return matrix;
    }

    /**
     * Converts a camera frame in YUV_420_888 layout (full range BT.601, chroma subsampled 2x2)
     * to ARGB_8888 pixels, width x height, written row by row into out.
     */
    public static void convertYUV420ToARGB8888(byte[] yData, byte[] uData, byte[] vData, int width, int height,
                                               int yRowStride, int uvRowStride, int uvPixelStride, int[] out) {
        int i = 0;
        for (int row = 0; row < height; row++) {
            int yOffset = yRowStride * row;
            int uvOffset = uvRowStride * (row >> 1);
            for (int col = 0; col < width; col++) {
                int uv = uvOffset + (col >> 1) * uvPixelStride;
                out[i++] = yuvToRgb(yData[yOffset + col] & 0xff, uData[uv] & 0xff, vData[uv] & 0xff);
            }
        }
    }

    private static int yuvToRgb(int y, int u, int v) {
        int r = Math.round(y + 1.402f * (v - 128));
        int g = Math.round(y - 0.344136f * (u - 128) - 0.714136f * (v - 128));
        int b = Math.round(y + 1.772f * (u - 128));
        r = Math.max(0, Math.min(255, r));
        g = Math.max(0, Math.min(255, g));
        b = Math.max(0, Math.min(255, b));
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }
}
