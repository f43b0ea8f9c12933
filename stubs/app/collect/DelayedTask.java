// Stand-in for the SDK's task library: a task that completes after a delay, then runs its
// continuation on the given executor.
package app.collect;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class DelayedTask {

    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "delayed-task");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final long delayMillis;

    private DelayedTask(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public static DelayedTask delay(long delayMillis) {
        return new DelayedTask(delayMillis);
    }

    public void continueWith(final TaskContinuation continuation, final Executor executor) {
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        continuation.then(DelayedTask.this);
                    }
                });
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }
}
