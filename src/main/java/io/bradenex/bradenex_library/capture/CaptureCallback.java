package io.bradenex.bradenex_library.capture;

import io.bradenex.bradenex_library.errors.BradenexError;

/**
 * Receives the outcome of a capture started with startCapture.
 */
public interface CaptureCallback {

    void onCaptured(CaptureResult result);

    void onFailed(BradenexError error, int captureMode);

    void onCancelled(int captureMode);

    void onTimeout();
}
