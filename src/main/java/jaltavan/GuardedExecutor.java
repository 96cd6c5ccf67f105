/*
 * Wraps an executor so that, once the cancelled flag is set, new tasks are dropped and tasks
 * already queued skip running.
 */
package jaltavan;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GuardedExecutor implements Executor {

    public final Executor delegate;
    public final AtomicBoolean cancelled = new AtomicBoolean();

    public GuardedExecutor(@NonNull Executor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(@NonNull Runnable task) {
        if (cancelled.get()) return;
        delegate.execute(() -> {
            // Checked again at run time because cancellation can happen after the task was queued.
            if (cancelled.get()) return;
            task.run();
        });
    }

}
