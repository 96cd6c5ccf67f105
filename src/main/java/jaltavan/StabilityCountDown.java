/*
 * Countdown of a CaptureController: while it runs the controller waits; when it finishes the
 * countdown is over, so the controller may start another and treats its wait as expired.
 */
package jaltavan;

import android.os.CountDownTimer;

public final class StabilityCountDown extends CountDownTimer {

    public final CaptureController controller;

    public StabilityCountDown(CaptureController controller, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.controller = controller;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        controller.countdownStarted = false;
        controller.countdownExpired = true;
    }
}
