package talvevik;

import android.app.Activity;

import java.util.List;

import bradenex_vision.VisionProcessor;

public final class FaceDetectorProcessor extends
        VisionProcessor<List<FaceBounds>> {

    public final FaceDetector detector;

    public FaceDetectorProcessor(Activity activity) {
        detector = FaceDetector.create(activity);
    }
}
