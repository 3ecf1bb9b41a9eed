/*
 * Draws a label as white text over a black outline of the same glyphs, on a translucent box. Both
 * paints share one size and typeface, so the outline stays aligned with the fill.
 */
package itc.booking.mars;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;

/**
 * White text with a black border, readable on any camera picture.
 */
public class BorderedText {

    private final Paint interiorPaint;
    private final Paint exteriorPaint;

    public BorderedText(float textSize) {
        interiorPaint = new Paint();
        interiorPaint.setTextSize(textSize);
        interiorPaint.setColor(Color.WHITE);
        interiorPaint.setStyle(Style.FILL);
        interiorPaint.setAntiAlias(true);

        exteriorPaint = new Paint();
        exteriorPaint.setTextSize(textSize);
        exteriorPaint.setColor(Color.BLACK);
        exteriorPaint.setStyle(Style.FILL_AND_STROKE);
        // The outline is an eighth of the text size, so 40 px text gets a 5 px stroke.
        exteriorPaint.setStrokeWidth(textSize / 8);
        exteriorPaint.setAntiAlias(true);
    }

    public void setTypeface(Typeface typeface) {
        interiorPaint.setTypeface(typeface);
        exteriorPaint.setTypeface(typeface);
    }

    /**
     * Draws text with its top-left corner at (posX, posY) on a box of bgPaint's colour.
     */
    public void drawText(Canvas canvas, float posX, float posY, String text, Paint bgPaint) {
        float width = exteriorPaint.measureText(text);
        float textSize = exteriorPaint.getTextSize();
        // Copying keeps the caller's paint unchanged by the style and alpha set below.
        Paint background = new Paint(bgPaint);
        background.setStyle(Style.FILL);
        // 160 of 255 leaves the box partly see-through.
        background.setAlpha(160);
        canvas.drawRect(posX, posY, posX + width, posY + textSize, background);
        // The baseline sits textSize below posY, so glyphs fill the box. The black pass comes
        // first so the white pass covers its inner edge.
        canvas.drawText(text, posX, posY + textSize, exteriorPaint);
        canvas.drawText(text, posX, posY + textSize, interiorPaint);
    }
}
