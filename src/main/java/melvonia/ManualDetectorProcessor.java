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

    public final ManualDetectionTracker processor;
    public final FrameSpec settings;

    public ManualDetectorProcessor(Context context, int previewWidth, int previewHeight, int detectionType, boolean liveFeedIsMirrored, CaptureView listener) {
        super(context);
        processor = new ManualDetectionTracker(previewWidth, previewHeight, detectionType, listener);
        settings = new FrameSpec(previewWidth, previewHeight);
    }

    @Override
    public final void reset() {
    }

    @Override
    public final Task<RotatedResult> detectAsync(Bitmap frame) {
        // Forward frames to detector;
        return settings.detect(frame);

    }

    @Override
    public final void handleError(@NonNull Exception e) {
        Log.e("ManualDetectorProcessor", "ID detection failed!", e);
    }

    @Override
    public final void handleResult(@NonNull Object detection, @NonNull Bitmap frame) {
        processor.process((RotatedResult) detection, frame);
    }

    @Override
    public final void stop() {
        super.stop();
    }
}
