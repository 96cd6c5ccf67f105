/*
 * Adapts the Retrofit reply of the social check to the caller's BradenexCallback: a parsed
 * SocialResult goes to onResult, while a null response, a missing body or a transport failure all
 * become ESN-101.
 */
package network;

import io.bradenex.bradenex_library.api.callbacks.BradenexCallback;
import io.bradenex.bradenex_library.api.result.social.SocialResult;
import io.bradenex.bradenex_library.errors.BradenexError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class CheckSocialCallback implements Callback<SocialResult> {

    public final BradenexCallback callback;

    public CheckSocialCallback(BradenexCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<SocialResult> call, Response<SocialResult> response) {
        if (response == null) {
            callback.onFailure(new BradenexError("ESN-101"));
            return;
        }

        final SocialResult socialResult = response.body();

        // Retrofit leaves body null for non-2xx replies, so server errors land here; the caller
        // sees only ESN-101, not the error body's content.
        if (socialResult == null) {
            callback.onFailure(new BradenexError("ESN-101"));
            return;
        }

        callback.onResult(socialResult);
    }

    @Override
    public void onFailure(Call<SocialResult> call, Throwable t) {
        callback.onFailure(new BradenexError("ESN-101"));
    }

}
