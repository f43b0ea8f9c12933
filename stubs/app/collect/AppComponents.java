// Stand-in for the SDK's component set-up run last in App.onCreate: it keeps the application.
package app.collect;

import android.app.Application;

public final class AppComponents {

    private static volatile Application application;

    private AppComponents() {
    }

    public static void init(Application app) {
        application = app;
    }
}
