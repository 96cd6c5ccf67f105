package melvonia;

import bradenex_p_lo8p.RalraRiaResult;
import bradenex_p_qke7.DetectionListener;
import bradenex_p_qke7.DetectionTracker;

public final class ManualDetectionTracker extends DetectionTracker<RalraRiaResult> {

    public ManualDetectionTracker(int previewWidth, int previewHeight, int detectionType, DetectionListener listener) {
        super(previewWidth, previewHeight, detectionType, listener);
    }
}
