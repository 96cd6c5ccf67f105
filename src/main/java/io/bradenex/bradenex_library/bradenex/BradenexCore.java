/*
 * Builds the SDK core from a context, salt and secret key, wiring storage, a capture manager, a
 * process state machine and a validator that shares the first two. startCapture asks the state
 * machine to accept the target state for a capture mode. If it does, the method restarts the
 * capture timer, checks camera permission, fits the preview size and places the capture manager's
 * camera fragment in the given container. Callback wrappers in this package write succeeded,
 * statusCode and overallStatus back onto the same core.
 */
package io.bradenex.bradenex_library.bradenex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import io.bradenex.bradenex_library.capture.CaptureCallback;
import io.bradenex.bradenex_library.capture.CaptureScreenMetaData;
import io.bradenex.bradenex_library.errors.BradenexError;

import jaltavan.CaptureManager;
import telleza.CameraMLFragment;

public final class BradenexCore extends BradenexBase {

    // ── Dependencies ──────────────────────────────────────────────────────
    public final datastore.Storage storage;
    public final CaptureManager captureManager;

    public final ProcessStateMachine sequenceTracker;
    public final validation.Validator validator;
    public int statusCode;
    /**
     * Stays null until an operation reports back, then becomes false after any failure, or true
     * when a result carries no error.
     */
    public Boolean succeeded = null;
    public int overallStatus;

    // ── Constructor ───────────────────────────────────────────────────────

    public BradenexCore(Context context, String salt, String secretKey) {
        // The implicit super() call has already run, so every new core resets the static token
        // shared through BradenexBase to null.
        this.storage      = datastore.Storage.getInstance(context, salt, secretKey);
        this.captureManager = new CaptureManager(context);
        this.sequenceTracker = new ProcessStateMachine();
        this.validator    = new validation.Validator(this.storage, this.captureManager);
    }

    // ── Result handling ───────────────────────────────────────────────────

    public final void updateOverallStatus(Integer resultOverallStatus) {
        // Checked before the switch because unboxing a null Integer there would throw; null ends
        // at -1, like any unknown code.
        if (resultOverallStatus == null) {
            this.overallStatus = -1;
            return;
        }
        // Remaps the result code, e.g. 0 becomes 4 and 2 becomes 1; 5 or a negative value falls to
        // -1.
        switch (resultOverallStatus) {
            case 0: this.overallStatus = 4; break;
            case 1: this.overallStatus = 2; break;
            case 2: this.overallStatus = 1; break;
            case 3: this.overallStatus = 3; break;
            default: this.overallStatus = -1; break;
        }
    }

    public final void startCapture(FragmentManager manager, int parent, int captureMode,
                             int previewWidth, int previewHeight,
                             @Nullable CaptureScreenMetaData captureMetaData, CaptureCallback callback) {

        int newState;
        // Groups capture modes into target states 2, 4 and 6; an unlisted mode gives -1, which is
        // still offered to tryTransition.
        switch (captureMode) {
            case 1:
            case 7:
            case 5:
            case 4:
                newState = 2;
                break;

            case 2:
            case 8:
            case 6:
                newState = 4;
                break;

            case 3:
                newState = 6;
                break;

            default:
                newState = -1;
                break;
        }

        // When the tracker refuses, the caller's own callback gets ES205 directly, bypassing the
        // wrapper.
        if (sequenceTracker.tryTransition(newState)) {
            CaptureCallback captureCallback = new CaptureCallbackWrapper(this, callback);
            Log.d("CaptureManager", "capture: captureType = " + captureMode);
            captureManager.callback = captureCallback;
            captureManager.fragmentManager = manager;
            captureManager.captureMode = captureMode;
            // Cancelling first restarts the countdown from its full length even if an earlier
            // capture left it running.
            captureManager.timer.cancel();
            captureManager.timer.start();
            // Without camera permission, the timer started above is cancelled again and ES202 goes
            // out through the wrapper.
            if (ContextCompat.checkSelfPermission(captureManager.context, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                // Clamp the requested size to the maximum image size
                if (previewWidth > captureManager.width) {
                    // Limits come from the capture manager, e.g. a requested width of 4000 against
                    // a maximum of 1920 becomes 1920.
                    Log.e("CaptureManager", "desired width is greater than max image width which is "
                            + captureManager.width + ", new desiredWidth is " + captureManager.width);
                    previewWidth = captureManager.width;
                }
                if (previewHeight > captureManager.height) {
                    Log.e("CaptureManager", "desired height is greater than max image height which is "
                            + captureManager.height + ", new desiredHeight is " + captureManager.height);
                    previewHeight = captureManager.height;
                }
                // Raise the requested size to the minimum for selfies or ids
                if (captureMode == 3) {
                    // Minimums are applied after the maximum clamp, so they win on conflict: mode
                    // 3 gets at least 700 by 900 and other modes at least 800 by 600, so 640 by
                    // 480 in mode 1 becomes 800 by 600.
                    if (previewWidth < 700) {
                        previewWidth = 700;
                        Log.e("CaptureManager",
                                "desiredWidth is less than minimum selfie width which is 700. new desiredWidth is 700");
                    }
                    if (previewHeight < 900) {
                        previewHeight = 900;
                        Log.e("CaptureManager",
                                "desiredHeight is less than minimum selfie height which is 900, new desiredHeight is 900");
                    }
                } else {
                    if (previewWidth < 800) {
                        previewWidth = 800;
                        Log.e("CaptureManager",
                                "desiredWidth is less than minimum id width which is 800, new desiredWidth is 800");
                    }
                    if (previewHeight < 600) {
                        previewHeight = 600;
                        Log.e("CaptureManager",
                                "desiredHeight is less than minimum id height which is 600, new desiredHeight is 600");
                    }
                }
                // Reuses the capture manager's existing fragment, routes its capture events to the
                // capture manager and clears any earlier pause.
                CameraMLFragment fragment = captureManager.fragment;
                captureManager.captureFragment = fragment;
                fragment.captureListener = captureManager;
                fragment.previewWidth = previewWidth;
                fragment.previewHeight = previewHeight;
                fragment.captureMode = captureMode;
                fragment.metaData = captureMetaData;
                fragment.paused = false;
                // commit() schedules the replacement, so the fragment attaches after this method
                // returns.
                manager.beginTransaction().replace(parent, captureManager.captureFragment).commit();
            } else {
                captureManager.timer.cancel();
                captureCallback.onFailed(new BradenexError("ES202"), captureMode);
            }
        } else {
            Log.e("Bradenex", "Follow the sequence of the Bradenex SDK");
            callback.onFailed(new BradenexError("ES205"), captureMode);
        }
    }
}
