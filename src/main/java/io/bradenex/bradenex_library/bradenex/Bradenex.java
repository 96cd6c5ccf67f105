/*
 * Exposes one shared instance that adds number and social verification to the inherited features
 * by driving the components held in a BradenexNBVInternal. initializeNBV logs in through the
 * initializer's API manager. setPhoneVerificationTimeout rebuilds the verifier's timer, which
 * verifyNumber then starts before it checks call-log permission, registers the call-log observer
 * and requests a flash call. verifyNumber and verifySocial both read the static session token that
 * InitializationCallbackWrapper stores, so initialization has to complete before either is called.
 */
package io.bradenex.bradenex_library.bradenex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.CallLog;
import android.util.Log;

import androidx.core.content.ContextCompat;

import io.bradenex.bradenex_library.errors.BradenexError;
import io.bradenex.bradenex_library.nbv_core.initialize.InitializeNBVCallback;
import io.bradenex.bradenex_library.nbv_core.services.flash_calls.NumberVerificationCallback;
import io.bradenex.bradenex_library.nbv_core.services.social_media.SocialMediaExtractionCallback;
import io.bradenex.bradenex_library.nbv_core.services.social_media.SocialMediaExtractionService;

import cytevia.FlashResultCallback;
import cytevia.FlashVerifier;
import jaldador.CallLogObserver;
import quaderen.InitializeCallbackAdapter;

import java.util.ArrayList;

/**
 * Public entry point of the Bradenex SDK. Adds number-based verification (NBV)
 * on top of the features provided by {@link BiometricBradenex}.
 */
public class Bradenex extends BiometricBradenex {

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static Bradenex bradenex;

    private final BradenexNBVInternal bradenexNBVInternal;

    private Bradenex(Context context, String baseUrl, String apiKey) {
        super(context, baseUrl, apiKey);
        bradenexNBVInternal = new BradenexNBVInternal(context);
    }

    /**
     * Later calls return the first instance and ignore the context, base URL and API key passed to
     * them.
     */
    public static Bradenex getInstance(Context context, String baseUrl, String apiKey) {
        if (bradenex == null) {
            bradenex = new Bradenex(context, baseUrl, apiKey);
        }
        return bradenex;
    }

    /**
     * The caller's callback reaches the login only through an adapter, so login outcomes arrive
     * through that adapter.
     */
    public void initializeNBV(String userName, String password, InitializeNBVCallback initializeNBVCallback) {
        bradenexNBVInternal.initializer.apiManager.login(userName, password,
                new InitializeCallbackAdapter(initializeNBVCallback));
    }

    public void setPhoneVerificationTimeout(long timeoutMS) {
        NbvSessionBase verifier = bradenexNBVInternal.verifier;
        // Timeouts below 60000 ms are raised to that minimum. For example, 30000 becomes 60000,
        // while 90000 is kept as is.
        if (timeoutMS < 60000L) {
            Log.d("NBVManager", "your selected timeout of " + timeoutMS
                    + "ms is less than the minimum allowed timeout which is 60000ms, so we are switching back the timeout tothe minimum acceptable value");
            timeoutMS = 60000L;
        }
        // A running timer is cancelled and flagged stopped before its replacement is created.
        if (verifier.timerRunning) {
            verifier.timerRunning = false;
            verifier.timer.cancel();
        }
        // The new timer is only built here; verifyNumber is what starts it.
        verifier.createTimer(timeoutMS);
    }

    public void verifyNumber(String phoneNumber, NumberVerificationCallback numberVerificationCallback) {
        FlashVerifier verifier = bradenexNBVInternal.verifier;
        verifier.callback = numberVerificationCallback;
        String token = BradenexBase.token;
        boolean started;
        // ready is cleared when an attempt starts, so a second call before it is set again lands
        // here and only receives onProcessing(false).
        if (!verifier.ready) {
            if (numberVerificationCallback != null) {
                numberVerificationCallback.onProcessing(false);
            }
            started = false;
        } else {
            // Pause is cleared, the verifier is marked busy and the timer is started before any
            // check below. The permission and number failures are therefore reported while the
            // timer is already running.
            verifier.paused = false;
            verifier.ready = false;
            verifier.timerRunning = true;
            verifier.timer.start();
            NBVCallback callback = verifier.callback;
            if (callback != null) {
                callback.onProcessing(true);
            }
            started = true;
        }
        if (started) {
            // Without READ_CALL_LOG, the attempt fails with ESN-201 and no flash call is
            // requested.
            if (ContextCompat.checkSelfPermission(verifier.context, "android.permission.READ_CALL_LOG")
                    != PackageManager.PERMISSION_GRANTED) {
                verifier.fail(new BradenexError("ESN-201"));
            } else {
                verifier.sessionId = token;
                verifier.phoneNumber = phoneNumber;
                CallLogObserver observer = verifier.observer;
                Context observerContext = observer.context;
                // the call log observer is registered only once per process
                if (!CallLogObserver.registered) {
                    CallLogObserver.registered = true;
                    observerContext.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, false, observer);
                }
                // Stamps the observer with the time this attempt began.
                observer.lastCallTime = System.currentTimeMillis();
                String number = verifier.phoneNumber;
                // The number must be non-null, start with '+' and be at most 16 characters. For
                // example, +201234567890 (13 characters) is sent, while 01234567890 fails with
                // ESN-202.
                if (number != null && number.startsWith("+") && number.length() <= 16) {
                    verifier.repository.flashWithRefresh(verifier.sessionId, verifier.phoneNumber,
                            new FlashResultCallback(verifier));
                } else {
                    verifier.fail(new BradenexError("ESN-202"));
                }
            }
        }
    }

    public void verifySocial(String previousToken, String userEmail, ArrayList<String> platforms,
            SocialMediaExtractionCallback socialMediaExtractionCallback) {
        SocialMediaExtractionService extractor = bradenexNBVInternal.socialMediaExtractor;
        extractor.callback = socialMediaExtractionCallback;
        // Passes the static session token from initialization alongside the caller's previous
        // token, email and platform list.
        extractor.extractSocialMedia(BradenexBase.token, previousToken, userEmail, platforms);
    }
}
