/*
 * Runs a face detection model on camera frames and turns its output into capture guidance.
 * detectAsync crops the frame with CropUtils.centeredSquare, scales it to 128×128, writes
 * normalized pixels into the model's input array, runs the interpreter, decodes the scored anchor
 * boxes, merges overlapping boxes by score-weighted averaging and maps them back into frame
 * coordinates. The Task it returns is already completed. handleResult then reads and updates the
 * shared tracker: it does nothing until the tracker's countdownExpired flag is set, rejects frames
 * with no face, several faces, a face outside the central square or a failed distance check, and
 * adds frames only after the stability flag was set on an earlier good frame. The model's pixel,
 * input, score and box buffers are reused, so each detectAsync call overwrites the data of the
 * previous one.
 */
package facedetection;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import evdania.CropUtils;
import jaltavan.CaptureController;
import jaltavan.CaptureView;
import jaltavan.FrameAnalyzer;
import jaltavan.StabilityCountDown;

import talvevik.FaceBounds;
import talvevik.FaceDetector;

import io.bradenex.bradenex_library.R;

import java.io.IOException;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


public final class FaceDetectorProcessor extends FrameAnalyzer {

    private static final String TAG = "IdDetectorProcessor";

    /**
     * Stays null when loading throws, in which case detectAsync returns empty lists and stop skips
     * closing the interpreter.
     */
    public talvevik.FaceDetectorProcessor model;
    /**
     * Holds the state kept across frames (first-frame, countdown and stability flags, the
     * collected frames, hints) that handleResult reads and changes.
     */
    public final FaceDetectionTracker tracker;

    public FaceDetectorProcessor(Activity activity, int minFaceWidth, int minFaceHeight, CaptureView callback) {
        super(activity);
        this.tracker = new FaceDetectionTracker(minFaceWidth, minFaceHeight, callback);
        // A failed model load is only printed, so the processor is still built and keeps working
        // without detections.
        try {
            model = new talvevik.FaceDetectorProcessor(activity);
        }
        catch (IOException e) {
            e.printStackTrace();
            model = null;
        }
    }

    @Override
    public final void stop() {
        super.stop();
        // The interpreter is closed only when the model loaded.
        if (model != null) {
            model.detector.interpreter.close();
        }
    }

    @Override
    public final void reset() {
        // nothing to do here in case of face detection
    }

