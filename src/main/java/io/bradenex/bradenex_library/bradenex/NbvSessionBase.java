package io.bradenex.bradenex_library.bradenex;

import android.content.Context;
import android.os.CountDownTimer;

import io.bradenex.bradenex_library.api.NbvBradenexResult;
import io.bradenex.bradenex_library.errors.BradenexError;

import network.ApiManager;

/**
 * Abstract base for NBV session handling.
 * Centralizes common patterns:
 * - Timer creation
 * - Retry, failure and success flows for NBV sessions
 * - Status handling and transitions
 *
 * @param <T_NBV_RESULT>       result type of the {@link NBVCallback}
 * @param <T_NBV_VERIFICATION> verification result evaluated by {@link #handleResult}
 */
public abstract class NbvSessionBase<T_NBV_RESULT extends BaseResult, T_NBV_VERIFICATION extends NbvBradenexResult<?>> {

    public final Context context;
    public final ApiManager repository;
    public NBVCallback<T_NBV_RESULT> callback;
    public CountDownTimer timer;
    public boolean timerRunning;
    public boolean ready;

    public String sessionId;
    public boolean paused;

    public NbvSessionBase(Context context) {
        this.context = context;
        this.repository = ApiManager.getInstance(context);
        ready = true;
        paused = false;
        timerRunning = false;
        createTimer(60_000L);
    }

    /**
     * Called when the session or the attempt is verified or extracted.
     */
    public abstract void onSessionVerified(T_NBV_VERIFICATION data);

    /**
     * Shared handler for session state transitions.
     */
    public final void handleResult(T_NBV_VERIFICATION data) {
        if (data == null) {
            fail(new BradenexError("ESN-108"));
            return;
        }
        if (!data.getRequestStatus().equals("Success")) {
            fail(new BradenexError("ESN-108"));
            return;
        }
        String sessionStatus = data.getSessionStatus();
        switch (sessionStatus) {
            case "Verified":
            case "Extracted":
                onSessionVerified(data);
                return;
            case "-":
            case "Failed":
                fail(new BradenexError("ESN-109"));
                return;
            case "Retry":
                retryAttempt();
                return;
            case "Running":
                // Session still running; nothing to do yet
                return;
        }

        String attemptStatus = data.getAttemptStatus();
        switch (attemptStatus) {
            case "Verified":
                onSessionVerified(data);
                break;
            case "Expired":
                retryAttempt();
                break;
        }
    }

    /**
     * Handle retry flow: stop timer if running, notify the attempt failure, mark ready.
     */
    public void retryAttempt() {
        if (timerRunning) {
            timerRunning = false;
            timer.cancel();
        }
        if (callback != null) {
            callback.onAttemptFailure();
        }
        ready = true;
    }

    /**
     * Handle complete failure: mark ready, notify failure.
     */
    public void fail(BradenexError error) {
        ready = true;
        if (callback != null) {
            callback.onFailed(error);
        }
    }

    /**
     * Create session timer (called in constructor).
     * When it finishes and the session is not paused, the attempt is retried.
     */
    public final void createTimer(long total) {
        timer = new CountDownTimer(total, total / 10L) {
            @Override
            public void onTick(long remaining) {
            }

            @Override
            public void onFinish() {
                timerRunning = false;
                if (!paused) {
                    retryAttempt();
                }
            }
        };
    }

}
