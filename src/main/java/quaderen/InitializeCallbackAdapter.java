/*
 * Adapts a generic BradenexCallback to an InitializeNBVCallback: failures are forwarded unchanged,
 * and a success is read as a LoginResult whose access and refresh tokens are repackaged into an
 * InitializeNBVResult.
 */
package quaderen;

import io.bradenex.bradenex_library.api.callbacks.BradenexCallback;
import io.bradenex.bradenex_library.api.result.BaseBradenexResult;
import io.bradenex.bradenex_library.api.result.login.LoginResult;
import io.bradenex.bradenex_library.errors.BradenexError;
import io.bradenex.bradenex_library.nbv_core.initialize.InitializeNBVCallback;
import io.bradenex.bradenex_library.nbv_core.initialize.InitializeNBVResult;

public final class InitializeCallbackAdapter implements BradenexCallback {

    public final InitializeNBVCallback callback;

    public InitializeCallbackAdapter(InitializeNBVCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(BradenexError bradenexError) {
        callback.onFailed(bradenexError);
    }

    @Override
    public void onResult(BaseBradenexResult result) {
        // The cast throws ClassCastException if onResult receives any result type other than
        // LoginResult.
        LoginResult loginResult = (LoginResult) result;
        InitializeNBVResult initializeResult = new InitializeNBVResult(
                loginResult.getAccessToken(),
                loginResult.getRefreshToken()
        );
        callback.onSuccess(initializeResult);
    }
}
