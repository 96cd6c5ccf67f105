/*
 * Runs a card-corner model on camera frames and guides ID capture. detectAsync crops the frame
 * with CropUtils.centeredSquare, scales it to 256×256, copies the raw pixel bytes into the model
 * input, turns the eight output floats into an axis-aligned box and maps that box back into frame
 * coordinates. Any null step or a tiny box yields a result with an empty Rect. handleResult
 * follows the same tracker flow as face detection: a first countdown, in-frame and distance
 * checks, a stability flag, then adding frames until one is accepted and capture finishes.
 */
package ralraria;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import evdania.CropUtils;
import jaltavan.CaptureController;
import jaltavan.CaptureView;
import jaltavan.FrameAnalyzer;
import jaltavan.StabilityCountDown;

import zenroria.BoundsResult;
import zenroria.InterpreterLoader;

import io.bradenex.bradenex_library.R;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;


public final class IdDetectorProcessor extends FrameAnalyzer {

    private static final String TAG = "IdDetectorProcessor";

    /**
     * Null when loading throws; detectAsync then returns empty boxes and stop skips closing the
     * interpreter.
     */
    public InterpreterLoader model;
    public final IdDetectionTracker tracker;

    public IdDetectorProcessor(Activity activity, int minIdWidth, int minIdHeight, int side, CaptureView callback) {
        super(activity);
        this.tracker = new IdDetectionTracker(minIdWidth, minIdHeight, callback);
        try {
            model = new InterpreterLoader(activity, side);
        }
        catch (IOException e) {
            e.printStackTrace();
            model = null;
        }
    }

    @Override
    public final void stop() {
        super.stop();
        if (model != null) {
            model.interpreter.close();
        }
    }

    @Override
    public final void reset() {
        // nothing to do here in case of ID detection
    }

    @Override
    public final Task<BoundsResult> detectAsync(Bitmap bitmap) {
        TaskCompletionSource<BoundsResult> source = new TaskCompletionSource<>();
        Bitmap cropped;
        Bitmap scaled;
        BoundsResult detection;
        // A null bitmap, missing model, failed crop or failed scaling each short-circuits to an
        // empty box result.
        if (bitmap == null || model == null
                || (cropped = CropUtils.cropBitmap(bitmap,
                        CropUtils.centeredSquare(bitmap.getWidth(), bitmap.getHeight()))) == null
                || (scaled = Bitmap.createScaledBitmap(cropped, 256, 256, true)) == null) {
            Rect emptyBox = new Rect(0, 0, 0, 0);
            detection = new BoundsResult(emptyBox);
        }
        else {
            // Sized 256 × 256 × 4 bytes, one 4-byte pixel each; the rewind after the copy moves
            // the position back to 0 so the interpreter reads from the start.
            ByteBuffer input = ByteBuffer.allocate(262144);
            scaled.copyPixelsToBuffer(input);
            ((Buffer) input).rewind();
            FloatBuffer output = FloatBuffer.allocate(8);
            model.interpreter.run(input, output);

            // the model outputs the four corners of the card as x/y pairs
            float[] corners = output.array();
            // The corners are treated as top-left, top-right, bottom-right and bottom-left; for
            // example, (10,20), (200,15), (205,150), (12,155) give top 15, bottom 155, left 10 and
            // right 205.
            int top = (int) Math.min(corners[1], corners[3]);
            int bottom = (int) Math.max(corners[5], corners[7]);
            int left = (int) Math.min(corners[0], corners[6]);
            int right = (int) Math.max(corners[2], corners[4]);
            Rect box = new Rect(left, top, right, bottom);

            // Boxes with an area of 10 model pixels or less are treated as no detection.
            if (box.height() * box.width() <= 10) {
                Rect emptyBox = new Rect(0, 0, 0, 0);
                detection = new BoundsResult(emptyBox);
            }
            else {
                // Converts from the 256×256 input to the crop; for example, a crop 1080 wide gives
                // a scale of 4.21875.
                float scale = cropped.getWidth() / 256.0F;
                Rect scaledBox;
                if (box.width() != 0 && box.height() != 0) {
                    int scaledTop = (int) (box.top * scale);
                    int scaledBottom = (int) (box.bottom * scale);
                    int scaledLeft = (int) (box.left * scale);
                    int scaledRight = (int) (box.right * scale);
                    scaledBox = new Rect(scaledLeft, scaledTop, scaledRight, scaledBottom);
                }
                else {
                    scaledBox = new Rect(0, 0, 0, 0);
                }

                // shift back into the coordinates of the uncropped bitmap
                int height = bitmap.getHeight();
                int croppedHeight = cropped.getHeight();
                // Frames taller than the crop get the box shifted down by half the height
                // difference; for example, 1920 and 1080 give an offset of 420.
                if (height > croppedHeight && scaledBox.height() != 0 && scaledBox.width() != 0) {
                    int offset = (height - croppedHeight) / 2;
                    scaledBox = new Rect(scaledBox.left, scaledBox.top + offset, scaledBox.right, scaledBox.bottom + offset);
                }
                detection = new BoundsResult(scaledBox);
            }
        }
        source.setResult(detection);
        return source.getTask();
    }

