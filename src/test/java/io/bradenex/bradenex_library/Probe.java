/*
 * Stands in for every biometric and capture callback at once, turning each call into a short event
 * string such as failure:ES102 or failed:ES201:1 and keeping the latest result or capture in one
 * field. Tests start a job, then await an event by prefix; await runs Robolectric's main looper
 * and polls the list, so it sees both callbacks posted to the looper and callbacks delivered from
 * request threads.
 */
package io.bradenex.bradenex_library;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.bradenex.bradenex_library.api.callbacks.FaceMatchCallback;
import io.bradenex.bradenex_library.api.callbacks.GenericIdExtractionCallback;
import io.bradenex.bradenex_library.api.callbacks.IdExtractionCallback;
import io.bradenex.bradenex_library.api.callbacks.PassportExtractionCallback;
import io.bradenex.bradenex_library.api.callbacks.TransliterationCallback;
import io.bradenex.bradenex_library.api.callbacks.VehicleLicenseExtractionCallback;
import io.bradenex.bradenex_library.api.result.BaseBradenexResult;
import io.bradenex.bradenex_library.capture.CaptureCallback;
import io.bradenex.bradenex_library.capture.CaptureResult;
import io.bradenex.bradenex_library.errors.BradenexError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Records what an app's biometric and capture callbacks hear, as short event strings. */
public class Probe implements IdExtractionCallback, PassportExtractionCallback, GenericIdExtractionCallback,
        VehicleLicenseExtractionCallback, FaceMatchCallback, TransliterationCallback, CaptureCallback {

    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds whichever of a BaseBradenexResult or a CaptureResult arrived last; tests cast it to
     * the type their job returns.
     */
    public volatile Object result;

    @Override
    public void onResult(BaseBradenexResult result) {
        this.result = result;
        events.add("result");
    }

    @Override
    public void onFailure(BradenexError error) {
        events.add("failure:" + error.getCode());
    }

    @Override
    public void onUploadProgress(int total, int current) {
        events.add("progress:" + current + "/" + total);
    }

    @Override
    public void onUploadingDone(int total) {
        events.add("uploaded:" + total);
    }

    @Override
    public void onCaptured(CaptureResult result) {
        this.result = result;
        events.add("captured");
    }

    @Override
    public void onFailed(BradenexError error, int captureMode) {
        events.add("failed:" + error.getCode() + ":" + captureMode);
    }

    @Override
    public void onCancelled(int captureMode) {
        events.add("cancelled:" + captureMode);
    }

    @Override
    public void onTimeout() {
        events.add("timeout");
    }

    /** Runs the main looper until an event starting with prefix arrives (callbacks of requests come on other threads). */
    public String await(String prefix) {
        return await(events, prefix);
    }

    /**
     * Shared with NbvProbe. It makes up to 2000 rounds of idling, checking and a 10 ms sleep,
     * about 20 seconds of real time plus looper work. It returns the first matching event in
     * arrival order, so an older match wins over a newer one.
     */
    static String await(List<String> events, String prefix) {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Iterating a synchronizedList requires holding its lock; without it, a callback
            // adding an event could break the loop.
            synchronized (events) {
                for (String event : events) {
                    if (event.startsWith(prefix)) {
                        return event;
                    }
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling.
                Thread.currentThread().interrupt();
            }
        }
        // fail throws AssertionError, so the null below is never reached.
        fail("no " + prefix + " event; got " + events);
        return null;
    }
}
