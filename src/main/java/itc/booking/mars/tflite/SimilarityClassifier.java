/*
 * Recognition holds one face result: id, title and distance are fixed when it is built, while
 * location, colour, extra data and crop can be set later as the result moves through the tracker.
 */
package itc.booking.mars.tflite;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Face results handed to the tracker: where a face is in the frame, its colour on screen and,
 * when asked for, its crop.
 */
public interface SimilarityClassifier {

    class Recognition {
        private final String id;
        private final String title;
        private final Float distance;
        private RectF location;
        private Integer color;
        private Object extra;
        private Bitmap crop;

        public Recognition(String id, String title, Float distance, RectF location) {
            this.id = id;
            this.title = title;
            this.distance = distance;
            this.location = location;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public Float getDistance() {
            return distance;
        }

        public RectF getLocation() {
            // Returns a copy, so a caller may change the returned rectangle without moving the
            // stored location.
            return new RectF(location);
        }

        /**
         * Stores the given rectangle itself, not a copy, so later changes the caller makes to it
         * show through here.
         */
        public void setLocation(RectF location) {
            this.location = location;
        }

        public Integer getColor() {
            return color;
        }

        public void setColor(Integer color) {
            this.color = color;
        }

        public Object getExtra() {
            return extra;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }

        public Bitmap getCrop() {
            return crop;
        }

        public void setCrop(Bitmap crop) {
            this.crop = crop;
        }

        @Override
        public String toString() {
            // Debug text, for example "[1] name 0.42 RectF(...)"; the colour, extra data and crop
            // are left out.
            return "[" + id + "] " + title + " " + distance + " " + location;
        }
    }
}
