/*
 * Forwards capture events to the app's callback after recording the outcome on the shared flow. A
 * capture counts as success, while a failure or cancellation counts as failure. Each of these
 * moves the flow's step through its ProcessStateMachine. Timeouts pass straight through and leave
 * the flow state untouched.
 */
package io.bradenex.bradenex_library.bradenex;

import io.bradenex.bradenex_library.capture.CaptureCallback;
import io.bradenex.bradenex_library.capture.CaptureResult;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class CaptureCallbackWrapper implements CaptureCallback {

    public final BradenexCore flow;
    public final CaptureCallback callback;

    public CaptureCallbackWrapper(BradenexCore flow, CaptureCallback callback) {
        this.flow     = flow;
        this.callback = callback;
    }

    @Override
    public final void onCaptured(CaptureResult result) {
        // The flow state is updated before delegating, so code reading the flow from inside the
        // callback already sees the new step.
        flow.succeeded = Boolean.TRUE;
        flow.statusCode = flow.sequenceTracker.advance(Boolean.TRUE);
        callback.onCaptured(result);
    }

    @Override
    public final void onFailed(BradenexError error, int captureMode) {
        flow.succeeded = Boolean.FALSE;
        flow.statusCode = flow.sequenceTracker.advance(Boolean.FALSE);
        callback.onFailed(error, captureMode);
    }

    @Override
    public final void onCancelled(int captureMode) {
        flow.succeeded = Boolean.FALSE;
        flow.statusCode = flow.sequenceTracker.advance(Boolean.FALSE);
        callback.onCancelled(captureMode);
    }

    @Override
    public final void onTimeout() {
        callback.onTimeout();
    }
}
