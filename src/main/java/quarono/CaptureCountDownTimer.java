/*
 * One-shot two-second timer; onTick stays empty, and on finish it clears the fragment's
 * instruction text and resets its capturing flag.
 */
package quarono;

import android.os.CountDownTimer;

import telleza.CameraMLFragment;

public final class CaptureCountDownTimer extends CountDownTimer {

    public final CameraMLFragment fragment;

    public CaptureCountDownTimer(CameraMLFragment fragment) {
        super(2000L, 2000L);
        this.fragment = fragment;
    }

    @Override
    public final void onTick(long milliseconds) {
    }

    @Override
    public final void onFinish() {
        fragment.liveInstructionView.setText("");
        fragment.capturing = false;
    }
}
