package sybelia;

/**
 * Size of an NV21 camera frame and the rotation, in degrees, that turns it upright.
 */
public final class FrameInfo {

    public final int width;
    public final int height;
    public final int rotation;

    public FrameInfo(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }
}
