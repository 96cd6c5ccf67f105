/*
 * Runs a flash-call session on top of the library's session base and owns a CallLogObserver built
 * with this verifier as its listener, so call log changes can trigger a confirm request whose
 * outcome returns through handleResult or fail. On a verified session it checks that both numbers
 * are present, stops the timer, marks the session ready and paused, reports a
 * NumberVerificationResult, then unregisters the observer. Failure and retry also unregister it,
 * guarded by the observer's static registered flag.
 */
package cytevia;

import android.content.Context;
import android.os.Handler;

import jaldador.CallLogListener;
import jaldador.CallLogObserver;

import io.bradenex.bradenex_library.api.NbvBradenexResult;
import io.bradenex.bradenex_library.api.result.flash.FlashResult;
import io.bradenex.bradenex_library.bradenex.NbvSessionBase;
import io.bradenex.bradenex_library.errors.BradenexError;
import io.bradenex.bradenex_library.nbv_core.services.flash_calls.NumberVerificationResult;

public final class FlashVerifier extends NbvSessionBase implements CallLogListener {

    /**
     * The observer passes this as the expected number to confirmWithRefresh; nothing in this class
     * assigns it.
     */
    public String phoneNumber;

    public final CallLogObserver observer;

    public FlashVerifier(Context context) {
        super(context);
        // The Handler is bound to the calling thread's Looper, so this constructor must run on a
        // thread that has one, and observer change callbacks are delivered there.
        this.observer = new CallLogObserver(context, new Handler(), this);
    }

    @Override
    public final void fail(BradenexError bradenexError) {
        // Base failure handling runs first; the observer is unregistered afterwards, and only
        // while the static flag says it is registered.
        super.fail(bradenexError);
        CallLogObserver callLogObserver = this.observer;
        Context context = callLogObserver.context;
        if (CallLogObserver.registered) {
            CallLogObserver.registered = false;
            context.getContentResolver().unregisterContentObserver(callLogObserver);
        }
    }

    @Override
    public final void onSessionVerified(NbvBradenexResult result) {

        // The cast assumes the session base delivers a FlashResult here.
        FlashResult flashResult = (FlashResult) result;
        String phone_number = flashResult.getPhoneNumber();
        String missed_call = flashResult.getMissedCall();
        // Both the phone number and the missed call must be non-null and non-empty; otherwise the
        // session fails with ESN-108 instead of reporting success.
        if (phone_number != null && !phone_number.isEmpty() &&
                missed_call != null && !missed_call.isEmpty()) {

            NumberVerificationResult verificationResult = new NumberVerificationResult(
                    flashResult.getPhoneNumber(), flashResult.getMissedCall());

            // The timer is cancelled so it cannot fire after success; the flag keeps cancel from
            // running on a timer already stopped.
            if (this.timerRunning) {
                this.timerRunning = false;
                this.timer.cancel();
            }

            this.ready = true;
            this.paused = true;
            if (this.callback != null) {
                this.callback.onSuccess(verificationResult);
            }

            CallLogObserver callLogObserver = this.observer;
            Context context = callLogObserver.context;
            if (CallLogObserver.registered) {
                CallLogObserver.registered = false;
                context.getContentResolver().unregisterContentObserver(callLogObserver);
            }

        } else {
            this.fail(new BradenexError("ESN-108"));
        }
    }

    @Override
    public final void retryAttempt() {
        // After the base retry logic the observer is unregistered as well, so call log changes
        // stop reaching confirmWithRefresh until it is registered again.
        super.retryAttempt();
        CallLogObserver callLogObserver = this.observer;
        Context context = callLogObserver.context;
        if (CallLogObserver.registered) {
            CallLogObserver.registered = false;
            context.getContentResolver().unregisterContentObserver(callLogObserver);
        }
    }
}
