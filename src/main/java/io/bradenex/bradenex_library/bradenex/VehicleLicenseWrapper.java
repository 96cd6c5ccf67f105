/*
 * Wraps a vehicle license extraction callback so the shared BradenexCore tracks each outcome.
 * Upload progress and completion are forwarded as is, while failures and results update the core's
 * tracker and status fields before the caller receives them.
 */
package io.bradenex.bradenex_library.bradenex;

import io.bradenex.bradenex_library.api.callbacks.VehicleLicenseExtractionCallback;
import io.bradenex.bradenex_library.api.result.BaseBradenexResult;
import io.bradenex.bradenex_library.api.result.VehicleLicenseExtractionResult;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class VehicleLicenseWrapper implements VehicleLicenseExtractionCallback {
    public final BradenexCore manager;
    public final VehicleLicenseExtractionCallback callback;
    public VehicleLicenseWrapper(BradenexCore manager, VehicleLicenseExtractionCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onUploadProgress(int total, int current) {
        callback.onUploadProgress(total, current);
    }

    @Override
    public void onUploadingDone(int total) {
        callback.onUploadingDone(total);
    }

    @Override
    public void onFailure(BradenexError error) {
        // Termination errors put the tracker back at "initialize" first; every failure then sets
        // succeeded to false and stores advance's return value.
        if (error.isTerminationError()) {
            manager.sequenceTracker.process = "initialize";
        }
        manager.succeeded = false;
        manager.statusCode = manager.sequenceTracker.advance(manager.succeeded);
        callback.onFailure(error);
    }

    @Override
    public void onResult(BaseBradenexResult baseResult) {
        VehicleLicenseExtractionResult result = (VehicleLicenseExtractionResult) baseResult;
        manager.sequenceTracker.updateFromResult(result);
        // succeeded is derived from getError() alone, then overallStatus is remapped, e.g. an
        // overall status of 1 is stored as 2.
        manager.succeeded = result.getError() == null;
        manager.statusCode = manager.sequenceTracker.advance(manager.succeeded);
        manager.updateOverallStatus(result.getOverallStatus());
        callback.onResult(result);
    }
}
