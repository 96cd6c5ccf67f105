/*
 * Pairs a frame bitmap with a face bounding box as the detection result the tracker collects.
 */
package facedetection;

import android.graphics.Bitmap;
import android.graphics.Rect;

import alrivo.DetectionResult;

public final class FaceImage extends DetectionResult {

    public FaceImage(Bitmap bitmap, Rect rect) {
        super(bitmap, rect);
    }

}
