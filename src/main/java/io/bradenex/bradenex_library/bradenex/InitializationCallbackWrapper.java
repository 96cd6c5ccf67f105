/*
 * Records the outcome of initialization on the shared flow and publishes the returned session
 * token before handing the result to the app's callback.
 */
package io.bradenex.bradenex_library.bradenex;

import io.bradenex.bradenex_library.api.callbacks.BradenexCallback;
import io.bradenex.bradenex_library.api.result.BaseBradenexResult;
import io.bradenex.bradenex_library.api.result.InitializationResult;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class InitializationCallbackWrapper implements BradenexCallback {

    public final BradenexCore flow;
    public final BradenexCallback callback;

    public InitializationCallbackWrapper(BradenexCore flow, BradenexCallback callback) {
        this.flow     = flow;
        this.callback = callback;
    }

    @Override
    public final void onFailure(BradenexError error) {
        flow.succeeded = Boolean.FALSE;
        flow.statusCode = flow.sequenceTracker.advance(Boolean.FALSE);
        callback.onFailure(error);
    }

    @Override
    public final void onResult(BaseBradenexResult result) {
        final InitializationResult initResult = (InitializationResult) result;
        flow.sequenceTracker.updateFromResult(initResult);
        // Success means the result has no error. updateFromResult runs first so that advance sees
        // the process the server named next.
        flow.succeeded = initResult.getError() == null;
        flow.statusCode = flow.sequenceTracker.advance(flow.succeeded);
        // The token is stored whether or not an error came back; verifyNumber and verifySocial in
        // Bradenex read it from here.
        BradenexBase.token = initResult.getToken();
        callback.onResult(initResult);
    }
}
