/*
 * Detection result that carries one bounding rectangle, fixed at construction.
 */
package zenroria;

import android.graphics.Rect;

import bradenex_result.DetectionResult;

public final class BoundsResult extends DetectionResult {
    public final Rect bounds;

    public BoundsResult(Rect bounds) {
        this.bounds = bounds;
    }

}
