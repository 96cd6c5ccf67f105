/*
 * Continues a confirm request after a token refresh: it holds the confirm arguments until
 * ApiManager.refresh reports back, then issues ApiManager.confirm with them, while a refresh
 * failure goes straight to the stored verifier.
 */
package network;

import io.bradenex.bradenex_library.api.callbacks.BradenexCallback;
import io.bradenex.bradenex_library.api.result.BaseBradenexResult;
import io.bradenex.bradenex_library.errors.BradenexError;

import cytevia.VerifierResultCallback;

public final class ConfirmWithRefreshCallback implements BradenexCallback {

    public final String biometricToken, phoneNumber, missedCall;

    public final BradenexCallback callback;

    public final ApiManager apiManager;

    public ConfirmWithRefreshCallback(ApiManager apiManager, String biometricToken,
                               String phoneNumber, String missedCall, VerifierResultCallback verifier) {
        this.apiManager = apiManager;

        this.biometricToken = biometricToken;
        this.phoneNumber = phoneNumber;
        this.missedCall = missedCall;

        // The verifier receives both a refresh error and the final confirm result.
        this.callback = verifier;
    }

    @Override
    public void onFailure(BradenexError bradenexError) {
        callback.onFailure(bradenexError);
    }

    @Override
    public void onResult(BaseBradenexResult baseBradenexResult) {
        // Access token is fresh now, send the confirm request
        apiManager.confirm(biometricToken, phoneNumber, missedCall, callback);
    }

}
