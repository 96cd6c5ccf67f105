/*
 * Passed by CallLogObserver to confirmWithRefresh, this routes the confirm response to the
 * FlashVerifier: results go to handleResult as a FlashResult, and errors go to fail, which also
 * unregisters the observer.
 */
package cytevia;

import io.bradenex.bradenex_library.api.callbacks.BradenexCallback;
import io.bradenex.bradenex_library.api.result.BaseBradenexResult;
import io.bradenex.bradenex_library.api.result.flash.FlashResult;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class VerifierResultCallback implements BradenexCallback {

    public final FlashVerifier verifier;

    public VerifierResultCallback(FlashVerifier flashVerifier) {
        verifier = flashVerifier;
    }

    @Override
    public final void onResult(BaseBradenexResult baseBradenexResult) {
        // The cast assumes the confirm response is a FlashResult, otherwise ClassCastException is
        // thrown.
        verifier.handleResult((FlashResult)baseBradenexResult);
    }

    @Override
    public final void onFailure(BradenexError bradenexError) {
        verifier.fail(bradenexError);
    }
}
