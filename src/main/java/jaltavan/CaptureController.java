/*
 * Checks detected card rectangles for distance, collects accepted frames, and drives the
 * CameraMLFragment's marker animation and instruction text. checkDistance calls showHint when the
 * box is too large or too small, and showHint clears stability and starts a two-second
 * StabilityCountDown only while countdownStarted is false. addFrame reports when enough frames are
 * held, and finishCapture crops them and hands the images to the fragment's listener. The target
 * must be a CameraMLFragment, because every UI step casts it.
 */
package jaltavan;

import android.graphics.Bitmap;
import android.graphics.Rect;

import alrivo.DetectionResult;
import evdania.CropUtils;
import quarono.CaptureCountDownTimer;
import telleza.CameraMLFragment;

import io.bradenex.bradenex_library.R;
import io.bradenex.bradenex_library.capture.CaptureResult;

import java.util.ArrayList;

public abstract class CaptureController<T> {

    public final CaptureView target;
    public final int expectedWidth;
    public final int expectedHeight;
    public final int requiredFrames;
    public final ArrayList<DetectionResult> frames;
    public boolean countdownExpired;
    public boolean countdownStarted;
    public boolean firstFrameReceived;
    public boolean stable;
    public boolean markerAnimating; // set once the marker animation has been started


    public CaptureController(int width, int height, int requiredFrames, CaptureView target) {
        this.target = target;
        expectedWidth = width;
        expectedHeight = height;
        this.requiredFrames = requiredFrames;
        frames = new ArrayList<>();
        countdownExpired = false;
        countdownStarted = false;
        firstFrameReceived = false;
        stable = false;
        markerAnimating = false;
    }

    /**
     * Each side becomes (factor + 1) times its length about the centre, so 100x50 at (0,0) with
     * factors 0.2 and 0.4 gives (-10,-10)-(110,60).
     */
    public static Rect scaleRect(Rect source, float factorX, float factorY) {
        int centerX = source.centerX();
        int centerY = source.centerY();
        float halfWidth = (factorX + 1) * source.width() / 2f;
        float halfHeight = (factorY + 1) * source.height() / 2f;
        int left = (int) (centerX - halfWidth);
        int top = (int) (centerY - halfHeight);
        int right = (int) (centerX + halfWidth);
        int bottom = (int) (centerY + halfHeight);
        return new Rect(left, top, right, bottom);
    }

    public final void showHint(int stringID) {
         ((CameraMLFragment) target).setMarkerAnimating(false);
         markerAnimating = false;
         stable = false;
         boolean startCountDownNow = false;
         // While countdownStarted stays true, later hints change neither the countdown nor the
         // instruction text.
         if (!countdownStarted) {
             countdownStarted = true;
             countdownExpired = false;
             long millisInFuture = 2000;
             new StabilityCountDown(this, millisInFuture, millisInFuture).start();
             startCountDownNow = true;
         }
        CameraMLFragment fragment = (CameraMLFragment) target;
        if (startCountDownNow && !fragment.capturing) {
            fragment.capturing = true;
            fragment.liveInstructionView.setText(stringID);
            (fragment.countDownTimer = new CaptureCountDownTimer(fragment)).start();
        }
    }

    /**
     * Returns true only when the count reaches requiredFrames and the marker was already
     * animating; with requiredFrames 3, calls one and two return false and call three returns
     * true. If the marker was off, that call only starts the animation and returns false. The
     * frame is stored even when false is returned.
     */
    public final boolean addFrame(DetectionResult frame) {
        frames.add(frame);
        if (frames.size() < requiredFrames) {
            stable = false;
            if (!markerAnimating) {
                ((CameraMLFragment) target).setMarkerAnimating(true);
                markerAnimating = true;
            }
            CameraMLFragment fragment = (CameraMLFragment) target;
            if (!fragment.capturing) {
                fragment.capturing = true;
                fragment.liveInstructionView.setText(R.string.bradenex_taking_picture_hold_still);
                (fragment.countDownTimer = new CaptureCountDownTimer(fragment)).start();
            }
            return false;
        } else {
            if (!markerAnimating) {
                ((CameraMLFragment) target).setMarkerAnimating(true);
                markerAnimating = true;
                CameraMLFragment fragment = (CameraMLFragment) target;
                if (!fragment.capturing) {
                    fragment.capturing = true;
                    fragment.liveInstructionView.setText(R.string.bradenex_taking_picture_hold_still);
                    (fragment.countDownTimer = new CaptureCountDownTimer(fragment)).start();
                }
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Returns true when a hint was shown; with an expected size of 500x300, 550x320 asks to move
     * away, 380x230 asks to move closer, and 450x200 returns false.
     */
    public final boolean checkDistance(Rect measuredSpace) {
        int width = measuredSpace.width();
        int height = measuredSpace.height();

        if (width > expectedWidth && height > expectedHeight) {
            showHint(R.string.bradenex_live_instruction_move_the_phone_away);
            return true;
        } else {
            float widthRatio = (float) width / expectedWidth;
            float heightRatio = (float) height / expectedHeight;
            if (widthRatio < 0.8F && heightRatio < 0.8F) {
                showHint(R.string.bradenex_live_instruction_move_the_phone_closer);
                return true;
            }
        }
        return false;

    }

    /**
     * Crops each stored frame with its clamped rectangle, and then pauses the fragment and cancels
     * its countdown before passing the images, tagged with the capture mode, to the listener.
     */
    public final void finishCapture() {

        ArrayList<Bitmap> images = new ArrayList<>();
        for (DetectionResult cropped : frames) {
            Bitmap crop = CropUtils.cropBitmap(cropped.bitmap, cropped.rect);
            images.add(crop);
        }
        CameraMLFragment fragment = (CameraMLFragment) target;
        fragment.paused = true;
        fragment.cancelCountDown();

        fragment.captureListener.onCaptured(new CaptureResult(fragment.captureMode, images));
    }

}
