package io.bradenex.bradenex_library.bradenex;

import io.bradenex.bradenex_library.api.callbacks.BradenexCallback;
import io.bradenex.bradenex_library.api.result.BaseBradenexResult;
import io.bradenex.bradenex_library.api.result.InitializationResult;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class InitializationCallbackWrapper implements BradenexCallback {

    public final VerificationFlow flow;
    public final BradenexCallback callback;

    public InitializationCallbackWrapper(VerificationFlow flow, BradenexCallback callback) {
        this.flow     = flow;
        this.callback = callback;
    }

    @Override
    public final void onFailure(BradenexError error) {
        flow.lastSuccess = Boolean.FALSE;
        flow.statusCode = flow.stateMachine.advance(Boolean.FALSE);
        callback.onFailure(error);
    }

    @Override
    public final void onResult(BaseBradenexResult result) {
        final InitializationResult initResult = (InitializationResult) result;
        flow.stateMachine.updateFromResult(initResult);
        flow.lastSuccess = initResult.getError() == null;
        flow.statusCode = flow.stateMachine.advance(flow.lastSuccess);
        BradenexSession.token = initResult.getToken();
        callback.onResult(initResult);
    }
}
