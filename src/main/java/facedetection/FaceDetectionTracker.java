/*
 * Configures a capture controller for lists of face bounds, passing the minimum face size, a fixed
 * third argument of 3 and the view callback to the base class.
 */
package facedetection;

import jaltavan.CaptureController;
import jaltavan.CaptureView;

import talvevik.FaceBounds;

import java.util.List;

public final class FaceDetectionTracker extends CaptureController<List<FaceBounds>> {

    public FaceDetectionTracker(int faceWidth, int faceHeight, CaptureView callback) {
        super(faceWidth, faceHeight, 3, callback);
    }

}
