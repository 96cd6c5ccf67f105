package quarono;

import android.os.CountDownTimer;

public final class CaptureCountDownTimer extends CountDownTimer {

    public final CaptureController controller;

    public CaptureCountDownTimer(CaptureController controller) {
        super(2000L, 2000L);
        this.controller = controller;
    }

    @Override
    public final void onTick(long milliseconds) {
    }

    @Override
    public final void onFinish() {
        controller.liveInstructionView.setText("");
        controller.capturing = false;
    }
}
