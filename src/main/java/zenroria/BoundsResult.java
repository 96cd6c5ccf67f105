/*
 * Detection result that carries one bounding rectangle, fixed at construction.
 */
package zenroria;

import android.graphics.Rect;

import alrivo.DetectionUtils;

public final class BoundsResult extends DetectionUtils {
    public final Rect bounds;

    public BoundsResult(Rect bounds) {
        this.bounds = bounds;
    }

}
