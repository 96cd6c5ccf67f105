/*
 * Pairs a frame bitmap with an ID card bounding box for the tracker.
 */
package ralraria;

import android.graphics.Bitmap;
import android.graphics.Rect;

import alrivo.DetectionResult;

public final class IdImage extends DetectionResult {

    public IdImage(Bitmap bitmap, Rect rect) {
        super(bitmap, rect);
    }

}
