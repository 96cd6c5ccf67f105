package melvonia;

import android.graphics.Bitmap;

import gartalin.RotatedResult;
import jaltavan.CaptureController;
import jaltavan.CaptureView;

public final class ManualDetectionTracker extends CaptureController<RotatedResult> {

    public ManualDetectionTracker(int previewWidth, int previewHeight, int requiredFrames, CaptureView listener) {
        super(previewWidth, previewHeight, requiredFrames, listener);
    }

    /**
     * A result means the capture button asked for this frame: it is kept with the result's box
     * and the capture completes.
     */
    public void process(RotatedResult result, Bitmap frame) {
        if (result == null) {
            return;
        }
        frames.add(new DetectedFrame(frame, result.bounds));
        finishCapture();
    }
}
