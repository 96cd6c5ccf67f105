/*
 * Wraps manual capture for the camera pipeline. Each frame goes to a FrameSpec sized to the
 * preview. Any result, together with its bitmap, goes to a ManualDetectionTracker. The tracker
 * ignores null, and otherwise keeps the frame with the result's bounds and finishes the capture.
 * Detection errors are only logged and never reach the tracker.
 */
package melvonia;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import gartalin.FrameSpec;
import gartalin.RotatedResult;
import jaltavan.CaptureView;
import jaltavan.FrameAnalyzer;

public final class ManualDetectorProcessor extends FrameAnalyzer {

    public final ManualDetectionTracker tracker;
    public final FrameSpec frameSpec;

    public ManualDetectorProcessor(Context context, int previewWidth, int previewHeight, int requiredFrames, boolean liveFeedIsMirrored, CaptureView listener) {
        super(context);
        tracker = new ManualDetectionTracker(previewWidth, previewHeight, requiredFrames, listener);
        frameSpec = new FrameSpec(previewWidth, previewHeight);
    }

    /**
     * Kept empty because this class holds no per-frame state; the captured frames are added inside
     * the tracker.
     */
    @Override
    public final void reset() {
    }

    @Override
    public final Task<RotatedResult> detectAsync(Bitmap frame) {
        // Forward frames to detector;
        return frameSpec.detect(frame);

    }

    @Override
    public final void handleError(@NonNull Exception e) {
        Log.e("ManualDetectorProcessor", "ID detection failed!", e);
    }

    /**
     * The cast assumes the object is the RotatedResult type that detectAsync's task yields; any
     * other type throws ClassCastException, while null passes the cast and the tracker drops it.
     */
    @Override
    public final void handleResult(@NonNull Object detection, @NonNull Bitmap frame) {
        tracker.process((RotatedResult) detection, frame);
    }

    @Override
    public final void stop() {
        super.stop();
    }
}
