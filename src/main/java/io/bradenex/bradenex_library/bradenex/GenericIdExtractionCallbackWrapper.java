package io.bradenex.bradenex_library.bradenex;

import io.bradenex.bradenex_library.api.callbacks.GenericIdExtractionCallback;
import io.bradenex.bradenex_library.api.result.BaseBradenexResult;
import io.bradenex.bradenex_library.api.result.BradenexResult;
import io.bradenex.bradenex_library.api.result.GenericIdExtractionResult;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class GenericIdExtractionCallbackWrapper implements GenericIdExtractionCallback {

    public final VerificationFlow flow;
    public final GenericIdExtractionCallback callback;

    public GenericIdExtractionCallbackWrapper(VerificationFlow flow, GenericIdExtractionCallback callback) {
        this.flow     = flow;
        this.callback = callback;
    }

    @Override
    public final void onUploadProgress(int uploadId, int progress) {
        callback.onUploadProgress(uploadId, progress);
    }

    @Override
    public final void onUploadingDone(int uploadId) {
        callback.onUploadingDone(uploadId);
    }

    @Override
    public final void onFailure(BradenexError error) {
        if (error.isTerminationError()) {
            flow.stateMachine.process = "initialize";
        }
        flow.lastSuccess = Boolean.FALSE;
        flow.statusCode = flow.stateMachine.advance(Boolean.FALSE);
        callback.onFailure(error);
    }

    @Override
    public final void onResult(BaseBradenexResult result) {
        final BradenexResult documentResult = (GenericIdExtractionResult) result;
        flow.stateMachine.updateFromResult(documentResult);
        flow.lastSuccess = documentResult.getError() == null;
        flow.statusCode = flow.stateMachine.advance(flow.lastSuccess);
        flow.onOverallStatus(documentResult.getOverallStatus());
        callback.onResult(documentResult);
    }
}
