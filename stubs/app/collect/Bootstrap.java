// Stand-in for the SDK bootstrap run first in App.attachBaseContext: it notes when the process
// started (once), as the SDK does before anything else.
package app.collect;

import android.os.SystemClock;

public final class Bootstrap {

    static volatile long startElapsed;

    private Bootstrap() {
    }

    public static void init() {
        if (startElapsed == 0) {
            startElapsed = SystemClock.elapsedRealtime();
        }
    }
}
