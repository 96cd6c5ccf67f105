/*
 * Defers a social check until a token refresh finishes: it keeps the four request strings, and
 * when ApiManager.refresh succeeds it calls ApiManager.checkSocial with them, which then reads the
 * newly stored access token. A refresh failure goes to the stored callback unchanged.
 */
package network;

import io.bradenex.bradenex_library.api.callbacks.BradenexCallback;
import io.bradenex.bradenex_library.api.result.BaseBradenexResult;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class CheckSocialWithRefreshCallback implements BradenexCallback {

    public final String biometricToken, previousToken, email, socialProvider;

    public final BradenexCallback callback;

    public final ApiManager apiManager;

    public CheckSocialWithRefreshCallback(ApiManager apiManager, String biometricToken,
                                   String previousToken, String email, String socialProvider,
                                   BradenexCallback socialDetector) {
        this.apiManager = apiManager;

        this.biometricToken = biometricToken;
        this.previousToken = previousToken;
        this.email = email;
        this.socialProvider = socialProvider;

        // The social detector's callback receives both refresh errors and, through
        // CheckSocialCallback, the final SocialResult.
        this.callback = socialDetector;
    }


    @Override
    public void onFailure(BradenexError bradenexError) {
        callback.onFailure(bradenexError);
    }

    @Override
    public void onResult(BaseBradenexResult baseBradenexResult) {
        // Passed in checkSocial's parameter order; ApiService maps them onto its form fields.
        apiManager.checkSocial(biometricToken, previousToken, email, socialProvider, callback);
    }

}
