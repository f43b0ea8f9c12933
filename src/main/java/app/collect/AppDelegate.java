package app.collect;

import android.app.Application;

/**
 * Holds the application for App's start-up calls.
 */
public class AppDelegate {

    public final Application application;

    public AppDelegate(Application application) {
        this.application = application;
    }
}
