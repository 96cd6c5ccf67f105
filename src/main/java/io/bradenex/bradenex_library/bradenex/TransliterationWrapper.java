/*
 * Relays transliteration outcomes to the caller after updating the shared BradenexCore; only
 * failure and result are overridden here, with no upload progress handling.
 */
package io.bradenex.bradenex_library.bradenex;

import io.bradenex.bradenex_library.api.callbacks.TransliterationCallback;
import io.bradenex.bradenex_library.api.result.BaseBradenexResult;
import io.bradenex.bradenex_library.api.result.TransliterationResult;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class TransliterationWrapper implements TransliterationCallback {
    public final BradenexCore manager;
    public final TransliterationCallback callback;

    public TransliterationWrapper(BradenexCore manager, TransliterationCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }
    @Override
    public void onFailure(BradenexError error) {
        // A termination error resets the tracker's process before advance(false) is called.
        if (error.isTerminationError()) {
            manager.sequenceTracker.process = "initialize";
        }
        manager.succeeded = false;
        manager.statusCode = manager.sequenceTracker.advance(manager.succeeded);
        callback.onFailure(error);
    }

    @Override
    public void onResult(BaseBradenexResult baseResult) {
        TransliterationResult result = (TransliterationResult) baseResult;
        manager.sequenceTracker.updateFromResult(result);
        // Any error on the result counts as failure even though onResult was called, e.g. a result
        // with an error advances the tracker with false.
        manager.succeeded = result.getError() == null;
        manager.statusCode = manager.sequenceTracker.advance(manager.succeeded);
        manager.updateOverallStatus(result.getOverallStatus());
        callback.onResult(result);
    }
}
