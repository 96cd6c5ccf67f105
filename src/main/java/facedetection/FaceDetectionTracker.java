package facedetection;

import detection.DetectionCallback;
import detection.DetectionTracker;

import facemodel.Face;

import java.util.List;

public final class FaceDetectionTracker extends DetectionTracker<List<Face>> {

    public FaceDetectionTracker(int faceWidth, int faceHeight, DetectionCallback callback) {
        super(faceWidth, faceHeight, 3, callback);
    }

}
