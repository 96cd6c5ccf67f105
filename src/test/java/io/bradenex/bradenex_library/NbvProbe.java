/*
 * Stands in for the NBV callbacks in tests: each call appends a short string to a shared event
 * list, and onSuccess also keeps its result, so a test can await an event by prefix and then
 * inspect what arrived. The nested subclasses fix the result type to one NBV job's own callback
 * interface, so a probe can be passed straight to that job.
 */
package io.bradenex.bradenex_library;

import io.bradenex.bradenex_library.bradenex.BaseResult;
import io.bradenex.bradenex_library.bradenex.NBVCallback;
import io.bradenex.bradenex_library.errors.BradenexError;
import io.bradenex.bradenex_library.nbv_core.initialize.InitializeNBVCallback;
import io.bradenex.bradenex_library.nbv_core.initialize.InitializeNBVResult;
import io.bradenex.bradenex_library.nbv_core.services.flash_calls.NumberVerificationCallback;
import io.bradenex.bradenex_library.nbv_core.services.flash_calls.NumberVerificationResult;
import io.bradenex.bradenex_library.nbv_core.services.social_media.SocialMediaExtractionCallback;
import io.bradenex.bradenex_library.nbv_core.services.social_media.SocialMediaExtractionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Records what an app's NBV callback hears, as short event strings. */
public class NbvProbe<R extends BaseResult> implements NBVCallback<R> {

    /**
     * Synchronized because request callbacks can arrive on other threads while the test thread
     * reads the list.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile so a result written on a callback thread is visible to the test thread once await
     * returns.
     */
    public volatile R result;

    @Override
    public void onProcessing(boolean processing) {
        events.add("processing:" + processing);
    }

    @Override
    public void onAttemptFailure() {
        events.add("attempt-failed");
    }

    @Override
    public void onFailed(BradenexError error) {
        events.add("failed:" + error.getCode());
    }

    @Override
    public void onSuccess(R result) {
        this.result = result;
        events.add("success");
    }

    public String await(String prefix) {
        return Probe.await(events, prefix);
    }

    public static class Init extends NbvProbe<InitializeNBVResult> implements InitializeNBVCallback {
    }

    public static class Number extends NbvProbe<NumberVerificationResult> implements NumberVerificationCallback {
    }

    public static class Social extends NbvProbe<SocialMediaExtractionResult> implements SocialMediaExtractionCallback {
    }
}
