package ralraria;

import android.graphics.Bitmap;
import android.graphics.Rect;

import capture.CapturedImage;

public final class IdImage extends CapturedImage {

    public IdImage(Bitmap bitmap, Rect rect) {
        super(bitmap, rect);
    }

}
