/*
 * Finishes a login: on a parsed LoginResult it marks the shared ApiManager as logged in and stores
 * both tokens before telling the LoginRequest, so code run from onResult can already make
 * authenticated calls. Any other outcome reports ESN-101 and leaves the session state unchanged.
 */
package network;

import io.bradenex.bradenex_library.api.callbacks.BradenexCallback;
import io.bradenex.bradenex_library.api.result.login.LoginResult;
import io.bradenex.bradenex_library.errors.BradenexError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import quaderen.InitializeCallbackAdapter;

public final class LoginCallback implements Callback<LoginResult> {

    public final BradenexCallback callback;

    public final ApiManager apiManager;

    public LoginCallback(ApiManager apiManager, InitializeCallbackAdapter loginRequest) {
        this.apiManager = apiManager;

        callback = loginRequest;
    }

    @Override
    public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
        if (response == null) {
            callback.onFailure(new BradenexError("ESN-101"));
            return;
        }

        final LoginResult loginResult = response.body();

        if (loginResult == null) {
            callback.onFailure(new BradenexError("ESN-101"));
            return;
        }

        // checkInitialized and refresh depend on these three writes; an empty access token in the
        // reply still sets loggedIn, but checkInitialized keeps failing.
        apiManager.loggedIn = true;
        apiManager.accessToken = loginResult.getAccessToken();
        apiManager.refreshToken = loginResult.getRefreshToken();

        callback.onResult(loginResult);
    }

    @Override
    public void onFailure(Call<LoginResult> call, Throwable t) {
        callback.onFailure(new BradenexError("ESN-101"));
    }
}
