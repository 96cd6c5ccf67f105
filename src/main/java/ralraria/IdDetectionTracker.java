/*
 * A CaptureController over BoundsResult detections, built from the ID's width and height, a fixed
 * 1 and the view.
 */
package ralraria;

import jaltavan.CaptureController;
import jaltavan.CaptureView;

import zenroria.BoundsResult;

public final class IdDetectionTracker extends CaptureController<BoundsResult> {

    public IdDetectionTracker(int idWidth, int idHeight, CaptureView callback) {
        super(idWidth, idHeight, 1, callback);
    }

}
