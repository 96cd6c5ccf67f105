/*
 * Coordinates a camera capture shown in a CameraMLFragment and relays capture, failure, cancel and
 * timeout events to an outer callback. On capture, failure or dismissal it cancels the timeout
 * timer and removes the capture fragment. A single-shot CountDownTimer built in the constructor
 * calls onTimeout. When timeout handling is enabled, onTimeout swaps the fragment's frame
 * processor for a ManualDetectorProcessor and shows the capture button. The finished flag makes
 * dismiss tear down once until onCancelled resets it.
 */
package jaltavan;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import bradenex_imaging.BitmapEncoder;

import melvonia.ManualDetectorProcessor;

import telleza.CameraMLFragment;

import io.bradenex.bradenex_library.R;
import io.bradenex.bradenex_library.capture.CaptureCallback;
import io.bradenex.bradenex_library.capture.CaptureResult;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class CaptureManager implements CaptureCallback {

    /**
     * Built once from timeoutMillis; changing timeoutMillis later has no effect until createTimer
     * runs again.
     */
    public CountDownTimer timer;
    public CaptureCallback callback;
    public final CameraMLFragment fragment;
    public final Context context;
    /**
     * Set by dismiss so its teardown runs only once; onCancelled clears it again.
     */
    public boolean finished;
    public FragmentManager fragmentManager;
    /**
     * Defaults are 1000 by 1000 for encodeFrame and 15000 ms for the timeout.
     */
    public int width, height, timeoutMillis;
    public CameraMLFragment captureFragment;
    public boolean timeoutEnabled;
    public int captureMode;

    public CaptureManager(Context context) {
        this.fragment = new CameraMLFragment();
        this.context = context;
        width = 1000;
        height = 1000;
        timeoutMillis = 15000;
        captureFragment = null;
        captureMode = -1;
        finished = false;
        timeoutEnabled = false;
        // createTimer reads timeoutMillis, so it must run after the default is assigned.
        createTimer();
    }

    @Override
    public final void onCaptured(CaptureResult captureResult) {
        // Cancelling first stops a pending timeout from switching to manual capture after a result
        // already arrived.
        timer.cancel();
        // Removal is skipped when there is no fragment manager, the manager is already destroyed,
        // or no capture fragment was set.
        if (fragmentManager != null && !fragmentManager.isDestroyed() && captureFragment != null) {
            fragmentManager.beginTransaction().remove(captureFragment).commit();
        }
        if (callback !=null) callback.onCaptured(captureResult);
    }

    @Override
    public final void onFailed(BradenexError error, int captureMode) {
        timer.cancel();
        if (fragmentManager != null && !fragmentManager.isDestroyed() && captureFragment != null) {
            fragmentManager.beginTransaction().remove(captureFragment).commit();
        }
        if (callback !=null) callback.onFailed(error, captureMode);
    }

    @Override
    public final void onCancelled(int captureMode) {
        // Clearing finished lets a later dismiss cancel the timer and remove the fragment again;
        // the timer itself is not cancelled here.
        finished = false;
        if (callback !=null) callback.onCancelled(captureMode);
    }

    @Override
    public final void onTimeout() {
        // The camera UI changes only when timeout handling is enabled and the fragment's view
        // model exists, but the outer callback is told of the timeout in every case.
        if (timeoutEnabled && fragment != null && fragment.viewModel != null) {
            if (fragment.viewModel.cameraSource != null) {
                // fall back to manual capturing
                switch (fragment.viewModel.captureType) {
                    case 1:
                    case 2: {
                        // Types 1 and 2 share a manual processor built with arguments 1 and false;
                        // it is stored on the view model and installed as the camera's frame
                        // processor, replacing the current detector.
                        fragment.viewModel.detector = new ManualDetectorProcessor
                                (fragment.viewModel.activity,
                                        fragment.viewModel.previewWidth,
                                        fragment.viewModel.previewHeight,
                                        1, false, fragment.viewModel.listener);
                        fragment.viewModel.cameraSource.setFrameProcessor
                                (fragment.viewModel.detector);
                        ((CameraMLFragment) fragment.viewModel.listener).liveInstructionView
                                .setText(R.string.bradenex_switched_to_manual_capturing);
                    }
                    break;

                    case 3: {
                        // Type 3 gets its own manual processor built with arguments 3 and true;
                        // other capture types keep their existing detector.
                        fragment.viewModel.detector = new ManualDetectorProcessor
                                (fragment.viewModel.activity,
                                        fragment.viewModel.previewWidth,
                                        fragment.viewModel.previewHeight,
                                        3, true, fragment.viewModel.listener);
                        fragment.viewModel.cameraSource.setFrameProcessor
                                (fragment.viewModel.detector);
                        ((CameraMLFragment) fragment.viewModel.listener).liveInstructionView
                                .setText(R.string.bradenex_switched_to_manual_capturing);
                    }
                    break;

                    default:
                        break;
                }
            }
            // The capture button is shown even when there is no camera source or the capture type
            // matches no case.
            fragment.captureButton.setVisibility(View.VISIBLE);
        }
        if (callback !=null) callback.onTimeout();
    }

    public final void dismiss(int captureMode, boolean remove) {

        // A second dismiss before onCancelled skips the timer cancel and fragment removal, but
        // still reports cancellation when remove is true.
        if (!finished) {
            this.finished = true;
            this.timer.cancel();
            if (fragmentManager != null && !fragmentManager.isDestroyed() && this.captureFragment != null) {
                Log.e("CaptureManager", "removing fragment");
                this.fragmentManager.beginTransaction().remove(this.captureFragment).commit();
            }
        }
        // With remove true, onCancelled clears finished and notifies the outer callback; with
        // false the manager stays finished and nothing is reported.
        if (remove) onCancelled(captureMode);
    }

    public final String encodeFrame(Bitmap bm) {
        // The configured width and height are passed to BitmapEncoder along with the bitmap.
        return BitmapEncoder.encode(bm, this.width, this.height);
    }

    public final void createTimer() {
        // The interval equals the total duration and onTick does nothing, so once started the
        // timer fires onTimeout exactly once, timeoutMillis later.
        this.timer = new CountDownTimer(this.timeoutMillis, timeoutMillis) {
              @Override
              public void onTick(long l) {
              }

              @Override
              public void onFinish() {
                  onTimeout();
              }
         };
    }
}
