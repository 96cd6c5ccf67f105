package quarono;

import android.os.CountDownTimer;

import telleza.CameraMLFragment;

public final class CaptureCountDownTimer extends CountDownTimer {

    public final CameraMLFragment controller;

    public CaptureCountDownTimer(CameraMLFragment controller) {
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
