/*
 * Wraps one face rectangle as a DetectionUtils value, the element type of the lists
 * FaceDetectorProcessor loads.
 */
package talvevik;

import android.graphics.Rect;

import alrivo.DetectionUtils;

public final class FaceBounds extends DetectionUtils {

    public final Rect bounds;

    public FaceBounds(Rect bounds) {
        this.bounds = bounds;
    }
}
