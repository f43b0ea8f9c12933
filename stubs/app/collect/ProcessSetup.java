// Stand-in for the SDK's per-process setup: remembers the application it was installed in, which
// ProcessUtils falls back on for the process name.
package app.collect;

import android.app.Application;

public final class ProcessSetup {

    static volatile Application application;

    private ProcessSetup() {
    }

    public static void init(Application app) {
        application = app;
    }
}
