/*
 * Runs camera frames through an asynchronous detector one at a time and keeps only the newest
 * frame that arrives during processing. submit stores a pending frame and calls processNext when
 * idle, processNext promotes pending to in-flight, and analyze converts it and calls detectAsync.
 * A completion listener then calls processNext again, after a result or a failure. Listeners run
 * on the main thread through a GuardedExecutor, where timing statistics are updated before
 * handleResult.
 */
package jaltavan;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import sybelia.FrameInfo;
import sybelia.YuvConverter;

import java.nio.ByteBuffer;
import java.util.Timer;

public abstract class FrameAnalyzer<T> implements Processor {

    @GuardedBy("this")
    public ByteBuffer pendingBuffer;
    @GuardedBy("this")
    public FrameInfo pendingInfo;
    /**
     * processNext copies the pending values here even when they are null, which is how the
     * pipeline goes idle and lets the next submit restart it.
     */
    @GuardedBy("this")
    public ByteBuffer inFlightBuffer;
    @GuardedBy("this")
    public FrameInfo inFlightInfo;
    public final Timer timer;
    public final GuardedExecutor executor;
    public boolean closed;
    public int samplesInWindow = 0;

    public long maxLatency = 0;
    public long minLatency = Long.MAX_VALUE;

    public long maxProcessing = 0;
    public long minProcessing = Long.MAX_VALUE;

    public int framesThisSecond = 0;

    public FrameAnalyzer(Context context) {
        timer = new Timer();
        executor = new GuardedExecutor(TaskExecutors.MAIN_THREAD);

        FrameCounterTask counterTask = new FrameCounterTask(this);
        timer.scheduleAtFixedRate(counterTask, 0, 1000);

    }

    /**
     * Stops the pipeline: queued listeners are skipped, new frames are discarded, the timing
     * statistics are cleared and the frame counter stops.
     */
    public void stop() {
        executor.cancelled.set(true);
        closed = true;
        samplesInWindow = 0;
        maxLatency = 0;
        minLatency = Long.MAX_VALUE;
        maxProcessing = 0;
        minProcessing = Long.MAX_VALUE;
        timer.cancel();
    }

    private void recordTiming(long captureStart, long processStart, @Nullable Bitmap cropped, T results) {
        long captureEnd = SystemClock.elapsedRealtime();
        // captureWait runs from before the YUV conversion, and processTime from after detectAsync
        // returned; for example, starts at 100 and 140 and a result at 190 give 90 and 50.
        long captureWait = captureEnd - captureStart;
        long processTime = captureEnd - processStart;

        // Min/max statistics cover windows of 500 samples, and the 501st result resets them before
        // it is counted.
        if (samplesInWindow >= 500) {
            samplesInWindow = 0;
            maxLatency = 0;
            minLatency = Long.MAX_VALUE;
            maxProcessing = 0;
            minProcessing = Long.MAX_VALUE;
        }
        samplesInWindow++;
        framesThisSecond++;

        maxLatency = Math.max(captureWait, maxLatency);
        minLatency = Math.min(captureWait, minLatency);

        maxProcessing = Math.max(processTime, maxProcessing);
        minProcessing = Math.min(processTime, minProcessing);

        handleResult(results, cropped);
    }

    public final synchronized void submit(ByteBuffer buf, FrameInfo info) {
        pendingBuffer = buf;
        pendingInfo = info;
        // When a frame is in flight, it is not started here; that frame's success listener picks
        // up the newer pending frame instead.
        if (inFlightBuffer == null && inFlightInfo == null) {
            processNext();
        }
    }

    public abstract Task<T> detectAsync(@Nullable Bitmap bitmap);

    public abstract void handleResult(@NonNull T results, @NonNull Bitmap crop);

    public abstract void handleError(@NonNull Exception error);

    public final synchronized void processNext() {

        ByteBuffer buf = pendingBuffer;
        inFlightBuffer = buf;
        FrameInfo info = pendingInfo;
        inFlightInfo = info;
        pendingBuffer = null;
        pendingInfo = null;
        // When closed, the pending frame is discarded and in-flight stays null.
        if (buf == null || info == null || closed) return;

        analyze(buf, info);
    }

    public final void analyze(ByteBuffer buf, FrameInfo info) {
        long processStartTime = SystemClock.elapsedRealtime();
        // A failed conversion yields null, which is passed on to detectAsync unchanged.
        Bitmap frameBitmap = YuvConverter.yuvToBitmap(buf, info);

        Task<T> detectedTask = detectAsync(frameBitmap);

        // One success listener records timing and delivers the result, and this one pulls the next
        // frame once the task completes, either way; both go through the guarded executor.
        attachListeners(detectedTask, frameBitmap, processStartTime)
                .addOnCompleteListener(executor, task -> processNext());
    }


    public final Task attachListeners(Task task, @Nullable Bitmap bitmap, long frameStartMs) {
        long processingStartTime = SystemClock.elapsedRealtime();
        return task.addOnSuccessListener(executor, results -> recordTiming(frameStartMs, processingStartTime, bitmap, (T) results))
                .addOnFailureListener(
                        executor,
                        e -> {
                            e.printStackTrace();
                            handleError(e);
                        });
    }

}
