/*
 * Wraps the app's vehicle license callback and updates the shared flow before each failure or
 * result is passed on. That covers the success flag, the step computed by its ProcessStateMachine
 * and, for results, the overall status. Upload progress and completion are forwarded as is.
 */
package io.bradenex.bradenex_library.bradenex;

import io.bradenex.bradenex_library.api.callbacks.VehicleLicenseExtractionCallback;
import io.bradenex.bradenex_library.api.result.BaseBradenexResult;
import io.bradenex.bradenex_library.api.result.BradenexResult;
import io.bradenex.bradenex_library.api.result.VehicleLicenseExtractionResult;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class VehicleLicenseExtractionCallbackWrapper implements VehicleLicenseExtractionCallback {

    public final BradenexCore flow;
    public final VehicleLicenseExtractionCallback callback;

    public VehicleLicenseExtractionCallbackWrapper(BradenexCore flow, VehicleLicenseExtractionCallback callback) {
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
        // Termination errors send the process back to initialize so that the next advance restarts
        // at step 1. Other errors step 3, 5 or 7 back by one.
        if (error.isTerminationError()) {
            flow.sequenceTracker.process = "initialize";
        }
        flow.succeeded = Boolean.FALSE;
        flow.statusCode = flow.sequenceTracker.advance(Boolean.FALSE);
        callback.onFailure(error);
    }

    @Override
    public final void onResult(BaseBradenexResult result) {
        final BradenexResult documentResult = (VehicleLicenseExtractionResult) result;
        // A terminating result without an error sets the process to empty, and advance then moves
        // steps 3, 5, 7 or 9 to the final step 8.
        flow.sequenceTracker.updateFromResult(documentResult);
        flow.succeeded = documentResult.getError() == null;
        flow.statusCode = flow.sequenceTracker.advance(flow.succeeded);
        flow.updateOverallStatus(documentResult.getOverallStatus());
        callback.onResult(documentResult);
    }
}
