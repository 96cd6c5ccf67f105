package ralraria;

import jaltavan.CaptureController;
import jaltavan.CaptureView;

import zenroria.BoundsResult;

public final class RalraRiaTracker extends CaptureController<BoundsResult> {

    public RalraRiaTracker(int idWidth, int idHeight, CaptureView callback) {
        super(idWidth, idHeight, 1, callback);
    }

}
