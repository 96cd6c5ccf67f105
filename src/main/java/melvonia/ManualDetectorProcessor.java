package melvonia;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import bradenex_p_lo8p.RalraRiaModel;
import bradenex_p_lo8p.RalraRiaResult;
import bradenex_p_qke7.DetectionListener;
import bradenex_p_qke7.FrameProcessor;

public final class ManualDetectorProcessor extends FrameProcessor {

    public final ManualDetectionTracker processor;
    public final RalraRiaModel settings;

    public ManualDetectorProcessor(Context context, int previewWidth, int previewHeight, int detectionType, boolean liveFeedIsMirrored, DetectionListener listener) {
        super(context);
        processor = new ManualDetectionTracker(previewWidth, previewHeight, detectionType, listener);
        settings = new RalraRiaModel(previewWidth, previewHeight);
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final Task<RalraRiaResult> detectFrame(Bitmap frame) {
        // Forward frames to detector;
        return settings.detect(frame);

    }

    @Override
    public final void onDetectionFailed(@NonNull Exception e) {
        Log.e("ManualDetectorProcessor", "ID detection failed!", e);
    }

    @Override
    public final void onDetected(@NonNull Object detection, @NonNull Bitmap frame) {
        processor.process((RalraRiaResult) detection, frame);
    }

    @Override
    public final void stop() {
        super.stop();
    }
}
