/*
 * Turns the Retrofit reply of a flash request into a BradenexCallback outcome: a parsed
 * FlashResult goes to onResult, and every other outcome, null response, missing body or transport
 * error, becomes ESN-101.
 */
package network;

import io.bradenex.bradenex_library.api.callbacks.BradenexCallback;
import io.bradenex.bradenex_library.api.result.flash.FlashResult;
import io.bradenex.bradenex_library.errors.BradenexError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class FlashCallback implements Callback<FlashResult> {

    public final BradenexCallback callback;

    public FlashCallback(BradenexCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<FlashResult> call, Response<FlashResult> response) {
        if (response == null) {
            callback.onFailure(new BradenexError("ESN-101"));
            return;
        }

        final FlashResult flashResult = response.body();

        if (flashResult == null) {
            callback.onFailure(new BradenexError("ESN-101"));
            return;
        }

        callback.onResult(flashResult);
    }

    @Override
    public void onFailure(Call<FlashResult> call, Throwable t) {
        // The Throwable is dropped, so timeouts and connection errors look the same to the caller
        // as a bad reply.
        callback.onFailure(new BradenexError("ESN-101"));
    }

}
