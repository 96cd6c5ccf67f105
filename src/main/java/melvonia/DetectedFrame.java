/*
 * DetectionResult subtype with no added state, built for each frame a manual capture keeps.
 */
package melvonia;

import android.graphics.Bitmap;
import android.graphics.Rect;

import alrivo.DetectionResult;

public final class DetectedFrame extends DetectionResult {

    public DetectedFrame(Bitmap bitmap, Rect rect) {
        super(bitmap, rect);
    }
}
