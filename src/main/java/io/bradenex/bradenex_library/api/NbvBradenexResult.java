/*
 * Common base for Gson-read verification responses. The request, attempt and session status
 * strings and the message come from their JSON keys. Each subclass declares its own "verification"
 * field and returns it, typed as T, from getVerification.
 */
package io.bradenex.bradenex_library.api;

import com.google.gson.annotations.SerializedName;

import io.bradenex.bradenex_library.api.result.BaseBradenexResult;
import io.bradenex.bradenex_library.api.result.Message;
import io.bradenex.bradenex_library.api.result.NbvVerification;

public abstract class NbvBradenexResult<T extends NbvVerification> extends BaseBradenexResult {

    @SerializedName("request_status")
    private String requestStatus;

    @SerializedName("attempt_status")
    private String attemptStatus;

    @SerializedName("session_status")
    private String sessionStatus;

    @SerializedName("message")
    private Message message;

    public abstract T getVerification();

    public String getRequestStatus() {
        return requestStatus;
    }

    public String getAttemptStatus() {
        return attemptStatus;
    }

    public String getSessionStatus() {
        return sessionStatus;
    }

    public Message getMessage() {
        return message;
    }
}
