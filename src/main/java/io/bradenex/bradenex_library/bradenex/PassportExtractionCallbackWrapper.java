/*
 * Keeps the shared flow in step with passport extraction outcomes, then delegates to the app's
 * passport callback. Upload progress and completion pass straight through.
 */
package io.bradenex.bradenex_library.bradenex;

import io.bradenex.bradenex_library.api.callbacks.PassportExtractionCallback;
import io.bradenex.bradenex_library.api.result.BaseBradenexResult;
import io.bradenex.bradenex_library.api.result.BradenexResult;
import io.bradenex.bradenex_library.api.result.PassportExtractionResult;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class PassportExtractionCallbackWrapper implements PassportExtractionCallback {

    public final BradenexCore flow;
    public final PassportExtractionCallback callback;

    public PassportExtractionCallbackWrapper(BradenexCore flow, PassportExtractionCallback callback) {
        this.flow     = flow;
        this.callback = callback;
    }

    @Override
    public final void onUploadProgress(int total, int current) {
        callback.onUploadProgress(total, current);
    }

    @Override
    public final void onUploadingDone(int total) {
        callback.onUploadingDone(total);
    }

    @Override
    public final void onFailure(BradenexError error) {
        // On a termination error, the process is set to initialize before advancing, which yields
        // step 1. Otherwise steps 3, 5 and 7 fall back by one.
        if (error.isTerminationError()) {
            flow.sequenceTracker.process = "initialize";
        }
        flow.succeeded = Boolean.FALSE;
        flow.statusCode = flow.sequenceTracker.advance(Boolean.FALSE);
        callback.onFailure(error);
    }

    @Override
    public final void onResult(BaseBradenexResult result) {
        final BradenexResult documentResult = (PassportExtractionResult) result;
        // Take a non-terminating result listing E6129: it sets the process to extract and the step
        // to 2. If that result also has an error, advance(false) then keeps the step at 2.
        flow.sequenceTracker.updateFromResult(documentResult);
        flow.succeeded = documentResult.getError() == null;
        flow.statusCode = flow.sequenceTracker.advance(flow.succeeded);
        flow.updateOverallStatus(documentResult.getOverallStatus());
        callback.onResult(documentResult);
    }
}
