package io.bradenex.bradenex_library.bradenex;

import io.bradenex.bradenex_library.errors.BradenexError;

/**
 * Callback contract shared by the number-based-verification (NBV) flows.
 *
 * @param <T> the success-result type returned by the concrete flow
 */
public interface NBVCallback<T extends BaseResult> {

    void onProcessing(boolean processing);

    void onAttemptFailure();

    /**
     * @param error the {@link BradenexError} specifying the cause
     */
    void onFailed(BradenexError error);

    /**
     * Fired on a successful verification.
     *
     * @param result the verification result
     */
    void onSuccess(T result);
}
