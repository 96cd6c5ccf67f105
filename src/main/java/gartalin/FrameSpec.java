/*
 * Holds a frame width and height, a tracking mode that is always 1, and a mutable captureRequested
 * flag that starts false: the capture button sets it, and the next frame detect sees is taken whole.
 */
package gartalin;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import jaltavan.AssetLoader;

public final class FrameSpec extends AssetLoader<RotatedResult> {

    public final int trackingMode;
    public final int width;
    public final int height;
    public boolean captureRequested;

    public FrameSpec(int width, int height) {
        this.trackingMode = 1;
        this.width = width;
        this.height = height;
        this.captureRequested = false;
    }

    /**
     * Gives the whole frame once a capture was asked for, and a null result otherwise.
     */
    public Task<RotatedResult> detect(Bitmap frame) {
        TaskCompletionSource<RotatedResult> source = new TaskCompletionSource<>();
        RotatedResult result = null;
        if (captureRequested && frame != null) {
            captureRequested = false;
            result = new RotatedResult(new Rect(0, 0, frame.getWidth(), frame.getHeight()), 0, frame);
        }
        source.setResult(result);
        return source.getTask();
    }

}
