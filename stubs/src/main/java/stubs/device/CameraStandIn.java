// Stand-in for the device's cameras and what they see, used by the tests and the example: it gives
// Robolectric's shadow camera a back and a front camera, creates a preview surface as the device
// would once it is shown, and shows a camera a picture as NV21 preview frames.
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Arrays;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

@SuppressWarnings("deprecation")
public final class CameraStandIn {

    /** A back camera (id 0) and a front camera (id 1), both mounted upright. */
    public static void install() {
        ShadowCamera.clearCameraInfo();
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    public static void createSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** Delivers the picture, a grey one, to the camera's preview callback as one NV21 frame. */
    public static void show(Camera camera, Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                nv21[y * width + x] = (byte) Color.red(picture.getPixel(x, y));
            }
        }
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** A document- or face-like scene: a dark rectangle on a light background. */
    public static Bitmap picture(int width, int height, int left, int top, int right, int bottom) {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean inside = x >= left && x < right && y >= top && y < bottom;
                pixels[y * width + x] = inside ? Color.DKGRAY : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
