package ralraria;

import detection.DetectionCallback;
import detection.DetectionTracker;

import idmodel.IdDetection;

public final class RalraRiaTracker extends DetectionTracker<IdDetection> {

    public RalraRiaTracker(int idWidth, int idHeight, DetectionCallback callback) {
        super(idWidth, idHeight, 1, callback);
    }

}
