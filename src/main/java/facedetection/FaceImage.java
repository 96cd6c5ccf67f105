package facedetection;

import android.graphics.Bitmap;
import android.graphics.Rect;

import capture.CapturedImage;

public final class FaceImage extends CapturedImage {

    public FaceImage(Bitmap bitmap, Rect rect) {
        super(bitmap, rect);
    }

}
