/*
 * Rectangle helpers for cropping: one builds a square centred in a width-by-height area, and the
 * other cuts a bitmap to a box after forcing the box inside the bitmap.
 */
package evdania;

import android.graphics.Bitmap;
import android.graphics.Rect;

public final class CropUtils {

    public static Rect centeredSquare(int width, int height) {
        int middleX = width / 2;
        int middleY = height / 2;
        // The square's side equals the width, so 400x600 gives (0,100)-(400,500); when the height
        // is smaller than the width, the square reaches past the top and bottom.
        float radius = (float) width / 2;

        int left = (int) (middleX - radius);
        int top = (int) (middleY - radius);
        int right = (int) (middleX + radius);
        int bottom = (int) (middleY + radius);
        return new Rect(left, top, right, bottom);
    }

    public static Bitmap cropBitmap(Bitmap source, Rect boundingBox) {
        int x = boundingBox.left;
        int y = boundingBox.top;
        int width = boundingBox.width();
        int height = boundingBox.height();
        if (x < 0) x = 0;
        if (y < 0) y = 0;
        if (width < 0) width = source.getWidth();
        if (height < 0) height = source.getHeight();
        // A box that overruns an edge is not trimmed; that axis falls back to the full bitmap
        // extent, so 0 to width here.
        if (x + width > source.getWidth()) {
            x = 0;
            width = source.getWidth();
        }
        if (y + height > source.getHeight()) {
            y = 0;
            height = source.getHeight();
        }
        return Bitmap
                .createBitmap(source, x, y, width, height);
    }

}
