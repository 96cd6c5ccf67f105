/*
 * Immutable pairing of a captured bitmap with the rectangle that locates the detection inside it.
 */
package alrivo;

import android.graphics.Bitmap;
import android.graphics.Rect;

public abstract class DetectionResult {

    public final Rect rect;
    public final Bitmap bitmap;

    public DetectionResult(final Bitmap bitmap, final Rect rect) {
        this.bitmap = bitmap;
        this.rect = rect;
    }
}