    @Override
    public final void handleResult(@NonNull Object object, @NonNull Bitmap originalBitmap) {

        // Unchecked cast that relies on the analyzer passing the BoundsResult from detectAsync.
        BoundsResult idBox = (BoundsResult)object;

        // As for faces, the first frame starts a countdown with 2000 for both arguments, and
        // nothing else runs until countdownExpired is true.
        if (!tracker.firstFrameReceived) {

            tracker.firstFrameReceived = true;

            long timeoutToShowStopCaptureControl = 2000;
            if (!tracker.countdownStarted) {
                tracker.countdownStarted = true;
                tracker.countdownExpired = false;
                new StabilityCountDown(tracker, timeoutToShowStopCaptureControl, timeoutToShowStopCaptureControl).start();
            }

        }

        if (tracker.countdownExpired) {

            // A null result or an empty Rect shows the no-ID hint without clearing the collected
            // frames.
            if (idBox != null && idBox.bounds != null
                    && idBox.bounds.width() != 0 && idBox.bounds.height() != 0) {

                // The card box goes through scaleRect with 0.20 and 0.2, and the adjusted box is
                // what gets checked and stored.
                Rect boundingBox = CaptureController.scaleRect(idBox.bounds, 0.20F, 0.2F);
                Rect frame = CropUtils.centeredSquare(originalBitmap.getWidth(), originalBitmap.getHeight());

                boolean inFrame = true;
                if (boundingBox.left <= 0
                        || boundingBox.top <= frame.top
                        || boundingBox.right > originalBitmap.getWidth()
                        || boundingBox.bottom > frame.bottom) {
                    tracker.showHint(R.string.bradenex_live_instruction_adjust_capturing_inside_frame);
                    inFrame = false;
                }

                // Leaving the frame or a true result from checkDistance discards all collected
                // frames.
                if (!inFrame || tracker.checkDistance(boundingBox)) {
                    tracker.frames.clear();
                }
                else {

                    // The first good frame only sets the stability flag, and frames are collected
                    // from the next good frame on.
                    boolean stable = tracker.stable;

                    if (!stable) {
                        tracker.stable = true;
                        long timeout = 500;
                        if (!tracker.countdownStarted) {
                            tracker.countdownStarted = true;
                            tracker.countdownExpired = false;
                            new StabilityCountDown(tracker, timeout, timeout).start();
                        }
                    }

                    if (stable) {

                        IdImage idImage = new IdImage(originalBitmap, boundingBox);
                        boolean isValidImage = tracker.addFrame(idImage);

                        if (isValidImage) {
                            tracker.finishCapture();
                        }

                    }

                }

            }
            else {
                tracker.showHint(R.string.bradenex_live_instruction_no_id_detected);
            }

        }

    }

    @Override
    public final void handleError(@NonNull Exception e) {
        // Errors are only logged and leave the tracker untouched.
        Log.e(TAG, "ID detection failed!", e);
    }

}
