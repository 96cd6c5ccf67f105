/*
 * Does the same deferral for flash: it keeps the biometric token and phone number, waits for the
 * refresh outcome, and on success calls ApiManager.flash, passing a refresh failure to the
 * verifier unchanged.
 */
package network;

import io.bradenex.bradenex_library.api.callbacks.BradenexCallback;
import io.bradenex.bradenex_library.api.result.BaseBradenexResult;
import io.bradenex.bradenex_library.errors.BradenexError;

import cytevia.FlashResultCallback;

public final class FlashWithRefreshCallback implements BradenexCallback {

    public final String biometricToken, phoneNumber;

    public final BradenexCallback callback;

    public final ApiManager apiManager;

    public FlashWithRefreshCallback(ApiManager apiManager, String biometricToken,
                             String phoneNumber, FlashResultCallback flashVerifier) {
        this.apiManager = apiManager;

        this.biometricToken = biometricToken;
        this.phoneNumber = phoneNumber;

        this.callback = flashVerifier;
    }

    @Override
    public void onFailure(BradenexError error) {
        callback.onFailure(error);
    }

    @Override
    public void onResult(BaseBradenexResult baseBradenexResult) {
        // Reached only after refresh wrote the new accessToken on ApiManager, so flash sends the
        // refreshed bearer token.
        // Schedule the flash request
        apiManager.flash(biometricToken, phoneNumber, callback);
    }

}
