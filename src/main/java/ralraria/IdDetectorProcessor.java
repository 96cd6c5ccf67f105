package ralraria;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import detection.DetectionCallback;
import detection.DetectionTracker;
import detection.DetectorProcessor;
import detection.TrackerTimer;

import idmodel.IdDetection;
import idmodel.IdDetector;

import io.bradenex.bradenex_library.R;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import util.ImageUtils;

public final class IdDetectorProcessor extends DetectorProcessor {

    private static final String TAG = "IdDetectorProcessor";

    public IdDetector model;
    public final RalraRiaTracker tracker;

    public IdDetectorProcessor(Activity activity, int minIdWidth, int minIdHeight, int rotation, DetectionCallback callback) {
        super(activity);
        this.tracker = new RalraRiaTracker(minIdWidth, minIdHeight, callback);
        try {
            model = new IdDetector(activity, rotation);
        }
        catch (IOException e) {
            e.printStackTrace();
            model = null;
        }
    }

    @Override
    public final void stop() {
        executor.isShutdown.set(true);
        isStopped = true;
        frameCount = 0;
        maxFrameTime = 0L;
        minFrameTime = Long.MAX_VALUE;
        maxDetectionTime = 0L;
        minDetectionTime = Long.MAX_VALUE;
        timer.cancel();
        if (model != null) {
            model.interpreter.close();
        }
    }

    @Override
    public final void onPrepare() {
        // nothing to do here in case of ID detection
    }

    @Override
    public final Task<IdDetection> detect(Bitmap bitmap) {
        TaskCompletionSource<IdDetection> source = new TaskCompletionSource<>();
        Bitmap cropped;
        Bitmap scaled;
        IdDetection detection;
        if (bitmap == null
                || (cropped = ImageUtils.crop(bitmap,
                        ImageUtils.getFrameRect(bitmap.getWidth(), bitmap.getHeight()))) == null
                || (scaled = Bitmap.createScaledBitmap(cropped, 256, 256, true)) == null) {
            Rect emptyBox = new Rect(0, 0, 0, 0);
            new Rect(0, 0, 0, 0);
            detection = new IdDetection(emptyBox);
        }
        else {
            ByteBuffer input = ByteBuffer.allocate(262144);
            scaled.copyPixelsToBuffer(input);
            ((Buffer) input).rewind();
            FloatBuffer output = FloatBuffer.allocate(8);
            model.interpreter.run(input, output);

            // the model outputs the four corners of the card as x/y pairs
            float[] corners = output.array();
            int top = (int) Math.min(corners[1], corners[3]);
            int bottom = (int) Math.max(corners[5], corners[7]);
            int left = (int) Math.min(corners[0], corners[6]);
            int right = (int) Math.max(corners[2], corners[4]);
            Rect box = new Rect(left, top, right, bottom);

            if (box.height() * box.width() <= 10) {
                Rect emptyBox = new Rect(0, 0, 0, 0);
                new Rect(0, 0, 0, 0);
                detection = new IdDetection(emptyBox);
            }
            else {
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
                if (height > croppedHeight && scaledBox.height() != 0 && scaledBox.width() != 0) {
                    int offset = (height - croppedHeight) / 2;
                    scaledBox = new Rect(scaledBox.left, scaledBox.top + offset, scaledBox.right, scaledBox.bottom + offset);
                }
                detection = new IdDetection(scaledBox);
            }
        }
        source.setResult(detection);
        return source.getTask();
    }

    @Override
    public final void onSuccess(@NonNull Object object, @NonNull Bitmap originalBitmap) {

        IdDetection idBox = (IdDetection)object;

        if (!tracker.hasReceivedFirstFrame) {

            tracker.hasReceivedFirstFrame = true;

            long timeoutToShowStopCaptureControl = 2000;
            if (!tracker.isTimerRunning) {
                tracker.isTimerRunning = true;
                tracker.showStopCaptureControl = false;
                new TrackerTimer(tracker, timeoutToShowStopCaptureControl, timeoutToShowStopCaptureControl).start();
            }

        }

        if (tracker.showStopCaptureControl) {

            if (idBox != null && idBox.boundingBox != null
                    && idBox.boundingBox.width() != 0 && idBox.boundingBox.height() != 0) {

                Rect boundingBox = DetectionTracker.expandRect(idBox.boundingBox, 0.20F, 0.2F);
                Rect frame = ImageUtils.getFrameRect(originalBitmap.getWidth(), originalBitmap.getHeight());

                boolean inFrame = true;
                if (boundingBox.left <= 0
                        || boundingBox.top <= frame.top
                        || boundingBox.right > originalBitmap.getWidth()
                        || boundingBox.bottom > frame.bottom) {
                    tracker.showInstruction(R.string.bradenex_live_instruction_adjust_capturing_inside_frame);
                    inFrame = false;
                }

                if (!inFrame || tracker.isBoxRejected(boundingBox)) {
                    tracker.validFrames.clear();
                }
                else {

                    boolean validFace = tracker.hasStartedTrackingTimeout;

                    if (!validFace) {
                        tracker.hasStartedTrackingTimeout = true;
                        long timeout = 500;
                        if (!tracker.isTimerRunning) {
                            tracker.isTimerRunning = true;
                            tracker.showStopCaptureControl = false;
                            new TrackerTimer(tracker, timeout, timeout).start();
                        }
                    }

                    if (validFace) {

                        IdImage idImage = new IdImage(originalBitmap, boundingBox);
                        boolean isValidImage = tracker.addFrame(idImage);

                        if (isValidImage) {
                            tracker.complete();
                        }

                    }

                }

            }
            else {
                tracker.showInstruction(R.string.bradenex_live_instruction_no_id_detected);
            }

        }

    }

    @Override
    public final void onFailure(@NonNull Exception e) {
        Log.e(TAG, "ID detection failed!", e);
    }

}
