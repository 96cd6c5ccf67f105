package io.bradenex.bradenex_library.errors;

/**
 * An error reported to the app by its code: ES1xx for backend requests, ES2xx for capture and
 * ESN-xxx for number-based verification (see {@link NBVErrorConstants}).
 */
public class BradenexError {

    /** A backend request failed: no answer, or an answer without a result. */
    public static final String REQUEST_FAILED = "ES101";

    /** The backend refused the API key or the session token: the session must be initialized again. */
    public static final String SESSION_EXPIRED = "ES102";

    private final String code;

    public BradenexError(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public boolean isTerminationError() {
        return SESSION_EXPIRED.equals(code);
    }

    @Override
    public String toString() {
        return code;
    }
}
