package facedetection;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import detection.DetectionCallback;
import detection.DetectionTracker;
import detection.DetectorProcessor;
import detection.TrackerTimer;

import facemodel.Face;
import facemodel.FaceDetector;
import facemodel.FaceModel;

import io.bradenex.bradenex_library.R;

import java.io.IOException;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.ImageUtils;

public final class FaceDetectorProcessor extends DetectorProcessor {

    private static final String TAG = "IdDetectorProcessor";

    public FaceDetector model;
    public final FaceDetectionTracker tracker;

    public FaceDetectorProcessor(Activity activity, int minFaceWidth, int minFaceHeight, DetectionCallback callback) {
        super(activity);
        this.tracker = new FaceDetectionTracker(minFaceWidth, minFaceHeight, callback);
        try {
            model = new FaceDetector(activity);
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
            model.faceModel.interpreter.close();
        }
    }

    @Override
    public final void onPrepare() {
        // nothing to do here in case of face detection
    }

    @Override
    public final Task<List<Face>> detect(Bitmap bitmap) {
        TaskCompletionSource<List<Face>> source = new TaskCompletionSource<>();
        List<Face> faces;
        if (bitmap == null) {
            faces = new ArrayList<>();
        }
        else {
            Bitmap cropped = ImageUtils.crop(bitmap,
                    ImageUtils.getFrameRect(bitmap.getWidth(), bitmap.getHeight()));
            if (cropped == null) {
                faces = new ArrayList<>();
            }
            else {
                Bitmap scaled = Bitmap.createScaledBitmap(cropped, 128, 128, true);
                if (scaled == null) {
                    faces = new ArrayList<>();
                }
                else {
                    FaceModel faceModel = model.faceModel;
                    scaled.getPixels(faceModel.pixels, 0, 128, 0, 0, 128, 128);

                    // normalize the RGB channels to [-1, 1]
                    for (int y = 0; y < 128; y++) {
                        for (int x = 0; x < 128; x++) {
                            int pixel = faceModel.pixels[y * 128 + x];
                            float[] channels = faceModel.input[0][y][x];
                            channels[2] = (pixel & 0xff) / 127.5F - 1.0F;
                            channels[1] = (pixel >> 8 & 0xff) / 127.5F - 1.0F;
                            channels[0] = (pixel >> 16 & 0xff) / 127.5F - 1.0F;
                        }
                    }
                    faceModel.interpreter.runForMultipleInputsOutputs(faceModel.inputs, faceModel.outputs);
                    ((Buffer) faceModel.scores).flip();
                    ((Buffer) faceModel.boxes).flip();

                    // decode the anchor-relative boxes whose score passes the threshold
                    List<FaceModel.Detection> detections = new ArrayList<>();
                    for (int i = 0; i < 896; i++) {
                        float logit = faceModel.scores.get(i);
                        if (logit < -100.0F) {
                            logit = -100.0F;
                        }
                        if (logit > 100.0F) {
                            logit = 100.0F;
                        }
                        float score = 1.0F / ((float) Math.exp(-logit) + 1.0F);
                        if (!(score <= faceModel.threshold)) {
                            int offset = i * 16;
                            float dx = faceModel.boxes.get(offset);
                            float dy = faceModel.boxes.get(offset + 1);
                            float boxWidthRaw = faceModel.boxes.get(offset + 2);
                            float boxHeightRaw = faceModel.boxes.get(offset + 3);
                            FaceModel.Anchor anchor = (FaceModel.Anchor) faceModel.anchors.get(i);
                            float centerX = dx / 128.0F * anchor.width + anchor.centerX;
                            float centerY = dy / 128.0F * anchor.height + anchor.centerY;
                            float boxHeight = boxHeightRaw / 128.0F * anchor.height;
                            float boxWidth = boxWidthRaw / 128.0F * anchor.width;
                            float halfHeight;
                            float halfWidth;
                            RectF box = new RectF(centerX - (halfWidth = boxWidth / 2.0F), centerY - (halfHeight = boxHeight / 2.0F),
                                    centerX + halfWidth, centerY + halfHeight);
                            detections.add(new FaceModel.Detection(box, score));
                        }
                    }
                    ((Buffer) faceModel.scores).clear();
                    ((Buffer) faceModel.boxes).clear();

                    // weighted non-maximum suppression
                    List<RectF> mergedBoxes;
                    if (detections.isEmpty()) {
                        mergedBoxes = new ArrayList<>();
                    }
                    else {
                        List<FaceModel.ScoredIndex> sorted = new ArrayList<>();
                        for (int i = 0; i < detections.size(); i++) {
                            sorted.add(new FaceModel.ScoredIndex(i, detections.get(i).score));
                        }
                        Collections.sort(sorted);
                        List<FaceModel.ScoredIndex> remaining = new ArrayList<>(sorted);
                        List<FaceModel.ScoredIndex> nonOverlapping = new ArrayList<>();
                        List<FaceModel.ScoredIndex> overlapping = new ArrayList<>();
                        List<RectF> boxes = new ArrayList<>();
                        FaceModel.Detection best;
                        while (!remaining.isEmpty()
                                && !((int) (best = detections.get(remaining.get(0).index)).score < -1.0F)) {
                            nonOverlapping.clear();
                            overlapping.clear();
                            RectF bestBox = new RectF(best.box);
                            for (FaceModel.ScoredIndex candidate : remaining) {
                                RectF candidateBox;
                                float iou;
                                if (RectF.intersects(candidateBox = new RectF(detections.get(candidate.index).box),
                                        bestBox)) {
                                    RectF intersection = new RectF();
                                    intersection.setIntersect(candidateBox, bestBox);
                                    float intersectionArea = intersection.width() * intersection.height();
                                    float candidateArea = candidateBox.width() * candidateBox.height();
                                    float unionArea = bestBox.width() * bestBox.height() + candidateArea - intersectionArea;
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
                                if (iou > 0.3F) {
                                    overlapping.add(candidate);
                                    continue;
                                }
                                nonOverlapping.add(candidate);
                            }
                            RectF mergedBox = new RectF(best.box);
                            if (!overlapping.isEmpty()) {
                                float left = 0.0F;
                                float top = 0.0F;
                                float right = 0.0F;
                                float bottom = 0.0F;
                                float totalScore = 0.0F;
                                for (FaceModel.ScoredIndex member : overlapping) {
                                    float nextTotalScore = totalScore + member.score;
                                    RectF memberBox = detections.get(member.index).box;
                                    float weight = member.score;
                                    left = memberBox.left * weight + left;
                                    top = memberBox.top * weight + top;
                                    right = memberBox.right * weight + right;
                                    bottom = memberBox.bottom * weight + bottom;
                                    totalScore = nextTotalScore;
                                }
                                mergedBox.left = left / totalScore * 128.0F;
                                mergedBox.top = top / totalScore * 128.0F;
                                mergedBox.right = right / totalScore * 128.0F;
                                mergedBox.bottom = bottom / totalScore * 128.0F;
                            }
                            remaining.clear();
                            remaining.addAll(nonOverlapping);
                            boxes.add(mergedBox);
                        }
                        mergedBoxes = boxes;
                    }

                    // scale back to the cropped bitmap and shift into the uncropped one
                    int width = cropped.getWidth();
                    int height = bitmap.getHeight();
                    List<Face> result = new ArrayList<>();
                    for (RectF box : mergedBoxes) {
                        float scale = width / 128.0F;
                        Rect rect;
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
                        if (height > width && rect.height() != 0 && rect.width() != 0) {
                            int offset = (height - width) / 2;
                            rect = new Rect(rect.left, rect.top + offset, rect.right, rect.bottom + offset);
                        }
                        result.add(new Face(rect));
                    }
                    faces = result;
                }
            }
        }
        source.setResult(faces);
        return source.getTask();
    }

    @Override
    public final void onSuccess(@NonNull Object object, @NonNull Bitmap originalBitmap) {

        List<Face> faces = (List<Face>)object;

        if (!tracker.hasReceivedFirstFrame) {

            tracker.hasReceivedFirstFrame = true;

            long timeoutToShowStopCaptureControl = 2000;
            if (!tracker.isTimerRunning) {
                tracker.isTimerRunning = true;
                tracker.showStopCaptureControl = false;
                new TrackerTimer(tracker, timeoutToShowStopCaptureControl, timeoutToShowStopCaptureControl).start();
            }

        }

        if (tracker.showStopCaptureControl && faces != null) {

            if (faces.size() > 0) {
                if (faces.size() > 1) {
                    tracker.showInstruction(R.string.bradenex_live_instruction_more_than_one_face);
                    tracker.validFrames.clear();
                }
                else {

                    Rect bb = faces.get(0).boundingBox;
                    Rect boundingBox = DetectionTracker.expandRect(bb, 0.5f, 1.2f);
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

                            FaceImage faceImage = new FaceImage(originalBitmap, boundingBox);
                            boolean isValidImage = tracker.addFrame(faceImage);

                            if (isValidImage) {
                                tracker.complete();
                            }

                        }

                    }

                }
            }
            else {
                tracker.showInstruction(R.string.bradenex_live_instruction_no_face_detected);
            }

        }

    }

    @Override
    public final void onFailure(@NonNull Exception e) {
        Log.e(TAG, "ID detection failed!", e);
    }

}
