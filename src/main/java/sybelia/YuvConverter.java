/*
 * Turns a raw NV21 camera buffer into an upright Bitmap through an in-memory JPEG. The bytes are
 * wrapped in a YuvImage, compressed at quality 80, decoded, and then rotated by the frame's
 * rotation in degrees.
 */
package sybelia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public final class YuvConverter {

    /**
     * Converts NV21 format byte buffer to bitmap.
     */
    @Nullable
    public static Bitmap yuvToBitmap(ByteBuffer data, FrameInfo frameInfo) {
        // Rewinding first copies the whole buffer up to its limit, even if it was read before;
        // afterwards the position sits at the limit.
        data.rewind();
        byte[] imageInBuffer = new byte[data.limit()];
        data.get(imageInBuffer, 0, imageInBuffer.length);
        try {
            YuvImage image =
                    new YuvImage(
                            imageInBuffer, ImageFormat.NV21, frameInfo.width, frameInfo.height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, frameInfo.width, frameInfo.height), 80, stream);
            Bitmap bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
            stream.close();
            return rotate(bmp, frameInfo.rotation);
        } catch (Exception e) {
            Log.e("BitmapUtils", "Error: " + e.getMessage());
        }
        return null;
    }

    private static Bitmap rotate(Bitmap bitmap, int rotation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.postScale(1.0F, 1.0F);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the same instance when nothing changes; the source is recycled
        // only when a new bitmap was made, so the returned bitmap stays usable.
        if (rotatedBitmap != bitmap) {
            bitmap.recycle();
        }
        return rotatedBitmap;
    }

}
