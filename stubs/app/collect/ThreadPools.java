// Stand-in for the SDK's thread pools: one background worker thread for the calls ThemeManager makes
// off the caller's thread, run in the order they are queued.
package app.collect;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ThreadPools {

    public static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "core-background");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ThreadPools() {
    }
}
