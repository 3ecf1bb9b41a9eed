package itc.booking.mars.tflite;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Tells whether a face crop shows a face mask.
 */
public interface MaskClassifier {

    /**
     * Returns one result per label, the most confident first. The id is the label's line index in
     * the label file ("0" = mask).
     */
    List<Recognition> recognizeImage(Bitmap bitmap);

    class Recognition {
        private final String id;
        private final String title;
        private final Float confidence;

        public Recognition(String id, String title, Float confidence) {
            this.id = id;
            this.title = title;
            this.confidence = confidence;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public Float getConfidence() {
            return confidence;
        }

        @Override
        public String toString() {
            return "[" + id + "] " + title + " " + String.format("(%.1f%%) ", confidence * 100.0f);
        }
    }
}
