/*
 * Detection result that pairs a bounding rectangle with a rotation value and a bitmap; all three
 * are fixed at construction.
 */
package gartalin;

import android.graphics.Bitmap;
import android.graphics.Rect;

import alrivo.DetectionUtils;

public final class RotatedResult extends DetectionUtils {

    public final Rect bounds;
    public final int rotation;
    public final Bitmap bitmap;

    public RotatedResult(Rect bounds, int rotation, Bitmap bitmap) {
        this.rotation = rotation;
        this.bitmap = bitmap;
        this.bounds = bounds;
    }
}
