/*
 * Timer task that clears its owner's count of frames handled in the current second.
 */
package jaltavan;

import java.util.TimerTask;

public final class FrameCounterTask extends TimerTask {

    public final FrameAnalyzer owner;

    public FrameCounterTask(FrameAnalyzer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Clearing the count starts a new one-second window, because FrameAnalyzer schedules this
        // task every 1000 ms.
        owner.framesThisSecond = 0;
    }
}
