/*
 * Handles the confirm reply the way FlashCallback handles flash, since confirm also returns a
 * FlashResult: the parsed body goes to onResult, otherwise the wrapped callback gets ESN-101.
 */
package network;

import io.bradenex.bradenex_library.api.callbacks.BradenexCallback;
import io.bradenex.bradenex_library.api.result.flash.FlashResult;
import io.bradenex.bradenex_library.errors.BradenexError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ConfirmCallback implements Callback<FlashResult> {

    public final BradenexCallback callback;

    public ConfirmCallback(BradenexCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<FlashResult> call, Response<FlashResult> response) {
        if (response == null) {
            callback.onFailure(new BradenexError("ESN-101"));
            return;
        }

        final FlashResult flashResult = response.body();

        // A non-2xx status gives a null body in Retrofit, so a rejected confirmation surfaces as
        // ESN-101 rather than as a FlashResult.
        if (flashResult == null) {
            callback.onFailure(new BradenexError("ESN-101"));
            return;
        }

        callback.onResult(flashResult);
    }

    @Override
    public void onFailure(Call<FlashResult> call, Throwable t) {
        callback.onFailure(new BradenexError("ESN-101"));
    }

}
