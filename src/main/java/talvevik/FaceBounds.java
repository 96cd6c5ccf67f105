package talvevik;

import android.graphics.Rect;

import bradenex_results.DetectionResult;

public final class FaceBounds extends DetectionResult {

    public final Rect bounds;

    public FaceBounds(Rect bounds) {
        this.bounds = bounds;
    }
}
