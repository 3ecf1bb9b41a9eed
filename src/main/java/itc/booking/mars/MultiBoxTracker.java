/*
 * Holds the faces found in the latest processed frame and paints their boxes and labels on an
 * overlay canvas. The caller first passes the frame size and sensor orientation to
 * setFrameConfiguration, then hands each frame's results to trackResults, which replaces
 * everything kept before. draw builds a frame-to-canvas matrix with ImageUtils on every call and
 * maps each kept box through it.
 */
package itc.booking.mars;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

import itc.booking.mars.tflite.SimilarityClassifier.Recognition;

/**
 * Keeps the faces found in the latest camera frame and draws their boxes over the picture. Boxes
 * come in frame coordinates and are mapped to the canvas with the frame size and sensor
 * orientation given by setFrameConfiguration. Results arrive on a background thread and are drawn
 * on the UI thread, hence the synchronized methods.
 */
public class MultiBoxTracker {

    private static final float TEXT_SIZE_DIP = 18;
    /**
     * Smallest width and height, in frame pixels, a box must have to be kept; e.g. a 12 x 40 box
     * is dropped.
     */
    private static final float MIN_SIZE = 16.0f;

    /**
     * trackedObjects and frameRects are filled together in trackResults, so both hold the same
     * kept results in the same order.
     */
    private final List<Recognition> trackedObjects = new ArrayList<>();
    private final List<RectF> frameRects = new ArrayList<>();
    private final Paint boxPaint = new Paint();
    private final BorderedText borderedText;
    private final Logger logger = new Logger();

    private int frameWidth;
    private int frameHeight;
    private int sensorOrientation;
    private long lastTimestamp;

    public MultiBoxTracker(Context context) {
        boxPaint.setColor(Color.BLUE);
        boxPaint.setStyle(Style.STROKE);
        boxPaint.setStrokeWidth(10.0f);
        boxPaint.setStrokeCap(Cap.ROUND);
        boxPaint.setStrokeJoin(Join.ROUND);
        boxPaint.setStrokeMiter(100);

        // applyDimension multiplies by the display density, e.g. 18 dip become 54 px on a density
        // 3.0 screen.
        float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_DIP,
                context.getResources().getDisplayMetrics());
        borderedText = new BorderedText(textSizePx);
    }

    public synchronized void setFrameConfiguration(int width, int height, int sensorOrientation) {
        frameWidth = width;
        frameHeight = height;
        this.sensorOrientation = sensorOrientation;
    }

    /**
     * Replaces the tracked faces with the results of the frame taken at timestamp; boxes smaller
     * than MIN_SIZE are dropped.
     */
    public synchronized void trackResults(List<Recognition> results, long timestamp) {
        logger.i("Processing %d results from %d", results.size(), timestamp);
        lastTimestamp = timestamp;
        trackedObjects.clear();
        frameRects.clear();
        for (Recognition result : results) {
            RectF location = result.getLocation();
            if (location == null || location.width() < MIN_SIZE || location.height() < MIN_SIZE) {
                continue;
            }
            trackedObjects.add(result);
            frameRects.add(location);
        }
    }

    private Matrix frameToCanvasMatrix(Canvas canvas) {
        // Sensor orientations of 90 or 270 turn the frame on its side, so its width and height
        // swap places on screen.
        boolean rotated = sensorOrientation % 180 == 90;
        // Takes the smaller of the two fits so the whole turned frame lies inside the canvas; e.g.
        // a 640 x 480 frame at 270 on a 1080 x 1920 canvas gives min(1920/640, 1080/480) = 2.25, a
        // 1080 x 1440 destination.
        float multiplier = Math.min(
                canvas.getHeight() / (float) (rotated ? frameWidth : frameHeight),
                canvas.getWidth() / (float) (rotated ? frameHeight : frameWidth));
        return ImageUtils.getTransformationMatrix(
                frameWidth, frameHeight,
                (int) (multiplier * (rotated ? frameHeight : frameWidth)),
                (int) (multiplier * (rotated ? frameWidth : frameHeight)),
                sensorOrientation, false);
    }

    public synchronized void draw(Canvas canvas) {
        // Until setFrameConfiguration has supplied a size, the matrix would divide by zero, so
        // nothing is drawn.
        if (frameWidth == 0 || frameHeight == 0) {
            return;
        }
        Matrix frameToCanvas = frameToCanvasMatrix(canvas);
        for (Recognition recognition : trackedObjects) {
            RectF box = recognition.getLocation();
            // mapRect writes the canvas coordinates into box itself.
            frameToCanvas.mapRect(box);
            // boxPaint is shared, so its colour is set again for every box; results without a
            // colour get blue.
            boxPaint.setColor(recognition.getColor() != null ? recognition.getColor() : Color.BLUE);
            // Corner radius is one eighth of the shorter side, e.g. 25 for a 200 x 240 box; the
            // label starts that far right of the left edge.
            float cornerSize = Math.min(box.width(), box.height()) / 8.0f;
            canvas.drawRoundRect(box, cornerSize, cornerSize, boxPaint);

            String label = recognition.getTitle() == null ? "" : recognition.getTitle();
            // Only a non-negative distance is appended, with two decimals, e.g. title plus 0.53
            // gives "title 0.53".
            if (recognition.getDistance() != null && recognition.getDistance() >= 0) {
                label = label + String.format(" %.2f", recognition.getDistance());
            }
            if (!label.trim().isEmpty()) {
                borderedText.drawText(canvas, box.left + cornerSize, box.top, label.trim(), boxPaint);
            }
        }
    }

    /**
     * Debug view: the frame boxes as they came in, unmapped, with the frame number.
     */
    public synchronized void drawDebug(Canvas canvas) {
        // A new Paint on each call, red at alpha 200, so the debug boxes leave boxPaint untouched.
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAlpha(200);
        paint.setStyle(Style.STROKE);
        for (RectF rect : frameRects) {
            canvas.drawRect(rect, paint);
        }
        borderedText.drawText(canvas, 0, 0, "Frame " + lastTimestamp + ": " + frameRects.size() + " face(s)", paint);
    }
}