    @Override
    public final Task<List<FaceBounds>> detectAsync(Bitmap bitmap) {
        // The result is set before the method returns, so callers always receive a completed Task
        // and the failure path of the Task is never used.
        TaskCompletionSource<List<FaceBounds>> source = new TaskCompletionSource<>();
        List<FaceBounds> faces;
        // A null bitmap or missing model gives an empty list, which handleResult reports as "no
        // face detected" rather than as an error.
        if (bitmap == null || model == null) {
            faces = new ArrayList<>();
        }
        else {
            Bitmap cropped = CropUtils.cropBitmap(bitmap,
                    CropUtils.centeredSquare(bitmap.getWidth(), bitmap.getHeight()));
            if (cropped == null) {
                faces = new ArrayList<>();
            }
            else {
                // The model input is 128×128 and filter=true asks for bilinear smoothing while
                // scaling the square crop down.
                Bitmap scaled = Bitmap.createScaledBitmap(cropped, 128, 128, true);
                if (scaled == null) {
                    faces = new ArrayList<>();
                }
                else {
                    FaceDetector faceModel = model.detector;
                    // Fills the model's reused int array with ARGB pixels in row-major order,
                    // stride 128.
                    scaled.getPixels(faceModel.pixels, 0, 128, 0, 0, 128, 128);

                    // normalize the RGB channels to [-1, 1]
                    for (int y = 0; y < 128; y++) {
                        for (int x = 0; x < 128; x++) {
                            int pixel = faceModel.pixels[y * 128 + x];
                            float[] channels = faceModel.inputImage[0][y][x];
                            // Index 2 gets blue (bits 0–7), index 1 green (bits 8–15) and index 0
                            // red (bits 16–23); for example 255 maps to 1.0, 0 to -1.0 and 128 to
                            // about 0.0039.
                            channels[2] = (pixel & 0xff) / 127.5F - 1.0F;
                            channels[1] = (pixel >> 8 & 0xff) / 127.5F - 1.0F;
                            channels[0] = (pixel >> 16 & 0xff) / 127.5F - 1.0F;
                        }
                    }
                    // The two flips after the run set each output buffer's limit to its position
                    // and its position to 0 before reading, and the two clears after decoding
                    // restore position 0 and full capacity for the next call.
                    faceModel.interpreter.runForMultipleInputsOutputs(faceModel.inputs, faceModel.outputs);
                    ((Buffer) faceModel.scores).flip();
                    ((Buffer) faceModel.boxes).flip();

                    // decode the anchor-relative boxes whose score passes the threshold
                    List<FaceDetector.Detection> detections = new ArrayList<>();
                    // One score per anchor for 896 anchors; each box record spans 16 floats, of
                    // which only the first four (center offsets, width, height) are read here.
                    for (int i = 0; i < 896; i++) {
                        float logit = faceModel.scores.get(i);
                        // The logit is clamped to [-100, 100] before the sigmoid; for example,
                        // logit 0 gives score 0.5 and logit 2 gives about 0.88.
                        if (logit < -100.0F) {
                            logit = -100.0F;
                        }
                        if (logit > 100.0F) {
                            logit = 100.0F;
                        }
                        float score = 1.0F / ((float) Math.exp(-logit) + 1.0F);
                        // Only scores strictly above the model threshold become detections.
                        if (!(score <= faceModel.threshold)) {
                            int offset = i * 16;
                            float dx = faceModel.boxes.get(offset);
                            float dy = faceModel.boxes.get(offset + 1);
                            float boxWidthRaw = faceModel.boxes.get(offset + 2);
                            float boxHeightRaw = faceModel.boxes.get(offset + 3);
                            FaceDetector.Anchor anchor = faceModel.anchors.get(i);
                            // Offsets are divided by the 128-pixel input size, scaled by the
                            // anchor's size and added to its center, so the decoded box is in
                            // anchor units; the merge step later multiplies by 128 to get input
                            // pixels.
                            float centerX = dx / 128.0F * anchor.anchorWidth + anchor.centerX;
                            float centerY = dy / 128.0F * anchor.anchorHeight + anchor.centerY;
                            float boxHeight = boxHeightRaw / 128.0F * anchor.anchorHeight;
                            float boxWidth = boxWidthRaw / 128.0F * anchor.anchorWidth;
                            float halfHeight;
                            float halfWidth;
                            // Builds the box from its center and half-sizes, so it is left, top,
                            // right, bottom around (centerX, centerY).
                            RectF box = new RectF(centerX - (halfWidth = boxWidth / 2.0F), centerY - (halfHeight = boxHeight / 2.0F),
                                    centerX + halfWidth, centerY + halfHeight);
                            detections.add(new FaceDetector.Detection(box, score));
                        }
                    }
                    ((Buffer) faceModel.scores).clear();
                    ((Buffer) faceModel.boxes).clear();

                    // weighted non-maximum suppression
                    List<RectF> mergedBoxes;
                    // No detection above the threshold gives an empty result list.
                    if (detections.isEmpty()) {
                        mergedBoxes = new ArrayList<>();
                    }
                    else {
                        // Each candidate keeps its index into detections; the loop below treats
                        // the first remaining candidate as the best, so it relies on the Candidate
                        // ordering putting the highest score first.
                        List<FaceDetector.Candidate> sorted = new ArrayList<>();
                        for (int i = 0; i < detections.size(); i++) {
                            sorted.add(new FaceDetector.Candidate(i, detections.get(i).score));
                        }
                        Collections.sort(sorted);
                        List<FaceDetector.Candidate> remaining = new ArrayList<>(sorted);
                        List<FaceDetector.Candidate> nonOverlapping = new ArrayList<>();
                        List<FaceDetector.Candidate> overlapping = new ArrayList<>();
                        List<RectF> boxes = new ArrayList<>();
                        FaceDetector.Detection best;
                        // Every score is a sigmoid output between 0 and 1, so the cast never falls
                        // below -1 and the loop in practice runs until remaining is empty.
                        while (!remaining.isEmpty()
                                && !((int) (best = detections.get(remaining.get(0).index)).score < -1.0F)) {
                            nonOverlapping.clear();
                            overlapping.clear();
                            RectF bestBox = new RectF(best.rect);
                            // Splits the remaining candidates into those merged with the best box
                            // and those kept for later passes.
                            for (FaceDetector.Candidate candidate : remaining) {
                                RectF candidateBox;
                                float iou;
                                if (RectF.intersects(candidateBox = new RectF(detections.get(candidate.index).rect),
                                        bestBox)) {
                                    RectF intersection = new RectF();
                                    intersection.setIntersect(candidateBox, bestBox);
                                    float intersectionArea = intersection.width() * intersection.height();
                                    float candidateArea = candidateBox.width() * candidateBox.height();
                                    // Example: two 10×10 boxes shifted 5 apart horizontally
                                    // intersect in 50, their union is 100 + 100 - 50 = 150, and
                                    // the IoU is 0.33, above 0.3, so they merge.
                                    float unionArea = bestBox.width() * bestBox.height() + candidateArea - intersectionArea;
                                    // Degenerate boxes with no union area count as not
                                    // overlapping.
                                    if (unionArea > 0.0F) {
                                        iou = intersectionArea / unionArea;
                                    }
                                    else {
                                        iou = 0.0F;
                                    }
                                }
                                else {
                                    iou = 0.0F;
                                }
                                // The identity check puts the best candidate into overlapping even
                                // when its own IoU is 0, for example a zero-area box, so every
                                // pass removes at least one candidate and the loop ends.
                                if (iou > 0.3F || candidate == remaining.get(0)) {
                                    overlapping.add(candidate);
                                    continue;
                                }
                                nonOverlapping.add(candidate);
                            }
                            // Always replaced below, because overlapping holds at least the best
                            // candidate.
                            RectF mergedBox = new RectF(best.rect);
                            if (!overlapping.isEmpty()) {
                                float left = 0.0F;
                                float top = 0.0F;
                                float right = 0.0F;
                                float bottom = 0.0F;
                                float totalScore = 0.0F;
                                for (FaceDetector.Candidate member : overlapping) {
                                    // Each edge is a score-weighted average; for example lefts 0.2
                                    // at score 0.9 and 0.3 at score 0.6 give (0.18 + 0.18) / 1.5 =
                                    // 0.24, which becomes 30.72 after scaling by 128.
                                    float nextTotalScore = totalScore + member.score;
                                    RectF memberBox = detections.get(member.index).rect;
                                    float weight = member.score;
                                    left = memberBox.left * weight + left;
                                    top = memberBox.top * weight + top;
                                    right = memberBox.right * weight + right;
                                    bottom = memberBox.bottom * weight + bottom;
                                    totalScore = nextTotalScore;
                                }
                                // Multiplying by 128 converts the averaged anchor-unit edges into
                                // pixels of the 128×128 input.
                                mergedBox.left = left / totalScore * 128.0F;
                                mergedBox.top = top / totalScore * 128.0F;
                                mergedBox.right = right / totalScore * 128.0F;
                                mergedBox.bottom = bottom / totalScore * 128.0F;
                            }
                            // Merged candidates are consumed, and only those that did not overlap
                            // the best box stay for the next pass.
                            remaining.clear();
                            remaining.addAll(nonOverlapping);
                            boxes.add(mergedBox);
                        }
                        mergedBoxes = boxes;
                    }

                    // scale back to the cropped bitmap and shift into the uncropped one
                    int width = cropped.getWidth();
                    int height = bitmap.getHeight();
                    List<FaceBounds> result = new ArrayList<>();
                    for (RectF box : mergedBoxes) {
                        float scale = width / 128.0F;
                        Rect rect;
                        // Zero-width or zero-height boxes become an empty Rect and also skip the
                        // shift below.
                        if (box.width() != 0.0F && box.height() != 0.0F) {
                            int top = (int) (box.top * scale);
                            int bottom = (int) (box.bottom * scale);
                            int left = (int) (box.left * scale);
                            int right = (int) (box.right * scale);
                            rect = new Rect(left, top, right, bottom);
                        }
                        else {
                            rect = new Rect(0, 0, 0, 0);
                        }
                        // Only frames taller than the crop's width get a vertical shift; for
                        // example, height 1280 and width 720 add (1280 - 720) / 2 = 280 to top and
                        // bottom.
                        if (height > width && rect.height() != 0 && rect.width() != 0) {
                            int offset = (height - width) / 2;
                            rect = new Rect(rect.left, rect.top + offset, rect.right, rect.bottom + offset);
                        }
                        result.add(new FaceBounds(rect));
                    }
                    faces = result;
                }
            }
        }
        // Completes the Task synchronously with the list, which may be empty.
        source.setResult(faces);
        return source.getTask();
    }

