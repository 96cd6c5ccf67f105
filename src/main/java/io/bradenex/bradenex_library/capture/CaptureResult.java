package io.bradenex.bradenex_library.capture;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The cropped images of one capture, with the capture mode they were taken in.
 */
public class CaptureResult {

    private final int captureMode;
    private final ArrayList<Bitmap> images;

    public CaptureResult(int captureMode, ArrayList<Bitmap> images) {
        this.captureMode = captureMode;
        this.images = images;
    }

    public int getCaptureMode() {
        return captureMode;
    }

    public ArrayList<Bitmap> getImages() {
        return images;
    }
}
