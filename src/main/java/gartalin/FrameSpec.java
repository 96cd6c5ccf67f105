/*
 * Holds a frame width and height, a tracking mode that is always 1, and a mutable busy flag that
 * starts false.
 */
package gartalin;

import jaltavan.AssetLoader;

public final class FrameSpec extends AssetLoader<RotatedResult> {

    public final int trackingMode;
    public final int width;
    public final int height;
    public boolean busy;

    public FrameSpec(int width, int height) {
        this.trackingMode = 1;
        this.width = width;
        this.height = height;
        this.busy = false;
    }

}