    @Override
    public final void handleResult(@NonNull Object object, @NonNull Bitmap originalBitmap) {

        // Unchecked cast that relies on the analyzer passing the list produced by detectAsync.
        List<FaceBounds> faces = (List<FaceBounds>)object;

        // The first frame starts a countdown with 2000 for both arguments if none is running;
        // until the tracker's countdownExpired flag turns true, the checks below are skipped.
        if (!tracker.firstFrameReceived) {

            tracker.firstFrameReceived = true;

            long timeoutToShowStopCaptureControl = 2000;
            if (!tracker.countdownStarted) {
                tracker.countdownStarted = true;
                tracker.countdownExpired = false;
                new StabilityCountDown(tracker, timeoutToShowStopCaptureControl, timeoutToShowStopCaptureControl).start();
            }

        }

        // A null list is ignored without any hint.
        if (tracker.countdownExpired && faces != null) {

            if (faces.size() > 0) {
                // More than one face shows a hint and clears the collected frames, so collection
                // restarts from zero.
                if (faces.size() > 1) {
                    tracker.showHint(R.string.bradenex_live_instruction_more_than_one_face);
                    tracker.frames.clear();
                }
                else {

                    Rect bb = faces.get(0).bounds;
                    // The face box is passed through scaleRect with factors 0.5 and 1.2, and this
                    // adjusted box is used for every check and stored with the frame.
                    Rect boundingBox = CaptureController.scaleRect(bb, 0.5f, 1.2f);
                    Rect frame = CropUtils.centeredSquare(originalBitmap.getWidth(), originalBitmap.getHeight());

                    boolean inFrame = true;
                    // The box must start right of x = 0, start below the square's top, end within
                    // the bitmap width and end at or above the square's bottom; otherwise a hint
                    // is shown.
                    if (boundingBox.left <= 0
                            || boundingBox.top <= frame.top
                            || boundingBox.right > originalBitmap.getWidth()
                            || boundingBox.bottom > frame.bottom) {
                        tracker.showHint(R.string.bradenex_live_instruction_adjust_capturing_inside_frame);
                        inFrame = false;
                    }

                    // A true result from checkDistance counts as a rejection and discards the
                    // collected frames, just like a box outside the frame.
                    if (!inFrame || tracker.checkDistance(boundingBox)) {
                        tracker.frames.clear();
                    }
                    else {

                        // The flag is read before being set, so the first good frame only marks
                        // the tracker stable and may start a second countdown, and frames are
                        // added only from the next good frame on.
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

                            FaceImage faceImage = new FaceImage(originalBitmap, boundingBox);
                            // When addFrame returns true, the capture is finished on this frame.
                            boolean isValidImage = tracker.addFrame(faceImage);

                            if (isValidImage) {
                                tracker.finishCapture();
                            }

                        }

                    }

                }
            }
            else {
                // An empty list shows the no-face hint but leaves the collected frames as they
                // are.
                tracker.showHint(R.string.bradenex_live_instruction_no_face_detected);
            }

        }

    }

    @Override
    public final void handleError(@NonNull Exception e) {
        // Errors are only logged, and the tracker state stays unchanged.
        Log.e(TAG, "ID detection failed!", e);
    }

}
